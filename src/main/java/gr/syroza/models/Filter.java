/*
 * Holds four text values for one filter, each null until its setter runs, with getters and setters
 * that read and overwrite them directly.
 */
package gr.syroza.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and changing the
 * fields makes older serialized copies unreadable.
 */
public class Filter implements Serializable{

	private String Text;
	private String ApplyToField;
	private String FilterType;
	private String FilterGroup;
	
	
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	public String getApplyToField() {
		return ApplyToField;
	}
	public void setApplyToField(String applyToField) {
		ApplyToField = applyToField;
	}
	public String getFilterType() {
		return FilterType;
	}
	public void setFilterType(String filterType) {
		FilterType = filterType;
	}
	public String getFilterGroup() {
		return FilterGroup;
	}
	public void setFilterGroup(String filterGroup) {
		FilterGroup = filterGroup;
	}
}
