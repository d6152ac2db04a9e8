/*
 * Holds one recorded file from the module webcast listing, as parseModuleWebcasts builds it from a
 * Files entry: its ID, file name, title, description and MP4 value, all strings read from the
 * feed. The constructor sets every field, and each field has a plain getter and setter with no
 * checks.
 */
package nus.cast.representations;

public class ModuleWebcasts_Rep {
	
	private String ID;
	private String FileName;
	private String FileTitle;
	private String FileDescription;
	private String MP4;
	

	public ModuleWebcasts_Rep(String id,String filename, String filetitle, String filedescription,  String mp4) {
		super();
		ID = id;
		FileName = filename;
		FileTitle = filetitle;
		FileDescription = filedescription;
		MP4 = mp4;
		
	}
	
	public void setFileTitle (String filetitle)
	{
		FileTitle = filetitle;
	}
	
	public String getFileTitle()
	{
		return FileTitle;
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
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

}
