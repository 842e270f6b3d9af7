/*
 * Carries one company listing: an Integer id, address strings, several string lists, coordinates,
 * boolean flags and nested ContactPerson, Synonyms and SocialMediaObject values. Every accessor
 * reads or replaces one field directly, so lists and nested objects are shared with the caller
 * rather than copied. Reference fields start null and booleans start false until a setter runs;
 * nothing here fills in defaults or keeps fields consistent with each other.
 */
package gr.syroza.models.other;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable with no declared serialVersionUID, so field changes alter the computed id. Every
 * nested object held at serialization time must also be serializable, and Synonyms is.
 */
public class BasicInfo implements Serializable{

	/**
	 * An Integer, so an unset Id is null, and unboxing it into an int throws NullPointerException.
	 */
	private Integer Id;
	private String CompanyName;
	private String Profession;
	private String Prefecture;
	private String Region;
	private String PostCode;
	private String Street;
	/**
	 * Address and AddressTelenavis are separate strings; setting one leaves the other unchanged.
	 */
	private String Address;
	private String AddressTelenavis;
	private List<String> AllPOIS;
	private List<String> PhoneList;
	private List<String> MobileList;
	private List<String> FaxList;
	private List<String> WebSiteList;
	/**
	 * DirectURL, HasCoords and Parking are primitives, so an object never given them reads false,
	 * and an unset flag cannot be told apart from a false one.
	 */
	private boolean DirectURL;
	/**
	 * The field shares its type's name, and in an expression the name means this field, so inside
	 * this class a static member of the ContactPerson type must be reached through its qualified
	 * name.
	 */
	private ContactPerson ContactPerson;
	private List<String> EmailList;
	private List<String> CategoriesList;
	/**
	 * Coordinates are kept as strings and HasCoords is set separately, so nothing here checks that
	 * the flag matches whether GisLon and GisLat hold values.
	 */
	private String GisLon;
	private String GisLat;
	private boolean HasCoords;
	private Integer ListingType;
	private String LogoUrl;
	private boolean Parking;
	private Synonyms Synonyms;
	/**
	 * Declared as ArrayList rather than List, so the setter accepts only an ArrayList.
	 */
	private ArrayList<String> Custom_Filters_Values;
	private SocialMediaObject SocialMediaLinks;
	public Integer getId() {
		return Id;
	}
	public void setId(Integer id) {
		Id = id;
	}
	public String getCompanyName() {
		return CompanyName;
	}
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	public String getProfession() {
		return Profession;
	}
	public void setProfession(String profession) {
		Profession = profession;
	}
	public String getPrefecture() {
		return Prefecture;
	}
	public void setPrefecture(String prefecture) {
		Prefecture = prefecture;
	}
	public String getRegion() {
		return Region;
	}
	public void setRegion(String region) {
		Region = region;
	}
	public String getPostCode() {
		return PostCode;
	}
	public void setPostCode(String postCode) {
		PostCode = postCode;
	}
	public String getStreet() {
		return Street;
	}
	public void setStreet(String street) {
		Street = street;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public List<String> getPhoneList() {
		return PhoneList;
	}
	public void setPhoneList(List<String> phoneList) {
		PhoneList = phoneList;
	}
	public List<String> getMobileList() {
		return MobileList;
	}
	public void setMobileList(List<String> mobileList) {
		MobileList = mobileList;
	}
	public List<String> getFaxList() {
		return FaxList;
	}
	public void setFaxList(List<String> faxList) {
		FaxList = faxList;
	}
	public List<String> getWebSiteList() {
		return WebSiteList;
	}
	public void setWebSiteList(List<String> webSiteList) {
		WebSiteList = webSiteList;
	}
	public boolean isDirectURL() {
		return DirectURL;
	}
	public void setDirectURL(boolean directURL) {
		DirectURL = directURL;
	}
	public List<String> getEmailList() {
		return EmailList;
	}
	public void setEmailList(List<String> emailList) {
		EmailList = emailList;
	}
	public List<String> getCategoriesList() {
		return CategoriesList;
	}
	public void setCategoriesList(List<String> categoriesList) {
		CategoriesList = categoriesList;
	}
	public String getGisLon() {
		return GisLon;
	}
	public void setGisLon(String gisLon) {
		GisLon = gisLon;
	}
	public String getGisLat() {
		return GisLat;
	}
	public void setGisLat(String gisLat) {
		GisLat = gisLat;
	}
	public boolean isHasCoords() {
		return HasCoords;
	}
	public void setHasCoords(boolean hasCoords) {
		HasCoords = hasCoords;
	}
	public Integer getListingType() {
		return ListingType;
	}
	public void setListingType(Integer listingType) {
		ListingType = listingType;
	}
	public String getLogoUrl() {
		return LogoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}
	public boolean isParking() {
		return Parking;
	}
	public void setParking(boolean parking) {
		Parking = parking;
	}
	public Synonyms getSynonyms() {
		return Synonyms;
	}
	public void setSynonyms(Synonyms synonyms) {
		Synonyms = synonyms;
	}
	public ContactPerson getContactPerson() {
		return ContactPerson;
	}
	public void setContactPerson(ContactPerson contactPerson) {
		ContactPerson = contactPerson;
	}
	/**
	 * Returns the live list, so changes made by the caller show up in this object.
	 */
	public List<String> getAllPOIS() {
		return AllPOIS;
	}
	public void setAllPOIS(List<String> allPOIS) {
		AllPOIS = allPOIS;
	}
	public String getAddressTelenavis() {
		return AddressTelenavis;
	}
	public void setAddressTelenavis(String addressTelenavis) {
		AddressTelenavis = addressTelenavis;
	}
	public ArrayList<String> getCustom_Filters_Values() {
		return Custom_Filters_Values;
	}
	public void setCustom_Filters_Values(ArrayList<String> custom_Filters_Values) {
		Custom_Filters_Values = custom_Filters_Values;
	}
	public SocialMediaObject getSocialMediaLinks() {
		return SocialMediaLinks;
	}
	public void setSocialMediaLinks(SocialMediaObject socialMediaLinks) {
		SocialMediaLinks = socialMediaLinks;
	}
}
