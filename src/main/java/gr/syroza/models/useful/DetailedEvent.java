/*
 * Holds the full form of an event as mutable fields with getter and setter pairs, and defines
 * nested record types for time-table entries, their times, venues, venue phones and a trailer.
 * Category, media and ratings reuse BasicEvent's nested types, while the trailer uses this class's
 * own Trailer. Collections are ArrayLists rather than the arrays BasicEvent uses. No method
 * copies, validates or parses anything, so dates, scores and the modification stamp stay strings.
 * An event reaches its schedule through TimeTableLocations, and each entry points to one TimeTable
 * and one Location.
 */
package gr.syroza.models.useful;

import java.util.ArrayList;

public class DetailedEvent {
    private long Id;
    /**
     * The accessors here are spelled getEventId and getEventUniqueId, while BasicEvent uses
     * getEventID and getEventUniqueID, so code that maps between the two classes must use each
     * spelling.
     */
    private String EventId;
    private String EventUniqueId;
    private String Locale;
    private String Modified;
    private String Title;
    private String LatinTitle;
    private String Description;
    private String Summary;
    private String LightSummary;
    /**
     * ArrayList fields stay null, not empty, until a setter runs, so callers must check for null
     * before iterating. The getters return the stored list itself, so adding to it changes this
     * event.
     */
    private ArrayList<TimeTableLocation> TimeTableLocations;
    private BasicEvent.Category Category;
    /**
     * Elements are BasicEvent.Media, a non-static inner class of BasicEvent, so each one stays
     * bound to some BasicEvent instance even when held here; the Category and Rating fields are
     * the same.
     */
    private ArrayList<BasicEvent.Media> Media;
    /**
     * Featured, TicketFree and the Has flags below read false until set, so an unset flag and a
     * false one look the same.
     */
    private boolean Featured;
    private boolean TicketFree;
    private String SearchMetaData;
    private String EncodedTitle;
    private String PureTitle;
    private ArrayList<BasicEvent.Rating> Ratings;
    /**
     * HasImdbScore and HasMetacriticsScore are not derived from the ImdbScore and MetacriticsScore
     * strings, so a flag and its score can disagree; check both before using a score.
     */
    private boolean HasImdbScore;
    private boolean HasMetacriticsScore;
    private String ImdbScore;
    private String MetacriticsScore;
    private boolean HasTrailer;
    /**
     * The type here is DetailedEvent.Trailer, separate from BasicEvent.Trailer, so moving a
     * trailer between the two event classes means copying its four values. Because the field
     * shares the type's name, the bare name Trailer in an expression inside this class reads the
     * field.
     */
    private Trailer Trailer;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getEventId() {
        return EventId;
    }

    public void setEventId(String eventId) {
        EventId = eventId;
    }

    public String getEventUniqueId() {
        return EventUniqueId;
    }

    public void setEventUniqueId(String eventUniqueId) {
        EventUniqueId = eventUniqueId;
    }

    public String getLocale() {
        return Locale;
    }

    public void setLocale(String locale) {
        Locale = locale;
    }

    public String getModified() {
        return Modified;
    }

    public void setModified(String modified) {
        Modified = modified;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getLatinTitle() {
        return LatinTitle;
    }

    public void setLatinTitle(String latinTitle) {
        LatinTitle = latinTitle;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public String getLightSummary() {
        return LightSummary;
    }

    public void setLightSummary(String lightSummary) {
        LightSummary = lightSummary;
    }

    public ArrayList<TimeTableLocation> getTimeTableLocations() {
        return TimeTableLocations;
    }

    public void setTimeTableLocations(ArrayList<TimeTableLocation> timeTableLocations) {
        TimeTableLocations = timeTableLocations;
    }

    public BasicEvent.Category getCategory() {
        return Category;
    }

    public void setCategory(BasicEvent.Category category) {
        Category = category;
    }

    public ArrayList<BasicEvent.Media> getMedia() {
        return Media;
    }

    public void setMedia(ArrayList<BasicEvent.Media> media) {
        Media = media;
    }

    public boolean isFeatured() {
        return Featured;
    }

    public void setFeatured(boolean featured) {
        Featured = featured;
    }

    public boolean isTicketFree() {
        return TicketFree;
    }

    public void setTicketFree(boolean ticketFree) {
        TicketFree = ticketFree;
    }

    public String getSearchMetaData() {
        return SearchMetaData;
    }

    public void setSearchMetaData(String searchMetaData) {
        SearchMetaData = searchMetaData;
    }

    public String getEncodedTitle() {
        return EncodedTitle;
    }

    public void setEncodedTitle(String encodedTitle) {
        EncodedTitle = encodedTitle;
    }

    public String getPureTitle() {
        return PureTitle;
    }

    public void setPureTitle(String pureTitle) {
        PureTitle = pureTitle;
    }

    public ArrayList<BasicEvent.Rating> getRatings() {
        return Ratings;
    }

    public void setRatings(ArrayList<BasicEvent.Rating> ratings) {
        Ratings = ratings;
    }

    public boolean isHasImdbScore() {
        return HasImdbScore;
    }

    public void setHasImdbScore(boolean hasImdbScore) {
        HasImdbScore = hasImdbScore;
    }

    public boolean isHasMetacriticsScore() {
        return HasMetacriticsScore;
    }

    public void setHasMetacriticsScore(boolean hasMetacriticsScore) {
        HasMetacriticsScore = hasMetacriticsScore;
    }

    public String getImdbScore() {
        return ImdbScore;
    }

    public void setImdbScore(String imdbScore) {
        ImdbScore = imdbScore;
    }

    public String getMetacriticsScore() {
        return MetacriticsScore;
    }

    public void setMetacriticsScore(String metacriticsScore) {
        MetacriticsScore = metacriticsScore;
    }

    public boolean isHasTrailer() {
        return HasTrailer;
    }

    public void setHasTrailer(boolean hasTrailer) {
        HasTrailer = hasTrailer;
    }

    public Trailer getTrailer() {
        return Trailer;
    }

    public void setTrailer(Trailer trailer) {
        Trailer = trailer;
    }

    /**
     * Links one schedule slot to one venue. Event is only a string, not a reference back to a
     * DetailedEvent, and nothing checks that it matches the owning event's identifiers. As a
     * non-static inner class, each instance needs an enclosing DetailedEvent, and that also
     * applies to the entries BasicEvent stores.
     */
    public class TimeTableLocation {
        private long Id;
        private TimeTable TimeTable;
        private Location Location;
        private String Event;

        public long getId() {
            return Id;
        }

        public void setId(long id) {
            Id = id;
        }

        public TimeTable getTimeTable() {
            return TimeTable;
        }

        public void setTimeTable(TimeTable timeTable) {
            TimeTable = timeTable;
        }

        public Location getLocation() {
            return Location;
        }

        public void setLocation(Location location) {
            Location = location;
        }

        public String getEvent() {
            return Event;
        }

        public void setEvent(String event) {
            Event = event;
        }
    }

    /**
     * PureDate, StartDate and EndDate are unparsed strings, so no order between start and end is
     * enforced, and any date arithmetic needs parsing by the caller.
     */
    public class TimeTable {
        private long Id;
        private String PureDate;
        private String StartDate;
        private String EndDate;

        public long getId() {
            return Id;
        }

        public void setId(long id) {
            Id = id;
        }

        public String getPureDate() {
            return PureDate;
        }

        public void setPureDate(String pureDate) {
            PureDate = pureDate;
        }

        public String getStartDate() {
            return StartDate;
        }

        public void setStartDate(String startDate) {
            StartDate = startDate;
        }

        public String getEndDate() {
            return EndDate;
        }

        public void setEndDate(String endDate) {
            EndDate = endDate;
        }
    }

    public class Location {
        private long Id;
        private String LocationUniqueId;
        private String Name;
        /**
         * MultiPlex, MultiPlexEncoded and BelongToMultiplex are set separately, and nothing keeps
         * the flag consistent with whether the two strings are filled.
         */
        private String MultiPlex;
        private String MultiPlexEncoded;
        private String Area;
        private String Street;
        private String PostalCode;
        private String City;
        /**
         * Unset coordinates read 0.0, which is also a valid latitude and longitude, so these
         * fields alone cannot tell a point at 0,0 apart from missing coordinates.
         */
        private double Latitude;
        private double Longitude;
        private String Locale;
        private String EncodedName;
        /**
         * Phones stays null until setPhones runs, and the list is stored and returned by
         * reference.
         */
        private ArrayList<Phone> Phones;
        private boolean BelongToMultiplex;

        public long getId() {
            return Id;
        }

        public void setId(long id) {
            Id = id;
        }

        public String getLocationUniqueId() {
            return LocationUniqueId;
        }

        public void setLocationUniqueId(String locationUniqueId) {
            LocationUniqueId = locationUniqueId;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getMultiPlex() {
            return MultiPlex;
        }

        public void setMultiPlex(String multiPlex) {
            MultiPlex = multiPlex;
        }

        public String getMultiPlexEncoded() {
            return MultiPlexEncoded;
        }

        public void setMultiPlexEncoded(String multiPlexEncoded) {
            MultiPlexEncoded = multiPlexEncoded;
        }

        public String getArea() {
            return Area;
        }

        public void setArea(String area) {
            Area = area;
        }

        public String getStreet() {
            return Street;
        }

        public void setStreet(String street) {
            Street = street;
        }

        public String getPostalCode() {
            return PostalCode;
        }

        public void setPostalCode(String postalCode) {
            PostalCode = postalCode;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String city) {
            City = city;
        }

        public double getLatitude() {
            return Latitude;
        }

        public void setLatitude(double latitude) {
            Latitude = latitude;
        }

        public double getLongitude() {
            return Longitude;
        }

        public void setLongitude(double longitude) {
            Longitude = longitude;
        }

        public String getLocale() {
            return Locale;
        }

        public void setLocale(String locale) {
            Locale = locale;
        }

        public String getEncodedName() {
            return EncodedName;
        }

        public void setEncodedName(String encodedName) {
            EncodedName = encodedName;
        }

        public ArrayList<Phone> getPhones() {
            return Phones;
        }

        public void setPhones(ArrayList<Phone> phones) {
            Phones = phones;
        }

        public boolean isBelongToMultiplex() {
            return BelongToMultiplex;
        }

        public void setBelongToMultiplex(boolean belongToMultiplex) {
            BelongToMultiplex = belongToMultiplex;
        }
    }

    /**
     * Phone has only an Id and a free-form Description string, with no formatting or checking
     * applied.
     */
    public class Phone {
        private long Id;
        private String Description;

        public long getId() {
            return Id;
        }

        public void setId(long id) {
            Id = id;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }
    }

    /**
     * Has the same four fields as BasicEvent.Trailer, including an uninterpreted int Type, but is
     * a separate inner type, so a change to one trailer shape is not carried over to the other.
     */
    public class Trailer {
        private long Id;
        private String Url;
        private String Description;
        private int Type;

        public long getId() {
            return Id;
        }

        public void setId(long id) {
            Id = id;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }
    }
}
