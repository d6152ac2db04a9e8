package nus.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends Harness {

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

	@Test
	public void aTapOnTheSplashGoesHomeAtOnce() {
		LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
		launcher.findViewById(R.id.splash_image).performClick();
		Intent home = shadowOf(launcher).getNextStartedActivity();
		assertEquals(NUScastActivity.class.getName(), home.getComponent().getClassName());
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
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/api/login/?apikey=YOUR_API_KEY&url=nuscast%3A%2F%2Flogin"));

		String token = signIn("alice", "alice-pass");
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
