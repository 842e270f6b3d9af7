/*
 * Callbacks that receive a parsed container, a failure message, or a cancellation.
 */
package gr.syroza.vriskotasks;

import gr.syroza.models.Container;

public interface Handler<T> {
	void onSuccess(Container<T> container);
	void onFail(String message);
	void onCancel();
}
