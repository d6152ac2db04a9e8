/*
 * Tests the start-up path: LauncherActivity checks any stored token and hands over to
 * NUScastActivity, which shows a signed-in or signed-out home screen.
 * LauncherActivity.login_success is static and carries the check's outcome to the assertions.
 * Signing in goes through a WebView, whose callback URL delivers the token. The app stores that
 * token in shared preferences and restarts the launcher to validate it. One test puts a delaying
 * HTTP relay in front of the API server to show that a tap on the splash skips the wait.
 */
package nus.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.api.LocalRouting;

public class LaunchTest extends Harness {

	/**
	 * The launcher must start the home screen and finish itself. The home screen is then started
	 * with the launcher's own intent, so it sees whatever extras the launcher set.
	 */
	private NUScastActivity launchToHome() throws Exception {
		LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
		Intent home = nextStarted();
		assertEquals(NUScastActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		return start(NUScastActivity.class, home);
	}

	@Test
	public void withNoTokenTheSplashLeadsToTheHomeScreenSignedOut() throws Exception {
		NUScastActivity home = launchToHome();
		assertFalse(LauncherActivity.login_success);
		assertEquals("Sign in", text(home, R.id.button_signin));
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_guest).getVisibility());
	}

	/** Puts the stand-in behind a network that answers each request 200 ms late. */
	static void slowNetwork() throws Exception {
		// Port 0 asks the system for a free loopback port. A backlog of 0 lets the system choose
		// its default.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		HttpClient client = HttpClient.newHttpClient();
		// Each request waits 200 ms, then is forwarded with the same path and query to server's
		// port. The relay always answers 200 with the fetched body, so any status or header from
		// the server is not passed on.
		slow.createContext("/", ex -> {
			try {
				Thread.sleep(200);
				byte[] body = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + ex.getRequestURI())).build(),
						HttpResponse.BodyHandlers.ofByteArray()).body();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			} catch (InterruptedException e) {
				// HttpHandler.handle may throw only IOException, so the interrupt is wrapped.
				throw new IOException(e);
			}
			ex.close();
		});
		slow.start();
		// The relay's port goes to LocalRouting.routeTo, the same call other tests use to switch
		// the app to another server.
		LocalRouting.routeTo(slow.getAddress().getPort());
	}

	@Test
	public void aTapOnTheSplashGoesHomeWithoutTheDelayOnceTheTokenIsChecked() throws Exception {
		storeToken(signIn("alice", "alice-pass"));
		slowNetwork();
		LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
		// Every request now takes at least 200 ms, and the tap must bring up the home intent
		// within 2000 ms.
		long tapped = System.currentTimeMillis();
		launcher.findViewById(R.id.splash_image).performClick();
		Intent home = nextStarted();
		assertTrue(System.currentTimeMillis() - tapped < 2000);
		assertEquals("Welcome, Alice Tan", text(start(NUScastActivity.class, home), R.id.textView_welcome));
	}

	@Test
	public void aValidTokenSignsInAndTheHomeScreenGreetsTheUserAndLeadsToTheEvents() throws Exception {
		storeToken(signIn("alice", "alice-pass"));
		NUScastActivity home = launchToHome();
		assertTrue(LauncherActivity.login_success);
		assertEquals("Welcome, Alice Tan", text(home, R.id.textView_welcome));
		assertEquals(View.GONE, home.findViewById(R.id.button_guest).getVisibility());
		home.findViewById(R.id.button_signin).performClick();
		assertEquals("nus.cast.NUS", shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void aTokenTheServiceNeverIssuedLeavesTheUserSignedOut() throws Exception {
		// This value is shaped like a token but was never returned by signIn, so validating it
		// must fail.
		storeToken("0123456789ABCDEF0123456789ABCDEF");
		NUScastActivity home = launchToHome();
		assertFalse(LauncherActivity.login_success);
		assertEquals("Sign in", text(home, R.id.button_signin));
	}

	@Test
	public void signingInStoresTheTokenOfTheReturnUrlAndValidatesItByANewLaunch() throws Exception {
		NUScastActivity home = start(NUScastActivity.class, null);
		home.findViewById(R.id.button_signin).performClick();
		WebView page = (WebView) home.findViewById(R.id.webView_signin);
		assertEquals(View.VISIBLE, page.getVisibility());
		// The callback scheme is URL-encoded into the url parameter of the login page.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/api/login/?apikey=YOUR_API_KEY&url=nuscast%3A%2F%2Flogin"));

		String token = signIn("alice", "alice-pass");
		// True means the app handles the callback itself instead of letting the WebView load it.
		// The token is saved under the key "abc", and the launcher is started again to validate
		// it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nuscast://login?token=" + token));
		assertEquals(token, context().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("abc", null));
		assertEquals(LauncherActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void goingOnAsAGuestOpensGuestTab() {
		NUScastActivity home = start(NUScastActivity.class, null);
		home.findViewById(R.id.button_guest).performClick();
		assertEquals(GuestTab.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
