package com.garrora.daily.main.activity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The article text's images live on fixed CDN hosts (img.cdn.example, tex.cdn.example); the API server from stubs/
 * serves the same files at /NAME. While installed, requests to those hosts go to the server as to an HTTP proxy.
 * A load that fails (no host, or the server stopped) is retried by Picasso on Robolectric's paused clock and
 * stays stuck, so later loads of the same image wait for ever: tests let loads end before stopping the server.
 */
public final class CdnHosts {

	private static ProxySelector system;

	private CdnHosts() {
	}

	public static void install(int apiPort) {
		final InetSocketAddress api = new InetSocketAddress("127.0.0.1", apiPort);
		if (system == null) {
			system = ProxySelector.getDefault();
		}
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.getHost() != null && uri.getHost().endsWith(".cdn.example")
						? new Proxy(Proxy.Type.HTTP, api) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	public static void uninstall() {
		ProxySelector.setDefault(system);
	}
}
