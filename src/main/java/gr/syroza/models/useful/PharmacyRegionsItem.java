package gr.syroza.models.useful;

import java.util.List;

/**
 * A prefecture and the regions in it, as answered by the regions calls of pharmacies, gas
 * stations and EOPYY doctors.
 */
public class PharmacyRegionsItem {

    private String Prefecture;
    private List<Regions> Regions;

    public String getPrefecture() {
        return Prefecture;
    }

    public List<Regions> getRegions() {
        return Regions;
    }
}
