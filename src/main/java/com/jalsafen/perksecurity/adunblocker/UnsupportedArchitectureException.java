package com.jalsafen.perksecurity.adunblocker;

/**
 * Checked exception for an unsupported CPU architecture, carrying only an optional message.
 */
public class UnsupportedArchitectureException extends Exception {
	private static final long serialVersionUID = -653700470666109335L;

	public UnsupportedArchitectureException() {
		super();
	}
	
	public UnsupportedArchitectureException(String msg) {
		super(msg);
	}
}
