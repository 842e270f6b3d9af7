package gr.syroza.models.useful;

import java.io.Serializable;

/**
 * An id and a name, in Greek and in English: a city, a clinic or a hospital's region.
 * Serializable because lists of clinics travel as extras.
 */
public class ItemCity implements Serializable {

    private int Id;
    private String Description;
    private String EnglishDescription;

    public int getId() {
        return Id;
    }

    public String getDescription() {
        return Description;
    }

    public String getEnglishDescription() {
        return EnglishDescription;
    }
}
