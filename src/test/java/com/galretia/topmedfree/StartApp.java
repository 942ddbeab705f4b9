/*
 * Runs the app's launch chain on the test machine and records each screen on the way. It points
 * external storage at a directory under target, starts the backend, launches LoadingForm, then
 * repeatedly waits for the current activity to start another and builds that one. Each screen's
 * visible text goes to standard output and its rendering to a PNG under target/screens, named by
 * step and activity. The walk ends when nothing new starts or after 19 screens.
 */
package com.galretia.topmedfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;

/**
 * The app's start on this machine (README): launches the launcher activity on a device whose
 * external storage is kept in target/device, with the backend stand-in running, follows each
 * activity the app starts until none starts, and prints and pictures every screen.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// An absolute path keeps the device files in the same place whatever the working
		// directory, and they remain between runs.
		File device = new File("target/device").getAbsoluteFile();
		device.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(device.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BackendServer.start();
		File screens = new File("target/screens");
		screens.mkdirs();
		Activity activity = Robolectric.buildActivity(LoadingForm.class).setup().get();
		// The step bound caps the walk at 19 screens, so activities that keep starting each other
		// still end it.
		for (int step = 1; activity != null && step < 20; step++) {
			settle();
			show(activity, new File(screens, step + "-" + activity.getClass().getSimpleName() + ".png"));
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Up to 100 settle rounds, each sleeping about 100 ms, give background work about 10
			// seconds to start the next activity before the walk stops.
			for (int i = 0; next == null && i < 100; i++) {
				settle();
				next = shadowOf(activity).getNextStartedActivity();
			}
			// The started intent names its target only by class name, so the class is loaded by
			// that name and built with the same intent.
			activity = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void settle() throws InterruptedException {
		// Five rounds of idling and short sleeps give background threads time to post results back
		// to the main looper.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void show(Activity activity, File picture) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		// A decor view that was never laid out reports zero size; 480 by 800 is then used so the
		// bitmap can still be created.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Under the native graphics mode set on the class, drawing renders real pixels into the
		// bitmap.
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   (picture: " + picture + ")");
	}

	private static void print(View view) {
		// isShown also checks ancestors, so a hidden view's whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
