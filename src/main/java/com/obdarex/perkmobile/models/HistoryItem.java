package com.obdarex.perkmobile.models;

/**
 * One visited page: its url, title and the time it was visited, in the shape of a bookmark.
 */
public class HistoryItem extends BookmarkItem
{
	// constructor
	public HistoryItem(String id, String url, String title, String timestamp)
	{
		super(id, url, title, timestamp);
	}

	// constructor
	public HistoryItem(String url, String title, String timestamp)
	{
		super(url, title, timestamp);
	}
}
