/*
 * Holds one sweepstakes record as twelve String values. The constructor fills them all at once,
 * and getter and setter pairs then read or replace them one at a time. No value is parsed, checked
 * or converted, so price, featured flag, entry counts and times stay as the text they were given.
 */
package com.obdarex.perkmobile.models;

public class SweepstakesModel {
	/**
	 * The empty-string initializers are always overwritten, because the only constructor assigns
	 * every field; a null argument therefore leaves the field null rather than empty.
	 */
	private String sweepsId = "";
	private String sweepsType = "";
	private String sweepsTitle = "";
	private String sweepsImage = "";
	private String sweepsPrice = "";
	private String sweepsDesc = "";
	private String sweepsfeatured = "";
	private String sweepscurrency_type = "";
	private String sweepsnumberofentries = "";
	private String sweepsentriesremaining = "";
	private String sweepstimeremaining = "";
	private String sweepsendtime = "";

	/**
	 * Arguments are positional and all Strings, so swapping two of them still compiles; each
	 * caller must pass them in exactly this order.
	 */
	public SweepstakesModel(String id, String type, String title,
			String image, String price, String description, String featured,
			String currencyType, String numberofentries,
			String entriesremaining, String timeremaining, String endTime) {
		super();
		this.sweepsId = id;

		this.sweepsType = type;
		this.sweepsTitle = title;
		this.sweepsImage = image;
		this.sweepsPrice = price;
		this.sweepsDesc = description;
		this.sweepsfeatured = featured;
		this.sweepscurrency_type = currencyType;
		this.sweepsnumberofentries = numberofentries;
		this.sweepsentriesremaining = entriesremaining;
		this.sweepstimeremaining = timeremaining;
		this.sweepsendtime = endTime;

	}

	public String getSweepsId() {
		return sweepsId;
	}

	public void setSweepsId(String sweepsId) {
		this.sweepsId = sweepsId;
	}

	public String getSweepsType() {
		return sweepsType;
	}

	public void setSweepsType(String sweepsType) {
		this.sweepsType = sweepsType;
	}

	public String getSweepsTitle() {
		return sweepsTitle;
	}

	public void setSweepsTitle(String sweepsTitle) {
		this.sweepsTitle = sweepsTitle;
	}

	public String getSweepsImage() {
		return sweepsImage;
	}

	public void setSweepsImage(String sweepsImage) {
		this.sweepsImage = sweepsImage;
	}

	public String getSweepsPrice() {
		return sweepsPrice;
	}

	public void setSweepsPrice(String sweepsPrice) {
		this.sweepsPrice = sweepsPrice;
	}

	public String getSweepsDesc() {
		return sweepsDesc;
	}

	public void setSweepsDesc(String sweepsDesc) {
		this.sweepsDesc = sweepsDesc;
	}

	public String getSweepsFeatured() {
		return sweepsfeatured;
	}

	public void setSweepsFeatured(String sweepsFeatured) {
		this.sweepsfeatured = sweepsFeatured;
	}

	public String getSweepsCurrencyType() {
		return sweepscurrency_type;
	}

	public void setSweepsCurrencyType(String type) {
		this.sweepscurrency_type = type;
	}

	/**
	 * The NoOfEntry accessors read and write sweepsnumberofentries, and the NoOfEntryRemain pair
	 * below uses sweepsentriesremaining, so accessor names differ from field names.
	 */
	public String getSweepsNoOfEntry() {
		return sweepsnumberofentries;
	}

	public void setSweepsNoOfEntry(String numberofentries) {
		this.sweepsnumberofentries = numberofentries;
	}

	public String getSweepsNoOfEntryRemain() {
		return sweepsentriesremaining;
	}

	public void setSweepsNoOfEntryRemain(String remain) {
		this.sweepsentriesremaining = remain;
	}

	public String getSweepsTimeRemain() {
		return sweepstimeremaining;
	}

	public void setSweepsTimeRemain(String remain) {
		this.sweepstimeremaining = remain;
	}

	/**
	 * Returns the end time exactly as stored; nothing here relates it to the separate
	 * time-remaining value.
	 */
	public String getSweepsEndtime() {
		return sweepsendtime;
	}

	public void setSweepsEndtime(String endtime) {
		this.sweepsendtime = endtime;
	}
}
