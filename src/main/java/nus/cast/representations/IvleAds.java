/*
 * Immutable value: all four fields are set in the constructor and are only read back through
 * getters. Nothing here checks or normalises the type or description.
 */
package nus.cast.representations;

/**
 * One ad from the Advertisement feed. Constructor order is title, URL, type, description, as
 * AdParsers reads them. Type "Android" marks a Play Store ad, and the description is HTML.
 */
public class IvleAds {

	private String Title;
	private String URL;
	private String Type;
	private String Description;

	public IvleAds(String title, String url, String type, String description) {
		super();
		Title = title;
		URL = url;
		Type = type;
		Description = description;
	}

	public String getTitle() {
		return Title;
	}

	public String getURL() {
		return URL;
	}

	public String getType() {
		return Type;
	}

	public String getDescription() {
		return Description;
	}

}
