/*
 * Integration tests drive the app's notification helper against a local Parse Server and read back
 * what the server stored through its REST API. Each test calls the helper, which saves in the
 * background, then polls with until. until keeps running the main thread through AppRun.settle
 * until a server-side query gives a non-null, non-false value, or fails after 30 seconds. setUp
 * clears the SDK's static state and fixes the device's ANDROID_ID, so each test starts as a new
 * device with a known id. All reads go through query and get, which send master-key GETs to the
 * paths the tests look at.
 */
package gr.syroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.parse.Parse;
import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;

/** ParseNotificationsAPI against the Parse Server of stubs/parse (started by .ci/run, see README). */
@RunWith(RobolectricTestRunner.class)
public class ParseNotificationsTest {

    /**
     * Base URL that every request prefixes; it ends in a slash, so the paths appended to it start
     * without one.
     */
    private static final String SERVER = "http://127.0.0.1:1337/";

    /**
     * Robolectric's application, passed to every helper call; its content resolver holds the
     * ANDROID_ID that setUp sets.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The health GET comes first, so a missing server throws before any SDK state is touched.
     */
    @Before
    public void setUp() throws Exception {
        get("parse/health"); // fails when the server is not running
        // Each test has a new device: Parse's state from the test before goes (its queue of saves too).
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        // The field is private, so it is opened by reflection and nulled statically, dropping the
        // previous test's queue of pending saves.
        queue.setAccessible(true);
        queue.set(null, null);
        // Runs destroy, then disableLocalDatastore, both private static methods of Parse, invoked
        // by reflection with a null receiver.
        for (String name : new String[]{"destroy", "disableLocalDatastore"}) {
            Method method = Parse.class.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(null);
        }
        // A known ANDROID_ID, which the first test expects back as the installation's UniqueId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() {
        AppRun.settle(); // the SDK's last callbacks come in before the next test
    }

    @Test
    public void installationDataAndChannelsAreSavedOnTheServer() throws Exception {
        // Only this test uses the pinning initializer; the others use InitializeSDK.
        ParseNotificationsAPI.InitializeSDKWithPinning(app);
        ParseNotificationsAPI.SaveInstallationData(app);
        // installation() is an empty object before the first save, so has("UniqueId") stays false
        // and until keeps polling; once the key appears, the whole record is returned.
        JSONObject saved = until(() -> installation().has("UniqueId") ? installation() : null);
        // Also waits for the "Success" toast, which is shown after the saves.
        until(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("a1b2c3d4e5f60718", saved.getString("UniqueId"));
        // The three flags are compared as one list, so a mismatch shows all of them at once.
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(saved.getBoolean("scores"),
                saved.getBoolean("gameResults"), saved.getBoolean("injuryReports")));

        ParseNotificationsAPI.ClearKeyValue(app, "injuryReports");
        // Passes only once the key is gone from the server's record, not just from the local
        // object.
        until(() -> !installation().has("injuryReports"));

        ParseNotificationsAPI.SubscribeToChannel(app, ParseNotificationsAPI.Notification_Subscribe_Channel1);
        ParseNotificationsAPI.SubscribeToChannel(app, ParseNotificationsAPI.Notification_Subscribe_Channel2);
        ParseNotificationsAPI.UnSubscribeFromChannel(app, ParseNotificationsAPI.Notification_Subscribe_Channel2);
        // String.valueOf on a missing array gives "null", which keeps the poll going; the match
        // must be exactly one channel, so the unsubscribe has also reached the server.
        until(() -> "[\"news\"]".equals(String.valueOf(installation().optJSONArray("channels"))));
        assertEquals(Arrays.asList("news"), ParseNotificationsAPI.GetSubscribedChannels(app));
        // gameResults is still true after the channel saves, so those saves left the other keys in
        // place.
        assertTrue(installation().getBoolean("gameResults"));
    }

    @Test
    public void signsUpWithTheInstallationIdThenLogsInAndSavesTheLocation() throws Exception {
        ParseNotificationsAPI.InitializeSDK(app);
        // The installation id is read before the log-in because the user's username is expected to
        // equal it.
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        ParseNotificationsAPI.LoginUserOrSignUp(app);
        // Waits for exactly one user with that username that also has a saved location.
        until(() -> users(id).length() == 1 && users(id).getJSONObject(0).has("location"));
        JSONObject user = users(id).getJSONObject(0);
        assertEquals(id + "@example.com", user.getString("email"));
        assertEquals(12.0, user.getJSONObject("location").getDouble("latitude"), 1e-9);
        assertEquals(12.0, user.getJSONObject("location").getDouble("longitude"), 1e-9);
        assertEquals(app.getString(R.string.app_name), user.getString("application"));

        // The second time the user exists: log-in, no second sign-up.
        String updated = user.getString("updatedAt");
        // Second call for the same installation, expected to log in rather than sign up again.
        ParseNotificationsAPI.LoginUserOrSignUp(app);
        // A changed updatedAt shows the second call reached the server; the count below shows no
        // duplicate user.
        until(() -> !updated.equals(users(id).getJSONObject(0).getString("updatedAt")));
        assertEquals(1, users(id).length());
    }

    @Test
    public void logInLinksTheInstallationToItsUserWhosePasswordIsNotTheInstallationId() throws Exception {
        ParseNotificationsAPI.InitializeSDK(app);
        String id = currentId();
        ParseNotificationsAPI.LoginUserOrSignUp(app);
        // The log-in saves the installation's link to its user by itself.
        JSONObject linked = until(() -> installation().optJSONObject("user"));
        assertEquals(users(id).getJSONObject(0).getString("objectId"), linked.getString("objectId"));
        // The installation id alone does not log in as that user.
        assertFalse(logsIn(id, id));
    }

    @Test
    public void sendsTitleAndMessageToTheChannels() throws Exception {
        ParseNotificationsAPI.InitializeSDK(app);
        ParseNotificationsAPI.SubscribeToChannel(app, ParseNotificationsAPI.Notification_Subscribe_Channel3);
        // The subscription must be on the server before sending, or the push could find no
        // installation.
        until(() -> installation().has("channels"));
        // nanoTime makes the message unique, so pushOf finds this test's push and not an earlier
        // one the server still keeps.
        String message = "Channels " + System.nanoTime();
        ParseNotificationsAPI.SendNotificationMsgAndTitleToChannels(app,
                new LinkedList<>(Arrays.asList("epikera", "sports")), message, "Syroza");
        JSONObject push = until(() -> pushOf(message));
        assertEquals("Syroza", push.getJSONObject("data").getString("title"));
        assertTrue(push.getJSONArray("installations").toString().contains(currentId()));
    }

    @Test
    public void sendsToTheInstallationsOfUsersNearTheStadium() throws Exception {
        ParseNotificationsAPI.InitializeSDK(app);
        String id = currentId();
        ParseNotificationsAPI.LoginUserOrSignUp(app);
        until(() -> users(id).length() == 1 && users(id).getJSONObject(0).has("location"));
        ParseNotificationsAPI.SaveCurrentInstallation(app); // links the user to this installation
        until(() -> installation().has("user"));
        // The count of existing pushes; the loop below scans only pushes that arrive after this
        // point.
        int before = pushes().length();
        String updated = users(id).getJSONObject(0).getString("updatedAt");
        ParseNotificationsAPI.SendNotificationToUsersBasedOnLocation(app);
        String message = "Only users near 12,12 will receive this push notification";
        until(() -> {
            JSONArray pushes = pushes();
            // A push counts only if it has the expected alert and lists this installation.
            for (int i = before; i < pushes.length(); i++) {
                JSONObject push = pushes.getJSONObject(i);
                if (message.equals(push.getJSONObject("data").getString("alert"))
                        && push.getJSONArray("installations").toString().contains(id)) {
                    return true;
                }
            }
            return false;
        });
        // It logs in again on the way: the location is saved anew.
        until(() -> !updated.equals(users(id).getJSONObject(0).getString("updatedAt")));
    }

    @Test
    public void sendsToTheChannelOnlyWhereTheScoresKeyMatches() throws Exception {
        ParseNotificationsAPI.InitializeSDK(app);
        // This installation is saved with scores false, so a filter of true must skip it.
        ParseNotificationsAPI.SaveInstallationData(app); // scores: false
        ParseNotificationsAPI.SubscribeToChannel(app, "news");
        until(() -> installation().has("scores") && installation().has("channels"));

        String yes = "Scores yes " + System.nanoTime();
        ParseNotificationsAPI.SendNotificationToChannelFilterBy(app, "news", true, yes);
        // Waits on the push status rather than the push record, since pushOf may give null here;
        // the assertion accepts a missing record too.
        until(() -> "succeeded".equals(pushStatus(yes)));
        JSONObject none = pushOf(yes);
        assertFalse(none != null && none.getJSONArray("installations").toString().contains(currentId()));

        String no = "Scores no " + System.nanoTime();
        ParseNotificationsAPI.SendNotificationToChannelFilterBy(app, "news", false, no);
        // With a filter of false, this installation's scores value matches, so it must be among
        // the recipients.
        JSONObject push = until(() -> pushOf(no));
        assertTrue(push.getJSONArray("installations").toString().contains(currentId()));
    }

    /** Runs the main thread until the value is there (not null, not false) and gives it; 30 s at most. */
    private static <T> T until(Callable<T> value) throws Exception {
        // The deadline is fixed once, so slow queries count against the same 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        // The value is checked before each settle; the first check happens even before the
        // deadline is tested.
        for (T last = value.call(); System.currentTimeMillis() < end; last = value.call()) {
            // Boolean.FALSE counts as not ready, so boolean conditions and object results share
            // one helper; TRUE is returned as it is.
            if (last != null && !Boolean.FALSE.equals(last)) {
                return last;
            }
            // Lets queued main-thread work, such as SDK callbacks, run before the next poll.
            AppRun.settle();
        }
        throw new AssertionError("timed out");
    }

    private static String currentId() {
        return ParseInstallation.getCurrentInstallation().getInstallationId();
    }

    /** This device's installation as the server keeps it (an empty object before the first save). */
    private static JSONObject installation() throws Exception {
        JSONArray found = query("installations", new JSONObject().put("installationId", currentId()));
        // An empty object, not null, lets callers use has and opt without a null check.
        return found.length() == 0 ? new JSONObject() : found.getJSONObject(0);
    }

    private static JSONArray users(String username) throws Exception {
        return query("users", new JSONObject().put("username", username));
    }

    /** The push adapter's record of the push with this message, or null. */
    private static JSONObject pushOf(String message) throws Exception {
        JSONArray pushes = pushes();
        for (int i = 0; i < pushes.length(); i++) {
            // optString skips entries whose data has no alert string instead of throwing; data
            // itself must be present.
            if (message.equals(pushes.getJSONObject(i).getJSONObject("data").optString("alert"))) {
                return pushes.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray pushes() throws Exception {
        return new JSONArray(get("pushes"));
    }

    /** The status the server keeps of the push with this message ("succeeded" when it is done). */
    private static String pushStatus(String message) throws Exception {
        // Lowercase hex of the MD5 of the UTF-8 message, two digits per byte (byte 0x0a gives
        // "0a"), matched against the stored pushHash.
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(message.getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        JSONArray found = query("classes/_PushStatus", new JSONObject().put("pushHash", hash));
        // Null while the server has no status for that hash, which keeps until polling.
        return found.length() == 0 ? null : found.getJSONObject(0).getString("status");
    }

    private static JSONArray query(String path, JSONObject where) throws Exception {
        // The where clause is URL-encoded JSON; the server's answer wraps matches in a results
        // array.
        String answer = get("parse/" + path + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"));
        return new JSONObject(answer).getJSONArray("results");
    }

    /** Whether the server logs the user in with this password (the app's keys, as the SDK sends them). */
    private static boolean logsIn(String username, String password) throws Exception {
        // Logs in by GET with the credentials as URL-encoded query parameters, sending the client
        // keys as the app does.
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "parse/login?username="
                + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", ParseNotificationsAPI.Notification_AppID);
        connection.setRequestProperty("X-Parse-Client-Key", ParseNotificationsAPI.Notification_ClientKey);
        // Only 200 counts as a log-in; an error code returns false without reading the body.
        return connection.getResponseCode() == 200;
    }

    /** GET with the server's master key (stubs/parse/index.js). */
    private static String get(String path) throws Exception {
        // getInputStream throws on an error status, so failed reads surface as exceptions in the
        // tests.
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", ParseNotificationsAPI.Notification_AppID);
        // The master key lets these reads see any class and record the tests check.
        connection.setRequestProperty("X-Parse-Master-Key", "syroza-local-master");
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
