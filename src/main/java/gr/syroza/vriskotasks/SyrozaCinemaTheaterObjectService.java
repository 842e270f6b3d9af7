/*
 * Fetches one JSON object by HTTP GET on a background thread, then maps it with Gson to the given
 * class on the UI thread. On success the mapped object goes to onSuccess, and otherwise the stored
 * message goes to onFail. A cancelled task calls onCancel instead.
 */
package gr.syroza.vriskotasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class SyrozaCinemaTheaterObjectService<T> extends AsyncTask<Void, Void, JsonObject> {
	
	private String message;
	private String URL;
	private CinemaTheaterObjectHandler<T> handler;
	private Class<T> classType;
	
	/**
	 * A null response is the only failure here, and the text set below is what onPostExecute
	 * passes to onFail.
	 */
	private boolean validateJson(JsonObject json) {
		if (json == null) {
			this.message = "No Internet Connection";
			return false;
		}
		return true;
	}
	
	public SyrozaCinemaTheaterObjectService(String URL, Class<T> classType, CinemaTheaterObjectHandler<T> handler) {
		this.URL = URL;
		this.classType = classType;
		this.handler = handler;
	}
	
	@Override
    protected void onCancelled() {
		handler.onCancel();
	}

	@Override
	protected JsonObject doInBackground (Void... params) {
		return SimpleHttpClient.HttpGet(URL);
	}
	
	@Override
    protected void onPostExecute(final JsonObject results) {
        if(validateJson(results)) {
        	T event = new Gson().fromJson(results, classType);
        	handler.onSuccess(event);
        }
        else {
        	handler.onFail(message);
        }
	}
}
