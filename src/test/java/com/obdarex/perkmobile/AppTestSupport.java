package com.obdarex.perkmobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdarex.perkmobile.utils.Utils;

import org.junit.Before;
import org.junit.BeforeClass;

import java.time.Duration;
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
}
