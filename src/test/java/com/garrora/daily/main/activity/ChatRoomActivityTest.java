/*
 * Exercises the feedback chat screen against the local API server; tests edit the server's
 * feedback list directly to set up history. Each test starts the server and does a device login,
 * which seeds five messages including one unread reply. The test then opens ChatRoomActivity
 * through a shared controller, which tearDown pauses, stops and destroys before stopping the
 * server. Helpers reach the MsgListView, unwrap its header adapter to the ChatRoomAdapter holding
 * the messages, and map a message index to its on-screen child. Tests cover paging older messages,
 * sending, marking replies read, link taps, input limits, and a failed load with its refresh.
 */
package com.garrora.daily.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.apiserver.ApiServer;
import com.garrora.daily.main.adapter.ChatRoomAdapter;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.service.DataService;
import com.garrora.daily.widget.msg.MsgListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 吐槽: the feedback chat on feedback/list, feedback and feedback/read of the API server. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {

	/**
	 * The same server object the tests add feedback to and read posted messages back from.
	 */
	private ApiServer server;
	private DailyApplication app;
	private String uid;
	/**
	 * Kept so tearDown can end the activity's lifecycle; it stays null when a test never opened
	 * the screen.
	 */
	private ActivityController<ChatRoomActivity> chat;

	@Before
	public void setUp() {
		server = TestEnv.startServer();
		app = DailyApplication.getInstance();
		// a device login gives the user the 5 messages every new user starts with (1 reply unread)
		uid = TestEnv.deviceLogin().uid;
		// the base info load the login starts is not what these tests look at
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		if (chat != null) {
			chat.pause().stop().destroy();
		}
		TestEnv.stopServer();
	}

	private ChatRoomActivity open() {
		chat = Robolectric.buildActivity(ChatRoomActivity.class).setup();
		return chat.get();
	}

	private static MsgListView list(ChatRoomActivity a) {
		return (MsgListView) a.findViewById(R.id.chat_msg_list);
	}

	private static ChatRoomAdapter rows(ChatRoomActivity a) {
		// The list wraps the chat adapter in a HeaderViewListAdapter because of its header.
		// Messages are read from the wrapped adapter, where index 0 is the first message rather
		// than the header.
		return (ChatRoomAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	/** The row view the list shows for message index i (the list's own header is position 0). */
	private static View shownRow(ChatRoomActivity a, int i) {
		MsgListView list = list(a);
		// getChildAt counts only children on screen, so the index is shifted by one for the header
		// and back by the first visible position. For example, message 5 with the list scrolled to
		// position 2 is child 4. A row off screen gives null.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private ApiServer.Feedback addOwnMessage(String content) {
		ApiServer.Feedback f = new ApiServer.Feedback();
		f.uid = uid;
		// The new fid is one past the fid of the last feedback entry on the server, whoever owns
		// it, so fids keep rising. This needs a non-empty feedback list, which the login's seeded
		// messages provide.
		f.fid = server.feedback.get(server.feedback.size() - 1).fid + 1;
		// created is in seconds, not milliseconds.
		f.created = System.currentTimeMillis() / 1000;
		// Both flags are set, so the message counts as the user's own and as already read.
		f.fromUser = f.read = true;
		f.content = content;
		server.feedback.add(f);
		return f;
	}

	private ApiServer.Feedback lastOnServer() {
		// feedbackOf narrows the server's feedback to this user; the last entry is the most
		// recently added.
		List<ApiServer.Feedback> mine = server.feedbackOf(uid);
		return mine.get(mine.size() - 1);
	}

	@Test
	public void chatShowsTheFeedbackOldestFirstAndPullingAtTheTopLoadsOlderPages() {
		// 8 more messages of the user's own after the 5 every user starts with: 13, two pages of 10
		for (int i = 1; i <= 8; i++) {
			addOwnMessage("消息" + i);
		}
		app.getSpUtil().setAvatar(server.url() + "files/avatar_u1.png");
		// The count is set to 1 so the check after opening shows that the screen resets it to 0.
		app.setUnReadFeedBackNum(1);

		ChatRoomActivity a = open();
		assertEquals("向学习日报吐槽", text(a.getWindow().getDecorView(), R.id.SimpleTopBar_Title));
		assertEquals("欢迎加入高考学生群:100000002", text(a.getWindow().getDecorView(), R.id.chat_top_text_view));
		ChatRoomAdapter rows = rows(a);
		// The first load shows only the newest 10 of the 13 messages.
		assertTrue(TestEnv.idleUntil(() -> rows.getCount() == 10, 10000));
		assertEquals(0, app.getUnReadFeedBackNum());

		// the newest 10, oldest at the top: the question reply, the rating reply, then 消息1..8
		assertEquals("这道题的解析已经补充，去看看吧。", rows.getItem(0).getContent());
		assertEquals("消息8", rows.getItem(9).getContent());
		View reply = rows.getView(0, null, list(a));
		assertEquals("函数 y=x²-4x+3 的最小值是多少？-数学卷", text(reply, R.id.chat_left_question_msg_text));
		View own = rows.getView(9, null, list(a));
		assertEquals("消息8", text(own, R.id.chat_right_msg_text));
		ImageView avatar = (ImageView) own.findViewById(R.id.chat_right_avatar);
		// the stored avatar (48 px), not the default head (96 px)
		assertTrue(TestEnv.idleUntil(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == 48, 10000));

		// pulling at the top loads the 3 older ones above
		TestEnv.pullDown(list(a), 1800); // it scrolls to the top, then pulls the header out
		assertTrue(TestEnv.idleUntil(() -> rows.getCount() == 13, 10000));
		assertEquals("你好，欢迎来到学习日报！有什么想吐槽的尽管说。", rows.getItem(0).getContent());
		assertEquals("消息8", rows.getItem(12).getContent());

		// nothing older is left
		TestEnv.pullDown(list(a), 1800);
		// A second pull finds no older page: the screen reports this with a toast and the count
		// stays 13.
		assertTrue(TestEnv.idleUntil(() -> "没有更多数据来了".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(13, rows.getCount());
	}

	@Test
	public void typingEnablesSendAndSendingPostsTheMessageWhichShowsAtTheBottom() {
		ChatRoomActivity a = open();
		ChatRoomAdapter rows = rows(a);
		assertTrue(TestEnv.idleUntil(() -> rows.getCount() == 5, 10000));
		EditText field = (EditText) a.findViewById(R.id.chat_msg_et);
		Button send = (Button) a.findViewById(R.id.chat_send_btn);
		// With an empty field the send button starts disabled and its layout hidden. Setting text
		// alone turns both on, so the screen reacts to text changes rather than to focus or a
		// click.
		assertFalse(send.isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.chat_send_layout).getVisibility());

		field.setText("希望多出物理题");
		assertTrue(send.isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.chat_send_layout).getVisibility());
		send.performClick();
		assertTrue(TestEnv.idleUntil(() -> rows.getCount() == 6, 10000));

		ApiServer.Feedback posted = lastOnServer();
		assertEquals("希望多出物理题", posted.content);
		// The server stores the device model, the OS release, and the screen size as width*height
		// in pixels from the activity's display metrics.
		assertEquals(Build.MODEL, posted.phoneName);
		assertEquals(Build.VERSION.RELEASE, posted.osVersion);
		android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels + "*" + dm.heightPixels, posted.screenInfo);

		assertTrue(rows.getItem(5).isFrom_user());
		assertEquals("希望多出物理题", rows.getItem(5).getContent());
		// the list moves to its last rows
		assertTrue(TestEnv.idleUntil(() -> list(a).getLastVisiblePosition() >= rows.getCount(), 2000));
		assertEquals("希望多出物理题", text(shownRow(a, 5), R.id.chat_right_msg_text));
		// After a successful send the field is emptied and re-enabled, and the button is off again
		// because the field is empty.
		assertEquals("", field.getText().toString());
		assertTrue(field.isEnabled());
		assertFalse(send.isEnabled());
	}

	@Test
	public void withUnreadRepliesAndTheListAtItsEndTheyAreMarkedRead() {
		ChatRoomActivity a = open();
		ChatRoomAdapter rows = rows(a);
		assertTrue(TestEnv.idleUntil(() -> rows.getCount() == 5, 10000));
		// The seeded reply starts out unread on the server.
		assertEquals(1, server.unreadOf(uid));

		// the unread count comes in as the app fetches it (base info, type 2)
		DataService.loadBaseInfo(a, DataService.TYPE_BASE_INFO_NUMBER);
		// loadBaseInfo only starts a service; running the started services is what brings the
		// unread number into the application.
		TestEnv.runStartedServices();
		assertTrue(TestEnv.idleUntil(() -> app.getUnReadFeedBackNum() == 1, 10000));
		assertEquals(1, server.unreadOf(uid));

		// the user scrolls up a little and back to the end of the list
		MsgListView list = list(a);
		long t = SystemClock.uptimeMillis();
		// Drag the finger down from y 150 to 250, then up to 100, and release. The list is left
		// back at its end, which first clears the reply on the server and then sets the local
		// count to 0.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 250, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 100, 0));
		assertTrue(TestEnv.idleUntil(() -> server.unreadOf(uid) == 0, 10000));
		assertTrue(TestEnv.idleUntil(() -> app.getUnReadFeedBackNum() == 0, 5000));
	}

	@Test
	public void tappingALinkOpensItsPageAndTheRatingLinkTheStorePage() {
		ChatRoomActivity a = open();
		ChatRoomAdapter rows = rows(a);
		assertTrue(TestEnv.idleUntil(() -> rows.getCount() == 5, 10000));

		// the third message is a reply with the help page link
		View help = rows.getView(2, null, list(a));
		assertEquals("使用帮助", text(help, R.id.chat_left_link_msg_text));
		// The click goes to the link layout, not the text. It starts WebSiteActivity with a url
		// extra, which that screen loads into its WebView.
		help.findViewById(R.id.chat_left_msg_link_layout).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(WebSiteActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(server.url() + "files/help.html", started.getStringExtra("url"));
		WebSiteActivity site = Robolectric.buildActivity(WebSiteActivity.class, started).setup().get();
		WebView web = (WebView) site.findViewById(R.id.webview);
		assertEquals(server.url() + "files/help.html", shadowOf(web).getLastLoadedUrl());

		// the last one asks for a rating: app://rating
		View rating = rows.getView(4, null, list(a));
		assertEquals("去评分", text(rating, R.id.chat_left_link_msg_text));
		rating.findViewById(R.id.chat_left_msg_link_layout).performClick();
		started = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.garrora.daily", started.getDataString());
	}

	@Test
	public void inputRulesAndARefusedSend() {
		ChatRoomActivity a = open();
		ChatRoomAdapter rows = rows(a);
		assertTrue(TestEnv.idleUntil(() -> rows.getCount() == 5, 10000));
		EditText field = (EditText) a.findViewById(R.id.chat_msg_et);
		Button send = (Button) a.findViewById(R.id.chat_send_btn);

		// only spaces: nothing to send
		field.setText("   ");
		assertFalse(send.isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.chat_send_layout).getVisibility());

		// more than 200 characters are cut to 200
		field.setText(TextUtils.join("", java.util.Collections.nCopies(205, "字")));
		// 205 characters set at once are cut to MAX_TEXT_LENGTH, and a toast names the limit.
		assertEquals(ChatRoomActivity.MAX_TEXT_LENGTH, field.getText().length());
		assertEquals("最多输入200个文字！", ShadowToast.getTextOfLatestToast());

		// the server refuses (no ticket): the text stays and can be sent again
		app.getSpUtil().setTicket("");
		field.setText("还在吗");
		send.performClick();
		// On failure the screen shows a toast, keeps the typed text, re-enables both field and
		// button, and adds no row.
		assertTrue(TestEnv.idleUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("还在吗", field.getText().toString());
		assertTrue(field.isEnabled());
		assertTrue(send.isEnabled());
		assertEquals(5, rows.getCount());
	}

	@Test
	public void aFailedLoadShowsTheNetworkErrorAndItsRefreshLoadsAgain() {
		// The ticket is kept so it can be restored before the refresh. With the ticket empty, the
		// first load fails.
		String ticket = app.getSpUtil().getTicket();
		app.getSpUtil().setTicket("");
		ChatRoomActivity a = open();
		View error = a.findViewById(R.id.MyNetWorkError);
		// A failed load shows the network error view and hides the chat layout.
		assertTrue(TestEnv.idleUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, a.findViewById(R.id.chat_layout).getVisibility());

		app.getSpUtil().setTicket(ticket);
		// The error view's refresh button reloads. With the ticket restored, the five messages
		// arrive and the error view hides again.
		a.findViewById(R.id.MyNetWorkError_Refresh).performClick();
		assertTrue(TestEnv.idleUntil(() -> rows(a).getCount() == 5, 10000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.chat_layout).getVisibility());
		assertTrue(TestEnv.idleUntil(() -> error.getVisibility() == View.GONE, 2000));
	}
}
