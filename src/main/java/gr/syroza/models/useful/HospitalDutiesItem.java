package gr.syroza.models.useful;

import java.util.List;

/**
 * A hospital on duty with its duty hours per clinic. Phone may hold several numbers separated by
 * "/".
 */
public class HospitalDutiesItem {

    private String Description;
    private String Address;
    private ItemCity Region;
    private List<HourRangesClinic> HourRangesClinics;
    private String Phone;

    public String getDescription() {
        return Description;
    }

    public String getAddress() {
        return Address;
    }

    public ItemCity getRegion() {
        return Region;
    }

    public List<HourRangesClinic> getHourRangesClinics() {
        return HourRangesClinics;
    }

    public String getPhone() {
        return Phone;
    }
}
