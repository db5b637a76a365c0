package com.obdarex.perkmobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obdarex.perkmobile.models.PerkWebView;
import com.obdarex.perkmobile.utils.PerkAutoCompleteTextView;
import com.obdarex.perkmobile.utils.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Security;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import perkstandin.PerkStandInServer;

/** Test support: the stand-in server on a free port of this machine, and a fresh app state per test. */
public abstract class AppTestSupport {

	protected static PerkStandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = PerkStandInServer.start(0);
			System.setProperty("perk.api", "http://localhost:" + server.port());
		}
	}

	@Before
	public void freshAppState() {
		// Utils keeps the settings of the previous test's application in static fields.
		Utils.sharedPreferences = null;
		Utils.editor = null;
	}

	/** Runs the main looper for the given time, so posted work and AsyncTask results come in. */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, while background work (server calls) goes on. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Host names resolve through this hosts file (the JDK's jdk.net.hosts.file, set before the first
	 * lookup in this JVM, which is the server's start in startServer), each lookup afresh, so a test
	 * can make a name resolve to this machine, as an ad blocker's hosts file does.
	 */
	private static final File HOSTS = new File("target", "test-hosts").getAbsoluteFile();
	static {
		System.setProperty("jdk.net.hosts.file", HOSTS.getPath());
		Security.setProperty("networkaddress.cache.ttl", "0");
		Security.setProperty("networkaddress.cache.negative.ttl", "0");
		resolveToThisMachine();
	}

	@Before
	public void onlyLocalhostResolves() {
		resolveToThisMachine();
	}

	/** From now on localhost and these names resolve to 127.0.0.1, and no other name resolves. */
	protected static void resolveToThisMachine(String... names) {
		StringBuilder lines = new StringBuilder("127.0.0.1 localhost\n");
		for (String name : names) lines.append("127.0.0.1 ").append(name).append('\n');
		try {
			File next = new File(HOSTS.getPath() + ".new");
			HOSTS.getParentFile().mkdirs();
			Files.write(next.toPath(), lines.toString().getBytes());
			Files.move(next.toPath(), HOSTS.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The browser as the app starts it; it sets up what the screens of its menu read. */
	protected static MobileLauncherActivity launcher() {
		return Robolectric.buildActivity(MobileLauncherActivity.class).setup().get();
	}

	/** Taps the row with this title in the launcher's menu; returns the intent of the screen it started, or null. */
	protected static Intent fromMenu(MobileLauncherActivity a, String title) {
		a.findViewById(R.id.menu_button).performClick();
		int position = Arrays.asList(a.getResources().getStringArray(R.array.menu_titles)).indexOf(title);
		((ListView) a.findViewById(R.id.menulist)).performItemClick(null, position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The page of the launcher's shown tab. */
	protected static PerkWebView shown(MobileLauncherActivity a) {
		return (PerkWebView) ((FrameLayout) a.findViewById(R.id.webframe)).getChildAt(0);
	}

	/** Types in the launcher's address bar and taps Go. */
	protected static void type(MobileLauncherActivity a, String text) {
		PerkAutoCompleteTextView bar = (PerkAutoCompleteTextView) a.findViewById(R.id.urlbar);
		bar.requestFocus();
		bar.setText(text);
		bar.onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	/** The shown page finishes loading, with a title. */
	protected static void finishPage(MobileLauncherActivity a, String title) {
		PerkWebView wv = shown(a);
		String url = shadowOf(wv).getLastLoadedUrl();
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, title);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
	}
}
