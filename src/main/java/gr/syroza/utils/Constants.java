/*
 * Central table of fixed values: web-service endpoints built by string concatenation, and SQLite
 * table, column and query strings. It also holds preference names, timing values, and enums that
 * carry the text or numeric codes exchanged with services. Four int arrays at the end run in
 * parallel, one slot per category, so the same position in each refers to the same entry.
 */
package gr.syroza.utils;

import gr.syroza.R;

/**
 * Constants class used throughout the API
 *
 */
@SuppressWarnings("ALL")
public class Constants {


    /**
     * The event paths below start with a slash and this base does not end with one, so plain
     * concatenation gives exactly one separator.
     */
    public static final String MOVIES_BASE_URL = "https://events.directory.example/api";
    public static final String MOVIES_LIGHT_EVENTS_CURRENT_WEEK = "/AllLightEventsForCurrentWeek";
    public static final String MOVIES_EVENTS_CURRENT_WEEK = "/AllEventsForCurrentWeek";

    public static final String MOVIES_NEW_EVENTS_CURRENT_WEEK = "/NewEventsForCurrentWeek";
    public static final String MOVIES_CITIES_CURRENT_WEEK = "/ActiveCitiesForCurrentWeek";
    public static final String MOVIES_EVENTS = "/Event";

    /**
     * The event-type segments also begin with a slash, so they can be appended after another path
     * segment in the same way.
     */
    public static final String EVENT_TYPE_MOVIES = "/Movies";
    public static final String EVENT_TYPE_THEATERS = "/Theaters";

    public static final String SERVICES_PREFIX = "https://labs.directory.example/mobileServices/json";
    /**
     * Unlike the other bases, this one ends with a slash, so a logo file name is appended
     * directly.
     */
    public static final String IMAGES_BASE_URL = "https://www.directory.example/logos/";


    /**
     * These name two SharedPreferences files; renaming either leaves values already stored under
     * the old name unreachable.
     */
    public static final String SETTINGS_PREFS = "SETTINGS_SHARED_PREFERENCES";
    public static final String CATEGORIES_PREFS = "CATEGORIES_SHARED_PREFERENCES";

    /**
     * DEBUG is a compile-time false constant, so javac drops code guarded by if (DEBUG).
     */
    public static final boolean DEBUG = false;
    public static final int DATABASE_VERSION = 12;
    public static final String DB_NAME = "syrozaDB.sqlite";

    /**
     * These item-type strings are upper case and differ from the mixed-case values of ItemType, so
     * the two sets do not compare equal.
     */
    public static final String LIGHT_ADVERTISER_TYPE = "LIGHT_ADVERTISER_TYPE";
    public static final String FREELISTING_TYPE = "FREELISTING";
    public static final String SPONSOR_TYPE = "SPONSOR";
    public static final String ADVERTISER_TYPE = "ADVERTISER";

    /**
     * Same text as ItemType.FREELISTING.getType(), not FREELISTING_TYPE, whose letters are all
     * upper case.
     */
    public static final String CALL_11880_TYPE = "FreeListing";
    public static final String CALL_11880_ID = "704g5_df44_bdbc4aid5cga55i_1bk37";


    public static final String HISTORY_TABLE = "History";
    public static final String HISTORY_TABLE_WHAT_COLLUMN = "Ti";
    public static final String HISTORY_TABLE_WHERE_COLLUMN = "Pou";
    public static final String HISTORY_TABLE_LOCALE_COLLUMN = "Locale";
    /**
     * This is only the opening of an INSERT and stops after a double quote, so the values, closing
     * quotes and parenthesis must be concatenated on before the statement runs.
     */
    public static final String INSERT_HISTORY_SQL = "INSERT INTO History(\"Ti\",\"Pou\",\"Locale\") " +
            "VALUES (\"";
    /**
     * Returns full rows rather than COUNT(*), so a count has to come from the number of rows in
     * the result.
     */
    public static final String GET_COUNT_HISTORY_SQL = "SELECT * FROM History";
    public static final String GET_ALL_HISTORY_SQL = "SELECT * FROM History ORDER BY ROWID DESC";
    /**
     * The single ? is bound to the locale. Newest rows come first because ROWID normally grows
     * with each insert.
     */
    public static final String GET_ALL_HISTORY_BY_LOCALE_SQL = "SELECT * FROM History WHERE Locale" +
            " =?  ORDER BY ROWID DESC";
    public static final int HISTORY_THRESHOLD = 10;


    public static final String NEAR_ME_URL = SERVICES_PREFIX + "/NearMe";
    /**
     * Unlike its neighbours this is not final, so other code can reassign it at run time and it is
     * not a compile-time constant. Every read sees the current value.
     */
    public static String CLASSIC_SEARCH_URL = SERVICES_PREFIX + "/ClassicSearch";
    public static final String CATEGORIES_LIST_URL = SERVICES_PREFIX + "/CategoriesList";
    public static final String UPDATE_PREDICTIVE_TEXT_URL = SERVICES_PREFIX + "/NeedsRefresh";
    public static final String GEO_SEARCH_URL = SERVICES_PREFIX + "/GeoSearch";
    public static final String CALL_REQUEST_URL = SERVICES_PREFIX + "/CallRequest";
    public static final String DYNAMIC_CATEGORIES_URL = SERVICES_PREFIX + "/DynamicCategories";
    /**
     * Like GET_COUNT_HISTORY_SQL, this selects whole rows, not a count.
     */
    public static final String GET_AUTOCOMPLETE_COUNT_SQL = "SELECT * FROM Autocomplete";
    public static final String KEY_AUTOCOMPLETE_CATEGORIES = "AUTOCOMPLETE_CATEGORIES";
    public static final String KEY_AUTOCOMPLETE_REGIONS = "AUTOCOMPLETE_REGIONS";


    public static final String LOCATION_TABLE = "Location";
    /**
     * Reads every stored location row with no ORDER BY, so row order is whatever SQLite returns.
     */
    public static final String GET_STORED_LOCATIONS_SQL = "SELECT * FROM Location";

    public static final String LOCATION_LAT_COLLUMN = "Lat";
    public static final String LOCATION_LONG_COLLUMN = "Long";
    public static final String LOCATION_REGION_COLLUMN = "Region";

    public static final String AUTOCOMPLETE_TABLE = "Autocomplete";
    /**
     * Ends with "= " and has no placeholder, so the category value is appended as text; a string
     * value needs its own quotes to form valid SQL.
     */
    public static final String GET_VERSION_AUTOCOMPLETE_SQL = "SELECT Version FROM Autocomplete WHERE Category = ";
    public static final String AUTOCOMPLETE_VERSION_COLLUMN = "Version";
    public static final String AUTOCOMPLETE_JSON_COLLUMN = "Json";

    public static final String AUTOCOMPLETE_CATEGORY_COLLUMN = "Category";

    /**
     * Same shape as GET_VERSION_AUTOCOMPLETE_SQL, but reads the Json column for the appended
     * category.
     */
    public static final String GET_AUTOCOMPLETE_SQL = "SELECT Json FROM Autocomplete WHERE Category = ";

    /**
     * There is one details endpoint per item type: free listing, advertiser and sponsor.
     */
    public static final String DETAILS_FREELISTING_URL = SERVICES_PREFIX + "/FreeListingDetails";
    public static final String DETAILS_ADVERTISER_URL = SERVICES_PREFIX + "/AdvertiserDetails";
    public static final String DETAILS_SPONSOR_URL = SERVICES_PREFIX + "/SponsorDetails";


    public static final String USEFUL_POST_CODE_SEARCH_URL = SERVICES_PREFIX + "/PostCodeSearch";

    public static final String USEFUL_GAS_STATIONS_BY_REGION_URL = SERVICES_PREFIX + "/GasStations";
    public static final String USEFUL_GAS_STATIONS_GEO_URL = SERVICES_PREFIX + "/GasStationsGeo";
    public static final String USEFUL_GAS_STATION_REGIONS_URL = SERVICES_PREFIX + "/GasStationRegions";

    public static final String USEFUL_HOSPITAL_DUTIES_URL = SERVICES_PREFIX + "/HospitalDuties";

    public static final String USEFUL_CITY_CLINICS_URL = SERVICES_PREFIX + "/CityClinics";

    public static final String USEFUL_PHARMACIES_URL = SERVICES_PREFIX + "/PharmacyDuties";
    public static final String USEFUL_PHARMACIES_BY_REGION_URL = SERVICES_PREFIX + "/PharmacyDutiesByRegion";
    public static final String USEFUL_PHARMACIES_REGIONS_URL = SERVICES_PREFIX + "/PharmacyDutiesRegions";

    public static final String USEFUL_EOPYY_REGIONS_URL = SERVICES_PREFIX + "/EOPYYRegions";
    public static final String USEFUL_EOPYY_SPECIALTIES_BY_REGION_URL = SERVICES_PREFIX + "/EOPYYSpecialtiesByRegion";

    public static final String USEFUL_FERRY_ROUTES_URL = SERVICES_PREFIX + "/FerryRoutes";

    public static final String USEFUL_TAX_CODE_SEARCH_URL = SERVICES_PREFIX + "/TaxCodeSearch";


    public static final String FEEDBACK_URL = SERVICES_PREFIX + "/UserFeedback";

    /**
     * ERROR_REPORT_URL and USER_EDIT_LISTING_URL hold the same endpoint, so both kinds of request
     * reach one service path.
     */
    public static final String ERROR_REPORT_URL = SERVICES_PREFIX + "/UserEditListing";
    public static final String USER_EDIT_LISTING_URL = SERVICES_PREFIX + "/UserEditListing";

    public static final String LOG_MAP_URL = SERVICES_PREFIX + "/LogMap";
    public static final String LOG_ROUTING_URL = SERVICES_PREFIX + "/LogRouting";
    /**
     * 5 * 60 * 1000 = 300000 and 2 * 60 * 1000 = 120000, which are five and two minutes if read as
     * milliseconds. The product is computed in int and fits well before it widens to long.
     */
    public static final long GPS_INTERVAL = 5 * 60 * 1000;
    public static final long GPS_FAST_INTERVAL = 2 * 60 * 1000;
    /**
     * A plain 500 with no unit in its expression, unlike the two timing values above.
     */
    public static final long GPS_DISPLACEMENT_INTERVAL = 500;

    public static final String FAVORITES_TABLE = "Favorites";
    public static final String FAVORITES_URID_COLLUMN = "URID";
    public static final String FAVORITES_URID_TYPE_COLLUMN = "URID_Type";
    public static final String FAVORITES_LOCALE = "Locale";
    public static final String FAVORITES_JSON_COLLUMN = "Json";

    /**
     * The ? binds the locale, and newest favorites come first by ROWID.
     */
    public static final String GET_ALL_FAVORITES_SQL = "SELECT Json FROM Favorites WHERE Locale =?" +
            "  ORDER BY ROWID DESC";
    /**
     * Three ? placeholders are bound in order: URID, URID_Type, Locale. A row matches only when
     * all three agree.
     */
    public static final String GET_FAVORITE_SQL = "SELECT Json FROM Favorites WHERE URID = ? " +
            "AND URID_Type = ? AND Locale =?";


    /**
     * 3 * 1000 = 3000, in the same style as the GPS values; SPONSOR_DELAY_TIME is written directly
     * as 1000.
     */
    public static final int SPLASH_TIME = 3 * 1000;

    public static final int SPONSOR_DELAY_TIME = 1000;
    public static final int LOCATION_THRESHOLD = 20;


    /**
     * code and desc are package-private and not final, so code in this package could change them
     * on the shared enum constants.
     */
    public static enum PharmacyDays {
        NOW(-1, "now"),
        TODAY(0, "today"),
        TOMORROW(1, "tomorrow");

        int code;
        String desc;

        PharmacyDays(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return desc;
        }
    }

    /**
     * getType() returns the mixed-case service text, while name() gives the upper-case constant
     * name instead.
     */
    public static enum ItemType {
        FREELISTING("FreeListing"),
        SPONSOR("Sponsor"),
        ADVERTISER("Advertiser");

        private String type;

        ItemType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

    /**
     * type holds lower-case text that differs from name(), so lookups by text must compare with
     * getType().
     */
    public static enum SearchType {
        CATEGORIES("categories"),
        REGIONS("regions");

        private String type;

        SearchType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

    /**
     * Each fuel type carries a string code that does not follow its position. ordinal() runs 0 to
     * 4 but the codes are 1, 2, 6, 4, 5, so persist or send getCode(), not the ordinal.
     */
    public static enum FuelTypes {
        AMOLIVDI95("1"),
        AMOLIVDI100("2"),
        IGRAERIO("6"),
        DIESEL_KINISIS("4"),
        DIESEL_THERMANSIS("5");


        String code;

        FuelTypes(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Resource ids of 48 category keys in a mutable, non-final array. Slot i lines up with slot i
     * of CATEGORY_NAMES, CATEGORY_IDS and PARENT_CATEGORY_IDS, so adding, removing or reordering a
     * category means editing all four arrays at the same position.
     */
    public static int[] CATEGORY_KEYS = new int[]{R.string.key_category_duty_pharmacies,
            R.string.key_category_eoppy_doctors, R.string.key_category_hospitals,
            R.string.key_category_banks, R.string
            .key_category_food,R.string.key_category_playgrounds,
            R.string.key_category_parking, R.string.key_category_super_market, R.string
            .key_category_cafe, R.string.key_category_pharmacies, R.string
            .key_category_doctors, R.string.key_category_flowershops,
            R.string.key_category_cinema, R.string.key_category_theaters,
            R.string.key_category_dromologia_ploiwn,
            R.string.key_category_police, R.string.key_category_ksenodoxia,
            R.string.key_category_manikiour_pentikiour_texnita_nixia, R.string.key_category_kteo,
            R.string.key_category_sinergia_aftokinitwn,
            R.string.key_category_kommotiria_koureia,
            R.string.key_category_libraries,
            R.string.key_category_paidikoi_stathmoi, R.string.key_category_boulkanizater,
            R.string.key_category_venzinadika,
            R.string.key_category_stixia_afm,
            R.string.key_category_anazitisi_tk, R.string.key_category_rent_cars,R.string
            .key_category_strip_show, R.string.key_category_internet_cafe, R.string
            .key_category_kentra_diaskedasis,R.string
            .key_category_katharistiria_vafia_plintiria, R.string
            .key_category_limania_limenarxia, R.string
            .key_category_mouseia,R.string
            .key_category_sex_shops, R.string
            .key_category_ypodimata_dermatina_eidi, R.string
            .key_category_nosokomiaki_frontida,R.string
            .key_category_ferries,R.string
            .key_category_tamia_asfalisis,R.string
            .key_category_presvies_proksenia,
            R.string.key_category_clubs, R.string.key_category_gyms,
            R.string.key_category_bakeries, R.string.key_category_clothing,
            R.string.key_category_tax_offices, R.string.key_category_airlines,
            R.string.key_category_stathmoi_taksi_radiotaksi,
            R.string.key_category_sxoleia};


    /**
     * 48 display-name resources in the same order as CATEGORY_KEYS; for example, slot 3 holds
     * banks in both.
     */
    public static int[] CATEGORY_NAMES = new int[]{R.string.category_duty_pharmacies,
            R.string.category_eoppy_doctors, R.string.category_hospitals,
            R.string.category_banks, R.string.category_food,
            R.string.category_playgrounds,
            R.string.category_parking, R.string.category_super_market, R.string
            .category_cafe, R.string.category_pharmacies, R.string
            .category_doctors, R.string.category_flowershops,
            R.string.category_cinema, R.string.category_theaters,
            R.string.category_dromologia_ploiwn,
            R.string.category_police, R.string.category_ksenodoxia,
            R.string.category_manikiour_pentikiour_texnita_nixia, R.string.category_kteo,
            R.string.category_sinergia_aftokinitwn, R.string.category_kommotiria_koureia,
            R.string.category_libraries,
            R.string.category_paidikoi_stathmoi, R.string.category_boulkanizater,
            R.string.category_venzinadika,
            R.string.category_stixia_afm,
            R.string.category_anazitisi_tk, R.string.category_rent_cars, R.string
            .category_strip_show, R.string.category_internet_cafe, R.string
            .category_kentra_diaskedasis, R.string
            .category_katharistiria_vafia_plintiria, R.string
            .category_limania_limenarxia, R.string
            .category_mouseia, R.string
            .category_sex_shops, R.string
            .category_ypodimata_dermatina_eidi, R.string
            .category_nosokomiaki_frontida, R.string
            .category_ferries, R.string
            .category_tamia_asfalisis, R.string
            .category_presvies_proksenia,
            R.string.category_clubs, R.string.category_gyms,
            R.string.category_bakeries, R.string.category_clothing,
            R.string.category_tax_offices, R.string.category_airlines,
            R.string.category_stathmoi_taksi_radiotaksi,
            R.string.category_sxoleia};


    /**
     * Numeric ids per slot, with -1 where none is given. For example, slot 3 (banks) is 2088 and
     * slot 4 (food) is -1.
     */
    public static int[] CATEGORY_IDS = new int[]{-1, -1, -1, 2088, -1,
            1326,
            1647, 1978, 1315, 2074, -1, 1030, -1, -1, -1, 1206,
            1899, 1017, 1626, 2136, 1015, 1160, 1868, 1615, -1, -1, -1, 1908, 1332,
            1311, 1317, 1102, 1914, 1255, 1250, -1, -1, 1915, 1215, 1228, 1320, 2117, 1938,
            -1, 1226, 1905, 2113, 1368};

    /**
     * Parent ids per slot. Only slots 4, 10, 35, 36 and 43 are set (122, 149, 131, 150, 130), and
     * CATEGORY_IDS holds -1 in each of those slots; for example, slot 4 (food) has id -1 and
     * parent 122.
     */
    public static int[] PARENT_CATEGORY_IDS = new int[]{-1, -1, -1, -1, 122, -1, -1, -1, -1, -1, 149, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 131, 150, -1, -1, -1, -1, -1, -1, 130,
            -1, -1, -1, -1};


}
