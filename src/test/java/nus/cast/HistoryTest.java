/*
 * Tests the video description screen, the viewing history built from it, and the Bookmarks_Db
 * class behind that history, all under Robolectric through the helpers Harness provides. Each
 * start of Public_Description with a video intent adds that video to the history, so later tests
 * start the screen several times before opening Bookmarks or BookmarksTab. The list screens load
 * asynchronously, so rows are read only after their adapter is set. The last test drives
 * Bookmarks_Db directly to pin down its insert checks, its ordering and deleteAll.
 */
package nus.cast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class HistoryTest extends Harness {

	/**
	 * Extra keys in the same order as the values built in video(); assertSameVideo walks this
	 * array, so a key added here is compared in every reopen test.
	 */
	static final String[] KEYS = {"ID", "Title", "Image", "MP4", "Presenter", "Venue", "Date", "HitCount", "Flag"};

	/**
	 * The id drives both the title ("Talk " + id) and the MP4 path, so distinct ids give distinct
	 * rows. HitCount is always "42" and Image is always empty.
	 */
	static Intent video(String id, String venue, String date, String flag) {
		Intent i = new Intent(context(), Public_Description.class);
		String[] v = {id, "Talk " + id, "", "http://media.example/videos/" + id + ".mp4", "Dr. Lee", venue, date, "42", flag};
		for (int k = 0; k < KEYS.length; k++) {
			i.putExtra(KEYS[k], v[k]);
		}
		return i;
	}

	/**
	 * The key is passed as the assertion message, so a failure names the extra that differs.
	 */
	static void assertSameVideo(Intent expected, Intent actual) {
		assertEquals(Public_Description.class.getName(), actual.getComponent().getClassName());
		for (String k : KEYS) {
			assertEquals(k, expected.getStringExtra(k), actual.getStringExtra(k));
		}
	}

	/**
	 * The adapter is set only once the history has loaded, so rows are read after until sees it.
	 */
	static AbsListView loaded(Activity a, int id) throws Exception {
		AbsListView list = (AbsListView) a.findViewById(id);
		until(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * getView is given a null convertView, so a fresh row is inflated on each call instead of
	 * reusing one.
	 */
	static String row(AbsListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void theVideoScreenShowsTheVideoAndPlayHandsTheMp4ToAnOutsidePlayer() {
		Public_Description screen = start(Public_Description.class, video("v1", "Hall 1", "9 Mar 2026  14:30", "2"));
		assertEquals("Talk v1", text(screen, R.id.desc_title));
		assertEquals("Presenter: Dr. Lee", text(screen, R.id.desc_presenter));
		assertEquals("Venue: Hall 1", text(screen, R.id.desc_venue));
		assertEquals("Date: 9 Mar 2026  14:30", text(screen, R.id.desc_date));
		assertEquals("Views: 42", text(screen, R.id.desc_hitcount));
		screen.findViewById(R.id.button_play).performClick();
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.parse("http://media.example/videos/v1.mp4"), play.getData());
		assertEquals("video/*", play.getType());
	}

	@Test
	public void anEmptyValueHidesItsLineAndWithNoPlayerTheDownloadAlertShows() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Public_Description screen = start(Public_Description.class, video("v1", "", "", "4"));
		assertEquals(View.GONE, screen.findViewById(R.id.desc_venue).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.desc_date).getVisibility());
		screen.findViewById(R.id.button_play).performClick();
		assertEquals("Download Video Player", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void historyListsViewedVideosNewestFirstWithTheirTypeAndATapReopensOne() throws Exception {
		// Trace: the videos are viewed with flags 2, 1, 3, 4, so reading newest first gives 4, 3,
		// 1, 2, which must map to the labels below.
		String[] flags = {"2", "1", "3", "4"};
		Intent[] viewed = new Intent[4];
		for (int i = 0; i < 4; i++) {
			start(Public_Description.class, viewed[i] = video("v" + i, "Hall", "10 Mar 2026 09:00", flags[i]));
		}
		Bookmarks history = start(Bookmarks.class, null);
		AbsListView list = loaded(history, R.id.listView_bookmarks);
		// Label order gives the flag-to-type mapping: 4 is Module, 3 is Open, 1 is Nus and 2 is
		// Public.
		String[] labels = {"Module", "Open", "Nus", "Public"};
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], row(list, i, R.id.textView_type));
		}
		// Position 1 is the second-newest entry, which is viewed[2] and not viewed[1].
		shadowOf(list).performItemClick(1);
		assertSameVideo(viewed[2], shadowOf(history).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp")
	public void onATabletHistoryShowsTheTypeUnderTheDateAndATapReopensTheVideo() throws Exception {
		Intent older = video("v1", "Hall", "10 Mar 2026 09:00", "1");
		start(Public_Description.class, older);
		// The newer entry has an empty date, so its row shows the type alone.
		start(Public_Description.class, video("v2", "Hall", "", "2"));
		BookmarksTab history = start(BookmarksTab.class, null);
		AbsListView grid = loaded(history, R.id.pubevents_list);
		// Row 0 is the newer, dateless video. Row 1 shows the date without its time, keeping the
		// trailing space, then a newline and the type.
		assertEquals("Public", row(grid, 0, R.id.event_date));
		assertEquals("10 Mar 2026 \nNus", row(grid, 1, R.id.event_date));
		// Position 1 is the older video, so it is the one that must be reopened.
		shadowOf(grid).performItemClick(1);
		assertSameVideo(older, shadowOf(history).getNextStartedActivity());
	}

	@Test
	public void onAPhoneTheHistoryGridCutsAMidLengthTitleTo27Characters() throws Exception {
		start(Public_Description.class, video("on a Title of Forty-One Characters", "Hall", "", "2"));
		AbsListView grid = loaded(start(BookmarksTab.class, null), R.id.pubevents_list);
		// The full title is "Talk " plus the id, 39 characters. The grid keeps the first 27 and
		// appends "...".
		assertEquals("Talk on a Title of Forty-On...", row(grid, 0, R.id.event_title));
	}

	@Test
	public void withNoHistoryTheScreenSaysSo() throws Exception {
		Bookmarks history = start(Bookmarks.class, null);
		until(() -> text(history, R.id.loading_textView).equals("There are no bookmarked videos."));
	}

	@Test
	public void theDatabaseRefusesRowsWithoutTitleOrMp4ListsNewestFirstAndDeletesAll() {
		Bookmarks_Db db = new Bookmarks_Db(context()).openToWrite();
		// A null Title or a null MP4 makes insert return -1, and nothing is stored.
		assertEquals(-1, db.insert("x", null, "", "m.mp4", "", "", "", "", "2"));
		assertEquals(-1, db.insert("x", "T", "", null, "", "", "", "", "2"));
		for (String id : new String[] {"a", "b", "c"}) {
			db.insert(id, "T", "", "m.mp4", "", "", "", "", "2");
		}
		Cursor c = db.queueAll();
		StringBuilder order = new StringBuilder();
		while (c.moveToNext()) {
			// Column 1 holds the first value passed to insert. The order "cba" shows queueAll
			// returns the newest row first.
			order.append(c.getString(1));
		}
		c.close();
		assertEquals("cba", order.toString());
		// deleteAll returns the number of rows removed, which is 3 here. The two refused inserts
		// added none.
		assertEquals(3, db.deleteAll());
		assertEquals(0, db.queueAll().getCount());
		db.close();
	}
}
