/*
 * IOException subtype for denied root access, so handlers that catch IOException also catch it.
 */
package com.jalsafen.perksecurity.adunblocker;

import java.io.IOException;

public class RootAccessDeniedException extends IOException {
	private static final long serialVersionUID = 7734221590320826966L;
	
	public RootAccessDeniedException() {
		super();
	}
	
	public RootAccessDeniedException(String message) {
		super(message);
	}
}
