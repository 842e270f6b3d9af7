package gr.syroza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import gr.syroza.activities.HomeScreenActivity;
import gr.syroza.activities.SplashActivity;
import gr.syroza.components.GpsComponent;
import gr.syroza.db.SyrozaDB;
import gr.syroza.utils.Cache;
import gr.syroza.vriskotasks.SyrozaApi;
import server.DirectoryServer;

/** The host's part of a run: the replacement server, the device's position and the activity starts. */
public final class AppRun {

    public final DirectoryServer server;

    public AppRun() throws IOException {
        // Robolectric keeps the app's static state from one test to the next, where Android would
        // start a new process: drop the location client, position, cached answers and database
        // clients the last run left behind.
        GpsComponent.deleteGpsComponent();
        Cache.setLocation(null);
        Cache.clearCache();
        SyrozaApi.updatePos(0, 0);
        forget(Cache.class, "db");
        forget(SyrozaDB.class, "instance");
        server = DirectoryServer.start();
    }

    private static void forget(Class<?> owner, String field) {
        try {
            Field kept = owner.getDeclaredField(field);
            kept.setAccessible(true);
            kept.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts the device at the given place, as the location provider would. */
    public static void moveTo(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Activity.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Launches the splash as Android would, grants location when asked, and follows it home. */
    public HomeScreenActivity startHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        HomeScreenActivity home = (HomeScreenActivity) next(splash);
        settle();
        return home;
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread until the condition holds, letting the requests in the background finish. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idleBriefly();
        }
    }

    /** Lets the requests that are under way come back and their answers show. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            idleBriefly();
        }
    }

    private static void idleBriefly() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the screen, one a line, hints in brackets. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.append(text.getText()).append('\n');
            } else if (text.getHint() != null) {
                out.append('[').append(text.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public void stop() {
        server.stop();
    }

    /** From now on the server answers the call (e.g. "mobileServices/json/GeoSearch") with these items. */
    public void answerItems(String call, JsonArray items) {
        JsonObject status = new JsonObject();
        status.addProperty("Success", true);
        status.addProperty("Message", "");
        JsonObject container = new JsonObject();
        container.add("Items", items);
        container.add("Filters", new JsonArray());
        JsonObject answer = new JsonObject();
        answer.add("Status", status);
        answer.add("ItemsContainer", container);
        server.add(call, query -> answer);
    }

    /** From now on the server answers the call (e.g. "api/Theaters/Event") as it did, changed by the edit. */
    @SuppressWarnings("unchecked")
    public void answerChanged(String call, Consumer<JsonElement> edit) {
        try {
            Field calls = DirectoryServer.class.getDeclaredField("calls");
            calls.setAccessible(true);
            DirectoryServer.Call plain = ((Map<String, DirectoryServer.Call>) calls.get(server)).get("/" + call);
            server.add(call, query -> {
                JsonElement answer = plain.answer(query);
                edit.accept(answer);
                return answer;
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
