/*
 * Preference screen with three clickable entries: a license dialog, a contact email prefilled with
 * device, Android and app version lines, and the app's store page. Opening the screen and leaving
 * it by back use fade animations.
 */
package com.zalrivex.tinyappslite;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class Settings extends PreferenceActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called right after super.onCreate, so the fade replaces the default transition into this
		// screen.
		overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
		addPreferencesFromResource(R.layout.settings);
		
		//Klick auf Software License
		Preference software = findPreference("software");
		// findPreference returns null when the key is not in the settings resource, so each key
		// used here must exist there.
		software.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		
			public boolean onPreferenceClick(Preference preference) {
				zeigeSoftwareDialog();
				// Returning true marks the click as handled.
				return true;
					
			}
		});
						
		//Klick auf Contact
		Preference contact = findPreference("contact");
	    contact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    	public boolean onPreferenceClick(Preference preference) {
	    		String model = android.os.Build.MODEL;
				int androidversionint = android.os.Build.VERSION.SDK_INT;
				String brand = android.os.Build.BRAND;
				
		    	// If the package lookup fails, pInfo stays null and the version line reads "not
		    	// available".
		    	PackageInfo pInfo = null;
				try {
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String appversion="not available";
				if(pInfo!=null){
					appversion=pInfo.versionName;
				}
				
			    final String infoline_device="Device: " + brand + " " + model;
			    final String infoline_androidversion="Androidversion: " + androidversionint;
			    final String infoline_appversion="Appversion: " + "Tiny Apps Lite" + " " + appversion;
			    
			    Intent mailto = new Intent(Intent.ACTION_SEND);
	        	// The rfc822 type makes the chooser offer email apps.
	        	mailto.setType("message/rfc822");
	        	mailto.putExtra(Intent.EXTRA_EMAIL, new String[]{ "support@apps.example" });
	        	mailto.putExtra(Intent.EXTRA_SUBJECT, "[TA] Contact");
	        	// The body holds device, Android and app version lines between dashed lines.
	        	// SDK_INT is an API number, so API 19 shows as "Androidversion: 19".
	        	mailto.putExtra(Intent.EXTRA_TEXT, "-----------" + "\n" + infoline_device + "\n" + infoline_androidversion + "\n" + infoline_appversion + "\n" + "-----------"+"\n");
	        	
	        	Intent i = Intent.createChooser(mailto, "Select email application:");
	        	startActivity(i);
	        	
                return true;
            }
        });
	    
	    //Klick auf Rate
	    Preference rate = findPreference("rate");
	    rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    	public boolean onPreferenceClick(Preference preference) {
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setData(Uri.parse("market://details?id=com.zalrivex.tinyappslite"));
	    		startActivity(intent);
	            return false;
            }
        });
	}
	
	public void zeigeSoftwareDialog() {
		final Dialog dialog = new Dialog(Settings.this);
		// The title must be removed before setContentView, or requestWindowFeature throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.about_dialog_license);
		// Both a touch outside the dialog and the back key close it, and so does its cancel button
		// below.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		
		Button button = (Button) dialog.findViewById(R.id.dialog_software_license_cancel);
		button.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	dialog.dismiss();
		    }
		});
		
		dialog.show();
	}
	
	@Override
	public void onBackPressed(){
		finish();
		// The transition is set after finish, so leaving by back also fades.
		overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Setting the transition again here also covers leaving the screen by ways other than
		// back.
		overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
	}
}
