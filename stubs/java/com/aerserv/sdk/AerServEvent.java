// Stand-in for AerServ's event enum: only the events the app handles; see README.
package com.aerserv.sdk;

public enum AerServEvent {
	PRELOAD_READY,
	AD_IMPRESSION,
	AD_COMPLETED,
	AD_DISMISSED,
	VIDEO_COMPLETED,
	AD_FAILED
}
