/*
 * Runs an early puzzle stage. The typed answer is lowercased, hashed with HashConstants.md5 and
 * matched against HashConstants.bannerStr2. LoadingTask then shows a checking screen for about two
 * seconds before rebuilding the stage either with a next-stage button or with a wrong-answer hint.
 * Time between onResume and onPause is added to a shared play-time total in the TimeWrap
 * preferences until the "stage2" flag is stored there. The title bar links back to Stage1, and the
 * next-stage button opens Stage3.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Stage2 extends Activity  {
	EditText mAnswerText = null;
	/**
	 * Set by each try-button click; read by onPostExecute to pick the rebuilt layout and by
	 * onPause to store the solved flag.
	 */
	Boolean isCorrect = false;
	TextView mNextStageButton;
	Button mTryButton = null;
	String answerStr = "";
	int mCurrentLayoutRes =	R.layout.activity_stage2;
	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;
	/**
	 * Milliseconds since the epoch; onPause subtracts resumeTime to get the session length.
	 */
	long pauseTime = 0, resumeTime = 0;
	SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must happen before setLayoutForStage sets the content view.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
				
		// The font is registered before the first inflate so the Typekit wrapper installed in
		// attachBaseContext can apply it.
		Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
		setLayoutForStage(true);
		
		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
		
	}
	
	/**
	 * Inflates the stage, reloads the banner ad, fetches the view fields and reattaches listeners;
	 * because every call replaces the whole view tree, earlier references become stale.
	 */
	public void setLayoutForStage(Boolean isInitialize){
		setContentView(mCurrentLayoutRes);
		if (isInitialize)
			setTitleLayout();
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		mAnswerText = (EditText)findViewById(R.id.mAnswerText);
		mNextStageButton = (TextView)findViewById(R.id.mNextstageButton);
		mTryButton = (Button)findViewById(R.id.try_button);
		
		mTryButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Case is ignored: "Key" and "key" hash the same.
				answerStr = mAnswerText.getText().toString().toLowerCase();
				hideKeyboard(mAnswerText);
                
                Log.i(getPackageName(),"Enter Key is entered : " + answerStr + " : " + HashConstants.md5(answerStr));
				
				if (HashConstants.md5(answerStr).equals(HashConstants.bannerStr2)) {
					Log.i(getPackageName(), "Correct !");
					
					isCorrect = true;
				} else {
					isCorrect = false;
					Log.i(getPackageName(), "Incorrect !");
				}
				
				// The result is decided synchronously here; the task only stages the checking
				// screen and the reveal.
				new LoadingTask().execute();
			}
		});
		
		// Enter hides the keyboard and is consumed, so no newline is entered and no check runs.
		mAnswerText.setOnKeyListener(new EditText.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					hideKeyboard(mAnswerText);
					handled = true;
				}
				return handled;
			}
		});

	}

	private void setTitleLayout() {
		// The title views are looked up through the window because the custom title is not part of
		// the content view.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar);
		
		titleBack = (ImageView) getWindow().findViewById(R.id.titlebar_back_btn);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back starts Stage1 and finishes this one instead of relying on the back
				// stack.
				startActivity(new Intent(Stage2.this, Stage1.class));
				finish();
			}
		});
		
		titleText = (TextView) getWindow().findViewById(R.id.title_text);
		titleShare = (ImageView) getWindow().findViewById(R.id.titlebar_share_btn);
		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 2");
		
		titleShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// The share sheet carries only fixed string resources, not the player's progress.
				ShareCompat.IntentBuilder.from(Stage2.this)
				  .setText(getApplicationContext().getString(R.string.app_share_title))
				  .setType("text/plain")
				  .setChooserTitle(getApplicationContext().getString(R.string.app_share_sub)) // The title for the activity chooser
				  .startChooser();
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		pauseTime = System.currentTimeMillis();
		
		SharedPreferences.Editor editor = preference.edit();
		
		long totalForegroundTime = preference.getLong("TotalForegroundTime", 0);
		
		// Example: a stored total of 120000, resume at 5000 and pause at 65000 gives 180000 ms,
		// logged as 180 seconds.
		totalForegroundTime = (totalForegroundTime + (pauseTime - resumeTime));
		
		// The flag is checked before the solved flag is written below, so the session that solves
		// the stage is still added and later sessions are not.
		if(!preference.getBoolean("stage2", false))
			editor.putLong("TotalForegroundTime", totalForegroundTime);
		
		if(isCorrect){
			editor.putBoolean("stage2", true);
		}
		
		// commit blocks until the preferences are written.
		editor.commit();
		
		Log.i(getPackageName(), "Total Play Time : " + String.valueOf(TimeUnit.SECONDS.convert(totalForegroundTime, TimeUnit.MILLISECONDS)));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		resumeTime = System.currentTimeMillis();
		
	}
	
	public void hideKeyboard(EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
	
	public void enteredWrongAnswer() {
		mAnswerText.setHint(getString(R.string.wrong_answer));
		mAnswerText.setText("");
	}

	class LoadingTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// About two seconds in total: progress 1, a one-second sleep, progress 2, another
			// sleep, then return 3; an interrupted sleep repeats the same step because i is not
			// incremented.
			int i = 1;
			while (i != 3) {
				try {

					publishProgress(i);
					Thread.sleep(1000);
					Log.i("Test", "" + i);
					i++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return i;
		}

		@Override
		protected void onProgressUpdate(Integer... params) {
			// The checking screen is shown on the first update only.
			if (params[0] == 1) {
				setContentView(R.layout.activity_answer_checker);
			}
		}

		protected void onPostExecute(Integer params) {
			// Both branches rebuild from scratch with false so the title bar is not configured
			// again.
			if (isCorrect) {
				setLayoutForStage(false);
				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);
				
				mNextStageButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the next stage and finishes this one.
						startActivity(new Intent(Stage2.this, Stage3.class));
						finish();
					}
					
				});

			} else {
				setLayoutForStage(false);

				enteredWrongAnswer();
			}
		}

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Installing the Typekit wrapper on the base context is what lets fonts be swapped when
		// layouts inflate.
		super.attachBaseContext(TypekitContextWrapper.wrap(newBase));		
	}
}
