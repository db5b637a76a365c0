/*
 * An AutoCompleteTextView that offers the Back key to an optional listener before the input method
 * sees it, and the listener's answer decides whether the normal pre-IME handling runs.
 */
package com.obdarex.perkmobile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class PerkAutoCompleteTextView extends AutoCompleteTextView  
{  
  
       public PerkAutoCompleteTextView(Context context) 
       {  
           super(context);   
       }  
           
       public PerkAutoCompleteTextView(Context context, AttributeSet attrs)
       {  
           super(context, attrs);   
       }   
       public  interface IOnBackButtonListener
       {  
           boolean OnEditTextBackButton();  
       } 
       IOnBackButtonListener _listener;  
       
          
       public void setOnBackButtonListener(IOnBackButtonListener l) 
       {  
           _listener = l;  
       }   
       
       @Override  
       public boolean onKeyPreIme(int keyCode, KeyEvent event) 
       {  
           switch (keyCode) 
           {  
           case KeyEvent.KEYCODE_BACK:  
               // Only the key-up of Back reaches the listener, so it runs once per press; key-down
               // and all other keys go straight to the superclass.
               if ((event.getAction() == KeyEvent.ACTION_UP) && (_listener != null)) 
               {  
                   boolean devourIt = _listener.OnEditTextBackButton();  
                   // A true answer consumes the press (neither the input method nor the activity
                   // acts on it); a false answer falls through to super.onKeyPreIme.
                   if (devourIt)  
                       return true;  
               }  
               break;  
           }  
   
           return super.onKeyPreIme(keyCode, event);  
       }  
}
