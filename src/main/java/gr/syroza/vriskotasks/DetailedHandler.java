/*
 * Callbacks that receive a container with its status message, a failure message, or a
 * cancellation.
 */
package gr.syroza.vriskotasks;

import gr.syroza.models.Container;

public interface DetailedHandler<T> {
	void onSuccess(Container<T> container, String message);
	void onFail(String message);
	void onCancel();
}
