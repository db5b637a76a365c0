/*
 * Device checks used by the app: whether it runs on an emulator or virtual machine (judged from
 * the build properties), whether an ad host is blocked on the device (it resolves to a loopback or
 * any-local address), and an attempt to lift such blocks by removing them from the system hosts
 * file through root. The two asynchronous calls work on their own thread and always answer on the
 * main thread.
 */
package com.jalsafen.perksecurity;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalsafen.perksecurity.adunblocker.CommandException;
import com.jalsafen.perksecurity.adunblocker.RemountException;
import com.jalsafen.perksecurity.adunblocker.RootAccessDeniedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class PerkSecurity {

	private static final String TAG = "PerkSecurity";
	private static final String HOSTS_FILE = "/system/etc/hosts";
	// Names that may stay mapped to a loopback address.
	private static final List<String> LOCAL_NAMES = Arrays.asList("localhost",
			"localhost.localdomain", "ip6-localhost", "ip6-loopback");

	/** Answer of detectAdBlock. */
	public interface PerkSecurityCallback {
		void completionHandler(boolean isAdblockerEnabled);
	}

	/** Answer of adUnblock, given when the attempt is over, whatever its outcome. */
	public interface PerkSecurityUnblockCallback {
		void completionHandler();
	}

	/**
	 * True when the build properties are those of an emulator or virtual machine. A property that
	 * is only missing ("unknown") does not count.
	 */
	public static boolean detectVM(Context context) {
		String fingerprint = value(Build.FINGERPRINT);
		String model = value(Build.MODEL);
		String product = value(Build.PRODUCT);
		String hardware = value(Build.HARDWARE);
		return fingerprint.startsWith("generic")
				|| (fingerprint.startsWith("unknown") && !fingerprint.equals(Build.UNKNOWN))
				|| model.contains("google_sdk")
				|| model.contains("Emulator")
				|| model.contains("Android SDK built for x86")
				|| value(Build.MANUFACTURER).contains("Genymotion")
				|| (value(Build.BRAND).startsWith("generic") && value(Build.DEVICE).startsWith("generic"))
				|| product.equals("google_sdk") || product.equals("sdk")
				|| product.equals("sdk_x86") || product.equals("vbox86p")
				|| hardware.contains("goldfish") || hardware.contains("ranchu")
				|| hardware.contains("vbox86");
	}

	/**
	 * Looks the host up on a new thread and answers on the main thread: true when it resolves to a
	 * loopback or any-local address, false when it resolves elsewhere or not at all.
	 */
	public static void detectAdBlock(Context context, final String host, final PerkSecurityCallback cb) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean blocked = false;
				try {
					for (InetAddress address : InetAddress.getAllByName(host)) {
						if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
							blocked = true;
							break;
						}
					}
				} catch (UnknownHostException e) {
					blocked = false;
				} catch (Exception e) {
					Log.e(TAG, "Lookup of " + host + " failed", e);
				}
				final boolean result = blocked;
				handler.post(new Runnable() {
					@Override
					public void run() {
						cb.completionHandler(result);
					}
				});
			}
		}).start();
	}

	/**
	 * On a new thread, removes from the system hosts file every name mapped to a loopback or
	 * any-local address (except the localhost names), through root. Failures are logged. The
	 * callback always runs on the main thread when done.
	 */
	public static void adUnblock(final Context context, final PerkSecurityUnblockCallback cb) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					unblockHosts(context);
				} catch (Exception e) {
					Log.e(TAG, "Ad unblock failed", e);
				} finally {
					handler.post(new Runnable() {
						@Override
						public void run() {
							cb.completionHandler();
						}
					});
				}
			}
		}).start();
	}

	private static void unblockHosts(Context context) throws IOException, RemountException, CommandException {
		StringBuilder cleaned = new StringBuilder();
		boolean changed = false;
		BufferedReader reader = new BufferedReader(new FileReader(HOSTS_FILE));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String kept = cleanLine(line);
				if (kept == null) {
					changed = true;
					continue;
				}
				if (!kept.equals(line))
					changed = true;
				cleaned.append(kept).append('\n');
			}
		} finally {
			reader.close();
		}
		if (!changed)
			return;

		File tmp = new File(context.getCacheDir(), "hosts.new");
		FileWriter writer = new FileWriter(tmp);
		try {
			writer.write(cleaned.toString());
		} finally {
			writer.close();
		}

		runAsRoot("id", true);
		try {
			runAsRoot("mount -o rw,remount /system", false);
		} catch (CommandException e) {
			throw new RemountException("Cannot remount /system read-write: " + e.getMessage());
		}
		try {
			runAsRoot("cat '" + tmp.getAbsolutePath() + "' > " + HOSTS_FILE, false);
			runAsRoot("chmod 644 " + HOSTS_FILE, false);
		} finally {
			try {
				runAsRoot("mount -o ro,remount /system", false);
			} catch (CommandException e) {
				Log.e(TAG, "Cannot remount /system read-only", e);
			}
			tmp.delete();
		}
	}

	/**
	 * The line without the blocked names: null when nothing is left of it, the line itself when it
	 * maps nothing to a loopback or any-local address.
	 */
	private static String cleanLine(String line) {
		String text = line;
		int hash = text.indexOf('#');
		if (hash >= 0)
			text = text.substring(0, hash);
		String[] parts = text.trim().split("\\s+");
		if (parts.length < 2 || !isLocalAddress(parts[0]))
			return line;
		StringBuilder kept = new StringBuilder(parts[0]);
		boolean removed = false;
		for (int i = 1; i < parts.length; i++) {
			if (LOCAL_NAMES.contains(parts[i]))
				kept.append(' ').append(parts[i]);
			else
				removed = true;
		}
		if (!removed)
			return line;
		return kept.length() > parts[0].length() ? kept.toString() : null;
	}

	private static boolean isLocalAddress(String token) {
		// Only address literals are parsed, so this never does a DNS lookup.
		if (!token.matches("[0-9.]+") && !token.contains(":"))
			return false;
		try {
			InetAddress address = InetAddress.getByName(token);
			return address.isLoopbackAddress() || address.isAnyLocalAddress();
		} catch (UnknownHostException e) {
			return false;
		}
	}

	private static void runAsRoot(String command, boolean rootCheck)
			throws RootAccessDeniedException, CommandException {
		Process process;
		try {
			process = Runtime.getRuntime().exec(new String[] { "su", "-c", command });
		} catch (IOException e) {
			throw new RootAccessDeniedException("su cannot be run: " + e.getMessage());
		}
		int exit;
		try {
			process.getOutputStream().close();
			exit = process.waitFor();
		} catch (Exception e) {
			throw new CommandException(command + ": " + e.getMessage());
		}
		if (exit != 0) {
			if (rootCheck)
				throw new RootAccessDeniedException("su refused (exit " + exit + ")");
			throw new CommandException(command + " exited with " + exit);
		}
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}
}
