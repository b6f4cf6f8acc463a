/*
 * Runs the app from its launcher intent with native graphics and writes the first screen after the
 * splash to target/start.png. The splash starts, and the main looper is advanced two seconds so it
 * can start the next activity. That activity is built from the same intent it fired and drawn into
 * an ARGB bitmap the size of its decor view. It is meant to be run on its own, not as part of the
 * test suite.
 */
package com.MeldeRix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its launcher icon would and saves the first screen after the splash as
 * target/start.png. Not a test (plain mvn test skips it): mvn -q test -Dtest=LaunchApp
 * -Dsurefire.failIfNoSpecifiedTests=false [-Dstandin.data=file.json]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	static Activity start(Intent intent) throws Exception {
		// Looks up the intent's component class by name and builds it with that intent, so
		// whatever activity the app starts can be driven. A class that is not an Activity fails in
		// asSubclass.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void launch() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Activity splash = start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("the splash started nothing", next);
		Activity screen = start(next);
		ShadowLooper.idleMainLooper();
		View decor = screen.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(screen.getClass().getSimpleName() + " drawn into " + png.getAbsolutePath());
	}
}
