/*
 * Fetches a JSON array by HTTP GET in the background and maps it with Gson into a list for the
 * handler on the UI thread. onPostExecute either delivers the list or calls onFail, and cancelling
 * routes to onCancel instead.
 */
package gr.syroza.vriskotasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;

public class SyrozaCinemaTheaterService<T> extends AsyncTask<Void, Void, JsonArray> {
	
	private String message;
	private String URL;
	private CinemaTheaterHandler<T> handler;
	private Class<T[]> classType;
	
	/**
	 * Only a null array fails, and the message field is not assigned in this class, so onFail
	 * receives null.
	 */
	private boolean validateJson(JsonArray json) {
		if (json == null) {
			return false;
		}
		return true;
	}
	
	public SyrozaCinemaTheaterService(String URL, Class<T[]> classType, CinemaTheaterHandler<T> handler) {
		this.URL = URL;
		this.classType = classType;
		this.handler = handler;
	}
	
	@Override
    protected void onCancelled() {
		handler.onCancel();
	}

	@Override
	protected JsonArray doInBackground (Void... params) {
		return SimpleHttpClient.HttpGetArray(URL);
	}
	
	@Override
    protected void onPostExecute(final JsonArray results) {
        if(validateJson(results)) {
        	Log.d("Array: ", results.toString());
        	// classType is an array class, such as Item[].class, so Gson maps the whole array in
        	// one call.
        	T[] items = new Gson().fromJson(results, classType);
			// Arrays.asList returns a fixed-size view, so copying it into a new ArrayList gives
			// the handler a resizable list.
			handler.onSuccess(new ArrayList<T>(Arrays.asList(items)));
        }
        else {
        	handler.onFail(message);
        }
	}
}
