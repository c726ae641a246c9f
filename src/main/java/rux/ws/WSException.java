/*
 * Carries the error text that validateResult takes from a service response.
 */
package rux.ws;

public class WSException extends Exception {

	public WSException(String error) {
		super(error);
	}

}
