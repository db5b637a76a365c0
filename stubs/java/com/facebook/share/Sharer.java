// Stand-in for the Facebook SDK's Sharer: only its Result type; see README.
package com.facebook.share;

public interface Sharer {

	class Result {
	}
}
