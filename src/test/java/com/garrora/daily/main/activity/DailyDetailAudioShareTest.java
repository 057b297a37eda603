package com.garrora.daily.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.apiserver.ApiServer;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.UiUtils;
import com.garrora.daily.data.kit.ResourceManager;
import com.garrora.daily.main.entry.home.HomeItem;
import com.garrora.daily.share.OnekeyShare;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import nl.changer.audiowife.AudioWife;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Article page audio and share (issue 7), against the API server and the library stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DailyDetailAudioShareTest {

	private static final String TITLE_1001 = "一道题搞懂二次函数的最值";

	private ActivityController<DailyDetailActivity> controller;
	/** Where the page keeps article 1001's audio (files/audio1.wav on the server). */
	private File audio;

	@Before
	public void setUp() {
		CdnHosts.install(TestEnv.startServer().port());
		List<HomeItem> home = JSONUtil.gson.fromJson("[{\"cid\":2,\"drid\":\"1001\"},{\"cid\":1,\"drid\":\"1002\"}]",
				new TypeToken<List<HomeItem>>() {}.getType());
		MainActivity.getHomeList().clear();
		MainActivity.getHomeList().addAll(home);
		audio = new File(ResourceManager.getInstance().buildResLocation("audio", "audio1.wav"));
		audio.delete();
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

	@Test
	public void audioOnWifiIsDownloadedThenPlayed_andPlayedFromTheFileWhenOpenedAgain() {
		TestEnv.online(true);
		final DailyDetailActivity a = openAndWait(0, TITLE_1001);
		assertTrue(TestEnv.idleUntil(() -> AudioWife.getInstance(a).getSource() != null, 10000));
		assertEquals(Uri.parse(audio.getPath()), AudioWife.getInstance(a).getSource());
		assertEquals(new File(ApiServer.FILES_DIR, "audio1.wav").length(), audio.length());
		assertEquals(View.VISIBLE, a.findViewById(R.id.DailyDetail_Audio_Panel).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.DailyDetail_Audio_Downloading).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.DailyDetail_Video_Panel).getVisibility());
		close();

		assertTrue(audio.setLastModified(1000L));
		DailyDetailActivity again = openAndWait(0, TITLE_1001);
		assertEquals(Uri.parse(audio.getPath()), AudioWife.getInstance(again).getSource());
		assertEquals(1000L, audio.lastModified());
	}

	@Test
	public void audioOffWifiWaitsForTheDownloadButton_offlineOrWithoutAudioTheRowIsHidden() {
		TestEnv.online(false);
		final DailyDetailActivity a = openAndWait(0, TITLE_1001);
		View download = a.findViewById(R.id.DailyDetail_Audio_Download);
		assertTrue(download.isShown());
		assertEquals(View.GONE, a.findViewById(R.id.DailyDetail_Audio_Panel).getVisibility());
		assertNull(AudioWife.getInstance(a).getSource());
		assertTrue(download.performClick());
		assertTrue(TestEnv.idleUntil(() -> AudioWife.getInstance(a).getSource() != null, 10000));
		assertEquals(Uri.parse(audio.getPath()), AudioWife.getInstance(a).getSource());
		assertEquals(View.VISIBLE, a.findViewById(R.id.DailyDetail_Audio_Panel).getVisibility());

		assertEquals(View.GONE, openAndWait(1, "文言虚词“之”的四种用法").findViewById(R.id.DailyDetail_Audio).getVisibility());

		close();
		audio.delete();
		TestEnv.offline(); // article 1001 comes from the database now
		assertEquals(View.GONE, openAndWait(0, TITLE_1001).findViewById(R.id.DailyDetail_Audio).getVisibility());
	}

	@Test
	public void shareHandsLinkTitleAndTextToTheShareService() {
		TestEnv.online(true);
		DailyDetailActivity a = openAndWait(0, TITLE_1001);
		assertTrue(a.findViewById(R.id.Fl_Share).performClick());
		OnekeyShare shown = OnekeyShare.getLastShown();
		assertEquals("http://share.example/question_share/daily/1001?app=read", shown.getTitleUrl());
		assertEquals("http://share.example/question_share/daily/1001?app=read", shown.getUrl());
		assertEquals(TITLE_1001, shown.getTitle());
		assertEquals("我在#学习日报#中发现了老师总结的讲义哎，看完豁然开朗啦~", shown.getText());
	}

	private DailyDetailActivity openAndWait(int index, final String title) {
		close();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		UiUtils.showDailyDetailActivity(home, MainActivity.getHomeList().get(index), index, 1);
		controller = Robolectric.buildActivity(DailyDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		final DailyDetailActivity a = controller.get();
		assertTrue("article " + title, TestEnv.idleUntil(
				() -> title.equals(((TextView) a.findViewById(R.id.DailyDetail_Title)).getText().toString()), 10000));
		return a;
	}

	private void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}
}
