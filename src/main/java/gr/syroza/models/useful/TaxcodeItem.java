/*
 * Mutable bean of sixteen string fields, each with a getter and setter that store and return the
 * value unchanged. Nothing is parsed or checked, so dates, flags, numbers and phone values all
 * stay as text. Any field is null until it is set. Unlike Regions, it does not implement
 * Serializable.
 */
package gr.syroza.models.useful;

public class TaxcodeItem {

    private String               actLongDescr;
    private String               postalZipCode;
    private String               facActivity;
    /**
     * registDate and stopDate are raw strings, so comparing or sorting them needs parsing first;
     * string order matches date order only for formats such as year-month-day.
     */
    private String               registDate;
    private String               stopDate;
    private String               doyDescr;
    private String               parDescription;
    /**
     * deactivationFlag is text, not a boolean, so any check on it compares strings and must handle
     * null when the field was never set.
     */
    private String               deactivationFlag;
    /**
     * The street number is kept apart from postalAddress, so a full address means joining the two,
     * and either one may be null.
     */
    private String               postalAddressNo;
    private String               postalAddress;
    private String               doy;
    private String               firmPhone;
    private String               onomasia;
    private String               firmFax;
    /**
     * afm is a String, so any leading zeros survive; converting it to a number would drop them.
     */
    private String               afm;
    private String               commerTitle;


    public String getActLongDescr() {
        return actLongDescr;
    }

    public void setActLongDescr(String actLongDescr) {
        this.actLongDescr = actLongDescr;
    }

    public String getPostalZipCode() {
        return postalZipCode;
    }

    public void setPostalZipCode(String postalZipCode) {
        this.postalZipCode = postalZipCode;
    }

    public String getFacActivity() {
        return facActivity;
    }

    public void setFacActivity(String facActivity) {
        this.facActivity = facActivity;
    }

    public String getRegistDate() {
        return registDate;
    }

    public void setRegistDate(String registDate) {
        this.registDate = registDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public String getDoyDescr() {
        return doyDescr;
    }

    public void setDoyDescr(String doyDescr) {
        this.doyDescr = doyDescr;
    }

    public String getParDescription() {
        return parDescription;
    }

    public void setParDescription(String parDescription) {
        this.parDescription = parDescription;
    }

    public String getDeactivationFlag() {
        return deactivationFlag;
    }

    public void setDeactivationFlag(String deactivationFlag) {
        this.deactivationFlag = deactivationFlag;
    }

    public String getPostalAddressNo() {
        return postalAddressNo;
    }

    public void setPostalAddressNo(String postalAddressNo) {
        this.postalAddressNo = postalAddressNo;
    }

    public String getPostalAddress() {
        return postalAddress;
    }

    public void setPostalAddress(String postalAddress) {
        this.postalAddress = postalAddress;
    }

    public String getDoy() {
        return doy;
    }

    public void setDoy(String doy) {
        this.doy = doy;
    }

    public String getFirmPhone() {
        return firmPhone;
    }

    public void setFirmPhone(String firmPhone) {
        this.firmPhone = firmPhone;
    }

    public String getOnomasia() {
        return onomasia;
    }

    public void setOnomasia(String onomasia) {
        this.onomasia = onomasia;
    }

    public String getFirmFax() {
        return firmFax;
    }

    public void setFirmFax(String firmFax) {
        this.firmFax = firmFax;
    }

    public String getAfm() {
        return afm;
    }

    public void setAfm(String afm) {
        this.afm = afm;
    }

    public String getCommerTitle() {
        return commerTitle;
    }

    /**
     * Like every other setter here, it accepts null and does no trimming.
     */
    public void setCommerTitle(String commerTitle) {
        this.commerTitle = commerTitle;
    }
}
