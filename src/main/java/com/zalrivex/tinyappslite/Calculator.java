/*
 * Runs a floating calculator window on the StandOut window library. createAndAttachView inflates
 * the calculator layout into the window frame, and onShow wires that layout's close and menu
 * buttons, the clear and delete buttons, and a two-page ViewPager fed by CustomCalculatorAdapter.
 * The output TextView is the state these listeners share: the adapter appends to it and evaluates
 * it, the clear and delete buttons empty or trim it, and the menu's copy entry puts its text on
 * the clipboard. The popup menu can also switch pager pages or hide the window. The window size is
 * kept in the "prefs" SharedPreferences: onResize writes width and height, and getParams reads
 * them back for the next window.
 */
package com.zalrivex.tinyappslite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class Calculator extends StandOutWindow {
    
    //return the application name
    @Override
    public String getAppName() {
        return "Tiny Calculator";
    }

    //return the application icon drawable id
    @Override
    public int getAppIcon() {
        return R.drawable.calculator;
    }

    //intent to show the hidden window
    @Override
    public Intent getHiddenNotificationIntent(int id) {
        // The restore intent targets the same window id that was hidden.
        return StandOutWindow.getShowIntent(getApplicationContext(), getThisClass(), id);
    }

    //text to show in the notification for hidden windows
    @Override
    public String getHiddenNotificationMessage(int id) {
        return "click to restore";
    }

    //animation when opening the window
    @Override
    public Animation getShowAnimation(int id) {
        return AnimationUtils.loadAnimation(this, R.anim.anim_slidein);
    }
    
    //when closing the window
    @Override
    public Animation getCloseAnimation(int id) {
        return AnimationUtils.loadAnimation(this, R.anim.anim_slideout);
    }
    
    //flags for the window
    @Override
    public int getFlags(int id) {
        // The library's default flags are kept and these are OR-ed on top, so each flag adds to
        // the defaults rather than replacing them.
        return super.getFlags(id) 
                | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE 
                | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
                | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
    }

    //text for the persistent notification
    @Override
    public String getPersistentNotificationMessage(int id) {
        return "click to close all windows";
    }

    //intent to trigger when user taps on the persistent notification
    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // The close-all intent is built for the Calculator class as a whole, not for the given id.
        return StandOutWindow.getCloseAllIntent(getApplicationContext(), Calculator.class);
    }
    
    //the class of this window
    @Override
    public Class<? extends StandOutWindow> getThisClass() {
        // Returns the runtime class, so a subclass would report itself rather than Calculator.
        return this.getClass();
    }
    
    //sets up the views and listeners of the window
    @Override
    public boolean onShow(final int id, final Window window) {
        final FrameLayout frame = (FrameLayout) window.findViewById(R.id.content);
        final LinearLayout layout = ((LinearLayout) window.findViewById(R.id.calculator_main));
        final ViewPager pager = (ViewPager) frame.findViewById(R.id.viewpager);

        final TextView output = (TextView) frame.findViewById(R.id.calculator_output);
        // Each show starts from an empty display, discarding any expression left from before.
        output.setText("");
            
        //pressing the "close" button closes the window
        ImageView close = (ImageView) frame.findViewById(R.id.calculator_close); 
            close.setOnClickListener(new View.OnClickListener() {

                 @Override
                 public void onClick(View arg0) {
                     close(id);
                 }
            });    
                
        //pressing the "more" button opens a popup menu
        final ImageView more = (ImageView) frame.findViewById(R.id.calculator_more);
            more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                     // The menu layout is inflated without a parent and sized by the popup's
                     // WRAP_CONTENT arguments; the final true makes the popup focusable.
                     LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                     final View layout = inflater.inflate(R.layout.calculator_menu, null);
                     final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                     
                     LinearLayout copy = (LinearLayout) layout.findViewById(R.id.calculator_copy);
                     copy.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View arg0) {
                                // Uses the older android.text clipboard API with plain text;
                                // whatever the display holds, expression, result or error text, is
                                // what gets copied.
                                ClipboardManager clipboard = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE); 
                                clipboard.setText(output.getText().toString());
                                Context context = getApplicationContext();
                                Toast toast = Toast.makeText(context, "Copied to clipboard: " + output.getText().toString(), Toast.LENGTH_LONG);
                                toast.show();

                                // Each menu action ends by dismissing the popup it came from.
                                popupWindow.dismiss();
                         }
                     });
                                            
                     LinearLayout advanced = (LinearLayout) layout.findViewById(R.id.calculator_advanced);
                     advanced.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View arg0) {
                             // Toggles between the basic page 0 and the advanced page 1 with a
                             // smooth scroll, e.g. on page 1 this returns to page 0.
                             if(pager.getCurrentItem()==0) {
                                 pager.setCurrentItem(1,true);
                             } else {
                                 pager.setCurrentItem(0,true);                                                 
                             }
                             popupWindow.dismiss();
                         }
                     });
                     
                     LinearLayout minimize = (LinearLayout) layout.findViewById(R.id.calculator_minimize);
                     minimize.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View arg0) {
                             // The popup is dismissed before the window is hidden so the menu
                             // closes along with it.
                             popupWindow.dismiss();
                             hide(id);
                         }
                     });
                                     
                     Drawable d = getResources().getDrawable(R.drawable.background);
                     popupWindow.setBackgroundDrawable(d);                        
                     // Anchors the menu below the more button.
                     popupWindow.showAsDropDown(more);                     
            
            }
            });    
            
        //creates a new object of the custom adapter to handle paging
        CustomCalculatorAdapter adapter = new CustomCalculatorAdapter();  
        // Both fields must be set before any keypad button is pressed, because the adapter's click
        // listener uses context for the vibrator and output for every edit; this same TextView is
        // also edited by the clear and delete buttons below.
        adapter.output = output;
        adapter.context = getApplicationContext();
        pager.setAdapter(adapter);
        // Starts on the basic keypad.
        pager.setCurrentItem(0);
        
        //button to clear the input field
        Button clear = (Button) frame.findViewById(R.id.button_clear);
        clear.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View arg0) {            
                output.setText("");
             }
        });
        
        //button to delete the last character
        Button delete = (Button) frame.findViewById(R.id.button_delete);
        delete.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View arg0) {    
                 String currentstring = output.getText().toString();
                 // The error text the adapter writes after a failed evaluation is removed as a
                 // whole rather than one character at a time; otherwise the last character is
                 // dropped, e.g. "12+3" becomes "12+", and an empty display stays empty.
                 if("syntax error".equals(currentstring)) { 
                     output.setText("");
                 } else if(currentstring.length() > 0) {
                     String newstring = currentstring.substring(0, currentstring.length()-1);
                     output.setText(newstring); 
                 }
             }
        });

        return false;
    }
    
    //creates the view for this window, including content etc.
    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.calculator, frame, true);
    }
    
    //save the size of the window when the user resizes it and releases their finger
    @Override
    public void onResize(int id, Window window, View view, MotionEvent event) {
        // Only the finger-up event persists the size, so a resize drag writes preferences once
        // instead of on every move event.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            SharedPreferences appPrefs = getSharedPreferences("prefs",MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            
            // These keys are read back by getParams, so the next window opens at the last saved
            // size.
            prefsEditor.putInt("calculator_width", window.getLayoutParams().width);
            prefsEditor.putInt("calculator_height", window.getLayoutParams().height);
            // commit writes the preferences synchronously before returning.
            prefsEditor.commit();
        }
    }

    //get and return parameters for the window such as initial size and position
    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        SharedPreferences appPrefs = getSharedPreferences("prefs",MODE_PRIVATE);
        // Before any resize has been saved these defaults give a 300 by 400 window.
        int width = appPrefs.getInt("calculator_width", 300);
        int height = appPrefs.getInt("calculator_height", 400);

        return new StandOutLayoutParams(id, width, height,
                Integer.MIN_VALUE,Integer.MIN_VALUE,200,200);
    }

    
}
