// Stand-in for Countly's analytics: events are taken and dropped; see README.
package ly.count.android.sdk;

public class Countly {

	private static final Countly INSTANCE = new Countly();

	public static Countly sharedInstance() {
		return INSTANCE;
	}

	public void recordEvent(String key, int count) {
	}
}
