package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * A device for the tests: external storage mounted, the backend stand-in running on localhost,
 * and each test a new process (DBHelper keeps its database paths in static fields).
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** A new device with nothing installed yet. */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Puts DBHelper's static path fields back to their starting values, so a test does not
		// inherit paths from the previous one.
		ReflectionHelpers.setStaticField(DBHelper.class, "setPath", false);
		ReflectionHelpers.setStaticField(DBHelper.class, "ROOT_PATH", "/data/");
		BackendServer.start();
	}

	/** A device where the app has run its first launch: databases built, account screen reached. */
	public static UserLoadingForm install() {
		device();
		// On a fresh device, LoadingForm goes to InitApp, which goes on to the account screen.
		Activity loading = Robolectric.buildActivity(LoadingForm.class).setup().get();
		InitApp init = follow(loading, InitApp.class);
		return follow(init, UserLoadingForm.class);
	}

	/** Runs the main looper until the condition holds (background threads post back to it). */
	public static void waitFor(BooleanSupplier condition) {
		// At most 1000 rounds of 10 ms; it never fails on timeout, so callers assert the condition
		// afterwards.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// The final idle runs even when the condition held at once, so the looper is always
		// drained.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that {@code from} starts, as an intent; waits for background work. */
	public static Intent nextStarted(Activity from) {
		// A one-element array lets the lambda keep the intent, since getNextStartedActivity
		// returns each intent only once.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), next[0]);
		return next[0];
	}

	/** Starts the activity that {@code from} started, checking it is the expected one. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = nextStarted(from);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The paths of the connections that {@code action} opens on the UI thread. */
	public static List<String> connectionsOnUiThread(Runnable action) {
		// each connection asks the proxy selector on the thread that opens it
		ProxySelector plain = ProxySelector.getDefault();
		// A Vector, since connections on several threads may ask the selector at once.
		List<String> onUiThread = new Vector<String>();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only connections opened on the main looper's thread are recorded; myLooper is
				// null on threads without a looper.
				if (Looper.myLooper() == Looper.getMainLooper())
					onUiThread.add(uri.getPath());
				return plain.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			action.run();
		} finally {
			// The default selector is restored even when the action throws.
			ProxySelector.setDefault(plain);
		}
		return onUiThread;
	}
}
