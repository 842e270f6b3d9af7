/*
 * Checked exception that can carry an optional detail message.
 */
package gr.syroza.vriskotasks;

public class SyrozaApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public SyrozaApiException() {
		super();
	}

	public SyrozaApiException(String message) {
		super(message);
	}
}
