/*
 * Provides the shared screen frame used by the app's activities: a five-button tab bar, a left
 * navigation drawer (language, feedback, rating, terms), a right drawer listing stored search
 * history, analytics helpers, and standard error and location dialogs. The static selectedTab
 * outlives each activity instance, so every new screen's onPostCreate calls updateTabs, which
 * resets all five tabs and then highlights the stored one. onResume reapplies the stored locale
 * (default "el") and reloads history for that locale, keeping the adapter's rows in the same order
 * as historyItems so onItemClick can index it by position. Tab clicks start the target screen with
 * clear-top flags and finish the current one. The fifth tab asks for CALL_PHONE through Dexter
 * before showing a call confirmation dialog, and its dismissal restores the highlight through
 * onDialogDismiss.
 */
package gr.syroza.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import gr.syroza.R;
import gr.syroza.SyrozaApplication;
import gr.syroza.components.GpsComponent;
import gr.syroza.db.SyrozaDB;
import gr.syroza.models.NavListItem;
import gr.syroza.utils.Cache;
import gr.syroza.utils.CallConfirmationDialog;
import gr.syroza.utils.ClearHistoryDialog;
import gr.syroza.utils.ExpandableNavListAdapter;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, CallConfirmationDialog.DialogListener {

    /**
     * Log tag taken from the class name, so subclasses that log through it still report as
     * BaseActivity.
     */
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Holds the display strings for the history drawer. It is rebuilt on each onResume when a
     * history list exists, and the clear-history dialog empties it so the visible rows vanish.
     */
    private ArrayAdapter adapter;
    /**
     * Kept in the same order as the adapter's strings, because onItemClick maps a clicked row
     * position straight to an entry here.
     */
    private List<SyrozaDB.HistoryItem> historyItems;

    /**
     * Holds both drawers: the navigation menu at the start (left) and the history list at the end
     * (right). It stays null when the layout has no drawer, and onBackPressed checks for that
     * before using it.
     */
    private DrawerLayout drawerLayout;
    private ListView historyList;
    /**
     * Assigned after the child-click listener is attached. The listener only touches it when a
     * click happens, and by then it has been set.
     */
    private ExpandableNavListAdapter expAdapter;
    /**
     * Found in onPostCreate. Any of them can be null when a layout lacks the tab bar, so every
     * styling or listener call on them is guarded.
     */
    private LinearLayout tabButton1, tabButton2, tabButton3, tabButton4, tabButton5;

    /**
     * One value per tab button, in the same order as tab_button_1 to tab_button_5.
     */
    public enum Tabs {
        HOME, USEFUL, NEAR_ME, FAVORITES, CALL
    }

    /**
     * Static, so the highlighted tab carries over when one screen finishes and another starts. In
     * this class the CALL tab is highlighted without being stored here, so updateTabs falls back
     * to the previously chosen tab.
     */
    public static Tabs selectedTab = Tabs.HOME;

    /**
     * Shows a non-cancelable prompt when the GPS provider is off. Both buttons call onBackPressed,
     * and the positive one also opens the system location settings.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.no_location_found_label)).setCancelable(false)
                .setPositiveButton(getString(R.string.no_location_settings_label),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                onBackPressed();
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }).setNegativeButton(getString(R.string.no_location_cancel_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                onBackPressed();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        // AlertDialog creates its buttons only when it is shown, so the text colors can be applied
        // only after show().
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.golden_text));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.golden_text));
    }

    /**
     * Location services check
     */
    private void checkLocationServices() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS provider off leads to the settings prompt. If it is on but no location was
        // available, a plain message dialog is shown instead, and pressing its button goes back.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();

        } else {
            // Skips showing a fragment dialog on an activity that is already finishing.
            if (!isFinishing()) {
                SimpleDialog simpleDialog = new SimpleDialog();
                simpleDialog.setDialogListener(new SimpleDialog.DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        onBackPressed();
                    }
                });

                simpleDialog.setMessage(getString(R.string.no_location_found_label));
                simpleDialog.show(getFragmentManager()
                        .beginTransaction(), "no_location_found");
            }
        }
    }

    /**
     * Stores the chosen language, passes it to SyrozaApi, and switches the resources'
     * configuration only when it differs from the current language. The activity is recreated in
     * every case. Example: current "el", choose "en", and the configuration switches before
     * recreation; choose "el" while already "el", and only the store and the recreate run.
     */
    private void changeLocale(String locale) {
        SharedPreferences settings = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The key comes from a string resource, and it is the same key that onResume and the
        // clear-history handler read.
        editor.putString(getString(R.string.locale), locale);
        editor.apply();
        SyrozaApi.setLocale(locale);

        Configuration conf = getBaseContext().getResources().getConfiguration();
        if (!"".equals(locale) && !conf.locale.getLanguage().equals(locale)) {
            Locale l = new Locale(locale);
            Locale.setDefault(l);
            Configuration config = new Configuration(conf);
            config.locale = l;
            getBaseContext().getResources().
                    updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
        }

        invalidateViews();
    }


    /**
     * Track pageview
     *
     * @param pageName
     */
    public void sendPageView(String pageName) {
        ((SyrozaApplication) getApplication()).sendPageView(pageName);
    }

    /**
     * Track event
     *
     * @param event
     */
    public void sendPageEvent(String event) {
        ((SyrozaApplication) getApplication()).sendPageEvent(event);
    }

    /**
     * Logs a screen to Firebase Analytics by setting the current screen and also logging a
     * "screen_event" with the name under SCREEN_NAME. Null or empty names are ignored, and any
     * exception is only logged.
     */
    public void sendScreenView(String screen) {
        try {
            if (screen != null && screen.length() > 0) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.setCurrentScreen(this, screen, null);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
                firebaseAnalytics.logEvent("screen_event", bundle);
            }
        } catch (Exception e) {
            Log.e(TAG, "Firebase analytics send event is failed");
        }
    }

    /**
     * Logs a Firebase event named by the event argument, with category, action and label as string
     * parameters. Failures are printed and not rethrown.
     */
    public void sendEvent(String category, String action, String label, String event) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            firebaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an error dialog whose button goes back. Example: message null gives the no-internet
     * text; a message equal to the limit-error string is shown as is; any other text is replaced
     * by the general error message.
     */
    protected void showFailDialog(String message) {
        if (!isFinishing()) {
            SimpleDialog simpleDialog = new SimpleDialog();
            simpleDialog.setDialogListener(new SimpleDialog.DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    onBackPressed();
                }
            });
            if (message != null) {
                if (message.equals(getString(R.string.limit_error_message))) {
                    simpleDialog.setMessage(message);
                } else {
                    simpleDialog.setMessage(getString(R.string.general_error_message));
                }
            } else {
                simpleDialog.setMessage(getString(R.string.error_no_internet));
            }
            // The same fragment tag is used for all three message variants.
            simpleDialog.show(getFragmentManager().beginTransaction(), "error_no_internet");
        }
    }

    /**
     * Entry point for subclasses that failed to get a location. It checks isFinishing before
     * building any dialog.
     */
    protected void showLocationDialog() {
        if (!isFinishing()) {
            checkLocationServices();
        }
    }

    /**
     * Reapplies the stored language on every resume and then refills the history drawer for that
     * language.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Configuration conf = getBaseContext().getResources().getConfiguration();

        SharedPreferences settings = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", MODE_PRIVATE);
        // The default "el" is used when nothing has been stored yet.
        String locale = settings.getString(getString(R.string.locale), "el");

        // Writing back the value just read makes sure the key exists after the first run, so later
        // readers find "el" instead of falling back.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(getString(R.string.locale), locale);
        editor.apply();

        Locale l = new Locale(locale);
        Locale.setDefault(l);
        // The configuration object comes from the resources and is changed in place here.
        // updateConfiguration then pushes the new locale to the resources.
        conf.locale = l;

        getBaseContext().getResources().updateConfiguration(conf,
                getBaseContext().getResources().getDisplayMetrics());

        // onPostCreate runs before onResume, so historyList has already been looked up. It is null
        // only when the layout has no history drawer.
        if (historyList != null) {
            List<String> historyStrings = new ArrayList<>();
            // History is stored per language, so switching language shows a different list.
            historyItems = Cache.getDBClient(this).getAllHistory(locale);

            for (SyrozaDB.HistoryItem item : historyItems) {
                // Example: what "pharmacy" with where "center" gives "pharmacy, center"; a null or
                // empty where gives just "pharmacy".
                if (item.where != null && item.where.length() != 0) {
                    historyStrings.add(item.what + ", " + item.where);
                } else {
                    historyStrings.add(item.what);
                }
            }

            historyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A fresh adapter is built on each resume, so entries added on other screens appear
            // when the user returns.
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, historyStrings);
            historyList.setAdapter(adapter);
            historyList.setOnItemClickListener(this);
        }
    }

    /**
     * Sets the toolbar as the support action bar and clears its title so the layout's own toolbar
     * content shows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setTitle(null);
    }

    /**
     * Runs after onCreate and onStart, once subclasses have set their content view. That is why
     * all the shared views are looked up here and not in onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        tabButton1 = findViewById(R.id.tab_button_1);
        tabButton2 = findViewById(R.id.tab_button_2);
        tabButton3 = findViewById(R.id.tab_button_3);
        tabButton4 = findViewById(R.id.tab_button_4);
        tabButton5 = findViewById(R.id.tab_button_5);

        if (tabButton1 != null)
            tabButton1.setOnClickListener(this);

        if (tabButton2 != null)
            tabButton2.setOnClickListener(this);

        if (tabButton3 != null)
            tabButton3.setOnClickListener(this);

        if (tabButton4 != null)
            tabButton4.setOnClickListener(this);

        if (tabButton5 != null)
            tabButton5.setOnClickListener(this);

        // Paints the stored selectedTab as highlighted after the listeners are attached.
        updateTabs();

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            // Removes the toolbar's default content insets so custom toolbar content starts at the
            // edge.
            toolbar.setContentInsetsAbsolute(0, 0);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        ImageView button = findViewById(R.id.drawer);
        // Toggles the navigation drawer. closeDrawers closes whichever drawer is open, so both
        // sides are handled.
        if (button != null && drawerLayout != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            });
        }

        // Toggles the history drawer on the end (right) side in the same way.
        ImageView history = findViewById(R.id.history);
        if (history != null) {
            history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
            });
        }

        ImageView back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Only looked up here; its rows are filled in onResume.
        historyList = findViewById(R.id.history_list);
        TextView clearView = findViewById(R.id.clearHistory);
        // Builds four groups in a fixed order: 0 language (children Greek then English), 1
        // feedback, 2 rate, 3 terms. The click handlers below depend on these positions.
        ExpandableListView navListView = findViewById(R.id.nav_exp_list);
        if (navListView != null) {
            ArrayList<NavListItem> listItems = new ArrayList<>();
            NavListItem language = new NavListItem();
            language.setTitle(getString(R.string.drawer_language));
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.drawer_language_greek));
            items.add(getString(R.string.drawer_language_english));
            language.setSubtitles(items);

            NavListItem feedback = new NavListItem();
            feedback.setTitle(getString(R.string.drawer_feedback));

            NavListItem rate = new NavListItem();
            rate.setTitle(getString(R.string.drawer_rate));

            NavListItem terms = new NavListItem();
            terms.setTitle(getString(R.string.drawer_terms));

            listItems.add(language);
            listItems.add(feedback);
            listItems.add(rate);
            listItems.add(terms);

            navListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Group 0 falls to default. Returning false lets the list expand or collapse
                    // the language group as usual.
                    switch (groupPosition) {
                        case 1:
                            Intent feedback = new Intent(BaseActivity.this, FeedbackActivity.class);
                            startActivity(feedback);
                            drawerLayout.closeDrawers();
                            break;
                        case 2:
                            // The market scheme opens the store app. If no app handles it,
                            // ActivityNotFoundException leads to the web store page for the same
                            // package.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                            drawerLayout.closeDrawers();
                            break;
                        case 3:
                            Intent terms = new Intent(BaseActivity.this, TermsAndConditionsActivity.class);
                            startActivity(terms);
                            drawerLayout.closeDrawers();
                            break;
                        default:
                            break;
                    }


                    return false;
                }
            });

            navListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    String localeString;
                    // Child 0 is Greek, matching the order of the subtitles; any other child is
                    // treated as English.
                    if (childPosition == 0) {
                        localeString = "el";
                    } else {
                        localeString = "en";
                    }
                    // Saves the language and triggers recreation. The GPS and cache reset below
                    // still runs within this click handler.
                    changeLocale(localeString);

                    //reset gps and cache
                    GpsComponent.deleteGpsComponent();
                    Cache.clearCache();

                    expAdapter.notifyDataSetChanged();

                    // Returning true marks the child click as handled.
                    return true;
                }
            });

            // Created after both listeners are set and then attached, so the groups appear with
            // their handlers already in place.
            expAdapter = new ExpandableNavListAdapter(this, listItems);
            navListView.setAdapter(expAdapter);
        }

        // Confirms through a dialog before deleting anything.
        if (clearView != null) {
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClearHistoryDialog clearHistoryDialog = new ClearHistoryDialog();
                    clearHistoryDialog.setDialogListener(new ClearHistoryDialog.DialogListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            SharedPreferences settings = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", MODE_PRIVATE);
                            String locale = settings.getString(getString(R.string.locale), "el");
                            // Deletes only the history for the stored language (default "el"), the
                            // same key used to load it in onResume.
                            Cache.getDBClient(BaseActivity.this).clearHistory(locale);
                            if (adapter != null) {
                                // Empties the visible rows; the adapter exists only if onResume
                                // found a history list.
                                adapter.clear();
                            }
                        }
                    });
                    clearHistoryDialog.show(getFragmentManager().beginTransaction(), "clear_history");
                }
            });
        }
    }

    /**
     * Recreating the activity reloads every view with resources for the new configuration.
     */
    private void invalidateViews() {
        recreate();
    }

    /**
     * Order of handling: close the left drawer if open; else close the right drawer; else on the
     * favorites, useful and near-me screens go back to home; otherwise use the default back
     * behavior.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (this instanceof FavoritesActivity || this instanceof UsefulMenuActivity || this instanceof NearMeActivity) {
            selectedTab = Tabs.HOME;
            updateTabs();
            Intent intent = new Intent(this, HomeScreenActivity.class);
            // CLEAR_TOP reuses an existing home instance in the task by removing the screens above
            // it. NO_ANIMATION together with overridePendingTransition(0, 0) makes the switch
            // instant.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the result screen for a clicked history row, with the stored search term as the
     * category.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SyrozaDB.HistoryItem item = historyItems.get(position);
        String what = item.what;
        String where = item.where;
        Intent intent = new Intent(BaseActivity.this, ResultScreenActivity.class);
        intent.putExtra("category", what);
        // The region extra is added only when where is set and differs from the near-me label. A
        // near-me search therefore reopens without a region, and an empty where is still sent.
        if (where != null && !where.equals(getString(R.string.near_me_label))) {
            intent.putExtra("region", where);
            Log.d(TAG, "Where: " + where + " near_me_label: " + getString(R.string.near_me_label));
        }

        startActivity(intent);
        drawerLayout.closeDrawers();
    }

    /**
     * Returns one tab to its idle look: black gradient, normal icon and white text. The home tab
     * has no text view to recolor. Each view is looked up and null-checked, so layouts without a
     * tab bar are unaffected.
     */
    private void deselectTab(Tabs tab) {
        switch (tab) {
            case HOME:
                ImageView tabImage1 = findViewById(R.id.tab_image_1);

                if (tabButton1 != null)
                    tabButton1.setBackgroundResource(R.drawable.top_black_gradient);

                if (tabImage1 != null)
                    tabImage1.setImageResource(R.drawable.tab_home);

                break;
            case USEFUL:
                TextView tabText2 = findViewById(R.id.tab_text_2);
                ImageView tabImage2 = findViewById(R.id.tab_image_2);

                if (tabText2 != null) {
                    tabText2.setTextColor(getResources().getColor(R.color.white));
                }

                if (tabButton2 != null)
                    tabButton2.setBackgroundResource(R.drawable.top_black_gradient);

                if (tabImage2 != null)
                    tabImage2.setImageResource(R.drawable.tab_xrisima);

                break;
            case NEAR_ME:
                TextView tabText3 = findViewById(R.id.tab_text_3);
                ImageView tabImage3 = findViewById(R.id.tab_image_3);

                if (tabText3 != null) {
                    tabText3.setTextColor(getResources().getColor(R.color.white));
                }

                if (tabButton3 != null) {
                    tabButton3.setBackgroundResource(R.drawable.top_black_gradient);
                }

                if (tabImage3 != null) {
                    tabImage3.setImageResource(R.drawable.tab_konta_mou);
                }

                break;
            case FAVORITES:
                TextView tabText4 = findViewById(R.id.tab_text_4);
                ImageView tabImage4 = findViewById(R.id.tab_image_4);

                if (tabText4 != null) {
                    tabText4.setTextColor(getResources().getColor(R.color.white));
                }

                if (tabButton4 != null) {
                    tabButton4.setBackgroundResource(R.drawable.top_black_gradient);
                }

                if (tabImage4 != null) {
                    tabImage4.setImageResource(R.drawable.tab_agapimena);
                }

                break;
            case CALL:
                TextView tabText5 = findViewById(R.id.tab_text_5);
                ImageView tabImage5 = findViewById(R.id.tab_image_5);

                if (tabText5 != null) {
                    tabText5.setTextColor(getResources().getColor(R.color.white));
                }

                if (tabButton5 != null) {
                    tabButton5.setBackgroundResource(R.drawable.top_black_gradient);
                }

                if (tabImage5 != null) {
                    tabImage5.setImageResource(R.drawable.tab_11880);
                }
                break;
        }
    }

    /**
     * Gives one tab its highlighted look: gold gradient, pressed icon and pressed font color. It
     * is public so subclasses can highlight a tab directly, and it changes neither selectedTab nor
     * the other tabs.
     */
    public void selectTab(Tabs tab) {
        switch (tab) {
            case HOME:
                ImageView tabImage1 = findViewById(R.id.tab_image_1);

                if (tabButton1 != null) {
                    tabButton1.setBackgroundResource(R.drawable.top_gold_gradient);
                }

                if (tabImage1 != null) {
                    tabImage1.setImageResource(R.drawable.tab_home_pressed);
                }

                break;
            case USEFUL:
                TextView tabText2 = findViewById(R.id.tab_text_2);
                ImageView tabImage2 = findViewById(R.id.tab_image_2);

                if (tabText2 != null) {
                    tabText2.setTextColor(getResources().getColor(R.color.tab_pressed_font));
                }

                if (tabButton2 != null) {
                    tabButton2.setBackgroundResource(R.drawable.top_gold_gradient);
                }

                if (tabImage2 != null) {
                    tabImage2.setImageResource(R.drawable.tab_xrisima_pressed);
                }

                break;
            case NEAR_ME:
                TextView tabText3 = findViewById(R.id.tab_text_3);
                ImageView tabImage3 = findViewById(R.id.tab_image_3);

                if (tabText3 != null) {
                    tabText3.setTextColor(getResources().getColor(R.color.tab_pressed_font));
                }

                if (tabButton3 != null) {
                    tabButton3.setBackgroundResource(R.drawable.top_gold_gradient);
                }

                if (tabImage3 != null) {
                    tabImage3.setImageResource(R.drawable.tab_konta_mou_pressed);
                }

                break;
            case FAVORITES:
                TextView tabText4 = findViewById(R.id.tab_text_4);
                ImageView tabImage4 = findViewById(R.id.tab_image_4);

                if (tabText4 != null) {
                    tabText4.setTextColor(getResources().getColor(R.color.tab_pressed_font));
                }

                if (tabButton4 != null) {
                    tabButton4.setBackgroundResource(R.drawable.top_gold_gradient);
                }

                if (tabImage4 != null) {
                    tabImage4.setImageResource(R.drawable.tab_agapimena_pressed);
                }
                break;
            case CALL:
                ImageView tabImage5 = findViewById(R.id.tab_image_5);
                TextView tabText5 = findViewById(R.id.tab_text_5);

                if (tabText5 != null) {
                    tabText5.setTextColor(getResources().getColor(R.color.tab_pressed_font));
                }

                if (tabButton5 != null) {
                    tabButton5.setBackgroundResource(R.drawable.top_gold_gradient);
                }

                if (tabImage5 != null) {
                    tabImage5.setImageResource(R.drawable.tab_11880_pressed);
                }

                break;
        }
    }

    /**
     * Handles the five tab buttons. clearTabs runs first so only the clicked tab ends up
     * highlighted.
     */
    @Override
    public void onClick(View v) {
        clearTabs();
        switch (v.getId()) {
            case R.id.tab_button_1:
                selectedTab = Tabs.HOME;
                selectTab(selectedTab);

                // Tapping the tab of the screen already shown only updates the highlight.
                // Otherwise the target screen starts with the same instant, clear-top switch used
                // by onBackPressed.
                if (!(this instanceof HomeScreenActivity)) {
                    Intent intent = new Intent(this, HomeScreenActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.tab_button_2:
                selectedTab = Tabs.USEFUL;
                selectTab(selectedTab);
                if (!(this instanceof UsefulMenuActivity)) {
                    Intent intent = new Intent(this, UsefulMenuActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.tab_button_3:
                selectedTab = Tabs.NEAR_ME;
                selectTab(selectedTab);
                if (!(this instanceof NearMeActivity)) {
                    Intent intent = new Intent(this, NearMeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.tab_button_4:
                selectedTab = Tabs.FAVORITES;
                selectTab(selectedTab);
                if (!(this instanceof FavoritesActivity)) {
                    Intent intent = new Intent(this, FavoritesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.tab_button_5:
                // The call tab is highlighted without being stored in selectedTab, so updateTabs
                // can later restore the previous tab.
                selectTab(Tabs.CALL);

                // Asks for CALL_PHONE. When granted, it shows the call confirmation dialog with
                // this activity as its listener; when denied, it restores the stored tab's
                // highlight; when a rationale is due, it continues the request so the system
                // prompt appears.
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.CALL_PHONE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Log.d("", "");
                                CallConfirmationDialog confirmationDialog = new CallConfirmationDialog();
                                confirmationDialog.setListener(BaseActivity.this);
                                confirmationDialog.show(getFragmentManager().beginTransaction(), "Call11880");
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Log.d("", "");
                                updateTabs();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                Log.d("", "");
                                token.continuePermissionRequest();
                            }
                        }).check();

                break;
        }
    }

    /**
     * Resets all five tabs to their idle look.
     */
    public void clearTabs() {
        deselectTab(Tabs.HOME);
        deselectTab(Tabs.USEFUL);
        deselectTab(Tabs.NEAR_ME);
        deselectTab(Tabs.FAVORITES);
        deselectTab(Tabs.CALL);
    }

    /**
     * Shows the stored selectedTab as the only highlighted tab.
     */
    private void updateTabs() {
        clearTabs();
        selectTab(selectedTab);
    }

    /**
     * Called when the call confirmation dialog closes. It puts the highlight back on the stored
     * tab, since the call tab was only highlighted temporarily.
     */
    @Override
    public void onDialogDismiss() {
        updateTabs();
    }
}
