/*
 * Holds one event webcast as the event parsers build it from a Results entry: title, image, MP4,
 * presenter, start date, venue, hit count and ID. All eight are strings, so StartDate is the raw
 * StartDate_js text and HitCount is not a number. The constructor sets every field, and each has a
 * getter and setter with no checks.
 */
package nus.cast.representations;

public class NUSEvent {

	private String FileTitle;
	private String Image;
	private String MP4;
	private String Presenter;
	private String StartDate;
	private String Venue;
	private String HitCount;
	private String ID;

	/**
	 * Argument order is title, image, mp4, presenter, start date, venue, hit count, ID. Callers
	 * pass the feed keys in this order, and swapping two strings still compiles.
	 */
	public NUSEvent(String ft, String image, String mp4, String presenter,
			String sd, String venue, String hitcount, String id) {
		super();
		FileTitle = ft;
		Image = image;
		MP4 = mp4;
		Presenter = presenter;
		StartDate = sd;
		Venue = venue;
		HitCount = hitcount;
		ID = id;
	}

	public void setFileTitle(String title) {
		FileTitle = title;
	}

	public String getFileTitle() {
		return FileTitle;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getImage() {
		return Image;
	}

	public void setMP4(String mp4) {
		MP4 = mp4;
	}

	public String getMP4() {
		return MP4;
	}

	public void setPresenter(String presenter) {
		Presenter = presenter;
	}

	public String getPresenter() {
		return Presenter;
	}

	public void setStartDate(String sd) {
		StartDate = sd;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setVenue(String venue) {
		Venue = venue;
	}

	public String getVenue() {
		return Venue;
	}

	public void setHitCount(String hitcount) {
		HitCount = hitcount;
	}

	public String getHitCount() {
		return HitCount;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getID() {
		return ID;
	}

}
