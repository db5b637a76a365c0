/*
 * Checked exception for a failed command, with an optional message and no added state.
 */
package com.jalsafen.perksecurity.adunblocker;

public class CommandException extends Exception {
	private static final long serialVersionUID = 5166558452779554563L;
	
	public CommandException() {	
		super();
	}
	
	public CommandException(String msg) {
		super(msg);
	}
}
