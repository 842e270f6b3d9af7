/*
 * Holds one pharmacy entry: identity, company title, location, phone and two pairs of start and
 * end times. Every field is a String, so default Java serialization covers the whole object.
 * Nothing is parsed or checked, so coordinates stay text, and an end time before its start, or a
 * second pair left null, passes through unchanged.
 */
package gr.syroza.models.useful;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the fields, and changing them stops
 * objects serialized before the change from being read back.
 */
public class PharmacyItem implements Serializable {
    private String Id;
    private String CompanyTitle;
    private String Prefecture;
    private String Region;
    private String PostCode;
    private String Address;
    private String PosX;
    private String PosY;
    /**
     * StartsAt/EndsAt and StartsAt2/EndsAt2 are independent fields. Nothing requires the second
     * pair to be set or to follow the first, so readers must check each value for null.
     */
    private String StartsAt;
    private String EndsAt;
    private String StartsAt2;
    private String EndsAt2;
    private String PhoneNumber;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getCompanyTitle() {
        return CompanyTitle;
    }

    public void setCompanyTitle(String companyTitle) {
        CompanyTitle = companyTitle;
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

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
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

    public String getStartsAt() {
        return StartsAt;
    }

    public void setStartsAt(String startsAt) {
        StartsAt = startsAt;
    }

    public String getEndsAt() {
        return EndsAt;
    }

    public void setEndsAt(String endsAt) {
        EndsAt = endsAt;
    }

    public String getStartsAt2() {
        return StartsAt2;
    }

    public void setStartsAt2(String startsAt2) {
        StartsAt2 = startsAt2;
    }

    public String getEndsAt2() {
        return EndsAt2;
    }

    public void setEndsAt2(String endsAt2) {
        EndsAt2 = endsAt2;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }
}
