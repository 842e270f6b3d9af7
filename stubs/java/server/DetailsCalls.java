/*
 * Part of the stand-in for the app's web services (see DirectoryServer): the details service's
 * calls (FreeListingDetails, AdvertiserDetails, SponsorDetails) built from the listings of
 * stubs/data/directory.json, and the main service's report calls (UserEditListing, UserFeedback),
 * whose reports are kept in memory so that they can be read back.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DetailsCalls {

    private static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    static void register(DirectoryServer s) {
        s.add("mobileServices/json/FreeListingDetails", q -> details(q, "FreeListing"));
        s.add("mobileServices/json/AdvertiserDetails", q -> details(q, "Advertiser"));
        s.add("mobileServices/json/SponsorDetails", q -> details(q, "Sponsor"));
        s.add("mobileServices/json/UserEditListing", q -> report(q, "UserEditListing", "Comment", "Email", "Company", "Phone", "uPosX", "uPosY"));
        s.add("mobileServices/json/UserFeedback", q -> report(q, "UserFeedback", "Comment", "Email"));
    }

    /** The reports accepted so far, oldest first: the call's name under "Call", then the fields it sent. */
    public static List<Map<String, String>> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    /**
     * Items[0] is the DetailsItem of the listing RequestID names, which must be of the call's type;
     * the pharmacies, EOPYY doctors and sponsors of the useful data come from UsefulCalls.details.
     */
    private static JsonElement details(Map<String, String> q, String type) {
        String lang = DirectoryServer.lang(q);
        JsonObject dir = SearchCalls.directory();
        JsonObject listing = SearchCalls.listing(dir, q.get("RequestID"));
        JsonObject useful = UsefulCalls.details(q.get("RequestID"), type, lang);
        if (listing == null && useful != null) {
            return useful;
        }
        if (listing == null || !SearchCalls.isType(listing, type)) {
            return DirectoryServer.fail(SearchCalls.say(lang, "Η καταχώριση δεν βρέθηκε.", "Listing not found."));
        }
        JsonObject item = new JsonObject();
        item.add("BasicInfo", basicInfo(dir, listing, lang));
        item.add("ExtraInfo", extraInfo(listing, lang));
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject answer = DirectoryServer.ok(items);
        JsonObject sponsor = SearchCalls.sponsorFor(dir, listing);
        if (sponsor != null) {
            answer.getAsJsonObject("ItemsContainer").add("Sponsor", SearchCalls.sponsor(dir, sponsor, lang));
        }
        return answer;
    }

    private static JsonObject basicInfo(JsonObject dir, JsonObject listing, String lang) {
        JsonObject l = DirectoryServer.localized(listing, lang);
        JsonObject region = DirectoryServer.localized(SearchCalls.region(dir, listing), lang);
        JsonObject basic = new JsonObject();
        basic.addProperty("Id", l.get("Id").getAsInt());
        copy(l, basic, "CompanyName", "Profession", "Street", "PostCode", "PhoneList", "MobileList", "WebSiteList", "EmailList", "SocialMediaLinks");
        basic.addProperty("Region", region.get("Region").getAsString());
        basic.addProperty("Prefecture", region.get("Prefecture").getAsString());
        basic.addProperty("Address", SearchCalls.address(dir, listing, lang));
        JsonArray categories = new JsonArray();
        for (String name : SearchCalls.categoryNames(dir, listing, lang)) {
            categories.add(name);
        }
        basic.add("CategoriesList", categories);
        basic.addProperty("HasCoords", l.has("Lat"));
        if (l.has("Lat")) {
            basic.addProperty("GisLat", l.get("Lat").getAsString());
            basic.addProperty("GisLon", l.get("Lon").getAsString());
        }
        basic.addProperty("ListingType", SearchCalls.isType(listing, "FreeListing") ? 1 : SearchCalls.isType(listing, "Advertiser") ? 2 : 3);
        if (l.has("Logo")) {
            basic.addProperty("LogoUrl", SearchCalls.IMAGES + l.get("Logo").getAsString());
        }
        basic.add("Custom_Filters_Values", l.has("CustomFilters") ? l.get("CustomFilters") : new JsonArray());
        return basic;
    }

    private static JsonObject extraInfo(JsonObject listing, String lang) {
        JsonObject l = DirectoryServer.localized(listing, lang);
        JsonObject extra = new JsonObject();
        copy(l, extra, "CompanyDescription", "ProductDescription", "Keywords", "ServiceRegions", "WorkinhHours", "OtherPhones");
        if (l.has("Photos")) {
            JsonArray photos = new JsonArray();
            for (JsonElement p : l.getAsJsonArray("Photos")) {
                JsonObject photo = p.getAsJsonObject().deepCopy();
                photo.addProperty("FileName", SearchCalls.IMAGES + photo.get("FileName").getAsString());
                photos.add(photo);
            }
            extra.add("Photos", photos);
        }
        return extra;
    }

    /**
     * A report is refused without a comment, or when it says the terms were not accepted
     * (AcceptTerms other than 1; the forms that send no AcceptTerms are taken as they come); an
     * accepted one is kept.
     */
    private static JsonElement report(Map<String, String> q, String call, String... fields) {
        String lang = DirectoryServer.lang(q);
        if (q.getOrDefault("Comment", "").trim().isEmpty()) {
            return DirectoryServer.fail(SearchCalls.say(lang, "Το σχόλιο είναι κενό.", "The comment is empty."));
        }
        if (q.containsKey("AcceptTerms") && !"1".equals(q.get("AcceptTerms"))) {
            return DirectoryServer.fail(SearchCalls.say(lang, "Πρέπει να αποδεχτείτε τους όρους χρήσης.", "The terms of use must be accepted."));
        }
        Map<String, String> report = new LinkedHashMap<>();
        report.put("Call", call);
        for (String field : fields) {
            if (q.containsKey(field)) {
                report.put(field, q.get(field));
            }
        }
        REPORTS.add(report);
        return DirectoryServer.ok(new JsonArray(), SearchCalls.say(lang, "Ευχαριστούμε για την αναφορά σας.", "Thank you for your report."));
    }

    private static void copy(JsonObject from, JsonObject to, String... names) {
        for (String name : names) {
            if (from.has(name)) {
                to.add(name, from.get(name));
            }
        }
    }
}
