/*
 * Carries a listing's contact person: name, job title, phone, mobile, fax and email, each a string
 * set one by one.
 */
package gr.syroza.models.other;

import java.io.Serializable;

/**
 * A listing's contact person. Serializable because it travels inside a DetailsItem extra.
 */
public class ContactPerson implements Serializable {

    private String Name;
    private String Title;
    /**
     * Phone numbers stay strings, so leading zeros, spaces or a plus sign are kept as given.
     */
    private String PhoneNo;
    private String MobilePhoneNo;
    private String FaxNo;
    private String Email;

    public void setName(String name) {
        Name = name;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public void setMobilePhoneNo(String mobilePhoneNo) {
        MobilePhoneNo = mobilePhoneNo;
    }

    public void setFaxNo(String faxNo) {
        FaxNo = faxNo;
    }

    public void setEmail(String email) {
        Email = email;
    }
}
