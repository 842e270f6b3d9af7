/*
 * Shows a splash layout, registers an ID with the API, and after a 3000 ms delay asks for coarse
 * and fine location permission. It then counts the start in shared preferences and opens the home
 * screen, whether or not permission was granted. Separate helpers read region and category JSON
 * from the assets and pass it to the API's predictive-search update, which broadcasts the parsed
 * result through Cache on success.
 */
package gr.syroza.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import gr.syroza.R;
import gr.syroza.models.Container;
import gr.syroza.models.other.PredictiveSearchItem;
import gr.syroza.utils.Cache;
import gr.syroza.utils.Constants;
import gr.syroza.vriskotasks.SyrozaApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    private Handler handler;
    private Runnable splashRunnable;

    /**
     * Skips the permission request if the activity finished during the 3000 ms wait, so a
     * dismissed splash does not open the home screen.
     */
    private void gotoLandingPage() {
        if (isFinishing()) {
            return;
        }
        showPermissions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        SyrozaApi.setID(this);

        splashRunnable = new Runnable() {
            @Override
            public void run() {
                gotoLandingPage();
            }
        };
        handler = new Handler();
        // The runnable goes on the handler of the main thread's looper, so gotoLandingPage runs on
        // the UI thread.
        handler.postDelayed(splashRunnable, 3000);
    }

    private void showPermissions() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        incrementTimesStarted();
                        Intent goToHome = new Intent(SplashActivity.this, HomeScreenActivity.class);
                        goToHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(goToHome);
                        finish();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing any rationale to the user.
                        token.continuePermissionRequest();
                    }
                })
                .onSameThread()
                .check();
    }

    private void incrementTimesStarted() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        // The counter defaults to 0, so the first start stores 1. apply() writes to disk in the
        // background.
        int startedTimes = prefs.getInt(getString(R.string.times_started), 0) + 1;
        editor.putInt(getString(R.string.times_started), startedTimes);
        editor.apply();
    }

    private void loadAutoCompleteRegions() {
        // "0" and the search type are passed to the API together with the parsed assets file. The
        // result is only broadcast, under "AUTOCOMPLETE_REGIONS", when the call succeeds.
        SyrozaApi.updatePredictiveSearchLocal(loadJsonFromAssets("regions.json", this), new gr.syroza.vriskotasks.Handler<PredictiveSearchItem>() {
            @Override
            public void onSuccess(Container<PredictiveSearchItem> objects) {
                Log.d("SyncComponent", "onSuccess local json");
                Cache.broadcast("AUTOCOMPLETE_REGIONS", objects);
            }

            @Override
            public void onFail(String message) {
                Log.d("SyncComponent", "onFail local json");
            }

            @Override
            public void onCancel() {

            }
        }, Constants.SearchType.REGIONS.getType(), "0");
    }

    private void loadAutoCompleteCategories() {
        SyrozaApi.updatePredictiveSearchLocal(loadJsonFromAssets("categories.json", this), new gr.syroza.vriskotasks.Handler<PredictiveSearchItem>() {
            @Override
            public void onSuccess(Container<PredictiveSearchItem> objects) {
                Log.d("SyncComponent", "onSuccess local json");
                Cache.broadcast("AUTOCOMPLETE_CATEGORIES", objects);
            }

            @Override
            public void onFail(String message) {
                Log.d("SyncComponent", "onFail local json");
            }

            @Override
            public void onCancel() {

            }
        }, Constants.SearchType.CATEGORIES.getType(), "0");
    }

    /**
     * Reads the whole asset into a buffer sized by available() and parses it as UTF-8 JSON. It
     * returns null on any IOException. A top-level value that is not an object fails the cast with
     * a ClassCastException, which is not caught here.
     */
    private JsonObject loadJsonFromAssets(String filename, Context context) {
        JsonObject obj = null;
        try {
            InputStream is = context.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            JsonParser parser = new JsonParser();
            obj = (JsonObject) parser.parse(new String(buffer, "UTF-8"));


        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return obj;

    }
}
