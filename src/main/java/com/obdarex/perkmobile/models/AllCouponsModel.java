package com.obdarex.perkmobile.models;

public class AllCouponsModel
{
	String _coupon_id;
	String _coupon_code;
	String _coupon_status;
	String _coupon_label;
	String _coupon_link;
	String _coupon_image;
	String _coupon_expire;
	String _coupon_type;
	String _coupon_discounttype;
	String _coupon_addedtime;
	String _merchant_name;
	String _merchant_logo;
	String _freeshipping;
	String _pointsperdollar;
	String _merchant_id;
	String _merchant_category;

	// Empty constructor
	public AllCouponsModel()
	{

	}

	// constructor...
	public AllCouponsModel(String coupon_id, String coupon_code,
			String coupon_status, String coupon_label, String coupon_link,
			String coupon_image, String coupon_expire, String coupon_type, 
			String coupon_discounttype, String coupon_addedtime, 
			String merchant_name, String merchant_logo, 
			String freeshipping, String pointsperdollar, String merchant_id,
			String merchant_category)
	{
		this._coupon_id = coupon_id;
		this._coupon_code = coupon_code;
		this._coupon_status = coupon_status;
		this._coupon_label = coupon_label;
		this._coupon_link = coupon_link;
		this._coupon_image = coupon_image;
		this._coupon_expire = coupon_expire;
		this._coupon_type = coupon_type;
		this._coupon_discounttype = coupon_discounttype;
		this._coupon_addedtime = coupon_addedtime;
		this._merchant_name = merchant_name;
		this._merchant_logo = merchant_logo;
		this._freeshipping = freeshipping;
		this._pointsperdollar = pointsperdollar;
		this._merchant_id = merchant_id;
		this._merchant_category = merchant_category;
	}

	// getting ID
	public String getcouponid()
	{
		return this._coupon_id;
	}

	// setting id
	public void setcouponid(String couponid)
	{
		this._coupon_id = couponid;
	}

	// getting coupon code
	public String getcouponcode()
	{
		return this._coupon_code;
	}

	// setting coupon code
	public void setcouponcode(String couponcode)
	{
		this._coupon_code = couponcode;
	}
	
	// getting coupon status
	public String getcouponstatus()
	{
		return this._coupon_status;
	}

	// setting coupon status
	public void setcouponstatus(String couponstatus)
	{
		this._coupon_status = couponstatus;
	}
	
	// getting coupon_label
	public String getcouponlabel()
	{
		return this._coupon_label;
	}

	// setting coupon label
	public void setcouponlabel(String couponlabel)
	{
		this._coupon_label = couponlabel;
	}

	// getting coupon link
	public String getcouponlink()
	{
		return this._coupon_link;
	}

	// setting coupon link
	public void setcouponlink(String couponlink)
	{
		this._coupon_link = couponlink;
	}
	
	// getting coupon image
	public String getcouponimage()
	{
		return this._coupon_image;
	}

	// setting coupon image
	public void setcouponimage(String couponimage)
	{
		this._coupon_image = couponimage;
	}

	// getting coupon expire
	public String getcouponexpire()
	{
		return this._coupon_expire;
	}

	// setting coupon expire
	public void setcouponexpire(String couponexpire)
	{
		this._coupon_expire = couponexpire;
	}
	
	// getting coupon type
	public String getcoupontype()
	{
		return this._coupon_type;
	}

	// setting coupon type
	public void setcoupontype(String coupontype)
	{
		this._coupon_type = coupontype;
	}

	// getting coupon discount type
	public String getcoupondiscounttype()
	{
		return this._coupon_discounttype;
	}

	// setting coupon discount type
	public void setcoupondiscounttype(String coupondiscounttype)
	{
		this._coupon_discounttype = coupondiscounttype;
	}
	
	// getting coupon added time
	public String getcouponaddedtime()
	{
		return this._coupon_addedtime;
	}

	// setting coupon added time
	public void setcouponaddedtime(String couponaddedtime)
	{
		this._coupon_addedtime = couponaddedtime;
	}	

	// getting merchant name
	public String getmerchantname()
	{
		return this._merchant_name;
	}

	// setting merchant name
	public void setmerchantname(String merchantname)
	{
		this._merchant_name = merchantname;
	}
	
	// getting merchant logo
	public String getmerchantlogo()
	{
		return this._merchant_logo;
	}

	// setting merchant logo
	public void setmerchantlogo(String merchantlogo)
	{
		this._merchant_logo = merchantlogo;
	}	

	// getting free shipping available or not
	public String getfreeshipping()
	{
		return this._freeshipping;
	}

	// setting free shipping available or not
	public void setfreeshipping(String freeshipping)
	{
		this._freeshipping = freeshipping;
	}

	// getting points per dollar
	public String getpointsperdollar()
	{
		return this._pointsperdollar;
	}

	// setting points per dollar
	public void setpointsperdollar(String pointsperdollar)
	{
		this._pointsperdollar = pointsperdollar;
	}

	// getting merchant id
	public String getmerchantid()
	{
		return this._merchant_id;
	}

	// setting merchant id
	public void setmerchantid(String merchantid)
	{
		this._merchant_id = merchantid;
	}
	
	// getting merchant category
	public String getmerchantcategory()
	{
		return this._merchant_category;
	}
	
	// setting merchant category
	public void setmerchantcategory(String merchantcategory)
	{
		this._merchant_category = merchantcategory;
	}
}
