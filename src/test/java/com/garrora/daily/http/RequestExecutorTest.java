/*
 * Runs RequestExecutor against the local API server and records which RequestListener callback it
 * reaches. run() builds a Listener and starts the request. It then lets the main looper run until
 * a callback has set result, and fails if none does within ten seconds. A server is started before
 * each test and stopped after it.
 */
package com.garrora.daily.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrora.daily.TestEnv;
import com.garrora.daily.common.Constants;
import com.garrora.daily.main.app.DailyApplication;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RequestExecutor's rule: status 1 -> onRequestSuccess; another status or no answer -> onRequestError. */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

	/**
	 * The root URL of the server started in setUp, given to Constants.getUrl with a path.
	 */
	private String base;

	@Before
	public void setUp() {
		base = TestEnv.startServer().url();
	}

	@After
	public void tearDown() {
		TestEnv.stopServer();
	}

	/** Records which callback was reached ("success", "error:<fromFailure>", "nonetwork"). */
	private static class Listener implements RequestListener {
		final String url;
		final boolean post;
		/**
		 * Volatile because a callback may set it on another thread while idleUntil reads it on the
		 * test thread.
		 */
		volatile String result;

		Listener(String url, boolean post) {
			this.url = url;
			this.post = post;
		}

		public String getRequestUrl() { return url; }
		/**
		 * A POST carries a single nickname parameter; a GET has no parameters.
		 */
		public RequestParams getRequestData() { return post ? new RequestParams("nickname", "x") : null; }
		public boolean isPost() { return post; }
		public boolean showToastOnInvalidRequest() { return false; }
		public void onRequestStart() { }
		public void onRequestSuccess(int statusCode, Header[] headers, String response) { result = "success"; }
		public void onRequestError(boolean fromFailure, int statusCode, Header[] headers, String response, Throwable t) {
			result = "error:" + fromFailure;
		}
		public void onRequestNoNetwork() { result = "nonetwork"; }
	}

	private String run(String url, boolean post) {
		Listener l = new Listener(url, post);
		new RequestExecutor(DailyApplication.getInstance(), l).requestData();
		assertTrue("no callback", TestEnv.idleUntil(() -> l.result != null, 10000));
		return l.result;
	}

	@Test
	public void statusDecidesSuccessOrError() {
		assertEquals("success", run(Constants.getUrl(base, "dailyimage"), false));
		// a user request without a ticket is refused with status 0
		assertEquals("error:false", run(Constants.getUrl(base, "user"), true));
	}

	@Test
	public void refusedConnectionReachesOnRequestError() {
		// startServer stops the setUp server, and this new server is stopped at once. TestEnv
		// never reuses a port, so nothing listens here and the connection is refused; fromFailure
		// is then true, unlike the status-0 answer, which gives false.
		int port = TestEnv.startServer().port();
		TestEnv.stopServer();
		assertEquals("error:true", run("http://127.0.0.1:" + port + "/dailyimage", false));
	}
}
