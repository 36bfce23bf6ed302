/*
 * Runs stage six of the game. The player types an answer, and the Try button lowercases and hashes
 * it, then compares the result with a stored hash. A LoadingTask then shows a checking screen for
 * about two seconds before it restores the stage layout in a solved or retry state.
 * setLayoutForStage inflates the layout and rebinds the view fields and listeners, so it must run
 * again whenever another layout has replaced it. onResume and onPause bracket each visible session
 * and add its length to a play-time total in the "TimeWrap" preferences until this stage is stored
 * as solved.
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

public class Stage6 extends Activity {
	EditText mAnswerText = null;
	TextView mNextStageButton;
	/**
	 * Result of the latest Try press: onPostExecute chooses the solved or retry layout from it,
	 * and onPause records the stage as solved when it is true.
	 */
	Boolean isCorrect = false;
	Button mTryButton = null;
	String answerStr = "";
	/**
	 * Layout that setLayoutForStage and onPostExecute restore after the checking screen has
	 * replaced it.
	 */
	int mCurrentLayoutRes = R.layout.activity_stage6;
	SharedPreferences preference;

	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;

	// for play time measure..
	long pauseTime =0; 
	/**
	 * Wall-clock milliseconds set in onResume, which onPause subtracts from pauseTime to get the
	 * session length.
	 */
	long resumeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede any setContentView, since window features cannot be requested once content
		// is set; setTitleLayout fills this custom title later.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Registers the font as the normal typeface, which attachBaseContext's wrapper applies to
		// inflated views.
		Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
		setLayoutForStage(true);

		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
	}

	/**
	 * Inflates the stage layout and re-finds every view, so the fields never refer to views
	 * discarded with the checking screen. isInitialize is true only from onCreate, because the
	 * custom title belongs to the window and survives later setContentView calls.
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
				// Lowercasing makes the check case-insensitive: "Key" and "KEY" both hash as
				// "key".
				answerStr = mAnswerText.getText().toString().toLowerCase();
				hideKeyboard(mAnswerText);

				// hash to md5 string and check it is correct;
				Log.i(getPackageName(), "Enter Key is entered : " + answerStr + " : " + HashConstants.md5(answerStr));
				if(HashConstants.md5(answerStr).equals(HashConstants.bannerStr6)) {
					Log.i(getPackageName(), "Correct !");
					isCorrect = true;
				}
				else {
					isCorrect = false;
					Log.i(getPackageName(), "Incorrect !");
				}
				// isCorrect is already decided at this point; the task only adds the delay and
				// then shows the outcome.
				new LoadingTask().execute();
			}
		});

		mAnswerText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter hides the keyboard and consumes the key without submitting; the action
				// isn't checked, so both down and up events are consumed.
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
				// Back opens Stage5 explicitly and finishes this activity instead of relying on
				// the back stack.
				Intent mintent = new Intent(Stage6.this, Stage5.class);
				startActivity(mintent);
				Stage6.this.finish();
			}
		});

		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 6");

		titleShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShareCompat.IntentBuilder.from(Stage6.this)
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
			// Publishes 1, sleeps a second, publishes 2, sleeps a second, then returns 3, which
			// gives about two seconds of checking screen. An interrupted sleep skips the
			// increment, so the same step repeats.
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
			// Only the first update swaps in the checking layout; value 2 changes nothing.
			if(values[0] == 1) {
				setContentView(R.layout.activity_answer_checker);
			}
		}


		@Override
		protected void onPostExecute(Integer result) {
			setContentView(mCurrentLayoutRes);

			if(isCorrect) {
				// Re-inflates and rebinds the fields, which the next lines need because the
				// previous views went away with the checking screen.
				setLayoutForStage(false);
				// Hiding the input and the Try button leaves the next-stage button as the only
				// action, so the stage can't be checked again.
				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);
				mNextStageButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Go to stage 7
						Intent mintent = new Intent(Stage6.this, Stage7.class);
						startActivity(mintent);
						Stage6.this.finish();
					}
				});
			} else {
				setLayoutForStage(false);
				// The rebuilt field is empty, and enteredWrongAnswer puts the wrong-answer hint in
				// it.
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
		// Adds this session to the stored total. For example, 120000 ms saved, resumed at 1000 and
		// paused at 46000 gives 165000 ms.
		long totalForegroundTime = savedTime + (pauseTime - resumeTime);
		// After stage6 is stored as solved, later visits add no time. The flag is read before this
		// commit, so the solving session itself is still counted.
		if(preference.getBoolean("stage6", false) != true) {
			editor.putLong("TotalForegroundTime", totalForegroundTime);
		}
		if(isCorrect) {
			editor.putBoolean("stage6", true);
		}
		editor.commit();
		// TimeUnit truncates to whole seconds, so 165999 ms is logged as 165.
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
		// The field's window token tells the input method whose keyboard to hide.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public void enteredWrongAnswer() {
		mAnswerText.setHint(getString(R.string.wrong_answer));
		mAnswerText.setText("");
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the registered font replace the default typeface in this
		// activity's views.
		super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
	}
}
