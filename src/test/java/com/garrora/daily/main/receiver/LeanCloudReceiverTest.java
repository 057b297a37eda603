/*
 * Checks how the app handles a feedback reply pushed as a LeanCloud broadcast and a message from
 * the IM client. setUp starts the API server, signs a device account in and keeps its uid for
 * replies and the IM channel, then clears the services that sign-in queued so that later checks
 * see only new ones. Each reply test stores an unread reply on the server with reply(), sends the
 * matching push() broadcast, and sets the process importance the app sees through appInFront. The
 * result is read from the notification manager, the chat list rows, the started services or the
 * latest toast. tearDown destroys whatever screen is still held before it stops the server.
 */
package com.garrora.daily.main.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.apiserver.ApiServer;
import com.garrora.daily.main.activity.ChatRoomActivity;
import com.garrora.daily.main.activity.MainActivity;
import com.garrora.daily.main.adapter.ChatRoomAdapter;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.service.DataService;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** A reply pushed to the app (LeanCloud's broadcast) and an IM message (LeanCloud's IM client). */
@RunWith(RobolectricTestRunner.class)
public class LeanCloudReceiverTest {

	private ApiServer server;
	private DailyApplication app;
	private String uid;
	/**
	 * Holds the open activity controller so tearDown can destroy it even when an assertion fails
	 * partway. Tests set it to null after destroying the screen themselves.
	 */
	private ActivityController<?> screen;

	@Before
	public void setUp() {
		server = TestEnv.startServer();
		app = DailyApplication.getInstance();
		uid = TestEnv.deviceLogin().uid;
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		// Null when the test opened no screen or already destroyed it.
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		TestEnv.stopServer();
	}

	/** A reply stored on the server for the user, not read yet; returns its fid. */
	private int reply(String content) {
		ApiServer.Feedback f = new ApiServer.Feedback();
		f.uid = uid;
		// The new fid is the last stored entry's fid plus one, so server.feedback must not be
		// empty. For example, a last fid of 7 gives 8.
		f.fid = server.feedback.get(server.feedback.size() - 1).fid + 1;
		// Stored in seconds, not milliseconds.
		f.created = System.currentTimeMillis() / 1000;
		f.responder = "小编";
		f.content = content;
		server.feedback.add(f);
		return f.fid;
	}

	/** The broadcast LeanCloud's push service sends for a reply pushed to the user's channel. */
	private static Intent push(int fid, String content) {
		// The payload's feedback object carries the fid, as a string, and the content, placed
		// between quotes as given. The outer fields give the notification's title and text.
		String data = "{\"action\":\"com.garrora.daily.push\",\"title\":\"学习日报\",\"alert\":\"小编回复了你的吐槽\","
				+ "\"push\":\"feedback\",\"ts\":1700000000,\"unread\":1,\"feedback\":{\"fid\":\"" + fid
				+ "\",\"created\":1700000000,\"from_user\":false,\"responder\":\"小编\",\"content\":\"" + content + "\"}}";
		return new Intent("com.garrora.daily.push").putExtra("com.avos.avoscloud.Data", data)
				.putExtra("com.avos.avoscloud.Channel", "read_1");
	}

	private void appInFront(boolean front) {
		// A single process entry for the app's package. setProcesses replaces the whole list, so
		// this entry alone tells the app whether it is in front.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * getAdapter returns a HeaderViewListAdapter wrapper here, so the ChatRoomAdapter is taken
	 * from inside it to read the rows.
	 */
	private static ChatRoomAdapter rows(ChatRoomActivity a) {
		ListView list = (ListView) a.findViewById(R.id.chat_msg_list);
		return (ChatRoomAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void withTheAppBehindAPushShowsANotificationThatOpensTheChatWhoseBackGoesHome() {
		// With the app in the background and no chat open, the push should end up as a
		// notification.
		appInFront(false);
		int fid = reply("谢谢你的建议！");
		app.sendBroadcast(push(fid, "谢谢你的建议！"));
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = notifications().getNotification(10086);
		assertNotNull(n);
		assertEquals("学习日报", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("小编回复了你的吐槽", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// the same message again (a fid seen before) is dropped
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		app.sendBroadcast(push(fid, "谢谢你的建议！"));
		shadowOf(Looper.getMainLooper()).idle();
		// The count is 0 only because cancelAll just removed the first notification. Any
		// notification now would come from the repeated fid.
		assertEquals(0, notifications().size());

		// tapping it opens the chat, which shows the reply; back goes to the home screen
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The notification's content intent targets ChatRoomActivity.
		assertEquals(ChatRoomActivity.class.getName(), tap.getComponent().getClassName());
		screen = Robolectric.buildActivity(ChatRoomActivity.class, tap).setup();
		ChatRoomActivity chat = (ChatRoomActivity) screen.get();
		// The chat lists 5 rows before this reply, as the next test shows, so the new reply is the
		// sixth row and the last one, at index 5.
		assertTrue(TestEnv.idleUntil(() -> rows(chat).getCount() == 6, 10000));
		assertEquals("谢谢你的建议！", rows(chat).getItem(5).getContent());
		// A key-down for back is enough to leave the chat for MainActivity.
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertTrue(chat.isFinishing());
		// Leaving the chat clears the app's chat-running flag, so later pushes are no longer
		// routed to it.
		assertFalse(app.isChatRunning());
	}

	@Test
	public void withTheChatOpenTheReplyShowsAtOnceAndWithTheAppInFrontTheUnreadCountIsFetched() {
		// the chat opened from a notification: its top bar's back also leaves it for the home screen
		Intent fromNotification = new Intent(app, ChatRoomActivity.class).putExtra("msgReturnFlag", true);
		ActivityController<ChatRoomActivity> c = Robolectric.buildActivity(ChatRoomActivity.class, fromNotification).setup();
		screen = c;
		ChatRoomActivity chat = c.get();
		// Waits until the chat has loaded its 5 existing rows, so the pushed reply can be seen as
		// the sixth.
		assertTrue(TestEnv.idleUntil(() -> rows(chat).getCount() == 5, 10000));
		int fid = reply("这周会加几道几何题。");
		app.sendBroadcast(push(fid, "这周会加几道几何题。"));
		shadowOf(Looper.getMainLooper()).idle();
		// With the chat open, the reply is added to the list at once, with no notification and the
		// unread count left at 0.
		assertEquals(6, rows(chat).getCount());
		assertEquals("这周会加几道几何题。", rows(chat).getItem(5).getContent());
		assertEquals(0, notifications().size());
		assertEquals(0, app.getUnReadFeedBackNum());

		// Because msgReturnFlag is set, the top bar's close button also starts MainActivity as it
		// finishes.
		chat.findViewById(R.id.SimpleTopBar_Close).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertTrue(chat.isFinishing());
		c.pause().stop().destroy();
		// Cleared so that tearDown does not destroy this controller a second time.
		screen = null;

		// the home screen in front: the next reply only fetches the unread count (base info, type 2)
		ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
		screen = m;
		appInFront(true);
		// Cleared after MainActivity's own setup, so the check below sees only what the push
		// started.
		shadowOf(app).clearStartedServices();
		int next = reply("几何题已经上线。");
		app.sendBroadcast(push(next, "几何题已经上线。"));
		shadowOf(Looper.getMainLooper()).idle();
		// runStartedServices returns the actions it ran, so the push must have queued the
		// base-info action and nothing else.
		assertEquals(Collections.singletonList(DataService.BASE_INFO_ACTION), TestEnv.runStartedServices());
		// 1 reply every user starts with unread, and the two pushed
		assertTrue(TestEnv.idleUntil(() -> app.getUnReadFeedBackNum() == 3, 10000));
		assertEquals(0, notifications().size());
		MainActivity main = m.get();
		// The side menu's unread badge turns visible once the fetched count is above 0.
		assertTrue(TestEnv.idleUntil(() -> main.findViewById(R.id.ActivityMain_SideMenu_Number).getVisibility() == View.VISIBLE, 5000));
	}

	@Test
	public void onceBaseInfoHasLoadedTheImClientOpensAndItsMessagesShowAToast() {
		// The IM client logs in only after base info has loaded, so base info is loaded first and
		// the login is polled.
		DataService.loadBaseInfo(app);
		TestEnv.runStartedServices();
		assertTrue(TestEnv.idleUntil(() -> app.isLeanCloudLogin(), 10000));

		// The message is delivered on the user's channel, read_ plus the uid, and a result of at
		// least 1 is required.
		assertTrue(AVIMMessageManager.deliverMessage("read_" + uid, "今晚八点直播答疑") >= 1);
		assertEquals("msg:今晚八点直播答疑", ShadowToast.getTextOfLatestToast());
	}
}
