/*
 * Tests the screen listing a signed-in user's modules and the webcasts offered for each, along
 * with the two ParserAPIs methods that turn API JSON into Modules and ModuleWebcasts_Rep objects.
 * Each screen test stores a token for a named user, starts ModuleWebcasts and waits for its list
 * adapter. The recording dialog is read through OpenWebcastsTest's static helpers. The parser
 * tests feed single-quoted JSON, which org.json's lenient reader accepts.
 */
package nus.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import nus.cast.parsers.ParserAPIs;
import nus.cast.representations.ModuleWebcasts_Rep;
import nus.cast.representations.Modules;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ModuleWebcastsTest extends Harness {

	ModuleWebcasts a;
	ListView lv;

	/**
	 * The password is always the user name followed by "-pass", the same convention the other
	 * tests use.
	 */
	void open(String user) throws Exception {
		storeToken(signIn(user, user + "-pass"));
		a = start(ModuleWebcasts.class, null);
		lv = (ListView) a.findViewById(R.id.module_webcasts_list);
	}

	@Test
	public void listsTheUsersModulesAndRefreshReloadsThem() throws Exception {
		open("alice");
		until(() -> lv.getAdapter() != null);
		// Menu item 1 reloads the list. It clears the adapter at once, which is why assertNull
		// holds before the reload finishes.
		shadowOf(a).clickMenuItem(1);
		assertNull(lv.getAdapter());
		until(() -> lv.getAdapter() != null);
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			s += ((TextView) r.findViewById(R.id.module_course_no)).getText() + " " + ((TextView) r.findViewById(R.id.module_course_name2)).getText() + ";";
		}
		// Each row is recorded as course number, a space, the course name and a semicolon.
		assertEquals("CS1010 Programming Methodology;MA1101R Linear Algebra I;", s);
	}

	@Test
	public void pausingStopsTheAdPolls() throws Exception {
		storeToken(signIn("alice", "alice-pass"));
		pauseStopsTheAdTimer(Robolectric.buildActivity(ModuleWebcasts.class).setup());
	}

	@Test
	public void aUserWithoutModulesIsToldSo() throws Exception {
		open("bob");
		until(() -> "There are no modules.".equals(text(a, R.id.loading_textView)));
	}

	@Test
	public void anUnreachableApiGivesConnectionError() throws Exception {
		storeToken(signIn("alice", "alice-pass"));
		unreachable();
		a = start(ModuleWebcasts.class, null);
		until(() -> "Connection Error".equals(text(a, R.id.loading_textView)));
	}

	@Test
	public void tappingAModuleOffersItsWebcastsAndOpensThePickedOneOrSaysThereAreNone() throws Exception {
		open("alice");
		until(() -> lv.getAdapter() != null);
		// The module at position 1 has no webcasts, so it only toasts. Position 0 opens a dialog
		// titled with that module's name.
		lv.performItemClick(null, 1, 1);
		until(() -> "No webcasts for this module".equals(ShadowToast.getTextOfLatestToast()));
		lv.performItemClick(null, 0, 0);
		ListView l = OpenWebcastsTest.recordings("Programming Methodology");
		// The empty Image and Date show both extras are set to empty strings; an absent extra
		// would appear as "null". Module webcasts carry Flag "4".
		assertEquals(".Public_Description|Lecture 1|http://media.example/videos/w1.mp4|4||",
				OpenWebcastsTest.extras(OpenWebcastsTest.pick(l, 0), "Title", "MP4", "Flag", "Image", "Date"));
		// The second recording opens as a web page through ACTION_VIEW. Its URL is built from the
		// file's name and ID instead of its MP4 link.
		Intent web = OpenWebcastsTest.pick(l, 1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://lms.example/v1/bank/media/panopto_embed.aspx?KEY=lecture2.mp4&ChannelID=w2&Referrer=WebcastMP4", web.getDataString());
	}

	@Test
	public void parseIvleModulesMapsFieldsAndSkipsAnEntryMissingOne() {
		// The first entry lacks CourseName and is dropped whole, while the complete second one is
		// kept.
		ArrayList<Modules> l = ParserAPIs.parseIvleModules("{'Results':[{'CourseCode':'X','ID':'Y','CourseSemester':'Z','CourseAcadYear':'W'},"
				+ "{'CourseCode':'C','ID':'I','CourseSemester':'S','CourseAcadYear':'A','CourseName':'N'}]}");
		assertEquals(1, l.size());
		Modules m = l.get(0);
		assertEquals("C I S A N", m.getCourseCode() + " " + m.getCourseId() + " " + m.getCourseSemester() + " " + m.getCourseAcadYear() + " " + m.getCourseName());
	}

	@Test
	public void parseModuleWebcastsSkipsTheRestOfAnIncompleteResultAndGivesNothingForMalformedJson() {
		// Result 1 breaks on its first, incomplete file, which also drops the complete file after
		// it. Result 2 still parses, leaving one webcast.
		ArrayList<ModuleWebcasts_Rep> l = ParserAPIs.parseModuleWebcasts("{'Results':[{'ItemGroups':[{'Files':[{'ID':'x'},"
				+ OpenWebcastsTest.file("1") + "]}]},{'ItemGroups':[{'Files':[" + OpenWebcastsTest.file("2") + "]}]}]}");
		assertEquals(1, l.size());
		ModuleWebcasts_Rep w = l.get(0);
		assertEquals("2 N2 T2 D2 M2", w.getID() + " " + w.getFileName() + " " + w.getFileTitle() + " " + w.getFileDescription() + " " + w.getMP4());
		// Input that is not JSON yields an empty list rather than an exception.
		assertEquals(0, ParserAPIs.parseModuleWebcasts("error").size());
	}
}
