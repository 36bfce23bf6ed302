/*
 * Runs stage eight. The lowercased answer is hashed and compared with a stored hash on Try, and a
 * LoadingTask shows a checking screen for about two seconds before it rebuilds the stage as solved
 * or ready for a retry. setLayoutForStage inflates the layout and rebinds all view fields and
 * listeners. It also hides a stage text view that onConfigurationChanged shows in landscape and
 * hides in portrait. onResume and onPause measure each visible session and add it to the
 * "TimeWrap" play-time total until "stage8" is stored as solved. Once solved, the stage links to
 * stage nine.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Stage8 extends Activity {
	/**
	 * mStageTextView is the extra view that only this stage shows or hides by orientation.
	 */
	TextView mNextStageButton, mStageTextView;
	EditText mAnswerText = null;
	/**
	 * Latest Try result, read by onPostExecute to pick the layout and by onPause to store the
	 * solved flag.
	 */
	Boolean isCorrect = false;
	Button mTryButton = null;
	String answerStr = "";
	/**
	 * Layout put back after the checking screen.
	 */
	int mCurrentLayoutRes = R.layout.activity_stage8;


	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;
	SharedPreferences preference;

	// for play time measure..
	long pauseTime =0; 
	/**
	 * Set in onResume; onPause subtracts it from pauseTime for the session length.
	 */
	long resumeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
		setLayoutForStage(true);

		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
	}

	/**
	 * Inflating replaces every view, so all fields are re-found here. isInitialize is true only
	 * from onCreate, since the window's custom title persists.
	 */
	public void setLayoutForStage(Boolean isInitialize) {

		setContentView(mCurrentLayoutRes);

		if(isInitialize) {
			// set title bar
			setTitleLayout();
		}
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mAdView.loadAd(adRequest);


		mAnswerText = (EditText) findViewById(R.id.mAnswerText);
		mStageTextView = (TextView) findViewById(R.id.mStageTextView);
		// mStageTextView starts hidden after each inflation, whatever the current orientation;
		// only onConfigurationChanged makes it visible.
		mStageTextView.setVisibility(View.GONE);
		mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
		mTryButton = (Button) findViewById(R.id.try_button);

		mTryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lowercased first, so letter case never affects the hash comparison.
				answerStr = mAnswerText.getText().toString().toLowerCase();
				hideKeyboard(mAnswerText);

				// hash to md5 string and check it is correct;
				Log.i(getPackageName(), "Enter Key is entered : " + answerStr + " : " + HashConstants.md5(answerStr));
				if(HashConstants.md5(answerStr).equals(HashConstants.bannerStr8)) {
					Log.i(getPackageName(), "Correct !");
					isCorrect = true;
				}
				else {
					isCorrect = false;
					Log.i(getPackageName(), "Incorrect !");
				}
				// Only the delay and display remain; isCorrect is already set.
				new LoadingTask().execute();
			}
		});

		mAnswerText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter hides the keyboard and swallows the key but never submits the answer.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
					hideKeyboard(mAnswerText);
					return true;
				}  
				return false;
			}
		});
	}

	private void setTitleLayout() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		R.layout.custom_titlebar);

		titleText = (TextView) getWindow().findViewById(R.id.title_text);
		titleShare = (ImageView) getWindow().findViewById(R.id.titlebar_share_btn);
		titleBack = (ImageView) getWindow().findViewById(R.id.titlebar_back_btn);

		titleBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Back launches Stage7 and finishes this activity.
				Intent mintent = new Intent(getApplicationContext(), Stage7.class);
				startActivity(mintent);
				Stage8.this.finish();
			}
		});

		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 8");

		titleShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShareCompat.IntentBuilder.from(Stage8.this)
				.setText(getApplicationContext().getString(R.string.app_share_title))
				.setType("text/plain")
				.setChooserTitle(getApplicationContext().getString(R.string.app_share_sub))
				.startChooser();
			}
		});
	}


	class LoadingTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... arg0) {
			// Publishes 1 and 2 with a one-second sleep after each, then returns 3, so the
			// checking screen shows for about two seconds. An interrupted sleep repeats the same
			// step.
			int i = 1;
			while(i != 3){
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
		protected void onProgressUpdate(Integer... values) {
			// Only value 1 swaps in the checking layout.
			if(values[0] == 1) {
				setContentView(R.layout.activity_answer_checker);
			}
		}


		@Override
		protected void onPostExecute(Integer result) {
			setContentView(mCurrentLayoutRes);

			if(isCorrect) {
				// Re-binds the fields to the newly inflated views before the solved state is
				// applied.
				setLayoutForStage(false);
				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				// The input and Try button are hidden so a solved stage can't be checked again.
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);
				mNextStageButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Go to stage 9
						Intent mintent = new Intent(Stage8.this, Stage9.class);
						startActivity(mintent);
						Stage8.this.finish();
					}
				});
			} else {
				setLayoutForStage(false);
				// Resets the rebuilt field and shows the wrong-answer hint.
				enteredWrongAnswer();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// for play time measure..
		pauseTime = System.currentTimeMillis();
		Editor editor = preference.edit();
		long savedTime = preference.getLong("TotalForegroundTime", 0);
		// For example, 120000 ms saved, resumed at 1000 and paused at 46000 gives 165000 ms.
		long totalForegroundTime = savedTime + (pauseTime - resumeTime);
		// After "stage8" is stored true, visits add nothing. The flag is read before this commit,
		// so the session that solves the stage is still added.
		if(preference.getBoolean("stage8", false) != true) {
			editor.putLong("TotalForegroundTime", totalForegroundTime);
		}
		if(isCorrect) {
			editor.putBoolean("stage8", true);
		}
		editor.commit();
		// Truncates to whole seconds, so 165999 ms logs as 165.
		Log.i(getPackageName(), "Total Play Time : " +String.valueOf(TimeUnit.SECONDS.convert(totalForegroundTime, TimeUnit.MILLISECONDS)));

	}


	@Override
	protected void onResume() {
		super.onResume();
		// for play time measure..
		resumeTime = System.currentTimeMillis();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(getPackageName(), "Enter onConfigurationChanged().." );
		// Orientations other than landscape and portrait leave the view as it is.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mStageTextView.setVisibility(View.VISIBLE);
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mStageTextView.setVisibility(View.GONE);
		}
	}

	public void hideKeyboard(EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Closes the soft keyboard belonging to the field's window.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public void enteredWrongAnswer() {
		mAnswerText.setHint(getString(R.string.wrong_answer));
		mAnswerText.setText("");
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		// The wrapped context applies the font registered in onCreate to this activity's views.
		super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
	}
}
