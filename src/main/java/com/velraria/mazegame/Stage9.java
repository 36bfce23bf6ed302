/*
 * Runs one stage of a puzzle: a touchable image reveals a hidden hint image, and an answer box is
 * checked against HashConstants.userName. The try button records whether the answer matched and
 * starts LoadingTask, which shows a checker layout for about two seconds. It then rebuilds the
 * stage layout and shows either a button to Stage10 or a wrong-answer hint. onResume and onPause
 * bracket each foreground session, adding its length to a stored total in the "TimeWrap"
 * preferences until the stage's cleared flag is saved.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tsengvn.typekit.Typekit;
import com.tsengvn.typekit.TypekitContextWrapper;

import java.util.concurrent.TimeUnit;

public class Stage9 extends Activity{
	EditText mAnswerText = null;
	Boolean isCorrect = false;
	Button mTryButton = null;
	String answerStr = "";
	/**
	 * Reloaded at startup and again after every answer check.
	 */
	int 								mCurrentLayoutRes = R.layout.activity_stage9;
	
    private TextView titleText = null; 
	private ImageView titleShare = null;
	private ImageView titleBack = null;
	
	/**
	 * onPause subtracts resumeTime from pauseTime to get the length of one foreground session.
	 */
	long pauseTime = 0;
	long resumeTime = 0;
	TextView mNextStageButton ;
	SharedPreferences preference;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any setContentView, so this precedes
		// setLayoutForStage.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		Typekit.getInstance().addNormal(Typekit.createFromAsset(this,  "fonts/koverwatch.ttf"));
		// True installs the custom title bar; later rebuilds pass false so it is set up only once.
		setLayoutForStage(true);
		
		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);

	}
	ImageView mHiddenText;
	ImageView mImageTouch ;
	/**
	 * Every setContentView inflates fresh views, so all view fields and listeners are rebound here
	 * after each layout swap.
	 */
	public void setLayoutForStage(Boolean isInitialize){
		setContentView(mCurrentLayoutRes);

		if(isInitialize)setTitleLayout();
		mImageTouch = (ImageView)findViewById(R.id.stage9_imageView_Touch);
		mImageTouch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int evX = (int)event.getX();
		        int evY = (int)event.getY();
		        // getPixel returns a packed ARGB int, so opaque pixels are negative: opaque black
		        // is -16777216 and passes the check below, while white is -1 and a fully
		        // transparent pixel is 0, and neither passes.
		        int touchColor = getHotspotColor (R.id.stage9_imageView_Touch , evX, evY);
			    Log.i(getPackageName(),"TOUCH! : " + touchColor);
			    // Touching the hotspot area reveals the hidden hint image
			    if(touchColor <= -1000){
		        	Log.i(getPackageName(),"TOUCH RED!");
		        	mHiddenText.setVisibility(View.VISIBLE);
		        }
				// Returning false leaves the touch event unconsumed.
				return false;
			}

		});
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		

		mHiddenText = (ImageView)findViewById(R.id.mHiddenText);
		
		mAnswerText = (EditText)findViewById(R.id.mAnswerText);
		mNextStageButton = (TextView)findViewById(R.id.mNextstageButton);
		mTryButton = (Button)findViewById(R.id.try_button);
		mTryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming keeps surrounding spaces from failing the exact, case-sensitive
				// comparison below.
				answerStr = mAnswerText.getText().toString().trim();
				hideKeyboard(mAnswerText);
				Log.i(getPackageName(),"Enter Key is entered : " + answerStr+" : "+HashConstants.md5(answerStr));
				
				if(answerStr.equals(HashConstants.userName)){
					Log.i(getPackageName(),"Correct !");
					isCorrect = true;
				}else{
					isCorrect = false;
					Log.i(getPackageName(),"Incorrect !");
				}
				
				// The result is already decided; the task only adds the delay and the screen swap.
				new LoadingTask().execute();
			}
		});

		mAnswerText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the keyboard and is consumed; submitting happens through the
				// try button.
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					hideKeyboard(mAnswerText);
					return true;
				}
				return false;
			}
		});

	}





	private void setTitleLayout(){
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

		titleText = (TextView)getWindow().findViewById(R.id.title_text);
		titleShare = (ImageView)getWindow().findViewById(R.id.titlebar_share_btn);
		titleBack  = (ImageView)getWindow().findViewById(R.id.titlebar_back_btn);
		titleBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing keeps this stage off the back stack after returning to Stage8.
				startActivity(new Intent(getApplicationContext(),
						Stage8.class));
				finish();
			}
		});

		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName+" in Stage 9");
		titleShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareCompat.IntentBuilder
				.from(Stage9.this)
				.setText(getApplicationContext().getString(R.string.app_share_title))
				.setType("text/plain")
				.setChooserTitle(
						getApplicationContext().getString(R.string.app_share_sub))
						.startChooser();
			}
		});
	}

	/**
	 * Copies the view's drawing cache into a bitmap and reads the pixel at the touch position,
	 * which is given in the view's own coordinates.
	 */
	public int getHotspotColor (int hotspotId, int x, int y) {
		ImageView img = (ImageView) findViewById (hotspotId);
		img.setDrawingCacheEnabled(true);
		// The copy is taken before the cache is disabled, because disabling discards the cached
		// bitmap.
		Bitmap hotspots = Bitmap.createBitmap(img.getDrawingCache());
		img.setDrawingCacheEnabled(false);
		return hotspots.getPixel(x, y);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseTime = System.currentTimeMillis();
		SharedPreferences.Editor editor = preference.edit();
		// Example: stored 60000, resumed at 1000, paused at 31000, giving 90000 ms.
		long totalForegroundTime = preference.getLong("TotalForegroundTime", 0)+(pauseTime - resumeTime);
		// Play time only accumulates until this stage has been cleared once
		if(!preference.getBoolean("stage9", false))
			editor.putLong("TotalForegroundTime",totalForegroundTime);
		// The flag is written after the time check, so the session that solves the stage is still
		// counted and later sessions are not.
		if(isCorrect){
			editor.putBoolean("stage9", true);
		}
		editor.commit();
		
		// Converts to whole seconds, e.g. 90000 ms becomes 90.
		Log.i(getPackageName(),"Total Play Time : "+String.valueOf(TimeUnit.SECONDS.convert(totalForegroundTime, TimeUnit.MILLISECONDS)));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();
	}
	
	public void hideKeyboard(EditText mEditText){
		InputMethodManager imm = (InputMethodManager)getSystemService(
				INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
	
	public void enteredWrongAnswer(){
		// The text is cleared after setting the hint, so the wrong-answer message shows in the
		// empty box.
		mAnswerText.setHint(getString(R.string.wrong_answer));
		mAnswerText.setText("");
	}
	
	/**
	 * doInBackground publishes 1 and then 2, sleeping one second after each, and returns 3.
	 * onProgressUpdate and onPostExecute run on the UI thread.
	 */
	class LoadingTask extends AsyncTask<Integer, Integer, Integer>  {

		@Override
		protected Integer doInBackground(Integer... params) {
			int i = 1;
			// If a sleep is interrupted, the increment is skipped and the same step repeats.
			while(i != 3){
				try {
					publishProgress(i);
					Thread.sleep(1000);
					Log.i("Test",""+i);
					i++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return i;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only the first update swaps in the checker layout; value 2 changes nothing.
			if(values[0] == 1){
				setContentView(R.layout.activity_answer_checker);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			setContentView(mCurrentLayoutRes);
			if(isCorrect){
				// Rebinds the views without reinstalling the title, so the fields used below refer
				// to the current layout.
				setLayoutForStage(false);
				// Shows the next-stage button and hides the answer controls.
				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);
				
				mNextStageButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity( new Intent(Stage9.this, Stage10.class));
						finish();
					}
				});
			}else{
				setLayoutForStage(false);
				enteredWrongAnswer();
			}
		}

	}
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the font registered in onCreate apply to inflated text
		// views.
		super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
	}
	}
