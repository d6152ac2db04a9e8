/*
 * Immutable holder of one title string, kept exactly as it was given.
 */
package nus.cast.representations;

/**
 * One department from the feed's department list, shown in the "Pick a Department" dialog.
 */
public class Department {

	private String Title;

	public Department(String title) {
		super();
		Title = title;
	}

	public String getTitle() {
		return Title;
	}

}
