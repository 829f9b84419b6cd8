package com.jalsalio.lloyd.inapp.billing;

/**
 * Checked exception for billing errors. Both constructors just delegate to Exception.
 */
public class IabException extends Exception {
	
	public IabException() {super();}

    /** Constructs an IabException with the given message. */
    public IabException(String message) {super(message);};
}
