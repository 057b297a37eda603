/*
 * Drives MainActivity under Robolectric against a local API server, checking the home article list
 * with its paging and pull-to-refresh, the side menu that switches between home, courses and
 * categories, and the offline fallback to stored rows. It also covers row taps, the side header's
 * sign-in and navigation entries, and the back-to-exit flow. setUp starts the server, goes online,
 * sets stage id 1 and clears the static home list before every test. Each test then calls launch
 * first, which builds the activity, loads base info and waits for the first page. The helpers read
 * articles from the static list and read rows through the adapters.
 */
package com.garrora.daily.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.data.kit.ReadStatePref;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.base.BaseNumber;
import com.garrora.daily.main.entry.home.HomeDateItem;
import com.garrora.daily.main.entry.home.HomeItem;
import com.garrora.daily.main.service.DataService;
import com.garrora.daily.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home screen as the app starts it after the splash (stage 高中), against the API server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so tests can pause and resume the activity to rerun its resume-time refresh, and so
	 * tearDown can destroy it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity a;
	private XListView list;

	@Before
	public void setUp() {
		TestEnv.startServer();
		TestEnv.online(true);
		DailyApplication.getInstance().setLocalSid(1);
		MainActivity.getHomeList().clear(); // static: a new process starts with it empty
		// a finger on the screen: touch mode (the list's header row is not selectable otherwise)
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void tearDown() {
		// The null check covers a test that failed before launch; the isDestroyed check keeps an
		// already destroyed activity from being driven through its lifecycle again.
		if (controller != null && !a.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		TestEnv.stopServer();
	}

	/** MainActivity gets its side entries from the base info the splash's sign-in loads (BASE_INFO_COMPLETED_ACTION). */
	private void launch() {
		// setup() takes the activity through create, start and resume, so the list and side views
		// already exist when they are looked up.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		a = controller.get();
		list = (XListView) a.findViewById(R.id.ActivityMain_ListView);
		// The side entries come from the base-info broadcast, so they are loaded before any test
		// opens the menu.
		loadBaseInfo();
		// The first page holds five articles; the launch fails if they have not arrived within
		// 10000 ms.
		assertTrue(TestEnv.idleUntil(() -> articles().size() == 5, 10000));
	}

	private void loadBaseInfo() {
		DataService.loadBaseInfo(a);
		// The load is queued as started-service work, so TestEnv is asked to run started services
		// right after the call.
		TestEnv.runStartedServices();
	}

	/**
	 * Counts every BASE_INFO_COMPLETED_ACTION intent the shadow application has recorded since the
	 * test began. A caller compares the count before and after a reload to see a new broadcast,
	 * even though earlier ones are still on record.
	 */
	private static int baseInfoBroadcasts() {
		int n = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += "BASE_INFO_COMPLETED_ACTION".equals(sent.getAction()) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Returns the drids of article rows in list order with date separators dropped. For the first
	 * page that is [1001, 1002, 1004, 1005, 1007], although the home list itself holds a date row
	 * at index 2.
	 */
	private static List<String> articles() {
		List<String> drids = new ArrayList<String>();
		for (HomeItem item : MainActivity.getHomeList()) {
			if (!(item instanceof HomeDateItem)) {
				drids.add(item.getDrid());
			}
		}
		return drids;
	}

	/** The rows shown are articles of this course only (no date rows), including drid. */
	private static boolean onlyCourse(int cid, String drid) {
		for (HomeItem item : MainActivity.getHomeList()) {
			// An empty list passes the loop and then fails the contains check, so it never counts
			// as a match.
			if (item instanceof HomeDateItem || item.getCid() != cid) {
				return false;
			}
		}
		// Only one known drid is required, because offline rows stored by other tests in this
		// process may also appear.
		return articles().contains(drid);
	}

	private String title() {
		return ((TextView) a.findViewById(R.id.ActivityMain_Title)).getText().toString();
	}

	private View view(int id) {
		return a.findViewById(id);
	}

	private ListView side() {
		return (ListView) a.findViewById(R.id.MainSide_ListView);
	}

	/** Opens the side menu with its button and chooses the entry of that title. */
	private void choose(String entry) {
		view(R.id.ActivityMain_SideMenu).performClick();
		ListView side = side();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < side.getCount(); i++) {
			// getView with a null convertView builds a fresh row for each position, so an entry's
			// name can be read even when that row is not on screen.
			TextView name = (TextView) side.getAdapter().getView(i, null, side).findViewById(R.id.SideMenuItem_Name);
			names.append(name.getText()).append(',');
			if (entry.equals(name.getText().toString())) {
				side.performItemClick(null, i, i);
				return;
			}
		}
		// The message lists every name seen and the current title, so a failure shows which menu
		// was open.
		throw new AssertionError("no side entry " + entry + " in " + names + " title " + title());
	}

	private View footer() {
		// The load-more footer is the adapter's last position.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	/**
	 * Both INVISIBLE and GONE count as not shown.
	 */
	private boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void homeListShowsDatedRowsWithTagsPagesUntilHasMoreIsFalseAndRefreshReloadsPageOne() {
		launch();
		assertEquals("今日精选", title());
		assertEquals("[1001, 1002, 1004, 1005, 1007]", articles().toString());
		assertTrue(MainActivity.getHomeList().get(2) instanceof HomeDateItem);
		// Adapter positions are one ahead of home-list indexes, so position 1 is home index 0
		// (1001) and position 2 is 1002.
		View row = list.getAdapter().getView(1, null, list);
		// The row title is the failure message, so a missing tag names its article.
		assertEquals(((TextView) row.findViewById(R.id.HomeItem_Title)).getText().toString(), View.VISIBLE, row.findViewById(R.id.HomeItem_Icon).getVisibility());
		assertEquals("数学", ((TextView) row.findViewById(R.id.HomeItem_Icon)).getText().toString());

		// an article opened (DailyDetailActivity marks it read) shows its title in the read colour
		ReadStatePref.getInstance(a).setVal("1002", true);
		// Pausing and resuming makes the activity redraw the list with the read flag just stored.
		controller.pause().resume();
		int read = a.getResources().getColor(R.color.normal_main_list_item_read_color);
		assertEquals(read, ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.HomeItem_Title)).getCurrentTextColor());

		// the end of the list loads the page after lastid; the last page (has_more false) turns load-more off
		footer().performClick();
		assertTrue(TestEnv.idleUntil(() -> articles().size() == 10, 10000));
		assertEquals("[1001, 1002, 1004, 1005, 1007, 1009, 1011, 1013, 1014, 1016]", articles().toString());
		// The second page ends the data, so the footer is hidden after it loads.
		assertEquals(View.GONE, footer().getVisibility());
		footer().performClick();
		// The condition never holds, so this call just runs the loopers for 500 ms to show that a
		// click on the hidden footer loads nothing.
		TestEnv.idleUntil(() -> false, 500);
		assertEquals(10, articles().size());

		TestEnv.pullDown(list, 400);
		assertTrue(TestEnv.idleUntil(() -> articles().size() == 5, 10000));
		// A refresh that reloads page one makes the footer visible again.
		assertEquals(View.VISIBLE, footer().getVisibility());
	}

	@Test
	public void sideMenuListsEntriesLoadsACourseByCidAndACategoryByIdAndKeepsTheEntryOnNewBaseInfo() {
		launch();
		// on the home list the title follows the date of the rows scrolled to
		footer().performClick();
		assertTrue(TestEnv.idleUntil(() -> articles().size() == 10, 10000));
		// Scrolling to adapter position 8 puts dated rows on screen. The title then matches two
		// digits, 月, two digits and 日.
		list.setSelection(8);
		assertTrue(TestEnv.idleUntil(() -> title().matches("\\d\\d月\\d\\d日.*"), 5000));

		view(R.id.ActivityMain_SideMenu).performClick();
		assertTrue(side().isShown());
		assertEquals(8, side().getCount());
		view(R.id.ActivityMain_SideMenu).performClick();
		assertFalse(side().isShown());
		// Closing the menu also hides the mask over the list.
		assertEquals(View.GONE, view(R.id.ActivityMain_Mask).getVisibility());

		choose("数学");
		assertFalse(side().isShown());
		assertEquals("数学", title());
		assertTrue(TestEnv.idleUntil(() -> articles().toString().equals("[1001, 1009, 1016]"), 10000));

		// a category is asked for by its id: its articles come from several courses
		choose("每日一题");
		assertEquals("每日一题", title());
		assertTrue(TestEnv.idleUntil(() -> articles().toString().equals("[1001, 1011]"), 10000));
		// Entry 6 is the category just chosen. Its name is disabled to mark it as the current
		// entry, and its icon loads later, so the icon is waited for.
		View entry = side().getAdapter().getView(6, null, side());
		assertFalse(entry.findViewById(R.id.SideMenuItem_Name).isEnabled());
		assertTrue(TestEnv.idleUntil(() -> ((ImageView) side().getAdapter().getView(6, null, side())
				.findViewById(R.id.SideMenuItem_Icon)).getDrawable() != null, 10000));

		int sent = baseInfoBroadcasts();
		loadBaseInfo(); // a new BASE_INFO_COMPLETED_ACTION rebuilds the menu
		assertTrue(TestEnv.idleUntil(() -> baseInfoBroadcasts() > sent, 10000));
		// Idling the main looper lets the receiver rebuild the menu before the title and the
		// disabled entry are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("每日一题", title());
		assertFalse(side().getAdapter().getView(6, null, side()).findViewById(R.id.SideMenuItem_Name).isEnabled());
		assertEquals("[1001, 1011]", articles().toString());

		choose("首页");
		assertEquals("今日精选", title());
		assertTrue(TestEnv.idleUntil(() -> articles().size() == 5, 10000));
	}

	@Test
	public void sideHeaderAndBadgesFollowTheUserAndOpenSignInPersonalCenterSetupAndCollection() {
		launch();
		view(R.id.ActivityMain_SideMenu).performClick();
		assertFalse(shown(R.id.ActivityMain_SideMenu_Number));
		assertFalse(shown(R.id.MainSide_Setup_Number));
		view(R.id.MainSide_PersonalCenter).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// unread feedback, as base info or DataService posts it on EVENT_BUS
		BaseNumber unread = new BaseNumber();
		unread.setUnread_feedback_num(2);
		DailyApplication.getInstance().setUnReadFeedBackNum(unread);
		assertTrue(shown(R.id.ActivityMain_SideMenu_Number));
		assertTrue(shown(R.id.MainSide_Setup_Number));

		// signed in with a third-party account
		DailyApplication.getInstance().getSpUtil().setLoginThird(true);
		DailyApplication.getInstance().getSpUtil().setNickName("小明");
		controller.pause().resume();
		assertEquals("小明", ((TextView) view(R.id.MainSide_PersonalCenter_NickName)).getText().toString());
		view(R.id.MainSide_PersonalCenter).performClick();
		assertEquals(PersonalCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		view(R.id.MainSide_Setup).performClick();
		assertEquals(SetupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		view(R.id.MainSide_Collection).performClick();
		assertEquals(CollectionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineTheListComesFromStoredRowsByCourseOrCategoryElseTheNetworkErrorViewWhoseButtonRetries() {
		launch();
		choose("数学");
		assertTrue(TestEnv.idleUntil(() -> articles().toString().equals("[1001, 1009, 1016]"), 10000));
		choose("每日一题");
		assertTrue(TestEnv.idleUntil(() -> articles().toString().equals("[1001, 1011]"), 10000));

		TestEnv.offline();
		// (the database outlives a test in this process: rows other tests stored may show too)
		choose("物理");
		// Offline, the 物理 course only has to show rows of cid 5 that include 1005, since extra
		// stored rows are allowed.
		assertTrue(TestEnv.idleUntil(() -> onlyCourse(5, "1005"), 10000));
		assertEquals(View.GONE, footer().getVisibility());
		choose("数学");
		assertTrue(TestEnv.idleUntil(() -> onlyCourse(2, "1016"), 10000));
		choose("每日一题");
		assertTrue(TestEnv.idleUntil(() -> articles().toString().equals("[1001, 1011]"), 10000));
		choose("首页");
		// containsAll is used because the stored home rows can span several pages and other tests.
		assertTrue(TestEnv.idleUntil(() -> articles().containsAll(java.util.Arrays.asList("1001", "1007", "1009", "1011")), 10000));
		assertFalse(shown(R.id.MyNetWorkError));

		// nothing stored for 学习方法: the network-error view, whose button tries again
		choose("学习方法");
		// With no stored rows, the list ends on the error view while the loading view is hidden.
		assertTrue(TestEnv.idleUntil(() -> shown(R.id.MyNetWorkError), 10000));
		assertFalse(shown(R.id.MyLoading));
		TestEnv.online(true);
		view(R.id.MyNetWorkError_Refresh).performClick();
		// After going back online, the retry button reloads 学习方法 from the server.
		assertTrue(TestEnv.idleUntil(() -> articles().toString().equals("[1005, 1009, 1014]"), 10000));
		assertFalse(shown(R.id.MyNetWorkError));

		// a server that cannot be reached ends on the network-error view, not on the loading view
		TestEnv.stopServer();
		choose("首页");
		assertTrue(TestEnv.idleUntil(() -> shown(R.id.MyNetWorkError), 10000));
		assertFalse(shown(R.id.MyLoading));
	}

	@Test
	public void tappingAnArticleRowOpensItsDetailButADateRowOpensNothing() {
		launch();
		// Adapter position 3 is home index 2, the date row, so no activity is started.
		list.performItemClick(null, 3, 3); // the date row before yesterday's articles
		assertNull(shadowOf(a).getNextStartedActivity());
		TestEnv.idleUntil(() -> false, 600); // past the double-click guard (real time)
		list.performItemClick(null, 4, 4);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertNotNull(detail);
		assertEquals(DailyDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The intent carries the row's cid 4, drid 1004, its home-list index 3 (one less than the
		// clicked position) and source 1.
		assertEquals(4, detail.getIntExtra("CID", -1));
		assertEquals("1004", detail.getStringExtra("DRID"));
		assertEquals(3, detail.getIntExtra("INDEX", -1));
		assertEquals(1, detail.getIntExtra("SOURCE", -1));
		assertTrue(MainActivity.getHomeList().get(3) != null && "1004".equals(MainActivity.getHomeList().get(3).getDrid()));
	}

	@Test
	public void backClosesTheMenuThenTwoPressesWithinTwoSecondsExit() {
		launch();
		view(R.id.ActivityMain_SideMenu).performClick();
		// The first back press only closes the open menu, so no toast appears.
		a.onBackPressed();
		assertFalse(side().isShown());
		assertNull(ShadowToast.getTextOfLatestToast());
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The third press comes within two seconds of the toast and finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
