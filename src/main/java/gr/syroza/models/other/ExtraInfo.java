/*
 * Holds seven text fields and ten lists: eight lists of strings and two of Photo objects. Each
 * getter hands back the stored reference and each setter replaces it, so lists are shared with
 * callers and every field stays null until set. No field is derived from another.
 */
package gr.syroza.models.other;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable without an explicit serialVersionUID, so the runtime derives one from the fields;
 * any list and any Photo element present when serializing must be serializable too.
 */
public class ExtraInfo implements Serializable{

	private String CompanyDescription;
	private String ProductDescription;
	private String ServiceRegions;
	/**
	 * WorkinhMonths and WorkinhHours are plain text, so any format they follow is set by whoever
	 * fills them, not checked here.
	 */
	private String WorkinhMonths;
	private String WorkinhHours;
	/**
	 * PaymentOptions is one string while AdvertizerPaymentOptions is a list; the two are stored
	 * separately, and updating one does not touch the other.
	 */
	private String PaymentOptions;
	private String Awards;
	private List<String> PayTVChannels;
	private List<String> ContractedHealthFunds;
	/**
	 * AwardPhotos and Photos hold Photo objects, unlike the string lists around them.
	 */
	private List<Photo> AwardPhotos;
	private List<String> OtherPhones;
	private List<Photo> Photos;
	private List<String> ProductLogos;
	private List<String> AdvertizerPaymentOptions;
	private List<String> AdvertizerCreditCards;
	private List<String> AdvertizerBanks;
	private List<String> Keywords;
	
	public String getCompanyDescription() {
		return CompanyDescription;
	}
	public void setCompanyDescription(String companyDescription) {
		CompanyDescription = companyDescription;
	}
	public String getProductDescription() {
		return ProductDescription;
	}
	public void setProductDescription(String productDescription) {
		ProductDescription = productDescription;
	}
	public String getServiceRegions() {
		return ServiceRegions;
	}
	public void setServiceRegions(String serviceRegions) {
		ServiceRegions = serviceRegions;
	}
	public String getWorkinhMonths() {
		return WorkinhMonths;
	}
	public void setWorkinhMonths(String workinhMonths) {
		WorkinhMonths = workinhMonths;
	}
	public String getWorkinhHours() {
		return WorkinhHours;
	}
	public void setWorkinhHours(String workinhHours) {
		WorkinhHours = workinhHours;
	}
	public String getPaymentOptions() {
		return PaymentOptions;
	}
	public void setPaymentOptions(String paymentOptions) {
		PaymentOptions = paymentOptions;
	}
	public String getAwards() {
		return Awards;
	}
	public void setAwards(String awards) {
		Awards = awards;
	}
	public List<String> getPayTVChannels() {
		return PayTVChannels;
	}
	public void setPayTVChannels(List<String> payTVChannels) {
		PayTVChannels = payTVChannels;
	}
	public List<String> getContractedHealthFunds() {
		return ContractedHealthFunds;
	}
	public void setContractedHealthFunds(List<String> contractedHealthFunds) {
		ContractedHealthFunds = contractedHealthFunds;
	}
	public List<Photo> getAwardPhotos() {
		return AwardPhotos;
	}
	public void setAwardPhotos(List<Photo> awardPhotos) {
		AwardPhotos = awardPhotos;
	}
	public List<String> getOtherPhones() {
		return OtherPhones;
	}
	public void setOtherPhones(List<String> otherPhones) {
		OtherPhones = otherPhones;
	}
	/**
	 * Returns the stored list itself, so adding or removing entries through it changes this
	 * object.
	 */
	public List<Photo> getPhotos() {
		return Photos;
	}
	public void setPhotos(List<Photo> photos) {
		Photos = photos;
	}
	public List<String> getProductLogos() {
		return ProductLogos;
	}
	public void setProductLogos(List<String> productLogos) {
		ProductLogos = productLogos;
	}
	public List<String> getAdvertizerPaymentOptions() {
		return AdvertizerPaymentOptions;
	}
	public void setAdvertizerPaymentOptions(List<String> advertizerPaymentOptions) {
		AdvertizerPaymentOptions = advertizerPaymentOptions;
	}
	public List<String> getAdvertizerCreditCards() {
		return AdvertizerCreditCards;
	}
	public void setAdvertizerCreditCards(List<String> advertizerCreditCards) {
		AdvertizerCreditCards = advertizerCreditCards;
	}
	public List<String> getAdvertizerBanks() {
		return AdvertizerBanks;
	}
	public void setAdvertizerBanks(List<String> advertizerBanks) {
		AdvertizerBanks = advertizerBanks;
	}
	public List<String> getKeywords() {
		return Keywords;
	}
	/**
	 * Stores the caller's list without copying, so later changes to that list show up here;
	 * passing null clears the value.
	 */
	public void setKeywords(List<String> keywords) {
		Keywords = keywords;
	}
}
