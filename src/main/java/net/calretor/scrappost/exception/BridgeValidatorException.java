/*
 * A checked exception that carries either a message or a cause.
 */
package net.calretor.scrappost.exception;

public class BridgeValidatorException extends Exception {

	public BridgeValidatorException(String message) {
		super(message);
	}

	public BridgeValidatorException(Throwable cause) {
		super(cause);
	}
}
