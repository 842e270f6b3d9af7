package gr.syroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import gr.syroza.activities.HomeScreenActivity;
import gr.syroza.activities.UsefulCinemaActivity;
import gr.syroza.activities.UsefulCinemaDetail;
import gr.syroza.activities.UsefulCinemaNearMe;
import gr.syroza.activities.UsefulCinemaRegions;
import gr.syroza.activities.UsefulTheaterActivity;
import gr.syroza.activities.UsefulTheaterDetail;
import gr.syroza.activities.UsefulTheaterRegions;
import gr.syroza.models.CategoryItem;
import gr.syroza.models.useful.BasicEvent;
import gr.syroza.utils.Cache;
import gr.syroza.vriskotasks.CinemaTheaterHandler;
import gr.syroza.vriskotasks.SyrozaApi;

/** Issue 6: cinema and theatre, from the app's start through the events service's replacement. */
@RunWith(RobolectricTestRunner.class)
public class CinemaTheaterTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // In Pangrati: the garden cinema is a few hundred metres away, Faliro a few km, Marathon far.
        AppRun.moveTo(37.9700, 23.7440);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void cinemaTileLeadsToCitiesFilmsDetailsAndTheNearestCinemasWithTheirMap() throws Exception {
        HomeScreenActivity home = run.startHome();
        Activity regions = open(home, () -> tapTile(home, R.string.key_category_cinema));
        assertEquals(UsefulCinemaRegions.class, regions.getClass());
        // Athens and Thessaloniki first, the rest A-Z; Heraklion has no film this week.
        assertEquals(List.of("Αθήνα\n", "Θεσσαλονίκη\n", "Βόλος\n", "Νέα Σμύρνη\n", "Πάτρα\n"), rows(regions.findViewById(R.id.resultList)));

        Activity films = open(regions, () -> tapRow(regions.findViewById(R.id.resultList), 0));
        assertEquals("ATHENS", films.getIntent().getStringExtra("region"));
        // IMDb order by default, unscored last; a missing score shows "-".
        List<String> rows = rows(films.findViewById(R.id.resultList));
        assertEquals(4, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Το καλοκαίρι της Ισμήνης\nΔράμα\nIMDb:\n7.4/10\nMetacritic:\n71%\n"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Η τελευταία αποβάθρα\nΘρίλερ\nIMDb:\n6.8/10\nMetacritic:\n-\n"));
        assertTrue(rows.get(3), rows.get(3).startsWith("Ο ψαράς και το φεγγάρι\nΚινούμενα σχέδια\nIMDb:\n-\nMetacritic:\n82%\n"));

        ListView list = films.findViewById(R.id.resultList);
        Activity detail = open(films, () -> list.getAdapter().getView(1, null, list).findViewById(R.id.title).performClick());
        assertEquals(UsefulCinemaDetail.class, detail.getClass());
        String shown = AppRun.screenText(detail.findViewById(R.id.content));
        assertTrue(shown, shown.contains("Η τελευταία αποβάθρα\nΘρίλερ\n"));
        assertTrue(shown, shown.contains("Ένας λιμενικός ερευνά μια εξαφάνιση στο λιμάνι του Πειραιά."));
        assertEquals("https://images.events.example/movies/i-teleftaia-apovathra.jpg", picture(detail.findViewById(R.id.image)));

        Activity nearMe = open(detail, R.id.movie_near_me_button);
        assertEquals(UsefulCinemaNearMe.class, nearMe.getClass());
        ExpandableListView cinemas = nearMe.findViewById(R.id.expandable_list);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < cinemas.getExpandableListAdapter().getGroupCount(); i++) {
            groups.add(AppRun.screenText(cinemas.getExpandableListAdapter().getGroupView(i, false, null, cinemas)));
        }
        // Nearest first; metres, then km with two decimals, then ">9 km".
        assertEquals(3, groups.size());
        assertTrue(groups.get(0), groups.get(0).matches("Θερινός Κήπος\n\\d{3} m\n"));
        assertTrue(groups.get(1), groups.get(1).matches("Σινεπλέξ Φαλήρου - Αίθουσα 3\n6[.,]\\d{1,2} km\n"));
        assertEquals("Θερινός Μαραθώνα\n>9 km\n", groups.get(2));
        View garden = cinemas.getExpandableListAdapter().getChildView(0, 0, true, null, cinemas);
        String child = AppRun.screenText(garden);
        assertTrue(child, child.startsWith("Διεύθυνση: Υμηττού 50\n"));
        assertTrue(child, child.contains("Ώρες: 21:00, 23:00"));
        assertTrue(child, child.contains("Τηλέφωνο: 2107010002\n"));

        Activity map = open(nearMe, () -> garden.findViewById(R.id.map_button).performClick());
        GoogleMap googleMap = map(map);
        Marker marker = googleMap.getMarkers().get(0);
        assertEquals(37.9686, marker.getPosition().latitude, 1e-9);
        assertEquals(23.7466, marker.getPosition().longitude, 1e-9);
        assertEquals("Θερινός Κήπος\n", AppRun.screenText(googleMap.getInfoWindowView()));
    }

    @Test
    public void filmSortsAndTheNewSwitchKeepTheChosenOrder() throws Exception {
        Activity regions = open(usefulMenu(run.startHome()), R.id.cinema_button);
        Activity films = open(regions, () -> tapRow(regions.findViewById(R.id.resultList), 0));

        pick(films, R.id.imdb_sort_button, 0);
        assertEquals(films.getString(R.string.az_sort_label), text(films, R.id.imdb_sort_text));
        assertEquals(List.of("Αστέρια του Βορρά", "Η τελευταία αποβάθρα", "Ο ψαράς και το φεγγάρι", "Το καλοκαίρι της Ισμήνης"),
                titles(films));
        // A film shown in one cinema of the city: its only group opens by itself.
        ListView list = films.findViewById(R.id.resultList);
        Activity nearMe = open(films, () -> list.getAdapter().getView(3, null, list).findViewById(R.id.movie_near_me_button).performClick());
        ExpandableListView cinemas = nearMe.findViewById(R.id.expandable_list);
        assertEquals(1, cinemas.getExpandableListAdapter().getGroupCount());
        assertTrue(cinemas.isGroupExpanded(0));

        pick(films, R.id.imdb_sort_button, 2);
        // Metacritic: scored high to low, the unscored after them in their earlier order.
        assertEquals(List.of("Ο ψαράς και το φεγγάρι", "Το καλοκαίρι της Ισμήνης", "Αστέρια του Βορρά", "Η τελευταία αποβάθρα"),
                titles(films));

        // New ones only (premiered within the last week), still in Metacritic order; then IMDb order.
        pick(films, R.id.new_movies_button, 1);
        assertEquals(films.getString(R.string.new_movies_sort), text(films, R.id.new_movies_text));
        assertEquals(List.of("Ο ψαράς και το φεγγάρι", "Η τελευταία αποβάθρα"), titles(films));
        pick(films, R.id.imdb_sort_button, 1);
        assertEquals(List.of("Η τελευταία αποβάθρα", "Ο ψαράς και το φεγγάρι"), titles(films));
    }

    @Test
    public void theatreFromTheUsefulTabShowsCitiesPlaysAndAPlayWithItsVenuePhonesAndMap() throws Exception {
        Activity regions = open(usefulMenu(run.startHome()), R.id.theater_button);
        assertEquals(UsefulTheaterRegions.class, regions.getClass());
        assertEquals(List.of("Αθήνα\n", "Θεσσαλονίκη\n", "Νέα Σμύρνη\n"), rows(regions.findViewById(R.id.resultList)));

        Activity plays = open(regions, () -> tapRow(regions.findViewById(R.id.resultList), 0));
        assertEquals(UsefulTheaterActivity.class, plays.getClass());
        assertEquals(List.of("Ο κύριος με τα γκρίζα\nΚωμωδία\nΘέατρο Φάρος\n", "Το σπίτι στη λίμνη\nΔράμα\nΘέατρο Ανατολή\n"),
                rows(plays.findViewById(R.id.resultList)));
        // The category filter: "all", then each category in the list's order.
        pick(plays, R.id.theater_type_button, 2);
        assertEquals("Δράμα", text(plays, R.id.theater_type_text));
        assertEquals(List.of("Το σπίτι στη λίμνη\nΔράμα\nΘέατρο Ανατολή\n"), rows(plays.findViewById(R.id.resultList)));

        Activity play = open(plays, () -> tapRow(plays.findViewById(R.id.resultList), 0));
        assertEquals(UsefulTheaterDetail.class, play.getClass());
        String shown = AppRun.screenText(play.findViewById(R.id.content));
        assertTrue(shown, shown.startsWith("Το σπίτι στη λίμνη\nΔράμα\nΘέατρο Ανατολή\nΔιεύθυνση: Καλλιδρομίου 30\n"));
        // Both of the venue's phones, apart; the first one is dialled.
        assertTrue(shown, shown.contains("Τηλέφωνο: 2103300501, 2103300511\n"));
        play.findViewById(R.id.callLayout).performClick();
        Intent dial = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2103300501", dial.getDataString());
        // One line a day: the first five at 21:00, the last two at 19:00 and 21:30.
        String schedule = text(play, R.id.schedule);
        assertEquals(schedule, 7, schedule.split("Ώρες: ").length - 1);
        assertTrue(schedule, schedule.endsWith("Ώρες: 19:00, 21:30"));
        assertEquals(5, schedule.split("Ώρες: 21:00\n").length - 1);

        Activity map = open(play, R.id.map_button);
        GoogleMap googleMap = map(map);
        assertEquals(37.9880, googleMap.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("Θέατρο Ανατολή\n", AppRun.screenText(googleMap.getInfoWindowView()));
    }

    @Test
    public void newPlaysOfTheWeekComeFromTheServer() {
        run.startHome();
        final List<List<String>> answers = new ArrayList<>();
        for (String city : new String[]{"ATHENS", "THESSALONIKI"}) {
            SyrozaApi.getNewEventsTheatersForCurrentWeek(new CinemaTheaterHandler<BasicEvent>() {
                @Override
                public void onSuccess(ArrayList<BasicEvent> events) {
                    List<String> titles = new ArrayList<>();
                    for (BasicEvent event : events) {
                        titles.add(event.getTitle() + " @ " + event.getLocationName());
                    }
                    answers.add(titles);
                }

                @Override
                public void onFail(String message) {
                    answers.add(null);
                }

                @Override
                public void onCancel() {
                }
            }, city);
            final int count = answers.size() + 1;
            AppRun.waitFor(() -> answers.size() == count);
        }
        // Athens' other play premiered a month ago; Thessaloniki's ten days ago.
        assertEquals(List.of(List.of("Ο κύριος με τα γκρίζα @ Θέατρο Φάρος"), List.of()), answers);
    }

    @Test
    public void notificationsOpenTheEventScreens() {
        Activity play = answered(AppRun.next(startFromNotification("theatro", "ATHENS", "o-kyrios-me-ta-gkriza")));
        assertEquals(UsefulTheaterDetail.class, play.getClass());
        assertTrue(AppRun.screenText(play.findViewById(R.id.content)).startsWith("Ο κύριος με τα γκρίζα\nΚωμωδία\nΘέατρο Φάρος\n"));

        Activity films = answered(AppRun.next(startFromNotification("cinema", "Thessaloniki", null)));
        assertEquals(UsefulCinemaActivity.class, films.getClass());
        assertEquals(List.of("Το καλοκαίρι της Ισμήνης", "Αστέρια του Βορρά"), titles(films));

        assertEquals(UsefulTheaterRegions.class, AppRun.next(startFromNotification("theatro", null, null)).getClass());
    }

    @Test
    public void aCityWithNoEventsAndAServerFailureShowTheScreensMessages() {
        // Heraklion shows nothing this week: the list says so and OK leaves it.
        Activity films = answered(AppRun.next(startFromNotification("cinema", "HERAKLION", null)));
        assertEquals(films.getString(R.string.no_results_found_label), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertTrue(films.isFinishing());

        // Thessaloniki has no new film this week.
        Activity thessaloniki = answered(AppRun.next(startFromNotification("cinema", "THESSALONIKI", null)));
        pick(thessaloniki, R.id.new_movies_button, 1);
        assertEquals(thessaloniki.getString(R.string.no_results_found_label), dialogMessage());

        // A play the city does not show: the detail call gets no object.
        Activity play = answered(AppRun.next(startFromNotification("theatro", "PATRA", "to-spiti-sti-limni")));
        assertEquals(play.getString(R.string.general_error_message), dialogMessage());

        // The service cannot be reached.
        HomeScreenActivity home = run.startHome();
        run.stop();
        Activity regions = open(usefulMenu(home), R.id.theater_button);
        assertEquals(regions.getString(R.string.error_no_internet), dialogMessage());
        assertEquals(View.GONE, regions.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void aFailedFilmLoadLeavesTheListUncoveredAndItsPickersWorking() {
        run.stop();
        Activity films = answered(AppRun.next(startFromNotification("cinema", "ATHENS", null)));
        assertEquals(films.getString(R.string.error_no_internet), dialogMessage());
        assertEquals(View.GONE, films.findViewById(R.id.blackscreen).getVisibility());
        pick(films, R.id.imdb_sort_button, 0);
        assertEquals(films.getString(R.string.az_sort_label), text(films, R.id.imdb_sort_text));
        pick(films, R.id.new_movies_button, 1);
        assertEquals(films.getString(R.string.new_movies_sort), text(films, R.id.new_movies_text));
    }

    @Test
    public void aCinemaWhoseTimesCannotBeReadIsListedWithoutThem() {
        // The garden cinema's show times come in a form the app does not read.
        run.answerChanged("api/Movies/Event", answer -> {
            for (JsonElement row : answer.getAsJsonObject().getAsJsonArray("TimeTableLocations")) {
                if (row.getAsJsonObject().getAsJsonObject("Location").get("Id").getAsInt() == 102) {
                    row.getAsJsonObject().getAsJsonObject("TimeTable").addProperty("StartDate", "21:00");
                }
            }
        });
        Activity films = answered(AppRun.next(startFromNotification("cinema", "ATHENS", null)));
        ListView list = films.findViewById(R.id.resultList);
        Activity nearMe = open(films, () -> list.getAdapter().getView(1, null, list).findViewById(R.id.movie_near_me_button).performClick());
        ExpandableListView cinemas = nearMe.findViewById(R.id.expandable_list);
        assertEquals(3, cinemas.getExpandableListAdapter().getGroupCount());
        String garden = AppRun.screenText(cinemas.getExpandableListAdapter().getChildView(0, 0, true, null, cinemas));
        assertTrue(garden, garden.startsWith("Διεύθυνση: Υμηττού 50\n") && !garden.contains("Ώρες"));
    }

    @Test
    public void playsWithoutATitleOrCategoryAreListedAndFiltered() {
        // Athens' drama comes without a title, its comedy with a nameless category, and a copy of
        // the comedy without a category.
        run.answerChanged("api/Theaters/AllLightEventsForCurrentWeek", answer -> {
            JsonArray plays = answer.getAsJsonArray();
            JsonObject uncategorized = plays.get(1).getAsJsonObject().deepCopy();
            uncategorized.remove("Category");
            plays.add(uncategorized);
            plays.get(0).getAsJsonObject().remove("Title");
            plays.get(1).getAsJsonObject().getAsJsonObject("Category").add("Name", JsonNull.INSTANCE);
        });
        Activity plays = answered(AppRun.next(startFromNotification("theatro", "ATHENS", null)));
        assertEquals(List.of("Ο κύριος με τα γκρίζα\nΘέατρο Φάρος\n", "Ο κύριος με τα γκρίζα\nΘέατρο Φάρος\n", "Δράμα\nΘέατρο Ανατολή\n"),
                rows(plays.findViewById(R.id.resultList)));
        pick(plays, R.id.theater_type_button, 1);
        assertEquals("Δράμα", text(plays, R.id.theater_type_text));
        assertEquals(List.of("Δράμα\nΘέατρο Ανατολή\n"), rows(plays.findViewById(R.id.resultList)));
    }

    @Test
    public void aPlayOnTheSameDayOfEachMonthListsEveryDate() {
        LocalDate first = LocalDate.now().withDayOfMonth(5).plusMonths(1);
        run.answerChanged("api/Theaters/Event", answer -> {
            int month = 0;
            for (JsonElement row : answer.getAsJsonObject().getAsJsonArray("TimeTableLocations")) {
                row.getAsJsonObject().getAsJsonObject("TimeTable").addProperty("StartDate", first.plusMonths(month++) + "T21:00:00");
            }
        });
        Activity play = answered(AppRun.next(startFromNotification("theatro", "ATHENS", "to-spiti-sti-limni")));
        String schedule = text(play, R.id.schedule);
        // One line for each of the play's nine shows, the first month's first.
        assertEquals(schedule, 9, schedule.split("Ώρες: 21:00", -1).length - 1);
        assertTrue(schedule, schedule.startsWith(new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("el", "GR"))
                .format(java.sql.Date.valueOf(first))));
    }

    @Test
    public void aCityWithASpaceInItsNameShowsItsFilmsAndPlays() {
        Activity films = answered(AppRun.next(startFromNotification("cinema", "NEA SMYRNI", null)));
        assertEquals(List.of("Αστέρια του Βορρά"), titles(films));
        ListView list = films.findViewById(R.id.resultList);
        Activity film = open(films, () -> list.getAdapter().getView(0, null, list).findViewById(R.id.title).performClick());
        String shown = AppRun.screenText(film.findViewById(R.id.content));
        assertTrue(shown, shown.contains("Αστέρια του Βορρά\nΚωμωδία\n"));

        Activity play = answered(AppRun.next(startFromNotification("theatro", "NEA SMYRNI", "paramythi-gia-megalous")));
        shown = AppRun.screenText(play.findViewById(R.id.content));
        assertTrue(shown, shown.startsWith("Παραμύθι για μεγάλους\nΠαιδικό\nΘέατρο Άλσους\n"));
    }

    // ---- a user's steps ----

    /** Taps the home screen's tile with the given category key. */
    private static void tapTile(HomeScreenActivity home, int key) {
        for (GridView grid : Cache.getAllGrids()) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((CategoryItem) grid.getAdapter().getItem(i)).getKey().equals(home.getString(key))) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no tile " + home.getString(key));
    }

    private static void tapRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static Activity usefulMenu(HomeScreenActivity home) {
        home.findViewById(R.id.tab_button_2).performClick();
        return AppRun.next(home);
    }

    /** Taps, then follows the activity that starts, once its answer has come. */
    private static Activity open(Activity from, Runnable tap) {
        tap.run();
        return answered(AppRun.next(from));
    }

    private static Activity open(Activity from, int buttonId) {
        return open(from, () -> from.findViewById(buttonId).performClick());
    }

    /** The screen once its spinner has gone: the server's answer, or the failure, is shown. */
    private static Activity answered(Activity screen) {
        View progress = screen.findViewById(R.id.progress_view);
        if (progress != null) {
            AppRun.waitFor(() -> progress.getVisibility() != View.VISIBLE);
        }
        AppRun.settle();
        return screen;
    }

    /** Opens the drop-down under the button and picks an entry. */
    private static void pick(Activity screen, int buttonId, int entry) {
        screen.findViewById(buttonId).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(entry);
        answered(screen);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(AppRun.screenText(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static List<String> titles(Activity films) {
        List<String> titles = new ArrayList<>();
        for (String row : rows(films.findViewById(R.id.resultList))) {
            titles.add(row.substring(0, row.indexOf('\n')));
        }
        return titles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** The home screen as a notification opens it, with the extras the push carries. */
    private static HomeScreenActivity startFromNotification(String type, String region, String urid) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class);
        push.putExtra("type", type);
        push.putExtra("region", region);
        push.putExtra("URID", urid);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, push).setup().get();
        AppRun.settle();
        return home;
    }

    private static GoogleMap map(Activity map) {
        AppRun.settle();
        return ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap();
    }

    /** What Glide was asked to load into the image view. */
    private static String picture(ImageView image) throws Exception {
        Object request = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return String.valueOf(model.get(request));
    }
}
