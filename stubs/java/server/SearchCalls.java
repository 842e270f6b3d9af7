/*
 * Part of the stand-in for the app's web services (see DirectoryServer): the main service's search
 * calls (GeoSearch, ClassicSearch, CategoriesList, NeedsRefresh, DynamicCategories, NearMe) and its
 * logging calls (CallRequest, LogMap, LogRouting). Answers are computed from the request and
 * stubs/data/directory.json; the listing helpers here are shared with DetailsCalls.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class SearchCalls {

    /** Where the listings' logos and photos live; the answers carry absolute URLs. */
    static final String IMAGES = "https://www.directory.example/logos/";
    /** Radius of the near-me answers (GeoSearch with nearMe=true, NearMe). */
    private static final int NEAR_ME_METRES = 5000;

    static void register(DirectoryServer s) {
        s.add("mobileServices/json/GeoSearch", q -> search(q, null));
        s.add("mobileServices/json/ClassicSearch", q -> search(q, q.getOrDefault("Where", "").trim()));
        s.add("mobileServices/json/CategoriesList", SearchCalls::categoriesList);
        s.add("mobileServices/json/NeedsRefresh", SearchCalls::needsRefresh);
        s.add("mobileServices/json/DynamicCategories", SearchCalls::dynamicCategories);
        s.add("mobileServices/json/NearMe", SearchCalls::nearMe);
        s.add("mobileServices/json/CallRequest", SearchCalls::logCall);
        s.add("mobileServices/json/LogMap", SearchCalls::logCall);
        s.add("mobileServices/json/LogRouting", SearchCalls::logCall);
    }

    // ---- calls ----

    /** GeoSearch (where == null: nearest first, nearMe=true keeps the near ones) or ClassicSearch; the matching EOPYY doctors (UsefulCalls) join the listings. */
    private static JsonElement search(Map<String, String> q, String where) {
        String lang = DirectoryServer.lang(q);
        JsonObject dir = directory();
        Map<Integer, JsonObject> categories = categories(dir);
        double[] here = DirectoryServer.position(q);
        String what = q.getOrDefault("What", "").trim();
        boolean nearOnly = where == null && "true".equals(q.get("nearMe"));
        List<JsonObject> found = find(dir, here, where == null, l -> matchesWhat(l, what, categories)
                && (where == null || inRegion(region(dir, l), where))
                && (!nearOnly || near(l, here)));
        List<JsonObject> doctors = UsefulCalls.eopyyDoctors(what, where, here, nearOnly ? NEAR_ME_METRES : Double.MAX_VALUE);

        JsonArray items = new JsonArray();
        for (JsonObject listing : found) {
            items.add(searchItem(dir, listing, here, lang));
        }
        doctors.forEach(items::add);
        if (where == null) {
            items = nearestFirst(items);
        }
        found.addAll(doctors);
        JsonObject answer = DirectoryServer.ok(items, message(found, what, where, categories, lang));
        JsonObject container = answer.getAsJsonObject("ItemsContainer");
        container.add("Filters", filters(dir, items, lang));
        if (!found.isEmpty() && isType(found.get(0), "Sponsor")) {
            container.add("Sponsor", sponsor(dir, found.get(0), lang));
        }
        return answer;
    }

    /** Items[0] is the parent category with its children. */
    private static JsonElement categoriesList(Map<String, String> q) {
        String lang = DirectoryServer.lang(q);
        Map<Integer, JsonObject> categories = categories(directory());
        String id = q.getOrDefault("ParentCategoryID", "");
        JsonObject parent = id.matches("\\d{1,9}") ? categories.get(Integer.parseInt(id)) : null;
        if (parent == null) {
            return DirectoryServer.fail(say(lang, "Άγνωστη κατηγορία.", "Unknown category."));
        }
        JsonObject item = categoryItem(parent, lang);
        JsonArray children = new JsonArray();
        for (JsonObject category : categories.values()) {
            if (category.has("Parent") && category.get("Parent").getAsInt() == parent.get("ID").getAsInt()) {
                children.add(categoryItem(category, lang));
            }
        }
        item.add("ChildCategories", children);
        return DirectoryServer.ok(array(item));
    }

    /** Items[0] carries the whole container when the client's version is older than the data's. */
    private static JsonElement needsRefresh(Map<String, String> q) {
        String lang = DirectoryServer.lang(q);
        JsonObject dir = directory();
        String name = q.getOrDefault("ContainerName", "");
        String clientVersion = q.getOrDefault("ClientVersion", "");
        if (!name.equals("categories") && !name.equals("regions") || !clientVersion.matches("\\d{1,9}")) {
            return DirectoryServer.fail(say(lang, "Άγνωστη λίστα.", "Unknown list."));
        }
        int version = dir.get("version").getAsInt();
        JsonObject item = new JsonObject();
        item.addProperty("ContainerName", name);
        item.addProperty("AtVersion", version);
        if (Integer.parseInt(clientVersion) < version) {
            JsonArray list = new JsonArray();
            for (JsonElement e : dir.getAsJsonArray(name)) {
                list.add(name.equals("categories") ? autocompleteCategory(e.getAsJsonObject(), lang) : autocompleteRegion(e.getAsJsonObject(), lang));
            }
            item.add(name.equals("categories") ? "Categories" : "Regions", list);
        }
        return DirectoryServer.ok(array(item));
    }

    /** The categories that have listings, those of the nearest listings first. */
    private static JsonElement dynamicCategories(Map<String, String> q) {
        String lang = DirectoryServer.lang(q);
        JsonObject dir = directory();
        Map<Integer, JsonObject> categories = categories(dir);
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonObject listing : find(dir, DirectoryServer.position(q), true, l -> true)) {
            for (JsonElement id : listing.getAsJsonArray("Categories")) {
                ids.add(id.getAsInt());
            }
        }
        JsonArray items = new JsonArray();
        for (int id : ids) {
            items.add(categoryItem(categories.get(id), lang));
        }
        return DirectoryServer.ok(items);
    }

    /** The listings near the device, nearest first. */
    private static JsonElement nearMe(Map<String, String> q) {
        String lang = DirectoryServer.lang(q);
        JsonObject dir = directory();
        double[] here = DirectoryServer.position(q);
        JsonArray items = new JsonArray();
        for (JsonObject listing : find(dir, here, true, l -> near(l, here))) {
            items.add(searchItem(dir, listing, here, lang));
        }
        return DirectoryServer.ok(items);
    }

    /** CallRequest, LogMap, LogRouting: Product and RequestID must name a listing. */
    private static JsonElement logCall(Map<String, String> q) {
        String lang = DirectoryServer.lang(q);
        JsonObject dir = directory();
        JsonObject listing = listing(dir, q.get("RequestID"));
        if (listing == null || !isType(listing, q.get("Product"))) {
            return DirectoryServer.fail(say(lang, "Η καταχώριση δεν βρέθηκε.", "Listing not found."));
        }
        int first = listing.getAsJsonArray("Categories").get(0).getAsInt();
        return DirectoryServer.ok(array(categoryItem(categories(dir).get(first), lang)));
    }

    // ---- search helpers ----

    private static List<JsonObject> find(JsonObject dir, double[] here, boolean byDistance, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : dir.getAsJsonArray("listings")) {
            if (test.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        Collator collator = Collator.getInstance(new Locale("el"));
        Comparator<JsonObject> order = Comparator.comparingInt(l -> isType(l, "Sponsor") ? 0 : 1);
        if (byDistance) {
            order = order.thenComparingDouble(l -> {
                Double metres = metres(l, here);
                return metres == null ? Double.MAX_VALUE : metres;
            });
        } else {
            order = order.thenComparingInt(l -> isType(l, "Advertiser") ? Integer.parseInt(l.get("Score").getAsString()) : 9);
        }
        found.sort(order.thenComparing(l -> l.get("CompanyName").getAsString(), collator));
        return found;
    }

    /** The items of a GeoSearch, the sponsor first and then by Distance (none last); equal ones keep their order. */
    private static JsonArray nearestFirst(JsonArray items) {
        List<JsonObject> sorted = new ArrayList<>();
        items.forEach(item -> sorted.add(item.getAsJsonObject()));
        sorted.sort(Comparator.comparingInt((JsonObject item) -> isType(item, "Sponsor") ? 0 : 1)
                .thenComparingLong(item -> item.has("Distance") ? Long.parseLong(item.get("Distance").getAsString()) : Long.MAX_VALUE));
        JsonArray ordered = new JsonArray();
        sorted.forEach(ordered::add);
        return ordered;
    }

    /** A numeric What is a category id (a negative one names a parent too); text must match each word. */
    private static boolean matchesWhat(JsonObject listing, String what, Map<Integer, JsonObject> categories) {
        if (what.matches("-?\\d{1,9}")) {
            return categoryIds(listing, categories).contains(Math.abs(Integer.parseInt(what)));
        }
        StringBuilder text = new StringBuilder();
        for (String lang : new String[]{"el", "en"}) {
            JsonObject l = DirectoryServer.localized(listing, lang);
            text.append(l.get("CompanyName").getAsString()).append('\n').append(strings(l, "Keywords")).append('\n');
            for (int id : categoryIds(listing, categories)) {
                JsonObject category = DirectoryServer.localized(categories.get(id), lang);
                text.append(category.get("Name").getAsString()).append('\n').append(strings(category, "Synonyms")).append('\n');
            }
        }
        String haystack = norm(text.toString());
        boolean any = false;
        for (String word : norm(what).split("\\s+")) {
            if (word.matches(".*[\\p{L}\\p{N}].*")) {
                if (!haystack.contains(word)) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    /** Where is free text or "Region, PREFECTURE" (autocomplete); empty matches every region. */
    private static boolean inRegion(JsonObject region, String where) {
        String[] parts = where.split(",");
        String place = norm(parts[0]).trim();
        if (place.isEmpty()) {
            return true;
        }
        List<String> places = new ArrayList<>();
        List<String> prefectures = new ArrayList<>();
        for (String lang : new String[]{"el", "en"}) {
            JsonObject r = DirectoryServer.localized(region, lang);
            places.add(norm(r.get("Region").getAsString()));
            prefectures.add(norm(r.get("Prefecture").getAsString()));
        }
        for (JsonElement synonym : region.getAsJsonArray("Synonyms")) {
            places.add(norm(synonym.getAsString()));
        }
        if (parts.length > 1) {
            return startsAny(places, place) && startsAny(prefectures, norm(parts[1]).trim());
        }
        return startsAny(places, place) || startsAny(prefectures, place);
    }

    private static boolean startsAny(List<String> names, String text) {
        for (String name : names) {
            if (name.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean near(JsonObject listing, double[] here) {
        Double metres = metres(listing, here);
        return metres != null && metres <= NEAR_ME_METRES;
    }

    private static Double metres(JsonObject listing, double[] here) {
        if (here == null || !listing.has("Lat")) {
            return null;
        }
        return DirectoryServer.metres(here[0], here[1], listing.get("Lat").getAsDouble(), listing.get("Lon").getAsDouble());
    }

    /** The Status.Message the result list shows (HTML). */
    private static String message(List<JsonObject> found, String what, String where, Map<Integer, JsonObject> categories, String lang) {
        String label = what;
        if (what.matches("-?\\d{1,9}") && categories.containsKey(Math.abs(Integer.parseInt(what)))) {
            label = DirectoryServer.localized(categories.get(Math.abs(Integer.parseInt(what))), lang).get("Name").getAsString();
        }
        String place = where == null ? say(lang, " κοντά σας", " near you") : where.isEmpty() ? "" : say(lang, " στην περιοχή ", " in ") + html(where);
        String tail = (label.isEmpty() ? "" : say(lang, " για «" + html(label) + "»", " for “" + html(label) + "”")) + place;
        long count = found.stream().filter(l -> !isType(l, "Sponsor")).count();
        if (count == 0) {
            return say(lang, "Δεν βρέθηκαν αποτελέσματα", "No results") + tail;
        }
        if (count == 1) {
            return say(lang, "Βρέθηκε <b>1</b> αποτέλεσμα", "Found <b>1</b> result") + tail;
        }
        return say(lang, "Βρέθηκαν <b>" + count + "</b> αποτελέσματα", "Found <b>" + count + "</b> results") + tail;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The filters that keep at least one of the items, by the app's own rule (contains). */
    private static JsonArray filters(JsonObject dir, JsonArray items, String lang) {
        JsonArray filters = new JsonArray();
        for (JsonElement g : dir.getAsJsonArray("filters")) {
            JsonObject group = DirectoryServer.localized(g.getAsJsonObject(), lang);
            String field = group.get("ApplyToField").getAsString();
            List<String> values = new ArrayList<>();
            for (JsonElement value : group.has("Values") ? group.getAsJsonArray("Values") : dir.getAsJsonArray("categories")) {
                values.add(value.isJsonObject() ? DirectoryServer.localized(value.getAsJsonObject(), lang).get("Name").getAsString() : value.getAsString());
            }
            for (String value : values) {
                if (anyHas(items, field, value)) {
                    JsonObject filter = new JsonObject();
                    filter.addProperty("Text", value);
                    filter.addProperty("FilterGroup", group.get("FilterGroup").getAsString());
                    filter.addProperty("ApplyToField", field);
                    filter.addProperty("FilterType", group.get("FilterType").getAsString());
                    filters.add(filter);
                }
            }
        }
        return filters;
    }

    private static boolean anyHas(JsonArray items, String field, String value) {
        for (JsonElement item : items) {
            JsonElement v = item.getAsJsonObject().get(field);
            if (v != null && (v.isJsonArray() ? v.getAsJsonArray().contains(new JsonPrimitive(value)) : v.getAsString().contains(value))) {
                return true;
            }
        }
        return false;
    }

    // ---- shared with DetailsCalls ----

    static JsonObject directory() {
        return DirectoryServer.data("directory").getAsJsonObject();
    }

    /** The listing with this URID, or null. */
    static JsonObject listing(JsonObject dir, String urid) {
        for (JsonElement e : dir.getAsJsonArray("listings")) {
            if (e.getAsJsonObject().get("URID").getAsString().equals(urid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the listing is of this type as the app names it (any case; a light advertiser is an advertiser). */
    static boolean isType(JsonObject listing, String type) {
        return type != null && listing.get("Type").getAsString().equalsIgnoreCase(type.equalsIgnoreCase("LIGHT_ADVERTISER_TYPE") ? "Advertiser" : type);
    }

    static Map<Integer, JsonObject> categories(JsonObject dir) {
        Map<Integer, JsonObject> categories = new LinkedHashMap<>();
        for (JsonElement e : dir.getAsJsonArray("categories")) {
            categories.put(e.getAsJsonObject().get("ID").getAsInt(), e.getAsJsonObject());
        }
        return categories;
    }

    /** The listing's own category names in the asked language. */
    static List<String> categoryNames(JsonObject dir, JsonObject listing, String lang) {
        Map<Integer, JsonObject> categories = categories(dir);
        List<String> names = new ArrayList<>();
        for (JsonElement id : listing.getAsJsonArray("Categories")) {
            names.add(DirectoryServer.localized(categories.get(id.getAsInt()), lang).get("Name").getAsString());
        }
        return names;
    }

    static JsonObject region(JsonObject dir, JsonObject listing) {
        for (JsonElement e : dir.getAsJsonArray("regions")) {
            if (e.getAsJsonObject().get("ID").getAsInt() == listing.get("RegionID").getAsInt()) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no region " + listing.get("RegionID"));
    }

    /** "Street, PostCode Region" in the asked language. */
    static String address(JsonObject dir, JsonObject listing, String lang) {
        JsonObject l = DirectoryServer.localized(listing, lang);
        return l.get("Street").getAsString() + ", " + l.get("PostCode").getAsString() + " "
                + DirectoryServer.localized(region(dir, listing), lang).get("Region").getAsString();
    }

    /** The sponsor sharing a category (or a parent category) with the listing, or null. */
    static JsonObject sponsorFor(JsonObject dir, JsonObject listing) {
        Map<Integer, JsonObject> categories = categories(dir);
        Set<Integer> ids = categoryIds(listing, categories);
        for (JsonElement e : dir.getAsJsonArray("listings")) {
            JsonObject other = e.getAsJsonObject();
            if (other != listing && isType(other, "Sponsor")) {
                for (int id : categoryIds(other, categories)) {
                    if (ids.contains(id)) {
                        return other;
                    }
                }
            }
        }
        return null;
    }

    /** The ItemsContainer.Sponsor object (models/Sponsor) of a sponsor listing. */
    static JsonObject sponsor(JsonObject dir, JsonObject listing, String lang) {
        JsonObject l = DirectoryServer.localized(listing, lang);
        JsonObject region = DirectoryServer.localized(region(dir, listing), lang);
        JsonObject sponsor = new JsonObject();
        sponsor.addProperty("Id", l.get("URID").getAsString());
        sponsor.addProperty("CompanyName", l.get("CompanyName").getAsString());
        sponsor.addProperty("CompanyDescr", l.get("CompanyDescr").getAsString());
        sponsor.addProperty("Address", address(dir, listing, lang));
        sponsor.addProperty("Phone", first(l, "PhoneList"));
        sponsor.addProperty("WebSite", first(l, "WebSiteList"));
        sponsor.addProperty("Email", first(l, "EmailList"));
        sponsor.addProperty("LogoPath", l.has("Logo") ? IMAGES + l.get("Logo").getAsString() : null);
        sponsor.addProperty("SponsorCategory", categoryNames(dir, listing, lang).get(0));
        sponsor.addProperty("Region", region.get("Region").getAsString());
        sponsor.addProperty("Prefecture", region.get("Prefecture").getAsString());
        return sponsor;
    }

    static String first(JsonObject l, String list) {
        return l.has(list) && l.getAsJsonArray(list).size() > 0 ? l.getAsJsonArray(list).get(0).getAsString() : null;
    }

    static String say(String lang, String el, String en) {
        return "en".equals(lang) ? en : el;
    }

    /** Upper case without accents, as the app's autocomplete compares. */
    static String norm(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT);
    }

    // ---- item builders ----

    /** A SearchItem (models/other/SearchItem) of a listing. */
    private static JsonObject searchItem(JsonObject dir, JsonObject listing, double[] here, String lang) {
        JsonObject l = DirectoryServer.localized(listing, lang);
        JsonObject region = DirectoryServer.localized(region(dir, listing), lang);
        JsonObject item = new JsonObject();
        item.addProperty("id", l.get("Id").getAsInt());
        item.addProperty("URID", l.get("URID").getAsString());
        item.addProperty("Type", l.get("Type").getAsString());
        item.addProperty("Score", l.get("Score").getAsString());
        item.addProperty("CompanyName", l.get("CompanyName").getAsString());
        item.addProperty("CompanyDescr", l.has("CompanyDescr") ? l.get("CompanyDescr").getAsString() : "");
        item.addProperty("Categories", String.join(", ", categoryNames(dir, listing, lang)));
        item.addProperty("AttributesText", l.has("AttributesText") ? l.get("AttributesText").getAsString() : "");
        item.add("CustomFilters", l.has("CustomFilters") ? l.get("CustomFilters") : new JsonArray());
        item.addProperty("Phone", first(l, "PhoneList"));
        item.addProperty("Email", first(l, "EmailList"));
        item.addProperty("WebSite", first(l, "WebSiteList"));
        if (l.has("Logo")) {
            item.addProperty("LogoPath", IMAGES + l.get("Logo").getAsString());
        }
        item.addProperty("Address_Street", l.get("Street").getAsString());
        item.addProperty("Address_PostCode", l.get("PostCode").getAsString());
        item.addProperty("Address_Region", region.get("Region").getAsString());
        item.addProperty("Address_Prefecture", region.get("Prefecture").getAsString());
        if (l.has("Lat")) {
            item.addProperty("PosX", l.get("Lon").getAsString());
            item.addProperty("PosY", l.get("Lat").getAsString());
        }
        Double metres = metres(listing, here);
        if (metres != null) {
            item.addProperty("Distance", Long.toString(Math.round(metres)));
        }
        return item;
    }

    /** A CategoriesListItem (ID, Description). */
    private static JsonObject categoryItem(JsonObject category, String lang) {
        JsonObject item = new JsonObject();
        item.addProperty("ID", category.get("ID").getAsInt());
        item.addProperty("Description", DirectoryServer.localized(category, lang).get("Name").getAsString());
        return item;
    }

    /** A models/other/Category of the autocomplete list. */
    private static JsonObject autocompleteCategory(JsonObject category, String lang) {
        JsonObject c = DirectoryServer.localized(category, lang);
        JsonObject item = new JsonObject();
        item.addProperty("ID", c.get("ID").getAsInt());
        item.addProperty("Buscat3", c.get("Name").getAsString());
        item.addProperty("Buscat2", c.get("Group").getAsString());
        item.addProperty("Buscat3_Synonyms", strings(c, "Synonyms").replace("\n", " , "));
        item.addProperty("Buscat3_Upper", norm(c.get("Name").getAsString()));
        item.addProperty("Buscat2_Upper", norm(c.get("Group").getAsString()));
        return item;
    }

    /** A models/other/Region of the autocomplete list. */
    private static JsonObject autocompleteRegion(JsonObject region, String lang) {
        JsonObject r = DirectoryServer.localized(region, lang);
        JsonObject item = new JsonObject();
        item.addProperty("ID", r.get("ID").getAsInt());
        item.addProperty("Region", r.get("Region").getAsString());
        item.addProperty("Prefecture", r.get("Prefecture").getAsString());
        item.addProperty("Region_Synonym", strings(r, "Synonyms").replace("\n", " , "));
        item.addProperty("Region_Soundex", norm(r.get("Region").getAsString()));
        item.addProperty("Prefecture_Upper", norm(r.get("Prefecture").getAsString()));
        return item;
    }

    /** The listing's category ids with their parents. */
    private static Set<Integer> categoryIds(JsonObject listing, Map<Integer, JsonObject> categories) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement id : listing.getAsJsonArray("Categories")) {
            ids.add(id.getAsInt());
            JsonObject category = categories.get(id.getAsInt());
            if (category.has("Parent")) {
                ids.add(category.get("Parent").getAsInt());
            }
        }
        return ids;
    }

    /** A string array of the object joined by new lines ("" when absent). */
    private static String strings(JsonObject o, String name) {
        List<String> values = new ArrayList<>();
        if (o.has(name)) {
            for (JsonElement e : o.getAsJsonArray(name)) {
                values.add(e.getAsString());
            }
        }
        return String.join("\n", values);
    }

    private static JsonArray array(JsonObject item) {
        JsonArray items = new JsonArray();
        items.add(item);
        return items;
    }
}
