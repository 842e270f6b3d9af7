/*
 * Pairs one DetailsItem with three strings passed in together through the constructor; accessors
 * read and replace each value directly, with no checks and no copying.
 */
package gr.syroza.models;

import gr.syroza.models.other.DetailsItem;

public class FavoriteItem {

	private DetailsItem item;
	private String URID, URID_TYPE, locale;
	
	/**
	 * The only constructor, so every instance starts with all four values set, stored exactly as
	 * given even when null.
	 */
	public FavoriteItem(DetailsItem item, String uRID, String uRID_TYPE, String locale) {
		this.item = item;
		URID = uRID;
		URID_TYPE = uRID_TYPE;
		this.locale = locale;
	}
	public DetailsItem getItem() {
		return item;
	}
	public void setItem(DetailsItem item) {
		this.item = item;
	}
	public String getURID() {
		return URID;
	}
	public void setURID(String uRID) {
		URID = uRID;
	}
	public String getURID_TYPE() {
		return URID_TYPE;
	}
	public void setURID_TYPE(String uRID_TYPE) {
		URID_TYPE = uRID_TYPE;
	}
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
}
