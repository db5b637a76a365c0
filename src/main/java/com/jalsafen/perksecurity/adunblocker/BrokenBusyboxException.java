/*
 * Checked IOException subtype for a busybox failure, carrying an optional message and no extra
 * state.
 */
package com.jalsafen.perksecurity.adunblocker;

import java.io.IOException;

public class BrokenBusyboxException extends IOException {
	private static final long serialVersionUID = 3550235733557917361L;
	
	public BrokenBusyboxException() {
		super();
	}
	
	public BrokenBusyboxException(String message) {
		super(message);
	}
}
