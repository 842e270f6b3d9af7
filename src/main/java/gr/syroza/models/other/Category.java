/*
 * Holds one category row: an Integer ID and five strings, including two fields ending in _Upper
 * and a single synonyms string, all set and read independently.
 */
package gr.syroza.models.other;

public class Category {

	private Integer ID;
	private String Buscat3;
	private String Buscat2;
	private String Buscat3_Synonyms;
	/**
	 * Buscat3_Upper and Buscat2_Upper are not derived from Buscat3 and Buscat2 here; each must be
	 * set on its own or it stays null.
	 */
	private String Buscat3_Upper;
	private String Buscat2_Upper;
	
	public Integer getID() {
		return ID;
	}
	public void setID(Integer iD) {
		ID = iD;
	}
	public String getBuscat3() {
		return Buscat3;
	}
	public void setBuscat3(String buscat3) {
		Buscat3 = buscat3;
	}
	public String getBuscat2() {
		return Buscat2;
	}
	public void setBuscat2(String buscat2) {
		Buscat2 = buscat2;
	}
	public String getBuscat3_Upper() {
		return Buscat3_Upper;
	}
	public void setBuscat3_Upper(String buscat3_Upper) {
		Buscat3_Upper = buscat3_Upper;
	}
	public String getBuscat2_Upper() {
		return Buscat2_Upper;
	}
	public void setBuscat2_Upper(String buscat2_Upper) {
		Buscat2_Upper = buscat2_Upper;
	}
	public String getBuscat3_Synonyms() {
		return Buscat3_Synonyms;
	}
	public void setBuscat3_Synonyms(String buscat3_Synonyms) {
		Buscat3_Synonyms = buscat3_Synonyms;
	}

}
