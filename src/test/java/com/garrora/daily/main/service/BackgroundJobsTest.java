/*
 * Runs DataService jobs and UpdateSplashImageService against the local API server and checks what
 * they leave behind: values in SPUtil, rows in the app's SQLite database, broadcasts and the image
 * caches. Jobs queued as started services run only when TestEnv.runStartedServices is called, and
 * their results arrive asynchronously, so most checks poll through TestEnv.idleUntil. setUp keeps
 * the server, the app and its SPUtil, and tearDown stops the server after each test.
 */
package com.garrora.daily.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.garrora.daily.TestEnv;
import com.garrora.daily.apiserver.ApiServer;
import com.garrora.daily.cache.DiskLruImageCache;
import com.garrora.daily.cache.ImageCacheCenter;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.common.SPUtil;
import com.garrora.daily.data.kit.DatabaseAdapter;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.base.Category;
import com.garrora.daily.main.entry.base.Course;
import com.garrora.daily.main.entry.user.Property;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's background jobs against the API server: login, base info, splash image, user info. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	private ApiServer server;
	private DailyApplication app;
	private SPUtil sp;

	@Before
	public void setUp() {
		server = TestEnv.startServer();
		app = DailyApplication.getInstance();
		sp = app.getSpUtil();
	}

	@After
	public void tearDown() {
		TestEnv.stopServer();
	}

	/**
	 * Counts every recorded broadcast with the given action since the test began, so the count
	 * grows over the test. This is how the type-2 load is shown to send no second completion
	 * broadcast.
	 */
	private int broadcasts(String action) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	/**
	 * The table and column are joined into the SQL text, and only the value is bound as a
	 * parameter. count(*) always returns one row, so moveToFirst and getInt(0) read the count.
	 */
	private int rows(String table, String where, String arg) {
		Cursor c = DatabaseAdapter.getInstance().getSQLiteHelper().getReadableDatabase()
				.rawQuery("SELECT count(*) FROM " + table + " WHERE " + where + "=?", new String[] {arg});
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void deviceLoginThenBaseInfo() {
		// Set before login because login queues the base-info load, which asks for the stored
		// stage.
		app.setLocalSid(2);
		ApiServer.Account account = TestEnv.deviceLogin();
		assertEquals(account.uid, sp.getUid());
		assertEquals(MobileUtils.getDeviceId(), account.deviceid);

		// login queued the full base-info load; it asks for stage 2 and is answered for this ticket
		TestEnv.runStartedServices();
		assertTrue(TestEnv.idleUntil(() -> broadcasts("BASE_INFO_COMPLETED_ACTION") == 1, 10000));
		assertEquals(account.uid, app.getBaseInfoUser().getUid());
		assertEquals(account.uid, sp.getUserPropUid());
		List<Course> menus = app.getSideMenus();
		// Eight side menu entries: the first is titled 首页, the entry at index 1 is the course with
		// cid 11, and the entry at index 7 is the category with id 102.
		assertEquals(8, menus.size());
		assertEquals("首页", menus.get(0).getTitle());
		assertEquals(11, menus.get(1).getCid());
		assertEquals("102", ((Category) menus.get(7)).getId());
		assertTrue(sp.getBaseInfo().contains("\"uid\":\"" + account.uid + "\""));
		// Requiring a nonzero count keeps the next equality from passing on a default of 0.
		assertTrue(server.unreadOf(account.uid) > 0);
		assertEquals(server.unreadOf(account.uid), app.getUnReadFeedBackNum());
		// The database rows are polled on their own, because the completion broadcast does not
		// prove that the writes have finished.
		assertTrue(TestEnv.idleUntil(() -> rows("user", "uid", account.uid) == 1
				&& rows("course", "cid", "15") == 1 && rows("category", "id", "102") == 1, 10000));

		// type 2 only refreshes the unread count
		app.setUnReadFeedBackNum(99);
		DataService.loadBaseInfo(app, DataService.TYPE_BASE_INFO_NUMBER);
		TestEnv.runStartedServices();
		assertTrue(TestEnv.idleUntil(() -> app.getUnReadFeedBackNum() == server.unreadOf(account.uid), 10000));
		// Still one completion broadcast: the type-2 load updates the count without sending
		// another.
		assertEquals(1, broadcasts("BASE_INFO_COMPLETED_ACTION"));
	}

	@Test
	public void splashImageIsFetchedAndCached() throws Exception {
		final AtomicReference<String> url = new AtomicReference<>();
		// The receiver stores the URL in an AtomicReference, a final holder that both the
		// anonymous class and the polling lambda can reach.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				url.set(intent.getStringExtra("EXTRA_SPLASH_IMAGE_URL"));
			}
		}, new IntentFilter("LOCAL_SPLASH_ACTION"));
		Intent intent = new Intent(app, UpdateSplashImageService.class).setAction("update_image_service_normal")
				.putExtra("API_MAIN_URL", sp.getMainUrl());
		// Creates the service and delivers the intent once, with flags 0 and start id 1.
		Robolectric.buildService(UpdateSplashImageService.class, intent).create().startCommand(0, 1);
		assertTrue(TestEnv.idleUntil(() -> url.get() != null, 10000));
		// The splash image URL is the server's base URL followed by files/daily.png.
		assertEquals(server.url() + "files/daily.png", url.get());

		// as SplashActivity does: a miss queues the download, the next fetch finds the image
		ImageCacheCenter cache = app.getImageCache();
		String key = ImageCacheCenter.keyGen(url.get());
		// Nothing is cached before loadToCache, so the later hit comes from the download.
		assertNull(cache.fetch(key));
		cache.loadToCache(key, url.get());
		assertTrue(TestEnv.idleUntil(() -> cache.fetch(key) != null, 10000));
		// The decoded bitmap must be 360 px wide, the width of the served file.
		assertEquals(360, cache.fetch(key).getWidth());
		// the memory cache holds it now (its limit and the bitmaps are both counted in KB)
		assertSame(cache.fetch(key), cache.fetch(key));
		// a downloaded entry is committed with the whole file's size (in a cache of its own, whose journal is at hand)
		DiskLruImageCache disk = new DiskLruImageCache(app, "splash-journal", 1024 * 1024);
		// put downloads the URL into the entry for this key. The entry appears only when the
		// download is committed, so containsKey is polled.
		disk.put(key, url.get());
		assertTrue(TestEnv.idleUntil(() -> disk.containsKey(key), 10000));
		String journal = new String(Files.readAllBytes(new File(disk.getCacheFolder(), "journal").toPath()), StandardCharsets.UTF_8);
		// The journal must hold a CLEAN line with the key and the byte length of the served file.
		// For example, a file of N bytes gives "CLEAN key N".
		assertTrue(journal, journal.contains("CLEAN " + key + " " + new File(ApiServer.FILES_DIR, "daily.png").length() + "\n"));
	}

	@Test
	public void userInfoIsPostedAndReadBack() {
		ApiServer.Account account = TestEnv.deviceLogin();
		// Clears the base-info load that login queued, so the next run executes only the two
		// setUserInfo jobs.
		shadowOf(app).clearStartedServices();

		DataService.setUserInfo(app, new Property("nickname", "小明"));
		DataService.setUserInfo(app, new Property("sex", "F"));
		TestEnv.runStartedServices();
		// Both properties must reach the server's account object. Each setUserInfo call posts one
		// field.
		assertTrue(TestEnv.idleUntil(() -> "小明".equals(account.nickname) && "F".equals(account.sex), 10000));

		DataService.loadUserInfo(app);
		TestEnv.runStartedServices();
		// The sex sent as F is read back from the server and stored in preferences as 女.
		assertTrue(TestEnv.idleUntil(() -> "女".equals(sp.getSex()) && "小明".equals(sp.getNickName()), 10000));
	}
}
