/*
 * Holds one recorded file from an open webcast module, as parseOpenWeb_Module builds it from a
 * Files entry. Besides the ID, file name, title, description and MP4, it also carries presenter,
 * start date and venue, which ModuleWebcasts_Rep lacks. Each field is a string from the feed; the
 * constructor fills them all, and each has a getter and setter.
 */
package nus.cast.representations;

public class Open_Webcast_Module {
	
	private String ID;
	private String FileName;
	private String FileTitle;
	private String FileDescription;
	private String Presenter;
	private String StartDate;
	private String Venue;
	private String MP4;
	

	/**
	 * All eight parameters are strings, in the order ID, file name, title, description, presenter,
	 * start date, venue, MP4, so a misordered call still compiles; parseOpenWeb_Module passes the
	 * keys in this order.
	 */
	public Open_Webcast_Module(String id, String filename, String filetitle, String filedescription, String presenter, String startdate,String venue, String mp4) {
		super();
		ID = id;
		FileName = filename;
		FileTitle = filetitle;
		FileDescription = filedescription;
		Presenter = presenter;
		StartDate = startdate;
		Venue = venue;
		MP4 = mp4;
		
	}
	public void setFileName (String filename)
	{
		FileName = filename;
	}
	
	public String getFileName()
	{
		return FileName;
	}
	
	public void setFileDescription (String filedescription)
	{
		FileDescription = filedescription;
	}
	
	public String getFileDescription()
	{
		return FileDescription;
	}
	
	public void setMP4 (String mp4)
	{
		MP4 = mp4;
	}
	
	public String getMP4()
	{
		return MP4;
	}
	public void setPresenter (String presenter)
	{
		Presenter = presenter;
	}
	
	public String getPresenter()
	{
		return Presenter;
	}
	public void setStartDate (String sd)
	{
		StartDate = sd;
	}
	
	public String getStartDate()
	{
		return StartDate;
	}
	public void setVenue (String venue)
	{
		Venue = venue;
	}
	
	public String getVenue()
	{
		return Venue;
	}
	public void setFileTitle (String filetitle)
	{
		FileTitle = filetitle;
	}
	
	public String getFileTitle()
	{
		return FileTitle;
	}
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

}
