/*
 * Plays a staged intro before the first stage. It greets the player by HashConstants.userName,
 * then fades in five more text lines one at a time and finally a continue button. onAnimationEnd
 * drives that order: each finished fade reveals and starts the next view. A banner ad request is
 * made while the sequence runs. Tapping continue opens Stage1 and finishes this activity.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tsengvn.typekit.Typekit;
import com.tsengvn.typekit.TypekitContextWrapper;

public class GameIntroActivity extends Activity implements Animation.AnimationListener {
	Button mContinueButton = null;
	
    TextView mIntroText1 = null;
    TextView mIntroText2 = null;
    TextView mIntroText3 = null;
    TextView mIntroText4 = null;
    TextView mIntroText5 = null;
    TextView mIntroText6 = null;
    
	/**
	 * Seven distinct instances from one resource, because onAnimationEnd picks the next step by
	 * comparing identity.
	 */
	Animation anim1,anim2,anim3,anim4,anim5,anim6,anim7;	
	
	SharedPreferences preference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Must come before setContentView, because Android rejects feature requests once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must be registered before the layout is inflated so the wrapped context can apply it to
		// these views.
		Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));		
		
		setContentView(R.layout.activity_gameintro);		
		
		mIntroText1 = (TextView)findViewById(R.id.mIntroText1);
		mIntroText1.setText(getString(R.string.intro_str1) +" "+ HashConstants.userName + "!");
		mIntroText2 = (TextView)findViewById(R.id.mIntroText2);
		mIntroText3 = (TextView)findViewById(R.id.mIntroText3);
		mIntroText4 = (TextView)findViewById(R.id.mIntroText4);
		mIntroText5 = (TextView)findViewById(R.id.mIntroText5);		
		mIntroText6 = (TextView)findViewById(R.id.mIntroText6);	
		
		// Only the first line starts out visible; the rest appear as the chain reaches them.
		mIntroText2.setVisibility(View.INVISIBLE);
		mIntroText3.setVisibility(View.INVISIBLE);
		mIntroText4.setVisibility(View.INVISIBLE);		
		mIntroText5.setVisibility(View.INVISIBLE);
		mIntroText6.setVisibility(View.INVISIBLE);
		
		anim1 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
    	anim2 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
    	anim3 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
    	anim4 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
    	anim5 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
    	anim6 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
    	anim7 = AnimationUtils.loadAnimation(this, R.anim.slow_alpha);
    	
    	anim1.setAnimationListener(this);
    	anim2.setAnimationListener(this);
    	anim3.setAnimationListener(this);
    	anim4.setAnimationListener(this);
    	anim5.setAnimationListener(this);
    	anim6.setAnimationListener(this);
    	anim7.setAnimationListener(this);
		
		mContinueButton = (Button)findViewById(R.id.mMainEnterNameStartButton);
		mContinueButton.setVisibility(View.INVISIBLE);			
    	
		// Starts the chain; everything after this is triggered from onAnimationEnd.
		mIntroText1.startAnimation(anim1);		
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// A default request with no extra targeting, loaded into the AdView from the layout.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);		
		
		mContinueButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				startActivity(new Intent(GameIntroActivity.this, Stage1.class));
				// Finishing removes the intro from the back stack, so pressing Back in Stage1 does
				// not replay it.
				finish();
			}
		});
	}	
	@Override
	protected void attachBaseContext(Context newBase) {
	    super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
	}
	
	@Override
	public void onAnimationStart(Animation animation) {		
	}
		
	@Override
	public void onAnimationEnd(Animation animation) {		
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
			mIntroText6.setVisibility(View.VISIBLE);
			mIntroText6.startAnimation(anim6);			
		}		
		// The last step reveals the button with anim7; when anim7 ends, no branch matches and the
		// sequence stays finished.
		if(animation == anim6) {			
			mContinueButton.setVisibility(View.VISIBLE);
			mContinueButton.startAnimation(anim7);
		}		
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {		
	}
	
}
