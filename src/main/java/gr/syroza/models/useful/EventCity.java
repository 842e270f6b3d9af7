/*
 * Holds one city entry: a numeric id, a description in two forms, a locale, a string unique id and
 * a new-events flag, all set and read without checks. Id is an int, narrower than the long ids the
 * event classes use. HasNewEvents reads false until set.
 */
package gr.syroza.models.useful;

public class EventCity {
    private int Id;
    private String Description;
    private String LatinDescription;
    private String Locale;
    private String UniqueId;
    private boolean HasNewEvents;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getLatinDescription() {
        return LatinDescription;
    }

    public void setLatinDescription(String latinDescription) {
        LatinDescription = latinDescription;
    }

    public String getLocale() {
        return Locale;
    }

    public void setLocale(String locale) {
        Locale = locale;
    }

    public String getUniqueId() {
        return UniqueId;
    }

    public void setUniqueId(String uniqueId) {
        UniqueId = uniqueId;
    }

    public boolean isHasNewEvents() {
        return HasNewEvents;
    }

    public void setHasNewEvents(boolean hasNewEvents) {
        HasNewEvents = hasNewEvents;
    }
}
