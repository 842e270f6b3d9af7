/*
 * Holds one postal-code record: an AutoID, the street address and number range, postal code,
 * region, prefecture, full and exposed address forms, a match type, and the MonaApo, MonaEws,
 * ZygaApo and ZygaEws values. All thirteen fields are Strings with plain getters and setters, so
 * every value stays text, numeric-looking or not, and starts null. Unlike FuelItem and
 * PharmacyItem, this class does not implement Serializable.
 */
package gr.syroza.models.useful;

public class PostcodeItem {
    private String AutoID;
    private String Address;
    /**
     * NumberRange and the MonaApo, MonaEws, ZygaApo and ZygaEws values are stored separately and
     * never reconciled, so a mismatch between them passes through unchanged.
     */
    private String NumberRange;
    private String PostalCode;
    private String Region;
    private String Prefecture;
    private String FullAddress;
    private String AddressExpose;
    /**
     * MatchType is a free string with no fixed set of values enforced here, so comparisons against
     * it depend on exact spelling and case.
     */
    private String MatchType;
    private String MonaApo;
    private String MonaEws;
    private String ZygaApo;
    private String ZygaEws;

    public String getAutoID() {
        return AutoID;
    }

    public void setAutoID(String autoID) {
        AutoID = autoID;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getNumberRange() {
        return NumberRange;
    }

    public void setNumberRange(String numberRange) {
        NumberRange = numberRange;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public void setPostalCode(String postalCode) {
        PostalCode = postalCode;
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

    public String getFullAddress() {
        return FullAddress;
    }

    public void setFullAddress(String fullAddress) {
        FullAddress = fullAddress;
    }

    public String getAddressExpose() {
        return AddressExpose;
    }

    public void setAddressExpose(String addressExpose) {
        AddressExpose = addressExpose;
    }

    public String getMatchType() {
        return MatchType;
    }

    public void setMatchType(String matchType) {
        MatchType = matchType;
    }

    public String getMonaApo() {
        return MonaApo;
    }

    public void setMonaApo(String monaApo) {
        MonaApo = monaApo;
    }

    public String getMonaEws() {
        return MonaEws;
    }

    public void setMonaEws(String monaEws) {
        MonaEws = monaEws;
    }

    public String getZygaApo() {
        return ZygaApo;
    }

    public void setZygaApo(String zygaApo) {
        ZygaApo = zygaApo;
    }

    public String getZygaEws() {
        return ZygaEws;
    }

    public void setZygaEws(String zygaEws) {
        ZygaEws = zygaEws;
    }
}
