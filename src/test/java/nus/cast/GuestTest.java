/*
 * Robolectric tests of GuestTab in both modes, run against the local API server loaded with
 * stubs/sample-data.json. The expected grids are derived from the same file: ofYear sorts a year's
 * public events, and grid waits for the GridView adapter, then reads the IDs in display order.
 * Menu items are clicked through the shadow activity, and list dialogs are answered by pick. Some
 * tests start a second server with edited data, or change device qualifiers, to reach the
 * fallback, offline and tablet cases.
 */
package nus.cast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

import nus.cast.parsers.ParserAPIs;
import nus.cast.representations.NUSEvent;

import org.json.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.api.ApiServer;
import stub.api.LocalRouting;

public class GuestTest extends Harness {

	/**
	 * The current year when the class loads; the sample data may have no events in it.
	 */
	static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

	static JSONObject data() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sample-data.json"))));
	}

	/** IDs of the sample's public events of a year, newest first. */
	static List<String> ofYear(String year) throws Exception {
		// Reverse key order puts the greatest StartDate_js first. Events that share a start string
		// keep only the last ID put.
		TreeMap<String, String> byDate = new TreeMap<>(Collections.reverseOrder());
		JSONArray a = data().getJSONArray("publicEvents");
		for (int i = 0; i < a.length(); i++) {
			JSONObject e = a.getJSONObject(i);
			if (e.getString("StartDate_js").startsWith(year)) byDate.put(e.getString("StartDate_js"), e.getString("ID"));
		}
		return new ArrayList<>(byDate.values());
	}

	static List<String> grid(GuestTab g) throws Exception {
		GridView v = (GridView) g.findViewById(R.id.pubevents_list);
		// The adapter appearing marks the background load as finished.
		until(() -> v.getAdapter() != null);
		List<String> ids = new ArrayList<>();
		// The guest grid items are NUSEvent objects too; their IDs are collected in display order.
		for (int i = 0; i < v.getCount(); i++) ids.add(((NUSEvent) v.getItemAtPosition(i)).getID());
		return ids;
	}

	static void pick(String title, int item) {
		// The dialog title is checked before clicking, so a wrong dialog fails the test instead of
		// being answered.
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(title, d.getTitle());
		d.clickOnItem(item);
	}

	@Test
	public void thisYearsEventsFillTheGridAndDepartmentYearRefreshAndReturnReloadIt() throws Exception {
		// When the sample has no public events this year, GuestTab shows 2012, so the expected
		// first grid falls back the same way.
		List<String> first = ofYear(YEAR).isEmpty() ? ofYear("2012") : ofYear(YEAR);
		GuestTab g = start(GuestTab.class, null);
		assertEquals(first, grid(g));
		shadowOf(g).clickMenuItem(R.id.department);
		pick("Pick a Department", 1); // Computing, Engineering
		assertEquals(Arrays.asList("p4", "p3"), grid(g));
		shadowOf(g).clickMenuItem(R.id.year);
		pick("Pick a Year", 0); // 2012, 2026
		assertEquals(Arrays.asList("p2", "p3"), grid(g));
		// Refresh repeats the current department and year query. Return goes back to the
		// unfiltered first grid, and a refresh after that stays there.
		shadowOf(g).clickMenuItem(R.id.refresh1);
		assertEquals(Arrays.asList("p2", "p3"), grid(g));
		shadowOf(g).clickMenuItem(R.id.return1);
		assertEquals(first, grid(g));
		shadowOf(g).clickMenuItem(R.id.refresh1);
		assertEquals(first, grid(g));
	}

	@Test
	public void aYearWithoutEventsFallsBackTo2012AndRefreshRepeatsThatQuery() throws Exception {
		// Builds a data set without this year's events and serves it from its own server, so
		// GuestTab has to fall back.
		JSONObject data = data();
		JSONArray all = data.getJSONArray("publicEvents"), kept = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (!all.getJSONObject(i).getString("StartDate_js").startsWith(YEAR)) kept.put(all.get(i));
		}
		ApiServer other = ApiServer.start(data.put("publicEvents", kept).toString());
		try {
			// routeTo points the app at the new port. The finally block stops that server, and
			// Harness routes back to the shared one before the next test.
			LocalRouting.routeTo(other.port());
			GuestTab g = start(GuestTab.class, null);
			assertEquals(ofYear("2012"), grid(g));
			shadowOf(g).clickMenuItem(R.id.refresh1);
			assertEquals(ofYear("2012"), grid(g));
		} finally {
			other.stop();
		}
	}

	@Test
	public void topPublicEventsShowMostHitsFirstAndRefreshReloadsThem() throws Exception {
		// Mode 1 is set before the screen is built, because GuestTab reads it on creation.
		Guest.guest_default = 1;
		GuestTab g = start(GuestTab.class, null);
		List<String> top = Arrays.asList("p1", "p4", "p2", "p3", "p5");
		assertEquals(top, grid(g));
		// The top list's refresh is clicked by the raw id 111 rather than an R.id constant.
		shadowOf(g).clickMenuItem(111);
		assertEquals(top, grid(g));
	}

	@Test
	public void theSideMenuSwitchesModesByReopeningGuestTab() throws Exception {
		GuestTab g = start(GuestTab.class, null);
		grid(g);
		// Home opens the sliding menu. Tapping the row of the mode already shown does nothing,
		// while the other row sets the mode, starts a new GuestTab and finishes this one.
		shadowOf(g).clickMenuItem(android.R.id.home);
		assertTrue(g.getSlidingMenu().isMenuShowing());
		ListView rows = (ListView) g.findViewById(R.id.listview1);
		rows.performItemClick(null, 0, 0);
		assertFalse(g.isFinishing());
		rows.performItemClick(null, 1, 1);
		assertEquals(1, Guest.guest_default);
		Intent again = nextStarted();
		assertEquals(GuestTab.class.getName(), again.getComponent().getClassName());
		assertTrue(g.isFinishing());
		// The started intent is built into a real activity to check the switch from mode 1 back to
		// 0 the same way.
		GuestTab top = start(GuestTab.class, again);
		grid(top);
		((ListView) top.findViewById(R.id.listview1)).performItemClick(null, 0, 0);
		assertEquals(0, Guest.guest_default);
		assertTrue(top.isFinishing());
	}

	@Test
	@Config(qualifiers = "sw600dp-w600dp-h960dp-port")
	public void onASevenInchTabletTheSideMenuStaysAfterTurning() throws Exception {
		// Built through a controller so that configurationChange can recreate it after the
		// qualifiers turn to landscape.
		ActivityController<GuestTab> c = Robolectric.buildActivity(GuestTab.class).setup();
		grid(c.get());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		shadowOf(c.get()).clickMenuItem(android.R.id.home);
		// isShown needs the list and all its parents to be visible, so this confirms the menu is
		// open on the new layout.
		assertTrue(c.get().findViewById(R.id.listview1).isShown());
	}

	@Test
	@Config(qualifiers = "sw600dp-w600dp-h960dp")
	public void onASevenInchTabletStartedOfflineTurningLeavesTheGridEmpty() throws Exception {
		offline();
		for (Class<? extends Activity> screen : Arrays.asList(GuestTab.class, NUSTab.class)) {
			// Each screen's private static events field is nulled by reflection before that screen
			// is built.
			Field events = screen.getDeclaredField("events");
			events.setAccessible(true);
			events.set(null, null); // nothing loaded yet, as in a new process
			RuntimeEnvironment.setQualifiers("+port");
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
			RuntimeEnvironment.setQualifiers("+land");
			c.configurationChange();
			// The progress bar turning invisible marks the end of the offline attempt, after which
			// the grid must still have no adapter.
			until(() -> c.get().findViewById(R.id.loading_progressBar).getVisibility() == View.INVISIBLE);
			assertNull(((GridView) c.get().findViewById(R.id.pubevents_list)).getAdapter());
		}
	}

	@Test
	public void theBannerShowsTheFirstAdAndATapOpensItsDialog() throws Exception {
		GuestTab g = start(GuestTab.class, null);
		grid(g);
		until(() -> text(g, R.id.ads_title).equals("Campus Webcasts"));
		g.findViewById(R.id.ads_layout).performClick();
		assertEquals("Campus Webcasts", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void tappingAnEventOpensItsDescriptionWithThePictureUrlAndFlag2() throws Exception {
		GuestTab g = start(GuestTab.class, null);
		grid(g);
		GridView v = (GridView) g.findViewById(R.id.pubevents_list);
		// The item is read before the tap, so its fields give the expected extras.
		NUSEvent e = (NUSEvent) v.getItemAtPosition(1);
		v.performItemClick(null, 1, 1);
		Intent i = nextStarted();
		assertEquals(Public_Description.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("Flag"));
		// The Image extra is the public pictures path followed by the item's picture name.
		assertEquals("http://media.example/PublicEvents/PublicEventPics/" + e.getImage(), i.getStringExtra("Image"));
		// Joining the three extras checks them in one assertion; a mismatch shows as one long
		// string.
		assertEquals(e.getID() + e.getFileTitle() + e.getMP4(),
				i.getStringExtra("ID") + i.getStringExtra("Title") + i.getStringExtra("MP4"));
		String d = e.getStartDate();
		// The Date extra uses the same form PushNotification builds: the day part through
		// get_date, a space, then HH:mm.
		assertEquals(ParserAPIs.get_date(d.substring(0, 10)) + " " + d.substring(11, 16), i.getStringExtra("Date"));
	}

	@Test
	public void offlineTheGuestIsToldThereIsNoInternetConnection() {
		offline();
		GuestTab g = start(GuestTab.class, null);
		assertEquals("No Internet Connection", text(g, R.id.loading_textView));
	}
}
