/*
 * A WebView that carries a browser tab's state in public fields, renders small thumbnails of
 * itself and queues downloads with the system DownloadManager. Construction registers the view as
 * its own download listener and sets up Utils if its shared preferences are still missing. A
 * touch-down closes the launcher's menu slider by broadcast when it is visible. A started download
 * is recorded in Controller's list, announced in a toast and broadcast with its URL to the app's
 * own receivers.
 */
package com.obdarex.perkmobile.models;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.constants.FinalVars;
import com.obdarex.perkmobile.utils.Controller;
import com.obdarex.perkmobile.utils.DownloadItem;
import com.obdarex.perkmobile.utils.Utils;

public class PerkWebView extends WebView implements DownloadListener 
{
	private Context mContext;
	public String storeLogo;
	int API = FinalVars.API;
	public boolean isPartner = false;
	public String url = "";
	int isWebsite;
	public String keyword = "";
	public boolean isOpenedFromLongClick = false;
	public boolean isLoadingFromMemory = false;
	public int webviewid = 0;
	public boolean checkout_overlay_shown = false;
	public int omnibar_bottom_selection = 0;
	public String _bookmarkID = "";
	public String _bookmarkTitle = "";
	public String _bookmarkUrl = "";
	public boolean checkinState = false;
	public boolean search_url_check = false;
	public boolean opened_from_other_app = false;
	public boolean isloading = false;
	public String currencyValue = "";
	public boolean prev_action = false;
	public int prev_ypos = 0;
	public int notificationCount = 0;
	public boolean isBookmark = false;
	public boolean isPrivateTab = false;
	public boolean isCheckoutOverlay = false;
	public boolean isPreviouslyLoaded = false;
	int hitTest;
	int uservisitType;
	boolean move;
	String desktop = "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/20 Safari/537.17";
	@SuppressWarnings("deprecation")
	public PerkWebView(Context context)
	{
		super(context);
		this.mContext = context;
		setDownloadListener(this);  
		
		// Only a view created while Utils has no preferences triggers the setup. Views created
		// later skip it.
		if(Utils.sharedPreferences == null){
			Utils.setContext(mContext,false);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
	    // Invalidating on every draw schedules the next draw, so the view redraws each frame while
	    // it is shown.
	    this.invalidate();
	    super.onDraw(canvas);
	}
	
	/**
	 * Returns the bitmap of the WebView. 
	 * @return The scaled down image.
	 */
	public Bitmap getWebViewBitmap(){
		
		float density = this.getResources().getDisplayMetrics().density;
		// The bitmap size scales with density: at density 2 it is 240 by 210 pixels, and at
		// density 3 it is 360 by 315.
		Bitmap bitmap = Bitmap.createBitmap((int)(240 * density / 2), (int)(210 * density / 2), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// With a scale of 0.33 by 0.4, a 240 by 210 bitmap holds about 727 by 525 pixels of view
		// content, and anything beyond that is cut off.
		canvas.scale(0.33f, 0.4f);
		this.draw(canvas); 
		return bitmap;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	@Override  
    public boolean onTouchEvent(MotionEvent event)
	{
        try
		{
        	// Any failure is ignored, and hitTest keeps its previous value, which starts at 0.
        	hitTest = getHitTestResult().getType();  
        }
        catch(Exception ex)
		{
        	
        }
        
        switch (event.getAction())
		{  
			case MotionEvent.ACTION_DOWN:
				// a touch on the page closes the open menu slider
				if(MobileLauncherActivity.menuslider != null && MobileLauncherActivity.menuslider.getVisibility() == View.VISIBLE)
				{
					Intent hideintent = new Intent(MobileLauncherActivity.PERK_HIDE_SLIDER);
		    		mContext.sendBroadcast(hideintent);
				}
				break;
		}  
		// Every event still reaches WebView, so scrolling and link taps keep working while the
		// slider closes.
		return super.onTouchEvent(event); 
    } 


	@Override  
	public void onDownloadStart(String url, String userAgent,  
			String contentDisposition, String mimetype,  
			long contentLength)
	{  
		DownloadItem item = new DownloadItem(url);
		DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);  
		// enqueue takes the item as the download request and returns its id, which is stored on
		// the item before the item joins the shared list.
		long id = downloadManager.enqueue(item);
		item.setId(id);
		Controller.getInstance().getDownloadsList().add(item); 
		
		Toast.makeText(mContext, String.format(mContext.getString(R.string.DownloadStart),item.getFileName()), Toast.LENGTH_SHORT).show();
		
		Intent deleteTabIntent = new Intent("DELETE_TAB_DOWNLOAD_STARTED");
    	deleteTabIntent.putExtra("myurl",url); 
    	// only this app's receivers (the browser's) hear the downloaded address
    	deleteTabIntent.setPackage(mContext.getPackageName());
    	mContext.sendBroadcast(deleteTabIntent);
	}
}
