package gr.syroza.vriskotasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import gr.syroza.models.other.CategoriesListItem;
import gr.syroza.models.other.DetailsItem;
import gr.syroza.models.other.DynamicCategoryItem;
import gr.syroza.models.other.NearMeItem;
import gr.syroza.models.other.PredictiveSearchItem;
import gr.syroza.models.other.SearchItem;
import gr.syroza.models.useful.BasicEvent;
import gr.syroza.models.useful.CityClinicsItem;
import gr.syroza.models.useful.DetailedEvent;
import gr.syroza.models.useful.EventCity;
import gr.syroza.models.useful.FuelItem;
import gr.syroza.models.useful.HospitalDutiesItem;
import gr.syroza.models.useful.PharmacyItem;
import gr.syroza.models.useful.PharmacyRegionsItem;
import gr.syroza.models.useful.PostcodeItem;
import gr.syroza.models.useful.TaxcodeItem;
import gr.syroza.models.useful.UsefulDepartureItem;
import gr.syroza.models.useful.UsefulRouteItem;
import gr.syroza.utils.Constants;
import gr.syroza.utils.Util;

/**
 * A static entry point to the directory and events services. All state is static and shared by
 * every caller. For main-service calls, run setID(), then updatePos(), then the calls; each call
 * builds a GET URL and starts one service task.
 */
public class SyrozaApi {

    /**
     * Sent as the Client value in the UniqueID fragment.
     */
    private static final String client = "android";
    /**
     * Public and writable, but the URLs read POSITION_STRING, not these fields. Assigning posX or
     * posY directly changes isLocationAvailable() without changing what is sent, so positions must
     * go through updatePos().
     */
    public static double posX;
    public static double posY;
    /**
     * Public; set by setID() to ANDROID_ID or "UNKNOWN_ID". isInitialized() checks only that this
     * is not null.
     */
    public static String deviceID;
    /**
     * Shared by all calls. It is the application context of the one given to setID() or
     * updateContext(), so no activity is kept alive by it, and it is passed to each
     * SyrozaService; the event services below take no context.
     */
    private static Context context;
    /**
     * Starts with "?" because it opens the query string, so every main-service URL puts it right
     * after the endpoint path and every later fragment starts with "&". The default 0,0 is the
     * same pair that isLocationAvailable() and isLocationUpdated() treat as "no position".
     */
    private static String POSITION_STRING   = "?PosX=0&PosY=0";
    /**
     * Empty until setID() runs, so any request sent before that carries no UniqueID, Client or
     * Version.
     */
    private static String UNIQUE_ID_STRING  = "";
    /**
     * Starts with "&" because the main-service URLs always put POSITION_STRING first, which opens
     * the query.
     */
    private static String LOCALE            = "&lang=el";
    /**
     * Starts with "?", unlike LOCALE, because the events URLs carry no position string, so this
     * fragment opens their query and "&latinCity" and later parameters follow it.
     */
    private static String LOCALE_EVENTS     = "?locale=el";
    private static String version = "UNKNOWN";

    public static final String TAG = "SyrozaApi";

    /**
     * Example: setLocale("en") gives "&lang=en" for the main service and "?locale=en" for the
     * events service. The methods whose names end in Greek, the EOPYY calls and
     * callRequest/logMap/logRouting never append LOCALE, so this has no effect on them.
     */
    public static void setLocale(@NonNull String locale){
        LOCALE = "&lang="+locale;
        LOCALE_EVENTS = "?locale="+locale;
    }

    /**
     *  Throws a SyrozaApi exception if the initialize method setID() has not been called
     *  If this exception is thrown the methods can't run properly and the library is useless
     * @throws SyrozaApiException
     */
    private static void isInitialized() throws SyrozaApiException {
        // deviceID is null only before the first setID() call, because setID() always assigns a
        // fallback.
        if(deviceID==null) {
            Log.w(TAG, "Did you call setID()?");
            throw new SyrozaApiException("Did you call setID()?");
        }
    }

    /**
     * Checks if the location is available (posX and posY are not 0,0)
     * @return true if location is available and false otherwise
     */
    public static boolean isLocationAvailable(){
        // Only the exact pair 0,0 counts as missing; a position with just one coordinate at zero
        // counts as available.
        return !(posX == 0 && posY == 0);
    }

    /**
     *  Throws a new SyrozaApi exception if posX and posY are equal to zero or the method updatePos() has not been called
     *  If this exception is thrown the methods can't run properly and the library is useless
     * @throws SyrozaApiException
     */
    private static void isLocationUpdated() throws SyrozaApiException {
        if (posX == 0 && posY == 0) {
            Log.w(TAG, "Did you call updatePos()?");
            throw new SyrozaApiException("Did you call updatePos()?");
        }
    }

    /**
     * An instance method that writes the static context, so it changes the context used by every
     * later request from any caller.
     */
    public void updateContext(Context c){
        context = c.getApplicationContext();
    }

    /**
     * Must run before any main-service request. It stores the context handed to every
     * SyrozaService and builds the UniqueID/Client/Version fragment appended to each URL.
     */
    public static void setID(Context c){
        context = c.getApplicationContext();
        // ANDROID_ID can come back null, so it is replaced with "UNKNOWN_ID". After setID() has
        // run, deviceID is therefore never null and isInitialized() always passes.
        deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceID == null) {
            deviceID = "UNKNOWN_ID";
        }

        try {
            // If the package lookup throws, version keeps its earlier value, which is "UNKNOWN" on
            // the first call, and the request still goes out with that value.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Built once here, not per request, so a later version or ID change only shows up after
        // setID() runs again. The result has the form
        // "&UniqueID=<id>&Client=android&Version=<versionName>".
        UNIQUE_ID_STRING = "&UniqueID="+deviceID+"&Client="+client+"&Version="+version;
    }

    /**
     *  Updates the predifined position of the api
     * @param X X coordinate
     * @param Y Y coordinate
     */
    public static void updatePos(double X, double Y){
        posX = X;
        posY = Y;
        // Example: updatePos(23.7, 37.9) gives "?PosX=23.7&PosY=37.9", using Java's default
        // double-to-string form. Calling updatePos(0, 0) makes the position count as unavailable
        // again.
        POSITION_STRING = "?PosX="+posX+"&PosY="+posY;
    }


    //######################
    // MAIN FUNCTIONS
    //######################

    /**
     * Logs a call request for a listing. It returns basic Category information.
     * @param handler onAnswer(CategoriesListItem) executed after a successful call to the API, returning the parsed CategoriesListItem Object
     * @param Product category id of the call
     * @param RequestID request id of this call
     */
    public static void callRequest(Handler<CategoriesListItem> handler, @NonNull String Product, @NonNull String RequestID){
        // A failed check is only printed; the exception is caught here, so the request is still
        // built and sent, with an empty UniqueID part if setID() was never called and with
        // PosX=0&PosY=0 if no position was set. Every main-service method below follows the same
        // pattern.
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        // URL order: endpoint, position (opens with "?"), UniqueID fragment, then the call's own
        // parameters. These logging calls send no lang parameter.
        String url = "https://labs.directory.example/mobileServices/json/CallRequest"+POSITION_STRING+
                UNIQUE_ID_STRING+
                "&Product="+Util.encode(Product.trim())+
                "&RequestID="+Util.encode(RequestID.trim());

        // Built with the raw constructor, so the type argument is unchecked; the class literal
        // passed in is what the response is parsed into.
        SyrozaService<CategoriesListItem> service = new SyrozaService(url,CategoriesListItem.class,handler,context);
        service.execute();
    }

    /**
     * Logs that the map of a listing was shown
     * @param handler onAnswer(CategoriesListItem) executed after a successful call to the API, returning the parsed CategoriesListItem Object
     * @param Product category id of the map
     * @param RequestID request id of this call
     */
    public static void logMap(Handler<CategoriesListItem> handler, @NonNull String Product, @NonNull String RequestID){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/LogMap"+POSITION_STRING+
                UNIQUE_ID_STRING+
                "&Product="+Util.encode(Product.trim())+
                "&RequestID="+Util.encode(RequestID.trim());

        SyrozaService<CategoriesListItem> service = new SyrozaService(url,CategoriesListItem.class,handler,context);
        service.execute();
    }

    /**
     * Logs that directions to a listing's address were requested
     * @param handler onAnswer(CategoriesListItem) executed after a successful call to the API, returning the parsed CategoriesListItem Object
     * @param Product category id of the map
     * @param RequestID request id of this call
     */
    public static void logRouting(Handler<CategoriesListItem> handler, @NonNull String Product, @NonNull String RequestID){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/LogRouting"+POSITION_STRING+
                UNIQUE_ID_STRING+
                "&Product="+Util.encode(Product.trim())+
                "&RequestID="+Util.encode(RequestID.trim());

        SyrozaService<CategoriesListItem> service = new SyrozaService(url,CategoriesListItem.class,handler,context);
        service.execute();
    }

    /**
     * Return all of the Categories data according to the parameters of the respective ClassicSearch function on frontend.
     * @param handler onAnswer(SearchItem) executed after a successful call to the API, returning a parsed list of SearchItem Object
     * @param What search term (query/categorie id/etc.)
     * @param Where the geographical region of the results
     */
    public static void classicSearch(Handler<SearchItem> handler, @NonNull String What, @NonNull String Where) {
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        // CustomFilters=true is always sent with classic and geo searches; the near-me variant
        // sends nearMe=true instead.
        String url = Constants.CLASSIC_SEARCH_URL+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&What="+Util.encode(What.trim())+
                "&Where="+Util.encode(Where.trim())+"&CustomFilters=true";

        // The Handler and DetailedHandler overloads build identical URLs; only the callback type
        // passed to the service differs.
        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();
    }

    /**
     * Return all of the Categories data according to the parameters of the respective ClassicSearch function on frontend.
     * @param handler onAnswer(SearchItem) executed after a successful call to the API, returning a parsed list of SearchItem Object
     * @param What search term (query/categorie id/etc.)
     * @param Where the geographical region of the results
     */
    public static void classicSearch(DetailedHandler<SearchItem> handler, @NonNull String What, @NonNull String Where) {
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = Constants.CLASSIC_SEARCH_URL+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&What="+Util.encode(What.trim())+
                "&Where="+Util.encode(Where.trim())+"&CustomFilters=true";

        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();
    }

    /**
     * Same request as classicSearch but without LOCALE, so no lang parameter is sent whatever
     * setLocale() was given.
     */
    public static void classicSearchGreek(Handler<SearchItem> handler, @NonNull String What, @NonNull String Where) {
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = Constants.CLASSIC_SEARCH_URL+POSITION_STRING+
                UNIQUE_ID_STRING+
                "&What="+Util.encode(What.trim())+
                "&Where="+Util.encode(Where.trim())+"&CustomFilters=true";

        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();
    }

    /**
     * Freetext search function of the database.
     * @param handler onAnswer(SearchItem) executed after a successful call to the API, returning a parsed list of SearchItem Object
     * @param What free text search term (query/category id/etc.)
     */
    public static void geoSearch(Handler<SearchItem> handler, @NonNull String What) {
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/GeoSearch"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&What="+Util.encode(What.trim())+"&CustomFilters=true";
        Log.d(TAG, url);

        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();
    }

    /**
     * Identical URL to the Handler overload above; only the callback type differs.
     */
    public static void geoSearch(DetailedHandler<SearchItem> handler, @NonNull String What) {
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/GeoSearch"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&What="+Util.encode(What.trim())+"&CustomFilters=true";

        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();
    }

    /**
     * Same request as geoSearch but without LOCALE, so no lang parameter is sent.
     */
    public static void geoSearchGreek(Handler<SearchItem> handler, @NonNull String What) {
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/GeoSearch"+POSITION_STRING+
                UNIQUE_ID_STRING+
                "&What="+Util.encode(What.trim())+"&CustomFilters=true";

        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();
    }

    /**
     * Sends nearMe=true in place of CustomFilters=true, with the same endpoint and position as
     * geoSearch.
     */
    public static void geoSearchNearMe(Handler<SearchItem> handler, @NonNull String What) {
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/GeoSearch"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&What="+Util.encode(What.trim())+
                "&nearMe=true";

        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();
    }

    /**
     * Returns all Details data according to the parameters of the respective Details URI on frontend.
     * @param handler onAnswer(DetailsItem) executed after a successful call to the API, returning a parsed list of DetailsItem Object
     * @param DetailsURL the detailed search id we need to get the details about
     * @param RequestID request id of this call
     */
    public static void getDetails(Handler<DetailsItem> handler, @NonNull String DetailsURL, @NonNull String RequestID){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        // POSITION_STRING opens the query with "?" here too, so it is appended directly to
        // whatever Util.getDetailsURL() returns for the given id.
        String url = Util.getDetailsURL(DetailsURL) + POSITION_STRING + LOCALE +
                UNIQUE_ID_STRING +
                "&RequestID="+Util.encode(RequestID.trim()) +
                "&HtmlDescriptions=true";

        SyrozaService<DetailsItem> service = new SyrozaService(url,DetailsItem.class,handler,context);
        service.execute();
    }

    /**
     * Return all of the dynamic categories
     * @param handler onAnswer(DynamicCategoryItem) executed after a successful call to the API, returning a parsed list of DynamicCategoryItem Object
     */
    public static void getDynamicCategories(Handler<DynamicCategoryItem> handler){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/DynamicCategories"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING;

        SyrozaService<DynamicCategoryItem> service = new SyrozaService(url,DynamicCategoryItem.class,handler,context);
        service.execute();
    }

    /**
     * Return the results near the current position
     * @param handler onAnswer(NearMeItem) executed after a successful call to the API, returning a parsed list of NearMeItem Object
     */
    public static void NearMe(Handler<NearMeItem> handler) {
        // Sends no search term; the results depend only on the position, locale and UniqueID
        // fragments.
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/NearMe"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING;

        SyrozaService<NearMeItem> service = new SyrozaService(url,NearMeItem.class,handler,context);
        service.execute();


    }

    /**
     * Submits user feedback back to the service's management
     * @param handler onAnswer(SearchItem) executed after a successful call to the API (no functional data stored in SearchItem object in this case)
     * @param Comment
     * @param Email
     * @param AcceptTerms whether the user accepts terms and conditions (1/0)
     */
    public static void sendFeedback(Handler<SearchItem> handler, @NonNull String Comment, @NonNull String Email, boolean AcceptTerms) {
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        //Encode boolean
        String acceptTermsValue = "0";
        if (AcceptTerms)
            acceptTermsValue = "1";

        String url = "https://labs.directory.example/mobileServices/json/UserFeedback"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&Comment="+Util.encode(Comment.trim())+
                "&Email="+Util.encode(Email.trim())+
                "&AcceptTerms="+acceptTermsValue;

        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();


    }

    /**
     * Enables the user to to report an error related to a listing's details and propose a correction
     * @param handler onAnswer(SearchItem) executed after a successful call to the API (no functional data stored in SearchItem object in this case)
     * @param Comment
     * @param Email
     * @param Company
     * @param Phone
     * @param uPosY
     * @param uPosX
     * @param AcceptTerms whether the user accepts terms and conditions (1/0)
     */
    public static void sendErrorReport(Handler<SearchItem> handler, @NonNull String Comment, @NonNull String Email, String Company, String Phone, String uPosY, String uPosX, boolean AcceptTerms){
        // The proposed coordinates uPosY and uPosX are separate from the device position in
        // POSITION_STRING, and the signature takes Y before X.
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }

        //Encode boolean
        String acceptTermsValue = "0";
        if (AcceptTerms)
            acceptTermsValue = "1";
        // Comment and Email are trimmed before encoding; Company, Phone, uPosY and uPosX are
        // encoded as passed.
        String url = "https://labs.directory.example/mobileServices/json/UserEditListing"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&Comment="+Util.encode(Comment.trim())+
                "&Email="+Util.encode(Email.trim())+
                "&Company="+Util.encode(Company)+
                "&Phone="+Util.encode(Phone)+
                "&uPosY="+Util.encode(uPosY)+
                "&uPosX="+Util.encode(uPosX)+
                "&AcceptTerms="+acceptTermsValue;

        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();

    }

    /**
     * Enables the user to to report an error related to a listing's details and propose a correction
     * @param handler onAnswer(SearchItem) executed after a successful call to the API (no functional data stored in SearchItem object in this case)
     * @param Comment
     * @param Email
     * @param Company
     * @param Phone
     * @param AcceptTerms whether the user accepts terms and conditions (1/0)
     */
    public static void sendErrorReport(Handler<SearchItem> handler, @NonNull String Comment, @NonNull String Email, String Company, String Phone, boolean AcceptTerms){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }

        //Encode boolean
        String acceptTermsValue = "0";
        if (AcceptTerms)
            acceptTermsValue = "1";
        String url = "https://labs.directory.example/mobileServices/json/UserEditListing"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&Comment="+Util.encode(Comment.trim())+
                "&Email="+Util.encode(Email.trim())+
                "&Company="+Util.encode(Company)+
                "&Phone="+Util.encode(Phone)+
                "&AcceptTerms="+acceptTermsValue;

        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();

    }

    /**
     * Enables the user to to report an error related to a listing's details and propose a correction
     * @param handler onAnswer(SearchItem) executed after a successful call to the API (no functional data stored in SearchItem object in this case)
     * @param Comment
     * @param Email
     */
    public static void sendErrorReport(Handler<SearchItem> handler, @NonNull String Comment, @NonNull String Email){
        // Builds the same URL as userEditListing(); neither Company, Phone nor AcceptTerms is
        // sent.
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/UserEditListing"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&Comment="+Util.encode(Comment.trim())+
                "&Email="+Util.encode(Email.trim());

        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();

    }

    /**
     * Returns duty pharmacies data for the current location and timespan suggested by the DaysToAdd parameter.
     * @param handler onAnswer(PharmacyItem) executed after a successful call to the API returning the parsed data in object PharmacyItem
     * @param DaysToAdd enum parameter regarding the date, if we need to search for pharmacies in the current day or as soon as tomorrow
     */
    public static void getUsefulPharmacies(Handler<PharmacyItem> handler, Constants.PharmacyDays DaysToAdd){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        // Sends the enum's code, while getUsefulPharmaciesByRegion sends the enum's description.
        String url = "https://labs.directory.example/mobileServices/json/PharmacyDuties"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&DaysToAdd="+DaysToAdd.getCode();

        SyrozaService<PharmacyItem> service = new SyrozaService(url,PharmacyItem.class,handler,context);
        service.execute();


    }

    /**
     * Returns all pharmacy duty regions based on current location
     * @param handler onAnswer(PharmacyRegionsItem) executed after a successful call to the API returning the parsed data in object PharmacyRegionsItem
     */
    public static void getUsefulPharmacyRegions(Handler<PharmacyRegionsItem> handler){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/PharmacyDutiesRegions"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING;

        SyrozaService<PharmacyRegionsItem> service = new SyrozaService(url,PharmacyRegionsItem.class,handler,context);
        service.execute();


    }

    /**
     * Returns all duty pharmacies data for a Region
     * @param handler onAnswer(PharmacyItem) executed after a successful call to the API returning the parsed data in object PharmacyItem
     * @param Region a city or region
     * @param When enum parameter regarding the date, if we need to search for pharmacies in the current day or as soon as tomorrow
     */
    public static void getUsefulPharmaciesByRegion(Handler<PharmacyItem> handler,@NonNull String Region,Constants.PharmacyDays When){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/PharmacyDutiesByRegion"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&Region="+Util.encode(Region.trim())+
                "&When="+When.getDescription();

        SyrozaService<PharmacyItem> service = new SyrozaService(url,PharmacyItem.class,handler,context);
        service.execute();

    }

    /**
     * Returns a list of all city clinics according to the current location
     * @param handler onAnswer(CityClinicsItem) executed after a successful call to the API returning the parsed data in object CityClinicsItem
     */
    public static void getUsefulCityClinics(Handler<CityClinicsItem> handler){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/CityClinics"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING;

        SyrozaService<CityClinicsItem> service = new SyrozaService(url, CityClinicsItem.class,handler,context);
        service.execute();

    }

    /**
     * Returns hospital duties for specific city, city clinic and date
     * @param handler onAnswer(HospitalDutiesItem) executed after a successful call to the API returning the parsed data in object HospitalDutiesItem
     * @param CityID city id
     * @param ClinicID clinic id
     * @param Date date
     */
    public static void getUsefulHospitalDuties(Handler<HospitalDutiesItem> handler,@NonNull String CityID,@NonNull String ClinicID,@NonNull String Date){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/HospitalDuties"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&CityID="+CityID+
                "&ClinicID="+ClinicID+
                "&Date="+Date;

        SyrozaService<HospitalDutiesItem> service = new SyrozaService(url,HospitalDutiesItem.class,handler,context);
        service.execute();

    }

    /**
     * Returns EOPYY regions
     * @param handler onAnswer(@NonNull PharmacyRegionsItem) executed after a successful call to the API returning the parsed data in object
     */
    public static void getUsefulEopyyRegions(Handler<PharmacyRegionsItem> handler){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        // The EOPYY calls send no lang parameter.
        String url = "https://labs.directory.example/mobileServices/json/EOPYYRegions"+POSITION_STRING+
                UNIQUE_ID_STRING;

        SyrozaService<PharmacyRegionsItem> service = new SyrozaService(url,PharmacyRegionsItem.class,handler,context);
        service.execute();

    }

    /**
     * Returns specialties
     * @param handler onAnswer(String) executed after a successful call to the API returning the parsed data in object String
     */
    public static void getUsefulEopyySpecialtiesByRegion(Handler<String> handler,@NonNull String Region){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/EOPYYSpecialtiesByRegion"+POSITION_STRING+
                UNIQUE_ID_STRING+
                "&Region="+Util.encode(Region.trim());

        // Parsed as String.class, so the handler gets the response body as a string, not a model
        // object.
        SyrozaService<String> service = new SyrozaService(url,String.class,handler,context);
        service.execute();

    }

    /**
     * Returns the gas stations based on current location
     * @param handler onAnswer(@NonNull FuelItem) executed after a successful call to the API returning the parsed data in object FuelItem
     * @param FuelType Fuel type
     */
    public static void getUsefulGasStationsGeo(Handler<FuelItem> handler,@NonNull String FuelType){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        // FuelType is encoded but not trimmed, unlike the Region parameters.
        String url = "https://labs.directory.example/mobileServices/json/GasStationsGeo"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&FuelType="+Util.encode(FuelType);

        SyrozaService<FuelItem> service = new SyrozaService(url,FuelItem.class,handler,context);
        service.execute();

    }

    /**
     * Returns gas stations regions
     * @param handler onAnswer(@NonNull PharmacyRegionsItem) executed after a successful call to the API returning the parsed data in object PharmacyRegionsItem
     */
    public static void getUsefulGasRegions(Handler<PharmacyRegionsItem> handler){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/GasStationRegions"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING;

        SyrozaService<PharmacyRegionsItem> service = new SyrozaService(url,PharmacyRegionsItem.class,handler,context);
        service.execute();

    }

    /**
     * Returns gas stations based on region
     * @param handler onAnswer(@NonNull FuelItem) executed after a successful call to the API returning the parsed data in object FuelItem
     * @param Region a city or region
     * @param FuelType the fuel type
     */
    public static void getUsefulGasStationsByRegion(Handler<FuelItem> handler,@NonNull String Region,@NonNull String FuelType){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/GasStations"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&Region="+Util.encode(Region.trim())+
                "&FuelType="+Util.encode(FuelType);

        SyrozaService<FuelItem> service = new SyrozaService(url,FuelItem.class,handler,context);
        service.execute();

    }

    /**
     * Returns Ferry Routes Departure
     * @param handler onAnswer(@NonNull UsefulDepartureItem) executed after a successful call to the API returning the parsed data in object UsefulDepartureItem
     */
    public static void getUsefulFerryRoutesDeparture(Handler<UsefulDepartureItem> handler){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        // Type=Departure needs no codes; the Arrival and Route calls below use the same endpoint
        // with a different Type.
        String url = "https://labs.directory.example/mobileServices/json/FerryRoutes"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&Type=Departure";

        SyrozaService<UsefulDepartureItem> service = new SyrozaService(url,UsefulDepartureItem.class,handler,context);
        service.execute();

    }

    /**
     * Returns Ferry Routes Arrival
     * @param handler onAnswer(@NonNull UsefulDepartureItem) executed after a successful call to the API returning the parsed data in object UsefulDepartureItem
     * @param DepCode departure code
     */
    public static void getUsefulFerryRoutesArrival(Handler<UsefulDepartureItem> handler,@NonNull String DepCode){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        // Arrival lists depend on the departure code chosen from the Departure call.
        String url = "https://labs.directory.example/mobileServices/json/FerryRoutes"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&Type=Arrival"+
                "&DepCode="+Util.encode(DepCode.trim());

        SyrozaService<UsefulDepartureItem> service = new SyrozaService(url,UsefulDepartureItem.class,handler,context);
        service.execute();

    }

    /**
     * Useful Ferry Routes Route
     * @param handler onAnswer(@NonNull UsefulRouteItem) executed after a successful call to the API returning the parsed data in object UsefulRouteItem
     * @param DepCode departure code
     * @param ArrCode arrival code
     * @param DepDate departure time
     * @param ArrDate arrival time, left out of the request when null
     */
    public static void getUsefulFerryRoutes(Handler<UsefulRouteItem> handler,@NonNull String DepCode,@NonNull String ArrCode,@NonNull String DepDate,String ArrDate){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }

        // ArrDate is optional: when it is null the ArrDate parameter is left out entirely, and the
        // other parameters are the same in both branches.
        String url="";
        if (ArrDate!=null) {
            url = "https://labs.directory.example/mobileServices/json/FerryRoutes" + POSITION_STRING + LOCALE +
                    UNIQUE_ID_STRING +
                    "&Type=Route" +
                    "&DepCode=" + Util.encode(DepCode.trim()) +
                    "&ArrCode=" + ArrCode +
                    "&DepDate=" + DepDate +
                    "&ArrDate=" + ArrDate;
        }else{
            url = "https://labs.directory.example/mobileServices/json/FerryRoutes" + POSITION_STRING + LOCALE +
                    UNIQUE_ID_STRING +
                    "&Type=Route" +
                    "&DepCode=" + Util.encode(DepCode.trim()) +
                    "&ArrCode=" + ArrCode +
                    "&DepDate=" + DepDate;
        }

        SyrozaService<UsefulRouteItem> service = new SyrozaService(url, UsefulRouteItem.class,handler,context);
        service.execute();

    }

    /**
     * Searches in the Business Registry system to find a Business by its Tax Code
     * @param handler onAnswer(@NonNull TaxcodeItem) executed after a successful call to the API returning the parsed data in object TaxcodeItem
     * @param TaxCode the Tax Code
     */
    public static void searchTaxcode(Handler<TaxcodeItem> handler,@NonNull String TaxCode){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/TaxCodeSearch"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&TaxCode="+Util.encode(TaxCode.trim());

        SyrozaService<TaxcodeItem> service = new SyrozaService(url,TaxcodeItem.class,handler,context);
        service.execute();

    }

    /**
     * Searches postcodes matching the given input
     * @param handler onAnswer(@NonNull PostcodeItem) executed after a successful call to the API returning the parsed data in object PostcodeItem
     * @param Input
     */
    public static void searchPostcode(Handler<PostcodeItem> handler,@NonNull String Input){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/PostCodeSearch"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&Input="+Util.encode(Input.trim());

        SyrozaService<PostcodeItem> service = new SyrozaService(url,PostcodeItem.class,handler,context);
        service.execute();

    }

    /**
     * Enables an application to produce lists of Categories or Subcategories for its category browser, allowing the user to drill down to the desired Category
     * @param handler onAnswer(@NonNull CategoriesListItem) executed after a successful call to the API returning the parsed data in object CategoriesListItem
     * @param ParentCategoryID the ID of the parent categorie
     * @param Level starting category level
     */
    public static void getCategoriesList(Handler<CategoriesListItem> handler,@NonNull String ParentCategoryID,@NonNull String Level){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/CategoriesList"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&ParentCategoryID="+ParentCategoryID+
                "&Level="+Level;

        SyrozaService<CategoriesListItem> service = new SyrozaService(url,CategoriesListItem.class,handler,context);
        service.execute();

    }

    /**
     *  Enables the user to provide feedback on an erroneous listing's details, in order to have it corrected.
     *  @param handler onAnswer(@NonNull SearchItem) executed after a successful call to the API returning the parsed data in object SearchItem
     *  @param Comment
     *  @param Email
     */
    public static void userEditListing(Handler<SearchItem> handler,@NonNull String Comment,@NonNull String Email){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        String url = "https://labs.directory.example/mobileServices/json/UserEditListing"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&Comment="+Util.encode(Comment.trim())+
                "&Email="+Util.encode(Email.trim());

        SyrozaService<SearchItem> service = new SyrozaService(url,SearchItem.class,handler,context);
        service.execute();

    }

    /**
     * Checks if the search facility needs to be refreshed.
     * @param handler An onAnswer(PredictiveSearchItem) executed after a successful call to the API, returning the parsed data in the Type PredictiveSearchItem
     * @param ContainerName The search facility container as defined on the clients settings file
     * @param ClientVersion The search facility version as defined on the clients settings file
     */
    public static void updatePredictiveSearch(Handler<PredictiveSearchItem> handler, @NonNull String ContainerName,@NonNull String ClientVersion){
        try {
            isInitialized();
            isLocationUpdated();
        } catch (SyrozaApiException e) {
            e.printStackTrace();
        }
        // Both values are trimmed and encoded before sending.
        String url = "https://labs.directory.example/mobileServices/json/NeedsRefresh"+POSITION_STRING+LOCALE+
                UNIQUE_ID_STRING+
                "&ContainerName="+Util.encode(ContainerName.trim())+
                "&ClientVersion="+Util.encode(ClientVersion.trim());

        SyrozaService<PredictiveSearchItem> service = new SyrozaService(url,PredictiveSearchItem.class,handler,context);
        service.execute();

    }

    /**
     * Parses the given JsonObject as the answer of a predictive search refresh check
     * @param obj
     * @param handler
     * @param ContainerName
     * @param ClientVersion
     */
    public static void updatePredictiveSearchLocal(JsonObject obj, Handler<PredictiveSearchItem> handler, @NonNull String ContainerName,@NonNull String ClientVersion) {

        // Takes the JsonObject in place of a URL, so no request URL is built, no initialization or
        // location check runs, and ContainerName and ClientVersion are not used.
        SyrozaService<PredictiveSearchItem> service = new SyrozaService(obj,PredictiveSearchItem.class,handler,context);
        service.execute();
    }

    //######################
    // CINEMA THEATERS
    //######################

    /**
     * Return cities where cinema movies will be shown during the current week.
     * @param handler onAnswer(List<EventCity>) executed after a successful call to the API, returning a parsed list of EventCity Objects
     */
    public static void getMovieCitiesCurrentWeek(CinemaTheaterHandler<EventCity> handler) {
        // The events calls skip isInitialized() and isLocationUpdated() and send no position or
        // UniqueID, so they work before setID() and updatePos(). Only LOCALE_EVENTS comes from
        // shared state.
        String url = "https://events.directory.example/api/Movies/ActiveCitiesForCurrentWeek"+LOCALE_EVENTS;
        // Parsed as an array type, EventCity[], while the handler is typed on the element type
        // EventCity; the same split holds for the BasicEvent lists below.
        SyrozaCinemaTheaterService<EventCity[]> service = new SyrozaCinemaTheaterService(url,EventCity[].class,handler);
        service.execute();

    }

    /**
     * Return all incoming movies for specific city
     * @param handler onAnswer(List<BasicEvent>) executed after a successful call to the API, returning a parsed list of BasicEvent Objects
     * @param city The name of the city
     */
    public static void getAllEventsForCurrentWeek(CinemaTheaterHandler<BasicEvent> handler,@NonNull String city){

        String url = "https://events.directory.example/api/Movies/AllEventsForCurrentWeek"+LOCALE_EVENTS+
                "&latinCity="+Util.encode(city);

        SyrozaCinemaTheaterService<BasicEvent[]> service = new SyrozaCinemaTheaterService(url,BasicEvent[].class,handler);
        service.execute();

    }

    /**
     * Return the new movies for specific city
     * @param handler onAnswer(List<BasicEvent>) executed after a successful call to the API, returning a parsed list of BasicEvent Objects
     * @param city The name of the city
     */
    public static void getNewEventsForCurrentWeek(CinemaTheaterHandler<BasicEvent> handler, @NonNull String city) {
        String url = "https://events.directory.example/api/Movies/NewEventsForCurrentWeek"+LOCALE_EVENTS+
                "&latinCity="+Util.encode(city);

        SyrozaCinemaTheaterService<BasicEvent[]> service = new SyrozaCinemaTheaterService(url,BasicEvent[].class,handler);
        service.execute();

    }

    /**
     * Return the details of a cinema movie.
     * @param handler onAnswer(@NonNull DetailedEvent) executed after a successful call to the API, returning the parsed DetailedEvent Object
     * @param city The name of the city
     * @param eventEncodedName name of the event
     * @param date The date that the event happens
     */
    public static void getEventDetails(CinemaTheaterObjectHandler<DetailedEvent> handler, @NonNull String city, @NonNull String eventEncodedName, @NonNull String date) {

        String url = "https://events.directory.example/api/Movies/Event"+LOCALE_EVENTS+
                "&latinCity="+Util.encode(city)+
                "&eventEncodedName="+Util.encode(eventEncodedName)+
                "&date="+Util.encode(date);

        // A single object, not an array, so it goes through the object variant of the service and
        // its handler.
        SyrozaCinemaTheaterObjectService<DetailedEvent> service = new SyrozaCinemaTheaterObjectService(url,DetailedEvent.class,handler);
        service.execute();


    }

    //######################
    // THEATERS
    //######################

    /**
     * Return cities where theatrical plays will be shown during the current week.
     * @param handler onAnswer(@NonNull List<EventCity>) executed after a successful call to the API, returning a parsed list of EventCity Objects
     */
    public static void getTheaterCitiesCurrentWeek(CinemaTheaterHandler<EventCity> handler) {

        String url = "https://events.directory.example/api/Theaters/ActiveCitiesForCurrentWeek"+LOCALE_EVENTS;
        SyrozaCinemaTheaterService<EventCity[]> service = new SyrozaCinemaTheaterService(url,EventCity[].class,handler);
        service.execute();

    }

    /**
     * Return all theatrical plays for specific city
     * @param handler onAnswer(List<BasicEvent>) executed after a successful call to the API, returning a parsed list of BasicEvent Objects
     * @param city The name of the city
     */
    public static void getAllEventsTheatersForCurrentWeek(CinemaTheaterHandler<BasicEvent> handler,
                                                   @NonNull String city) {
        // The theater list uses the AllLightEventsForCurrentWeek endpoint, while the movie list
        // uses AllEventsForCurrentWeek.
        String url = "https://events.directory.example/api/Theaters/AllLightEventsForCurrentWeek"+LOCALE_EVENTS+
                "&latinCity="+Util.encode(city);

        SyrozaCinemaTheaterService<BasicEvent[]> service = new SyrozaCinemaTheaterService(url,BasicEvent[].class,handler);
        service.execute();

    }

    /**
     * Return the new theatrical plays for specific city
     * @param handler onAnswer(List<BasicEvent>) executed after a successful call to the API, returning a parsed list of BasicEvent Objects
     * @param city The name of the city
     */
    public static void getNewEventsTheatersForCurrentWeek(CinemaTheaterHandler<BasicEvent> handler,
                                                   @NonNull String city) {
        String url = "https://events.directory.example/api/Theaters/NewEventsForCurrentWeek"+LOCALE_EVENTS+
                "&latinCity="+Util.encode(city);

        SyrozaCinemaTheaterService<BasicEvent[]> service = new SyrozaCinemaTheaterService(url,BasicEvent[].class,handler);
        service.execute();

    }

    /**
     * Return the details of a theatrical play.
     * @param handler onAnswer(@NonNull DetailedEvent) executed after a successful call to the API, returning the parsed DetailedEvent Object
     * @param city The name of the city
     * @param eventEncodedName name of the event
     * @param date The date that the event happens
     */
    public static void getEventTheaterDetails(CinemaTheaterObjectHandler<DetailedEvent> handler,
                                              @NonNull String city,
                                              @NonNull String eventEncodedName,
                                              @NonNull String date) {

        String url = "https://events.directory.example/api/Theaters/Event"+LOCALE_EVENTS+
                "&latinCity="+Util.encode(city)+
                "&eventEncodedName="+Util.encode(eventEncodedName)+
                "&date="+Util.encode(date);

        SyrozaCinemaTheaterObjectService<DetailedEvent> service = new SyrozaCinemaTheaterObjectService(url,DetailedEvent.class,handler);
        service.execute();

    }

}
