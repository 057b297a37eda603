/*
 * Drives SplashActivity under Robolectric against the local API server. One test follows a first
 * launch: the splash waits for its fallback timer, signs the device in, shows the StageDialog,
 * starts MainActivity once a stage is picked, and the home list then fills with articles. The
 * other test presses back during the splash and checks that nothing follows it. The main looper is
 * advanced by hand or polled through TestEnv.idleUntil with a millisecond limit, and started
 * services run only when TestEnv.runStartedServices is called.
 */
package com.garrora.daily.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.main.Dialog.StageDialog;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.home.HomeDateItem;
import com.garrora.daily.main.entry.home.HomeItem;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** First launch: splash, device sign-in, the fallback timer, the stage dialog, then the home list. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@After
	public void tearDown() {
		// Each test starts its own server, so the server is stopped after every test, including
		// the one that never starts a home screen.
		TestEnv.stopServer();
	}

	/**
	 * Counts home list entries that are not HomeDateItem, which leaves out the date rows. For
	 * example, two date rows and five articles give 5.
	 */
	private static int articles() {
		int n = 0;
		for (HomeItem item : MainActivity.getHomeList()) {
			if (!(item instanceof HomeDateItem)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void firstLaunchSignsInShowsTheStageDialogAfterTheFallbackTimerAndOpensTheHomeList() {
		TestEnv.startServer();
		TestEnv.online(true);
		// If the list were not cleared, items loaded by an earlier test in the same JVM would
		// count toward articles() == 5.
		MainActivity.getHomeList().clear(); // static: a new process starts with it empty
		DailyApplication app = DailyApplication.getInstance();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		// the splash stays until the 3.5 s fallback timer, then asks for the stage
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// At 3000 ms, still short of 3.5 s, no StageDialog may be up yet, so the dialog is tied to
		// the timer and does not show at once.
		assertFalse(ShadowDialog.getLatestDialog() instanceof StageDialog);
		assertTrue(TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof StageDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		// the device sign-in stores a ticket
		assertTrue(TestEnv.idleUntil(() -> {
			// Services queued while idling are run on each poll, so the sign-in job gets to
			// execute before its stored value is checked.
			TestEnv.runStartedServices();
			return !TextUtils.isEmpty(app.getSpUtil().getTicket());
		}, 10000));

		Dialog stage = ShadowDialog.getLatestDialog();
		// Picking the senior option must set the local sid to 1 before MainActivity is started.
		stage.findViewById(R.id.DialogStage_Senior).performClick();
		assertEquals(1, app.getLocalSid());
		// A one-element array lets the lambda hand the started intent out, because a lambda can
		// only capture effectively final locals.
		Intent[] started = new Intent[1];
		assertTrue(TestEnv.idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000));
		Intent main = started[0];
		assertFalse(stage.isShowing());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(TestEnv.idleUntil(splash::isFinishing, 5000));

		// MainActivity is built from the intent the splash started, so it gets whatever extras the
		// splash put on it.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertTrue(TestEnv.idleUntil(() -> {
			TestEnv.runStartedServices();
			return articles() == 5;
		}, 10000));
		assertEquals("今日精选", ((TextView) home.findViewById(R.id.ActivityMain_Title)).getText().toString());
		// Reads the first entry of the home list, date rows included.
		assertEquals("1001", MainActivity.getHomeList().get(0).getDrid());
	}

	@Test
	public void backDuringTheSplashLeavesItForGood() {
		TestEnv.startServer();
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = c.get();
		splash.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000)); // past the 3.5 s fallback timer
		// Finishing, with no started activity and no StageDialog after the timer's time has
		// passed, shows that the timer's step did not run once back was pressed.
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog() instanceof StageDialog);
		// The controller is taken through pause, stop and destroy so the activity is torn down
		// before the next test.
		c.pause().stop().destroy();
	}
}
