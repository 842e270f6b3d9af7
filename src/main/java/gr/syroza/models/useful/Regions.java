/*
 * Plain serializable holder for three string fields with unguarded getters and setters. All three
 * are Strings, so default Java serialization covers the whole object.
 */
package gr.syroza.models.useful;

import java.io.Serializable;

public class Regions implements Serializable {

    /**
     * The fields keep upper-case names, so the setters assign the parameter without this.; this
     * works only because the names differ in case.
     */
    private String                  Description;
    private String                  GreeklishDescription;
    private String                  GreeklishPrefecture;


    public String getGreeklishPrefecture() {
        return GreeklishPrefecture;
    }

    public void setGreeklishPrefecture(String greeklishPrefecture) {
        GreeklishPrefecture = greeklishPrefecture;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getGreeklishDescription() {
        return GreeklishDescription;
    }

    public void setGreeklishDescription(String greeklishDescription) {
        GreeklishDescription = greeklishDescription;
    }
}
