/*
 * Tests the open webcasts screen: its channel list, search by name, the by-year filter, and
 * opening recordings either from a choice dialog or directly. It also covers the ParserAPIs
 * methods behind these screens. The static helpers recordings, pick, extras and file are reused by
 * ModuleWebcastsTest. Searches swap the list's adapter, so each helper waits on the adapter
 * changing or on the dialog appearing. Failure paths use unreachable, or an ApiServer started with
 * edited sample data.
 */
package nus.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import nus.cast.parsers.ParserAPIs;
import nus.cast.representations.Open_Webcast_Module;
import nus.cast.representations.Open_Webcasts_TitleOnly;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.api.ApiServer;
import stub.api.LocalRouting;

public class OpenWebcastsTest extends Harness {

	OpenWebcasts a;
	ListView lv;

	/**
	 * The screen is started with its action intent, and open waits until the first channel list is
	 * in.
	 */
	void open() throws Exception {
		a = start(OpenWebcasts.class, new Intent("nus.cast.OpenWebcasts"));
		lv = (ListView) a.findViewById(R.id.open_webcasts_list);
		until(() -> lv.getAdapter() != null);
	}

	/**
	 * Each row gives the channel code and its name, and the name includes the recording count in
	 * parentheses.
	 */
	String rows() {
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			s += ((TextView) r.findViewById(R.id.textView_cid)).getText() + " " + ((TextView) r.findViewById(R.id.textView_cname)).getText() + ";";
		}
		return s;
	}

	/**
	 * The wait ends only when a different adapter object is set. A search that reused the same
	 * adapter would never end it.
	 */
	void search(String term, boolean keyboard) throws Exception {
		Object before = lv.getAdapter();
		EditText e = (EditText) a.findViewById(R.id.editText_search);
		e.setText(term);
		if (keyboard) e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		else a.findViewById(R.id.imageButton_search).performClick();
		until(() -> lv.getAdapter() != before);
	}

	/**
	 * Waits for an alert whose title matches, then returns that dialog's view as the list of
	 * recordings.
	 */
	static ListView recordings(String title) throws Exception {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	/**
	 * Clicking the row view itself, not an item click on the list, starts the activity read back
	 * here.
	 */
	static Intent pick(ListView l, int i) throws Exception {
		l.getAdapter().getView(i, null, l).performClick();
		return nextStarted();
	}

	/**
	 * The result is the target's short class name, then each extra after a "|". An absent extra
	 * reads "null", and an empty one reads as nothing.
	 */
	static String extras(Intent i, String... keys) {
		String s = i.getComponent().getShortClassName();
		for (String k : keys) s += "|" + i.getStringExtra(k);
		return s;
	}

	@Test
	public void listShowsEachChannelCodeAndNameWithItsRecordingCount() throws Exception {
		open();
		assertEquals("GE1001 Public Lectures (3);GE1002 Science Talks (0);GE2001 Design Forum (1);", rows());
	}

	@Test
	public void searchMatchesPartOfNamesInAnyCaseAndSaysWhenNothingMatches() throws Exception {
		open();
		search("sCIence", false);
		// Matching ignores case, and matching names are shown upper-cased.
		assertEquals("GE1002 SCIENCE TALKS (0);", rows());
		search("zzz", false);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals("There no modules found for \"zzz\"", text(a, R.id.loading_textView));
		// An empty search term brings back all three channels.
		search("", false);
		assertEquals(3, lv.getAdapter().getCount());
		EditText e = (EditText) a.findViewById(R.id.editText_search);
		e.setText("forum");
		a.findViewById(R.id.imageButton_search).performClick();
		// A layout pass between the click and the result must not stop the results from arriving.
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight() + 1, lv.getBottom()); // as a relayout while it searches
		until(() -> lv.getAdapter() != null);
		assertEquals("GE2001 DESIGN FORUM (1);", rows());
	}

	@Test
	public void keyboardSearchActionSearches() throws Exception {
		open();
		search("forum", true);
		assertEquals("GE2001 DESIGN FORUM (1);", rows());
	}

	@Test
	public void byYearReloadsTheChosenAcademicYearOrAll() throws Exception {
		open();
		// Year item 0 leaves two channels, and item 3 reloads all three.
		for (int item : new int[] {0, 3}) {
			shadowOf(a).clickMenuItem(1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			until(() -> lv.getAdapter() != null);
			assertEquals(item == 0 ? 2 : 3, lv.getAdapter().getCount());
		}
	}

	@Test
	public void pickingARecordingOpensItsDescriptionOrItsPanoptoLink() throws Exception {
		// A copy of the sample data is served with the second recording's path changed, so that
		// recording opens as a web link.
		ApiServer panopto = ApiServer.start(new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")), "UTF-8")
				.replace("videos/f2", "Panopto/f2"));
		try {
			LocalRouting.routeTo(panopto.port());
			open();
			lv.performItemClick(null, 0, 0);
			ListView l = recordings("Module Title: Public Lectures");
			assertEquals(".Public_Description|The Science of Sleep|http://media.example/videos/f1.mp4|Dr. Mei Chen|Auditorium 2|3|"
					+ "|" + ParserAPIs.get_date("2012-09-03") + " 10:00", extras(pick(l, 0), "Title", "MP4", "Presenter", "Venue", "Flag", "Image", "Date"));
			Intent web = pick(l, 1);
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("https://lectures.example/v1/bank/media/panopto_embed.aspx?KEY=2&ChannelID=f2&Referrer=WebcastMP4OW", web.getDataString());
		} finally {
			panopto.stop();
		}
	}

	@Test
	public void aChannelWithOneRecordingOpensItAtOnceAndOneWithNoneSaysSo() throws Exception {
		open();
		// Channel 1 has no recordings and only toasts. Channel 2 has one recording, so it opens at
		// once with Flag "3" and no dialog.
		lv.performItemClick(null, 1, 1);
		assertEquals("There are no recordings", ShadowToast.getTextOfLatestToast());
		lv.performItemClick(null, 2, 2);
		assertEquals(".Public_Description|Designing for People|3", extras(nextStarted(), "Title", "Flag"));
	}

	@Test
	public void withTheApiUnreachableTappingAChannelSaysThereIsNoConnectionAndOpensNoEarlierRecording() throws Exception {
		open();
		lv.performItemClick(null, 0, 0);
		recordings("Module Title: Public Lectures");
		unreachable();
		// The earlier dialog is still showing when the API goes away. Tapping another channel must
		// give both toasts and start nothing from the earlier list.
		lv.performItemClick(null, 2, 2);
		until(() -> ShadowToast.showedToast("No internet connection") && ShadowToast.showedToast("No mobile friendly videos found"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void tappingASearchResultOpensThatRowsChannelAndANewScreenTapsItsOwnRows() throws Exception {
		open();
		search("design", false);
		// Row 0 of the filtered list is the design channel, which has one recording and opens
		// directly. A new screen's row 0 must map back to its own first channel.
		lv.performItemClick(null, 0, 0);
		assertEquals(".Public_Description|Designing for People", extras(nextStarted(), "Title"));
		open();
		lv.performItemClick(null, 0, 0);
		recordings("Module Title: Public Lectures");
	}

	/**
	 * Builds one complete file entry in which all eight fields end with the given id, so parsed
	 * fields can be traced back to it.
	 */
	static String file(String id) {
		return "{'ID':'" + id + "','FileName':'N" + id + "','FileTitle':'T" + id + "','FileDescription':'D" + id
				+ "','Presenter':'P" + id + "','StartDate_js':'S" + id + "','Venue':'V" + id + "','MP4':'M" + id + "'}";
	}

	@Test
	public void parseOpenWebMapsFieldsAndSkipsAnEntryMissingOne() {
		// The first entry lacks Recordings and is dropped, while the complete one is kept.
		ArrayList<Open_Webcasts_TitleOnly> l = ParserAPIs.parseOpen_Web(
				"{'Results':[{'CourseCode':'X','CourseName':'Y','ID':'Z'},{'CourseCode':'C','CourseName':'N','ID':'I','Recordings':'R'}]}");
		assertEquals(1, l.size());
		Open_Webcasts_TitleOnly o = l.get(0);
		assertEquals("C N I R", o.getCourseCode() + " " + o.getCourseName() + " " + o.getCourseID() + " " + o.getRecordings());
	}

	@Test
	public void parseOpenWebModuleFlattensInOrderAndAnIncompleteResultSkipsOnlyItsRest() {
		// Files are flattened in order across results and item groups. The incomplete file in
		// result 2 drops files 5 and 6 but not result 3's file 7, giving "12347".
		ArrayList<Open_Webcast_Module> l = ParserAPIs.parseOpenWeb_Module("{'Results':[{'ItemGroups':[{'Files':[" + file("1") + ","
				+ file("2") + "]},{'Files':[" + file("3") + "]}]},{'ItemGroups':[{'Files':[" + file("4") + ",{'ID':'x'}," + file("5")
				+ "]},{'Files':[" + file("6") + "]}]},{'ItemGroups':[{'Files':[" + file("7") + "]}]}]}");
		String ids = "";
		for (Open_Webcast_Module m : l) ids += m.getID();
		assertEquals("12347", ids);
		Open_Webcast_Module m = l.get(0);
		assertEquals("N1 T1 D1 P1 S1 V1 M1", m.getFileName() + " " + m.getFileTitle() + " " + m.getFileDescription() + " "
				+ m.getPresenter() + " " + m.getStartDate() + " " + m.getVenue() + " " + m.getMP4());
	}
}
