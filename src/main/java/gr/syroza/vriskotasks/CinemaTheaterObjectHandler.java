/*
 * Callbacks that receive one parsed result, a failure message, or a cancellation.
 */
package gr.syroza.vriskotasks;

public interface CinemaTheaterObjectHandler<T> {
	void onSuccess(T result);
	void onFail(String message);
	void onCancel();
}
