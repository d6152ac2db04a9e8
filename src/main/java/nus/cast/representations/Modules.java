/*
 * Holds one course as parseIvleModules reads it: code, ID, semester, academic year and name, each
 * the string from the matching JSON key, with the key ID stored as CourseId. Nothing is parsed, so
 * semester and year stay text. The constructor sets every field, and each has a getter and setter.
 */
package nus.cast.representations;

public class Modules {

	private String CourseCode;
	private String CourseId;
	private String CourseSemester;
	private String CourseAcadYear;
	private String CourseName;

	/**
	 * Parameter order is code, ID, semester, year, name; all are strings, so a call that swaps two
	 * of them still compiles.
	 */
	public Modules(String courseCode, String courseId, String courseSemester, String courseacadyear, String coursename) {
		super();
		CourseCode = courseCode;
		CourseId = courseId;
		CourseSemester = courseSemester;
		CourseAcadYear = courseacadyear;
		CourseName = coursename;
		

	}
	public String getCourseAcadYear() {
		return CourseAcadYear;
	}

	public void setCourseAcadYear(String courseAcadYear) {
		CourseAcadYear = courseAcadYear;
	}
	public String getCourseCode() {
		return CourseCode;
	}

	public void setCourseCode(String courseCode) {
		CourseCode = courseCode;
	}

	public String getCourseId() {
		return CourseId;
	}

	public void setCourseId(String courseId) {
		CourseId = courseId;
	}
	public String getCourseSemester() {
		return CourseSemester;
	}

	public void setCourseSemester(String courseSemester) {
		CourseSemester = courseSemester;
	}

	public String getCourseName() {
		return CourseName;
	}

	public void setCourseName(String courseName) {
		CourseName = courseName;
	}
}
