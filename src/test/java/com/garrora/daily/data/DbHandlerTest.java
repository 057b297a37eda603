/*
 * Sends parcel objects to the database thread behind DailyApplication.getHandler() as Message
 * objects and checks the answers. Each query carries a DbQueryProcess whose callback puts one
 * result into a shared blocking queue. next() takes those results in the order they arrive,
 * waiting up to ten seconds for each, so every query sent must be matched by one next() in the
 * same order. The test first finds no row for an article, then stores the article together with a
 * favourite flag, then reads it back three ways: as detail JSON, as the favourite state and as the
 * collection list.
 */
package com.garrora.daily.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.os.Handler;

import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.data.dao.ArticleDao;
import com.garrora.daily.data.kit.DbQueryProcess;
import com.garrora.daily.data.parcel.ArticleDetailQuery;
import com.garrora.daily.data.parcel.CollectionQuery;
import com.garrora.daily.data.parcel.CollectionStateChange;
import com.garrora.daily.data.parcel.DailyDetailStore;
import com.garrora.daily.data.parcel.FavStateQuery;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.base.BaseInfo;
import com.garrora.daily.main.entry.detail.DailyDetail;
import com.garrora.daily.main.entry.home.HomeItem;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The database layer through DailyApplication.getHandler(), with the messages the screens send. */
@RunWith(RobolectricTestRunner.class)
public class DbHandlerTest {

	/**
	 * Each callback adds one entry and the test takes it before sending the next query, so the
	 * queue never gets near 10 entries; add would throw if it were full.
	 */
	private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(10);

	/** Reads the cursor inside the callback (it is closed right after), like the screens do. */
	private DbQueryProcess process(final boolean detail) {
		// With detail true, column 0 of the first row is read as the stored detail JSON string;
		// with detail false, the whole cursor becomes HomeItem rows through ArticleDao. Both
		// values are finished before onSuccess returns.
		return new DbQueryProcess() {
			@Override
			public void onSuccess(Cursor c) {
				if (detail) {
					c.moveToFirst();
					results.add(c.getString(0));
				} else {
					results.add(ArticleDao.getInstance().cursorToItemList(c));
				}
			}

			@Override
			public void onFailure(int err) {
				// The failure code itself is queued, so a test expecting a code sees it instead of
				// waiting out the timeout.
				results.add(err);
			}
		};
	}

	private Object next() throws InterruptedException {
		// The timeout turns a message that no callback answers into an assertion failure after 10
		// seconds instead of a hung test; null means no callback ran.
		Object r = results.poll(10, TimeUnit.SECONDS);
		assertNotNull("no answer from the db thread", r);
		return r;
	}

	@Test
	public void articleAndCollectionRowsAreWrittenAndReadBack() throws Exception {
		DailyApplication app = DailyApplication.getInstance();
		// getBaseInfoUser().getUid() below reads this uid, so the collection change is recorded
		// for "7", the uid the FavStateQuery asks about later.
		app.setBaseInfo(JSONUtil.gson.fromJson("{\"user\":{\"uid\":\"7\"}}", BaseInfo.class));
		Handler handler = app.getHandler();

		// Before anything is stored, the detail query for cid "3" and drid "990001" must answer
		// DbQueryProcess.NO_DATA.
		handler.sendMessage(handler.obtainMessage(19, new ArticleDetailQuery("3", "990001", process(true))));
		assertEquals(DbQueryProcess.NO_DATA, next());

		DailyDetail detail = JSONUtil.gson.fromJson("{\"cid\":3,\"drid\":\"990001\",\"title\":\"Title\",\"author\":\"A\","
				+ "\"enable_time\":1447000000,\"avatar\":\"http://img.example/a.png\",\"audio_src\":\"\","
				+ "\"themeMeta\":{\"suffix\":\"_s\",\"filetype\":\"png\"},"
				+ "\"items\":[{\"name\":\"讲义\",\"content\":[{\"type\":\"normal\",\"value\":\"hello\"}],\"options\":[]}]}",
				DailyDetail.class);
		// The write messages have no callback and queue nothing. A Handler delivers messages sent
		// without delay in order, so the detail query sent next is handled only after both writes.
		handler.sendMessage(handler.obtainMessage(18, new DailyDetailStore(detail)));
		CollectionStateChange change = new CollectionStateChange();
		change.setUid(app.getBaseInfoUser().getUid());
		change.setFav(true);
		change.setDrid("990001");
		// The collection list at the end returns this updated value as enable_time, not the
		// article's own enable_time of 1447000000.
		change.setUpdated(1447000000123L);
		handler.sendMessage(handler.obtainMessage(33, change));

		handler.sendMessage(handler.obtainMessage(19, new ArticleDetailQuery("3", "990001", process(true))));
		// The stored column holds the detail as JSON. Parsing it again and checking the title and
		// the first item's first content value shows that the nested items survived the round
		// trip.
		DailyDetail stored = JSONUtil.gson.fromJson((String) next(), DailyDetail.class);
		assertEquals("Title", stored.getTitle());
		assertEquals("hello", stored.getItems().get(0).getContent().get(0).getValue());

		handler.sendMessage(handler.obtainMessage(32, new FavStateQuery("7", "990001", new DbQueryProcess() {
			@Override
			public void onSuccess(Cursor c) {
				c.moveToFirst();
				// Column 0 is read as an int, and setFav(true) is expected back as 1. A failure
				// queues "none", which fails the equality instead of timing out.
				results.add(c.getInt(0));
			}

			@Override
			public void onFailure(int err) {
				results.add("none");
			}
		})));
		assertEquals(1, next());

		// The collection list must hold one item with the stored detail's drid and title and with
		// the change's updated time as its enable_time.
		handler.sendMessage(handler.obtainMessage(20, new CollectionQuery(10, 0, process(false))));
		@SuppressWarnings("unchecked")
		List<HomeItem> items = (List<HomeItem>) next();
		assertEquals(1, items.size());
		assertEquals("990001", items.get(0).getDrid());
		assertEquals("Title", items.get(0).getTitle());
		assertEquals(1447000000123L, items.get(0).getEnable_time());
	}
}
