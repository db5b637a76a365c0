/*
 * Holds five strings and serves them through the Map get method for the keys title, url, points,
 * tld and source, returning null for any other key. The other getters and setters read and write
 * the same fields. The underlying HashMap is never filled, so size, containsKey and iteration see
 * an empty map.
 */
package com.obdarex.perkmobile.models;

import java.util.HashMap;

public class SearchItem extends HashMap<String, String>
{
	private String mTitle;
	private String mUrl;
	private String mPoints;
	private String mTld;
	private String mSource;

	private static String KEY_TITLE = "title";
	private static String KEY_URL = "url";
	private static String KEY_POINTS = "points";
	private static String KEY_TLD = "tld";
	private static String KEY_SOURCE = "source";

	public SearchItem(String Title, String Url, String Points, String Tld, String Source)
	{
		this.mTitle = Title;
		this.mUrl = Url;
		this.mPoints = Points;
		this.mTld = Tld;
		this.mSource = Source;
	}

	@Override
	public String get(Object k)
	{
		// A key that is not a String throws ClassCastException here. A null key fails every equals
		// check and returns null.
		String key = (String) k;
		return KEY_TITLE.equals(key) ? mTitle : KEY_URL.equals(key) ? mUrl : KEY_POINTS.equals(key) ? mPoints
				: KEY_TLD.equals(key) ? mTld : KEY_SOURCE.equals(key) ? mSource : null;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public String getPoints()
	{
		return mPoints;
	}

	public String getTld()
	{
		return mTld;
	}

	public String getSource()
	{
		return mSource;
	}

	public void setTitle(String title)
	{
		this.mTitle = title;
	}

	public void setUrl(String url)
	{
		this.mUrl = url;
	}

	public void setPoints(String points)
	{
		this.mPoints = points;
	}

	public void setTld(String tld)
	{
		this.mTld = tld;
	}

	public void setSource(String source)
	{
		this.mSource = source;
	}

}
