/*
 * Tests the article page end to end. The open helper starts DailyDetailActivity from a plain
 * Activity through UiUtils.showDailyDetailActivity, using a row of MainActivity's static home
 * list, which setUp fills with four articles. setUp also starts the API server, routes the CDN
 * image hosts to it through CdnHosts, deletes the stored audio file, and clears AudioWife and
 * OnekeyShare state. tearDown waits briefly, closes the page, clears the list and undoes both. The
 * controller field holds the one open page; open closes any earlier one first. Tests cover rows,
 * offline reads, comments, likes, favourites, neighbours, images, audio, sharing, and comment
 * paging rules.
 */
package com.garrora.daily.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.apiserver.ApiServer;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.UiUtils;
import com.garrora.daily.data.kit.ReadStatePref;
import com.garrora.daily.data.kit.ResourceManager;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.base.BaseInfo;
import com.garrora.daily.main.entry.detail.Comment;
import com.garrora.daily.main.entry.detail.CommentItem;
import com.garrora.daily.main.entry.detail.Items;
import com.garrora.daily.main.entry.home.HomeItem;
import com.garrora.daily.share.OnekeyShare;
import com.garrora.daily.widget.remote.RemoteDrawable;
import com.garrora.daily.widget.text.MTextView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nl.changer.audiowife.AudioWife;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The article page: DailyDetailActivity opened from a home list row, against the API server and
 * the library stand-ins (xUtils download, AudioWife, ShareSDK).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyDetailActivityTest {

	/** The home list the page is opened from: articles 1001, 1002, 1003 and 1016 of stubs/apiserver/data.json. */
	private static final String HOME_LIST = "[{\"cid\":2,\"drid\":\"1001\",\"title\":\"一道题搞懂二次函数的最值\"},"
			+ "{\"cid\":1,\"drid\":\"1002\",\"title\":\"文言虚词“之”的四种用法\"},"
			+ "{\"cid\":12,\"drid\":\"1003\",\"title\":\"一元二次方程的求根公式\"},"
			+ "{\"cid\":2,\"drid\":\"1016\",\"title\":\"三角函数诱导公式口诀\"}]";

	private ApiServer server;
	/**
	 * The controller of the open page. close ends it and resets the field to null, so open never
	 * leaves two pages alive.
	 */
	private ActivityController<DailyDetailActivity> controller;
	/** Where the page keeps article 1001's audio (files/audio1.wav on the server). */
	private File audio;

	@Before
	public void setUp() {
		server = TestEnv.startServer();
		TestEnv.online(true);
		// Must come after startServer, because the proxy points at the server's port.
		CdnHosts.install(server.port());
		List<HomeItem> home = JSONUtil.gson.fromJson(HOME_LIST, new TypeToken<List<HomeItem>>() {}.getType());
		// Clearing and refilling keeps the same list object that MainActivity hands out, and the
		// page takes its neighbours from that list.
		MainActivity.getHomeList().clear();
		MainActivity.getHomeList().addAll(home);
		audio = new File(ResourceManager.getInstance().buildResLocation("audio", "audio1.wav"));
		// Deleting the file makes each test start with no downloaded audio.
		audio.delete();
		// AudioWife is one instance per application; clearing it drops any source left by an
		// earlier test.
		AudioWife.getInstance(RuntimeEnvironment.getApplication()).clear();
		OnekeyShare.clearLastShown();
	}

	@After
	public void tearDown() {
		TestEnv.idleUntil(() -> false, 200); // image loads in flight end before the server stops (see CdnHosts)
		close();
		MainActivity.getHomeList().clear();
		CdnHosts.uninstall();
		TestEnv.stopServer();
	}

	// ---- what the page does ----

	@Test
	public void articleShowsAuthorRichTextAndMarkedOptionsAndIsMarkedRead() {
		// Index 0 of the home list is article 1001.
		DailyDetailActivity a = openAndWait(0, "一道题搞懂二次函数的最值");
		assertEquals("周明远", text(a, R.id.DailyDetail_User_Name));
		assertEquals("北京四中 数学教师", text(a, R.id.DailyDetail_User_Title));
		final ImageView avatar = (ImageView) a.findViewById(R.id.DailyDetail_User_Header);
		assertTrue("avatar from the server", TestEnv.idleUntil(() -> avatar.getDrawable().getIntrinsicWidth() == 64, 5000));

		// rows: "讲义" alone, then "例题" and "解析" grouped in one container row, then the next article
		ListView list = list(a);
		// Position 2 is the first content row.
		Items lecture = (Items) list.getItemAtPosition(2);
		assertEquals("讲义", lecture.getName());
		List<?> group = (List<?>) list.getItemAtPosition(3);
		assertEquals(2, group.size());
		assertEquals("下一篇", ((HomeItem) list.getItemAtPosition(4)).getUpAndDown());

		// the lecture as MTextView got it: its text segments and its image (the rules: RichTextTest)
		MTextView lectureText = (MTextView) row(list, 2).findViewById(R.id.DailyDetailItem_Content);
		Spanned s = (Spanned) lectureText.getMText();
		assertTrue(s.toString().startsWith("今日要点\n二次函数 y=ax2+bx+c 的顶点"));
		assertTrue(s.getSpans(0, s.length(), ImageSpan.class)[0].getSource().endsWith("/pic1.png"));

		// the question's options A-D, the right one (A) on the theme's option_right background
		ViewGroup options = (ViewGroup) row(list, 3).findViewById(R.id.DailyDetailItem_Container).findViewById(R.id.DailyDetailItem_Option_Panel);
		assertEquals(4, options.getChildCount());
		for (int i = 0; i < 4; i++) {
			Button b = (Button) options.getChildAt(i).findViewById(R.id.detail_option_item_button);
			assertEquals("ABCD".substring(i, i + 1), b.getText().toString());
			// Only option A (i == 0) may have a ColorDrawable background in color_green.
			assertEquals(i == 0, b.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) b.getBackground()).getColor() == a.getResources().getColor(R.color.color_green));
		}
		// The page stores a read flag under the drid in ReadStatePref.
		assertTrue("read marker the home list reads", ReadStatePref.getInstance(a).getBoolVal("1001"));
	}

	@Test
	public void articleOpenedBeforeIsReadFromDatabaseOffline_otherShowsNetworkError() {
		openAndWait(2, "一元二次方程的求根公式"); // stored through message 18
		close();
		TestEnv.offline();
		DailyDetailActivity a = openAndWait(2, "一元二次方程的求根公式"); // read back through message 19
		assertEquals(View.GONE, a.findViewById(R.id.MyNetWorkError).getVisibility());
		// The copy read back from the database has the same row structure as the online one.
		assertTrue(list(a).getItemAtPosition(2) instanceof Items);
		close();

		// Index 3 (1016) was never opened, so offline nothing is stored for it. The page shows the
		// network error with an empty title, which is why open is used instead of openAndWait.
		final DailyDetailActivity never = open(3);
		assertTrue(TestEnv.idleUntil(() -> never.findViewById(R.id.MyNetWorkError).getVisibility() == View.VISIBLE, 5000));
		assertEquals("", text(never, R.id.DailyDetail_Title));
	}

	@Test
	public void commentsShowUnderArticleAndNextPageLoadsAtTheEnd() {
		DailyDetailActivity a = openAndWait(0, "一道题搞懂二次函数的最值");
		final ListView list = list(a);
		// The first comment page holds ApiServer.PAGE comments.
		assertTrue(TestEnv.idleUntil(() -> comments(list) == ApiServer.PAGE, 5000));
		int first = firstComment(list);
		ApiServer.Comment newest = server.article("1001").comments.get(0);
		View row = row(list, first);
		assertEquals(View.VISIBLE, row.findViewById(R.id.CommentItem_Number).getVisibility());
		// The number matches the 7 comments the article has in total, which the second page
		// completes.
		assertEquals("7", text(row, R.id.CommentItem_Number_Text));
		assertEquals(newest.nickname, text(row, R.id.CommentItem_User_Name));
		assertEquals(newest.province, text(row, R.id.CommentItem_User_Area));
		assertEquals(newest.title, text(row, R.id.CommentItem_User_Title));
		assertEquals(newest.dt, text(row, R.id.CommentItem_Date));
		assertEquals(newest.content, text(row, R.id.CommentItem_Content));

		// scroll to the end: the list asks for the page after the last one it has
		list.setSelection(list.getCount() - 2);
		TestEnv.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1, 3000);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(TestEnv.idleUntil(() -> comments(list) == 7, 5000));
		// Comments keep the server's order, so list item first + 6 is the server's seventh
		// comment.
		assertEquals(server.article("1001").comments.get(6).content, ((CommentItem) list.getItemAtPosition(first + 6)).getContent());
	}

	@Test
	public void likeFollowsTheServerAndASecondTapUndoesIt() {
		// The device login gives the uid that the server records in likedBy.
		TestEnv.deviceLogin();
		DailyDetailActivity a = openAndWait(1, "文言虚词“之”的四种用法");
		final ImageView like = (ImageView) a.findViewById(R.id.DailyDetail_Like);
		final TextView number = (TextView) a.findViewById(R.id.DailyDetail_Like_number);
		assertEquals(R.drawable.icon_unliked, resId(like));
		assertEquals("5", number.getText().toString());

		// Both the frame and the icon toggle the like, and the count follows the server's answer:
		// 5, then 6, then 5.
		tap(a.findViewById(R.id.Fl_Like));
		assertTrue(TestEnv.idleUntil(() -> "6".equals(number.getText().toString()), 5000));
		assertEquals(R.drawable.icon_liked, resId(like));
		assertTrue(server.article("1002").likedBy.contains(DailyApplication.getInstance().getSpUtil().getUid()));

		tap(like);
		assertTrue(TestEnv.idleUntil(() -> "5".equals(number.getText().toString()), 5000));
		assertEquals(R.drawable.icon_unliked, resId(like));
		assertTrue(server.article("1002").likedBy.isEmpty());
	}

	@Test
	public void commentAsksForSignInThenPostsAndShowsTheNewComment() {
		final DailyDetailActivity a = openAndWait(1, "文言虚词“之”的四种用法");
		tap(a.findViewById(R.id.DailyDetail_ShowComment));
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The page starts login with request code 10 and shows the comment popup only when that
		// result comes back.
		assertEquals(10, login.requestCode);

		// what LoginActivity does before answering RESULT_OK
		DailyApplication.getInstance().login(DailyApplication.AuthSite.qq, "test-qq");
		assertTrue(TestEnv.idleUntil(DailyApplication.getInstance()::isLoginThird, 5000));
		// Delivering RESULT_OK for that intent makes the page show the comment popup.
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		EditText edit = (EditText) popup.getContentView().findViewById(R.id.recommend_popup_edit_text);
		View confirm = popup.getContentView().findViewById(R.id.recommend_popup_confirm_btn);

		tap(confirm);
		// Confirming with empty text only shows a toast; nothing is posted.
		assertEquals("你还没有输入呢", ShadowToast.getTextOfLatestToast());

		edit.setText("配方讲得真清楚");
		tap(confirm);
		tap(confirm); // the same text again within 3 s
		assertEquals("请勿多次提交相同内容", ShadowToast.getTextOfLatestToast());
		// The first submit still goes through: the success toast follows, the popup closes, and
		// the new comment heads the list, with three on the server.
		assertTrue(TestEnv.idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(popup.isShowing());
		final ListView list = list(a);
		assertTrue(TestEnv.idleUntil(() -> comments(list) == 3, 5000));
		assertEquals("配方讲得真清楚", ((CommentItem) list.getItemAtPosition(firstComment(list))).getContent());
		assertEquals(3, server.article("1002").comments.size());
	}

	@Test
	public void favouriteIsStoredAndShownWhenReopened() {
		// A uid is set because the favourite is stored under it.
		DailyApplication.getInstance().setBaseInfo(JSONUtil.gson.fromJson("{\"user\":{\"uid\":\"77\"}}", BaseInfo.class));
		DailyDetailActivity a = openAndWait(2, "一元二次方程的求根公式");
		final ImageView fav = (ImageView) a.findViewById(R.id.DailyDetail_Favorite);
		assertEquals(R.drawable.icon_favorite_unchoosed, resId(fav));
		// The icon switches at once, before anything is stored.
		tap(fav);
		assertEquals(R.drawable.icon_favorite_choosed, resId(fav));
		close();

		a = openAndWait(2, "一元二次方程的求根公式");
		final ImageView fav2 = (ImageView) a.findViewById(R.id.DailyDetail_Favorite);
		// On reopening, the state is read back asynchronously, so the test waits for it.
		assertTrue(TestEnv.idleUntil(() -> resId(fav2) == R.drawable.icon_favorite_choosed, 5000));
		tap(a.findViewById(R.id.Fl_Favorite));
		assertEquals(R.drawable.icon_favorite_unchoosed, resId(fav2));
	}

	@Test
	public void previousAndNextRowsOpenTheNeighbouringArticles() {
		DailyDetailActivity a = openAndWait(1, "文言虚词“之”的四种用法");
		// Starting from 1002, next opens 1003, and previous goes back to 1002 and then to 1001, in
		// home list order.
		clickRow(list(a), "下一篇");
		assertTrue(TestEnv.idleUntil(() -> "一元二次方程的求根公式".equals(text(a, R.id.DailyDetail_Title)), 5000));
		clickRow(list(a), "上一篇");
		assertTrue(TestEnv.idleUntil(() -> "文言虚词“之”的四种用法".equals(text(a, R.id.DailyDetail_Title)), 5000));
		clickRow(list(a), "上一篇");
		assertTrue(TestEnv.idleUntil(() -> "一道题搞懂二次函数的最值".equals(text(a, R.id.DailyDetail_Title)), 5000));
	}

	@Test
	public void authorRowOpensAuthorPageAndImageTapOpensFullScreenViewer() {
		// Storing the article (message 18) rewrites the shown image values to local files, and Robolectric's
		// Bitmap.compress writes no real PNG: the database thread waits until the image was tapped.
		final CountDownLatch store = new CountDownLatch(1);
		// The posted task blocks the database thread on the latch. The finally releases it even
		// when an assertion fails, so the thread is not held for the full wait.
		DailyApplication.getInstance().getHandler().post(() -> awaitQuietly(store));
		try {
			tapAuthorAndImage();
		} finally {
			store.countDown();
		}
	}

	private void tapAuthorAndImage() {
		DailyDetailActivity a = openAndWait(0, "一道题搞懂二次函数的最值");
		tap(a.findViewById(R.id.DailyDetail_User));
		Intent author = shadowOf(a).getNextStartedActivity();
		assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
		// AUID is the article's author id from the server data.
		assertEquals(7, author.getIntExtra("AUID", 0));

		final ListView list = list(a);
		final MTextView[] text = new MTextView[1];
		final RemoteDrawable[] image = new RemoteDrawable[1];
		assertTrue("image loaded from the server", TestEnv.idleUntil(() -> {
			// The lecture row is list position 2; getChildAt takes the index among the children on
			// screen.
			text[0] = (MTextView) list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.DailyDetailItem_Content);
			Spanned s = (Spanned) text[0].getMText();
			image[0] = (RemoteDrawable) s.getSpans(0, s.length(), ImageSpan.class)[0].getDrawable();
			// Waits until the image has real bounds and the text view is taller than the image, so
			// the loaded image has been laid out.
			return image[0].getActualBounds().width() > 0 && text[0].getHeight() > image[0].getActualBounds().height();
		}, 5000));
		// Robolectric lays views out but does not draw them; the screen's draw pass places the image
		text[0].draw(new Canvas(Bitmap.createBitmap(text[0].getWidth(), text[0].getHeight(), Bitmap.Config.ARGB_8888)));
		Rect r = image[0].getBounds();
		long now = SystemClock.uptimeMillis();
		// A down and an up at the image's centre make MTextView treat the touch as a tap on the
		// image.
		text[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		text[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(FullScreenImageActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the CDN URL, not a local file, and starts at index 0.
		assertArrayEquals(new String[] {"http://img.cdn.example/pic1.png"}, viewer.getStringArrayExtra("images"));
		assertEquals(0, viewer.getIntExtra("index", -1));

		FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, viewer).setup().get();
		ViewPager pager = (ViewPager) full.findViewById(R.id.viewPager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void audioOnWifiIsDownloadedThenPlayed_andPlayedFromTheFileWhenOpenedAgain() {
		final DailyDetailActivity a = openAndWait(0, "一道题搞懂二次函数的最值");
		// Online on wifi, the page downloads the audio before setting it as AudioWife's source;
		// the local file matches the server file in length.
		assertTrue(TestEnv.idleUntil(() -> AudioWife.getInstance(a).getSource() != null, 10000));
		assertEquals(Uri.parse(audio.getPath()), AudioWife.getInstance(a).getSource());
		assertEquals(new File(ApiServer.FILES_DIR, "audio1.wav").length(), audio.length());
		assertEquals(View.VISIBLE, a.findViewById(R.id.DailyDetail_Audio_Panel).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.DailyDetail_Audio_Downloading).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.DailyDetail_Video_Panel).getVisibility());
		close();

		// An old modification time that stays unchanged shows that the second open plays the
		// stored file without downloading it again.
		assertTrue(audio.setLastModified(1000L));
		DailyDetailActivity again = openAndWait(0, "一道题搞懂二次函数的最值");
		assertEquals(Uri.parse(audio.getPath()), AudioWife.getInstance(again).getSource());
		assertEquals(1000L, audio.lastModified());
	}

	@Test
	public void audioOffWifiWaitsForTheDownloadButton_offlineOrWithoutAudioTheRowIsHidden() {
		// online(false) leaves the device online but off wifi, so the audio waits for the download
		// button.
		TestEnv.online(false);
		final DailyDetailActivity a = openAndWait(0, "一道题搞懂二次函数的最值");
		View download = a.findViewById(R.id.DailyDetail_Audio_Download);
		assertTrue(download.isShown());
		assertEquals(View.GONE, a.findViewById(R.id.DailyDetail_Audio_Panel).getVisibility());
		assertNull(AudioWife.getInstance(a).getSource());
		assertTrue(download.performClick());
		assertTrue(TestEnv.idleUntil(() -> AudioWife.getInstance(a).getSource() != null, 10000));
		assertEquals(Uri.parse(audio.getPath()), AudioWife.getInstance(a).getSource());
		assertEquals(View.VISIBLE, a.findViewById(R.id.DailyDetail_Audio_Panel).getVisibility());

		// Article 1002 has no audio, so its audio row is hidden.
		assertEquals(View.GONE, openAndWait(1, "文言虚词“之”的四种用法").findViewById(R.id.DailyDetail_Audio).getVisibility());

		close();
		audio.delete();
		TestEnv.offline(); // article 1001 comes from the database now
		// Offline, with the file deleted, the audio row is hidden even for 1001.
		assertEquals(View.GONE, openAndWait(0, "一道题搞懂二次函数的最值").findViewById(R.id.DailyDetail_Audio).getVisibility());
	}

	@Test
	public void shareHandsLinkTitleAndTextToTheShareService() {
		DailyDetailActivity a = openAndWait(0, "一道题搞懂二次函数的最值");
		tap(a.findViewById(R.id.Fl_Share));
		OnekeyShare shown = OnekeyShare.getLastShown();
		assertEquals("http://share.example/question_share/daily/1001?app=read", shown.getTitleUrl());
		assertEquals("http://share.example/question_share/daily/1001?app=read", shown.getUrl());
		assertEquals("一道题搞懂二次函数的最值", shown.getTitle());
		assertEquals("我在#学习日报#中发现了老师总结的讲义哎，看完豁然开朗啦~", shown.getText());
	}

	@Test
	public void switchingArticlesDuringTheAudioDownloadLeavesTheNextOneWithoutThatAudio() {
		TestEnv.online(false);
		DailyDetailActivity a = openAndWait(0, "一道题搞懂二次函数的最值");
		// The download starts, then the next article opens before its callbacks run. The late
		// download must neither set a source nor show the audio row for the new article.
		assertTrue(a.findViewById(R.id.DailyDetail_Audio_Download).performClick());
		clickRow(list(a), "下一篇"); // before the download's callbacks run
		assertTrue(TestEnv.idleUntil(() -> "文言虚词“之”的四种用法".equals(text(a, R.id.DailyDetail_Title)), 5000));
		assertFalse(TestEnv.idleUntil(() -> AudioWife.getInstance(a).getSource() != null, 1500));
		assertEquals(View.GONE, a.findViewById(R.id.DailyDetail_Audio).getVisibility());
	}

	// ---- rules ----

	@Test
	public void commentPagesReplaceOnFirstPageAndStaleRepliesAreDropped() {
		DailyDetailActivity a = openAndWait(1, "文言虚词“之”的四种用法");
		final ListView list = list(a);
		assertTrue(TestEnv.idleUntil(() -> comments(list) == 2, 5000));
		// A one-comment page whose lastid of 40 is the offset the next request must carry.
		Comment first = JSONUtil.gson.fromJson("{\"has_more\":true,\"lastid\":40,\"total\":9,\"item\":[{\"content\":\"x\"}]}", Comment.class);
		a.updateCommentListViews(first, 0); // a first page replaces the comments shown
		assertEquals(1, comments(list));
		a.updateCommentListViews(first, 39); // not the page after the one held: dropped
		assertEquals(1, comments(list));
		a.updateCommentListViews(first, 40); // the next page: appended
		assertEquals(2, comments(list));
	}

	@Test
	public void trailingItemsWithoutNeighboursOrCommentsStillShow_andTurningTheScreenKeepsThePage() {
		List<HomeItem> home = MainActivity.getHomeList();
		// The later range is cleared first, so the earlier indexes stay valid; 1003 is left alone
		// at index 0.
		home.subList(3, 4).clear();
		home.subList(0, 2).clear(); // 1003 alone: no previous or next row, and it has no comments
		DailyDetailActivity a = openAndWait(0, "一元二次方程的求根公式");
		final ListView list = list(a);
		assertTrue(TestEnv.idleUntil(() -> list.getItemAtPosition(3) instanceof List, 5000));
		assertEquals("例题", ((Items) ((List<?>) list.getItemAtPosition(3)).get(0)).getName());

		// the page handles the turn itself (configChanges), also before any video played
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		// assertSame shows that the activity was not recreated by the turn.
		assertSame(a, controller.get());
		assertEquals(View.VISIBLE, a.findViewById(R.id.DailyDetail_Title).getVisibility());
	}

	@Test
	public void theArticleTextLeavesTheTextSizeBusWithItsScreen() {
		DailyDetailActivity a = openAndWait(1, "文言虚词“之”的四种用法");
		MTextView shown = null;
		for (int i = 0; i < list(a).getChildCount() && shown == null; i++) {
			shown = (MTextView) list(a).getChildAt(i).findViewById(R.id.DailyDetailItem_Content);
		}
		assertNotNull(shown);
		// A window token means the text view is attached; after close it has none.
		assertNotNull(shown.getWindowToken());
		close();
		assertNull(shown.getWindowToken());
		final MTextView closed = shown;
		// Unregistering throws because the closed view was already removed from
		// TEXT_SIZE_CHANGE_BUS.
		assertThrows(IllegalArgumentException.class, () -> MTextView.TEXT_SIZE_CHANGE_BUS.unregister(closed));
	}

	// ---- helpers ----
	private DailyDetailActivity open(int index) {
		close();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens the page the way a home row does, with source 1; the page is then built from the
		// intent this records.
		UiUtils.showDailyDetailActivity(home, MainActivity.getHomeList().get(index), index, 1);
		controller = Robolectric.buildActivity(DailyDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		return controller.get();
	}

	private DailyDetailActivity openAndWait(int index, final String title) {
		final DailyDetailActivity a = open(index);
		assertTrue("article " + title, TestEnv.idleUntil(() -> title.equals(text(a, R.id.DailyDetail_Title))
				&& a.findViewById(R.id.MyLoading).getVisibility() != View.VISIBLE, 10000));
		return a;
	}

	private void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/** A tap; the screen drops clicks less than 500 ms apart (ClickUtil). */
	private static void tap(View v) {
		try {
			// 510 ms of real sleep clears the 500 ms gap; a tap sooner than that would be dropped.
			Thread.sleep(510);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		assertTrue(v.performClick());
	}

	private static void awaitQuietly(CountDownLatch latch) {
		try {
			// The wait is bounded at 30 s, so a test that never counts down cannot hold the
			// database thread for good.
			latch.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.DailyDetail_ListView);
	}

	/** The row view the list's adapter makes for a list position. */
	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// A fresh view with no convertView, made whether or not the row is on screen.
		return adapter.getView(position, null, list);
	}

	private static int comments(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof CommentItem) {
				n++;
			}
		}
		return n;
	}

	private static int firstComment(ListView list) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof CommentItem) {
				return i;
			}
		}
		// -1 when the list has no comment rows.
		return -1;
	}

	private static void clickRow(ListView list, String upAndDown) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof HomeItem && upAndDown.equals(((HomeItem) o).getUpAndDown())) {
				// The row's item id is passed, and the assertion requires that a click listener
				// handled the click.
				assertTrue(list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i)));
				return;
			}
		}
		// Fails the test when no row carries that neighbour label.
		throw new AssertionError("no row " + upAndDown);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int resId(ImageView v) {
		// The drawable's shadow records the resource it was created from, so icons can be compared
		// by id.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}
}
