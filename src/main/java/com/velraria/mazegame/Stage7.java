/*
 * Runs stage seven. The lowercased answer's hash is compared with a stored hash when Try is
 * pressed, and a LoadingTask then shows a checking screen for about two seconds. After the delay,
 * the stage layout comes back either solved, with a button to stage eight, or cleared for another
 * try. Because every setContentView replaces the views, setLayoutForStage re-finds them and
 * re-attaches their listeners each time. Session lengths measured between onResume and onPause are
 * added to a play-time total in the "TimeWrap" preferences, which the other stages also use, until
 * "stage7" is marked solved.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

public class Stage7 extends Activity {
	EditText mAnswerText = null;
	TextView mNextStageButton;
	/**
	 * Set on each Try press; onPostExecute branches on it and onPause stores the solved flag from
	 * it.
	 */
	Boolean isCorrect = false;
	Button mTryButton = null;
	String answerStr = "";
	/**
	 * Stage layout restored after the checking screen.
	 */
	int mCurrentLayoutRes = R.layout.activity_stage7;
	SharedPreferences preference;

	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;

	// for play time measure..
	long pauseTime =0; 
	/**
	 * Set in onResume and paired with pauseTime in onPause to measure the visible session.
	 */
	long resumeTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because features cannot be requested once content
		// exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
		// The title bar is set up here once; later rebuilds pass false because the window keeps
		// it.
		setLayoutForStage(true);

		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
	}

	/**
	 * Re-inflation drops every view found earlier, so the answer field, next-stage button and Try
	 * button are looked up again and their listeners re-attached.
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
		mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
		mTryButton = (Button) findViewById(R.id.try_button);

		mTryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check ignores case because input is lowercased before hashing.
				answerStr = mAnswerText.getText().toString().toLowerCase();
				hideKeyboard(mAnswerText);

				// hash to md5 string and check it is correct;
				Log.i(getPackageName(), "Enter Key is entered : " + answerStr + " : " + HashConstants.md5(answerStr));
				if(HashConstants.md5(answerStr).equals(HashConstants.bannerStr7)) {
					Log.i(getPackageName(), "Correct !");
					isCorrect = true;
				}
				else {
					isCorrect = false;
					Log.i(getPackageName(), "Incorrect !");
				}
				// The task only delays; isCorrect already holds the outcome it will display.
				new LoadingTask().execute();
			}
		});

		mAnswerText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter closes the keyboard and consumes the key; it does not check the answer,
				// which needs the Try button.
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
				// Back explicitly starts Stage6 and closes this stage.
				Intent mintent = new Intent(getApplicationContext(), Stage6.class);
				startActivity(mintent);
				Stage7.this.finish();
			}
		});

		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 7");

		titleShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShareCompat.IntentBuilder.from(Stage7.this)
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
			// Steps through 1 and 2 with a one-second sleep after each and returns 3, so the
			// checking screen lasts about two seconds. If a sleep is interrupted, i isn't
			// incremented and that step is retried.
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
			// The checking layout is set only on value 1, not again on 2.
			if(values[0] == 1) {
				setContentView(R.layout.activity_answer_checker);
			}
		}


		@Override
		protected void onPostExecute(Integer result) {
			setContentView(mCurrentLayoutRes);

			if(isCorrect) {
				// Rebinds the view fields to the freshly inflated layout before they are changed
				// below.
				setLayoutForStage(false);
				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				// Hiding the input and Try button stops a recheck once solved.
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);
				mNextStageButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Go to stage 8
						Intent mintent = new Intent(Stage7.this, Stage8.class);
						startActivity(mintent);
						Stage7.this.finish();
					}
				});
			} else {
				setLayoutForStage(false);
				// Clears the rebuilt field and shows the wrong-answer hint.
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
		// For example, 120000 ms stored, resumed at 1000 and paused at 46000 gives 165000 ms.
		long totalForegroundTime = savedTime + (pauseTime - resumeTime);
		// Time stops accumulating once "stage7" is stored true. The read happens before this
		// editor commits, so the session that solves the stage still counts.
		if(preference.getBoolean("stage7", false) != true) {
			editor.putLong("TotalForegroundTime", totalForegroundTime);
		}
		if(isCorrect) {
			editor.putBoolean("stage7", true);
		}
		editor.commit();
		// Conversion truncates, so 165999 ms is logged as 165 seconds.
		Log.i(getPackageName(), "Total Play Time : " +String.valueOf(TimeUnit.SECONDS.convert(totalForegroundTime, TimeUnit.MILLISECONDS)));
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// for play time measure..
		resumeTime = System.currentTimeMillis();
	}
	public void hideKeyboard(EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the field's window token to close the soft keyboard attached to that window.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public void enteredWrongAnswer() {
		mAnswerText.setHint(getString(R.string.wrong_answer));
		mAnswerText.setText("");
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context so views use the font registered in onCreate.
		super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
	}
}
