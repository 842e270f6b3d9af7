/*
 * Process-wide static store shared by screens. It caches downloaded Container results per URL and
 * hands them to listeners, lazily opens one SyrozaDB, and holds grid views, category lists, the
 * last location and autocomplete parts. A caller subscribes to a URL, broadcast stores a result,
 * and every registered listener receives it, including listeners that subscribe later. All state
 * is static, so it lasts as long as the process and is shared by every caller.
 */
package gr.syroza.utils;

import android.content.Context;
import android.location.Location;
import android.widget.GridView;

import gr.syroza.components.AutoCompleteAdapter;
import gr.syroza.components.AutocompleteComponent;
import gr.syroza.db.SyrozaDB;
import gr.syroza.models.CategoryItem;
import gr.syroza.models.Container;
import gr.syroza.models.ContainerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Cache {

    private static HashMap<String, ContainerWrapper> cache = new HashMap<>();
    private static SyrozaDB db;
    private static ArrayList<List<CategoryItem>> categoryGrids = new ArrayList<>();
    private static ArrayList<GridView> grids = new ArrayList<>();
    private static Location location;
    private static AutocompleteComponent autocompleteComponent;
    private static AutoCompleteAdapter categoryAdapter;
    private static AutoCompleteAdapter regionAdapter;


    /**
     * Registers the listener first, then replays any cached container at once, so a subscriber
     * that arrives after broadcast still gets the result.
     */
    public static void subscribe(String url, ApiListener listener) {
        ContainerWrapper item = cache.get(url);
        if (item == null) {
            item = new ContainerWrapper();
            cache.put(url, item);
        }
        item.getListeners().add(listener);
        Container container = item.getContainer();
        if (container != null) {
            listener.onDownloadCompleted(container);
        }
    }


    public static void unsubscribe(String url, ApiListener listener) {
        ContainerWrapper item = cache.get(url);
        if (item != null) {
            item.getListeners().remove(listener);
        }
    }


    /**
     * Creates the entry if nobody has subscribed yet, so a result broadcast before any subscribe
     * is kept and delivered by the later subscribe call. Null listeners are skipped.
     */
    public static void broadcast(String url, Container container) {
        ContainerWrapper item = cache.get(url);
        if (item == null) {
            item = new ContainerWrapper();
            cache.put(url, item);
        }
        item.setContainer(container);
        cache.put(url, item);
        for (ApiListener listener : cache.get(url).getListeners()) {
            if (listener != null) {
                listener.onDownloadCompleted(container);
            }
        }
    }


    /**
     * Drops cached containers and their listener lists together, so subscribers must register
     * again to hear later broadcasts.
     */
    public static void clearCache() {
        cache.clear();
    }


    /**
     * Creates the database client on the first call only; later calls ignore their context and
     * return that first instance.
     */
    public static SyrozaDB getDBClient(Context context) {
        if (db == null) {
            db = new SyrozaDB(context);
        }
        return db;
    }


    public static void addGrid(GridView grid) {
        grids.add(grid);
    }


    /**
     * The index must be below the number of grids added since the last clearCategoryGrids, or
     * ArrayList throws IndexOutOfBoundsException.
     */
    public static GridView getGrid(int index) {
        return grids.get(index);
    }

    public static ArrayList<GridView> getAllGrids() {
        return grids;
    }


    public static void addCategoryGrid(List<CategoryItem> grid) {
        categoryGrids.add(grid);
    }


    public static List<CategoryItem> getCategoryGrid(int index) {
        return categoryGrids.get(index);
    }


    /**
     * Clears both lists together so that positions in grids and categoryGrids stay aligned.
     */
    public static void clearCategoryGrids() {
        categoryGrids.clear();
        grids.clear();
    }


    public static Location getLocation() {
        return location;
    }


    public static void setLocation(Location location) {
        Cache.location = location;
    }


    public static AutocompleteComponent getAutocompleteComponent() {
        return autocompleteComponent;
    }


    public static void setAutocompleteComponent(AutocompleteComponent comp) {
        autocompleteComponent = comp;
    }


    public static AutoCompleteAdapter getCategoryAdapter() {
        return categoryAdapter;
    }


    public static void setCategoryAdapter(AutoCompleteAdapter categoryAdapter) {
        Cache.categoryAdapter = categoryAdapter;
    }


    public static AutoCompleteAdapter getRegionAdapter() {
        return regionAdapter;
    }


    public static void setRegionAdapter(AutoCompleteAdapter regionAdapter) {
        Cache.regionAdapter = regionAdapter;
    }


    public static interface ApiListener {

        void onDownloadCompleted(Container<?> container);

    }
}
