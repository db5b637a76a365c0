package com.obdarex.perkmobile.models;

import android.graphics.Bitmap;

/**
 * Holds a title, a PerkWebView and a thumbnail bitmap, and forwards click and swipe positions to
 * optional listeners. The thumbnail comes either from a snapshot of the web view taken when
 * setWebView runs, or from a bitmap supplied directly. Once a bitmap is supplied, a flag stops
 * later setWebView calls from overwriting it.
 */
public class Card {
	private String title;
	private PerkWebView webView;
	private Bitmap bitmap;
	/**
	 * This public flag is set once a bitmap is supplied directly. While it is true, snapshots from
	 * the web view are skipped.
	 */
	public boolean loadingImageFromMemory = false;
	
    private OnCardClicked onCardClickedListener;
    private OnCardSwiped onCardSwipedListener;
	
	public Card(String title){
		
		this.title = title;
	}
	
	public String getTitle(){
		
		return title;
	}
	
	public PerkWebView getWebView(){
		
		return webView;
	}
	
	public Bitmap getImageBitmap(){
		return bitmap;
	}
	
	public void setTitle(String title){
		
		this.title = title;
	}
	
	public void setWebView(PerkWebView webView){
		
		this.webView = webView;
		// Takes a snapshot right after the view is assigned, unless a bitmap was already supplied.
		setImageBitmap();
	}
	
	public void setImageBitmap(){
		if(!loadingImageFromMemory){
			// Requires webView to be set. The snapshot is the scaled, density-sized render from
			// PerkWebView.getWebViewBitmap.
			bitmap = webView.getWebViewBitmap();
		}
	}
	
	public void setImageBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		// Nothing in this class resets the flag, so later setWebView calls keep this bitmap.
		loadingImageFromMemory = true;
	}
	
	public void OnSwipeCard(int pos)
    {
    	// With no listener registered, the swipe is dropped without error. Clicks below behave the
    	// same way.
    	if(onCardSwipedListener != null)
    		onCardSwipedListener.onCardSwiped(pos);
    }
	
	public OnCardSwiped getOnCardSwipedListener()
    {
    	return onCardSwipedListener;
    }
	
	public void setOnCardSwipedListener(OnCardSwiped onCardSwipedListener)
    {
    	this.onCardSwipedListener = onCardSwipedListener;
    }
	
	public void onClickCard(int pos)
    {
    	if(onCardClickedListener != null)
    		onCardClickedListener.onCardClicked(pos);
    }
	
	public OnCardClicked getOnCardClickedListener()
    {
    	return onCardClickedListener;
    }
	
	public void setOnCardClickedListener(OnCardClicked onCardClickedListener)
    {
    	this.onCardClickedListener = onCardClickedListener;
    }
	
	
	public interface OnCardSwiped
	{
		public void onCardSwiped(int pos);
	}
	
	public interface OnCardClicked
	{
		public void onCardClicked(int pos);
	}
}
