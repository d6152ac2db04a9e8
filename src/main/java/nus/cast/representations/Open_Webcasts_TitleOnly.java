/*
 * Holds one open webcast course from parseOpen_Web: code, name, ID and the Recordings value, all
 * kept as strings. The constructor takes the name before the ID, and the ID accessors are spelled
 * getCourseID and setCourseID.
 */
package nus.cast.representations;

public class Open_Webcasts_TitleOnly {

	private String CourseCode;
	private String CourseName;
	private String CourseId;
	private String Recordings;


	public Open_Webcasts_TitleOnly(String coursecode, String coursename, String courseid, String record) {
		super();
		CourseCode = coursecode;
		CourseName = coursename;
		CourseId = courseid;
		Recordings = record;

	}

	public String getCourseID() {
		return CourseId;
	}

	public void setCourseID (String courseid)
	{
		CourseId = courseid;
	}

	public String getCourseCode() {
		return CourseCode;
	}

	public void setCourseCode(String courseCode) {
		CourseCode = courseCode;
	}
	public String getCourseName() {
		return CourseName;
	}

	public void setCourseName(String coursename) {
		CourseName = coursename;
	}
	public String getRecordings() {
		return Recordings;
	}

	public void setRecordings(String recordings) {
		Recordings = recordings;
	}
}
