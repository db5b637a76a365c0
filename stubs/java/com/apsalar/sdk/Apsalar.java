// Stand-in for Apsalar's analytics: events are taken and dropped; see README.
package com.apsalar.sdk;

public class Apsalar {

	public static void event(String name) {
	}
}
