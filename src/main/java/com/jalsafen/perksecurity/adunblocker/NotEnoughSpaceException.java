/*
 * Checked exception for insufficient space, carrying only an optional message.
 */
package com.jalsafen.perksecurity.adunblocker;

public class NotEnoughSpaceException extends Exception {
	private static final long serialVersionUID = 8078863661638980424L;
	
	public NotEnoughSpaceException() {
		super();
	}
	
	public NotEnoughSpaceException(String msg) {
		super(msg);
	}
}
