/*
 * Holds one search result row, mostly as text fields, along with an int id, a boolean flag and a
 * list of custom filter strings. Numeric-looking values such as PosX, PosY, Score and Distance are
 * stored as strings, so callers must parse them and handle null or malformed text themselves.
 * Every accessor reads or overwrites one field with no checks. Nothing keeps related fields in
 * step, such as the Address_* group and the separate address parts.
 */
package gr.syroza.models.other;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchItem implements Serializable {
	private String CompanyName;
	private String CompanyDescr;
	/**
	 * Lower-case unlike most fields, and separate from Street, StreetNo, City and the Address_*
	 * fields; setting one does not fill the others.
	 */
	private String address;
	private String Street;
	private String StreetNo;
	private String City;
	private String PostCode;

	private String Region;

	private String Categories;
	private String Phone;
	private String Email;
	private String WebSite;
	private String LogoPath;
	private String Type;

	private String ServiceDesc;
	/**
	 * Coordinates are kept as text; nothing here converts them or checks that both are set.
	 */
	private String PosX;
	private String PosY;
	private String AttributesText;
	/**
	 * Score and Recommended are strings, so comparing or sorting by them as text puts "10" before
	 * "9".
	 */
	private String Score;

	private String Recommended;
	/**
	 * Distance is text, while fromDistance is a separate boolean that must be set on its own;
	 * neither updates the other.
	 */
	private String Distance;
	/**
	 * EndsAt and StartsAt are unparsed strings, so no ordering between them is enforced.
	 */
	private String EndsAt;
	private String StartsAt;
	private boolean fromDistance;
	/**
	 * A primitive int, so a result never given an id reads 0 rather than null.
	 */
	private int id;
	/**
	 * These advertiser flags are strings, so null means unset and callers compare text, not
	 * booleans.
	 */
	private String isMobileAdvertiser;
	private String isPremiumAdvertiser;
	private String URID;
	private String Address_Street;
	private String Address_PostCode;
	private String Address_Region;
	private String Address_Prefecture;
	/**
	 * Typed as ArrayList, so setCustomFilters accepts only that class, and the getter returns the
	 * same list the setter stored.
	 */
	private ArrayList<String> CustomFilters;

	
	/**
	 * Fixed at 1L, so Java serialization keeps accepting older streams after compatible changes:
	 * fields added later read as null, 0 or false, and removed fields are ignored.
	 */
	private static final long serialVersionUID = 1L;

	public String getURID() {
		return URID;
	}

	public void setURID(String uRID) {
		URID = uRID;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getCompanyDescr() {
		return CompanyDescr;
	}

	public void setCompanyDescr(String companyDescr) {
		CompanyDescr = companyDescr;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStreet() {
		return Street;
	}

	public void setStreet(String street) {
		Street = street;
	}

	public String getStreetNo() {
		return StreetNo;
	}

	public void setStreetNo(String streetNo) {
		StreetNo = streetNo;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getPostCode() {
		return PostCode;
	}

	public void setPostCode(String postCode) {
		PostCode = postCode;
	}

	public String getRegion() {
		return Region;
	}

	public void setRegion(String region) {
		Region = region;
	}

	public String getCategories() {
		return Categories;
	}

	public void setCategories(String categories) {
		Categories = categories;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getWebSite() {
		return WebSite;
	}

	public void setWebSite(String webSite) {
		WebSite = webSite;
	}

	public String getLogoPath() {
		return LogoPath;
	}

	public void setLogoPath(String logoPath) {
		LogoPath = logoPath;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getServiceDesc() {
		
		return ServiceDesc;
	}

	public void setServiceDesc(String serviceDesc) {
		ServiceDesc = serviceDesc;
	}

	public String getPosX() {
		return PosX;
	}

	public void setPosX(String posX) {
		PosX = posX;
	}

	public String getPosY() {
		return PosY;
	}

	public void setPosY(String posY) {
		PosY = posY;
	}

	public String getAttributesText() {
		return AttributesText;
	}

	public void setAttributesText(String attributesText) {
		AttributesText = attributesText;
	}

	public String getScore() {
		return Score;
	}

	public void setScore(String score) {
		Score = score;
	}

	public String getRecommended() {
		return Recommended;
	}

	public void setRecommended(String recommended) {
		Recommended = recommended;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public String getEndsAt() {
		return EndsAt;
	}

	public void setEndsAt(String endsAt) {
		EndsAt = endsAt;
	}

	public String getStartsAt() {
		return StartsAt;
	}

	public void setStartsAt(String startsAt) {
		StartsAt = startsAt;
	}

	public boolean isFromDistance() {
		return fromDistance;
	}

	public void setFromDistance(boolean fromDistance) {
		this.fromDistance = fromDistance;
	}

	public String getIsPremiumAdvertiser() {
		return isPremiumAdvertiser;
	}

	public void setIsPremiumAdvertiser(String isPremiumAdvertiser) {
		this.isPremiumAdvertiser = isPremiumAdvertiser;
	}

	public String getIsMobileAdvertiser() {
		return isMobileAdvertiser;
	}

	public void setIsMobileAdvertiser(String isMobileAdvertiser) {
		this.isMobileAdvertiser = isMobileAdvertiser;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress_Street() {
		return Address_Street;
	}

	public void setAddress_Street(String address_Street) {
		Address_Street = address_Street;
	}

	public String getAddress_PostCode() {
		return Address_PostCode;
	}

	public void setAddress_PostCode(String address_PostCode) {
		Address_PostCode = address_PostCode;
	}

	public String getAddress_Region() {
		return Address_Region;
	}

	public void setAddress_Region(String address_Region) {
		Address_Region = address_Region;
	}

	public String getAddress_Prefecture() {
		return Address_Prefecture;
	}

	public void setAddress_Prefecture(String address_Prefecture) {
		Address_Prefecture = address_Prefecture;
	}

	public ArrayList<String> getCustomFilters() {
		return CustomFilters;
	}

	public void setCustomFilters(ArrayList<String> customFilters) {
		CustomFilters = customFilters;
	}

	
}
