// Stand-in for the Facebook SDK's AccessTokenTracker: only used as a field type; see README.
package com.facebook;

public abstract class AccessTokenTracker {
}
