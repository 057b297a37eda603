package com.garrora.daily.main.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.UiUtils;
import com.garrora.daily.main.entry.home.HomeItem;
import com.garrora.daily.widget.text.MTextView;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchDetailActivityTest {
	ProxySelector old;
	int port;
	@Before
	public void setUp() {
		port = TestEnv.startServer().port();
		TestEnv.online(true);
		old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return uri.getHost() != null && uri.getHost().endsWith("cdn.example")
						? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)))
						: Collections.singletonList(Proxy.NO_PROXY);
			}
			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		List<HomeItem> items = JSONUtil.gson.fromJson("[{\"cid\":2,\"drid\":\"1001\",\"title\":\"A\"},{\"cid\":1,\"drid\":\"1002\",\"title\":\"B\"}]", new TypeToken<List<HomeItem>>(){}.getType());
		MainActivity.getHomeList().clear();
		MainActivity.getHomeList().addAll(items);
	}
	@After
	public void tearDown() {
		ProxySelector.setDefault(old);
		TestEnv.stopServer();
	}

	void dump(View v, String ind) {
		String s = ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight();
		if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
		if (v instanceof MTextView) s += " M'" + ((MTextView) v).getMText() + "'";
		System.out.println(s);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	@Test
	public void explore() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		UiUtils.showDailyDetailActivity(from, MainActivity.getHomeList().get(0), 0, 1);
		Intent intent = shadowOf(from).getNextStartedActivity();
		final DailyDetailActivity a = Robolectric.buildActivity(DailyDetailActivity.class, intent).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.DailyDetail_ListView);
		TestEnv.idleUntil(() -> lv.getAdapter().getCount() > 12, 10000);
		TestEnv.idleUntil(() -> false, 2000);
		System.out.println("count=" + lv.getAdapter().getCount());
		dump(a.getWindow().getDecorView(), "");
	}
}
