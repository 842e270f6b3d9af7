/*
 * Holds one listing's detail data as a Serializable tree: a favourite flag, a BasicInfo with
 * identity, address, coordinates and contact lists, and an ExtraInfo with descriptions, photos and
 * payment lists. The phone, mobile, fax, email and website helpers each read a fixed source, or a
 * fixed pair of sources, inside BasicInfo. Each returns the first value that is neither null nor
 * empty, or null if there is none, and getAnyPhoneNumber chains the phone and mobile helpers.
 * BasicInfo, ContactPerson, ExtraInfo and Photo are non-static inner classes, so each instance
 * belongs to an enclosing DetailsSetData and is serialized with a reference to it.
 */
package gr.syroza.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization walks into the nested objects, so every type reachable from the fields must be
 * Serializable; each of the four nested classes implements it.
 */
public class DetailsSetData implements Serializable{

	/**
	 * Fixed at 1. Changing it makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long		serialVersionUID	= 1L;

	/**
	 * Starts false for every new instance until setFavorite is called.
	 */
	private boolean favorite = false;

	/**
	 * Source for every contact helper below; while it is null, each of them returns null.
	 */
	private BasicInfo		basicInfo;

	/**
	 * Not read by any helper here; it only travels with the rest of the data.
	 */
	private ExtraInfo		extraInfo;

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public BasicInfo getBasicInfo() {
		return basicInfo;
	}

	public void setBasicInfo(BasicInfo basicInfo) {
		this.basicInfo = basicInfo;
	}

	public ExtraInfo getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(ExtraInfo extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * Prefers the first phoneList entry, then the contact person's PhoneNo, and an empty string
	 * counts as absent. Only index 0 of the list is checked, so a phoneList of "" and x falls
	 * through to the contact person.
	 */
	public String getPhoneNumber() {
		if (getBasicInfo() != null && getBasicInfo().getPhoneList() != null && getBasicInfo().getPhoneList().size() > 0 && !getBasicInfo().getPhoneList().get(0).equals("")) {
			return getBasicInfo().getPhoneList().get(0);
		} else if (getBasicInfo() != null && getBasicInfo().getContactPerson() != null && getBasicInfo().getContactPerson().getPhoneNo() != null && !getBasicInfo().getContactPerson().getPhoneNo().equals("")) {
			return getBasicInfo().getContactPerson().getPhoneNo();
		} else {
			return null;
		}
	}

	/**
	 * The order is the reverse of getPhoneNumber: the contact person's MobilePhoneNo wins over the
	 * first mobileList entry, and empty strings count as absent.
	 */
	public String getMobileNumber() {
		if (getBasicInfo() != null && getBasicInfo().getContactPerson() != null && getBasicInfo().getContactPerson().getMobilePhoneNo() != null && !getBasicInfo().getContactPerson().getMobilePhoneNo().equals("")) {
			return getBasicInfo().getContactPerson().getMobilePhoneNo();
		} else if (getBasicInfo() != null && getBasicInfo().getMobileList() != null && getBasicInfo().getMobileList().size() > 0 && !getBasicInfo().getMobileList().get(0).equals("")) {
			return getBasicInfo().getMobileList().get(0);
		} else {
			return null;
		}
	}

	/**
	 * Returns null only when both getPhoneNumber and getMobileNumber do, and getPhoneNumber's
	 * result always takes precedence. If the phone list and the contact PhoneNo are both empty but
	 * a mobile is set, the mobile is returned.
	 */
	public String getAnyPhoneNumber() {
		String phone = getPhoneNumber();
		if ( phone == null )
			phone = getMobileNumber();

		return phone;
    }

	/**
	 * Same order as getMobileNumber: the contact person's FaxNo first, then the first faxList
	 * entry.
	 */
	public String getFaxNumber() {
		if (getBasicInfo() != null && getBasicInfo().getContactPerson() != null && getBasicInfo().getContactPerson().getFaxNo() != null && !getBasicInfo().getContactPerson().getFaxNo().equals("")) {
			return getBasicInfo().getContactPerson().getFaxNo();
		} else if (getBasicInfo() != null && getBasicInfo().getFaxList() != null && getBasicInfo().getFaxList().size() > 0 && !getBasicInfo().getFaxList().get(0).equals("")) {
			return getBasicInfo().getFaxList().get(0);
		} else {
			return null;
		}
	}

	/**
	 * The contact person's Email comes first, then the first emailList entry; an empty string in
	 * either place is skipped.
	 */
	public String getEmailAddress() {
		if (getBasicInfo() != null && getBasicInfo().getContactPerson() != null && getBasicInfo().getContactPerson().getEmail() != null && !getBasicInfo().getContactPerson().getEmail().equals("")) {
			return getBasicInfo().getContactPerson().getEmail();
		} else if (getBasicInfo() != null && getBasicInfo().getEmailList() != null && getBasicInfo().getEmailList().size() > 0 && !getBasicInfo().getEmailList().get(0).equals("")) {
			return getBasicInfo().getEmailList().get(0);
		} else {
			return null;
		}
	}

	/**
	 * Has no contact-person fallback, so only the first webSiteList entry can be returned.
	 */
	public String getWebsiteAddress() {
		if (getBasicInfo() != null && getBasicInfo().getWebSiteList() != null && getBasicInfo().getWebSiteList().size() > 0 && !getBasicInfo().getWebSiteList().get(0).equals("")) {
			return getBasicInfo().getWebSiteList().get(0);
		} else {
			return null;
		}
	}

	/**
	 * Being non-static, an instance can only be created in Java through an existing
	 * DetailsSetData, as data.new BasicInfo(), and it keeps a reference to that object.
	 */
	public class BasicInfo implements Serializable {
		private static final long	serialVersionUID	= 1L;

		/**
		 * Integer rather than int, so a missing value is null instead of 0.
		 */
		private Integer				id;
		private String				type;
		private String 				URID;
		private String				companyName;
		private String				profession;
		private String				address;
		private String				addressTelenavis;
		private String				prefecture;
		private String				region;
		private String				postCode;
		private String				street;
		private ContactPerson		contactPerson;
		private List<String>		phoneList;
		private List<String>		mobileList;
		private List<String>		faxList;
		private List<String>		webSiteList;
		private List<String>		emailList;
		private List<String>		categoriesList;
		private boolean				directURL;
		/**
		 * Coordinates are kept as text. Nothing here parses them or ties them to hasCoords, which
		 * is set on its own.
		 */
		private String				gisLon;
		private String				gisLat;
		private boolean				hasCoords;
		/**
		 * Integer, so an absent listing type is null.
		 */
		private Integer				listingType;
		private String				logoUrl;
		private boolean				parking;

		/**
		 * Consulted by the outer helpers: first for mobile, fax and email, second for phone.
		 */
		public ContactPerson getContactPerson() {
			return contactPerson;
		}

		public void setContactPerson(ContactPerson contactPerson) {
			this.contactPerson = contactPerson;
		}

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public String getCompanyName() {
			return companyName;
		}

		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}

		public String getProfession() {
			return profession;
		}

		public void setProfession(String profession) {
			this.profession = profession;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getAddressTelenavis() {
			return addressTelenavis;
		}

		public void setAddressTelenavis(String addressTelenavis) {
			this.addressTelenavis = addressTelenavis;
		}

		public String getPrefecture() {
			return prefecture;
		}

		public void setPrefecture(String prefecture) {
			this.prefecture = prefecture;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public String getPostCode() {
			return postCode;
		}

		public void setPostCode(String postCode) {
			this.postCode = postCode;
		}

		public String getStreet() {
			return street;
		}

		public void setStreet(String street) {
			this.street = street;
		}

		/**
		 * getPhoneNumber looks only at element 0 of this list.
		 */
		public List<String> getPhoneList() {
			return phoneList;
		}

		public void setPhoneList(List<String> phoneList) {
			this.phoneList = phoneList;
		}

		public List<String> getMobileList() {
			return mobileList;
		}

		public void setMobileList(List<String> mobileList) {
			this.mobileList = mobileList;
		}

		public List<String> getFaxList() {
			return faxList;
		}

		public void setFaxList(List<String> faxList) {
			this.faxList = faxList;
		}

		public List<String> getWebSiteList() {
			return webSiteList;
		}

		public void setWebSiteList(List<String> webSiteList) {
			this.webSiteList = webSiteList;
		}

		public boolean isDirectURL() {
			return directURL;
		}

		public void setDirectURL(boolean directURL) {
			this.directURL = directURL;
		}

		public List<String> getEmailList() {
			return emailList;
		}

		public void setEmailList(List<String> emailList) {
			this.emailList = emailList;
		}

		public List<String> getCategoriesList() {
			return categoriesList;
		}

		public void setCategoriesList(List<String> categoriesList) {
			this.categoriesList = categoriesList;
		}

		public String getGisLon() {
			return gisLon;
		}

		public void setGisLon(String gisLon) {
			this.gisLon = gisLon;
		}

		public String getGisLat() {
			return gisLat;
		}

		public void setGisLat(String gisLat) {
			this.gisLat = gisLat;
		}

		public boolean isHasCoords() {
			return hasCoords;
		}

		public void setHasCoords(boolean hasCoords) {
			this.hasCoords = hasCoords;
		}

		public Integer getListingType() {
			return listingType;
		}

		public void setListingType(Integer listingType) {
			this.listingType = listingType;
		}

		public String getLogoUrl() {
			return logoUrl;
		}

		public void setLogoUrl(String logoUrl) {
			this.logoUrl = logoUrl;
		}

		public boolean isParking() {
			return parking;
		}

		public void setParking(boolean parking) {
			this.parking = parking;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setURID(String URID) {
			this.URID = URID;
		}

		public String getURID() {
			return this.URID;
		}
	}

	/**
	 * Holds per-person contact values that the outer helpers compare against the lists in
	 * BasicInfo. Its field names start with a capital letter, unlike those of the other classes.
	 */
	public class ContactPerson implements Serializable {
		private static final long	serialVersionUID	= 1L;

		private String				Name;
		private String				Title;
		private String				PhoneNo;
		private String				MobilePhoneNo;
		private String				FaxNo;
		private String				Email;

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}

		/**
		 * An empty string here is treated by getPhoneNumber as no number.
		 */
		public String getPhoneNo() {
			return PhoneNo;
		}

		public void setPhoneNo(String phoneNo) {
			PhoneNo = phoneNo;
		}

		public String getMobilePhoneNo() {
			return MobilePhoneNo;
		}

		public void setMobilePhoneNo(String mobilePhoneNo) {
			MobilePhoneNo = mobilePhoneNo;
		}

		public String getFaxNo() {
			return FaxNo;
		}

		public void setFaxNo(String faxNo) {
			FaxNo = faxNo;
		}

		public String getEmail() {
			return Email;
		}

		public void setEmail(String email) {
			Email = email;
		}

	}

	/**
	 * Descriptive and commercial details; none of the outer helpers read this class.
	 */
	public class ExtraInfo implements Serializable {

		private static final long	serialVersionUID	= 1L;

		private String				companyDescription;
		private String				productDescription;

		/**
		 * Both photo lists hold Photo objects, which serialize together with their own enclosing
		 * DetailsSetData reference.
		 */
		private List<Photo>			photos;
		private List<Photo>			awardPhotos;
		private List<String>		productLogos;
		private String				awards;
		private String				serviceRegions;
		private String				workinhMonths;
		private String				workinhHours;
		private String				paymentOptions;
		private List<String>		payTVChannels;
		private List<String>		contractedHealthFunds;
		private List<String>		otherPhones;
		private List<String>		advertizerPaymentOptions;
		private List<String>		advertizerCreditCards;
		private List<String>		advertizerBanks;
		private List<String> 		keywords;

		public String getCompanyDescription() {
			return companyDescription;
		}

		public void setCompanyDescription(String companyDescription) {
			this.companyDescription = companyDescription;
		}

		public String getProductDescription() {
			return productDescription;
		}

		public void setProductDescription(String productDescription) {
			this.productDescription = productDescription;
		}

		public String getServiceRegions() {
			return serviceRegions;
		}

		public void setServiceRegions(String serviceRegions) {
			this.serviceRegions = serviceRegions;
		}

		public String getWorkinhMonths() {
			return workinhMonths;
		}

		public void setWorkinhMonths(String workinhMonths) {
			this.workinhMonths = workinhMonths;
		}

		public String getWorkinhHours() {
			return workinhHours;
		}

		public void setWorkinhHours(String workinhHours) {
			this.workinhHours = workinhHours;
		}

		public String getPaymentOptions() {
			return paymentOptions;
		}

		public void setPaymentOptions(String paymentOptions) {
			this.paymentOptions = paymentOptions;
		}

		public String getAwards() {
			return awards;
		}

		public void setAwards(String awards) {
			this.awards = awards;
		}

		public List<String> getPayTVChannels() {
			return payTVChannels;
		}

		public void setPayTVChannels(List<String> payTVChannels) {
			this.payTVChannels = payTVChannels;
		}

		public List<String> getContractedHealthFunds() {
			return contractedHealthFunds;
		}

		public void setContractedHealthFunds(List<String> contractedHealthFunds) {
			this.contractedHealthFunds = contractedHealthFunds;
		}

		public List<String> getOtherPhones() {
			return otherPhones;
		}

		public void setOtherPhones(List<String> otherPhones) {
			this.otherPhones = otherPhones;
		}

		public List<String> getProductLogos() {
			return productLogos;
		}

		public void setProductLogos(List<String> productLogos) {
			this.productLogos = productLogos;
		}

		public List<Photo> getAwardPhotos() {
			return awardPhotos;
		}

		public void setAwardPhotos(List<Photo> awardPhotos) {
			this.awardPhotos = awardPhotos;
		}

		public List<Photo> getPhotos() {
			return photos;
		}

		public void setPhotos(List<Photo> photos) {
			this.photos = photos;
		}

		public List<String> getAdvertizerPaymentOptions() {
			return advertizerPaymentOptions;
		}

		public void setAdvertizerPaymentOptions(List<String> advertizerPaymentOptions) {
			this.advertizerPaymentOptions = advertizerPaymentOptions;
		}

		public List<String> getAdvertizerCreditCards() {
			return advertizerCreditCards;
		}

		public void setAdvertizerCreditCards(List<String> advertizerCreditCards) {
			this.advertizerCreditCards = advertizerCreditCards;
		}

		public List<String> getAdvertizerBanks() {
			return advertizerBanks;
		}

		public void setAdvertizerBanks(List<String> advertizerBanks) {
			this.advertizerBanks = advertizerBanks;
		}

        public List<String> getKeywords() {
            return keywords;
        }

        public void setKeywords(List<String> keywords) {
            this.keywords = keywords;
        }
    }

	/**
	 * A file name and caption pair, used as the element type of photos and awardPhotos.
	 */
	public class Photo implements Serializable {

		private static final long	serialVersionUID	= 1L;

		private String				FileName;
		private String				Caption;

		public String getFileName() {
			return FileName;
		}

		public void setFileName(String fileName) {
			FileName = fileName;
		}

		public String getCaption() {
			return Caption;
		}

		public void setCaption(String caption) {
			Caption = caption;
		}

	}

}
