/*
 * Holds a category's id, name and image as plain strings, stored and returned unchanged by the
 * constructor and accessors.
 */
package com.obdarex.perkmobile.models;

public class AllCategoriesModel
{
	/**
	 * These fields are package-private, so classes in this package can read them without the
	 * getters. The empty constructor leaves all three null.
	 */
	String _categoryid;
	String _name;
	String _categoryimage;
	
	// Empty constructor
	public AllCategoriesModel()
	{
		
	}
	
	// constructor...
	public AllCategoriesModel(String categoryid, String name, String categoryimage)
	{
		this._categoryid = categoryid;
		this._name = name;
		this._categoryimage = categoryimage;
	}
	
    // getting ID
    public String getCategoryID(){
        return this._categoryid;
    }
     
    // setting id
    public void setCategoryID(String categoryid){
        this._categoryid = categoryid;
    }
 // getting name
    public String getName(){
        return this._name;
    }
     
    // setting name
    public void setName(String name){
        this._name = name;
    }
    
    public String getCategoryImage()
    {
    	return this._categoryimage;
    }
    
    public void setCategoryImage(String categoryimage)
    {
    	this._categoryimage = categoryimage;
    }
 
}
