/*
 * Checked exception for a failed remount, carrying only an optional message.
 */
package com.jalsafen.perksecurity.adunblocker;

public class RemountException extends Exception {
	private static final long serialVersionUID = 2898827171831793729L;
	
	public RemountException() {
		super();
	}
	
	public RemountException(String msg) {
		super(msg);
	}
}
