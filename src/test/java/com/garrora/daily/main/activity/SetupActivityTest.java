/*
 * Drives SetupActivity and AboutActivity under Robolectric against a local API server started
 * before each test and stopped after it. The stage test signs in a device account, sees that the
 * stage row only toasts while offline, and picks junior in the stage dialog. It then checks that
 * the stored stage, the label, the server account and the next home-list load all follow the new
 * stage. The other tests check the update row, the feedback badge and the about page's group,
 * which follows the local stage id. All tests share the application instance, so each sets the
 * stage or counts it needs before building an activity.
 */
package com.garrora.daily.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrora.daily.BuildConfig;
import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.apiserver.ApiServer;
import com.garrora.daily.main.Dialog.StageDialog;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.home.HomeDateItem;
import com.garrora.daily.main.entry.home.HomeItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 设置 and 关于. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

	/**
	 * Kept so the stage test can look up each loaded article on the server and read its stage.
	 */
	private ApiServer server;
	private DailyApplication app;

	@Before
	public void setUp() {
		server = TestEnv.startServer();
		app = DailyApplication.getInstance();
	}

	@After
	public void tearDown() {
		TestEnv.stopServer();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void stageRowOfflineToastOnlineDialogStoresAndPostsTheStage() {
		ApiServer.Account account = TestEnv.deviceLogin();
		TestEnv.runStartedServices();
		// The device sign-in's services load the side menus. The test waits for them before
		// building the activity.
		assertTrue(TestEnv.idleUntil(() -> app.getSideMenus() != null, 10000));
		// Stage id 1 makes the row read 高中 and disables the senior choice in the dialog.
		app.setLocalSid(1);
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		assertEquals("设置", text(setup, R.id.SimpleTopBar_Title));
		assertEquals("高中", text(setup, R.id.Setup_Stage_Value));

		TestEnv.offline();
		setup.findViewById(R.id.Setup_Stage).performClick();
		assertEquals("请联网后尝试设置", ShadowToast.getTextOfLatestToast());
		// While offline, the click shows a toast and no dialog is created.
		assertNull(ShadowDialog.getLatestDialog());

		TestEnv.online(true);
		setup.findViewById(R.id.Setup_Stage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof StageDialog && dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.DialogStage_Top).getVisibility());
		assertFalse(dialog.findViewById(R.id.DialogStage_Senior).isEnabled());
		// Picking junior closes the dialog and stores stage id 2 at once. The label updates later,
		// so it is waited for within 2000 ms.
		dialog.findViewById(R.id.DialogStage_Junior).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, app.getLocalSid());
		assertTrue(TestEnv.idleUntil(() -> text(setup, R.id.Setup_Stage_Value).equals("初中"), 2000));
		// The services are run again so the new stage reaches the server, where the account's sid
		// becomes 2.
		TestEnv.runStartedServices();
		assertTrue(TestEnv.idleUntil(() -> account.sid == 2, 10000));

		// the home list's next load asks for junior articles
		MainActivity.getHomeList().clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(TestEnv.idleUntil(() -> !MainActivity.getHomeList().isEmpty(), 10000));
		for (HomeItem item : MainActivity.getHomeList()) {
			if (!(item instanceof HomeDateItem)) {
				// Date rows are skipped since only article rows carry a drid to look up on the
				// server.
				assertEquals(2, server.article(item.getDrid()).stage);
			}
		}
	}

	@Test
	public void updateCheckShowsUpToDateAndTheDebugVersion() {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		// The check runs in the background, so the test waits for its value to become visible. The
		// new-version badge stays hidden.
		assertTrue(TestEnv.idleUntil(() -> setup.findViewById(R.id.Setup_CheckUpdate_Value).getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, setup.findViewById(R.id.Setup_CheckUpdate_New).getVisibility());
		setup.findViewById(R.id.Setup_CheckUpdate).performClick();
		assertEquals("已经是最新版本啦^^^", ShadowToast.getTextOfLatestToast());
		assertEquals(BuildConfig.DEBUG_VERSION, text(setup, R.id.Setup_DebugVersion));
	}

	@Test
	public void feedbackRowShowsTheUnreadCountAndOpensTheChat() {
		ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
		SetupActivity setup = controller.get();
		assertEquals(View.GONE, setup.findViewById(R.id.Setup_TuCao_Value).getVisibility());
		app.setUnReadFeedBackNum(3);
		// The count is set after the activity was created, so it only shows once resume runs
		// again.
		controller.pause().resume();
		assertEquals(View.VISIBLE, setup.findViewById(R.id.Setup_TuCao_Value).getVisibility());
		assertEquals("3", text(setup, R.id.Setup_TuCao_Value));
		setup.findViewById(R.id.Setup_TuCao).performClick();
		assertEquals(ChatRoomActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndTheGroupOfTheStage() {
		app.setLocalSid(2);
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		setup.findViewById(R.id.Setup_About).performClick();
		Intent started = shadowOf(setup).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		// The about page is built from the intent the row started, with stage id 2 set beforehand.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		assertEquals("关于我们", text(about, R.id.SimpleTopBar_Title));
		assertEquals("版本号:1.0.1_dev", text(about, R.id.About_VersionName));
		assertEquals("中考学生群:", text(about, R.id.About_Group_Name));
		assertEquals("100000001", text(about, R.id.About_Group_ID));
		assertEquals("2016年中考，让我们携手同行！", text(about, R.id.About_BottomInfo));

		app.setLocalSid(1);
		// Here the page is built without an intent, and stage id 1 switches it to the other group
		// name and id.
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("高考学生群:", text(about, R.id.About_Group_Name));
		assertEquals("100000002", text(about, R.id.About_Group_ID));
	}
}
