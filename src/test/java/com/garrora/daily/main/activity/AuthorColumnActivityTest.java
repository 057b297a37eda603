/*
 * Drives the author column screen through Robolectric against the local API server. The test opens
 * the author page, clicks its column link, and builds AuthorColumnActivity from the intent that
 * click recorded. It then checks the first page, loads further pages through the list footer until
 * the footer hides, and pulls to refresh back to the first page. Last, it opens a row's article.
 * Each test starts the server and sets it online first, and stops it afterwards.
 */
package com.garrora.daily.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.widget.xlist.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The author column as the author page's column link opens it, paged by recommendation/list with auid. */
@RunWith(RobolectricTestRunner.class)
public class AuthorColumnActivityTest {

	@Before
	public void setUp() {
		TestEnv.startServer();
		TestEnv.online(true);
	}

	@After
	public void tearDown() {
		TestEnv.stopServer();
	}

	@Test
	public void pagesTheAuthorsWorksRefreshesAndOpensAWork() {
		// the author page (11 works) opens its column
		AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, new Intent().putExtra("AUID", 7)).setup().get();
		assertTrue(TestEnv.idleUntil(() -> "周明远".equals(((TextView) author.findViewById(R.id.SimpleTopBar_Title)).getText().toString()), 10000));
		author.findViewById(R.id.AuthorHeader_AuthorColumn).performClick();
		// The click only records the started intent on the author page's shadow. Building the
		// column activity from that intent carries whatever extras the author page put into it.
		Intent intent = shadowOf(author).getNextStartedActivity();

		AuthorColumnActivity a = Robolectric.buildActivity(AuthorColumnActivity.class, intent).setup().get();
		assertEquals("周明远专栏", ((TextView) a.findViewById(R.id.SimpleTopBar_Title)).getText().toString());
		// Rows are counted through the static getList rather than the adapter, because the
		// adapter's positions also include the header and footer.
		assertTrue(TestEnv.idleUntil(() -> AuthorColumnActivity.getList().size() == 5, 10000));
		assertEquals(View.GONE, a.findViewById(R.id.MyLoading).getVisibility());
		final XListView list = (XListView) a.findViewById(R.id.AuthorColumn_ListView);

		// the end of the list loads the next pages until has_more is false
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		assertTrue(TestEnv.idleUntil(() -> AuthorColumnActivity.getList().size() == 10, 10000));
		footer.performClick();
		assertTrue(TestEnv.idleUntil(() -> AuthorColumnActivity.getList().size() == 11, 10000));
		assertEquals(View.GONE, footer.getVisibility());

		// pull-to-refresh goes back to the first page
		TestEnv.pullDown(list, 400);
		assertTrue(TestEnv.idleUntil(() -> AuthorColumnActivity.getList().size() == 5, 10000));

		// a row opens the article (SOURCE 4)
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent work = shadowOf(a).getNextStartedActivity();
		assertEquals(DailyDetailActivity.class.getName(), work.getComponent().getClassName());
		assertEquals(AuthorColumnActivity.getList().get(2).getDrid(), work.getStringExtra("DRID"));
		assertEquals(2, work.getIntExtra("INDEX", -1));
		assertEquals(4, work.getIntExtra("SOURCE", -1));
	}
}
