/*
 * Robolectric tests of the ad banner, its dialog and the support dialog, run against the local API
 * server that Harness starts. Each screen test signs in for a token and builds NUS. It waits with
 * until() for the background loads and reads the latest dialog through ShadowDialog. The parser
 * checks call AdParsers directly with hand-built JSON from ad(), so they need no screen.
 */
package nus.cast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import nus.cast.parsers.AdParsers;
import nus.cast.representations.IvleAds;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AdsSupportTest extends Harness {

	/**
	 * NUS keeps a private static flag_null across tests in the same process. Resetting it by
	 * reflection stops an earlier test's value from leaking in.
	 */
	@Before
	public void clearNusError() throws Exception {
		Field f = NUS.class.getDeclaredField("flag_null");
		f.setAccessible(true);
		f.set(null, false);
	}

	static ActivityController<NUS> nus() throws Exception {
		// Signs in on the server and stores the issued token where the app reads it, so NUS loads
		// as a signed-in user.
		storeToken(signIn("alice", "alice-pass"));
		ActivityController<NUS> c = Robolectric.buildActivity(NUS.class).setup();
		// setup() returns before the events arrive, so the adapter appearing on the list marks the
		// first load as done.
		until(() -> ((ListView) c.get().findViewById(R.id.nusevents_list)).getAdapter() != null);
		return c;
	}

	static String ad(String name, String type) {
		// One ad object with the keys AdParsers reads. For example, ad("one", "Android") has Title
		// one, Type Android, Description "About one", and a Url built from the name.
		return "{\"Title\":\"" + name + "\",\"Url\":\"http://" + name + ".example/\",\"Type\":\"" + type + "\",\"Description\":\"About " + name + "\"}";
	}

	static String label(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void theNusBannerShowsTheFirstAdWhoseDialogOpensThePlayStoreAndClosesOnLeaving() throws Exception {
		ActivityController<NUS> c = nus();
		NUS n = c.get();
		// The banner title appears only after the ad task ends, so the test waits for it before
		// tapping.
		until(() -> text(n, R.id.ads_title).equals("Campus Webcasts"));
		n.findViewById(R.id.ads_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Campus Webcasts", shadowOf(d).getTitle());
		assertEquals("Watch lectures on the go", label(d, R.id.textView_al_set));
		assertEquals("Cancel", label(d, R.id.button_No));
		// Cancel closes the dialog, and a second tap on the banner opens a fresh one.
		d.findViewById(R.id.button_No).performClick();
		assertFalse(d.isShowing());
		n.findViewById(R.id.ads_layout).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("PlayStore", label(d, R.id.button_Yes));
		// The button starts a VIEW intent for the ad's URL but leaves the dialog open; only
		// pausing the activity closes it.
		d.findViewById(R.id.button_Yes).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.edu/webcasts", view.getDataString());
		assertTrue(d.isShowing());
		c.pause();
		assertFalse(d.isShowing());
	}

	@Test
	public void anEmptyFeedKeepsTheBannerAndANonAndroidAdOffersMoreDetailsClosingOnlyOnceOpened() throws Exception {
		AdLoader loader = new AdLoader(Robolectric.setupActivity(Activity.class));
		TextView banner = new TextView(context());
		banner.setText("Earlier ad");
		// An empty Results array gives an empty list, and DisplayAds keeps the text already on the
		// banner.
		loader.DisplayAds(banner, AdParsers.parseAds("{\"Results\":[]}"));
		assertEquals("Earlier ad", banner.getText().toString());
		// Lower-case android does not match the Android type, so this ad gets More Details; the
		// type match is case-sensitive.
		loader.DisplayDialog(AdParsers.parseAds("{\"Results\":[" + ad("news", "android") + "]}"));
		Dialog d = ShadowDialog.getLatestDialog();
		// AdCloseDialog called before any button press leaves the dialog open; after the button
		// has opened the link, the same call closes it.
		loader.AdCloseDialog();
		assertTrue(d.isShowing());
		assertEquals("More Details", label(d, R.id.button_Yes));
		d.findViewById(R.id.button_Yes).performClick();
		assertEquals("http://news.example/", nextStarted().getDataString());
		loader.AdCloseDialog();
		assertFalse(d.isShowing());
	}

	@Test
	public void aTapOnABannerWithNoAdDoesNothing() throws Exception {
		// Nothing listens on the routed port, so the ad request fails. The test waits until the ad
		// image is visible again, meaning the request has ended, then checks that a tap opens no
		// dialog.
		unreachable();
		GuestTab g = start(GuestTab.class, null);
		until(() -> g.findViewById(R.id.ads_image).getVisibility() == View.VISIBLE);
		g.findViewById(R.id.ads_layout).performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void onlyTheFirstAdIsReadAndAMissingFieldOrMalformedFeedGivesNone() {
		// Two ads in Results still give one item, the first. "error" below is what a failed
		// request hands to the parser, per ShowAds.
		ArrayList<IvleAds> ads = AdParsers.parseAds("{\"Results\":[" + ad("one", "Android") + "," + ad("two", "Web") + "]}");
		assertEquals(1, ads.size());
		IvleAds a = ads.get(0);
		assertEquals(Arrays.asList("one", "http://one.example/", "Android", "About one"),
				Arrays.asList(a.getTitle(), a.getURL(), a.getType(), a.getDescription()));
		assertTrue(AdParsers.parseAds("{\"Results\":[" + ad("one", "Android").replace("\"Url\"", "\"Link\"") + "]}").isEmpty());
		assertTrue(AdParsers.parseAds("error").isEmpty());
	}

	@Test
	public void supportFromTheSideMenuDialsMailsAndShowsTheLinks() throws Exception {
		NUS n = nus().get();
		// Home opens the sliding menu. The wait covers the menu list being laid out with at least
		// seven rows, and row 6 is support.
		shadowOf(n).clickMenuItem(android.R.id.home);
		ListView rows = (ListView) n.findViewById(R.id.listview1);
		until(() -> rows.getChildCount() > 6);
		shadowOf(rows).performItemClick(6);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Nuscast SUPPORT", shadowOf(d).getTitle());
		// The call button gives a DIAL intent, so nothing is dialled without the user. Mail is
		// wrapped in a chooser, so the SEND intent is read from its EXTRA_INTENT.
		d.findViewById(R.id.button_call).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:(+00)55501000", call.getDataString());
		d.findViewById(R.id.button_email).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@helpdesk.example", "android@appteam.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The support page is HTML loaded as data into the dialog's WebView, so each link is
		// checked as text ending in </a>.
		String page = shadowOf((WebView) d.findViewById(R.id.webView_support)).getLastLoadData().data;
		for (String app : new String[] {"id=nus.cast>Google Play", ">Around NUS", ">NUS IVLE", ">NUS NextBus", ">NUS Survey"}) {
			assertTrue(app, page.contains(app + "</a>"));
		}
	}
}
