/*
 * Drives the main activity under Robolectric with the active network removed, so the analytics
 * library stores its hits in its own database, then gives the network back and stops the activity
 * so the stored hits are sent to a local HttpServer that records each request's raw query. One
 * test checks that a view hit arrives with the stored parameters and that the hit table and CRASH
 * flag are cleared; the other has the collector answer 500 and checks that the hits stay in the
 * table. Helpers turn stored URLs and query strings into maps for comparison.
 */
package com.callaren.hdblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.callaren.hdblog.model.Blog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import it.shiny.appAnalytics.DbHelper;

/**
 * The analytics library as the main screen drives it. Its hits go to the collector named by the
 * PREFIX setting in its database; the test points that at a local endpoint that records them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAnalyticsTest {
	/**
	 * Before each test this sets up the served data and a named active network; startOffline saves
	 * that network and later gives it back.
	 */
	@Rule
	public PortalRule portal = new PortalRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server's handler thread appends while the test thread iterates inside PortalRule.until,
	 * so a copy-on-write list avoids concurrent-modification failures.
	 */
	private final List<String> received = new CopyOnWriteArrayList<String>();
	private HttpServer collector;
	/**
	 * Volatile because the handler reads it on the server's thread after the test thread has
	 * changed it.
	 */
	private volatile int status = 200;
	private ShadowConnectivityManager connectivity;
	private NetworkInfo network;

	@Before
	public void startCollector() throws IOException {
		// Port 0 lets the system choose a free port, and backlog 0 takes the default; the chosen
		// port is read back from getAddress when PREFIX is written.
		collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path is answered, and only the raw query is kept, since that is what gets compared
		// with the stored parameters.
		collector.createContext("/", exchange -> {
			received.add(exchange.getRequestURI().getRawQuery());
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		collector.start();
	}

	@After
	public void stopCollector() {
		collector.stop(0);
	}

	@Test
	public void offlineViewIsStoredThenSentAndRemovedOnceOnlineAndStopClearsTheCrashFlag() throws Exception {
		ActivityController<HDblogActivity> main = startOffline();

		DbHelper db = new DbHelper(app);
		Map<String, String> system = db.getSystemData();
		String session = system.get("SESSION");
		assertNotNull(session);
		// While the activity runs, CRASH holds the current session id; stopping the activity must
		// remove it.
		assertEquals("marked running until stop", session, system.get("CRASH"));
		assertEquals(session, stored(db, "x01").get("SESSION"));

		db.insertSystemRow("PREFIX", "http://127.0.0.1:" + collector.getAddress().getPort() + "/cgi-bin/shinystatm.cgi?");
		openForum(main.get());
		Map<String, String> view = stored(db, "x02");
		assertEquals("Forum", view.get("VIEW"));
		assertEquals("android", view.get("CAT"));
		// query() maps both "PAG=" and a bare "PAG" to "", so an empty page parameter compares as
		// "".
		assertEquals("", view.get("PAG"));

		// The saved network is restored before stop so the library finds a connection when it
		// sends on stop.
		connectivity.setActiveNetworkInfo(network);
		main.pause().stop();
		assertTrue(db.getWebData().isEmpty());
		assertFalse(db.getSystemData().containsKey("CRASH"));
		// The hit may reach the server thread only after stop returns, so this polls; a received
		// hit counts only if all of its parameters equal the stored view's map.
		PortalRule.until(() -> {
			for (String hit : received) {
				if (query(hit).equals(view)) return true;
			}
			return false;
		});
	}

	@Test
	public void storedRowsReadAndHitsTheCollectorRefusesStayStored() throws Exception {
		ActivityController<HDblogActivity> main = startOffline();

		DbHelper db = new DbHelper(app);
		Map<String, String> open = stored(db, "x01");
		// the returned cursor is read after the call
		Cursor rows = db.getWebCursor();
		// The cursor still gives as many rows as getWebData after the method has returned.
		assertEquals(db.getWebData().size(), rows.getCount());
		rows.close();

		// the collector answers an error: the hits sent go back to the table
		status = 500;
		db.insertSystemRow("PREFIX", "http://127.0.0.1:" + collector.getAddress().getPort() + "/cgi-bin/shinystatm.cgi?");
		connectivity.setActiveNetworkInfo(network);
		main.pause().stop();
		// Polls until the hit with CODE=x05 is back in the table, which shows the refused hits
		// were stored again.
		PortalRule.until(() -> db.getWebData().values().toString().contains("CODE=x05"));
		assertEquals(open, stored(db, "x01"));
	}

	/** Starts the main screen with no active network, keeping the network to give back later. */
	private ActivityController<HDblogActivity> startOffline() {
		// With no lines the served data is empty, so the main screen loads no articles.
		portal.data();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivity = shadowOf(manager);
		network = manager.getActiveNetworkInfo();
		// With no active network during setup, the start's hits have to be stored rather than
		// sent.
		connectivity.setActiveNetworkInfo(null);
		return Robolectric.buildActivity(HDblogActivity.class).setup();
	}

	private static void openForum(HDblogActivity activity) {
		final ListView menu = (ListView) activity.findViewById(R.id.list);
		// The side menu's adapter is set asynchronously, so its rows exist only after this wait.
		PortalRule.until(() -> menu.getAdapter() != null);
		// Each row titled Forum is clicked; when there is none, nothing happens and the later
		// stored() call fails.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if ("Forum".equals(((Blog) menu.getAdapter().getItem(i)).title)) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			}
		}
	}

	/** The parameters of the hit with this CODE waiting in TB_Web. */
	private static Map<String, String> stored(DbHelper db, String code) {
		for (String url : db.getWebData().values()) {
			// When there is no '?', indexOf gives -1 and the whole string is parsed.
			Map<String, String> hit = query(url.substring(url.indexOf('?') + 1));
			if (code.equals(hit.get("CODE"))) return hit;
		}
		throw new AssertionError("no stored hit " + code);
	}

	private static Map<String, String> query(String query) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			// The limit of 2 keeps any '=' inside a value, so "a=b=c" gives a -> "b=c"; values are
			// not URL-decoded, and a repeated key keeps its last value.
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		return params;
	}
}
