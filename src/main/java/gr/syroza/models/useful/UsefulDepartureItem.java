package gr.syroza.models.useful;

/**
 * A ferry port: its display name and the Latin name sent back as its code.
 */
public class UsefulDepartureItem {

    private String Description;
    private String LatinDescription;

    public String getDescription() {
        return Description;
    }

    public String getLatinDescription() {
        return LatinDescription;
    }
}
