/*
 * Part of the stand-in for the app's web services (see DirectoryServer): the events service's
 * cinema and theatre calls (/api/Movies/..., /api/Theaters/...), answered as bare JSON from the
 * small programme in stubs/data/events.json. The programme's week is today and the six days after
 * it: a show's Days are counted from today, and Premiere is the first day counted the same way (an
 * event is new when it premiered in the last seven days or premieres this week).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.DirectoryServer.data;
import static server.DirectoryServer.lang;
import static server.DirectoryServer.localized;

public class EventsCalls {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** The date an Event call asks from. */
    private static final DateTimeFormatter ASKED = DateTimeFormatter.ofPattern("yyyyMMdd");

    static void register(DirectoryServer s) {
        for (String kind : new String[]{"Movies", "Theaters"}) {
            s.add("api/" + kind + "/ActiveCitiesForCurrentWeek", q -> cities(kind, lang(q)));
            s.add("api/" + kind + "/NewEventsForCurrentWeek", q -> events(kind, q, true));
            s.add("api/" + kind + "/Event", q -> event(kind, q));
        }
        s.add("api/Movies/AllEventsForCurrentWeek", q -> events("Movies", q, false));
        s.add("api/Theaters/AllLightEventsForCurrentWeek", q -> events("Theaters", q, false));
    }

    /** One showing: where and when. */
    private static class Show {
        final JsonObject venue;
        final LocalDateTime start;

        Show(JsonObject venue, LocalDateTime start) {
            this.venue = venue;
            this.start = start;
        }
    }

    /** The cities with a show of this kind this week. */
    private static JsonElement cities(String kind, String lang) {
        JsonArray items = new JsonArray();
        for (JsonObject city : list("cities")) {
            boolean active = false;
            boolean hasNew = false;
            for (JsonObject event : list(kind)) {
                if (!shows(event, city, LocalDate.now()).isEmpty()) {
                    active = true;
                    hasNew |= isNew(event);
                }
            }
            if (active) {
                JsonObject local = localized(city, lang);
                JsonObject item = new JsonObject();
                item.add("Id", local.get("Id"));
                item.add("Description", local.get("Description"));
                item.add("LatinDescription", local.get("LatinDescription"));
                item.addProperty("Locale", lang);
                item.addProperty("UniqueId", local.get("LatinDescription").getAsString().toLowerCase());
                item.addProperty("HasNewEvents", hasNew);
                items.add(item);
            }
        }
        return items;
    }

    /** latinCity: the events shown there this week (only the new ones when asked), without timetable. */
    private static JsonElement events(String kind, Map<String, String> q, boolean onlyNew) {
        JsonObject city = city(q.get("latinCity"));
        JsonArray items = new JsonArray();
        if (city == null) {
            return items;
        }
        for (JsonObject event : list(kind)) {
            List<Show> shows = shows(event, city, LocalDate.now());
            if (!shows.isEmpty() && (!onlyNew || isNew(event))) {
                JsonObject item = common(event, kind, "EventID", "EventUniqueID", lang(q));
                item.add("LocationName", localized(shows.get(0).venue, lang(q)).get("Name"));
                item.add("TimeTableLocations", new JsonArray());
                items.add(item);
            }
        }
        return items;
    }

    /**
     * latinCity, eventEncodedName and date (yyyyMMdd): the event with its shows in that city from
     * that date on, one timetable row per show; null when the city does not show it this week.
     */
    private static JsonElement event(String kind, Map<String, String> q) {
        JsonObject city = city(q.get("latinCity"));
        for (JsonObject event : list(kind)) {
            if (city != null && event.get("EncodedTitle").getAsString().equalsIgnoreCase(q.get("eventEncodedName"))
                    && !shows(event, city, LocalDate.now()).isEmpty()) {
                JsonObject item = common(event, kind, "EventId", "EventUniqueId", lang(q));
                JsonArray timetable = new JsonArray();
                for (Show show : shows(event, city, LocalDate.parse(q.get("date"), ASKED))) {
                    long id = event.get("Id").getAsLong() * 1000 + timetable.size() + 1;
                    JsonObject time = new JsonObject();
                    time.addProperty("Id", id);
                    time.addProperty("PureDate", show.start.toLocalDate().toString());
                    time.addProperty("StartDate", STAMP.format(show.start));
                    time.addProperty("EndDate", STAMP.format(show.start.plusMinutes(event.get("Minutes").getAsLong())));
                    JsonObject row = new JsonObject();
                    row.addProperty("Id", id);
                    row.add("TimeTable", time);
                    row.add("Location", location(show.venue, city, lang(q)));
                    row.add("Event", event.get("EncodedTitle"));
                    timetable.add(row);
                }
                item.add("TimeTableLocations", timetable);
                return item;
            }
        }
        return JsonNull.INSTANCE;
    }

    /** The fields the list and detail answers share; the two name their id fields differently. */
    private static JsonObject common(JsonObject event, String kind, String idField, String uniqueIdField, String lang) {
        JsonObject local = localized(event, lang);
        JsonObject item = new JsonObject();
        item.add("Id", event.get("Id"));
        item.addProperty(idField, kind.charAt(0) + event.get("Id").getAsString());
        item.addProperty(uniqueIdField, kind.toLowerCase() + "-" + event.get("EncodedTitle").getAsString());
        item.addProperty("Locale", lang);
        for (String key : new String[]{"Title", "LatinTitle", "Summary", "LightSummary", "EncodedTitle"}) {
            item.add(key, local.get(key));
        }
        item.add("PureTitle", local.get("Title"));
        for (String score : new String[]{"Imdb", "Metacritics"}) {
            item.addProperty("Has" + score + "Score", event.has(score + "Score"));
            item.addProperty(score + "Score", event.has(score + "Score") ? event.get(score + "Score").getAsString() : "0");
        }
        JsonArray media = new JsonArray();
        if (event.has("Image")) {
            media.add(medium(event, "Image", local, 1));
        }
        item.add("Media", media);
        item.addProperty("HasTrailer", event.has("Trailer"));
        item.add("Trailer", event.has("Trailer") ? medium(event, "Trailer", local, 2) : JsonNull.INSTANCE);
        JsonObject category = localized(event.getAsJsonObject("Category"), lang);
        category.addProperty("Locale", lang);
        item.add("Category", category);
        return item;
    }

    private static JsonObject medium(JsonObject event, String field, JsonObject local, int type) {
        JsonObject medium = new JsonObject();
        medium.add("Id", event.get("Id"));
        medium.add("Url", event.get(field));
        medium.add("Description", local.get("Title"));
        medium.addProperty("Type", type);
        return medium;
    }

    private static JsonObject location(JsonObject venue, JsonObject city, String lang) {
        JsonObject local = localized(venue, lang);
        JsonObject location = new JsonObject();
        for (String key : new String[]{"Id", "Name", "MultiPlex", "Area", "Street", "PostalCode", "Latitude", "Longitude"}) {
            location.add(key, local.get(key));
        }
        location.addProperty("LocationUniqueId", "venue-" + venue.get("Id").getAsString());
        location.add("City", localized(city, lang).get("Description"));
        location.addProperty("Locale", lang);
        JsonArray phones = new JsonArray();
        for (JsonElement number : venue.getAsJsonArray("Phones")) {
            JsonObject phone = new JsonObject();
            phone.addProperty("Id", phones.size() + 1);
            phone.add("Description", number);
            phones.add(phone);
        }
        location.add("Phones", phones);
        location.addProperty("BelongToMultiplex", !venue.get("MultiPlex").getAsString().isEmpty());
        return location;
    }

    /** The event's shows this week in the city's venues, from the given day on. */
    private static List<Show> shows(JsonObject event, JsonObject city, LocalDate from) {
        List<Show> shows = new ArrayList<>();
        for (JsonElement element : event.getAsJsonArray("Shows")) {
            JsonObject show = element.getAsJsonObject();
            JsonObject venue = venue(show.get("Venue").getAsInt());
            if (venue.get("City").getAsInt() != city.get("Id").getAsInt()) {
                continue;
            }
            for (JsonElement offset : show.getAsJsonArray("Days")) {
                LocalDate day = LocalDate.now().plusDays(offset.getAsLong());
                for (JsonElement time : show.getAsJsonArray("Times")) {
                    if (!day.isBefore(from)) {
                        shows.add(new Show(venue, day.atTime(LocalTime.parse(time.getAsString()))));
                    }
                }
            }
        }
        return shows;
    }

    private static boolean isNew(JsonObject event) {
        return event.get("Premiere").getAsInt() > -7;
    }

    /** The city whose Latin name is given (any case), or null. */
    private static JsonObject city(String latinName) {
        for (JsonObject city : list("cities")) {
            if (city.get("LatinDescription").getAsString().equalsIgnoreCase(latinName)) {
                return city;
            }
        }
        return null;
    }

    private static JsonObject venue(int id) {
        for (JsonObject venue : list("venues")) {
            if (venue.get("Id").getAsInt() == id) {
                return venue;
            }
        }
        throw new IllegalStateException("no venue " + id);
    }

    private static List<JsonObject> list(String key) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : data("events").getAsJsonObject().getAsJsonArray(key)) {
            items.add(item.getAsJsonObject());
        }
        return items;
    }
}
