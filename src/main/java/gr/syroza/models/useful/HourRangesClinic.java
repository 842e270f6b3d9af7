/*
 * Pairs an hour range with clinic names in two text forms and a flag marking ranges that end on
 * the next day. EndsNextDay is a Boolean that stays null until set, so unboxing it in a condition
 * throws NullPointerException. The range string is never parsed here.
 */
package gr.syroza.models.useful;

public class HourRangesClinic {
    private String HourRange;
    private String Clinics;
    private String EnglishClinics;
    private Boolean EndsNextDay;

    public String getHourRange() {
        return HourRange;
    }

    public void setHourRange(String hourRange) {
        HourRange = hourRange;
    }

    public String getClinics() {
        return Clinics;
    }

    public void setClinics(String clinics) {
        Clinics = clinics;
    }

    public String getEnglishClinics() {
        return EnglishClinics;
    }

    public void setEnglishClinics(String englishClinics) {
        EnglishClinics = englishClinics;
    }

    public Boolean getEndsNextDay() {
        return EndsNextDay;
    }

    public void setEndsNextDay(Boolean endsNextDay) {
        EndsNextDay = endsNextDay;
    }
}
