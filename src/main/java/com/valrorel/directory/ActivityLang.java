/*
 * Lets the user pick the app language and applies it. The stored language code sets the resource
 * locale before the layout is inflated. Two fields hold the pending choice. The dialog updates
 * them and switches the API helper's localisation at once. Done saves them, broadcasts a reload
 * intent, applies the locale again and closes. Cancel or Back reset the API helper to the stored
 * language instead.
 */
package com.valrorel.directory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.valrorel.common.Constants;
import com.valrorel.common.Singleton;

import java.util.HashMap;
import java.util.Locale;

public class ActivityLang extends Activity{

	/**
	 * The pending language code and HTTP language. onCreate fills them from preferences, the
	 * dialog replaces them, and only Done writes them back to preferences.
	 */
	String LangPicked = null;
	String LangHTTP = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Apply the saved language to the resources
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The locale is set before setContentView so the inflated layout gets strings in the
		// chosen language. A stored code other than zh_CN, zh_TW or en leaves the current locale
		// as it is.
		if(Singleton.instance(this).prefGetCurrentLanguage().equals("zh_CN"))
			conf.locale = Locale.SIMPLIFIED_CHINESE;
		else if(Singleton.instance( ).prefGetCurrentLanguage().equals("zh_TW"))
			conf.locale = Locale.TRADITIONAL_CHINESE;
		else if(Singleton.instance( ).prefGetCurrentLanguage().equals("en"))
			conf.locale = Locale.ENGLISH;
		res.updateConfiguration(conf, dm);

		

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.lang);
		
		LangPicked = Singleton.instance( ).prefGetCurrentLanguage();
		LangHTTP = Singleton.instance( ).prefGetCurrentLangHTTP();

		
		findViewById(R.id.nav_button_back_layout).setVisibility(View.GONE);
		findViewById(R.id.nav_button_right_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.nav_button_left_layout).setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.nav_button_right_title)).setText(R.string.done);
		((TextView)findViewById(R.id.nav_button_left_title)).setText(R.string.cancel);
		
		
		findViewById(R.id.nav_button_right).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// These are saved first because the locale block below reads the language back
				// from preferences, not from LangPicked.
				Singleton.instance( ).prefPutCurrentLanguage(LangPicked);
				Singleton.instance( ).prefPutCurrentLangHTTP(LangHTTP);

				// Screens listening for this action can rebuild in the new language. This screen's
				// own resources are updated just below.
				Intent intent =new Intent("com.valrorel.directory.RELOAD_ACTIVITY");
				sendBroadcast(intent);
				
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				if(Singleton.instance( ).prefGetCurrentLanguage().equals("zh_CN"))
					conf.locale = Locale.SIMPLIFIED_CHINESE;
				else if(Singleton.instance( ).prefGetCurrentLanguage().equals("zh_TW"))
					conf.locale = Locale.TRADITIONAL_CHINESE;
				else if(Singleton.instance( ).prefGetCurrentLanguage().equals("en"))
					conf.locale = Locale.ENGLISH;
				res.updateConfiguration(conf, dm);
				
				
				HashMap<String,String> Data = new HashMap<String,String>();
				Data.put("Lang",Singleton.instance( ).prefGetCurrentLanguage());
				Singleton.instance( ).track("Clicked", "Lang", Data);
				
				finish();
			}});
		
		
		findViewById(R.id.nav_button_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}});
		
		View Lang = findViewById(R.id.button_lang);
		
		Lang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position of each item is used as an index into both Constants.LANG and
				// Constants.HTTPLANG, so those enums must list the languages in this same order.
				CharSequence[] lang = {ActivityLang.this.getString(R.string.en),
						ActivityLang.this.getString(R.string.zh_tw),
						ActivityLang.this.getString(R.string.zh_cn)};

		        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLang.this);
		        builder.setTitle(R.string.language);
		        builder.setItems(lang, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	LangPicked = Constants.LANG.values()[which].name();
		            	LangHTTP = Constants.HTTPLANG.values()[which].name();

		            	// This takes effect at once, and replace turns a name such as zh_TW into
		            	// zh-TW. If the user cancels, onBackPressed sets it back.
		            	Singleton.instance( ).getAPIHelper( ).setL10NLanguage(Constants.HTTPLANG.values()[which].name().replace('_', '-'));
		            	
		            	TextView Label = (TextView)findViewById(R.id.text_lang);
		            	// Shows the choice by looking up a string resource named after the
		            	// lowercased code, e.g. zh_TW resolves to the resource zh_tw.
		            	Label.setText( getResources().getIdentifier(LangPicked.toLowerCase(Locale.getDefault()), "string", getApplicationContext().getPackageName()) );
		            }
		        });
		        builder.show();
			}});
		
		
		
		TextView Label = (TextView)findViewById(R.id.text_lang);
    	// Uses the same lookup as the dialog, but with the stored language, so the label matches
    	// it on entry.
    	Label.setText( getResources().getIdentifier(Singleton.instance( ).prefGetCurrentLanguage().toLowerCase(Locale.getDefault()), "string", getApplicationContext().getPackageName()) );

		
		Singleton.instance( ).track("Loaded", "Setting", null);
		Singleton.instance( ).screen("Setting", null);

	}
	

	@Override
	public void onBackPressed() {
		// The dialog switched the API at once; Cancel and Back set it back to the saved language.
		Singleton.instance( ).getAPIHelper( ).setL10NLanguage(Singleton.instance( ).prefGetCurrentLangHTTP().replace('_', '-'));
		super.onBackPressed();

		finish();
		// After the default back handling, the slide_down animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.slide_down, R.anim.slide_freeze);
		
	}



}
