/*
 * The year is never parsed to a number here; its title is set once and read back unchanged.
 */
package nus.cast.representations;

/**
 * One year from the feed's year list, kept as the feed's text and shown in the "Pick a Year" dialog.
 */
public class Year {

	private String Title;

	public Year(String title) {
		super();
		Title = title;
	}

	public String getTitle() {
		return Title;
	}

}
