package com.obdarex.perkmobile.models;

public class RedeemPerksModel {
	
	private String rewardId = "";
	private String rewardType = "";
	private String rewardTitle = "";
	private String rewardImage = "";
	private String rewardPrice = "";
	private String rewardDesc = "";	
	private String rewardUnlocked = "";	
	private String rewardUnlockedMessage = "";
	
	public RedeemPerksModel(String rewardId, 
			String rewardType, String rewardTitle, 
			String rewardImage, String rewardPrice, 
			String rewardDesc, String rewardUnlocked, 
			String rewardUnlockedMessage ) {
		
		this.rewardId = rewardId;
		this.rewardType = rewardType;
		this.rewardTitle = rewardTitle;
		this.rewardImage = rewardImage;
		this.rewardPrice = rewardPrice;
		this.rewardDesc = rewardDesc;
		this.rewardUnlocked = rewardUnlocked;
		this.rewardUnlockedMessage = rewardUnlockedMessage;
	}
	
	// get the reward unique Id
	public String getRewardId()
	{
		return this.rewardId;
	}
	
	// sets the Reward Id
	public void setRewardId(String rewardId)
	{
		this.rewardId = rewardId;
	}
	
	// get the reward type
	public String getRewardType()
	{
		return this.rewardType;
	}
	
	// set the reward type
	public void setRewardType(String rewardType)
	{
		this.rewardType = rewardType;
	}
	
	// get the reward title
	public String getRewardTitle()
	{
		return this.rewardTitle;
	}
	
	// set the reward title
	public void setRewardTitle(String rewardTitle)
	{
		this.rewardTitle = rewardTitle;
	}
	
	// get the reward image
	public String getRewardImage()
	{
		return this.rewardImage;
	}
	
	// set the reward image
	public void setRewardImage(String rewardImage)
	{
		this.rewardImage = rewardImage;
	}
	
	// get the reward price
	public String getRewardPrice()
	{
		return this.rewardPrice;
	}
	
	// set the reward price
	public void setRewardPrice(String rewardPrice)
	{
		this.rewardPrice = rewardPrice;
	}
	
	// get the rewards Descrition
	public String getRewardDesc()
	{
		return this.rewardDesc;
	}
	
	// set the reward description
	public void setRewardDesc(String rewardDesc)
	{
		this.rewardDesc = rewardDesc;
	}
	
	// if rewards is unlocked
	public String getRewardUnlocked()
	{
		return this.rewardUnlocked;
	}

	// set Reward unlocked or not
	public void setRewardUnlocked(String rewardUnlocked)
	{
		this.rewardUnlocked = rewardUnlocked;
	}
	
	// get the rewards unlocked message
	public String getRewardUnlockedMessage()
	{
		return this.rewardUnlockedMessage;
	}
	
	// set the rewards unlocked message
	public void setRewardUnlockedMessage(String rewardUnlockedMessage)
	{
		this.rewardUnlockedMessage = rewardUnlockedMessage;
	}
	

}
