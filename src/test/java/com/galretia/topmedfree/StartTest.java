package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchBuildsDatabasesAndReachesAccountScreen() {
		UserLoadingForm account = TestSupport.install();
		assertTrue(DBHelper.checkDB(account));
		assertTrue(new DBHelper(account).checkFavoriteDatabase());
	}

	@Test
	public void secondLaunchGoesToHome() {
		TestSupport.install();
		Activity loading = Robolectric.buildActivity(LoadingForm.class).setup().get();
		assertEquals(Home.class.getName(), TestSupport.nextStarted(loading).getComponent().getClassName());
	}
}
