/*
 * One maze stage screen that plays looping music and checks a typed answer. On a try, the input is
 * lowercased and its MD5 hash is compared with a stored constant. A background task then shows a
 * checking layout for about two seconds and reinflates the stage layout, showing either a
 * next-stage button or a wrong-answer hint. Foreground time is added up in preferences over each
 * resume–pause span until the stage is marked solved. Every setContentView replaces the views, so
 * setLayoutForStage must run again to rebind the fields and listeners.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

public class Stage17 extends Activity{

	MediaPlayer player = null;
	EditText mAnswerText = null;
	TextView mNextStageButton;
	Boolean isCorrect = false;
	Button  mTryButton = null;
	
	String answerStr = "";
	/**
	 * Layout used on every reinflation of the stage screen.
	 */
	int mCurrentLayoutRes = R.layout.activity_stage17;
	SharedPreferences preference;
	
	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;
	
	/**
	 * Set in onPause; minus resumeTime from onResume it gives the length of one foreground span.
	 */
	long pauseTime = 0;
	long resumeTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before any content is set; setLayoutForStage then fills in the custom
		// title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
		
		setLayoutForStage(true);
		
		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
		
		player = MediaPlayer.create(this, R.raw.stage17);
		player.setLooping(true);
		player.setVolume(100, 100);
		player.start();
	}
	
	/**
	 * isInitialize is true only from onCreate, so the title bar is set up once. Later calls only
	 * rebind views and listeners after the layout is replaced.
	 */
	public void setLayoutForStage(Boolean isInitialize){
		setContentView(mCurrentLayoutRes);
		
		if(isInitialize==true){
			setTitleLayout();			
		}
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		mAnswerText = (EditText)findViewById(R.id.mAnswerText);
		mNextStageButton = (TextView)findViewById(R.id.mNextstageButton);
		mTryButton = (Button)findViewById(R.id.try_button);
		mTryButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Lowercasing makes the hash comparison ignore letter case.
				answerStr = mAnswerText.getText().toString().toLowerCase();
				hideKeyboard(mAnswerText);
				Log.i(getPackageName(),"Enter Key is entered : "+answerStr+" : "+HashConstants.md5(answerStr));
				
				if(HashConstants.md5(answerStr).equals(HashConstants.bannerStr17)){
					Log.i(getPackageName(),"Correct !");
					isCorrect = true;
				}
				else{
					isCorrect = false;
					Log.i(getPackageName(),"Incorrect !");
				}
				
				// The outcome is shown only after the task finishes; this handler just records
				// isCorrect.
				new LoadingTask().execute();
			}});
		mAnswerText.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean result;
				
				// Enter only hides the keyboard and consumes the key; it does not submit the
				// answer.
				switch(keyCode){
				case KeyEvent.KEYCODE_ENTER:
					hideKeyboard(mAnswerText);
					result = true;
					break;
				default:
					result = false;
					break;
				}
				return result;
			}});
	}
	
	private void setTitleLayout() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		titleText = (TextView)getWindow().findViewById(R.id.title_text);
		titleShare = (ImageView)getWindow().findViewById(R.id.titlebar_share_btn);
		titleBack = (ImageView)getWindow().findViewById(R.id.titlebar_back_btn);
		titleBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Going back opens the previous stage and closes this one.
				startActivity(new Intent(getApplicationContext(), Stage16.class));
				finish();				
			}});
		
		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 17");
		
		titleShare.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				
				ShareCompat.IntentBuilder
				.from(Stage17.this)
				.setText(getApplicationContext().getString(R.string.app_share_title))
				.setType("text/plain")
				.setChooserTitle(getApplicationContext().getString(R.string.app_share_sub))
				.startChooser();
			}
		});
	}
	@Override
	protected void onPause() {		
		super.onPause();

		pauseTime = System.currentTimeMillis();
		SharedPreferences.Editor editor = preference.edit();
		
		// Example: resumed at 10,000 ms and paused at 70,000 ms adds 60,000 ms to the stored
		// total.
		long playTime = pauseTime-resumeTime;
		long totalPlayTime = preference.getLong("TotalForegroundTime", 0)+playTime;
		// Once the stage17 flag is stored, totals stop growing. The flag is written after this
		// check, so the span in which the stage is solved is still counted.
		if(preference.getBoolean("stage17", false)==false){
			editor.putLong("TotalForegroundTime", totalPlayTime);
		}
		if(isCorrect){
			editor.putBoolean("stage17", true);
		}
		editor.commit();
		
		// Conversion truncates, e.g. 125,400 ms logs as 125.
		long totalTimeForSeconds = TimeUnit.SECONDS.convert(totalPlayTime, TimeUnit.MILLISECONDS);
		
		Log.i(getPackageName() , "Total Play Time : " + String.valueOf(totalTimeForSeconds));
		
		player.pause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		player.release();
	}
	
	@Override
	protected void onResume() {

		super.onResume();

		resumeTime = System.currentTimeMillis();

		// Restarts the music paused in onPause.
		if(player!=null && player.isPlaying()==false){
			player.start();
		}
	}
	
	public void hideKeyboard(EditText mEditText){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
	
	public void enteredWrongAnswer(){
		mAnswerText.setHint(getString(R.string.wrong_answer));
		mAnswerText.setText("");
	}
	
	class LoadingTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {

			// Publishes 1 and then 2, sleeping one second after each, and returns 3. An
			// interrupted sleep skips the increment, so that step repeats.
			int i = 1;

			while (i != 3) {

				try {

					publishProgress(i);
					Thread.sleep(1000);
					Log.i("Test", i + "");
					i++;
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return i;
		}

		@Override
		protected void onProgressUpdate(Integer... params) {

			// Only the first progress value swaps in the checking layout; the second changes
			// nothing.
			if (params[0] == 1) {

				setContentView(R.layout.activity_answer_checker);
			}
		}

		@Override
		protected void onPostExecute(Integer params) {

			setContentView(mCurrentLayoutRes);
			if (isCorrect) {
				// The checking layout replaced the views, so they are rebound before the input is
				// hidden and the next-stage button is shown.
				setLayoutForStage(false);
				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);
				
				
				mNextStageButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						startActivity(new Intent(Stage17.this, Stage18.class));
						finish();
						
					}});
			} 
			else{
				setLayoutForStage(false);
				// Clears the input and shows the wrong-answer hint so the player can retry.
				enteredWrongAnswer();
			}
		}
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wrapping the base context lets the font registered in onCreate apply to this screen's
	    // text.
	    super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
	}
}
