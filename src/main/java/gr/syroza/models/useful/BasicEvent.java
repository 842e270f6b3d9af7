/*
 * Holds one event record as plain mutable fields, each with a getter and setter pair, plus four
 * nested record types for media items, a trailer, a category and ratings. No method computes,
 * checks or converts anything. Every setter stores its argument as given and every getter hands
 * back that same reference, so null, empty or duplicate values pass through untouched. Scores and
 * the modification stamp stay strings, and any parsing is left to callers. Time-table entries
 * reuse DetailedEvent.TimeTableLocation, so both event classes share that type.
 */
package gr.syroza.models.useful;

public class BasicEvent {
    /**
     * Unset primitives keep their defaults, so Id reads 0 and every boolean flag reads false until
     * a setter runs; a false flag cannot tell "never set" apart from "set to false".
     */
    private long Id;
    private String EventID;
    private String EventUniqueID;
    private String Locale;
    private String Modified;
    private String Title;
    private String LatinTitle;
    private String Description;
    private String Summary;
    private String LightSummary;
    private boolean Featured;
    private boolean TicketFree;
    private String TicketDescription;
    private String SearchMetaData;
    private String EncodedTitle;
    private String PureTitle;
    /**
     * HasImdbScore and the string ImdbScore are set independently, and nothing ties the flag to
     * whether the score is non-null, so readers should check both. The same holds for the
     * Metacritics pair and for HasTrailer with Trailer.
     */
    private boolean HasImdbScore;
    private boolean HasMetacriticsScore;
    private String ImdbScore;
    private String MetacriticsScore;
    private boolean HasTrailer;
    private String LocationName;
    /**
     * This field shares its name with the nested type Media. Where a simple name could mean
     * either, Java reads it as the field, so code in this class that needs the type in such a spot
     * must qualify it as BasicEvent.Media; the Trailer and Category fields behave the same way.
     */
    private Media[] Media;
    private Trailer Trailer;
    private Category Category;
    private Rating[] Ratings;
    /**
     * Stored as an array here, while DetailedEvent keeps the same element type in an ArrayList, so
     * moving time-table entries between the two event shapes needs an explicit conversion.
     */
    private DetailedEvent.TimeTableLocation[] TimeTableLocations;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getEventID() {
        return EventID;
    }

    public void setEventID(String eventID) {
        EventID = eventID;
    }

    public String getEventUniqueID() {
        return EventUniqueID;
    }

    public void setEventUniqueID(String eventUniqueID) {
        EventUniqueID = eventUniqueID;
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

    public String getTicketDescription() {
        return TicketDescription;
    }

    public void setTicketDescription(String ticketDescription) {
        TicketDescription = ticketDescription;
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

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this event's media;
     * getRatings and getTimeTableLocations behave the same way.
     */
    public Media[] getMedia() {
        return Media;
    }

    public void setMedia(Media[] media) {
        Media = media;
    }

    public Trailer getTrailer() {
        return Trailer;
    }

    public void setTrailer(Trailer trailer) {
        Trailer = trailer;
    }

    public Category getCategory() {
        return Category;
    }

    public void setCategory(Category category) {
        Category = category;
    }

    public Rating[] getRatings() {
        return Ratings;
    }

    public void setRatings(Rating[] ratings) {
        Ratings = ratings;
    }

    public DetailedEvent.TimeTableLocation[] getTimeTableLocations () {
        return TimeTableLocations;
    }

    public void setTimeTableLocations (DetailedEvent.TimeTableLocation[] timeTableLocations) {
        TimeTableLocations = timeTableLocations;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    /**
     * Media is a non-static inner class, so each instance is bound to an enclosing BasicEvent.
     * Outside BasicEvent's own instance code it must be created as event.new Media(). Trailer,
     * Category and Rating follow the same rule.
     */
    public class Media {
        private long Id;
        private String Url;
        private String Description;
        /**
         * Type is a bare int that this class never interprets. Media and Trailer carry identical
         * fields yet are distinct types, so one cannot be assigned to the other.
         */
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

    /**
     * This is BasicEvent.Trailer, a different type from DetailedEvent.Trailer even though both
     * have the same four fields, so a trailer cannot be passed from one event class to the other
     * without copying its values.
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

    public class Category {
        private long Id;
        private String CategoryUniqueId;
        private String Name;
        /**
         * Parent is a plain string and Categories a string array, not references to other Category
         * objects, so this class resolves no hierarchy itself.
         */
        private String Parent;
        private String[] Categories;
        private String Locale;

        public long getId() {
            return Id;
        }

        public void setId(long id) {
            Id = id;
        }

        public String getCategoryUniqueId() {
            return CategoryUniqueId;
        }

        public void setCategoryUniqueId(String categoryUniqueId) {
            CategoryUniqueId = categoryUniqueId;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getParent() {
            return Parent;
        }

        public void setParent(String parent) {
            Parent = parent;
        }

        public String[] getCategories() {
            return Categories;
        }

        public void setCategories(String[] categories) {
            Categories = categories;
        }

        public String getLocale() {
            return Locale;
        }

        public void setLocale(String locale) {
            Locale = locale;
        }
    }

    /**
     * Score, Votes and RealScore stay strings with no numeric parsing, and Source is an int left
     * uninterpreted here; Id and Source read 0 until set.
     */
    public class Rating {
        private long Id;
        private String Score;
        private String Votes;
        private String Url;
        private String Provider;
        private int Source;
        private String RealScore;

        public long getId() {
            return Id;
        }

        public void setId(long id) {
            Id = id;
        }

        public String getScore() {
            return Score;
        }

        public void setScore(String score) {
            Score = score;
        }

        public String getVotes() {
            return Votes;
        }

        public void setVotes(String votes) {
            Votes = votes;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }

        public String getProvider() {
            return Provider;
        }

        public void setProvider(String provider) {
            Provider = provider;
        }

        public int getSource() {
            return Source;
        }

        public void setSource(int source) {
            Source = source;
        }

        public String getRealScore() {
            return RealScore;
        }

        public void setRealScore(String realScore) {
            RealScore = realScore;
        }
    }
}
