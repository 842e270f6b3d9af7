/*
 * Pairs one city entry with a list of clinic entries, both of type ItemCity; the list is stored
 * and returned as given, including null.
 */
package gr.syroza.models.useful;

import java.util.List;

public class CityClinicsItem {
    private ItemCity City;
    private List<ItemCity> Clinics;

    public ItemCity getCity () {
        return City;
    }

    public void setCity (ItemCity city) {
        City = city;
    }

    public List<ItemCity> getClinics () {
        return Clinics;
    }

    public void setClinics (List<ItemCity> clinics) {
        Clinics = clinics;
    }
}
