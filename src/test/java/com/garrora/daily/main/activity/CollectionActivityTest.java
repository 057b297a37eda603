/*
 * Tests the favourites screen, which reads the local database rather than the server. Each test
 * posts messages to the application's database Handler, 16 to store article rows and 33 to record
 * a favourite change, then opens CollectionActivity. setUp gives each test a fresh uid through
 * BaseInfo, so favourites from earlier tests are not seen. tearDown stops the server, which only
 * the neighbour test starts. Tests cover ordering by favourite time, paging, opening an article,
 * removal on refresh, the next-article row, a refresh that shrinks the page, and the empty view.
 */
package com.garrora.daily.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.data.parcel.CollectionStateChange;
import com.garrora.daily.data.parcel.HomeItemStore;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.base.BaseInfo;
import com.garrora.daily.main.entry.home.HomeItem;
import com.garrora.daily.widget.xlist.XListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 我的收藏: the local collection the article page writes (db messages 16 and 33), as the side menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	/**
	 * Static, so each test in the process gets a uid one higher than the test before.
	 */
	private static int nextUid = 4100;
	private Handler db;
	private String uid;

	@Before
	public void setUp() {
		// the database outlives a test in this process: each test collects under its own user
		uid = String.valueOf(nextUid++);
		DailyApplication app = DailyApplication.getInstance();
		// The uid is set through a minimal BaseInfo parsed from JSON, so the screen and the
		// database messages use the same user.
		app.setBaseInfo(JSONUtil.gson.fromJson("{\"user\":{\"uid\":\"" + uid + "\"}}", BaseInfo.class));
		// The application's Handler; each message's what value selects the database operation.
		db = app.getHandler();
	}

	/**
	 * Builds a CollectionStateChange and posts it as message 33. updated is the favourite time: a
	 * later value puts the article nearer the top.
	 */
	private void fav(String drid, boolean fav, long updated) {
		CollectionStateChange change = new CollectionStateChange();
		change.setUid(uid);
		change.setDrid(drid);
		change.setFav(fav);
		change.setUpdated(updated);
		db.sendMessage(db.obtainMessage(33, change));
	}

	@After
	public void tearDown() {
		TestEnv.stopServer();
	}

	@Test
	public void favouritesListNewestFirstPageOpenTheArticleAndAnUnfavouritedOneGoesOnRefresh() {
		// 12 articles stored as the home list stores them, each favourited a little later than the one before
		List<HomeItem> items = new ArrayList<HomeItem>();
		for (int i = 1; i <= 12; i++) {
			// Articles 95001 to 95012. Only the 12th gets cid 5, so the first row's subject tag
			// checks how cid maps to a subject.
			items.add(JSONUtil.gson.fromJson("{\"cid\":" + (i == 12 ? 5 : 1) + ",\"drid\":\"" + (95000 + i)
					+ "\",\"title\":\"收藏" + i + "\",\"enable_time\":1447000000}", HomeItem.class));
		}
		// Message 16 stores the rows; the store's second argument is null here.
		db.sendMessage(db.obtainMessage(16, new HomeItemStore(items, null)));
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 12; i++) {
			// now + i makes each later article the newer favourite, so the list runs from 95012
			// down to 95001.
			fav(String.valueOf(95000 + i), true, now + i);
		}

		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		final XListView list = (XListView) a.findViewById(R.id.collection_list_view);
		assertEquals("我的收藏", ((TextView) a.findViewById(R.id.SimpleTopBar_Title)).getText().toString());
		// One page holds 11 of the 12 favourites; the oldest, 95001, waits for the footer.
		assertTrue(TestEnv.idleUntil(() -> CollectionActivity.getCollectionList().size() == 11, 10000));
		assertEquals(View.GONE, a.findViewById(R.id.MyLoading).getVisibility());
		List<HomeItem> shown = CollectionActivity.getCollectionList();
		assertEquals("95012", shown.get(0).getDrid());
		assertEquals("95002", shown.get(10).getDrid());

		// first row: subject tag, padded title, the favourite time as the date
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("物理", ((TextView) row.findViewById(R.id.collection_item_icon)).getText().toString());
		// The title is padded at the front with two full-width spaces.
		assertEquals("　　收藏12", ((TextView) row.findViewById(R.id.collection_item_title)).getText().toString());
		// The date comes from the favourite time, which is now, not from the article's
		// enable_time.
		assertEquals("今天", ((TextView) row.findViewById(R.id.collection_bottom_date)).getText().toString());

		// the end of the list loads the 12th
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		assertTrue(TestEnv.idleUntil(() -> CollectionActivity.getCollectionList().size() == 12, 10000));
		assertEquals("95001", shown.get(11).getDrid());

		// a row opens the article from the collection (SOURCE 2)
		list.performItemClick(row, 2, 2);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(DailyDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("95011", started.getStringExtra("DRID"));
		assertEquals(1, started.getIntExtra("INDEX", -1));
		assertEquals(2, started.getIntExtra("SOURCE", -1));

		// unfavourited on the article page: gone after a pull-to-refresh
		fav("95011", false, now + 20);
		TestEnv.pullDown(list, 400);
		assertTrue(TestEnv.idleUntil(() -> CollectionActivity.getCollectionList().size() == 11, 10000));
		assertEquals("95010", CollectionActivity.getCollectionList().get(1).getDrid());
	}

	@Test
	public void anArticleOpenedFromTheCollectionHasTheNextFavouriteAsItsNextRow() {
		TestEnv.startServer();
		TestEnv.online(true);
		MainActivity.getHomeList().clear(); // the neighbours must come from the collection, not from the home list
		List<HomeItem> items = JSONUtil.gson.fromJson("[{'cid':1,'drid':'1002','title':'文言虚词“之”的四种用法'},"
				+ "{'cid':4,'drid':'1004','title':'定语从句中 which 与 that 的区别'}]", new TypeToken<List<HomeItem>>() {}.getType());
		db.sendMessage(db.obtainMessage(16, new HomeItemStore(items, null)));
		long now = System.currentTimeMillis();
		fav("1002", true, now);
		fav("1004", true, now + 1);
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		assertTrue(TestEnv.idleUntil(() -> CollectionActivity.getCollectionList().size() == 2, 10000));
		((XListView) a.findViewById(R.id.collection_list_view)).performItemClick(null, 1, 1); // 1004, the newest

		// Builds the article page from the intent the collection recorded.
		DailyDetailActivity detail = Robolectric.buildActivity(DailyDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) detail.findViewById(R.id.DailyDetail_ListView);
		final int[] next = {-1};
		// Polls until a row labelled as the next article exists and keeps its position in next[0].
		// The array lets the lambda write the position.
		assertTrue(TestEnv.idleUntil(() -> {
			for (int i = 0; i < rows.getCount(); i++) {
				Object row = rows.getItemAtPosition(i);
				if (row instanceof HomeItem && "下一篇".equals(((HomeItem) row).getUpAndDown())) {
					next[0] = i;
				}
			}
			return next[0] >= 0;
		}, 10000));
		rows.performItemClick(null, next[0], next[0]);
		TextView title = (TextView) detail.findViewById(R.id.DailyDetail_Title);
		// The next row opens the older favourite 1002, so the neighbours follow the collection's
		// order.
		assertTrue(TestEnv.idleUntil(() -> "文言虚词“之”的四种用法".equals(title.getText().toString()), 10000));
	}

	@Test
	public void theNextPageAfterARefreshThatShowedOneRowBringsTheRowBehindIt() {
		List<HomeItem> items = JSONUtil.gson.fromJson("[{'cid':1,'drid':'96001','title':'先'},{'cid':1,'drid':'96002','title':'后'}]",
				new TypeToken<List<HomeItem>>() {}.getType());
		db.sendMessage(db.obtainMessage(16, new HomeItemStore(items, null)));
		long now = System.currentTimeMillis();
		fav("96001", true, now);
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		final XListView list = (XListView) a.findViewById(R.id.collection_list_view);
		final List<HomeItem> shown = CollectionActivity.getCollectionList();
		assertTrue(TestEnv.idleUntil(() -> shown.size() == 1, 10000));

		// one more since: the refresh asks for as many rows as shown (1) and sees the other behind it
		fav("96002", true, now + 1);
		TestEnv.pullDown(list, 400);
		// The refresh asks for one row, the number shown, so it now holds only the newer 96002.
		// The older one sits behind it rather than being dropped.
		assertTrue(TestEnv.idleUntil(() -> shown.size() == 1 && "96002".equals(shown.get(0).getDrid()), 10000));
		// Clicking the footer pages on from 96002 and brings in 96001.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertTrue(TestEnv.idleUntil(() -> shown.size() == 2, 10000));
		assertEquals("96001", shown.get(1).getDrid());
	}

	@Test
	public void withNoFavouritesTheNoDataViewShows() {
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		// With no favourites under this fresh uid, the no-data layout appears and the list stays
		// empty.
		assertTrue(TestEnv.idleUntil(() -> a.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, a.findViewById(R.id.MyLoading).getVisibility());
		assertEquals(0, CollectionActivity.getCollectionList().size());
	}
}
