/*
 * Holds one partner merchant's record: ids, name, domain, links, logo, category, points per
 * dollar, coupon count, a payout type and several integer flags, each defaulting to 0 or an empty
 * string. Jackson builds instances from JSON through the annotated eighteen-argument constructor.
 * The three shorter constructors fill only subsets and leave the rest at those defaults.
 * PartnersMapper holds these models in a string-keyed map, and the accessors read and write the
 * fields directly with no checks or conversion.
 */
package com.obdarex.perkmobile.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AllPartnersModel
{
	/**
	 * The initializers give every field a non-null default, so a field that a constructor skips
	 * reads as 0 or an empty string rather than null.
	 */
	int merchantid = 0; 
	int fmtc_merchantid = 0;
	String status = ""; 
	String name = ""; 
	String tld = ""; 
	String affiliateurl = ""; 
	int is_featured = 0;
	String merchant_checkouturl = "";
	int networkid = 0; 
	String merchant_category = ""; 
	String logo = "";
	int pointsperdollar = 0; 
	int mobile = 0; 
	int tablet = 0; 
	int shopping_tablet = 0; 
	int couponcount = 0;
	String couponcodeurl = "";
	String payout = "";

	// Empty constructor
	public AllPartnersModel()
	{

	}
	@JsonIgnoreProperties(ignoreUnknown=true)
	public AllPartnersModel(
			@JsonProperty("merchantid") int merchantid,  
			@JsonProperty("fmtc_merchantid") int fmtc_merchantid, 
			@JsonProperty("status") String status,  
			@JsonProperty("name") String name,  
			@JsonProperty("tld") String tld,  
			@JsonProperty("affiliateurl") String affiliateurl,  
			@JsonProperty("is_featured") int is_featured,  
			@JsonProperty("merchant_checkouturl") String merchant_checkouturl,  
			@JsonProperty("networkid") int networkid,  
			@JsonProperty("merchant_category") String merchant_category,  
			@JsonProperty("logo") String logo,  
			@JsonProperty("pointsperdollar") int pointsperdollar,  
			@JsonProperty("mobile") int mobile,  
			@JsonProperty("tablet") int tablet,  
			@JsonProperty("shopping_tablet") int shopping_tablet,
			@JsonProperty("couponcount") int couponcount,
			@JsonProperty("couponcodeurl") String couponcodeurl,
			@JsonProperty("payoutType") String payouttype)

	{
		this.merchantid = merchantid;
		this.fmtc_merchantid = fmtc_merchantid;
		this.name = name;
		this.tld = tld;
		this.affiliateurl = affiliateurl;
		this.merchant_category = merchant_category;
		this.logo = logo;
		this.pointsperdollar = pointsperdollar;
		this.couponcount = couponcount;
		this.is_featured = is_featured;
		this.merchant_checkouturl = merchant_checkouturl;
		this.status = status;
		this.mobile = mobile;
		this.tablet = tablet;
		this.networkid = networkid;
		this.shopping_tablet = shopping_tablet;
		this.couponcodeurl = couponcodeurl;
		// The JSON key payoutType feeds the field named payout, which the payoutType accessors
		// expose.
		this.payout = payouttype;
	}
	
	// constructor 1...
	public AllPartnersModel(String name, String tld, String affiliateurl, int is_featured, 
			String merchant_checkouturl, String logo, int pointsperdollar, String payouttype)
	{
		// Sets only eight fields. merchantid, fmtc_merchantid, networkid, mobile, tablet,
		// shopping_tablet and couponcount stay 0, and status, merchant_category and couponcodeurl
		// stay empty.
		this.name = name;
		this.tld = tld;
		this.affiliateurl = affiliateurl;
		this.is_featured = is_featured;
		this.merchant_checkouturl = merchant_checkouturl;
		this.logo = logo;
		this.pointsperdollar = pointsperdollar;
		this.payout = payouttype;
	}

	// constructor 2...
	public AllPartnersModel(String status, String name, String tld, String affiliateurl, int is_featured, 
			String merchant_checkouturl, String logo, int pointsperdollar, 
			int mobile, int tablet, String payouttype)
	{
		// Sets the same fields as the eight-argument form plus status, mobile and tablet. The ids,
		// networkid, shopping_tablet, category, coupon count and coupon code URL stay at their
		// defaults.
		this.status = status;
		this.name = name;
		this.tld = tld;
		this.affiliateurl = affiliateurl;
		this.is_featured = is_featured;
		this.merchant_checkouturl = merchant_checkouturl;
		this.logo = logo;
		this.pointsperdollar = pointsperdollar;
		this.mobile = mobile;
		this.tablet = tablet;
		this.payout = payouttype;
	}

	public AllPartnersModel(String logo, int pointsperDollar,
			String merchantCheckoutURL, String payouttype) {
		// Only logo, points per dollar, checkout URL and payout are set. Name, TLD and affiliate
		// URL stay empty, so getName returns an empty string for such an instance.
		this.logo = logo;
		this.pointsperdollar = pointsperDollar;
		this.merchant_checkouturl = merchantCheckoutURL;
		this.payout = payouttype;
	}
	public String getCouponCodeUrl()
	{
		// couponcodeurl is set only by the JSON constructor or the setter below. It is empty
		// otherwise, and null when the JSON lacked the key.
		return this.couponcodeurl;
	}
	public void setCouponCodeUrl(String coupon_code_url)
	{
		this.couponcodeurl = coupon_code_url;
	}
	public int getShoppingTablet()
	{
		return this.shopping_tablet;
	}
	public void setShoppingTablet(int shoppingTablet)
	{
		this.shopping_tablet = shoppingTablet;
	}
	public int getNetworkID()
	{
		return this.networkid;
	}
	public void setNetworkID(int networkID)
	{
		this.networkid = networkID;
	}
	public void setpayoutType(String paytype)
	{
		this.payout = paytype;
	}
	public String getpayoutType()
	{
		return this.payout;
	}

	// getting ID
	public int getMerchantID()
	{
		// This returns 0 for instances built by any constructor except the JSON one, unless
		// setMerchantID has run.
		return this.merchantid;
	}

	// setting id
	public void setMerchantID(int merchantID)
	{
		this.merchantid = merchantID;
	}
	
	// getting fmtcID
	public int getfmtcMerchantID()
	{
		return this.fmtc_merchantid;
	}

	// setting fmtcid
	public void setfmtcMerchantID(int fmtcmerchantID)
	{
		this.fmtc_merchantid = fmtcmerchantID;
	}

	// getting name
	public String getName()
	{
		return this.name;
	}

	// setting name
	public void setName(String name)
	{
		this.name = name;
	}

	// getting TLD
	public String getTLD()
	{
		return this.tld;
	}

	// setting TLD
	public void setTLD(String tld)
	{
		this.tld = tld;
	}

	// getting affiliateURL
	public String getaffiliateURL()
	{
		return this.affiliateurl;
	}

	// setting affiliateURL
	public void setaffiliateURL(String affiliateURL)
	{
		this.affiliateurl = affiliateURL;
	}

	// getting Merchant Category
	public String getMerchantCategory()
	{
		return this.merchant_category;
	}

	// setting Merchant category
	public void setMerchantCategory(String merchant_category)
	{
		this.merchant_category = merchant_category;
	}

	// getting logo
	public String getLogo()
	{
		return this.logo;
	}

	// setting logo
	public void setLogo(String logo)
	{
		this.logo = logo;
	}

	// getting pointsperDollar
	public int getpointsperDollar()
	{
		return this.pointsperdollar;
	}

	// setting pointsPerDollar
	public void setpointsperDollar(int pointsPerDollar)
	{
		this.pointsperdollar = pointsPerDollar;
	}

	// getting coupon count
	public int getcouponCount()
	{
		// Like merchantid, couponcount is filled only by the JSON constructor or its setter.
		return this.couponcount;
	}

	// setting coupon count
	public void setcouponCount(int couponCount)
	{
		this.couponcount = couponCount;
	}

	// getting isFeatured
	public int getisFeatured()
	{
		return this.is_featured;
	}

	// setting isFeatured
	public void setisFeatured(int isFeatured)
	{
		this.is_featured = isFeatured;
	}

	// getting MerchantCheckoutURL
	public String getMerchantCheckoutURL()
	{
		return this.merchant_checkouturl;
	}

	// setting Merchant checkoutURL
	public void setMerchantCheckoutURL(String merchantCheckoutURL)
	{
		this.merchant_checkouturl = merchantCheckoutURL;
	}

	// getting Status of merchants
	public String getStatus()
	{
		return this.status;
	}

	// setting Status of merchants
	public void setStatus(String status)
	{
		this.status = status;
	}

	// getting Mobile
	public int getMobile()
	{
		return this.mobile;
	}

	// setting Mobile
	public void setMobile(int mobile)
	{
		this.mobile = mobile;
	}

	// getting Tablet
	public int getTablet()
	{
		return this.tablet;
	}

	// setting Tablet
	public void setTablet(int tablet)
	{
		this.tablet = tablet;
	}

}
