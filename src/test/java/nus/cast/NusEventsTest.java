/*
 * Tests the event screens NUS and NUSTab in their modes (NUS.url_default picks which list loads),
 * their filter, refresh and return menu items, the side menu, error messages, and the ParserAPIs
 * methods for events, years, departments and dates. signedIn reproduces the app's order: it stores
 * a token, marks the sign-in as done, starts the home screen, sets the mode and only then starts
 * the event screen. Both url_default and login_success are static, so each test sets what it
 * relies on. Where a test needs other data, it starts an ApiServer with that JSON and routes the
 * app to it mid-test.
 */
package nus.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import nus.cast.parsers.ParserAPIs;
import nus.cast.representations.NUSEvent;
import nus.cast.representations.Year;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.api.ApiServer;
import stub.api.LocalRouting;

public class NusEventsTest extends Harness {

	/**
	 * The placeholders are ID, title, image base name, MP4 base name and year, in that order.
	 * Every event falls on the same month, day and time of the given year.
	 */
	private static final String EVENT = "{\"ID\":\"%s\",\"FileTitle\":\"%s\",\"Image\":\"%s.jpg\",\"MP4\":\"http://media.example/%s.mp4\","
			+ "\"Presenter\":\"P\",\"StartDate_js\":\"%s-05-02T14:30:00\",\"Venue\":\"V\",\"HitCount\":\"1\",\"Department\":\"Arts\"}";

	/** Signs in, and opens the home screen and then the events in that mode, as the app does. */
	private <T extends Activity> T signedIn(Class<T> screen, int mode) throws Exception {
		return signedIn(screen, mode, null);
	}

	/** The same, against a stand-in with the given data. */
	private <T extends Activity> T signedIn(Class<T> screen, int mode, String data) throws Exception {
		storeToken(signIn("alice", "alice-pass"));
		if (data != null) {
			LocalRouting.routeTo(ApiServer.start(data).port());
		}
		LauncherActivity.login_success = true;
		start(NUScastActivity.class, null);
		NUS.url_default = mode;
		return start(screen, null);
	}

	/**
	 * NUS keeps its events in nusevents_list, and every other screen here uses pubevents_list.
	 */
	private static AdapterView<?> list(Activity screen) {
		return (AdapterView<?>) screen.findViewById(screen instanceof NUS ? R.id.nusevents_list : R.id.pubevents_list);
	}

	/**
	 * Waits until the row count matches, then checks titles up to the first null. An array of
	 * nulls therefore checks only the count.
	 */
	private static void shows(final Activity screen, final String... titles) throws Exception {
		until(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() == titles.length);
		for (int i = 0; i < titles.length && titles[i] != null; i++) {
			AdapterView<?> list = list(screen);
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.event_title);
			assertEquals(titles[i], title.getText().toString());
		}
	}

	/**
	 * The menu item opens a choice dialog, and the item is picked by its index in that dialog.
	 */
	private static void pick(Activity screen, int menuItem, int item) {
		shadowOf(screen).clickMenuItem(menuItem);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void nusEventsListTheTopEventsFilterRefreshReturnAndOpenAnEvent() throws Exception {
		NUS screen = signedIn(NUS.class, 0);
		String longTitle = "Faculty Town Hall on Curriculum Renewal, Research Directions and Student Life in 2012";
		// Titles longer than 57 characters show the first 57 followed by "...".
		String cut = longTitle.substring(0, 57) + "...";
		shows(screen, cut, "Engineering Design Showcase", "Welcome Address by the Dean",
				"Staff Seminar: Safety Practices in Laboratories and Workshops Across the Engineering Faculty".substring(0, 57) + "...");
		AdapterView<?> list = list(screen);
		TextView date = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.event_date);
		assertEquals(ParserAPIs.get_date("2012-10-15"), date.getText().toString());

		// Department item 1 narrows the list to two events. Refresh keeps that filter, year item 0
		// replaces it with another pair, and return1 restores all four.
		pick(screen, R.id.department, 1);
		shows(screen, "Staff Seminar: Safety Practices in Laboratories and Workshops Across the Engineering Faculty".substring(0, 57) + "...",
				"Engineering Design Showcase");
		shadowOf(screen).clickMenuItem(R.id.refresh1);
		shows(screen, "Staff Seminar: Safety Practices in Laboratories and Workshops Across the Engineering Faculty".substring(0, 57) + "...",
				"Engineering Design Showcase");
		pick(screen, R.id.year, 0);
		shows(screen, cut, "Engineering Design Showcase");
		shadowOf(screen).clickMenuItem(R.id.return1);
		shows(screen, cut, "Engineering Design Showcase", "Welcome Address by the Dean",
				"Staff Seminar: Safety Practices in Laboratories and Workshops Across the Engineering Faculty".substring(0, 57) + "...");

		// The extras carry the full, uncut title. The image URL is built from the event ID, the
		// date is get_date's day plus a space and the time, and NUS events use Flag "1".
		list(screen).performItemClick(null, 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Public_Description.class.getName(), open.getComponent().getClassName());
		assertEquals("n2", open.getStringExtra("ID"));
		assertEquals(longTitle, open.getStringExtra("Title"));
		assertEquals("http://media.campus.example/NUSEvents/NUSEventPics/n2.jpg", open.getStringExtra("Image"));
		assertEquals(ParserAPIs.get_date("2012-10-15") + " 09:00", open.getStringExtra("Date"));
		assertEquals("340", open.getStringExtra("HitCount"));
		assertEquals("1", open.getStringExtra("Flag"));
	}

	@Test
	public void aPickThatMatchesNothingSaysSo() throws Exception {
		NUS screen = signedIn(NUS.class, 0);
		shows(screen, new String[4]);
		// The app is rerouted only after the first load, so only the department pick meets the
		// empty "{}" data.
		LocalRouting.routeTo(ApiServer.start("{}").port());
		pick(screen, R.id.department, 0);
		until(() -> text(screen, R.id.loading_textView).equals("There are no events in this category."));
	}

	@Test
	public void publicEventsShowThisYearsEventsElseTheFixedYearsAndOpenAsPublic() throws Exception {
		// The year comes from Calendar, so the first event always falls in the current year
		// whenever the test runs.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		NUS screen = signedIn(NUS.class, 3, "{\"publicEvents\":[" + String.format(EVENT, "a", "This year", "a", "a", year) + ","
				+ String.format(EVENT, "b", "Fixed year", "b", "b", 2012) + "]}");
		shows(screen, "This year");
		list(screen).performItemClick(null, 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals("http://media.campus.example/PublicEvents/PublicEventPics/a.jpg", open.getStringExtra("Image"));
		// Public events open with Flag "2" and take their image from the public events folder.
		assertEquals("2", open.getStringExtra("Flag"));

		// Now only the fixed-year event is served. Return reloads the list and, with nothing in
		// the current year, shows the older event.
		LocalRouting.routeTo(ApiServer.start("{\"publicEvents\":[" + String.format(EVENT, "b", "Fixed year", "b", "b", 2012) + "]}").port());
		shadowOf(screen).clickMenuItem(R.id.return1);
		shows(screen, "Fixed year");
	}

	@Test
	public void topPublicEventsComeMostHitsFirstWithTheOneRefreshItem() throws Exception {
		NUS screen = signedIn(NUS.class, 4);
		shows(screen, "Open Day Keynote", "Robotics Exhibition Walkthrough",
				"Public Lecture: How Search Engines Rank the Pages You Read Every Single Day of the Week".substring(0, 57) + "...",
				"Bridges of the Future",
				"Alumni Evening Panel on Careers in Computing, Startups, Research and Public Service".substring(0, 57) + "...");
		// Menu item 111 reloads mode 4. The new String[5] checks only that five rows come back.
		shadowOf(screen).clickMenuItem(111);
		shows(screen, new String[5]);
		unreachable();
		shadowOf(screen).clickMenuItem(111);
		until(() -> text(screen, R.id.loading_textView).equals("Connection Error"));
	}

	@Test
	public void onAPhoneNusTabCutsMidLengthTitlesRefreshSaysWhenTheApiIsGoneAndPausingStopsTheAdPolls() throws Exception {
		storeToken(signIn("alice", "alice-pass"));
		NUS.url_default = 4;
		ActivityController<NUSTab> c = Robolectric.buildActivity(NUSTab.class).setup();
		// On a phone-sized NUSTab, the 31-character title is cut to 27 plus "...", while the
		// 16-character one stays whole. The nulls skip checking the last three titles.
		shows(c.get(), "Open Day Keynote", "Robotics Exhibition Walkthrough".substring(0, 27) + "...", null, null, null);
		pauseStopsTheAdTimer(c);
		unreachable();
		shadowOf(c.get()).clickMenuItem(111);
		until(() -> text(c.get(), R.id.loading_textView).equals("Connection Error"));
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp")
	public void onATabletTheHomeScreenOpensNusTabWhoseGridCutsTitles() throws Exception {
		storeToken(signIn("alice", "alice-pass"));
		LauncherActivity.login_success = true;
		NUScastActivity home = start(NUScastActivity.class, null);
		home.findViewById(R.id.button_signin).performClick();
		// With tablet qualifiers, the sign-in button starts the nus.cast.NUSTab action instead of
		// nus.cast.NUS.
		assertEquals("nus.cast.NUSTab", shadowOf(home).getNextStartedActivity().getAction());
		NUSTab screen = start(NUSTab.class, null);
		shows(screen, "Faculty Town Hall on Curriculum Renewal, Research Directions and Student Life in 2012".substring(0, 57) + "...",
				"Engineering Design Showcase", "Welcome Address by the Dean",
				"Staff Seminar: Safety Practices in Laboratories and Workshops Across the Engineering Faculty".substring(0, 57) + "...");
	}

	@Test
	public void theSideMenuShowsAndHidesAndSwitchesScreens() throws Exception {
		NUS screen = signedIn(NUS.class, 0);
		// android.R.id.home toggles the sliding menu, opening it here and closing it again at the
		// end.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.getSlidingMenu().isMenuShowing());
		AdapterView<?> menu = (AdapterView<?>) screen.findViewById(R.id.listview1);
		menu.performItemClick(null, 1, 1);
		assertEquals("nus.cast.OpenWebcasts", shadowOf(screen).getNextStartedActivity().getAction());
		menu.performItemClick(null, 2, 2);
		assertEquals("nus.cast.ModuleWebcasts", shadowOf(screen).getNextStartedActivity().getAction());
		// Position 4 sets url_default to 4, starts NUS again and finishes the current screen.
		menu.performItemClick(null, 5, 5);
		assertEquals("nus.cast.Bookmarks", shadowOf(screen).getNextStartedActivity().getAction());
		menu.performItemClick(null, 4, 4);
		assertEquals(4, NUS.url_default);
		assertEquals("nus.cast.NUS", shadowOf(screen).getNextStartedActivity().getAction());
		assertTrue(screen.isFinishing());
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertFalse(screen.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void withoutAConnectionOrAnApiTheScreenSaysSo() throws Exception {
		offline();
		// The text is read right after start, without until, so the message must already be set by
		// then.
		assertEquals("No Internet Connection", text(signedIn(NUS.class, 0), R.id.loading_textView));
	}

	@Test
	public void anUnreachableApiGivesAConnectionError() throws Exception {
		// signIn runs before unreachable, so the token is obtained while the API still answers.
		String token = signIn("alice", "alice-pass");
		unreachable();
		storeToken(token);
		NUS screen = start(NUS.class, null);
		until(() -> text(screen, R.id.loading_textView).equals("Connection Error"));
	}

	@Test
	public void eventParsingSkipsIncompleteEntriesAndYearsUpTo2009() {
		// The middle entry lacks its fields and is skipped, but entries after it are still parsed.
		ArrayList<NUSEvent> events = ParserAPIs.parseTop25Events("{\"Results\":[" + String.format(EVENT, "a", "A", "a", "a", 2013)
				+ ",{\"ID\":\"x\"}," + String.format(EVENT, "b", "B", "b", "b", 2014) + "]}");
		assertEquals(2, events.size());
		assertEquals("B", events.get(1).getFileTitle());
		assertEquals("2014-05-02T14:30:00", events.get(1).getStartDate());
		// The year 2009 is dropped and 2010 kept, so one year comes back.
		ArrayList<Year> years = ParserAPIs.parseYear("{\"Results\":[{\"Title\":\"2009\"},{\"Title\":\"2010\"}]}");
		assertEquals(1, years.size());
		assertEquals("2010", years.get(0).getTitle());
		// The empty object in Results is ignored, leaving only the titled department.
		assertEquals("Arts", ParserAPIs.parseDepartment("{\"Results\":[{\"Title\":\"Arts\"},{}]}").get(0).getTitle());
	}

	@Test
	public void getDateGivesTheDayInTheCampusTimeZone() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// In this zone a one-digit day is followed by a space, so both results are eleven
			// characters long.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
			assertEquals("9 Mar 2014 ", ParserAPIs.get_date("2014-03-09"));
			assertEquals("10 Mar 2014", ParserAPIs.get_date("2014-03-10"));
		} finally {
			// The default zone is process-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}
}
