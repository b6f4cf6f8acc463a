package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 1: the launcher's splash hands over to the login screen, or to AcMain when logged in; Back on it opens neither. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		TestData.server();
	}

	@Test
	public void splashOpensLoginThenMainOnceLoggedIn() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppMain);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.MeldeRix.zhongjiaan");
		assertEquals(new ComponentName("com.MeldeRix.zhongjiaan", AcLogo.class.getName()), launch.getComponent());
		AcLogo logo = Robolectric.buildActivity(AcLogo.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(AcLogin.class.getName(), TestData.next(logo).getComponent().getClassName());
		ActivityController<AcLogo> left = Robolectric.buildActivity(AcLogo.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(TestData.next(left.get()));

		AcLogin login = TestData.login(TestData.USER, TestData.PASS);
		assertEquals(AcMain.class.getName(), TestData.next(login).getComponent().getClassName());
		logo = Robolectric.buildActivity(AcLogo.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(AcMain.class.getName(), TestData.next(logo).getComponent().getClassName());
	}
}
