/*
 * Turns the webcast feed's JSON replies into lists of event, year, department, module and
 * recording objects, and turns feed dates into display text. Each parse method builds a JSONObject
 * from the whole string and takes its Results array. It then maps each entry field by field onto a
 * constructor, so the key order in each call must match that constructor's parameter order. The
 * methods share no state, may be called in any order, and each call fills a new list. The two
 * recording parsers go down through ItemGroups and Files and give one object per file rather than
 * one per result.
 */
package nus.cast.parsers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nus.cast.representations.Department;
import nus.cast.representations.ModuleWebcasts_Rep;
import nus.cast.representations.Modules;
import nus.cast.representations.NUSEvent;
import nus.cast.representations.Open_Webcast_Module;
import nus.cast.representations.Open_Webcasts_TitleOnly;
import nus.cast.representations.PublicEvent;
import nus.cast.representations.Year;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn the webcast feed's JSON into lists of representation objects. Every
 * parser reads the top-level "Results" array. A JSONException is printed and parsing carries on,
 * so it never reaches the caller. A reply that is not JSON or has no Results array (a failed
 * request gives "error" or "") leaves that array null, and the NullPointerException of the loop
 * reaches the caller, which reports a connection error; parseModuleWebcasts gives an empty list.
 */
public class ParserAPIs {
	
	static public ArrayList<NUSEvent> parseTop25Events(String jsonString) {
		ArrayList<NUSEvent> topevents = new ArrayList<NUSEvent>();
		JSONArray jtopevents = null;
		try {
			jtopevents = new JSONObject(jsonString)
			.getJSONArray("Results");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// An entry missing any of the eight keys throws before add, so only that entry is dropped
		// and the list keeps feed order; for three entries where the second lacks HitCount, the
		// result holds the first and third.
		for (int i = 0; i < jtopevents.length(); i++) {
			try {
				// getJSONObject(i) is looked up again for each of the eight arguments. The order
				// FileTitle, Image, MP4, Presenter, StartDate_js, Venue, HitCount, ID is the
				// NUSEvent constructor's, and the date goes in as the raw string.
				topevents.add(new NUSEvent(jtopevents.getJSONObject(i)
						.getString("FileTitle"), jtopevents.getJSONObject(i)
						.getString("Image"), jtopevents.getJSONObject(i)
						.getString("MP4"), jtopevents.getJSONObject(i)
						.getString("Presenter"), jtopevents.getJSONObject(i)
						.getString("StartDate_js"), jtopevents.getJSONObject(i)
						.getString("Venue"), jtopevents.getJSONObject(i)
						.getString("HitCount"), jtopevents.getJSONObject(i)
						.getString("ID")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return topevents;
	}

	public static ArrayList<Year> parseYear(String jsonString) {
		ArrayList<Year> year = new ArrayList<Year>();
		JSONArray jyear = null;
		try {
			jyear = new JSONObject(jsonString).getJSONArray("Results");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < jyear.length(); i++) {
			try {
				
				// Title must be a decimal year string; only years after 2009 are kept, so "2009"
				// is dropped and "2010" is added, stored as the same string it was read from.
				if (Integer.parseInt(jyear.getJSONObject(i).getString("Title")) > 2009)
				{
					year.add(new Year(jyear.getJSONObject(i).getString("Title")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return year;

	}

	public static ArrayList<NUSEvent> parseEvents(String jsonString) {

		ArrayList<NUSEvent> events = new ArrayList<NUSEvent>();
		JSONArray jevents = null;
		try {
			jevents = new JSONObject(jsonString)
					.getJSONArray("Results");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// This body matches parseTop25Events and parseNUSEvents entry for entry, so a change to
		// the key mapping has to be made in all three.
		for (int i = 0; i < jevents.length(); i++) {
			try {
				events.add(new NUSEvent(jevents.getJSONObject(i)
						.getString("FileTitle"), jevents.getJSONObject(i)
						.getString("Image"), jevents.getJSONObject(i)
						.getString("MP4"), jevents.getJSONObject(i)
						.getString("Presenter"), jevents.getJSONObject(i)
						.getString("StartDate_js"), jevents.getJSONObject(i)
						.getString("Venue"), jevents.getJSONObject(i)
						.getString("HitCount"), jevents.getJSONObject(i)
						.getString("ID")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return events;
	}
	
	public static ArrayList<PublicEvent> parseEventsNotification(String jsonString) {

		ArrayList<PublicEvent> events = new ArrayList<PublicEvent>();
		JSONArray jevents = null;
		try {
			jevents = new JSONObject(jsonString)
					.getJSONArray("Results");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// only the first two events are used for notifications
		for (int i = 0; i < jevents.length() && i!=2; i++) {
			// The bound on i is checked no matter what happens inside, so a dropped entry is not
			// replaced by a later one: with five entries where entry 0 lacks Venue, the list holds
			// only entry 1.
			try {
				// Same keys in the same order as the NUSEvent parsers, but the values go into a
				// PublicEvent.
				events.add(new PublicEvent(jevents.getJSONObject(i)
						.getString("FileTitle"), jevents.getJSONObject(i)
						.getString("Image"), jevents.getJSONObject(i)
						.getString("MP4"), jevents.getJSONObject(i)
						.getString("Presenter"), jevents.getJSONObject(i)
						.getString("StartDate_js"), jevents.getJSONObject(i)
						.getString("Venue"), jevents.getJSONObject(i)
						.getString("HitCount"), jevents.getJSONObject(i)
						.getString("ID")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return events;
	}

	public static ArrayList<Department> parseDepartment(String jsonString) {
		ArrayList<Department> dept = new ArrayList<Department>();
		JSONArray jdept = null;
		try {
			jdept = new JSONObject(jsonString).getJSONArray(
					"Results");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < jdept.length(); i++) {
			try {
				// Only Title is read and any other keys are ignored; an entry without Title is
				// skipped.
				dept.add(new Department(jdept.getJSONObject(i).getString(
						"Title")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dept;
	}
	
	public static ArrayList<NUSEvent> parseNUSEvents (String jsonString)
	{
		ArrayList<NUSEvent> events = new ArrayList<NUSEvent>();
		JSONArray jevents = null;
		try {
			jevents = new JSONObject(jsonString)
			.getJSONArray("Results");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < jevents.length(); i++) {
			try {
				events.add(new NUSEvent(jevents.getJSONObject(i)
						.getString("FileTitle"), jevents.getJSONObject(i)
						.getString("Image"), jevents.getJSONObject(i)
						.getString("MP4"), jevents.getJSONObject(i)
						.getString("Presenter"), jevents.getJSONObject(i)
						.getString("StartDate_js"), jevents.getJSONObject(i)
						.getString("Venue"), jevents.getJSONObject(i)
						.getString("HitCount"), jevents.getJSONObject(i)
						.getString("ID")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return events;		
	}
	
	public static ArrayList<NUSEvent> parseNUSEventsNotification (String jsonString)
	{
		ArrayList<NUSEvent> events = new ArrayList<NUSEvent>();
		JSONArray jevents = null;
		try {
			jevents = new JSONObject(jsonString)
			.getJSONArray("Results");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// only the first two events are used for notifications
		for (int i = 0; i < jevents.length() && i!=2; i++) {
			try {
				// As in parseEventsNotification, only entries 0 and 1 are looked at, but the
				// result holds NUSEvent objects, the same type the full event parsers return.
				events.add(new NUSEvent(jevents.getJSONObject(i)
						.getString("FileTitle"), jevents.getJSONObject(i)
						.getString("Image"), jevents.getJSONObject(i)
						.getString("MP4"), jevents.getJSONObject(i)
						.getString("Presenter"), jevents.getJSONObject(i)
						.getString("StartDate_js"), jevents.getJSONObject(i)
						.getString("Venue"), jevents.getJSONObject(i)
						.getString("HitCount"), jevents.getJSONObject(i)
						.getString("ID")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return events;		
	}
	
	public static ArrayList<Modules> parseIvleModules(String jsonString)
	{
		
		ArrayList<Modules> module = new ArrayList<Modules>();
		JSONArray jmodule = null;
		try {
			jmodule = new JSONObject(jsonString).getJSONArray(
					"Results");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < jmodule.length(); i++) {
			try {
				// The JSON key ID fills the courseId parameter of Modules. The argument order
				// code, ID, semester, academic year, name follows that constructor, and semester
				// and year stay strings.
				module.add(new Modules(jmodule.getJSONObject(i).getString(
						"CourseCode"), jmodule.getJSONObject(i).getString("ID"),jmodule.getJSONObject(i).getString("CourseSemester"), jmodule.getJSONObject(i).getString("CourseAcadYear"),
						jmodule.getJSONObject(i).getString("CourseName")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return module;			
	}
	
	//Title only modules
	public static ArrayList<Open_Webcasts_TitleOnly> parseOpen_Web (String jsonString)
	{
		
		ArrayList<Open_Webcasts_TitleOnly> module = new ArrayList<Open_Webcasts_TitleOnly>();
		JSONArray jmodule = null;
		try {
			jmodule = new JSONObject(jsonString).getJSONArray(
					"Results");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < jmodule.length(); i++) {
			try {
				// Open_Webcasts_TitleOnly takes code, name, ID, Recordings, while Modules puts ID
				// second, so the keys are listed in a different order here than in
				// parseIvleModules.
				module.add(new Open_Webcasts_TitleOnly(jmodule.getJSONObject(i).getString(
						"CourseCode"), jmodule.getJSONObject(i).getString("CourseName"),jmodule.getJSONObject(i).getString("ID"), jmodule.getJSONObject(i).getString("Recordings")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return module;			
	}

	public static ArrayList<Open_Webcast_Module> parseOpenWeb_Module(String jsonString) {
		ArrayList<Open_Webcast_Module> open_module = new ArrayList<Open_Webcast_Module>();
		JSONArray jmodule = null;
		
		try {
			JSONObject jObject = new JSONObject(jsonString);
			jmodule = jObject.getJSONArray(
					"Results");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		for(int i=0; i<jmodule.length(); i++)
		{
			try {
				// Each result entry holds ItemGroups, each group holds Files, and each file
				// becomes one object, so the list is flat and does not record which entry or group
				// a file came from; two entries with two groups of three files each give twelve
				// objects.
				JSONArray jItemgroups = jmodule.getJSONObject(i).getJSONArray("ItemGroups");
				for (int j=0; j<jItemgroups.length(); j++)
				{
					JSONArray jFiles = jItemgroups.getJSONObject(j).getJSONArray("Files");
					for (int h=0; h<jFiles.length(); h++)
					{
						// Files are added one at a time, so when a later file lacks a key, the
						// files already added from that entry stay in the list. With files A, B
						// and C where B lacks Venue, A is kept, while B, C and any later groups of
						// that entry are not.
						open_module.add(new Open_Webcast_Module(jFiles.getJSONObject(h).getString("ID"), jFiles.getJSONObject(h).getString("FileName"), jFiles.getJSONObject(h).getString("FileTitle"),jFiles.getJSONObject(h).getString("FileDescription"), jFiles.getJSONObject(h).getString("Presenter"), jFiles.getJSONObject(h).getString("StartDate_js"), jFiles.getJSONObject(h).getString("Venue"), jFiles.getJSONObject(h).getString("MP4")));
					}
				}
			} catch (JSONException e) {
				// the rest of an incomplete result entry is skipped silently
			}
			
		}
		return open_module;
	}
	
	
	public static ArrayList<ModuleWebcasts_Rep> parseModuleWebcasts(String jsonString) {
		ArrayList<ModuleWebcasts_Rep> open_module = new ArrayList<ModuleWebcasts_Rep>();
		JSONArray jmodule = null;
		
		try {
			JSONObject jObject = new JSONObject(jsonString);
			jmodule = jObject.getJSONArray(
					"Results");
			for(int i=0; i<jmodule.length(); i++)
			{
				try {
					JSONArray jItemgroups = jmodule.getJSONObject(i).getJSONArray("ItemGroups");
					for (int j=0; j<jItemgroups.length(); j++)
					{
						JSONArray jFiles = jItemgroups.getJSONObject(j).getJSONArray("Files");
						for (int h=0; h<jFiles.length(); h++)
						{
							// Only ID, FileName, FileTitle, FileDescription and MP4 are read, so a
							// file without Presenter, StartDate_js or Venue is kept here though
							// parseOpenWeb_Module would drop it.
							open_module.add(new ModuleWebcasts_Rep(jFiles.getJSONObject(h).getString("ID"), jFiles.getJSONObject(h).getString("FileName"), jFiles.getJSONObject(h).getString("FileTitle"),jFiles.getJSONObject(h).getString("FileDescription"), jFiles.getJSONObject(h).getString("MP4")));
						}
					}
				} catch (JSONException e) {
					// the rest of an incomplete result entry is skipped silently
				}
				
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return open_module;
	}

	public static String get_date(String date)
	{
		// For the yy field, a two-digit year is placed in SimpleDateFormat's century window and a
		// longer one such as 2013 is taken as written. parse(String) ignores text after the day,
		// so a date with a trailing time still parses.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
		 
		Date convertedDate = null;
		try {
			 
			Calendar c = Calendar.getInstance();
			// The parsed value is midnight of that day in the default time zone.
			c.setTime(dateFormat.parse(date));
			// One calendar day is added before the date is shown in GMT. In a zone eight hours
			// ahead of UTC, "13-03-05" parses to 4 Mar 16:00 GMT, and the added day makes the GMT
			// text show 5 Mar.
			c.add(Calendar.DATE, 1);
			 
			convertedDate = c.getTime();
		        
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 
		// toGMTString puts a one- or two-digit day first, so the first 11 characters are "15 Mar
		// 2013" for a two-digit day but "5 Mar 2013 " with a trailing space for a one-digit day.
		return convertedDate.toGMTString().substring(0,11);

	}

	
	public static String get_date_withGMT(String date)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
		 
		Date convertedDate = null;
		try {
			// No day is added here, so in a zone ahead of UTC the text shows the day before:
			// "13-03-05" at eight hours ahead gives "4 Mar 2013 16:00:00 GMT".
			convertedDate = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 
		// The whole string is returned, with the time and the GMT suffix that get_date cuts off.
		return convertedDate.toGMTString();
	}

}
