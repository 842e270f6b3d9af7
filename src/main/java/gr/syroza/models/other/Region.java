/*
 * Holds one region row: an Integer ID and five strings, each read and replaced directly, with no
 * value derived from another.
 */
package gr.syroza.models.other;

public class Region {

	private Integer ID;
	/**
	 * The field is named like its class, so inside this class the bare name Region in an
	 * expression means this String field.
	 */
	private String Region;
	private String Prefecture;
	private String Region_Synonym;
	/**
	 * Region_Soundex and Prefecture_Upper are stored values, not computed here from Region or
	 * Prefecture.
	 */
	private String Region_Soundex;
	private String Prefecture_Upper;
	
	public Integer getID() {
		return ID;
	}
	public void setID(Integer iD) {
		ID = iD;
	}
	public String getPrefecture() {
		return Prefecture;
	}
	public void setPrefecture(String prefecture) {
		Prefecture = prefecture;
	}
	public String getPrefecture_Upper() {
		return Prefecture_Upper;
	}
	public void setPrefecture_Upper(String prefecture_Upper) {
		Prefecture_Upper = prefecture_Upper;
	}
	public String getRegion() {
		return Region;
	}
	public void setRegion(String region) {
		Region = region;
	}
	public String getRegion_Synonym() {
		return Region_Synonym;
	}
	public void setRegion_Synonym(String region_Synonym) {
		Region_Synonym = region_Synonym;
	}
	public String getRegion_Soundex() {
		return Region_Soundex;
	}
	public void setRegion_Soundex(String region_Soundex) {
		Region_Soundex = region_Soundex;
	}
}
