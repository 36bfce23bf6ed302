/*
 * Shows a completion certificate, reached one of two ways chosen by the boolean "fromMain" intent
 * extra. When that extra is true, the certificate layout appears at once. Otherwise an intro
 * layout plays first: text lines fade in one after another, each started by onAnimationEnd when
 * the previous fade ends, and then a continue button appears that swaps in the certificate layout.
 * The certificate shows HashConstants.userName, the total foreground time read from the "TimeWrap"
 * preferences and split into hours, minutes and seconds, and a stored date string. On the direct
 * path the intro view and animation fields stay null.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.tsengvn.typekit.Typekit;
import com.tsengvn.typekit.TypekitContextWrapper;

import java.util.concurrent.TimeUnit;

public class CertificateActivity extends Activity implements Animation.AnimationListener {
	Button mShareButton = null;
	Button mContinueButton = null;
	
    TextView mIntroText1 = null;
    TextView mIntroText2 = null;
    TextView mIntroText3 = null;
    TextView mIntroText4 = null;
    TextView mIntroText5 = null;
    
    TextView mCertName;
    TextView mCertScoreText;
    TextView mCertScoreDate;
	
	/**
	 * Six separate instances are loaded from the same resource because onAnimationEnd tells the
	 * stages apart by identity; with one shared instance every branch would match at once.
	 */
	Animation anim1,anim2,anim3,anim4,anim5,anim6;	
	
	SharedPreferences preference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Has to run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Registers the asset font as Typekit's normal typeface before any layout is inflated, so
		// the views below get it through the wrapped context from attachBaseContext.
		Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));		
		
		Intent intro = getIntent();
		// Defaults to false, so an intent without this extra plays the intro sequence.
		Boolean isFromMain = intro.getBooleanExtra("fromMain", false);		
		
		if(isFromMain){
			showCertificateLayout();
		}else{
			setContentView(R.layout.activity_certificateintro);				
			
			mIntroText1 = (TextView)findViewById(R.id.mIntroText1);
			// If userName was never assigned, the greeting ends with the literal word "null",
			// which is the default in HashConstants.
			mIntroText1.setText(getString(R.string.finish_str1) + " " + HashConstants.userName + "!");
			mIntroText2 = (TextView)findViewById(R.id.mIntroText2);
			mIntroText3 = (TextView)findViewById(R.id.mIntroText3);
			mIntroText4 = (TextView)findViewById(R.id.mIntroText4);
			mIntroText5 = (TextView)findViewById(R.id.mIntroText5);		
			
			mIntroText2.setVisibility(View.INVISIBLE);
			mIntroText3.setVisibility(View.INVISIBLE);
			mIntroText4.setVisibility(View.INVISIBLE);		
			mIntroText5.setVisibility(View.INVISIBLE);
			
			anim1 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
	    	anim2 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
	    	anim3 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
	    	anim4 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
	    	anim5 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
	    	anim6 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
	    	
	    	anim1.setAnimationListener(this);
	    	anim2.setAnimationListener(this);
	    	anim3.setAnimationListener(this);
	    	anim4.setAnimationListener(this);
	    	anim5.setAnimationListener(this);
	    	anim6.setAnimationListener(this);
			
			mContinueButton = (Button)findViewById(R.id.mMainEnterNameStartButton);
			// Stays hidden until anim5 ends and onAnimationEnd reveals it.
			mContinueButton.setVisibility(View.INVISIBLE);			
	    	
			mContinueButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Replaces the intro layout within this same activity, so the intro view
					// fields now point at views that are no longer shown.
					showCertificateLayout();
				}
			});		
	    	// Starting anim1 is the only trigger; every later step is started from onAnimationEnd.
	    	mIntroText1.startAnimation(anim1);		
		}		
		Log.i(getPackageName(), "Certificate Activity onCreate() from Main : " + isFromMain);		
	}
	
	/**
	 * Inflates the certificate layout, then fills it from the preferences and the static user
	 * name; it is called from onCreate or from the continue button.
	 */
	private void showCertificateLayout() {		
		setContentView(R.layout.activity_certificate);	
		
	    mCertName = (TextView)findViewById(R.id.mCertName);
	    mCertScoreText = (TextView)findViewById(R.id.mCertScoreText);
	    mCertScoreDate = (TextView)findViewById(R.id.mCertScoreDate);
	    
	    preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
	    // The stored value is a long count of milliseconds and is cast to int here; it is 0 when
	    // the key is missing, which gives "0 hour 0 min 0 secs".
	    int totalForegroundTime = (int)preference.getLong("TotalForegroundTime", 0);
	    Log.i(getPackageName(),"Total Play Time : " + String.valueOf(TimeUnit.SECONDS.convert(totalForegroundTime,TimeUnit.MILLISECONDS)));
	   
	    // Truncates to whole seconds, for example 3,725,400 ms becomes 3725 s, which splits into
	    // 3725/3600 = 1 hour, 125/60 = 2 minutes and 125%60 = 5 seconds.
	    int totalTime = (int)TimeUnit.SECONDS.convert(totalForegroundTime,TimeUnit.MILLISECONDS);
	    int totalHour = totalTime / 3600;
	    int totalMins = (totalTime % 3600) / 60;
	    int totalSecs = (totalTime % 3600) % 60;
	    Log.i(getPackageName(), "Total : " + totalTime + " Hour : " +  totalHour + " Mins : "+ totalMins + " Secs : " + totalSecs);
	    
	    mCertName.setText(HashConstants.userName);
	    // Each number is followed by its localized unit label, for example "1 hour 2 min 5 secs"
	    // with whatever the string resources hold.
	    mCertScoreText.setText(totalHour + " " + getApplicationContext().getString(R.string.cert_hour) + " " + totalMins +  " " + getApplicationContext().getString(R.string.cert_min) + " " + totalSecs + " " + getApplicationContext().getString(R.string.cert_secs));
	    // Shows an empty line when no "certTime" value has been stored.
	    mCertScoreDate.setText(preference.getString("certTime", ""));
	}	

	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wrapping the base context is what lets Typekit replace typefaces in the views inflated
	    // by this activity.
	    super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}

	@Override
	public void onAnimationStart(Animation animation) {		
	}
		
	@Override
	public void onAnimationEnd(Animation animation) {
		// Each branch reveals the next hidden view and starts its fade, so the views appear
		// strictly in order; when anim6 ends, no branch matches and the chain stops.
		if(animation == anim1) {			
			mIntroText2.setVisibility(View.VISIBLE);
			mIntroText2.startAnimation(anim2);			
		}		
		
		if(animation == anim2) {			
			mIntroText3.setVisibility(View.VISIBLE);
			mIntroText3.startAnimation(anim3);	
		}
		if(animation == anim3) {			
			mIntroText4.setVisibility(View.VISIBLE);
			mIntroText4.startAnimation(anim4);
		}
		if(animation == anim4) {			
			mIntroText5.setVisibility(View.VISIBLE);
			mIntroText5.startAnimation(anim5);	
		}		
		if(animation == anim5) {			
			mContinueButton.setVisibility(View.VISIBLE);
			mContinueButton.startAnimation(anim6);
		}		
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
