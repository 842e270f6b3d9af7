/*
 * Holds one sponsor record as a flat set of text fields, each null until its setter is called.
 * Each getter returns the stored String and each setter overwrites it, with no validation,
 * trimming or links between fields. Callers therefore decide what each value means and how to read
 * it.
 */
package gr.syroza.models;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so the runtime computes one from the class
 * structure; adding, removing or retyping a field changes it, and streams written before the
 * change fail to deserialize.
 */
public class Sponsor implements Serializable{

	/**
	 * Id and CustomerId are separate text values, and nothing here ties one to the other.
	 */
	private String Id;
	private String CustomerId;
	private String CompanyName;
	private String CompanyDescr;
	private String Address;
	/**
	 * WebSite and WebSiteDisplayText are set independently, so changing one does not refresh the
	 * other.
	 */
	private String WebSite;
	private String WebSiteDisplayText;
	/**
	 * Kept as text here, unlike the boolean DirectURL in BasicInfo, so the value cannot be copied
	 * between the two classes without conversion.
	 */
	private String DirectURL;
	private String Email;
	private String Phone;
	private String Phone2;
	private String Mobile;
	private String Fax;
	private String LogoPath;
	private String SponsorCategory;
	private String SponsorRegion;
	private String Parent;
	private String URLMetadata;
	private String Region;
	private String Prefecture;
	private String Toponym;
	/**
	 * The flag is a String rather than a boolean, so callers compare text, and null means the flag
	 * was never set, not false.
	 */
	private String IsAdvertiser;
	public String getCustomerId() {
		return CustomerId;
	}
	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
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
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getWebSite() {
		return WebSite;
	}
	public void setWebSite(String webSite) {
		WebSite = webSite;
	}
	public String getWebSiteDisplayText() {
		return WebSiteDisplayText;
	}
	public void setWebSiteDisplayText(String webSiteDisplayText) {
		WebSiteDisplayText = webSiteDisplayText;
	}
	public String getDirectURL() {
		return DirectURL;
	}
	public void setDirectURL(String directURL) {
		DirectURL = directURL;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getPhone2() {
		return Phone2;
	}
	public void setPhone2(String phone2) {
		Phone2 = phone2;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getFax() {
		return Fax;
	}
	public void setFax(String fax) {
		Fax = fax;
	}
	public String getLogoPath() {
		return LogoPath;
	}
	public void setLogoPath(String logoPath) {
		LogoPath = logoPath;
	}
	public String getSponsorCategory() {
		return SponsorCategory;
	}
	public void setSponsorCategory(String sponsorCategory) {
		SponsorCategory = sponsorCategory;
	}
	public String getSponsorRegion() {
		return SponsorRegion;
	}
	public void setSponsorRegion(String sponsorRegion) {
		SponsorRegion = sponsorRegion;
	}
	public String getParent() {
		return Parent;
	}
	public void setParent(String parent) {
		Parent = parent;
	}
	public String getURLMetadata() {
		return URLMetadata;
	}
	public void setURLMetadata(String uRLMetadata) {
		URLMetadata = uRLMetadata;
	}
	public String getRegion() {
		return Region;
	}
	public void setRegion(String region) {
		Region = region;
	}
	public String getPrefecture() {
		return Prefecture;
	}
	public void setPrefecture(String prefecture) {
		Prefecture = prefecture;
	}
	public String getToponym() {
		return Toponym;
	}
	public void setToponym(String toponym) {
		Toponym = toponym;
	}
	public String getIsAdvertiser() {
		return IsAdvertiser;
	}
	public void setIsAdvertiser(String isAdvertiser) {
		IsAdvertiser = isAdvertiser;
	}
}
