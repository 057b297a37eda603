package com.garrora.daily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garrora.daily.apiserver.ApiServer;
import com.garrora.daily.main.app.DailyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests share: the API server from stubs/, the main looper, the network state. */
public final class TestEnv {

    private static ApiServer server;

    private TestEnv() {
    }

    /**
     * Ports of the servers started before in this process. Picasso (one per process) keeps a load that failed as a
     * test ended (its retry goes with the looper's queue) under its URL, and later loads of that URL wait for it: a
     * new server never takes a port an earlier one had.
     */
    private static final Set<Integer> usedPorts = new HashSet<>();

    /** Starts the API server on a free port not used before and points the app's API setting at it. */
    public static ApiServer startServer() {
        stopServer();
        List<ApiServer> taken = new ArrayList<>();
        try {
            server = ApiServer.start(0);
            while (!usedPorts.add(server.port())) {
                taken.add(server); // kept open until the next start has another port
                server = ApiServer.start(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            taken.forEach(ApiServer::stop);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("daily_sp", Context.MODE_PRIVATE).edit()
                .putString("main_url", "http://127.0.0.1:" + server.port() + "/").commit();
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Lets the main looper (and the app's clock) run until cond holds or maxMs of real time pass. */
    public static boolean idleUntil(BooleanSupplier cond, long maxMs) {
        long deadline = System.currentTimeMillis() + maxMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Device sign-in as the splash starts it (login(null, null)), until the uid is stored; the server's account. */
    public static ApiServer.Account deviceLogin() {
        DailyApplication app = DailyApplication.getInstance();
        app.login(null, null);
        if (!idleUntil(() -> !app.getSpUtil().getUid().isEmpty(), 10000)) {
            throw new AssertionError("no uid from user/login");
        }
        return server.accountByTicket(app.getSpUtil().getTicket());
    }

    /** Runs the services the app started so far (Robolectric runs none by itself); returns their actions. */
    @SuppressWarnings("unchecked")
    public static List<String> runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            actions.add(intent.getAction());
            try {
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return actions;
    }

    /** A finger put near the top of the view, dragged down by distance px in 10 steps, then lifted. */
    public static void pullDown(View view, int distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, 10 + distance * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    public static void online(boolean wifi) {
        connectivity().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    public static void offline() {
        connectivity().setActiveNetworkInfo(null);
    }

    private static org.robolectric.shadows.ShadowConnectivityManager connectivity() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }
}
