/*
 * Opens AuthorActivity from the Intent that UiUtils.showAuthorActivity starts, and checks it
 * against author/info answers from the local API server. open() builds a plain Activity and lets
 * showAuthorActivity start from it. It then builds AuthorActivity from the recorded Intent and
 * returns the controller, so a test can drive the lifecycle. Author 7 has 11 works and author 8
 * has 5, which covers both sides of the ten-work rule for the column link. The works are read
 * through the static AuthorActivity.getWorkList(), so what it holds follows whichever author page
 * loaded or resumed last.
 */
package com.garrora.daily.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.apiserver.ApiServer;
import com.garrora.daily.common.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The author page as the article page's author row opens it, answered by author/info. */
@RunWith(RobolectricTestRunner.class)
public class AuthorActivityTest {

	private ApiServer server;

	@Before
	public void setUp() {
		server = TestEnv.startServer();
		// Each test starts online; the failure test turns the network off itself.
		TestEnv.online(true);
	}

	@After
	public void tearDown() {
		TestEnv.stopServer();
	}

	private static ActivityController<AuthorActivity> open(int auid) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		UiUtils.showAuthorActivity(from, auid);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(AuthorActivity.class, intent).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void headerAndWorksLoadAndOpenTheAvatarAWorkAndTheColumn() {
		final AuthorActivity a = open(7).get();
		// The title becomes the author's name only when the load ends, so each test waits on it.
		assertTrue(TestEnv.idleUntil(() -> "周明远".equals(text(a, R.id.SimpleTopBar_Title)), 10000));
		assertEquals(View.GONE, a.findViewById(R.id.MyLoading).getVisibility());
		assertTrue(text(a, R.id.AuthorHeader_Like).matches("\\d+赞"));
		assertEquals("北京四中 数学教师", text(a, R.id.AuthorHeader_Title));
		assertEquals("二十年一线教学经验，擅长把难题讲简单。", text(a, R.id.AuthorHeader_Intro));
		assertEquals("( 发表文章11篇 )", text(a, R.id.AuthorHeader_TotalWorks));
		assertEquals(10, AuthorActivity.getWorkList().size());
		final ListView list = (ListView) a.findViewById(R.id.Author_ListView);
		// Ten of the eleven works are loaded, yet the adapter counts 11 rows. A row sits before
		// the works, so list position p opens work p-1.
		assertEquals(11, list.getAdapter().getCount());

		// the top bar is transparent over the header and fades in as the header scrolls under it
		View bar = a.findViewById(R.id.SimpleTopBar);
		assertNull(bar.getBackground());
		// Scrolling 60 px gives the bar a ColorDrawable background that is not yet fully opaque.
		list.scrollListBy(60);
		TestEnv.idleUntil(() -> bar.getBackground() != null, 2000);
		assertTrue(((ColorDrawable) bar.getBackground()).getAlpha() < 255);
		// the fade is this bar's own: a top bar made now (another screen's) stays opaque
		View other = LayoutInflater.from(a).inflate(R.layout.simple_top_bar, null);
		assertEquals(255, ((ColorDrawable) other.getBackground()).getAlpha());

		a.findViewById(R.id.AuthorHeader_UserHeader).performClick();
		Intent image = shadowOf(a).getNextStartedActivity();
		assertEquals(FullScreenImageActivity.class.getName(), image.getComponent().getClassName());
		// Tapping the avatar opens FullScreenImageActivity with a single image, the author's
		// avatar on this server.
		assertArrayEquals(new String[] {server.url() + "files/avatar_a.png"}, image.getStringArrayExtra("images"));

		// Position 2 is the second work, so the Intent carries that work's drid and INDEX 1.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent work = shadowOf(a).getNextStartedActivity();
		assertEquals(DailyDetailActivity.class.getName(), work.getComponent().getClassName());
		assertEquals(AuthorActivity.getWorkList().get(1).getDrid(), work.getStringExtra("DRID"));
		assertEquals(1, work.getIntExtra("INDEX", -1));
		assertEquals(3, work.getIntExtra("SOURCE", -1));

		a.findViewById(R.id.AuthorHeader_AuthorColumn).performClick();
		Intent column = shadowOf(a).getNextStartedActivity();
		assertEquals(AuthorColumnActivity.class.getName(), column.getComponent().getClassName());
		// The column link carries the author id and the author name.
		assertEquals(7, column.getIntExtra("AUID", 0));
		assertEquals("周明远", column.getStringExtra("AUTHOR_NAME"));
	}

	@Test
	public void withTenWorksOrFewerTheColumnLinkDoesNothing() {
		final AuthorActivity a = open(8).get();
		assertTrue(TestEnv.idleUntil(() -> "林晓雨".equals(text(a, R.id.SimpleTopBar_Title)), 10000));
		assertEquals("( 发表文章5篇 )", text(a, R.id.AuthorHeader_TotalWorks));
		a.findViewById(R.id.AuthorHeader_AuthorColumn).performClick();
		// With only five works, the click starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backFromAnotherAuthorTheFirstShowsAndOpensItsOwnWorksAgain() {
		ActivityController<AuthorActivity> first = open(7);
		assertTrue(TestEnv.idleUntil(() -> AuthorActivity.getWorkList().size() == 10, 10000));
		String firstWork = AuthorActivity.getWorkList().get(0).getDrid();
		// The first page is paused and stopped but not destroyed. It can then be restarted after
		// the second author's page has put 5 works into the shared list.
		first.pause().stop();
		ActivityController<AuthorActivity> second = open(8);
		assertTrue(TestEnv.idleUntil(() -> AuthorActivity.getWorkList().size() == 5, 10000));
		second.pause().stop().destroy();

		// Restarting and resuming the first page must bring back its 10 works. Position 1, the
		// first work after the leading row, must open the same drid as before.
		first.restart().resume();
		assertEquals(10, AuthorActivity.getWorkList().size());
		ListView list = (ListView) first.get().findViewById(R.id.Author_ListView);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(firstWork, shadowOf(first.get()).getNextStartedActivity().getStringExtra("DRID"));
	}

	@Test
	public void aFailedLoadShowsTheNetworkErrorViewAndItsRefreshLoadsAgain() {
		// Offline before opening, the load fails, so the error view shows and the loading view
		// hides.
		TestEnv.offline();
		final AuthorActivity a = open(7).get();
		final View error = a.findViewById(R.id.MyNetWorkError);
		assertTrue(TestEnv.idleUntil(() -> error.getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, a.findViewById(R.id.MyLoading).getVisibility());

		TestEnv.online(true);
		// Refresh after going online loads again and hides the error view.
		a.findViewById(R.id.MyNetWorkError_Refresh).performClick();
		assertTrue(TestEnv.idleUntil(() -> "周明远".equals(text(a, R.id.SimpleTopBar_Title)), 10000));
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.MyLoading).getVisibility());
		assertEquals(10, AuthorActivity.getWorkList().size());
	}
}
