package com.obdarex.perkmobile.models;

/**
 * One visited page: its url, title and the time it was visited. The getters never return null,
 * since the history list measures the url and title.
 */
public class HistoryItem
{
	String _id;
	String _url;
	String _title;
	String _timestamp;

	// Empty constructor
	public HistoryItem()
	{

	}

	// constructor
	public HistoryItem(String id, String url, String title, String timestamp)
	{
		this._id = id;
		this._url = url;
		this._title = title;
		this._timestamp = timestamp;
	}

	// constructor
	public HistoryItem(String url, String title, String timestamp)
	{
		this._url = url;
		this._title = title;
		this._timestamp = timestamp;
	}

	// getting id
	public String getID()
	{
		return this._id;
	}
	// setting id
	public void setID(String id)
	{
		this._id = id;
	}

	// getting url
	public String getUrl()
	{
		return this._url == null ? "" : this._url;
	}
	// setting url
	public void setUrl(String url)
	{
		this._url = url;
	}

	// getting title
	public String getTitle()
	{
		return this._title == null ? "" : this._title;
	}
	// setting title
	public void setTitle(String title)
	{
		this._title = title;
	}

	// getting timestamp
	public String getTimestamp()
	{
		return this._timestamp;
	}
	// setting timestamp
	public void setTimestamp(String timestamp)
	{
		this._timestamp = timestamp;
	}
}
