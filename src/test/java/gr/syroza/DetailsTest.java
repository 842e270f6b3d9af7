/*
 * Robolectric tests that drive the app from its home screen through searches, listing details,
 * favorites, the near-me map, error and feedback reports, the drawer, the tab bar, the rate dialog
 * and notification extras. Each test gets a fresh AppRun whose server answers the app's calls and
 * records each request, and calling run.stop() part-way through a test cuts the app off from it.
 * The helpers chain: start sets a position and opens home, search types into the what field and
 * fires the IME search action, open taps the row whose text holds a name, and follow takes the
 * screen just started, checks its class and waits for it to load. Screens are checked through
 * their text, as gathered by AppRun.screenText and matched in order by assertShows.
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import gr.syroza.activities.ChangeLocationActivity;
import gr.syroza.activities.DetailScreenActivity;
import gr.syroza.activities.ErrorReportActivity;
import gr.syroza.activities.FavoriteDetailScreenActivity;
import gr.syroza.activities.FavoritesActivity;
import gr.syroza.activities.FeedbackActivity;
import gr.syroza.activities.HomeScreenActivity;
import gr.syroza.activities.ImageActivity;
import gr.syroza.activities.MapActivity;
import gr.syroza.activities.NearMeActivity;
import gr.syroza.activities.ResultScreenActivity;
import gr.syroza.activities.TermsAndConditionsActivity;
import gr.syroza.activities.UsefulCinemaActivity;
import gr.syroza.activities.UsefulMenuActivity;
import gr.syroza.activities.UsefulTheaterDetail;
import gr.syroza.model.DetailsSetData;
import server.DetailsCalls;

/** Issue 4: listing details, favorites, near me, reports and the app's frame, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Name of the listing the tests treat as an advertiser: it has a sponsor banner, three images
     * and a share link ending in AD1002, and the advertiser notification for AD1002 opens it.
     */
    private static final String KONSTANTINOU = "Φαρμακείο Κωνσταντίνου";
    /**
     * Name of the free listing, URID FL1001: its details show the report button, and opening it
     * again from favorites sends a second request for FL1001.
     */
    private static final String PAPADOPOULOU = "Φαρμακείο Παπαδοπούλου";

    /**
     * Shared by the tests and the instance helpers start and logged; tests reach its server
     * through run.server to add answers or read the requests it has received.
     */
    private AppRun run;

    /**
     * A new AppRun before each test, so the answers one test registers with run.server.add land on
     * that test's own run.
     */
    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    /**
     * Tests that have already called run.stop() to cut the server get here a second time.
     */
    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Three ways into the details screen: a tapped result row, a sponsor banner on the details or
     * result screens, and the info window of a result map marker; the advertiser's details are
     * checked field by field in screen order.
     */
    @Test
    public void detailsOpenFromAResultRowAMapMarkerAndTheSponsorBanners() {
        ResultScreenActivity results = search(start(), "Φαρμακεία");
        AdapterView<?> list = results.findViewById(R.id.resultList);
        // The row is looked up by its text, so the test does not depend on the order of the result
        // list.
        tapRow(list, rowOf(list, KONSTANTINOU));
        DetailScreenActivity details = follow(results, DetailScreenActivity.class);
        assertShows(details.findViewById(R.id.content), KONSTANTINOU, "Φαρμακείο", "Πανεπιστημίου 40, 10679 Αθήνα",
                "2103614567", "6944123456", "2103614568", "www.konstantinou-pharmacy.example",
                "info@konstantinou-pharmacy.example", "Φαρμακεία", "24ωρη λειτουργία", "Πρόσβαση ΑμεΑ",
                "Οικογενειακό φαρμακείο στο κέντρο της Αθήνας από το 1985.", "Φάρμακα, καλλυντικά, βρεφικά είδη και ορθοπεδικά.",
                "Λέξεις-κλειδιά: φάρμακα, καλλυντικά, βρεφικά", "Αθήνα, Κολωνάκι, Εξάρχεια",
                "Δευτέρα - Παρασκευή 08:00 - 21:00, Σάββατο 09:00 - 15:00", "Facebook", "Instagram");
        // The answer's social lines give Facebook and Instagram, so the Twitter entry must stay
        // hidden.
        assertEquals(View.GONE, details.findViewById(R.id.twitter).getVisibility());
        // Report is hidden on this advertiser's details but shown on the free listing's details at
        // the end of this test.
        assertEquals(View.GONE, details.findViewById(R.id.report).getVisibility());
        // The logo first, then the two photos.
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.imageList)).getAdapter().getItemCount());
        // The answer's sponsor shares the listing's category; its banner (the older one at this density) opens its own details.
        View banner = details.findViewById(R.id.oldAdvertiserLayout);
        // The banner shows the sponsor's name and then its tagline, in that order.
        assertShows(banner, "Φαρμακευτικός Όμιλος Ασκληπιός", "Φαρμακεία σε όλη την Αττική");
        banner.performClick();
        DetailScreenActivity sponsor = follow(details, DetailScreenActivity.class);
        assertShows(sponsor.findViewById(R.id.content), "Φαρμακευτικός Όμιλος Ασκληπιός", "Αλυσίδα φαρμακείων", "Ακαδημίας 50, 10679 Αθήνα");
        // The sponsor's own details carry no sponsor banner, so following banners stops after one
        // step.
        assertEquals(View.GONE, sponsor.findViewById(R.id.oldAdvertiserLayout).getVisibility());

        // The result list's own sponsor banner.
        results.findViewById(R.id.oldAdvertiserLayout).performClick();
        // follow takes whatever the result screen started last, which here is the banner's details
        // screen.
        assertShows(follow(results, DetailScreenActivity.class).findViewById(R.id.content), "Φαρμακευτικός Όμιλος Ασκληπιός");

        // A marker of the result map: its info window, then the free listing's details.
        results.findViewById(R.id.map_button).performClick();
        // Lets the switch to the map fragment and the map handover run before the map is read.
        AppRun.settle();
        // On the result screen the map lives in the child fragment manager of the fragment in
        // R.id.container, not in the activity's own manager as on MapActivity.
        GoogleMap map = mapOf(results.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager());
        // markerShowing clicks each marker in turn until one's info window names the free listing,
        // so the order of markers does not matter.
        map.clickMarker(markerShowing(map, PAPADOPOULOU));
        map.clickInfoWindow();
        DetailScreenActivity free = follow(results, DetailScreenActivity.class);
        assertShows(free.findViewById(R.id.content), PAPADOPOULOU, "Φαρμακοποιός", "Ερμού 25, 10563 Αθήνα", "2103231234", "Φαρμακεία", "Πρόσβαση ΑμεΑ");
        assertEquals(View.VISIBLE, free.findViewById(R.id.report).getVisibility());
    }

    /**
     * Each button on the details screen is checked by the intent it starts, taken in order from
     * the shadow's queue of started activities.
     */
    @Test
    public void theDetailsButtonsCallNavigateMapShareAndShowThePhotos() {
        DetailScreenActivity details = details(start(), "Φαρμακεία", KONSTANTINOU);
        ShadowActivity screen = shadowOf(details);

        details.findViewById(R.id.callLayout).performClick();
        Intent dial = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the first phone of the listing, which is also the first phone
        // shown on the details screen.
        assertEquals("tel:2103614567", dial.getDataString());

        details.findViewById(R.id.navigate_button).performClick();
        Intent route = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // saddr is the position set by start (37.9755, 23.7348); daddr is the listing's own
        // position, the same one the MapActivity marker has further down.
        assertEquals("http://maps.google.com/maps?saddr=37.9755,23.7348&daddr=37.9812,23.7325", route.getDataString());

        details.findViewById(R.id.share).performClick();
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does, so
        // the send intent is unwrapped first.
        Intent share = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(KONSTANTINOU, share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Body layout: intro, blank line, name, category, address, first phone, email, blank line,
        // the details link ending in the listing's URID, blank line, outro.
        assertEquals(details.getString(R.string.share_intro) + "\n\n" + KONSTANTINOU + "\nΦαρμακεία\nΠανεπιστημίου 40, 10679 Αθήνα\n"
                + "2103614567\ninfo@konstantinou-pharmacy.example\n\nhttps://www.directory.example/advdetails/AD1002\n\n"
                + details.getString(R.string.share_outro), share.getStringExtra(Intent.EXTRA_TEXT));

        RecyclerView photos = details.findViewById(R.id.imageList);
        // Without a measured and laid-out size the recycler has no view holders and
        // findViewHolderForAdapterPosition returns null.
        layOut(photos);
        // Position 2 is the second photo, after the logo at 0 and the first photo at 1, so the
        // gallery must open on page 2 with all three links in that order.
        photos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thumbnail_in_recycler).performClick();
        ImageActivity gallery = follow(details, ImageActivity.class);
        assertEquals(Arrays.asList("https://www.directory.example/logos/konstantinou.png", "https://www.directory.example/logos/konstantinou_1.jpg",
                "https://www.directory.example/logos/konstantinou_2.jpg"), gallery.getIntent().getStringArrayListExtra("imageLinks"));
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());

        details.findViewById(R.id.map_button).performClick();
        MapActivity mapScreen = follow(details, MapActivity.class);
        GoogleMap map = mapOf(mapScreen.getSupportFragmentManager());
        // One marker, at the listing's coordinates, the same pair used as daddr in the route
        // intent.
        assertEquals(1, map.getMarkers().size());
        assertEquals(37.9812, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(23.7325, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertShows(map.getInfoWindowView(), KONSTANTINOU, "Φαρμακείο");

        // The call, route and map logging requests are checked only at the end, and through
        // waitFor, because the server may receive them after the taps return.
        AppRun.waitFor(() -> logged("CallRequest") && logged("LogRouting") && logged("LogMap"));
    }

    /**
     * A star toggles on each tap, so the listing starred and then unstarred is left out and only
     * two favorites remain.
     */
    @Test
    public void favoritesAreStarredListedSortedOpenedAndDeleted() {
        HomeScreenActivity home = start();
        ResultScreenActivity results = search(home, "Φαρμακεία");
        DetailScreenActivity first = open(results, KONSTANTINOU);
        first.findViewById(R.id.favorite_button).performClick();
        assertEquals(R.drawable.ic_fav_selected, image(first.findViewById(R.id.favorite_image)));
        DetailScreenActivity removed = open(results, "Φαρμακείο Νικολάου");
        ImageView star = removed.findViewById(R.id.favorite_image);
        removed.findViewById(R.id.favorite_button).performClick();
        // The same ImageView is read after each tap: selected after the first, plain again after
        // the second.
        assertEquals(R.drawable.ic_fav_selected, image(star));
        removed.findViewById(R.id.favorite_button).performClick();
        assertEquals(R.drawable.ic_fav, image(star));
        DetailScreenActivity second = open(results, PAPADOPOULOU);
        second.findViewById(R.id.favorite_button).performClick();

        second.findViewById(R.id.tab_button_4).performClick();
        FavoritesActivity favorites = follow(second, FavoritesActivity.class);
        AdapterView<?> list = favorites.findViewById(R.id.favoriteList);
        // Newest first: the listing starred second heads the list.
        assertEquals(Arrays.asList(PAPADOPOULOU, KONSTANTINOU), names(list));
        // A favorite row shows its address as street, a line break, then region, postcode and
        // prefecture.
        assertShows(list.getAdapter().getView(0, null, list), PAPADOPOULOU, "Φαρμακοποιός", "Ερμού 25\nΑθήνα, 10563, Αττική");
        favorites.findViewById(R.id.alphabetical_sort_button).performClick();
        // Alphabetical order puts Κ before Π, so the two swap; the newest sort then restores the
        // first order.
        assertEquals(Arrays.asList(KONSTANTINOU, PAPADOPOULOU), names(list));
        favorites.findViewById(R.id.newest_sort_button).performClick();
        assertEquals(Arrays.asList(PAPADOPOULOU, KONSTANTINOU), names(list));

        tapRow(list, 0);
        FavoriteDetailScreenActivity fresh = follow(favorites, FavoriteDetailScreenActivity.class);
        assertShows(fresh.findViewById(R.id.content), PAPADOPOULOU, "Ερμού 25, 10563 Αθήνα");
        // At least two requests for FL1001: one from the tap on the result row and one from
        // opening the favorite, so a favorite's details are asked again from the server.
        assertTrue(run.server.requests().stream().filter(r -> r.contains("RequestID=FL1001")).count() >= 2);
        // Without the server, the saved copy shows.
        run.stop();
        // Row 1 is the other favorite, which is now opened with the server stopped.
        tapRow(list, 1);
        FavoriteDetailScreenActivity saved = follow(favorites, FavoriteDetailScreenActivity.class);
        // follow only waits for the progress view, so the test also waits for the content to
        // become visible before reading it.
        AppRun.waitFor(() -> saved.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertShows(saved.findViewById(R.id.content), KONSTANTINOU, "Πανεπιστημίου 40, 10679 Αθήνα", "2103614567");

        TextView empty = favorites.findViewById(R.id.empty_list_message);
        // The empty-list message stays hidden while there are rows and shows once the last one is
        // deleted.
        assertEquals(View.GONE, empty.getVisibility());
        // swipeDelete clicks the row's delete view rather than making a swipe gesture; after the
        // first delete the other favorite moves up to row 0.
        swipeDelete(list, 0);
        assertEquals(Collections.singletonList(KONSTANTINOU), names(list));
        swipeDelete(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        favorites.findViewById(R.id.tab_button_1).performClick();
        HomeScreenActivity again = follow(favorites, HomeScreenActivity.class);
        again.findViewById(R.id.tab_button_4).performClick();
        // A new favorites screen opened from a new home screen still has no rows, so the deletions
        // were stored.
        assertEquals(0, ((AdapterView<?>) follow(again, FavoritesActivity.class).findViewById(R.id.favoriteList)).getAdapter().getCount());
    }

    /**
     * A list of DetailsSetData written to FavouritesSerializedObject.ser before the app starts
     * shows up as one favorite; after it is deleted and home starts again it does not return.
     */
    @Test
    public void oldFavoritesBecomeFavoritesOnce() throws Exception {
        DetailsSetData old = new DetailsSetData();
        // BasicInfo and ExtraInfo are inner classes, so they are built through the outer instance
        // with old.new.
        DetailsSetData.BasicInfo basic = old.new BasicInfo();
        basic.setURID("FL1007");
        basic.setType("FreeListing");
        basic.setCompanyName("Γεωργίου Μαρία");
        basic.setProfession("Παιδίατρος");
        basic.setStreet("Λεωφ. Αλεξάνδρας 80");
        basic.setRegion("Αθήνα");
        basic.setPostCode("11473");
        basic.setPrefecture("Αττική");
        basic.setPhoneList(new ArrayList<>(Collections.singletonList("2106440000")));
        old.setBasicInfo(basic);
        old.setExtraInfo(old.new ExtraInfo());
        // try-with-resources closes the stream, so the file is complete before start() launches
        // the app.
        try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication()
                .openFileOutput("FavouritesSerializedObject.ser", Context.MODE_PRIVATE))) {
            out.writeObject(new ArrayList<>(Collections.singletonList(old)));
        }
        HomeScreenActivity home = start();
        home.findViewById(R.id.tab_button_4).performClick();
        FavoritesActivity favorites = follow(home, FavoritesActivity.class);
        AdapterView<?> list = favorites.findViewById(R.id.favoriteList);
        // Exactly one row: the single entry in the serialized list.
        assertEquals(1, list.getAdapter().getCount());
        // The row is built from the serialized fields, with the same street, region, postcode and
        // prefecture layout as other favorites.
        assertShows(list.getAdapter().getView(0, null, list), "Γεωργίου Μαρία", "Παιδίατρος", "Λεωφ. Αλεξάνδρας 80\nΑθήνα, 11473, Αττική");
        tapRow(list, 0);
        assertShows(follow(favorites, FavoriteDetailScreenActivity.class).findViewById(R.id.content), "Γεωργίου Μαρία", "2106440000");

        swipeDelete(list, 0);
        // A new home start: if the serialized file were read in again the deleted favorite would
        // come back and the count below would be 1.
        HomeScreenActivity again = run.startHome();
        again.findViewById(R.id.tab_button_4).performClick();
        assertEquals(0, ((AdapterView<?>) follow(again, FavoritesActivity.class).findViewById(R.id.favoriteList)).getAdapter().getCount());
    }

    /**
     * The report form refuses to send twice (no consent, then no comment), takes a position from
     * the picker, and then sends the comment, email, listing name, phone and new position.
     */
    @Test
    public void anErrorReportChecksItsFormTakesANewLocationAndReachesTheServer() {
        DetailScreenActivity details = details(start(), "Φαρμακεία", PAPADOPOULOU);
        details.findViewById(R.id.report).performClick();
        ErrorReportActivity report = follow(details, ErrorReportActivity.class);
        EditText comment = report.findViewById(R.id.feedback);
        View send = report.findViewById(R.id.send);

        send.performClick();
        // With the consent box unchecked, send only shows the consent error.
        assertEquals(View.VISIBLE, report.findViewById(R.id.gdpr_error).getVisibility());
        report.findViewById(R.id.checkbox_layout).performClick();
        assertEquals(View.GONE, report.findViewById(R.id.gdpr_error).getVisibility());
        send.performClick();
        // With consent given but the comment empty, the error is set on the comment field itself.
        assertEquals(report.getString(R.string.error_empty_feedback), String.valueOf(comment.getError()));

        report.findViewById(R.id.change_location_layout).performClick();
        // The picker is started for a result with the listing's coordinates as strings, 37.9763
        // and 23.7302, which differ from the search position 37.9755, 23.7348.
        ShadowActivity.IntentForResult asked = shadowOf(report).getNextStartedActivityForResult();
        assertEquals("37.9763", asked.intent.getStringExtra("lat"));
        assertEquals("23.7302", asked.intent.getStringExtra("lon"));
        // The shadow only records the intent, so the picker is built by hand from that same
        // intent.
        ChangeLocationActivity picker = Robolectric.buildActivity(ChangeLocationActivity.class, asked.intent).setup().get();
        AppRun.settle();
        picker.findViewById(R.id.confirm).performClick();
        // Confirming before the camera moves returns the starting position unchanged.
        assertEquals("37.9763", shadowOf(picker).getResultIntent().getStringExtra("lat"));
        assertEquals("23.7302", shadowOf(picker).getResultIntent().getStringExtra("lon"));
        // The camera moves to 37.9765, 23.7305; settle lets the camera change reach the picker
        // before confirm.
        mapOf(picker.getSupportFragmentManager()).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(37.9765, 23.7305), 15)));
        AppRun.settle();
        picker.findViewById(R.id.confirm).performClick();
        // Hands the picker's result code and intent to the report screen, as onActivityResult
        // would get them.
        shadowOf(report).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, report.findViewById(R.id.change_location_confirmation_layout).getVisibility());

        comment.setText("Άλλαξε ωράριο");
        ((EditText) report.findViewById(R.id.email)).setText("user@mail.example");
        Map<String, String> sent = reported(send);
        assertEquals("UserEditListing", sent.get("Call"));
        assertEquals("Άλλαξε ωράριο", sent.get("Comment"));
        assertEquals("user@mail.example", sent.get("Email"));
        assertEquals(PAPADOPOULOU, sent.get("Company"));
        assertEquals("2103231234", sent.get("Phone"));
        // uPosY holds the latitude and uPosX the longitude, both from the moved camera, not the
        // listing's position.
        assertEquals(37.9765, Double.parseDouble(sent.get("uPosY")), 1e-9);
        assertEquals(23.7305, Double.parseDouble(sent.get("uPosX")), 1e-9);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(report.getString(R.string.success_send_feedback), shadowOf(done).getMessage().toString());
        // OK on the success dialog closes the report screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertTrue(report.isFinishing());
    }

    /**
     * Drawer entries are chosen by their group positions: 1 opens feedback, 3 terms and 2 the
     * store.
     */
    @Test
    public void theDrawerOpensFeedbackTermsAndTheStore() {
        HomeScreenActivity home = start();
        home.findViewById(R.id.drawer).performClick();
        ExpandableListView menu = home.findViewById(R.id.nav_exp_list);

        menu.performItemClick(null, 1, 1);
        FeedbackActivity feedback = follow(home, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback)).setText("Πολύ χρήσιμη εφαρμογή");
        ((EditText) feedback.findViewById(R.id.email)).setText("me@mail.example");
        feedback.findViewById(R.id.send).performClick();
        // The first send is refused because the consent box is still unchecked, even though both
        // fields are filled.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.gdpr_error).getVisibility());
        feedback.findViewById(R.id.gdpr_checkbox).performClick();
        // The whole map is compared, so feedback carries only Call, Comment and Email, with no
        // listing or position keys as the listing report has.
        assertEquals("{Call=UserFeedback, Comment=Πολύ χρήσιμη εφαρμογή, Email=me@mail.example}", reported(feedback.findViewById(R.id.send)).toString());
        assertEquals(feedback.getString(R.string.feedback_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        menu.performItemClick(null, 3, 3);
        TermsAndConditionsActivity terms = follow(home, TermsAndConditionsActivity.class);
        // The terms text must appear somewhere in the screen's gathered text.
        assertTrue(AppRun.screenText(terms.getWindow().getDecorView()).contains(terms.getString(R.string.terms_text)));

        menu.performItemClick(null, 2, 2);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store entry opens the market URI for the app's own package; the rate dialog's
        // positive button opens the same URI.
        assertEquals("market://details?id=gr.syroza", store.getDataString());
    }

    /**
     * The near-me screen lists eight categories and shows markers for the first; picking another
     * category redraws the map with its listings.
     */
    @Test
    public void nearMeShowsTheCategoriesAndTheNearestListingsOfTheChosenOne() {
        HomeScreenActivity home = start();
        home.findViewById(R.id.tab_button_3).performClick();
        NearMeActivity near = follow(home, NearMeActivity.class);
        RecyclerView categories = near.findViewById(R.id.categoryList);
        layOut(categories);
        List<String> names = new ArrayList<>();
        // Only the rows that fit in 400 pixels get view holders, so each position is scrolled into
        // view and laid out again before its name is read.
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            categories.scrollToPosition(i);
            layOut(categories);
            names.add(((TextView) categories.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.category_name)).getText().toString());
        }
        assertEquals(Arrays.asList(near.getString(R.string.near_me_category_fagito), near.getString(R.string.near_me_category_diaskedasi),
                near.getString(R.string.near_me_category_farmakia), near.getString(R.string.near_me_category_venzinadika),
                near.getString(R.string.near_me_category_trapezes), near.getString(R.string.near_me_category_paidiatroi),
                near.getString(R.string.near_me_category_pathologoi), near.getString(R.string.near_me_category_astinomia)), names);

        GoogleMap map = mapOf(near.getSupportFragmentManager());
        // The black cover over the map is hidden once the answer has been drawn.
        assertEquals(View.GONE, near.findViewById(R.id.blackscreen).getVisibility());
        // Three markers for the first category's answer.
        assertEquals(3, map.getMarkers().size());
        map.clickMarker(map.getMarkers().get(0));
        assertShows(map.getInfoWindowView(), "Ταβέρνα Το Κληματαριό", "Παραδοσιακή κουζίνα στην Πλάκα");
        map.getInfoWindowView().findViewById(R.id.callButton).performClick();
        // The call button inside the info window dials the listing's own phone.
        assertEquals("tel:2103220011", shadowOf(near).getNextStartedActivity().getDataString());
        map.clickInfoWindow();
        assertShows(follow(near, DetailScreenActivity.class).findViewById(R.id.content), "Ταβέρνα Το Κληματαριό", "Κυδαθηναίων 12, 10558 Αθήνα");

        // Fuel: the company that sponsors it has no coordinates and comes first; the station's marker opens the station.
        categories.scrollToPosition(3);
        // Index 3 is the fuel category in the list checked above.
        layOut(categories);
        categories.findViewHolderForAdapterPosition(3).itemView.performClick();
        AppRun.settle();
        // One marker: the sponsor without coordinates gets none, only the station does.
        assertEquals(1, map.getMarkers().size());
        map.clickMarker(map.getMarkers().get(0));
        assertShows(map.getInfoWindowView(), "Πρατήριο Καυσίμων Κηφισίας");
        map.clickInfoWindow();
        DetailScreenActivity station = follow(near, DetailScreenActivity.class);
        // The station's URID reaches the details screen as the URID extra.
        assertEquals("FL1011", station.getIntent().getStringExtra("URID"));
        assertShows(station.findViewById(R.id.content), "Πρατήριο Καυσίμων Κηφισίας");
    }

    @Test
    public void nearMeDrawsAnAnswerThatCameBeforeTheMap() {
        HomeScreenActivity home = start();
        // The search answers at once, before the map fragment hands over its map.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home.findViewById(R.id.tab_button_3).performClick();
        NearMeActivity near = follow(home, NearMeActivity.class);
        // The markers still show, so a result that arrives before the map is kept and drawn once
        // the map comes.
        assertEquals(3, mapOf(near.getSupportFragmentManager()).getMarkers().size());
        assertEquals(View.GONE, near.findViewById(R.id.blackscreen).getVisibility());
    }

    @Test
    public void nearMeWithoutAPositionShowsTheLocationDialog() {
        // run.startHome without start(), so AppRun.moveTo sets no position.
        HomeScreenActivity home = run.startHome();
        home.findViewById(R.id.tab_button_3).performClick();
        NearMeActivity near = (NearMeActivity) AppRun.next(home);
        AppRun.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(near.getString(R.string.no_location_found_label), shadowOf(dialog).getMessage().toString());
        // With no position no search is sent: the server has no GeoSearch request.
        assertTrue(run.server.requests().stream().noneMatch(r -> r.contains("GeoSearch")));
    }

    /**
     * Each tab opens its screen and marks its own tab as pressed; the last tab asks for the call
     * permission, then for confirmation, and only then calls and logs the call.
     */
    @Test
    public void theTabsMoveBetweenScreensAndTheCallTabCallsAfterConfirmation() {
        HomeScreenActivity home = start();
        home.findViewById(R.id.tab_button_3).performClick();
        // A tab finishes the screen it leaves, so back from near me starts a new home screen.
        assertTrue(home.isFinishing());
        NearMeActivity near = follow(home, NearMeActivity.class);
        assertEquals(R.drawable.tab_konta_mou_pressed, image(near.findViewById(R.id.tab_image_3)));
        near.onBackPressed();
        HomeScreenActivity back = follow(near, HomeScreenActivity.class);
        assertEquals(R.drawable.tab_home_pressed, image(back.findViewById(R.id.tab_image_1)));
        back.findViewById(R.id.tab_button_2).performClick();
        UsefulMenuActivity useful = follow(back, UsefulMenuActivity.class);
        useful.findViewById(R.id.tab_button_4).performClick();
        FavoritesActivity favorites = follow(useful, FavoritesActivity.class);
        assertEquals(R.drawable.tab_agapimena_pressed, image(favorites.findViewById(R.id.tab_image_4)));
        favorites.findViewById(R.id.tab_button_1).performClick();
        HomeScreenActivity last = follow(favorites, HomeScreenActivity.class);

        last.findViewById(R.id.tab_button_5).performClick();
        assertEquals(R.drawable.tab_11880_pressed, image(last.findViewById(R.id.tab_image_5)));
        // The last tab starts a screen that asks for the permission; its class is not checked,
        // only its request.
        Activity ask = AppRun.next(last);
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.CALL_PHONE), Arrays.asList(request.requestedPermissions));
        // Granting in the shadow application does not deliver a result, so
        // onRequestPermissionsResult is called by hand with the recorded request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.settle();
        // The confirmation is a platform android.app.DialogFragment, so it is found through
        // getFragmentManager, not the support manager used for the rate dialog.
        android.app.DialogFragment confirm = (android.app.DialogFragment) last.getFragmentManager().findFragmentByTag("Call11880");
        assertNotNull(confirm);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        Intent call = shadowOf(last).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:11880", call.getDataString());
        AppRun.waitFor(() -> logged("CallRequest"));
        // The logged call request carries this request ID.
        assertTrue(run.server.requests().stream().anyMatch(r -> r.contains("CallRequest") && r.contains("RequestID=704g5_df44_bdbc4aid5cga55i_1bk37")));
        // After the call the last tab's image goes back to plain and home is shown as pressed
        // again.
        assertEquals(R.drawable.tab_11880, image(last.findViewById(R.id.tab_image_5)));
        assertEquals(R.drawable.tab_home_pressed, image(last.findViewById(R.id.tab_image_1)));
    }

    /**
     * Trace of starts: 1 none, 2 shows (rate later), 3 none, 4 shows (rate, opens the store), 5
     * none; after the preferences are cleared, 6 none, 7 shows (no), 8 none.
     */
    @Test
    public void theRateDialogShowsOnTheSecondStartAndAnswersRateLaterAndNo() {
        assertNull(rateDialog(start()));
        rateDialog(run.startHome()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRun.settle();
        assertNull(rateDialog(run.startHome()));
        HomeScreenActivity home = run.startHome();
        rateDialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertEquals("market://details?id=gr.syroza", shadowOf(home).getNextStartedActivity().getDataString());
        assertNull(rateDialog(run.startHome()));

        // The user clears the app's data: two starts again.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().apply();
        assertNull(rateDialog(run.startHome()));
        HomeScreenActivity again = run.startHome();
        rateDialog(again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        // Declining starts no activity, unlike rating, which opens the store.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertNull(rateDialog(run.startHome()));
    }

    @Test
    public void notificationExtrasShowTheMessageAndOpenTheNamedScreen() {
        // A first home with a set position before the notification screens are built.
        start();
        // With an Advertiser type and URID, the notification message shows in a dialog and the
        // listing's details open.
        HomeScreenActivity home = notified("NOTIFICATION_MESSAGE", "Νέα φαρμακεία στην περιοχή σας", "type", "Advertiser", "URID", "AD1002");
        assertEquals("Νέα φαρμακεία στην περιοχή σας", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertShows(follow(home, DetailScreenActivity.class).findViewById(R.id.content), KONSTANTINOU);

        // Only the started intent is checked here; the target screen is not followed.
        Intent cinema = shadowOf(notified("type", "cinema", "region", "ATHENS")).getNextStartedActivity();
        assertEquals(UsefulCinemaActivity.class.getName(), cinema.getComponent().getClassName());
        assertEquals("ATHENS", cinema.getStringExtra("region"));
        Intent theatre = shadowOf(notified("type", "theatro", "URID", "T100", "region", "ATHENS")).getNextStartedActivity();
        assertEquals(UsefulTheaterDetail.class.getName(), theatre.getComponent().getClassName());
        // For the theatre type the URID extra is passed on as the title extra.
        assertEquals("T100", theatre.getStringExtra("title"));
    }

    @Test
    public void detailsThatCannotBeHadSayWhyAndGoBack() {
        // Each failing case shows its own message, and OK on it finishes the details screen.
        start();
        // An unknown free listing URID gets the general error.
        DetailScreenActivity gone = follow(notified("type", "FreeListing", "URID", "FL9999"), DetailScreenActivity.class);
        assertFailed(gone, R.string.general_error_message);
        run.stop();
        // With the server stopped the same advertiser that worked before gets the no-internet
        // message.
        assertFailed(follow(notified("type", "Advertiser", "URID", "AD1002"), DetailScreenActivity.class), R.string.error_no_internet);
    }

    /**
     * With location denied, a place search still fills both the result map and the details map.
     */
    @Test
    public void theMapsShowTheListingsWhenLocationIsNotAllowed() {
        HomeScreenActivity home = start();
        // The user does not allow location; a search in a place still works.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The place layout opens the place search, so the where field's search action sends both
        // what and where.
        home.findViewById(R.id.placeLayout).performClick();
        ((TextView) home.findViewById(R.id.what)).setText("Φαρμακεία");
        TextView where = home.findViewById(R.id.where);
        where.setText("Αθήνα");
        where.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ResultScreenActivity results = follow(home, ResultScreenActivity.class);
        results.findViewById(R.id.map_button).performClick();
        AppRun.settle();
        GoogleMap resultMap = mapOf(results.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager());
        assertEquals(3, resultMap.getMarkers().size());
        // With the permission denied the result map must not turn on its my-location layer.
        assertFalse(resultMap.isMyLocationEnabled());

        // Back to the list view so the result row can be tapped.
        results.findViewById(R.id.list_button).performClick();
        AppRun.settle();
        DetailScreenActivity details = open(results, KONSTANTINOU);
        details.findViewById(R.id.map_button).performClick();
        GoogleMap map = mapOf(follow(details, MapActivity.class).getSupportFragmentManager());
        assertEquals(1, map.getMarkers().size());
        assertShows(map.getInfoWindowView(), KONSTANTINOU);
    }

    /**
     * A touch on the picker before its map is handed over must not stop it, and confirm then
     * returns the starting latitude.
     */
    @Test
    public void aTapOnThePickerBeforeItsMapIsReadyIsTaken() {
        DetailScreenActivity details = details(start(), "Φαρμακεία", PAPADOPOULOU);
        details.findViewById(R.id.report).performClick();
        ErrorReportActivity report = follow(details, ErrorReportActivity.class);
        report.findViewById(R.id.change_location_layout).performClick();
        Intent asked = shadowOf(report).getNextStartedActivityForResult().intent;
        // The map is handed over on the main thread later; the tap comes first.
        ActivityController<ChangeLocationActivity> controller = Robolectric.buildActivity(ChangeLocationActivity.class, asked)
                .create().start().postCreate(null).resume();
        ChangeLocationActivity picker = controller.get();
        // No camera change listener yet, which shows the map is not ready when the touches come.
        assertNull(mapOf(picker.getSupportFragmentManager()).getOnCameraChangeListener());
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        // Making the activity visible and settling lets the map handover run after the tap.
        controller.visible();
        AppRun.settle();
        picker.findViewById(R.id.confirm).performClick();
        // The tap did not move the camera, so confirm returns the listing's latitude.
        assertEquals("37.9763", shadowOf(picker).getResultIntent().getStringExtra("lat"));
    }

    @Test
    public void aFreeListingWithoutPhoneProfessionOrCategoriesShowsIsReportedAndKept() {
        // The details service answers with the listing's name and address alone.
        run.server.add("mobileServices/json/FreeListingDetails", q -> new JsonParser().parse("{\"Status\":{\"Success\":true,\"Message\":\"\"},"
                + "\"ItemsContainer\":{\"Items\":[{\"BasicInfo\":{\"Id\":1001,\"CompanyName\":\"" + PAPADOPOULOU + "\",\"Street\":\"Ερμού 25\","
                + "\"PostCode\":\"10563\",\"Region\":\"Αθήνα\",\"Prefecture\":\"Αττική\",\"Address\":\"Ερμού 25, 10563 Αθήνα\",\"PhoneList\":[],"
                + "\"ListingType\":1},\"ExtraInfo\":{}}]}}"));
        // The details screen opens on this bare answer and still shows the name and address.
        DetailScreenActivity details = details(start(), "Φαρμακεία", PAPADOPOULOU);
        assertShows(details.findViewById(R.id.content), PAPADOPOULOU, "Ερμού 25, 10563 Αθήνα");
        details.findViewById(R.id.report).performClick();
        ErrorReportActivity report = follow(details, ErrorReportActivity.class);
        // An empty phone list gives the report screen an empty phone extra rather than a missing
        // one.
        assertEquals("", report.getIntent().getStringExtra("phone"));

        // The only favorite of this test, so it is row 0 on the favorites screen.
        details.findViewById(R.id.favorite_button).performClick();
        details.findViewById(R.id.tab_button_4).performClick();
        FavoritesActivity favorites = follow(details, FavoritesActivity.class);
        AdapterView<?> list = favorites.findViewById(R.id.favoriteList);
        tapRow(list, 0);
        FavoriteDetailScreenActivity saved = follow(favorites, FavoriteDetailScreenActivity.class);
        // The saved favorite shows the same name and address as the bare answer.
        assertShows(saved.findViewById(R.id.content), PAPADOPOULOU, "Ερμού 25, 10563 Αθήνα");
        saved.findViewById(R.id.report).performClick();
        // A report opened from the saved favorite also gets the empty phone extra.
        assertEquals("", follow(saved, ErrorReportActivity.class).getIntent().getStringExtra("phone"));
    }

    @Test
    public void nearMeAnswersWithoutMarkersOrWithoutTheServerUncoverTheMap() {
        // Food: only a listing without coordinates; pharmacies: an answer without its item list.
        run.server.add("mobileServices/json/GeoSearch", q -> new JsonParser().parse(q.get("What").equals("2074")
                ? "{\"Status\":{\"Success\":true,\"Message\":\"\"},\"ItemsContainer\":{}}"
                : "{\"Status\":{\"Success\":true,\"Message\":\"\"},\"ItemsContainer\":{\"Items\":[{\"URID\":\"704g5_df44_bdbc4aid5cga55i_1bk37\","
                + "\"Type\":\"FreeListing\",\"CompanyName\":\"Κέντρο Εξυπηρέτησης Καταλόγου\"}]}}"));
        HomeScreenActivity home = start();
        home.findViewById(R.id.tab_button_3).performClick();
        NearMeActivity near = follow(home, NearMeActivity.class);
        GoogleMap map = mapOf(near.getSupportFragmentManager());
        // The only listing of the first category has no coordinates, so no marker is drawn, yet
        // the cover is still hidden.
        assertEquals(0, map.getMarkers().size());
        assertEquals(View.GONE, near.findViewById(R.id.blackscreen).getVisibility());

        RecyclerView categories = near.findViewById(R.id.categoryList);
        layOut(categories);
        // Position 2 sends the What value that gets an empty container, and the screen shows the
        // no-results message.
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppRun.settle();
        assertEquals(near.getString(R.string.no_results_found_label), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, near.findViewById(R.id.blackscreen).getVisibility());

        // With the server stopped the next category gets the no-internet message instead; the
        // cover must still be hidden after each failure.
        run.stop();
        // Position 1's view holder is still laid out from the earlier layOut, so no new layout is
        // needed.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppRun.settle();
        assertEquals(near.getString(R.string.error_no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, near.findViewById(R.id.blackscreen).getVisibility());
    }

    /**
     * A notification screen that is recreated must not open its target a second time.
     */
    @Test
    public void aNotificationScreenRecreatedOpensItsTargetOnce() {
        start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class);
        intent.putExtra("NOTIFICATION_MESSAGE", "Νέα φαρμακεία στην περιοχή σας");
        intent.putExtra("type", "Advertiser");
        intent.putExtra("URID", "AD1002");
        // Built here rather than through notified, so the controller is kept and can recreate the
        // activity.
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        AppRun.settle();
        // getNextStartedActivity removes the intent from the queue, so any later start would show
        // up as a new entry.
        assertEquals(DetailScreenActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // The user turns the device.
        home.recreate();
        AppRun.settle();
        // Nothing new after the recreation: the target is opened once.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /**
     * In landscape, a recycled favorite row must take the card colour of the listing it now shows,
     * not that of the row it was recycled from.
     */
    @Test
    @Config(qualifiers = "land")
    public void favoriteRowsKeepTheirOwnLayoutWhenScrolled() {
        ResultScreenActivity results = search(start(), "Φαρμακεία");
        open(results, KONSTANTINOU).findViewById(R.id.favorite_button).performClick();
        open(results, PAPADOPOULOU).findViewById(R.id.favorite_button).performClick();
        // The third listing starred is the newest, so it is row 0, the other free listing row 1
        // and the advertiser row 2.
        DetailScreenActivity light = open(results, "Φαρμακείο Νικολάου");
        light.findViewById(R.id.favorite_button).performClick();
        light.findViewById(R.id.tab_button_4).performClick();
        ListView list = follow(light, FavoritesActivity.class).findViewById(R.id.favoriteList);
        // The screen shows the first rows; the user scrolls down from the light advertiser to the other one.
        int lightColor = background(list.getChildAt(0));
        // Scrolls by a third of the list height at a time until position 2 is on screen.
        while (list.getLastVisiblePosition() < 2) {
            list.scrollListBy(list.getHeight() / 3);
        }
        // Child views are indexed from the first visible position, so position 2 is child 2 minus
        // that position.
        View shown = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertShows(shown, KONSTANTINOU);
        // The shown row must have the colour of a fresh view for position 2 and differ from row
        // 0's colour.
        assertEquals(background(list.getAdapter().getView(2, null, list)), background(shown));
        assertTrue(lightColor != background(shown));
    }

    /** The colour of a favorite row's card. */
    private static int background(View row) {
        // The card is the parent of the row's divider; its background is cast to ColorDrawable, so
        // a different drawable would throw here.
        return ((ColorDrawable) ((View) row.findViewById(R.id.divider).getParent()).getBackground()).getColor();
    }

    // ---- helpers ----

    private HomeScreenActivity start() {
        // This position becomes the route intent's saddr on the details screen.
        AppRun.moveTo(37.9755, 23.7348);
        return run.startHome();
    }

    private static ResultScreenActivity search(HomeScreenActivity home, String what) {
        TextView field = home.findViewById(R.id.what);
        field.setText(what);
        // The IME search action submits the search, as pressing search on the keyboard does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return follow(home, ResultScreenActivity.class);
    }

    private static DetailScreenActivity details(HomeScreenActivity home, String what, String name) {
        // Searches and then opens the row whose text holds the name.
        return open(search(home, what), name);
    }

    private static DetailScreenActivity open(ResultScreenActivity results, String name) {
        AdapterView<?> list = results.findViewById(R.id.resultList);
        // rowOf picks the first row whose text contains the name.
        tapRow(list, rowOf(list, name));
        return follow(results, DetailScreenActivity.class);
    }

    /** Starts what the screen asked for and waits until its answer shows. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The screen just started by from, created by AppRun.next.
        Activity next = AppRun.next(from);
        // An exact class match, so a subclass of the expected screen fails here.
        assertEquals(type, next.getClass());
        View progress = next.findViewById(R.id.progress_view);
        // Screens without a progress view pass at once; others wait until it is not visible.
        AppRun.waitFor(() -> progress == null || progress.getVisibility() != View.VISIBLE);
        AppRun.settle();
        return type.cast(next);
    }

    private static HomeScreenActivity notified(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class);
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup runs the activity through create, start and resume, so its intent's extras are
        // handled before settle.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup().get();
        AppRun.settle();
        return home;
    }

    /** The failure dialog says this; its OK leaves the screen. */
    private static void assertFailed(Activity screen, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must carry the expected message before its OK button is pressed.
        assertEquals(screen.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertTrue(screen.isFinishing());
    }

    private static AlertDialog rateDialog(FragmentActivity home) {
        // Null when no fragment is tagged rate_dialog, which the tests read as the dialog not
        // shown on that start.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("rate_dialog");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    /** What the server received from the tap on this button (its reports outlive a test). */
    private static Map<String, String> reported(View button) {
        // The size is taken before the click, so the first report added by this click sits at
        // index before.
        int before = DetailsCalls.reports().size();
        button.performClick();
        AppRun.waitFor(() -> DetailsCalls.reports().size() > before);
        AppRun.settle();
        return DetailsCalls.reports().get(before);
    }

    private boolean logged(String call) {
        // The call name must be followed by "?", so a name that is only the start of a longer call
        // name does not match.
        return run.server.requests().stream().anyMatch(r -> r.startsWith("/mobileServices/json/" + call + "?"));
    }

    private static GoogleMap mapOf(androidx.fragment.app.FragmentManager manager) {
        // Each screen's map fragment sits under R.id.map in the manager it is given.
        return ((SupportMapFragment) manager.findFragmentById(R.id.map)).getGoogleMap();
    }

    private static Marker markerShowing(GoogleMap map, String name) {
        for (Marker marker : map.getMarkers()) {
            // Clicking leaves this marker selected, so a following clickInfoWindow acts on the
            // marker returned.
            map.clickMarker(marker);
            if (AppRun.screenText(map.getInfoWindowView()).contains(name)) {
                return marker;
            }
        }
        // No marker's info window held the name.
        throw new AssertionError("no marker of " + name);
    }

    private static int image(ImageView view) {
        // The resource id the drawable was made from, compared with the R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void layOut(View view) {
        // A fixed 1080 by 400 pixels, so a recycler only lays out the rows that fit in that
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 400);
    }

    /** The lines show in this order among the view's texts. */
    private static void assertShows(View view, String... lines) {
        // Each line must be followed by a newline, so the last text of the view must end with one
        // too.
        String text = AppRun.screenText(view);
        int at = 0;
        for (String line : lines) {
            int found = text.indexOf(line + "\n", at);
            assertTrue("\"" + line + "\" not shown (in order) in:\n" + text, found >= 0);
            // The next search starts after this line; example: text "A\nB\n" with lines A, B finds
            // A at 0, sets at to 1, then finds "B\n" at 2.
            at = found + line.length();
        }
    }

    private static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's name comes from a fresh view built by the adapter, not from what is on
            // screen.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.companyName)).getText().toString());
        }
        return names;
    }

    private static void swipeDelete(AdapterView<?> list, int row) {
        // The delete view of a fresh view for that row is clicked.
        list.getAdapter().getView(row, null, list).findViewById(R.id.delete_view).performClick();
    }

    private static int rowOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A contains match: a longer name holding the text also matches, and the first such
            // row wins.
            if (AppRun.screenText(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // No row holds the text.
        throw new AssertionError("no row with " + text);
    }

    private static void tapRow(AdapterView<?> list, int row) {
        // Passes a fresh view, the row position and the adapter's item id, the three values a real
        // tap gives the item click listener.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
    }
}
