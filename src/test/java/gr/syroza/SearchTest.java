/*
 * Drives the app from its home screen under Robolectric and checks both what each search shows and
 * which requests reach the server held by AppRun. Each test gets a new AppRun in setUp, which is
 * stopped in tearDown. Helpers such as search and searchIn fill the fields and press search.
 * AppRun.next then hands over the activity that was started, and AppRun.settle lets pending work
 * finish before any view is read. Rows, filter chips, dialogs and map info windows are read back
 * as the text a user sees, through AppRun.screenText. The requests and requested helpers decode
 * the query strings the server logged, so one test can check a screen and the call behind it
 * together.
 */
package gr.syroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gr.syroza.activities.CategoryListActivity;
import gr.syroza.activities.DetailScreenActivity;
import gr.syroza.activities.HomeScreenActivity;
import gr.syroza.activities.ResultScreenActivity;
import gr.syroza.activities.UsefulCinemaRegions;
import gr.syroza.activities.UsefulEoppyDoctors;
import gr.syroza.activities.UsefulFerryRoutesActivity;
import gr.syroza.activities.UsefulFuelsActivity;
import gr.syroza.activities.UsefulHospitalRegions;
import gr.syroza.activities.UsefulPharmaciesActivity;
import gr.syroza.activities.UsefulSearchAfm;
import gr.syroza.activities.UsefulSearchTk;
import gr.syroza.activities.UsefulTheaterRegions;
import gr.syroza.fragments.CategoryGridFragment;
import gr.syroza.fragments.ResultListFragment;
import gr.syroza.models.Container;
import gr.syroza.models.other.DynamicCategoryItem;
import gr.syroza.models.other.NearMeItem;
import gr.syroza.models.other.SearchItem;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

/** The search jobs of the home screen, run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Created anew for every test by setUp and stopped by tearDown. The tests read its server's
     * request log and use its startHome and answerItems.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that already stopped the run to simulate a server
        // that does not answer.
        run.stop();
    }

    /** The app started with the device at Syntagma square, Athens. */
    private HomeScreenActivity home() {
        // The position is set before startHome so that the home screen can find it. These
        // coordinates come back, longitude first as PosX and then latitude as PosY, in the
        // GeoSearch and NearMe queries checked below.
        AppRun.moveTo(37.9755, 23.7348);
        return run.startHome();
    }

    /** Types in "what" on the near-me tab and presses the keyboard's search. */
    private static ResultScreenActivity search(HomeScreenActivity home, String what) {
        AutoCompleteTextView field = home.findViewById(R.id.what);
        field.setText(what);
        // Calls the field's editor action directly with IME_ACTION_SEARCH, so the search starts
        // through the same listener the keyboard's search key triggers.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search opens a new activity. AppRun.next returns it, and settle lets its request and
        // list complete before the caller reads rows.
        ResultScreenActivity results = (ResultScreenActivity) AppRun.next(home);
        AppRun.settle();
        return results;
    }

    /** The other tab: what and where, search pressed in "where". */
    private static void searchIn(HomeScreenActivity home, String what, String where) {
        // Clicking placeLayout switches to the what-and-where tab. Unlike search, this helper does
        // not fetch the next activity, because some inputs end in a dialog and no result screen
        // opens.
        home.findViewById(R.id.placeLayout).performClick();
        ((AutoCompleteTextView) home.findViewById(R.id.what)).setText(what);
        AutoCompleteTextView field = home.findViewById(R.id.where);
        field.setText(where);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.resultList);
    }

    private static View row(Activity activity, int position) {
        ListView list = list(activity);
        // Builds a fresh row view from the adapter instead of reading the list's children, so any
        // position can be read whether or not the list has laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row of a list as the user reads it, its lines joined by "|". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // screenText puts each visible line of a row on its own line. Trimming and turning the
            // newlines into '|' gives one comparable string such as
            // "name|description|street|region|413 m".
            rows.add(AppRun.screenText(adapter.getView(i, null, list)).trim().replace('\n', '|'));
        }
        return rows;
    }

    private static String firstLines(List<String> rows) {
        StringBuilder names = new StringBuilder();
        for (String row : rows) {
            // Keeps only the part before the first '|', which is the listing's name, and ends each
            // name with ';'. Rows A, B and C therefore give "A;B;C;".
            names.append(row.split("\\|")[0]).append(';');
        }
        return names.toString();
    }

    private static AlertDialog dialog() {
        // The latest dialog any activity showed. The cast expects every dialog these tests inspect
        // to be an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        // Null while no dialog has appeared, so assertEquals against an expected message also
        // covers the case where no dialog appeared at all.
        return dialog() == null ? null : shadowOf(dialog()).getMessage().toString();
    }

    /** The queries the server received for a call, decoded. */
    private List<String> requests(String call) {
        List<String> found = new ArrayList<>();
        for (String request : run.server.requests()) {
            // The '?' right after the call name keeps a filter for one call from matching another
            // call whose name starts with the same letters.
            if (request.startsWith("/mobileServices/json/" + call + "?")) {
                // Only the part after '?' is kept, URL-decoded as UTF-8, so Greek words can be
                // matched as typed, e.g. "&What=φαρμακείο".
                found.add(URLDecoder.decode(request.substring(request.indexOf('?') + 1), StandardCharsets.UTF_8));
            }
        }
        return found;
    }

    /** Waits for the server to receive a call whose query holds the given part, and returns that query. */
    private String requested(String call, String part) {
        // Requests may be logged after the screen has moved on, so this waits until a matching
        // query exists. The list is then read again to return the first match.
        AppRun.waitFor(() -> requests(call).stream().anyMatch(q -> q.contains(part)));
        return requests(call).stream().filter(q -> q.contains(part)).findFirst().get();
    }

    private static Intent started(Activity activity) {
        // Takes the next Intent Robolectric recorded for this activity without launching it, so
        // tests can check the target and extras of screens they do not open.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static GoogleMap map(ResultScreenActivity results) {
        Fragment maps = results.getSupportFragmentManager().findFragmentById(R.id.container);
        // The map fragment sits inside whatever fragment the container holds once the map tab is
        // chosen, so it is looked up in that fragment's child manager.
        return ((SupportMapFragment) maps.getChildFragmentManager().findFragmentById(R.id.map)).getGoogleMap();
    }

    private static GridView page(HomeScreenActivity home, int position) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Pages are matched by the "pos" argument of each CategoryGridFragment, not by their
            // index in getFragments().
            if (fragment instanceof CategoryGridFragment && fragment.getArguments().getInt("pos") == position) {
                return fragment.getView().findViewById(R.id.gridview);
            }
        }
        // Only pages the pager has already created can be found; asking for any other page fails
        // the test.
        throw new AssertionError("no page " + position);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given time, so posts delayed by up to that long,
        // such as a position update, get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void nearMeSearchListsTheMatchesNearestFirstWithDistances() {
        HomeScreenActivity home = home();
        ResultScreenActivity results = search(home, "φαρμακείο");

        // GeoSearch is the near-me call. Its query carries What and CustomFilters after the
        // position and the language.
        String query = requested("GeoSearch", "&What=φαρμακείο&CustomFilters=true");
        // Checks that the query starts with longitude as PosX and latitude as PosY, the 23.7348
        // and 37.9755 set in home(), followed by lang=el.
        assertTrue(query, query.startsWith("PosX=23.7348&PosY=37.9755&lang=el&"));
        // The kinds of listing show different lines. The first listing ends at its distance, while
        // the other two add a phone, directions and a map line. Near distances show in metres and
        // far ones as ">9 km".
        assertEquals(Arrays.asList("Φαρμακείο Παπαδοπούλου|Φαρμακεία|Ερμού 25|Αθήνα|413 m",
                "Φαρμακείο Κωνσταντίνου|Φαρμακείο και παραφαρμακευτικά είδη|Πανεπιστημίου 40|Αθήνα|665 m|Τηλ.:|2103614567|Οδηγίες|Χάρτης",
                "Φαρμακείο Νικολάου|Φαρμακείο στο Μαρούσι|Κηφισίας 100|Αμαρούσιο|>9 km|Τηλ.:|2106123456|Οδηγίες|Χάρτης"),
                rows(list(results)));

        // Nearest first whatever the kind of listing (here an EOPYY doctor among them).
        List<String> doctors = rows(list(search(home, "παθολόγος")));
        // Requires at least two rows, so the ordering loop below compares something.
        assertTrue(doctors.toString(), doctors.size() > 1);
        for (int i = 1; i < doctors.size(); i++) {
            // Each row must be no farther than the next one, compared through metres so that "665
            // m" and "1.2 km" fall on one scale.
            assertTrue(doctors.toString(), metres(doctors.get(i - 1)) <= metres(doctors.get(i)));
        }
    }

    /** The distance a row shows, in metres (">9 km" the most). */
    private static double metres(String row) {
        // The fifth '|'-part is the distance line in the near-me row layout, after name,
        // description, street and region.
        String shown = row.split("\\|")[4];
        if (shown.startsWith(">")) {
            // A capped distance such as ">9 km" sorts after every real one.
            return Double.MAX_VALUE;
        }
        // "1.5 km" becomes 1500 and "413 m" becomes 413.
        return shown.endsWith(" km") ? 1000 * Double.parseDouble(shown.replace(" km", "")) : Double.parseDouble(shown.replace(" m", ""));
    }

    @Test
    public void whatAndWhereSearchAndItsDialogs() {
        HomeScreenActivity home = home();
        // An empty "what" with a place is refused: the dialog names the missing field and no
        // activity is started.
        searchIn(home, "", "Αθήνα");
        assertEquals(home.getString(R.string.error_no_field), dialogMessage());
        assertNull(started(home));

        searchIn(home, "φαρμακείο", "Αθήνα");
        ResultScreenActivity results = (ResultScreenActivity) AppRun.next(home);
        AppRun.settle();
        // ClassicSearch is the call used when a place is given; its query holds both What and
        // Where.
        requested("ClassicSearch", "&What=φαρμακείο&Where=Αθήνα&CustomFilters=true");
        // Only the listings of Athens, and no distances when a place is given.
        assertEquals("Φαρμακείο Κωνσταντίνου;Φαρμακείο Παπαδοπούλου;", firstLines(rows(list(results))));
        // A row from a place search ends at the region, so this listing shows no distance line.
        assertEquals("Φαρμακείο Παπαδοπούλου|Φαρμακεία|Ερμού 25|Αθήνα", rows(list(results)).get(1));

        // An empty "where" searches every place.
        searchIn(home, "φαρμακείο", "");
        results = (ResultScreenActivity) AppRun.next(home);
        AppRun.settle();
        // An empty Where is still sent as a parameter rather than left out.
        requested("ClassicSearch", "&What=φαρμακείο&Where=&CustomFilters=true");
        // Three rows: the listing outside Athens returns once no place limits the search.
        assertEquals(3, list(results).getAdapter().getCount());

        searchIn(home, "ταβέρνα", "Θεσσαλονίκη");
        results = (ResultScreenActivity) AppRun.next(home);
        AppRun.settle();
        // With no matches the result screen shows a dialog, and its positive button closes that
        // screen.
        assertEquals(home.getString(R.string.no_results_found_label), dialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertTrue(results.isFinishing());
    }

    @Test
    public void resultListShowsEachKindOfListingAndOpensItsDetails() {
        ResultScreenActivity results = search(home(), "φαρμακείο");
        // The header counts the three rows; the sponsor in the banner is not counted.
        assertEquals("Βρέθηκαν 3 αποτελέσματα για «φαρμακείο» κοντά σας",
                ((TextView) results.findViewById(R.id.message)).getText().toString());
        // The sponsor is the banner (the compact one of this mdpi screen), not a row.
        assertTrue(AppRun.screenText(results.findViewById(R.id.oldAdvertiserLayout))
                .startsWith("Φαρμακευτικός Όμιλος Ασκληπιός\nΦαρμακεία σε όλη την Αττική\n"));
        // A free listing has no phone; an advertiser (score 1) and a light one (score 2) differ.
        assertNull(row(results, 0).findViewById(R.id.phone));
        // Rows 1 and 2 are told apart by their background colours, which must differ.
        assertNotEquals(((ColorDrawable) row(results, 1).getBackground()).getColor(),
                ((ColorDrawable) row(results, 2).getBackground()).getColor());

        // Row 2 is the third listing; clicking it passes its URID and its kind as the "type" extra
        // to the detail screen.
        shadowOf(list(results)).performItemClick(2);
        Activity details = AppRun.next(results);
        assertTrue(details instanceof DetailScreenActivity);
        assertEquals("AD1003", details.getIntent().getStringExtra("URID"));
        assertEquals("LIGHT_ADVERTISER_TYPE", details.getIntent().getStringExtra("type"));
        AppRun.settle();
        // The detail screen loads the listing before showing it, hence the settle before reading
        // its text.
        assertTrue(AppRun.screenText(details.getWindow().getDecorView()).contains("Φαρμακείο Νικολάου\n"));

        // The banner opens the sponsor's own details, with type "Sponsor".
        results.findViewById(R.id.oldAdvertiserLayout).performClick();
        Intent sponsor = started(results);
        assertEquals("SP2001", sponsor.getStringExtra("URID"));
        assertEquals("Sponsor", sponsor.getStringExtra("type"));
    }

    @Test
    public void mapTabMarksEachListingAndItsInfoWindowOpensIt() {
        ResultScreenActivity results = search(home(), "φαρμακείο");
        results.findViewById(R.id.map_button).performClick();
        AppRun.settle();
        GoogleMap map = map(results);
        // Four markers for three rows, because the sponsor in the banner gets a marker as well.
        assertEquals(4, map.getMarkers().size());
        Marker nikolaou = null;
        for (Marker marker : map.getMarkers()) {
            // Clicking each marker in turn and reading its info window is how the marker of one
            // particular listing is found.
            map.clickMarker(marker);
            if (AppRun.screenText(map.getInfoWindowView()).startsWith("Φαρμακείο Νικολάου\n")) {
                nikolaou = marker;
            }
        }
        // The marker sits at the listing's own coordinates, checked to within 1e-9 degrees.
        assertEquals(38.049, nikolaou.getPosition().latitude, 1e-9);
        assertEquals(23.806, nikolaou.getPosition().longitude, 1e-9);
        map.clickMarker(nikolaou);
        assertEquals("Φαρμακείο Νικολάου\nΦαρμακείο στο Μαρούσι\n", AppRun.screenText(map.getInfoWindowView()));
        // Clicking the info window starts the details of the listing behind that marker.
        map.clickInfoWindow();
        Intent details = started(results);
        assertEquals(DetailScreenActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("AD1003", details.getStringExtra("URID"));

        // A listing without coordinates leaves the map tab disabled.
        results = search(run.startHome(), "πληροφορίες καταλόγου");
        // This query gets a single listing that has no coordinates.
        assertEquals(1, list(results).getAdapter().getCount());
        results.findViewById(R.id.map_button).performClick();
        AppRun.settle();
        // The container still holds the list fragment, meaning the map button did not switch tabs.
        assertTrue(results.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResultListFragment);
    }

    /** A search result as the main service sends it, near the device. */
    private static JsonObject listing(String urid, String type, String name, String lat, String lon) {
        // Every item gets Score "1" and Distance "400". The position is passed as strings, so an
        // item can carry a non-numeric position.
        JsonObject item = new JsonObject();
        item.addProperty("URID", urid);
        item.addProperty("Type", type);
        item.addProperty("Score", "1");
        item.addProperty("CompanyName", name);
        item.addProperty("CompanyDescr", "Φαρμακεία");
        item.addProperty("Address_Street", "Ερμού 10");
        item.addProperty("Address_Region", "Αθήνα");
        item.addProperty("PosY", lat);
        item.addProperty("PosX", lon);
        item.addProperty("Distance", "400");
        return item;
    }

    /** Has the server answer every near-me search with these items. */
    private void answerNearMe(JsonObject... listings) {
        JsonArray items = new JsonArray();
        for (JsonObject listing : listings) {
            items.add(listing);
        }
        // From here on the server answers every GeoSearch request of this run with exactly these
        // items.
        run.answerItems("mobileServices/json/GeoSearch", items);
    }

    @Test
    public void aSecondSponsorIsARowAndAMarkerAfterABadPositionOpensItsOwnListing() {
        answerNearMe(listing("SP1", "Sponsor", "Όμιλος Α", "37.976", "23.735"),
                listing("FL1", "FreeListing", "Φαρμακείο Χωρίς Θέση", "άγνωστο", "άγνωστο"),
                listing("FL2", "FreeListing", "Φαρμακείο Β", "37.977", "23.736"),
                listing("SP2", "Sponsor", "Όμιλος Γ", "37.978", "23.737"));
        // The search goes through the normal screen flow and gets the four items set up above.
        ResultScreenActivity results = search(home(), "φαρμακείο");
        // The first sponsor is the banner; the second is a row like any listing.
        assertEquals("Φαρμακείο Χωρίς Θέση;Φαρμακείο Β;Όμιλος Γ;", firstLines(rows(list(results))));

        // The listing after the one without a usable position keeps its own marker.
        results.findViewById(R.id.map_button).performClick();
        AppRun.settle();
        GoogleMap map = map(results);
        // Three markers: the listing whose position reads "άγνωστο" gets none.
        assertEquals(3, map.getMarkers().size());
        Marker second = null;
        for (Marker marker : map.getMarkers()) {
            // An exact comparison works because this latitude is read from the string "37.977"
            // sent for FL2.
            if (marker.getPosition().latitude == 37.977) {
                second = marker;
            }
        }
        map.clickMarker(second);
        assertTrue(AppRun.screenText(map.getInfoWindowView()).startsWith("Φαρμακείο Β\n"));
        map.clickInfoWindow();
        // Opening that marker's info window must start FL2's details.
        assertEquals("FL2", started(results).getStringExtra("URID"));
    }

    private static void chip(ResultScreenActivity results, String text) {
        // Each filter row is built fresh from the adapter and searched for a view showing the
        // given text; the first match is clicked.
        ListView filters = results.findViewById(R.id.filterList);
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            filters.getAdapter().getView(i, null, filters).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                found.get(0).performClick();
                return;
            }
        }
        // A chip that no row shows fails the test.
        throw new AssertionError("no filter " + text);
    }

    @Test
    public void filtersKeepTheMatchingListingsAndClearingRestoresAll() {
        ResultScreenActivity results = search(home(), "φαρμακείο");
        results.findViewById(R.id.filter_button).performClick();
        AppRun.settle();
        // Group headings alternate with the rows of their chips, whose texts are joined by '|' as
        // in rows().
        assertEquals(Arrays.asList("Κατηγορία", "Φαρμακεία", "Εξυπηρέτηση", "Κάρτα|Μετρητά|Κατ' οίκον εξυπηρέτηση",
                "Παροχές", "Πάρκινγκ|Πρόσβαση ΑμεΑ|24ωρη λειτουργία"), rows(results.findViewById(R.id.filterList)));

        // Within a group any chip will do; across groups every group must match.
        chip(results, "24ωρη λειτουργία");
        chip(results, "Πάρκινγκ");
        // Chips only take effect once updateFilters is pressed.
        results.findViewById(R.id.updateFilters).performClick();
        AppRun.settle();
        // 24-hour service and parking sit in the same group, so a listing with either one stays.
        assertEquals("Φαρμακείο Κωνσταντίνου;Φαρμακείο Νικολάου;", firstLines(rows(list(results))));
        results.findViewById(R.id.filter_button).performClick();
        AppRun.settle();
        // Adding home service from the other group also requires that group to match, which leaves
        // one listing.
        chip(results, "Κατ' οίκον εξυπηρέτηση");
        results.findViewById(R.id.updateFilters).performClick();
        AppRun.settle();
        assertEquals("Φαρμακείο Κωνσταντίνου;", firstLines(rows(list(results))));

        results.findViewById(R.id.filter_button).performClick();
        AppRun.settle();
        // clearFilters drops every chosen chip and brings back all three rows.
        results.findViewById(R.id.clearFilters).performClick();
        AppRun.settle();
        assertEquals(3, list(results).getAdapter().getCount());
    }

    @Test
    public void aFilterDeselectedAfterItWasAppliedShowsDeselectedWhenItsRowIsRedrawn() {
        ResultScreenActivity results = search(home(), "φαρμακείο");
        results.findViewById(R.id.filter_button).performClick();
        AppRun.settle();
        chip(results, "Πάρκινγκ");
        results.findViewById(R.id.updateFilters).performClick();
        AppRun.settle();
        results.findViewById(R.id.filter_button).performClick();
        AppRun.settle();
        // The second click deselects the chip that is still applied.
        chip(results, "Πάρκινγκ");
        // chip draws the row afresh, as scrolling it away and back does.
        ListView filters = results.findViewById(R.id.filterList);
        ArrayList<View> found = new ArrayList<>();
        // Row 5 is the chip row under the Παροχές heading (0 Κατηγορία, 1 its chip, 2 Εξυπηρέτηση,
        // 3 its chips, 4 Παροχές, 5 its chips).
        filters.getAdapter().getView(5, null, filters).findViewsWithText(found, "Πάρκινγκ", View.FIND_VIEWS_WITH_TEXT);
        // The chip's background must have been created from filter_style, the drawable this test
        // expects for a deselected chip.
        assertEquals(R.drawable.filter_style, shadowOf(found.get(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void callingRoutingAndMappingFromARowReachTheServer() {
        ResultScreenActivity results = search(home(), "φαρμακείο");
        // Row 1 holds the second listing. The same view is used for all three actions, so all of
        // them refer to AD1002.
        View konstantinou = row(results, 1);

        // Calling opens the dialer with the row's number and also logs a CallRequest naming the
        // product and the listing's ID.
        konstantinou.findViewById(R.id.callLayout).performClick();
        Intent dial = started(results);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2103614567", dial.getDataString());
        requested("CallRequest", "&Product=Advertiser&RequestID=AD1002");

        konstantinou.findViewById(R.id.navigate_button).performClick();
        Intent route = started(results);
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route goes from the device position (saddr) to the listing's coordinates (daddr).
        assertEquals("http://maps.google.com/maps?saddr=37.9755,23.7348&daddr=37.9812,23.7325", route.getDataString());
        requested("LogRouting", "&Product=Advertiser&RequestID=AD1002");

        // The row's map button shows only this listing on the map and logs LogMap.
        konstantinou.findViewById(R.id.map_button).performClick();
        AppRun.settle();
        requested("LogMap", "&Product=Advertiser&RequestID=AD1002");
        GoogleMap map = map(results);
        assertEquals(1, map.getMarkers().size());
        assertTrue(AppRun.screenText(map.getInfoWindowView()).startsWith("Φαρμακείο Κωνσταντίνου\n"));

        // After going back to the list, the banner's call button dials the sponsor and logs the
        // request as a Sponsor product.
        results.findViewById(R.id.list_button).performClick();
        AppRun.settle();
        results.findViewById(R.id.oldCallButton).performClick();
        assertEquals("tel:2103600000", started(results).getDataString());
        requested("CallRequest", "&Product=Sponsor&RequestID=SP2001");
    }

    @Test
    public void categoryTilesSearchOpenSubCategoriesAndUsefulScreens() {
        HomeScreenActivity home = home();
        // The first page of the home screen's category grid.
        GridView first = page(home, 0);
        // The tile at position 3 must read as banks before it is clicked.
        assertEquals(home.getString(R.string.category_banks), AppRun.screenText(first.getChildAt(3)).trim());
        shadowOf(first).performItemClick(3);
        ResultScreenActivity results = (ResultScreenActivity) AppRun.next(home);
        AppRun.settle();
        // A category tile sends its category's ID as What in a near-me search, not the tile's
        // text.
        requested("GeoSearch", "&What=2088&CustomFilters=true");
        assertEquals("Τράπεζα Πελαγίας - Κατάστημα Σταδίου;", firstLines(rows(list(results))));

        assertEquals(home.getString(R.string.category_food), AppRun.screenText(first.getChildAt(4)).trim());
        shadowOf(first).performItemClick(4);
        // A tile with sub-categories opens CategoryListActivity, which asks the server for the
        // next level of that category.
        CategoryListActivity food = (CategoryListActivity) AppRun.next(home);
        AppRun.settle();
        requested("CategoriesList", "&ParentCategoryID=122&Level=3");
        assertEquals(Arrays.asList("Εστιατόρια", "Ταβέρνες", "Πιτσαρίες"), rows(list(food)));
        // Clicking the second sub-category runs a near-me search for its ID.
        shadowOf(list(food)).performItemClick(1);
        results = (ResultScreenActivity) AppRun.next(food);
        AppRun.settle();
        requested("GeoSearch", "&What=1300&CustomFilters=true");
        assertEquals("Ταβέρνα Το Κληματαριό;", firstLines(rows(list(results))));

        // The useful-information tiles sit at 0-2, 12-14 and 24-26: six tiles a page here.
        List<String> screens = new ArrayList<>();
        for (Class<?> screen : Arrays.asList(UsefulPharmaciesActivity.class, UsefulEoppyDoctors.class,
                UsefulHospitalRegions.class, UsefulCinemaRegions.class, UsefulTheaterRegions.class,
                UsefulFerryRoutesActivity.class, UsefulFuelsActivity.class, UsefulSearchAfm.class, UsefulSearchTk.class)) {
            screens.add(screen.getName());
        }
        List<String> opened = new ArrayList<>();
        // The tile index gives the page as tile / 6 and the position within it as tile % 6; tile
        // 13, for example, is page 2, position 1.
        for (int tile : new int[]{0, 1, 2, 12, 13, 14, 24, 25, 26}) {
            shadowOf(page(home, tile / 6)).performItemClick(tile % 6);
            opened.add(started(home).getComponent().getClassName());
        }
        // The nine tiles must open these screens, in this order.
        assertEquals(screens, opened);
    }

    /** A drag event as the window hands it on, at the middle of the given view. */
    private static void drag(int action, View at) {
        // The event's position is the view's window location plus half its size, i.e. its centre,
        // and a plain-text clip description is attached.
        int[] place = new int[2];
        at.getLocationInWindow(place);
        // The event is sent through the view's root, like a real drag, so the view under that
        // point receives it.
        at.getViewRootImpl().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                .setX(place[0] + at.getWidth() / 2f).setY(place[1] + at.getHeight() / 2f)
                .setClipDescription(new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN})).build());
        AppRun.settle();
    }

    private static List<String> tiles(HomeScreenActivity home) {
        List<String> tiles = new ArrayList<>();
        // Reads the four pages the xhdpi layout has, each built fresh through its adapter.
        for (int page = 0; page < 4; page++) {
            GridView grid = page(home, page);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                tiles.add(AppRun.screenText(grid.getAdapter().getView(i, null, grid)).trim());
            }
        }
        return tiles;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void reorderedTilesStayInTheirNewPlacesAfterARestart() {
        HomeScreenActivity home = home();
        ViewPager pager = home.findViewById(R.id.gridViewPager);
        // At xhdpi the tiles fill four pages.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);
        AppRun.settle();
        GridView grid = page(home, 1);
        // That makes twelve tiles a page, so child 0 of page 1 is tile 12 overall and child 4 is
        // tile 16.
        assertEquals(12, grid.getChildCount());
        List<String> before = tiles(home);
        View cinema = grid.getChildAt(0);
        View hotels = grid.getChildAt(4);
        assertEquals(home.getString(R.string.category_cinema), AppRun.screenText(cinema).trim());

        // A long click starts the drag, which the drag events below then carry from cinema to
        // hotels and drop there.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cinema, 0, 0);
        drag(DragEvent.ACTION_DRAG_STARTED, cinema);
        drag(DragEvent.ACTION_DRAG_LOCATION, hotels);
        drag(DragEvent.ACTION_DROP, hotels);
        drag(DragEvent.ACTION_DRAG_ENDED, hotels);
        List<String> shown = tiles(home);
        // The expected result swaps the two tiles, at overall indexes 12 and 16, and leaves every
        // other tile in place.
        Collections.swap(before, 12, 16);
        assertEquals(before, shown);

        // A new start of the home screen shows the same order, so the swap was stored.
        assertEquals(shown, tiles(run.startHome()));

        // Six tiles a page: after a swipe to the last of eight pages and back, a drop on the first
        // page still stores the places it shows.
        RuntimeEnvironment.setQualifiers("mdpi");
        home = run.startHome();
        pager = home.findViewById(R.id.gridViewPager);
        // Swiping to the last page and back creates the far pages before the drop on page 0.
        pager.setCurrentItem(7, false);
        AppRun.settle();
        pager.setCurrentItem(0, false);
        AppRun.settle();
        grid = page(home, 0);
        before = tiles(home);
        // Long-clicks tile 3 and drags it onto tile 5 of the same page.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(3), 3, 0);
        drag(DragEvent.ACTION_DRAG_STARTED, grid.getChildAt(3));
        drag(DragEvent.ACTION_DRAG_LOCATION, grid.getChildAt(5));
        drag(DragEvent.ACTION_DROP, grid.getChildAt(5));
        drag(DragEvent.ACTION_DRAG_ENDED, grid.getChildAt(5));
        Collections.swap(before, 3, 5);
        // The swap must hold after a restart too.
        assertEquals(before, tiles(run.startHome()));
    }

    @Test
    public void bothFieldsSuggestFromTheServersListsAndTheSuggestionSearches() {
        HomeScreenActivity home = home();
        // At startup the home screen asks whether the regions list needs refreshing, sending
        // ClientVersion=0.
        requested("NeedsRefresh", "&ContainerName=regions&ClientVersion=0");
        AutoCompleteTextView what = home.findViewById(R.id.what);
        AutoCompleteTextView where = home.findViewById(R.id.where);
        // The Latin "pizza" must bring up a Greek suggestion, so matching uses more than the shown
        // text.
        what.setText("pizza");
        AppRun.settle();
        assertEquals("Πιτσαρίες", what.getAdapter().getItem(0));
        // Capitals match lower-case and accented names, and more than one suggestion can appear.
        what.setText("ΚΛΙΝ");
        AppRun.settle();
        assertEquals("Νοσοκομειακή φροντίδα", what.getAdapter().getItem(0));
        assertEquals("Ιδιωτικές κλινικές", what.getAdapter().getItem(1));

        home.findViewById(R.id.placeLayout).performClick();
        where.setText("μαρου");
        AppRun.settle();
        // "μαρου" matches one region even though the name begins with another letter and carries
        // an accent.
        assertEquals(1, where.getAdapter().getCount());
        assertEquals("Αμαρούσιο, ΑΤΤΙΚΗ", where.getAdapter().getItem(0));
        // A chosen suggestion only fills the field; search then goes there.
        where.setText((String) where.getAdapter().getItem(0));
        what.setText("φαρμακείο");
        where.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ResultScreenActivity results = (ResultScreenActivity) AppRun.next(home);
        AppRun.settle();
        // The search goes to the chosen region, so only the pharmacy there is listed.
        assertEquals("Φαρμακείο Νικολάου;", firstLines(rows(list(results))));
    }

    @Test
    public void suggestionsComeFromTheBundledListsWhenTheServerFails() {
        // The server is stopped before the app starts, so every request it makes fails.
        run.stop();
        HomeScreenActivity home = home();
        AutoCompleteTextView what = home.findViewById(R.id.what);
        what.setText("ΦΑΡΜ");
        AppRun.settle();
        // The suggestions come from lists built into the app, so they still appear without the
        // server.
        assertEquals("Φαρμακεία", what.getAdapter().getItem(0));
        AutoCompleteTextView where = home.findViewById(R.id.where);
        where.setText("ΠΕΙ");
        AppRun.settle();
        assertEquals("Πειραιάς, ΑΤΤΙΚΗ", where.getAdapter().getItem(0));
    }

    @Test
    public void historyDrawerListsPastSearchesRunsOneAgainAndClears() {
        HomeScreenActivity home = home();
        search(home, "φαρμακείο");
        searchIn(home, "ταβέρνα", "Αθήνα");
        AppRun.next(home);

        // A new start of the home screen must read the saved history.
        home = run.startHome();
        // The drawer slides in as the screen draws, which Robolectric does not do; its list is there.
        home.findViewById(R.id.history).performClick();
        ListView history = home.findViewById(R.id.history_list);
        // The newest search comes first. A near-me search is listed with the near-me label instead
        // of a place.
        assertEquals(Arrays.asList("ταβέρνα, Αθήνα", "φαρμακείο, Κοντά μου"), rows(history));

        // The near-me search runs again near the device, the other one in its place.
        shadowOf(history).performItemClick(1);
        ResultScreenActivity again = (ResultScreenActivity) AppRun.next(home);
        AppRun.settle();
        // Two GeoSearch requests: the first search and its rerun from the history.
        assertEquals(2, requests("GeoSearch").size());
        assertEquals("Φαρμακείο Παπαδοπούλου;Φαρμακείο Κωνσταντίνου;Φαρμακείο Νικολάου;", firstLines(rows(list(again))));
        shadowOf(history).performItemClick(0);
        again = (ResultScreenActivity) AppRun.next(home);
        AppRun.settle();
        // The place search reruns as a ClassicSearch with its place.
        assertEquals(2, requests("ClassicSearch").size());
        assertEquals("Ταβέρνα Το Κληματαριό;", firstLines(rows(list(again))));

        home.findViewById(R.id.clearHistory).performClick();
        AppRun.settle();
        // Clearing asks for confirmation; the history empties only after the positive button.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertEquals(0, history.getAdapter().getCount());
        // A new start of the home screen still finds the history empty.
        assertEquals(0, run.startHome().<ListView>findViewById(R.id.history_list).getAdapter().getCount());
    }

    @Test
    public void languageSwitchOnAnyScreenChangesTheScreensAndTheServersAnswers() {
        ResultScreenActivity results = search(home(), "φαρμακείο");
        // Opens the drawer of the result screen, whose first menu group contains the language
        // choices.
        results.findViewById(R.id.drawer).performClick();
        ExpandableListView menu = results.findViewById(R.id.nav_exp_list);
        menu.expandGroup(0);
        AppRun.settle();
        assertEquals("English", AppRun.screenText(menu.getAdapter().getView(2, null, menu)).trim());
        // Picking English recreates the result screen in the new language.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 0);
        AppRun.settle();

        // The old result screen is destroyed; the new one is found among the activities in the
        // RESUMED stage.
        assertTrue(results.isDestroyed());
        Activity english = null;
        for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (resumed instanceof ResultScreenActivity) {
                english = resumed;
            }
        }
        // The repeated search asks the server for English answers with lang=en.
        requested("GeoSearch", "&lang=en&");
        String screen = AppRun.screenText(english.getWindow().getDecorView());
        assertTrue(screen, screen.contains("List\nMap\n"));
        assertTrue(screen, screen.contains("Found 3 results for “φαρμακείο” near you\n"));
        // The sponsor's name comes back in English from the server, next to the English labels.
        assertTrue(screen, screen.contains("Asklipios Pharmacy Group\n"));
    }

    /** A handler that keeps the items of the server's answer. */
    private static final class Answer<T> implements Handler<T> {
        /**
         * Null until the answer arrives.
         */
        private List<T> items;

        List<T> items() {
            // Waits until onSuccess has stored the items, so callers can read them right after
            // starting a call.
            AppRun.waitFor(() -> items != null);
            return items;
        }

        @Override
        public void onSuccess(Container<T> container) {
            items = container.getItems();
        }

        @Override
        public void onFail(String message) {
            // A failed call fails the test with the server's message.
            throw new AssertionError(message);
        }

        @Override
        public void onCancel() {
        }
    }

    @Test
    public void callsNoScreenMakesGetComputedAnswers() {
        // Starts the home screen with the device at Syntagma, which the calls below need for their
        // position.
        home();
        Answer<SearchItem> near = new Answer<>();
        // geoSearchNearMe is called directly, with no screen involved.
        SyrozaApi.geoSearchNearMe(near, "φαρμακείο");
        // Within 5 km: not the pharmacy in Marousi.
        List<String> names = new ArrayList<>();
        for (SearchItem item : near.items()) {
            names.add(item.getCompanyName());
        }
        // The sponsor comes back as an ordinary item here, followed by the two pharmacies within
        // reach.
        assertEquals(Arrays.asList("Φαρμακευτικός Όμιλος Ασκληπιός", "Φαρμακείο Παπαδοπούλου", "Φαρμακείο Κωνσταντίνου"), names);
        // This call sends nearMe=true instead of CustomFilters.
        requested("GeoSearch", "&What=φαρμακείο&nearMe=true");

        Answer<SearchItem> inPatras = new Answer<>();
        SyrozaApi.classicSearch(inPatras, "παθολόγος", "Πάτρα");
        assertEquals("Αλεξίου Ιωάννης", inPatras.items().get(0).getCompanyName());

        // 21 categories have listings; 8 listings lie within 5 km of Syntagma.
        Answer<DynamicCategoryItem> categories = new Answer<>();
        SyrozaApi.getDynamicCategories(categories);
        // The count comes from the listings the server holds.
        assertEquals(21, categories.items().size());
        Answer<NearMeItem> nearMe = new Answer<>();
        SyrozaApi.NearMe(nearMe);
        assertEquals(8, nearMe.items().size());
        // An empty part matches any NearMe query; the query must begin with the device's position
        // and language.
        assertTrue(requested("NearMe", "").startsWith("PosX=23.7348&PosY=37.9755&lang=el&"));
    }

    @Test
    public void searchWithoutAPositionOrAServerShowsWhy() {
        // No position is set for this start, so the search shows why it cannot run and sends no
        // GeoSearch.
        HomeScreenActivity home = run.startHome();
        ResultScreenActivity results = search(home, "φαρμακείο");
        assertEquals(home.getString(R.string.no_location_found_label), dialogMessage());
        assertTrue(requests("GeoSearch").isEmpty());

        run.stop();
        AppRun.moveTo(37.9755, 23.7348);
        // Lets the position update reach the app once the device has moved.
        idle(1);
        results = search(home, "φαρμακείο");
        assertEquals(home.getString(R.string.error_no_internet), dialogMessage());
        // With the server stopped the dialog reports no internet, and, unlike the no-results case,
        // the result screen stays open.
        assertFalse(results.isFinishing());
    }
}
