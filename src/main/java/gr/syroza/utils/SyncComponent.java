/*
 * Loads autocomplete suggestions for categories and for regions. Each fetch first asks SyrozaApi
 * for remote predictive-search data. If that fails, it builds the data from a bundled JSON asset
 * instead. Either result is broadcast through Cache under a fixed key. The two public methods have
 * the same shape and differ only in the asset name, the search type and the broadcast key. A
 * failed fallback is only logged, and cancel callbacks do nothing.
 */
package gr.syroza.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gr.syroza.models.Container;
import gr.syroza.models.other.PredictiveSearchItem;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.io.IOException;
import java.io.InputStream;

public class SyncComponent {
    /**
     * Reads the whole asset into one byte array sized by available(), decodes it as UTF-8 and
     * parses it with Gson. It returns null when opening or reading throws IOException.
     */
    private JsonObject loadJsonFromAssets(String fileName, Context context) {
        String json = null;
        JsonObject object = null;

        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            JsonParser parser = new JsonParser();
            // The top level of the file must be a JSON object. A JSON array or primitive makes
            // this cast throw ClassCastException, and only IOException is caught.
            object = (JsonObject) parser.parse(json);
        } catch (IOException ex) {
            // On failure, object stays null, and that null is what gets passed on to
            // updatePredictiveSearchLocal.
            ex.printStackTrace();
        }

        return object;
    }

    /**
     * context is final because it is captured by the anonymous handler. It is used only on the
     * fallback path, to open categories.json.
     */
    public void fetchAutoCompleteCategories(final Context context) {
        SyrozaApi.updatePredictiveSearch(new Handler<PredictiveSearchItem>() {
            @Override
            public void onSuccess(Container<PredictiveSearchItem> result) {
                // The fallback below broadcasts under the same key, so listeners get the same kind
                // of Container whichever source answered.
                Cache.broadcast("AUTOCOMPLETE_CATEGORIES", result);
            }

            @Override
            public void onFail(String message) {
                // The fallback passes the same search type and "0" argument as the remote call, so
                // the local data is requested with the same parameters.
                SyrozaApi.updatePredictiveSearchLocal(loadJsonFromAssets("categories.json", context),
                        new Handler<PredictiveSearchItem>() {
                            @Override
                            public void onSuccess(Container<PredictiveSearchItem> result) {
                                Log.d("SyncComponent", "onSuccess local json");

                                Cache.broadcast("AUTOCOMPLETE_CATEGORIES", result);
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

            @Override
            public void onCancel() {

            }
        }, Constants.SearchType.CATEGORIES.getType(), "0");
    }

    /**
     * Same flow as fetchAutoCompleteCategories, but it uses regions.json, the REGIONS search type
     * and the AUTOCOMPLETE_REGIONS key.
     */
    public void fetchAutoCompleteRegions(final Context context) {
        SyrozaApi.updatePredictiveSearch(new Handler<PredictiveSearchItem>() {
            @Override
            public void onSuccess(Container<PredictiveSearchItem> result) {
                Cache.broadcast("AUTOCOMPLETE_REGIONS", result);
            }

            @Override
            public void onFail(String message) {
                // The asset is read only at this point, after the remote call has reported
                // failure.
                SyrozaApi.updatePredictiveSearchLocal(loadJsonFromAssets("regions.json", context),
                        new Handler<PredictiveSearchItem>() {
                            @Override
                            public void onSuccess(Container<PredictiveSearchItem> result) {
                                Log.d("SyncComponent", "onSuccess local json");

                                Cache.broadcast("AUTOCOMPLETE_REGIONS", result);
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

            @Override
            public void onCancel() {

            }
        }, Constants.SearchType.REGIONS.getType(), "0");
    }
}
