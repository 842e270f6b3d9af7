/*
 * Static helpers for the UI: reading a legacy serialized favourites file, converting between dp
 * and pixels, density and screen-size checks, hiding the keyboard, mapping category keys to
 * drawable icons, URL encoding and decoding, and choosing a details endpoint by listing type. Edit
 * mode works across every grid returned by Cache.getAllGrids(). startEditMode starts an endless
 * rotation animator on each visible child and tags the child so it is not started twice. It
 * collects the animators in a list owned by the caller. stopEditMode cancels and clears that list
 * and resets rotations and tags, so the same list must be passed to both.
 */
package gr.syroza.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import gr.syroza.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class Util {

    /**
     * Log tag shared by every method in this class.
     */
    private static String TAG = "Util";

   /* Reads the favorites object serialized in the app's
    * private file FavouritesSerializedObject.ser.
    * Returns null if it cannot be read.
    */
    public static Object readOldFavorites(Context ctx){
        // Stays null unless readObject succeeds, so every caught failure returns null. The caller
        // must cast the result to the expected type.
        Object favorites=null;

        // Try-with-resources closes the object stream and then the file stream, even when reading
        // throws.
        try (FileInputStream in = ctx.openFileInput("FavouritesSerializedObject.ser");
             ObjectInputStream ois = new ObjectInputStream(in)) {
            favorites = ois.readObject();
        } catch (StreamCorruptedException e) {
            Log.e(TAG, e.toString());
            Log.e(TAG, "Error recovering: path -> FavouritesSerializedObject.ser // Error -> "+e.toString());
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
            Log.e(TAG, "Error recovering: path -> FavouritesSerializedObject.ser // Error -> "+e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            Log.e(TAG, "Error recovering: path -> FavouritesSerializedObject.ser // Error -> "+e.toString());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.toString());
            Log.e(TAG, "Error recovering: path -> FavouritesSerializedObject.ser // Error -> "+e.toString());
        }
        return favorites;
    }

    /**
     * Multiplies by densityDpi / 160 (DENSITY_DEFAULT). For example, 10 dp at 480 dpi gives 10 × 3
     * = 30 px. The float cast avoids integer division, which would turn 240/160 into 1 instead of
     * 1.5.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        return dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Uses the window token of the given view. That view must be attached to a window, or
     * hideSoftInputFromWindow has nothing to act on.
     */
    public static void hideKeyboard(View v, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Returns the position of this grid in the order of Cache.getAllGrids(), or -1 if it is not
     * there. The comparison is by reference (==), not by equals.
     */
    public static int getGridIndex(GridView gridView) {
        int ix = 0;

        for (GridView grid : Cache.getAllGrids()) {
            if (grid == gridView) {
                return ix;
            }
            ix++;
        }

        return -1;
    }

    /**
     * Compares the key with each string resource in turn and returns the drawable of the first
     * match. Because the keys come from resources, they follow the app's current resource
     * configuration. A null categoryKey throws NullPointerException on the first equals call.
     */
    public static int getImageResourceForCategoryKey(String categoryKey, Context ctx) {
        if (categoryKey.equals(ctx.getString(R.string.key_category_duty_pharmacies))) {
            return R.drawable.ic_efimereuonta;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_eoppy_doctors))) {
            return R.drawable.ic_eopy;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_banks))) {
            return R.drawable.ic_trapezes;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_playgrounds))) {
            return R.drawable.ic_paidotopoi;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_gyms))) {
            return R.drawable.ic_gymnastiria;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_parking))) {
            return R.drawable.ic_parking;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_libraries))) {
            return R.drawable.ic_vivliothikes;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_tax_offices))) {
            return R.drawable.ic_doy;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_cafe))) {
            return R.drawable.ic_kafe;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_pharmacies))) {
            return R.drawable.ic_farmakeia;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_food))) {
            return R.drawable.ic_fagito;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_doctors))) {
            return R.drawable.ic_iatroi;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_hospitals))) {
            return R.drawable.ic_nosokomeia;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_cinema))) {
            return R.drawable.ic_cinema;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_theaters))) {
            return R.drawable.ic_theatra;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_bakeries))) {
            return R.drawable.ic_artopoieia;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_flowershops))) {
            return R.drawable.ic_anthopwleia;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_police))) {
            return R.drawable.ic_astynomia;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_airlines))) {
            return R.drawable.ic_aeroporika;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_ferries))) {
            return R.drawable.ic_nautiliaka;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_boulkanizater))) {
            return R.drawable.ic_voulkanizanter;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_venzinadika))) {
            return R.drawable.ic_venzinadika;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_clubs))) {
            return R.drawable.ic_clubs;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_clothing))) {
            return R.drawable.ic_endysi;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_rent_cars))) {
            return R.drawable.ic_car_rentals;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_strip_show))) {
            return R.drawable.ic_stripshow;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_sex_shops))) {
            return R.drawable.ic_erwtika_eidh;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_kentra_diaskedasis))) {
            return R.drawable.ic_kentra_diaskedasis;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_katharistiria_vafia_plintiria))) {
            return R.drawable.ic_plyntiria;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_internet_cafe))) {
            return R.drawable.ic_internet_cafe;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_manikiour_pentikiour_texnita_nixia))) {
            return R.drawable.ic_manicure_perticure;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_kommotiria_koureia))) {
            return R.drawable.ic_kommwtireia;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_limania_limenarxia))) {
            return R.drawable.ic_limaneia;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_mouseia))) {
            return R.drawable.ic_mouseia;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_kteo))) {
            return R.drawable.ic_kteo;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_ypodimata_dermatina_eidi))) {
            return R.drawable.ic_ypodimata;
        } else if (categoryKey.equals(ctx.getString(R.string.key_category_stixia_afm))) {
            return R.drawable.ic_afm;
        } else if(categoryKey.equals(ctx.getString(R.string.key_category_dromologia_ploiwn))) {
            return R.drawable.ic_ploia;
        } else if(categoryKey.equals(ctx.getString(R.string.key_category_anazitisi_tk))) {
            return R.drawable.ic_tk;
        } else if(categoryKey.equals(ctx.getString(R.string.key_category_nosokomiaki_frontida))) {
            return R.drawable.ic_nosokomeiaki_frontida;
        } else if(categoryKey.equals(ctx.getString(R.string.key_category_ksenodoxia))) {
            return R.drawable.ic_hotels;
        } else if(categoryKey.equals(ctx.getString(R.string.key_category_paidikoi_stathmoi))) {
            return R.drawable.ic_paidikoi_stathmoi;
        } else if(categoryKey.equals(ctx.getString(R.string.key_category_presvies_proksenia))) {
            return R.drawable.ic_presveies;
        } else if(categoryKey.equals(ctx.getString(R.string.key_category_stathmoi_taksi_radiotaksi))) {
            return R.drawable.ic_taxi;
        } else if(categoryKey.equals(ctx.getString(R.string.key_category_super_market))) {
            return R.drawable.ic_supermarket;
        } else if(categoryKey.equals(ctx.getString(R.string.key_category_sinergia_aftokinitwn))) {
            return R.drawable.ic_synergeia_autokinitwn;
        } else if(categoryKey.equals(ctx.getString(R.string.key_category_tamia_asfalisis))) {
            return R.drawable.ic_tameia_asfalishs;
        } else if(categoryKey.equals(ctx.getString(R.string.key_category_sxoleia))) {
            return R.drawable.ic_sxoleia;
        }

        // No key matched. Callers must check for -1 before using the result as a drawable id.
        return -1;
    }

    /**
     * Returns true only when the device reports neither a permanent menu key nor a hardware back
     * key. Either key alone is enough to return false.
     */
    public static boolean hasSoftwareKeys(Context context) {
        boolean hasSoftwareKeys = true;

        boolean hasPermanentMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();

        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (hasPermanentMenuKey || hasBackKey) {
            hasSoftwareKeys = false;
        }

        return hasSoftwareKeys;
    }

    /**
     * Matches exactly ldpi (120) or mdpi (160). Like the two checks below, it compares bucket
     * constants, so values such as 280, 400 or 560 dpi match none of the three.
     */
    public static boolean isBelowMediumDensity(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        return (density == DisplayMetrics.DENSITY_LOW || density == DisplayMetrics.DENSITY_MEDIUM);
    }

    /**
     * Matches only 240 dpi exactly.
     */
    public static boolean isHighDensity(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        Log.d(TAG, "Density: " + density);
        return (density == DisplayMetrics.DENSITY_HIGH);
    }

    /**
     * Matches only 320, 480 or 640 dpi exactly.
     */
    public static boolean isAboveHighDensity(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        Log.d(TAG, "Density: " + density);
        return (density == DisplayMetrics.DENSITY_XHIGH || density == DisplayMetrics.DENSITY_XXHIGH
                || density == DisplayMetrics.DENSITY_XXXHIGH);
    }

    /**
     * True when coarse or fine location is allowed, which the maps' my-location layer needs.
     */
    public static boolean isLocationAllowed(Context context) {
        // Either permission alone is enough to return true.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Always returns false, so createBaseWobble always switches the view to a software layer.
     */
    public static boolean isPreLollipop() {
        return false;
    }

    /**
     * Builds an unstarted animator on the view's "rotation" property (in degrees). It runs 180 ms
     * per pass, reverses direction on each repeat and repeats forever. Callers set the values and
     * start it. The view stays on a software layer while it wobbles.
     */
    private static ObjectAnimator createBaseWobble(final View view) {
        if (!Util.isPreLollipop()) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        ObjectAnimator animator = new ObjectAnimator();
        animator.setDuration(180);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setPropertyName("rotation");
        animator.setTarget(view);

        // An infinitely repeating animator never ends by itself. onAnimationEnd fires here only
        // when cancel() is called, as in stopWobble, and that is what returns the view to no
        // layer.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        return animator;
    }

    private static void animateWobble(final View view, List<ObjectAnimator> allAnimators) {
        ObjectAnimator animator = createBaseWobble(view);
        // Swings between -2 and +2 degrees. The inverse variant below uses +2 to -2, so
        // neighbouring items tilt in opposite directions.
        animator.setFloatValues(-2.0f, 2.0f);
        animator.start();
        // The animator is added to the caller's list so that stopWobble can cancel it later.
        allAnimators.add(animator);
    }

    private static void animateWobbleInverse(final View view, List<ObjectAnimator> allAnimators) {
        ObjectAnimator animator = createBaseWobble(view);
        animator.setFloatValues(2.0f, -2.0f);
        animator.start();
        allAnimators.add(animator);
    }

    /**
     * Only children currently laid out in the grid are touched. Items scrolled in later get no
     * animator until this runs again.
     */
    public static void startWobbleAnimation(final GridView gridView, List<ObjectAnimator> allAnimators) {
        for (int i = 0; i < gridView.getChildCount(); i++) {
            final View itemView = gridView.getChildAt(i);
            if (itemView == null){
                continue;
            }
            // The reference comparison works because setTag(..., true) autoboxes to the cached
            // Boolean.TRUE. A child that was never tagged returns null and is animated.
            if (Boolean.TRUE == itemView.getTag(R.id.dgv_wobble_tag)) {
                continue;
            }
            // Alternates direction by child position. For example, child 0 swings -2→2, child 1
            // swings 2→-2 and child 2 swings -2→2 again.
            if (i % 2 == 0) {
                animateWobble(itemView, allAnimators);
            } else {
                animateWobbleInverse(itemView, allAnimators);
            }
            // The tag stops a later call, such as a second startEditMode, from stacking a second
            // animator on the same item.
            itemView.setTag(R.id.dgv_wobble_tag, true);
        }
    }

    /**
     * Cancels every animator in the list, whichever grid it belongs to, and then empties the list.
     * When stopEditMode calls this once per grid, the first call stops all animations and the
     * later calls only reset rotations and tags.
     */
    public static void stopWobble(boolean resetRotation, GridView gridView, List<ObjectAnimator> allAnimators) {
        for (Animator a : allAnimators) {
            a.cancel();
        }

        allAnimators.clear();

        for (int i = 0; i < gridView.getChildCount(); i++) {
            final View itemView = gridView.getChildAt(i);

            if (itemView == null) {
                continue;
            }

            // Cancelling leaves an item at whatever angle it had reached, so resetting to 0
            // straightens it.
            if (resetRotation) {
                itemView.setRotation(0.0f);
            }

            // Clearing the tag lets the next startWobbleAnimation animate this item again.
            itemView.setTag(R.id.dgv_wobble_tag, false);
        }
    }

    /**
     * Every grid adds to the same list, so a single stopEditMode with that list can stop them all.
     */
    public static void startEditMode(List<ObjectAnimator> allAnimators) {
        for (GridView gridView : Cache.getAllGrids()) {
            startWobbleAnimation(gridView, allAnimators);
        }
    }

    public static void stopEditMode(List<ObjectAnimator> allAnimators) {
        for (GridView gridView : Cache.getAllGrids()) {
            stopWobble(true, gridView, allAnimators);
        }
    }

    /**
     * The inverse of convertDpToPixel. Dividing by 160f makes this float arithmetic, so 30 px at
     * 480 dpi gives 30 / 3 = 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Returns the width in pixels as reported by the default display's metrics.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Returns the height in pixels, measured the same way as getScreenWidth.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * Returns null for null input. Otherwise it applies form-style URL encoding over UTF-8 bytes,
     * so "a b&c" becomes "a+b%26c". UTF-8 is supported on every Java platform, so the catch is not
     * expected to run in practice.
     */
    public static String encode(String str) {
        if (str == null) {
            return null;
        }

        String result = null;

        try {
            result = URLEncoder.encode(str,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reverses encode: "+" becomes a space and %XX sequences are read as UTF-8 bytes. Unlike
     * encode, it has no null guard. A malformed escape throws IllegalArgumentException, which is
     * not caught here.
     */
    public static String decode(String str) {
        String result = null;

        try {
            result = URLDecoder.decode(str,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Upper-cases the type first, so "freelisting" and "FreeListing" both match. ADVERTISER and
     * LIGHT_ADVERTISER_TYPE share one endpoint. Any other type returns null.
     */
    public static String getDetailsURL(String type) {
        type = type.toUpperCase();
        if (type.equals("FREELISTING")) {
            return "https://services.example/mobileServices/json/FreeListingDetails";
        } else if (type.equals("ADVERTISER") || type.equals("LIGHT_ADVERTISER_TYPE")) {
            return "https://services.example/mobileServices/json/AdvertiserDetails";
        } else if (type.equals("SPONSOR")) {
            return "https://services.example/mobileServices/json/SponsorDetails";
        }

        return null;
    }

}
