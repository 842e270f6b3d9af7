/*
 * Part of the stand-in for the app's web services (see DirectoryServer): the main service's
 * "useful" calls (duty pharmacies, fuel prices, hospitals on duty, EOPYY regions and specialties,
 * postcodes, tax numbers, ferry routes), each computed from the request and stubs/data/useful.json.
 * Duties rotate by day: an item with Cycle n and Turn t is on duty on the days whose number since
 * 1/1/1970 leaves t when divided by n; hours "HH:mm-HH:mm" whose end is not after their start end
 * on the next day.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.Collator;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import static server.DirectoryServer.data;
import static server.DirectoryServer.fail;
import static server.DirectoryServer.lang;
import static server.DirectoryServer.localized;
import static server.DirectoryServer.metres;
import static server.DirectoryServer.ok;
import static server.DirectoryServer.position;

public class UsefulCalls {

    private static final String PATH = "mobileServices/json/";
    /** How far from the device the position-based calls look, in metres. */
    private static final double NEAR = 20000;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    /** The ferry dates, "2024-3-5" or "2024-03-05". */
    private static final DateTimeFormatter FERRY_DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    static void register(DirectoryServer s) {
        s.add(PATH + "PharmacyDuties", UsefulCalls::pharmacyDuties);
        s.add(PATH + "PharmacyDutiesByRegion", UsefulCalls::pharmacyDutiesByRegion);
        s.add(PATH + "PharmacyDutiesRegions", q -> ok(regions(list("pharmacies"), "Prefecture", "Region", lang(q))));
        s.add(PATH + "GasStationsGeo", UsefulCalls::gasStationsGeo);
        s.add(PATH + "GasStations", UsefulCalls::gasStations);
        s.add(PATH + "GasStationRegions", q -> ok(regions(list("gasStations"), "Prefecture", "Region", lang(q))));
        s.add(PATH + "CityClinics", UsefulCalls::cityClinics);
        s.add(PATH + "HospitalDuties", UsefulCalls::hospitalDuties);
        s.add(PATH + "EOPYYRegions", q -> ok(regions(eopyyDoctors(), "Address_Prefecture", "City", "el")));
        s.add(PATH + "EOPYYSpecialtiesByRegion", UsefulCalls::eopyySpecialties);
        s.add(PATH + "PostCodeSearch", UsefulCalls::postCodeSearch);
        s.add(PATH + "TaxCodeSearch", UsefulCalls::taxCodeSearch);
        s.add(PATH + "FerryRoutes", UsefulCalls::ferryRoutes);
    }

    /**
     * The EOPYY doctors, shaped as the search calls' listings (SearchItem fields, no Distance):
     * Categories holds the specialty and AttributesText "Γιατροί ΕΟΠΥΥ".
     */
    static List<JsonObject> eopyyDoctors() {
        return list("doctors");
    }

    /**
     * The EOPYY doctors for a search: every word of What in the name, specialty or AttributesText
     * (a category id matches none), in Where (a city, area or prefecture; any when null or empty)
     * and within the given metres of the device, nearest first, each with its Distance.
     */
    static List<JsonObject> eopyyDoctors(String what, String where, double[] here, double within) {
        List<JsonObject> doctors = new ArrayList<>();
        for (JsonObject doctor : eopyyDoctors()) {
            String text = plain(doctor.get("CompanyName").getAsString() + " " + doctor.get("Categories").getAsString() + " " + doctor.get("AttributesText").getAsString());
            boolean words = !plain(what).isEmpty() && !what.matches("-?\\d{1,9}");
            for (String word : plain(what).split("\\s+")) {
                words &= text.contains(word);
            }
            if (words && (where == null || where.trim().isEmpty() || named(where.split(",")[0], doctor, "City", "Address_Region", "Address_Prefecture"))
                    && (here == null || distance(doctor, here) <= within)) {
                if (here != null) {
                    doctor.addProperty("Distance", String.valueOf(Math.round(distance(doctor, here))));
                }
                doctors.add(doctor);
            }
        }
        nearest(doctors, here);
        return doctors;
    }

    // ---- pharmacies ----

    /** DaysToAdd -1 (now), 0 (today) or 1 (tomorrow): the pharmacies on duty near the device. */
    private static JsonElement pharmacyDuties(Map<String, String> q) {
        double[] here = position(q);
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject pharmacy : list("pharmacies")) {
            if (here == null || distance(pharmacy, here) <= NEAR) {
                near.add(pharmacy);
            }
        }
        return pharmacies(near, Integer.parseInt(q.get("DaysToAdd")), q);
    }

    /** Region (a Greeklish region name) and When = now, today or tomorrow. */
    private static JsonElement pharmacyDutiesByRegion(Map<String, String> q) {
        List<JsonObject> inRegion = new ArrayList<>();
        for (JsonObject pharmacy : list("pharmacies")) {
            if (named(q.get("Region"), pharmacy, "GreeklishRegion", "Region")) {
                inRegion.add(pharmacy);
            }
        }
        return pharmacies(inRegion, Arrays.asList("now", "today", "tomorrow").indexOf(q.get("When")) - 1, q);
    }

    /**
     * The given pharmacies on duty on today plus days, or at this moment when days is -1, nearest
     * first, with the sponsor of the nearest one's prefecture.
     */
    private static JsonObject pharmacies(List<JsonObject> pharmacies, int days, Map<String, String> q) {
        LocalDateTime now = LocalDateTime.now();
        nearest(pharmacies, position(q));
        JsonArray items = new JsonArray();
        String prefecture = null;
        for (JsonObject pharmacy : pharmacies) {
            for (LocalDate day : dutyDays(days < 0 ? null : now.toLocalDate().plusDays(days))) {
                List<LocalDateTime[]> windows = new ArrayList<>();
                if (onDuty(pharmacy, day)) {
                    for (JsonElement hours : pharmacy.getAsJsonArray("Hours")) {
                        windows.add(window(hours.getAsString(), day));
                    }
                }
                if (!windows.isEmpty() && (days >= 0 || windows.stream().anyMatch(window -> covers(window, now)))) {
                    items.add(pharmacyItem(pharmacy, windows, lang(q)));
                    prefecture = prefecture == null ? pharmacy.get("Prefecture").getAsString() : prefecture;
                    break;
                }
            }
        }
        return sponsored(items, "pharmacies", prefecture, lang(q));
    }

    private static JsonObject pharmacyItem(JsonObject pharmacy, List<LocalDateTime[]> windows, String lang) {
        JsonObject item = copy(localized(pharmacy, lang), "Id", "CompanyTitle", "Prefecture", "Region", "PostCode", "Address", "PosX", "PosY", "PhoneNumber");
        item.addProperty("StartsAt", STAMP.format(windows.get(0)[0]));
        item.addProperty("EndsAt", STAMP.format(windows.get(0)[1]));
        item.addProperty("StartsAt2", windows.size() > 1 ? STAMP.format(windows.get(1)[0]) : "");
        item.addProperty("EndsAt2", windows.size() > 1 ? STAMP.format(windows.get(1)[1]) : "");
        return item;
    }

    // ---- gas stations ----

    private static JsonElement gasStationsGeo(Map<String, String> q) {
        double[] here = position(q);
        return fuels(station -> here == null || distance(station, here) <= NEAR, q);
    }

    private static JsonElement gasStations(Map<String, String> q) {
        return fuels(station -> named(q.get("Region"), station, "Region", "GreeklishRegion"), q);
    }

    /**
     * The chosen stations that sell FuelType, nearest first, each with its price and its distance
     * in whole metres ("???" without a position), and the sponsor of the nearest one's prefecture.
     */
    private static JsonObject fuels(Predicate<JsonObject> chosen, Map<String, String> q) {
        String lang = lang(q);
        String code = q.get("FuelType");
        double[] here = position(q);
        List<JsonObject> stations = new ArrayList<>();
        for (JsonObject station : list("gasStations")) {
            if (chosen.test(station) && station.getAsJsonObject("Prices").has(code)) {
                stations.add(station);
            }
        }
        nearest(stations, here);
        JsonArray items = new JsonArray();
        for (JsonObject station : stations) {
            JsonObject item = copy(localized(station, lang), "ID", "StationCode", "Name", "FullAddress", "PostCode", "Brand", "PosX", "PosY", "ExactGeocoding");
            item.addProperty("Distance", here == null ? "???" : String.valueOf(Math.round(distance(station, here))));
            item.addProperty("FuelTypeGroupID", Integer.parseInt(code));
            item.add("FuelType", localized(data("useful").getAsJsonObject().getAsJsonObject("fuelTypes").getAsJsonObject(code), lang).get("Name"));
            item.add("Price", station.getAsJsonObject("Prices").get(code));
            item.addProperty("LastUpdate", DAY.format(LocalDate.now().minusDays(station.get("UpdatedDaysAgo").getAsLong())));
            items.add(item);
        }
        return sponsored(items, "fuels", stations.isEmpty() ? null : stations.get(0).get("Prefecture").getAsString(), lang);
    }

    // ---- hospitals ----

    /** Each city with the clinics its hospitals keep on duty. */
    private static JsonElement cityClinics(Map<String, String> q) {
        JsonArray items = new JsonArray();
        for (JsonObject city : list("cities")) {
            Set<Integer> offered = new HashSet<>();
            for (JsonObject hospital : list("hospitals")) {
                if (hospital.get("CityID").getAsInt() == city.get("Id").getAsInt()) {
                    for (JsonElement duty : hospital.getAsJsonArray("Duties")) {
                        duty.getAsJsonObject().getAsJsonArray("Clinics").forEach(id -> offered.add(id.getAsInt()));
                    }
                }
            }
            JsonArray clinics = new JsonArray();
            for (JsonObject clinic : list("clinics")) {
                if (offered.contains(clinic.get("Id").getAsInt())) {
                    clinics.add(itemCity(clinic, lang(q)));
                }
            }
            JsonObject item = new JsonObject();
            item.add("City", itemCity(city, lang(q)));
            item.add("Clinics", clinics);
            items.add(item);
        }
        return ok(items);
    }

    /** CityID, ClinicID and Date (dd/MM/yyyy, or "null" for this moment): the hospitals on duty for that clinic. */
    private static JsonElement hospitalDuties(Map<String, String> q) {
        String lang = lang(q);
        JsonPrimitive clinicId = new JsonPrimitive(Integer.parseInt(q.get("ClinicID")));
        LocalDateTime now = "null".equals(q.get("Date")) ? LocalDateTime.now() : null;
        Map<Integer, JsonObject> clinics = new HashMap<>();
        for (JsonObject clinic : list("clinics")) {
            clinics.put(clinic.get("Id").getAsInt(), clinic);
        }
        JsonArray items = new JsonArray();
        for (JsonObject hospital : list("hospitals")) {
            if (hospital.get("CityID").getAsInt() != Integer.parseInt(q.get("CityID"))) {
                continue;
            }
            JsonArray ranges = new JsonArray();
            for (LocalDate day : dutyDays(now == null ? LocalDate.parse(q.get("Date"), DAY) : null)) {
                for (JsonElement element : hospital.getAsJsonArray("Duties")) {
                    JsonObject duty = element.getAsJsonObject();
                    LocalDateTime[] window = window(duty.get("Hours").getAsString(), day);
                    if (onDuty(hospital, day) && duty.getAsJsonArray("Clinics").contains(clinicId) && (now == null || covers(window, now))) {
                        ranges.add(hourRange(duty, window, clinics));
                    }
                }
            }
            if (ranges.size() > 0) {
                JsonObject item = copy(localized(hospital, lang), "Description", "Address", "Region", "Phone");
                item.add("HourRangesClinics", ranges);
                items.add(item);
            }
        }
        String prefecture = null;
        for (JsonObject city : list("cities")) {
            if (city.get("Id").getAsString().equals(q.get("CityID"))) {
                prefecture = city.get("Prefecture").getAsString();
            }
        }
        return sponsored(items, "hospitals", prefecture, lang);
    }

    private static JsonObject hourRange(JsonObject duty, LocalDateTime[] window, Map<Integer, JsonObject> clinics) {
        StringJoiner greek = new StringJoiner(", ");
        StringJoiner english = new StringJoiner(", ");
        for (JsonElement id : duty.getAsJsonArray("Clinics")) {
            greek.add(clinics.get(id.getAsInt()).get("Description").getAsString());
            english.add(clinics.get(id.getAsInt()).get("EnglishDescription").getAsString());
        }
        JsonObject range = new JsonObject();
        range.add("HourRange", duty.get("Hours"));
        range.addProperty("Clinics", greek.toString());
        range.addProperty("EnglishClinics", english.toString());
        range.addProperty("EndsNextDay", !window[1].toLocalDate().equals(window[0].toLocalDate()));
        return range;
    }

    /** An id and a name, the name in the asked language, with the English one beside it. */
    private static JsonObject itemCity(JsonObject entry, String lang) {
        JsonObject item = copy(entry, "Id", "Description", "EnglishDescription");
        if ("en".equals(lang)) {
            item.add("Description", entry.get("EnglishDescription"));
        }
        return item;
    }

    // ---- EOPYY ----

    /** Region (a city, area or prefecture): the specialties of the EOPYY doctors there, as plain strings. */
    private static JsonElement eopyySpecialties(Map<String, String> q) {
        Set<String> specialties = new TreeSet<>(Collator.getInstance(new Locale("el")));
        for (JsonObject doctor : eopyyDoctors()) {
            if (named(q.get("Region"), doctor, "City", "Address_Region", "Address_Prefecture")) {
                specialties.add(doctor.get("Categories").getAsString());
            }
        }
        JsonArray items = new JsonArray();
        specialties.forEach(items::add);
        return ok(items);
    }

    // ---- details ----

    /**
     * The details service's answer (a DetailsItem) for a pharmacy or an EOPYY doctor (FreeListing)
     * or a sponsor (Sponsor) of this data, computed from its fields; null when the id is none of these.
     */
    static JsonObject details(String id, String type, String lang) {
        // list, id, type, then the fields of the name, street, postcode, region, prefecture and phone
        String[][] kinds = {
                {"pharmacies", "Id", "FreeListing", "CompanyTitle", "Address", "PostCode", "Region", "Prefecture", "PhoneNumber"},
                {"doctors", "URID", "FreeListing", "CompanyName", "Address_Street", "Address_PostCode", "Address_Region", "Address_Prefecture", "Phone"},
                {"sponsors", "Id", "Sponsor", "CompanyName", "Address", "PostCode", "Region", "Prefecture", "Phone"}};
        for (String[] kind : kinds) {
            for (JsonObject entry : list(kind[0])) {
                if (entry.get(kind[1]).getAsString().equals(id) && kind[2].equalsIgnoreCase(type)) {
                    JsonObject l = localized(entry, lang);
                    JsonObject basic = new JsonObject();
                    basic.addProperty("Id", Integer.parseInt(id));
                    basic.add("CompanyName", l.get(kind[3]));
                    basic.add("Profession", l.get("Categories"));
                    basic.add("Street", l.get(kind[4]));
                    basic.add("PostCode", l.get(kind[5]));
                    basic.add("Region", l.get(kind[6]));
                    basic.add("Prefecture", l.get(kind[7]));
                    basic.addProperty("Address", l.get(kind[4]).getAsString() + ", " + (l.has(kind[5]) ? l.get(kind[5]).getAsString() + " " : "") + l.get(kind[6]).getAsString());
                    basic.add("PhoneList", strings(l.get(kind[8])));
                    basic.add("WebSiteList", strings(l.get("WebSite")));
                    basic.add("CategoriesList", strings(l.get("Categories")));
                    basic.addProperty("HasCoords", l.has("PosY"));
                    basic.add("GisLat", l.get("PosY"));
                    basic.add("GisLon", l.get("PosX"));
                    basic.addProperty("ListingType", "Sponsor".equals(kind[2]) ? 3 : 1);
                    basic.add("LogoUrl", l.get("LogoPath"));
                    JsonObject extra = new JsonObject();
                    extra.add("CompanyDescription", l.get("CompanyDescr"));
                    if (l.has("Hours")) {
                        List<String> hours = new ArrayList<>();
                        l.getAsJsonArray("Hours").forEach(range -> hours.add(range.getAsString()));
                        extra.addProperty("WorkinhHours", String.join(", ", hours));
                    }
                    JsonObject item = new JsonObject();
                    item.add("BasicInfo", basic);
                    item.add("ExtraInfo", extra);
                    JsonArray items = new JsonArray();
                    items.add(item);
                    return ok(items);
                }
            }
        }
        return null;
    }

    /** A list of the one value, or an empty list without it. */
    private static JsonArray strings(JsonElement value) {
        JsonArray list = new JsonArray();
        if (value != null) {
            list.add(value);
        }
        return list;
    }

    // ---- postcodes and tax numbers ----

    /** Input: a five-digit postcode (a space allowed) gives its streets; an address gives its postcodes. */
    private static JsonElement postCodeSearch(Map<String, String> q) {
        String input = q.getOrDefault("Input", "").trim();
        String code = input.replace(" ", "");
        JsonArray items = new JsonArray();
        for (JsonObject street : list("postcodes")) {
            if (code.matches("[0-9]{5}") ? street.get("PostalCode").getAsString().equals(code) : onStreet(street, input)) {
                items.add(localized(street, lang(q)));
            }
        }
        return ok(items);
    }

    /** Whether every word of the address is in the street's name, area or prefecture, or is a house number in its range. */
    private static boolean onStreet(JsonObject street, String address) {
        String text = plain(street.get("Address").getAsString() + " " + street.get("Region").getAsString() + " " + street.get("Prefecture").getAsString());
        for (String word : plain(address).split("[\\s,.]+")) {
            if (word.matches("[0-9]+") ? !housed(street, Integer.parseInt(word)) : !text.contains(word)) {
                return false;
            }
        }
        return !address.isEmpty();
    }

    private static boolean housed(JsonObject street, int number) {
        String side = number % 2 == 1 ? "Mona" : "Zyga";
        return number >= street.get(side + "Apo").getAsInt() && number <= street.get(side + "Ews").getAsInt();
    }

    /** TaxCode: the registry's record of that tax number, or no item. */
    private static JsonElement taxCodeSearch(Map<String, String> q) {
        JsonArray items = new JsonArray();
        for (JsonObject company : list("companies")) {
            if (company.get("afm").getAsString().equals(q.getOrDefault("TaxCode", "").trim())) {
                items.add(company);
            }
        }
        return ok(items);
    }

    // ---- ferries ----

    /**
     * Type=Departure: the ports with departures; Type=Arrival&DepCode: the ports reached from
     * DepCode; Type=Route&DepCode&ArrCode&DepDate[&ArrDate]: the sailings from DepCode to ArrCode
     * ("all" for any) on DepDate (group Type 0) and, with ArrDate, back to DepCode on ArrDate
     * (group Type 1); a group without sailings is left out.
     */
    private static JsonElement ferryRoutes(Map<String, String> q) {
        String lang = lang(q);
        String from = q.get("DepCode");
        String to = q.get("ArrCode");
        switch (q.getOrDefault("Type", "")) {
            case "Departure":
                return ok(ports(sailing -> true, "From", lang));
            case "Arrival":
                return ok(ports(sailing -> port(sailing, "From", from), "To", lang));
            case "Route":
                JsonArray groups = new JsonArray();
                JsonObject out = routes(0, sailing -> port(sailing, "From", from) && ("all".equals(to) || port(sailing, "To", to)), q.get("DepDate"), lang);
                JsonObject back = q.get("ArrDate") == null ? null
                        : routes(1, sailing -> port(sailing, "To", from) && ("all".equals(to) || port(sailing, "From", to)), q.get("ArrDate"), lang);
                for (JsonObject group : new JsonObject[]{out, back}) {
                    if (group != null && group.getAsJsonArray("Routes").size() > 0) {
                        groups.add(group);
                    }
                }
                return ok(groups);
            default:
                return fail("Unknown Type");
        }
    }

    private static boolean port(JsonObject sailing, String end, String code) {
        return sailing.get(end).getAsString().equalsIgnoreCase(code);
    }

    /** The ports, in the asked language, at the given end ("From" or "To") of the chosen sailings. */
    private static JsonArray ports(Predicate<JsonObject> chosen, String end, String lang) {
        Set<String> codes = new HashSet<>();
        for (JsonObject sailing : list("sailings")) {
            if (chosen.test(sailing)) {
                codes.add(sailing.get(end).getAsString());
            }
        }
        JsonArray ports = new JsonArray();
        for (JsonObject port : list("ports")) {
            if (codes.contains(port.get("LatinDescription").getAsString())) {
                ports.add(localized(port, lang));
            }
        }
        return ports;
    }

    /** One group of routes: the chosen sailings that run on the date, by departure time. */
    private static JsonObject routes(int type, Predicate<JsonObject> chosen, String date, String lang) {
        LocalDate day = LocalDate.parse(date, FERRY_DAY);
        Map<String, String> names = new HashMap<>();
        for (JsonObject port : list("ports")) {
            names.put(port.get("LatinDescription").getAsString(), localized(port, lang).get("Description").getAsString());
        }
        List<JsonObject> sailings = new ArrayList<>();
        for (JsonObject sailing : list("sailings")) {
            if (chosen.test(sailing) && sailing.getAsJsonArray("Days").contains(new JsonPrimitive(day.getDayOfWeek().getValue()))) {
                sailings.add(sailing);
            }
        }
        sailings.sort(Comparator.comparing(sailing -> sailing.get("Departs").getAsString()));
        JsonArray routes = new JsonArray();
        for (JsonObject sailing : sailings) {
            LocalDateTime leaves = day.atTime(LocalTime.parse(sailing.get("Departs").getAsString()));
            LocalDateTime arrives = leaves.plusMinutes(sailing.get("Minutes").getAsLong());
            JsonObject route = new JsonObject();
            route.addProperty("Departure", names.get(sailing.get("From").getAsString()));
            route.addProperty("Arrival", names.get(sailing.get("To").getAsString()));
            route.addProperty("DepartureDate", "/Date(" + leaves.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + ")/");
            route.addProperty("DepartureTime", TIME.format(leaves));
            route.addProperty("ArrivalDate", "/Date(" + arrives.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + ")/");
            route.addProperty("ArrivalTime", TIME.format(arrives));
            route.add("ShipName", sailing.get("ShipName"));
            route.add("Company", sailing.get("Company"));
            routes.add(route);
        }
        JsonObject group = new JsonObject();
        group.addProperty("Type", type);
        group.add("Routes", routes);
        return group;
    }

    // ---- shared helpers ----

    private static List<JsonObject> list(String key) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : data("useful").getAsJsonObject().getAsJsonArray(key)) {
            items.add(item.getAsJsonObject());
        }
        return items;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject item = new JsonObject();
        for (String key : keys) {
            item.add(key, from.get(key));
        }
        return item;
    }

    /** Text compared without case, accents or surrounding spaces. */
    private static String plain(String text) {
        return Normalizer.normalize(text == null ? "" : text.trim().toLowerCase(new Locale("el")), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").replace('ς', 'σ');
    }

    /** Whether the wanted name is one of the item's fields, in Greek or in English. */
    private static boolean named(String wanted, JsonObject item, String... fields) {
        JsonObject english = item.has("en") ? item.getAsJsonObject("en") : new JsonObject();
        for (String field : fields) {
            for (JsonObject source : new JsonObject[]{item, english}) {
                if (source.has(field) && plain(source.get(field).getAsString()).equals(plain(wanted))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double distance(JsonObject item, double[] here) {
        return metres(here[0], here[1], item.get("PosY").getAsDouble(), item.get("PosX").getAsDouble());
    }

    private static void nearest(List<JsonObject> items, double[] here) {
        if (here != null) {
            items.sort(Comparator.comparingDouble(item -> distance(item, here)));
        }
    }

    /** Prefectures (A-Z) with their regions (A-Z), as the regions calls answer them. */
    private static JsonArray regions(List<JsonObject> places, String prefectureField, String regionField, String lang) {
        Map<String, Map<String, JsonObject>> prefectures = new TreeMap<>(Collator.getInstance(new Locale("el")));
        for (JsonObject place : places) {
            JsonObject local = localized(place, lang);
            JsonObject region = new JsonObject();
            region.add("Description", local.get(regionField));
            if (place.has("Greeklish" + regionField)) {
                region.add("GreeklishDescription", place.get("Greeklish" + regionField));
                region.add("GreeklishPrefecture", place.get("GreeklishPrefecture"));
            }
            prefectures.computeIfAbsent(local.get(prefectureField).getAsString(), name -> new TreeMap<>(Collator.getInstance(new Locale("el"))))
                    .put(local.get(regionField).getAsString(), region);
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Map<String, JsonObject>> prefecture : prefectures.entrySet()) {
            JsonArray regions = new JsonArray();
            prefecture.getValue().values().forEach(regions::add);
            JsonObject item = new JsonObject();
            item.addProperty("Prefecture", prefecture.getKey());
            item.add("Regions", regions);
            items.add(item);
        }
        return items;
    }

    /** The answer, with the area's sponsor for the prefecture when the data has one. */
    private static JsonObject sponsored(JsonArray items, String area, String prefecture, String lang) {
        JsonObject answer = ok(items);
        for (JsonObject sponsor : list("sponsors")) {
            if (prefecture != null && sponsor.get("Area").getAsString().equals(area) && named(prefecture, sponsor, "Prefecture")) {
                JsonObject local = localized(sponsor, lang);
                local.remove("Area");
                answer.getAsJsonObject("ItemsContainer").add("Sponsor", local);
                break;
            }
        }
        return answer;
    }

    /** The duty days to look at: the given day, or for this moment (null) yesterday and today. */
    private static List<LocalDate> dutyDays(LocalDate day) {
        return day != null ? Collections.singletonList(day) : Arrays.asList(LocalDate.now().minusDays(1), LocalDate.now());
    }

    private static boolean onDuty(JsonObject item, LocalDate day) {
        return Math.floorMod(day.toEpochDay(), item.get("Cycle").getAsLong()) == item.get("Turn").getAsLong();
    }

    /** "HH:mm-HH:mm" on the day; an end not after the start falls on the next day. */
    private static LocalDateTime[] window(String hours, LocalDate day) {
        String[] ends = hours.split("-");
        LocalDateTime start = day.atTime(LocalTime.parse(ends[0]));
        LocalDateTime end = day.atTime(LocalTime.parse(ends[1]));
        return new LocalDateTime[]{start, end.isAfter(start) ? end : end.plusDays(1)};
    }

    private static boolean covers(LocalDateTime[] window, LocalDateTime moment) {
        return !moment.isBefore(window[0]) && moment.isBefore(window[1]);
    }
}
