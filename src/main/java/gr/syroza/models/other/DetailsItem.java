/*
 * Bundles one BasicInfo and one ExtraInfo; both start null, and the getters return the held
 * objects themselves, not copies.
 */
package gr.syroza.models.other;

import java.io.Serializable;

public class DetailsItem implements Serializable{

	private BasicInfo BasicInfo;
	private ExtraInfo ExtraInfo;
	
	public BasicInfo getBasicInfo() {
		return BasicInfo;
	}
	public void setBasicInfo(BasicInfo basicInfo) {
		BasicInfo = basicInfo;
	}
	public ExtraInfo getExtraInfo() {
		return ExtraInfo;
	}
	public void setExtraInfo(ExtraInfo extraInfo) {
		ExtraInfo = extraInfo;
	}
}
