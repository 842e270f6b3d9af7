/*
 * Drives the useful-information tab end to end under Robolectric: each test gets a fresh AppRun
 * with the device at one Athens coordinate, then walks menus, lists, dropdowns and date pickers
 * the way a user would. It checks both what the screens render and the last request each call sent
 * to the replacement server. The helpers fall into two groups. The step helpers (menu, open, tap,
 * choose, pick, search, chooseTime, clinic) click and then settle the run. The reader helpers
 * (rows, pharmacies, hospitals, request, map) turn views and requests into strings for the
 * assertions. A list row is compared as its visible texts joined by "|", so rows are found by
 * their first text.
 */
package gr.syroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import gr.syroza.activities.DetailScreenActivity;
import gr.syroza.activities.HomeScreenActivity;
import gr.syroza.activities.UsefulCinemaRegions;
import gr.syroza.activities.UsefulEoppyDoctors;
import gr.syroza.activities.UsefulFerryRoutesActivity;
import gr.syroza.activities.UsefulFuelsActivity;
import gr.syroza.activities.UsefulHospitalRegions;
import gr.syroza.activities.UsefulPharmaciesActivity;
import gr.syroza.activities.UsefulSearchAfm;
import gr.syroza.activities.UsefulSearchTk;
import gr.syroza.activities.UsefulTheaterRegions;

/** The useful-information jobs, each from the useful tab through the screens and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class UsefulTest {

    /**
     * Names of the three pharmacies in the server's duty answers; rows are found by these as their
     * first text, so a change in the fixture data must be mirrored here.
     */
    private static final String PAPADOPOULOU = "Φαρμακείο Μαρίας Παπαδοπούλου";
    private static final String GEORGIOU = "Φαρμακείο Νίκου Γεωργίου";
    private static final String KONSTANTINOU = "Φαρμακείο Ελένης Κωνσταντίνου";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // A new run per test keeps run.server.requests() limited to this test, which the request
        // counts and the "last request" lookups rely on.
        run = new AppRun();
        // The distances asserted below, such as "525 m" and "526 m", are measured from this
        // position.
        AppRun.moveTo(37.9755, 23.7348);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        Activity menu = menu();
        int[] buttons = {R.id.pharmacy_button, R.id.hospital_button, R.id.doctors_button, R.id.cinema_button, R.id.theater_button,
                R.id.anazitisi_tk_button, R.id.afm_button, R.id.fuels_button, R.id.ferries_button};
        Class<?>[] screens = {UsefulPharmaciesActivity.class, UsefulHospitalRegions.class, UsefulEoppyDoctors.class, UsefulCinemaRegions.class,
                UsefulTheaterRegions.class, UsefulSearchTk.class, UsefulSearchAfm.class, UsefulFuelsActivity.class, UsefulFerryRoutesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Robolectric's getNextStartedActivity removes the intent it returns, so each pass
            // reads exactly the activity its own click started.
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void dutyPharmaciesNearTheDeviceNowTodayAndTomorrow() {
        Activity screen = open(menu(), R.id.pharmacy_button);
        AppRun.settle();
        assertTrue(request("PharmacyDuties").endsWith("&DaysToAdd=-1"));
        LocalTime now = LocalTime.now();
        List<String> rows = pharmacies(screen);
        for (String row : rows) {
            // The third text of a pharmacy row is its hours, so every pharmacy listed for "now"
            // must be open at the current time.
            assertTrue(row, covers(row.split("\\|")[2], now));
        }
        // The night pharmacy's hours run from 21:00 to 08:00, so it is listed for "now" only in
        // that window; for example, at 22:30 night is true and its row must appear.
        boolean night = now.getHour() >= 21 || now.getHour() < 8;
        assertEquals(night, contains(rows, KONSTANTINOU));
        assertEquals(rows.isEmpty(), noResults(screen));

        List<String> today = time(screen, 1);
        assertTrue(request("PharmacyDuties").endsWith("&DaysToAdd=0"));
        List<String> tomorrow = time(screen, 2);
        // The night pharmacy is on duty every day, the other two take turns day by day.
        assertTrue(contains(today, KONSTANTINOU) && contains(tomorrow, KONSTANTINOU));
        // Exactly one of the two days lists the alternating pharmacy, and the next line checks
        // that the other day pharmacy fills the opposite day.
        assertTrue(contains(today, PAPADOPOULOU) != contains(tomorrow, PAPADOPOULOU));
        assertTrue(contains(today, GEORGIOU) == contains(tomorrow, PAPADOPOULOU));
        // When the wanted pharmacy is on today's list, the screen is switched back from tomorrow
        // to today, so the list on screen matches withPapadopoulou; the row index and marker count
        // below depend on that.
        List<String> withPapadopoulou = contains(today, PAPADOPOULOU) ? time(screen, 1) : tomorrow;
        String row = withPapadopoulou.get(indexOf(withPapadopoulou, PAPADOPOULOU));
        // The list row shows both hour ranges joined by " & ", the phone, and the distance from
        // the device position.
        assertTrue(row, row.contains("08:00-14:00 & 17:30-21:00|") && row.contains("2103611234") && row.contains("|525 m|"));
        assertTrue(row.contains("Σκουφά 20, Κολωνάκι, 10673, Αττική"));

        // The answer's sponsor heads the list and opens its details.
        View header = sponsorHeader(screen);
        assertTrue(AppRun.screenText(header).contains("Ιατρικά Είδη Αττικής"));
        header.performClick();
        // The sponsor's details open in a new activity, which next follows from the pharmacy
        // screen.
        Activity sponsor = AppRun.next(screen);
        AppRun.settle();
        assertTrue(AppRun.screenText(sponsor.getWindow().getDecorView()).contains("Πατησίων 100, Αθήνα"));

        // A row's map button opens the map on that pharmacy; a row opens its details.
        ListView list = screen.findViewById(R.id.resultList);
        int index = indexOf(withPapadopoulou, PAPADOPOULOU);
        // The map button belongs to the row at index, so the map should open centred on that
        // pharmacy, with its info window up.
        list.getAdapter().getView(index, null, list).findViewById(R.id.map_button).performClick();
        AppRun.settle();
        GoogleMap map = map(screen);
        // The map has one marker per pharmacy on the chosen day's list, not only one for the
        // tapped row.
        assertEquals(withPapadopoulou.size(), map.getMarkers().size());
        assertTrue(AppRun.screenText(map.getInfoWindowView()).contains(PAPADOPOULOU));
        map.clickInfoWindow();
        Activity details = AppRun.next(screen);
        AppRun.settle();
        String text = AppRun.screenText(details.getWindow().getDecorView());
        // The details screen formats the address as street, postcode then area, and joins the hour
        // ranges with a comma, unlike the list row.
        assertTrue(text, text.contains(PAPADOPOULOU) && text.contains("Σκουφά 20, 10673 Κολωνάκι") && text.contains("08:00-14:00, 17:30-21:00"));
        // The details are fetched by the listing id carried by the tapped pharmacy.
        assertTrue(request("FreeListingDetails").contains("RequestID=700101"));
    }

    @Test
    public void dutyPharmaciesByRegion() {
        Activity pharmacies = open(menu(), R.id.pharmacy_button);
        AppRun.settle();
        // On the pharmacy screen the near-me button opens the prefecture list; a prefecture then
        // leads to its regions.
        Activity prefectures = open(pharmacies, R.id.near_me_button);
        AppRun.settle();
        Activity regions = tap(prefectures, "Αττική");
        Activity screen = tap(regions, "Κολωνάκι");
        AppRun.settle();
        assertEquals("Κολωνάκι", text(screen, R.id.near_me_text));
        // A region screen starts on "today" (When=today), not on "now" like the near-me screen,
        // and it sends the region in Latin letters.
        assertTrue(request("PharmacyDutiesByRegion"), request("PharmacyDutiesByRegion").endsWith("&Region=Kolonaki&When=today"));
        List<String> today = pharmacies(screen);
        List<String> tomorrow = time(screen, 2);
        assertTrue(request("PharmacyDutiesByRegion").endsWith("&Region=Kolonaki&When=tomorrow"));
        // Kolonaki's one pharmacy is on duty every other day.
        assertEquals(1, today.size() + tomorrow.size());
        assertTrue(contains(today, PAPADOPOULOU) || contains(tomorrow, PAPADOPOULOU));
        time(screen, 0);
        assertTrue(request("PharmacyDutiesByRegion").endsWith("&Region=Kolonaki&When=now"));

        // On the map tab, the day with no pharmacy on duty shows an empty map; the region's map
        // needs no location allowed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        chooseTime(screen, today.isEmpty() ? 2 : 1);
        screen.findViewById(R.id.map_button).performClick();
        AppRun.settle();
        assertEquals(1, map(screen).getMarkers().size());
        chooseTime(screen, today.isEmpty() ? 1 : 2);
        assertTrue(map(screen).getMarkers().isEmpty());
    }

    @Test
    public void aPharmacyWithoutAPositionShowsNoDistance() {
        // The trailing space lets the time be appended directly, giving "dd/MM/yyyy HH:mm:ss" as
        // the duty times below expect.
        String today = DateTimeFormatter.ofPattern("dd/MM/yyyy ").format(LocalDate.now());
        JsonArray items = new JsonArray();
        // The first pharmacy has no position and the second has one; a null passed to Gson's
        // addProperty is stored as JSON null, so the position fields are present but null.
        for (String[] pharmacy : new String[][]{{"700901", "Φαρμακείο Χωρίς Θέση", null}, {"700902", "Φαρμακείο Με Θέση", "37.9787"}}) {
            JsonObject item = new JsonObject();
            item.addProperty("Id", pharmacy[0]);
            item.addProperty("CompanyTitle", pharmacy[1]);
            item.addProperty("Address", "Σκουφά 20");
            item.addProperty("PhoneNumber", "2103611234");
            item.addProperty("PosY", pharmacy[2]);
            item.addProperty("PosX", pharmacy[2] == null ? null : "23.7392");
            // On-duty hours span the whole current day, so both rows stay in the "now" list at any
            // test hour.
            item.addProperty("StartsAt", today + "00:00:00");
            item.addProperty("EndsAt", today + "23:59:00");
            item.addProperty("StartsAt2", "");
            item.addProperty("EndsAt2", "");
            items.add(item);
        }
        // Sets these two items as the PharmacyDuties answer before the screen asks for it.
        run.answerItems("mobileServices/json/PharmacyDuties", items);

        Activity screen = open(menu(), R.id.pharmacy_button);
        AppRun.settle();
        List<String> rows = pharmacies(screen);
        // Without a position, the row shows "N/A km" in place of a distance and still keeps its
        // place first.
        assertTrue(rows.toString(), rows.get(0).startsWith("Φαρμακείο Χωρίς Θέση|") && rows.get(0).contains("|N/A km|"));
        assertTrue(rows.toString(), rows.get(1).startsWith("Φαρμακείο Με Θέση|") && rows.get(1).contains("|525 m|"));
    }

    @Test
    public void fuelPricesSortedAsListAndMapByTypeAndRegion() {
        Activity screen = open(menu(), R.id.fuels_button);
        AppRun.settle();
        // The fuel screen starts on fuel type code 1.
        assertTrue(request("GasStationsGeo").endsWith("&FuelType=1"));
        List<String> byPrice = rows(screen.findViewById(R.id.resultList));
        assertEquals(4, byPrice.size());
        // The price order starts with the station priced at 1,799 € (comma decimal) and ends with
        // the Kifisias station.
        assertTrue(byPrice.get(0), byPrice.get(0).startsWith("Πρατήριο Λιμένος|") && byPrice.get(0).contains("|1,799 €|"));
        assertTrue(byPrice.get(3).startsWith("Πρατήριο Κηφισίας|"));
        screen.findViewById(R.id.sort_distance).performClick();
        AppRun.settle();
        List<String> byDistance = rows(screen.findViewById(R.id.resultList));
        assertTrue(byDistance.get(0).startsWith("Πρατήριο Βασιλείου|") && byDistance.get(1).startsWith("Πρατήριο Μαυρίδη|"));

        // Each fuel type asks for its code and shows the stations that sell it, still by distance.
        String[] codes = {"1", "2", "6", "4", "5"};
        int[] counts = {4, 3, 2, 4, 2};
        // The loop starts at row 1 because row 0 (code 1) is already shown from the screen's first
        // load.
        for (int i = 1; i < codes.length; i++) {
            screen.findViewById(R.id.fuel_type_button).performClick();
            shown().performItemClick(i);
            AppRun.settle();
            assertTrue(request("GasStationsGeo").endsWith("&FuelType=" + codes[i]));
            assertEquals(counts[i], rows(screen.findViewById(R.id.resultList)).size());
        }
        // After the loop the last type, code 5, is shown; its nearest station is first at 1,299 €,
        // so the distance order survived each type change.
        List<String> heating = rows(screen.findViewById(R.id.resultList));
        assertTrue(heating.get(0).startsWith("Πρατήριο Βασιλείου|") && heating.get(0).contains("|1,299 €|"));

        screen.findViewById(R.id.map_button).performClick();
        AppRun.settle();
        // The map view hides the sort options, and the two markers match the two code-5 stations.
        assertEquals(View.GONE, screen.findViewById(R.id.sort_options).getVisibility());
        assertEquals(2, map(screen).getMarkers().size());
        screen.findViewById(R.id.map_button).performClick();
        AppRun.settle();
        ListView list = screen.findViewById(R.id.resultList);
        // With the list back, tapping row 1 shows that station's info window on the map, so
        // map(screen) finds the map fragment again.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppRun.settle();
        assertTrue(AppRun.screenText(map(screen).getInfoWindowView()).contains("Πρατήριο Λιμένος"));

        Activity prefectures = open(screen, R.id.near_me_button);
        AppRun.settle();
        Activity region = tap(tap(prefectures, "Αττική"), "Μαρούσι");
        AppRun.settle();
        // A region screen uses the GasStations call with the Greek region name, and asks for type
        // 1 again rather than the type chosen on the near-me screen.
        assertTrue(request("GasStations").endsWith("&Region=Μαρούσι&FuelType=1"));
        assertEquals("Μαρούσι", text(region, R.id.near_me_text));
        List<String> marousi = rows(region.findViewById(R.id.resultList));
        assertEquals(1, marousi.size());
        assertTrue(marousi.get(0).startsWith("Πρατήριο Κηφισίας|"));
        // The region's map needs no location allowed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        region.findViewById(R.id.map_button).performClick();
        AppRun.settle();
        assertEquals(1, map(region).getMarkers().size());
    }

    @Test
    public void hospitalsOnDutyByCityClinicAndDay() {
        Activity cities = open(menu(), R.id.hospital_button);
        AppRun.settle();
        Activity screen = tap(cities, "Αθήνα");
        AppRun.settle();
        String[] turns = {"Γενικό Νοσοκομείο «Ο Άγιος Λουκάς»", "Γενικό Νοσοκομείο «Η Αγία Ελένη»"};
        List<String> today = hospitals(screen);
        // The first city tapped is sent as CityID=1, and the default clinic as ClinicID=1; the
        // screen starts on today, with the date as dd/MM/yyyy.
        assertTrue(request("HospitalDuties").endsWith("&CityID=1&ClinicID=1&Date=" + LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
        // The two general hospitals take turns for internal medicine, from 08:00 to 08:00.
        assertEquals(1, today.size());
        assertTrue(today.get(0), today.get(0).contains("|08:00-08:00|Παθολογική, Χειρουργική, Καρδιολογική"));
        chooseTime(screen, 2);
        List<String> tomorrow = hospitals(screen);
        assertEquals(1, tomorrow.size());
        // Whichever hospital has today, the other one must have tomorrow.
        assertTrue(contains(today, turns[0]) ? contains(tomorrow, turns[1]) : contains(today, turns[1]) && contains(tomorrow, turns[0]));
        chooseTime(screen, 0);
        // The "now" row sends Date=null rather than a date.
        assertTrue(request("HospitalDuties").endsWith("&Date=null"));
        List<String> now = hospitals(screen);
        assertEquals(1, now.size());
        // Turns change at 08:00, so before 08:00 "now" still belongs to the turn that began
        // yesterday, which is tomorrow's hospital. For example, at 06:00 with turns[0] on today,
        // "now" shows turns[1]; at 10:00 it shows turns[0].
        assertTrue(contains(now, LocalTime.now().getHour() < 8 ? turns[contains(today, turns[0]) ? 1 : 0] : turns[contains(today, turns[0]) ? 0 : 1]));

        // Another clinic keeps the chosen time; the children's hospital keeps paediatrics every
        // day and shows the first of its phones.
        clinic(screen, "Οφθαλμολογική");
        // The eye clinic is sent as ClinicID=6, and Date=null shows that the "now" choice carried
        // over.
        assertTrue(request("HospitalDuties").endsWith("&ClinicID=6&Date=null"));
        assertEquals(screen.getString(R.string.time_now_label), text(screen, R.id.time_text));
        chooseTime(screen, 1);
        clinic(screen, "Παιδιατρική");
        assertEquals("Παιδιατρική", text(screen, R.id.clinics_text));
        List<String> paediatrics = hospitals(screen);
        assertEquals(1, paediatrics.size());
        // hospitals() has already removed the call label, so the row ends with the first phone
        // number.
        assertTrue(paediatrics.get(0), paediatrics.get(0).startsWith("Νοσοκομείο Παίδων «Η Παναγία»|Μεσογείων 24, Γουδή|") && paediatrics.get(0).endsWith("|2107703000"));

        // Thessaloniki's answers carry a sponsor: each slides the banner up to the same place.
        Activity thessaloniki = tap(cities, "Θεσσαλονίκη");
        for (int row = 1; row <= 2; row++) {
            chooseTime(thessaloniki, row);
            // The two-second idle lets each banner slide finish before the next time choice or the
            // final check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // The offset is -120 after two answers, not twice that, so a second answer moves the
        // banner to the same place instead of further.
        assertEquals(-120f, sponsorHeader(thessaloniki).getTranslationY(), 0);
    }

    @Test
    public void eopyyDoctorsNearTheDeviceAndByRegionFilteredBySpecialty() {
        Activity screen = open(menu(), R.id.doctors_button);
        AppRun.settle();
        List<String> near = rows(screen.findViewById(R.id.resultList));
        // Seven doctors are listed nearest first; the nearest is 526 m from the device position.
        assertEquals(7, near.size());
        assertTrue(near.get(0), near.get(0).startsWith("Γεώργιος Νικολάου|") && near.get(0).endsWith("|526 m"));
        assertTrue(near.get(1).startsWith("Ελένη Μαρκοπούλου|"));
        // The specialty list is asked for by the region's name, here Αθήνα for the device
        // position.
        assertTrue(request("EOPYYSpecialtiesByRegion").endsWith("&Region=Αθήνα"));
        screen.findViewById(R.id.eidikotites_button).performClick();
        ListPopupWindow specialties = shown();
        assertEquals(3, specialties.getListView().getAdapter().getCount());
        specialties.performItemClick(indexOf(rows(specialties.getListView()), "Παιδίατρος"));
        AppRun.settle();
        // Choosing a specialty searches for its name followed by " ΕΟΠΥΥ" with CustomFilters=true,
        // and the list narrows to that specialty's one doctor.
        assertTrue(request("GeoSearch").endsWith("&What=Παιδίατρος ΕΟΠΥΥ&CustomFilters=true"));
        assertEquals("Παιδίατρος", text(screen, R.id.eidikotites_text));
        List<String> paediatricians = rows(screen.findViewById(R.id.resultList));
        assertEquals(1, paediatricians.size());
        assertTrue(paediatricians.get(0).startsWith("Κώστας Δημητρίου|"));
        screen.findViewById(R.id.map_button).performClick();
        AppRun.settle();
        GoogleMap map = map(screen);
        assertEquals(1, map.getMarkers().size());
        // Clicking the marker first brings up its info window, and clicking that window opens the
        // doctor's details.
        map.clickMarker(map.getMarkers().get(0));
        map.clickInfoWindow();
        Activity details = AppRun.next(screen);
        AppRun.settle();
        assertTrue(AppRun.screenText(details.getWindow().getDecorView()).contains("Λεωφ. Αλεξάνδρας 96, 11473 Αμπελόκηποι"));

        Activity prefectures = open(screen, R.id.near_me_button);
        AppRun.settle();
        Activity region = tap(tap(prefectures, "Θεσσαλονίκη"), "Καλαμαριά");
        AppRun.settle();
        assertEquals("Καλαμαριά", text(region, R.id.near_me_text));
        List<String> kalamaria = rows(region.findViewById(R.id.resultList));
        assertEquals(1, kalamaria.size());
        assertTrue(kalamaria.get(0), kalamaria.get(0).startsWith("Μαρία Χατζή|Ορθοπαιδικός"));
        region.findViewById(R.id.eidikotites_button).performClick();
        // In Kalamaria the specialty dropdown offers one entry, against three near the device.
        assertEquals(1, shown().getListView().getAdapter().getCount());
    }

    @Test
    public void postcodeSearchByAddressAndByCode() {
        Activity screen = open(menu(), R.id.anazitisi_tk_button);
        EditText zip = screen.findViewById(R.id.zip);
        // Searching with the empty field must send nothing, so the request count before and after
        // has to match.
        int before = run.server.requests().size();
        zip.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle();
        assertEquals(before, run.server.requests().size());

        assertEquals(View.VISIBLE, search(zip, "Σταδίου 40").getVisibility());
        List<String> stadiou = rows(screen.findViewById(R.id.resultList));
        assertEquals(2, stadiou.size());
        assertEquals("10559|Σταδίου, Αθήνα, Αττική", stadiou.get(1));
        assertEquals(screen.getString(R.string.useful_search_tk_result_number) + " 1", text(screen, R.id.result_number));
        search(zip, "10564");
        List<String> code = rows(screen.findViewById(R.id.resultList));
        assertEquals(3, code.size());
        assertTrue(code.contains("10564|Πανεπιστημίου, Αθήνα, Αττική"));
        // An unknown street shows the no-results fragment and a count of 0.
        search(zip, "Ανύπαρκτη");
        assertTrue(noResults(screen));
        assertEquals(screen.getString(R.string.useful_search_tk_result_number) + " 0", text(screen, R.id.result_number));
    }

    @Test
    public void taxNumberSearch() {
        Activity screen = open(menu(), R.id.afm_button);
        EditText afm = screen.findViewById(R.id.afm);
        search(afm, "045678912");
        assertTrue(request("TaxCodeSearch").endsWith("&TaxCode=045678912"));
        String shown = AppRun.screenText(screen.findViewById(R.id.result_layout));
        assertTrue(shown, shown.contains("ΚΑΦΕΝΕΙΟ Η ΠΛΑΤΕΙΑ") && shown.contains("ΜΑΙΖΩΝΟΣ 50, 26221, ΠΑΤΡΑ") && shown.contains("2019-12-31"));
        // The result shows the inactive status text taken from the app's own strings.
        assertTrue(shown.contains(screen.getString(R.string.useful_search_afm_status_inactive)));
        assertFalse(noResults(screen));
        search(afm, "123456789");
        assertTrue(noResults(screen));
        // For an unknown number the no-results fragment shows and the earlier result layout is
        // hidden, not left with the old company.
        assertEquals(View.GONE, screen.findViewById(R.id.result_layout).getVisibility());
    }

    @Test
    public void ferryRoutesOutboundAndReturnDayByDay() {
        Activity form = open(menu(), R.id.ferries_button);
        AppRun.settle();
        form.findViewById(R.id.search_button).performClick();
        // Searching with no departure chosen only shows a toast; no results screen is started.
        assertEquals(form.getString(R.string.useful_ferry_routes_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        choose(form, R.id.departure_button, "Πειραιάς");
        form.findViewById(R.id.arrival_button).performClick();
        ListPopupWindow arrivals = shown();
        // From Piraeus, four arrivals are offered.
        assertEquals(4, arrivals.getListView().getAdapter().getCount());
        arrivals.performItemClick(indexOf(rows(arrivals.getListView()), "Νάξος"));
        // Piraeus-Naxos sails on Mondays, Wednesdays and Fridays; back on Tuesdays, Thursdays and Saturdays.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        // The tags name the DatePicker dialog fragments that pick() looks up.
        pick(form, R.id.departure_date, "Date Picker Departure", monday);
        pick(form, R.id.arrival_date, "Date Picker Arrival", monday.plusDays(1));
        // The chosen date is shown as day/month/year without zero padding.
        assertEquals(monday.getDayOfMonth() + "/" + monday.getMonthValue() + "/" + monday.getYear(), text(form, R.id.departure_date));
        Activity results = open(form, R.id.search_button);
        AppRun.settle();
        // The request sends the departure and return dates as year-month-day without zero padding.
        assertTrue(request("FerryRoutes").endsWith("&DepCode=PIRAEUS&ArrCode=NAXOS&DepDate=" + monday.getYear() + "-" + monday.getMonthValue() + "-" + monday.getDayOfMonth()
                + "&ArrDate=" + monday.plusDays(1).getYear() + "-" + monday.plusDays(1).getMonthValue() + "-" + monday.plusDays(1).getDayOfMonth()));
        List<String> outbound = rows(results.findViewById(R.id.resultList));
        assertEquals(2, outbound.size());
        // Outbound rows begin with the day of the month, then the times, the route, the ship, the
        // line and the travel time.
        assertTrue(outbound.get(0), outbound.get(0).startsWith(monday.getDayOfMonth() + "|") && outbound.get(0).contains("|17:00|22:30|Πειραιάς - Νάξος|Νήσος Νάξος|Κυκλαδικές Γραμμές|5 ώρες, 30 λεπτά"));
        results.findViewById(R.id.arrival).performClick();
        assertTrue(rows(results.findViewById(R.id.resultList)).get(0).contains("|08:00|13:30|Νάξος - Πειραιάς|"));

        // The next return day has no sailing back: the return tab empties, the outbound stays.
        results.findViewById(R.id.next_day).performClick();
        AppRun.settle();
        assertTrue(request("FerryRoutes").endsWith("&ArrDate=" + monday.plusDays(2)));
        assertEquals(View.GONE, results.findViewById(R.id.resultList).getVisibility());
        assertTrue(noResults(results));
        results.findViewById(R.id.departure).performClick();
        assertEquals(View.VISIBLE, results.findViewById(R.id.resultList).getVisibility());
        assertTrue(rows(results.findViewById(R.id.resultList)).get(0).contains("|Πειραιάς - Νάξος|"));
        // The day before (a Sunday) has no sailing either way: the answer is empty.
        results.findViewById(R.id.prev_day).performClick();
        AppRun.settle();
        assertTrue(request("FerryRoutes").endsWith("&DepDate=" + monday.minusDays(1) + "&ArrDate=" + monday.plusDays(2)));
        assertEquals(View.GONE, results.findViewById(R.id.resultList).getVisibility());
        // Back to Tuesday's return: the answer has the return group alone, shown on its own tab.
        results.findViewById(R.id.arrival).performClick();
        results.findViewById(R.id.prev_day).performClick();
        AppRun.settle();
        assertEquals(View.VISIBLE, results.findViewById(R.id.resultList).getVisibility());
        assertTrue(rows(results.findViewById(R.id.resultList)).get(0).contains("|Νάξος - Πειραιάς|"));
        results.findViewById(R.id.departure).performClick();
        assertEquals(View.GONE, results.findViewById(R.id.resultList).getVisibility());
    }

    @Test
    public void anotherDepartureSearchesAllArrivalsAgain() {
        Activity form = open(menu(), R.id.ferries_button);
        AppRun.settle();
        choose(form, R.id.departure_button, "Πειραιάς");
        choose(form, R.id.arrival_button, "Νάξος");
        choose(form, R.id.departure_button, "Ραφήνα");
        // Picking another departure resets the arrival to the "all" label, which is then sent as
        // ArrCode=all.
        assertEquals(form.getString(R.string.useful_ferry_routes_all_label), text(form, R.id.arrival_text));
        Activity results = open(form, R.id.search_button);
        AppRun.settle();
        assertTrue(request("FerryRoutes").contains("&DepCode=RAFINA&ArrCode=all&"));
        List<String> routes = rows(results.findViewById(R.id.resultList));
        assertEquals(3, routes.size());
        assertTrue(routes.get(0).contains("|Ραφήνα - Τήνος|") && routes.get(1).contains("|Ραφήνα - Μύκονος|"));
    }

    @Test
    public void aFailedRequestLeavesEachScreenUncovered() {
        Activity menu = menu();
        Activity pharmacies = open(menu, R.id.pharmacy_button);
        AppRun.settle();
        Activity cities = open(menu, R.id.hospital_button);
        AppRun.settle();
        Activity hospitals = tap(cities, "Αθήνα");
        Activity form = open(menu, R.id.ferries_button);
        AppRun.settle();
        choose(form, R.id.departure_button, "Πειραιάς");
        Activity routes = open(form, R.id.search_button);
        AppRun.settle();

        // Stopping the run makes every later request fail, while the screens opened above remain
        // in place.
        run.stop();
        chooseTime(pharmacies, 2);
        // Each screen must hide its blackscreen overlay after a failed request, so the user is not
        // left behind a covered screen.
        assertEquals(View.GONE, pharmacies.findViewById(R.id.blackscreen).getVisibility());
        chooseTime(hospitals, 2);
        assertEquals(View.GONE, hospitals.findViewById(R.id.blackscreen).getVisibility());
        routes.findViewById(R.id.next_day).performClick();
        AppRun.settle();
        assertEquals(View.GONE, routes.findViewById(R.id.blackscreen).getVisibility());
        Activity doctors = open(menu, R.id.doctors_button);
        AppRun.settle();
        assertEquals(View.GONE, doctors.findViewById(R.id.blackscreen).getVisibility());
        // The fuel prices' sort options stay usable with no stations yet.
        Activity fuels = open(menu, R.id.fuels_button);
        AppRun.settle();
        assertEquals(View.GONE, fuels.findViewById(R.id.blackscreen).getVisibility());
        fuels.findViewById(R.id.sort_distance).performClick();
        // With no stations loaded, sorting shows the no-internet alert instead of failing.
        assertEquals(fuels.getString(R.string.error_no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withoutAPositionTheTimeAndFuelPickersLeaveTheScreenUncovered() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        // Clearing the last known location of every provider leaves the app without a device
        // position.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        Activity menu = menu();
        Activity pharmacies = open(menu, R.id.pharmacy_button);
        chooseTime(pharmacies, 1);
        assertEquals(View.GONE, pharmacies.findViewById(R.id.blackscreen).getVisibility());
        Activity fuels = open(menu, R.id.fuels_button);
        fuels.findViewById(R.id.fuel_type_button).performClick();
        shown().performItemClick(1);
        AppRun.settle();
        assertEquals(View.GONE, fuels.findViewById(R.id.blackscreen).getVisibility());
        // Without a position, neither the pharmacy nor the fuel screen may send its request.
        assertTrue(run.server.requests().stream().noneMatch(request -> request.contains("PharmacyDuties") || request.contains("GasStations")));
    }

    @Test
    public void aSailingWithoutDatesIsListedWithTheOthers() {
        // Removes the departure and arrival dates from the first route of each group in the
        // FerryRoutes answer before the screen asks for it.
        run.answerChanged("mobileServices/json/FerryRoutes", answer -> {
            for (JsonElement group : answer.getAsJsonObject().getAsJsonObject("ItemsContainer").getAsJsonArray("Items")) {
                if (group.getAsJsonObject().has("Routes")) {
                    JsonObject route = group.getAsJsonObject().getAsJsonArray("Routes").get(0).getAsJsonObject();
                    route.remove("DepartureDate");
                    route.remove("ArrivalDate");
                }
            }
        });
        Activity form = open(menu(), R.id.ferries_button);
        AppRun.settle();
        choose(form, R.id.departure_button, "Ραφήνα");
        Activity results = open(form, R.id.search_button);
        AppRun.settle();
        List<String> routes = rows(results.findViewById(R.id.resultList));
        // The sailing without dates is still listed, and the three routes keep their usual order.
        assertEquals(3, routes.size());
        assertTrue(routes.get(0), routes.get(0).contains("|Ραφήνα - Τήνος|"));
    }

    // ---- the user's steps ----

    private Activity menu() {
        HomeScreenActivity home = run.startHome();
        // The second tab button opens the useful-information menu in a new activity, which next
        // follows.
        home.findViewById(R.id.tab_button_2).performClick();
        return AppRun.next(home);
    }

    private static Activity open(Activity from, int button) {
        from.findViewById(button).performClick();
        return AppRun.next(from);
    }

    /** Taps the row of the screen's list that shows the text, and follows the screen it opens. */
    private static Activity tap(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.resultList);
        int i = indexOf(rows(list), text);
        // performItemClick needs the row view, position and id; here the position is also passed
        // as the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Activity next = AppRun.next(screen);
        AppRun.settle();
        return next;
    }

    /** The dropdown (ListPopupWindow) a button has just shown. */
    private static ListPopupWindow shown() {
        // This returns the most recently shown popup, so it must be called right after the click
        // that opens the dropdown.
        return ShadowListPopupWindow.getLatestListPopupWindow();
    }

    private static void choose(Activity screen, int button, String text) {
        screen.findViewById(button).performClick();
        ListPopupWindow window = shown();
        window.performItemClick(indexOf(rows(window.getListView()), text));
        AppRun.settle();
    }

    private static void pick(Activity screen, int field, String tag, LocalDate date) {
        screen.findViewById(field).performClick();
        AppRun.settle();
        // The picker is a framework DialogFragment, so it is looked up through getFragmentManager
        // by its tag and not through the support manager.
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog();
        // DatePicker months count from 0, so a March date is set as month 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    private static View search(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle();
        // The result list is found from the root view, so the caller can check its visibility
        // without holding the activity.
        return field.getRootView().findViewById(R.id.resultList);
    }

    /** The pharmacies for the time dropdown's row (now, today, tomorrow). */
    private static List<String> time(Activity screen, int row) {
        chooseTime(screen, row);
        return pharmacies(screen);
    }

    /** Picks the time dropdown's row. */
    private static void chooseTime(Activity screen, int row) {
        screen.findViewById(R.id.time_button).performClick();
        // Rows as the tests use them: 0 is now, 1 is today and 2 is tomorrow.
        shown().performItemClick(row);
        AppRun.settle();
    }

    private static void clinic(Activity screen, String name) {
        screen.findViewById(R.id.clinics_button).performClick();
        // Both calls to shown() return the same popup, the one the clinics button just opened.
        shown().performItemClick(indexOf(rows(shown().getListView()), name));
        AppRun.settle();
    }

    // ---- what the screen shows ----

    /** Each row of the list as its texts joined by "|". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh; its texts are trimmed, and their line breaks are
            // replaced with "|" so each text becomes one field.
            String row = AppRun.screenText(list.getAdapter().getView(i, null, list)).trim();
            rows.add(row.replace('\n', '|'));
        }
        return rows;
    }

    /** The pharmacy rows, without the source footer. */
    private static List<String> pharmacies(Activity screen) {
        List<String> rows = rows(screen.findViewById(R.id.resultList));
        // The last row is the source footer; the list must hold at least that row, or subList(0,
        // -1) throws.
        return rows.subList(0, rows.size() - 1);
    }

    /** The hospital rows: name|address|hours|clinics|phone, without the source footer. */
    private static List<String> hospitals(Activity screen) {
        List<String> rows = rows(screen.findViewById(R.id.resultList));
        List<String> hospitals = new ArrayList<>();
        for (String row : rows.subList(0, rows.size() - 1)) {
            // Removes the call button's label so the row ends with the phone number, as the
            // helper's doc expects.
            hospitals.add(row.replace("|" + screen.getString(R.string.lb_call), ""));
        }
        return hospitals;
    }

    private static int indexOf(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) {
            // A row matches when its first text equals the text, or when the whole row is that
            // text. For example, "Αθήνα" matches "Αθήνα" and "Αθήνα|..." but not "Αθήνα
            // Κέντρο|...".
            if (rows.get(i).startsWith(text + "|") || rows.get(i).equals(text)) {
                return i;
            }
        }
        // Failing here lists every row, which shows what the screen held when a name was not
        // found.
        throw new AssertionError(text + " not in " + rows);
    }

    private static boolean contains(List<String> rows, String text) {
        for (String row : rows) {
            // Unlike indexOf, only a first text followed by "|" counts, so a row made of a single
            // text is never matched here.
            if (row.startsWith(text + "|")) {
                return true;
            }
        }
        return false;
    }

    /** Whether the hours "HH:MM-HH:MM[ & HH:MM-HH:MM]" hold the time; an end not after the start is on the next day. */
    private static boolean covers(String hours, LocalTime time) {
        for (String range : hours.split(" & ")) {
            // Each range is read by fixed positions: characters 0 to 5 are the start and 6 to 11
            // the end, so hours must be written as HH:MM-HH:MM.
            LocalTime start = LocalTime.parse(range.substring(0, 5));
            LocalTime end = LocalTime.parse(range.substring(6, 11));
            // The start is inclusive and the end exclusive. For "21:00-08:00" the end is before
            // the start, so the range holds 23:00 or 07:59, but not 12:00 or 08:00.
            if (end.isAfter(start) ? !time.isBefore(start) && time.isBefore(end) : !time.isBefore(start) || time.isBefore(end)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean noResults(Activity screen) {
        // The no-results message is a framework fragment with this tag; its presence is taken to
        // mean the screen shows no results.
        return screen.getFragmentManager().findFragmentByTag("no_results_found") != null;
    }

    /** The sponsor header the list fragment shows for this screen's density. */
    private static View sponsorHeader(Activity screen) {
        View old = screen.findViewById(R.id.oldAdvertiserLayout);
        return old.getVisibility() == View.VISIBLE ? old : screen.findViewById(R.id.advertiserLayout);
    }

    private static GoogleMap map(Activity screen) {
        // The map fragment sits inside the fragment currently in the container, so it is found
        // through that fragment's child manager; the assertion fails when the list, not the map,
        // is shown.
        Fragment shown = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container);
        SupportMapFragment map = (SupportMapFragment) shown.getChildFragmentManager().findFragmentById(R.id.map);
        assertNotNull(map);
        return map.getGoogleMap();
    }

    /** The last request of the call, its query decoded. */
    private String request(String call) {
        String last = null;
        for (String request : run.server.requests()) {
            // The "?" after the call name keeps "PharmacyDuties" from also matching
            // "PharmacyDutiesByRegion?…"; of the matching requests, the last one wins.
            if (request.startsWith("/mobileServices/json/" + call + "?")) {
                last = request;
            }
        }
        assertNotNull(call + " not requested", last);
        try {
            // Decoding turns the encoded Greek and the "&" parameters back into plain text, so
            // endsWith checks can use the readable values.
            return URLDecoder.decode(last, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
