package gr.syroza.models.other;

import java.io.Serializable;

/**
 * A listing's social media and app store links. Any link may be null or empty. Serializable
 * because it travels inside a DetailsItem extra.
 */
public class SocialMediaObject implements Serializable {

    private String Facebook;
    private String Twitter;
    private String GooglePlus;
    private String LinkedIn;
    private String Pinterest;
    private String Instagram;
    private String Youtube;
    private String IOSAppStore;
    private String GooglePlayStore;

    public String getFacebook() {
        return Facebook;
    }

    public String getTwitter() {
        return Twitter;
    }

    public String getGooglePlus() {
        return GooglePlus;
    }

    public String getLinkedIn() {
        return LinkedIn;
    }

    public String getPinterest() {
        return Pinterest;
    }

    public String getInstagram() {
        return Instagram;
    }

    public String getYoutube() {
        return Youtube;
    }

    public String getIOSAppStore() {
        return IOSAppStore;
    }

    public String getGooglePlayStore() {
        return GooglePlayStore;
    }
}
