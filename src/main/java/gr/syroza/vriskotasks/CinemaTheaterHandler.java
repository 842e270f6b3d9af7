/*
 * Callbacks that receive a result list, a failure message, or a cancellation.
 */
package gr.syroza.vriskotasks;

import java.util.ArrayList;

public interface CinemaTheaterHandler<T> {
	void onSuccess(ArrayList<T> results);
	void onFail(String message);
	void onCancel();
}
