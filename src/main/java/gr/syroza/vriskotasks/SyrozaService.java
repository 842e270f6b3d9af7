/*
 * Loads a JSON object, either fetched from a URL or supplied directly, and checks its "Status"
 * block. It then parses "ItemsContainer" into a Container of sponsor, items and filters. Each
 * constructor sets exactly one of handler or detailedHandler, and onPostExecute, onFail and
 * onCancelled notify whichever one is non-null. The detailed handler also gets the status message
 * on success.
 */
package gr.syroza.vriskotasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gr.syroza.models.Container;
import gr.syroza.models.Filter;
import gr.syroza.models.Sponsor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyrozaService<T> extends AsyncTask<Void, Void, JsonObject> {
	
	private String message;
	private JsonObject json;
	private Handler<T> handler;
	private DetailedHandler<T> detailedHandler;
	private String URL;
	private Class<T> classType;
	
	/**
	 * Expects a top-level "Status" object with a boolean "Success". For example,
	 * {"Status":{"Success":false,"Message":"x"}} stores "x" for onFail and returns false. A null
	 * input returns false without setting message.
	 */
	private boolean validateJson(JsonObject json) {
		if (json == null) {
			return false;
		}
		JsonObject status = json.getAsJsonObject("Status");
		if (status.get("Success").getAsBoolean() == true) {
			return true;
		}
		this.message = status.get("Message").getAsString();
		return false;
	}
	
	/**
	 * Each of "Sponsor", "Items" and "Filters" is optional, and a missing key leaves that
	 * container field unset.
	 */
	private Container<T> parse(JsonObject json) {
    	Container<T> container = new Container<T>();
    	
    	JsonObject itemsContainer = json.get("ItemsContainer").getAsJsonObject();
    	
    	// The isJsonObject check skips a Sponsor that is JSON null or not an object, so Gson is
    	// never handed it.
    	if(itemsContainer.has("Sponsor") && itemsContainer.get("Sponsor").isJsonObject()) {
    		JsonObject object = itemsContainer.get("Sponsor").getAsJsonObject();
    		container.setSponsor(new Gson().fromJson(object, Sponsor.class));
    	}
    	
    	if(itemsContainer.has("Items")) {
    		JsonArray items = itemsContainer.getAsJsonArray("Items");
    		Iterator<JsonElement> iterator = items.iterator();
    		List<T> list = new ArrayList<T>();
    		while(iterator.hasNext()) {
    			JsonElement element = iterator.next();
    			// Here classType is the element class, so each array entry is mapped on its own
    			// into T.
    			T item = new Gson().fromJson(element, classType);
    			list.add(item);
    		}
			container.setItems(list);
    	}
    	
    	if(itemsContainer.has("Filters")) {
    		JsonArray array = itemsContainer.getAsJsonArray("Filters");
    		Iterator<JsonElement> iterator = array.iterator();
    		List<Filter> list = new ArrayList<Filter>();
    		while(iterator.hasNext()) {
    			JsonElement element = iterator.next();
    			Filter filter = new Gson().fromJson(element, Filter.class);
    			list.add(filter);
    		}
    		container.setFilters(list);
    	}
    	
		return container;
    }
	
	public SyrozaService(String URL, Class<T> classType, Handler<T> handler, Context context) {
		this.URL = URL;
		this.classType = classType;
		this.handler = handler;
	}
	
	public SyrozaService(String URL, Class<T> classType, DetailedHandler<T> handler, Context context) {
		this.URL = URL;
		this.classType = classType;
		this.detailedHandler = handler;
	}
	
	/**
	 * The JSON is already in memory, so no URL is stored and doInBackground returns this object
	 * without a request.
	 */
	public SyrozaService(JsonObject json, Class<T> classType, Handler<T> handler, Context context) {
		this.json = json;
		this.classType = classType;
		this.handler = handler;
	}
	
	@Override
    protected void onCancelled() {
		if(handler != null) {
			handler.onCancel();
		}
		if(detailedHandler != null) {
			detailedHandler.onCancel();
		}
	}

	// Fetches from the URL if one was given, otherwise uses the supplied JSON
	@Override
	protected JsonObject doInBackground (Void... params) {
		// A URL takes precedence over supplied JSON, although no constructor sets both.
		if(URL != null) {
			return SimpleHttpClient.HttpGet(URL);
		}
		if(json != null) {
			return json;
		}
		// With neither source, the null result makes validateJson fail, and the handler gets
		// onFail.
		return null;
	}
	
	@Override
    protected void onPostExecute(final JsonObject results) {
        if(validateJson(results)) {
        	// The success path never writes the message field, so the status message is read again
        	// here; this local shadows the field.
        	String message = results.get("Status").getAsJsonObject().get("Message").getAsString();
        	Container<T> container = parse(results);
        	if(handler != null) {
        		handler.onSuccess(container);
        	}
        	if(detailedHandler != null) {
        		detailedHandler.onSuccess(container, message);
        	}
        }
        else {
        	if(handler != null) {
        		handler.onFail(message);
        	}
        	if(detailedHandler != null) {
        		detailedHandler.onFail(message);
        	}
        }
	}
}
