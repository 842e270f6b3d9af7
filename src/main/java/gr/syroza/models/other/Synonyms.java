/*
 * Groups four lists of synonym strings. Each is null until set, and each is stored and handed out
 * by reference, so callers share and can change the same lists.
 */
package gr.syroza.models.other;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable and held by BasicInfo, so the lists it holds at serialization time must be
 * serializable as well, as ArrayList is.
 */
public class Synonyms implements Serializable{

	private List<String> CategorySynonyms;
	private List<String> RegionSynonyms;
	private List<String> StreetSynonyms;
	private List<String> CompanyTitleSynonyms;
	
	public List<String> getCategorySynonyms() {
		return CategorySynonyms;
	}
	public void setCategorySynonyms(List<String> categorySynonyms) {
		CategorySynonyms = categorySynonyms;
	}
	public List<String> getRegionSynonyms() {
		return RegionSynonyms;
	}
	public void setRegionSynonyms(List<String> regionSynonyms) {
		RegionSynonyms = regionSynonyms;
	}
	public List<String> getStreetSynonyms() {
		return StreetSynonyms;
	}
	public void setStreetSynonyms(List<String> streetSynonyms) {
		StreetSynonyms = streetSynonyms;
	}
	public List<String> getCompanyTitleSynonyms() {
		return CompanyTitleSynonyms;
	}
	public void setCompanyTitleSynonyms(List<String> companyTitleSynonyms) {
		CompanyTitleSynonyms = companyTitleSynonyms;
	}
}
