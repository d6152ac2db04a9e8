/*
 * Shared base for the Robolectric tests. One API server is started lazily with the sample data and
 * kept for the whole run, next to helpers for signing in, going offline, waiting on background
 * work and catching started activities. @Before routes the app to that server and resets the app's
 * static state, because activities are built in one process and statics outlive a test. until() is
 * the sync point for all asynchronous work: it idles the main looper and polls a condition.
 */
package nus.cast;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.api.ApiServer;
import stub.api.LocalRouting;

/** Runs each test against the web API stand-in from stubs/ with its sample data. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	/**
	 * Static, so the server starts once and is reused by every test class that extends Harness.
	 */
	static ApiServer server;

	@Before
	public void routeToStandIn() throws Exception {
		if (server == null) {
			server = ApiServer.start(new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")), StandardCharsets.UTF_8));
		}
		// The route is set again before each test, because some tests point it at another port.
		LocalRouting.routeTo(server.port());
		// The statics go back to signed-out and first mode; a test that needs something else sets
		// it after this runs.
		LauncherActivity.login_success = false;
		LauncherActivity.username_response = null;
		NUS.url_default = 0;
		Guest.guest_default = 0;
		// Picasso keeps the dispatcher of the test before
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		// With the singleton null, Picasso.with builds a fresh instance on its next use.
		singleton.set(null, null);
	}

	/** Signs in on the stand-in's page as a user would, and gives the token it issues. */
	static String signIn(String user, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/login/").openConnection();
		// Redirects are not followed, so the Location header carrying the token can be read from
		// the first reply.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		// url is the return address already in encoded form, the same as NUScastActivity's sign-in
		// sends; only the password is encoded here.
		c.getOutputStream().write(("url=nuscast%3A%2F%2Flogin&userid=" + user + "&password="
				+ URLEncoder.encode(password, "utf-8")).getBytes(StandardCharsets.UTF_8));
		String location = c.getHeaderField("Location");
		return location == null ? null : location.substring(location.indexOf("token=") + 6);
	}

	static void storeToken(String token) {
		// Uses the same preference file and key that NUScastActivity writes after a real sign-in.
		context().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("abc", token).commit();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void offline() {
		// A null active network is what AppStatus.isOnline treats as offline.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Sends the app's requests to a port where nothing listens. */
	static void unreachable() throws Exception {
		// Port 0 lets the system pick a free port. Closing the socket right away leaves that port
		// with no listener, so requests fail to connect.
		java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		LocalRouting.routeTo(s.getLocalPort());
		s.close();
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		// Up to 400 rounds of 25 ms, about 10 seconds. Each round runs the main looper's queued
		// tasks, so AsyncTask results get delivered.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		// A last check after the loop fails the test with "timed out" if the condition never held.
		assertTrue("timed out", condition.call());
	}

	static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call gives the next one
		// and each intent is read only once.
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so the returned activity is
		// already showing.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Pausing the screen cancels its ad timer, and resuming makes a new one. */
	static void pauseStopsTheAdTimer(ActivityController<?> screen) throws Exception {
		// The screen's private timer field is read by reflection before the pause, so the check
		// applies to that same object.
		Field field = screen.get().getClass().getDeclaredField("timer");
		field.setAccessible(true);
		Timer timer = (Timer) field.get(screen.get());
		screen.pause();
		try {
			// A cancelled Timer throws IllegalStateException on schedule, so reaching fail means
			// the pause did not cancel it.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			fail("the ad timer goes on after a pause");
		} catch (IllegalStateException cancelled) {
		}
		screen.resume();
		// After resume the field holds a different Timer, because a cancelled one cannot be
		// reused.
		assertNotSame(timer, field.get(screen.get()));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
