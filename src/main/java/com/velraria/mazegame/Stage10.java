/*
 * Runs stage 10 of the puzzle: a screen that loops seven fading texts and takes a typed answer,
 * then checks it by comparing the answer's MD5 with HashConstants.bannerStr10. A try press records
 * the result in isCorrect and starts a LoadingTask. That task shows the checking layout for about
 * two seconds, then rebuilds the stage through setLayoutForStage and either reveals the next-stage
 * button or clears the field with a wrong-answer hint. onResume and onPause mark the start and end
 * of each foreground stretch, and onPause adds its length to a play-time total in the shared
 * TimeWrap preferences until the stage is marked solved.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

/**
 * Implements AnimationListener so that onAnimationEnd can chain the seven text fades one after
 * another.
 */
public class Stage10 extends Activity implements Animation.AnimationListener{
	TextView mNextStageButton;
	EditText mAnswerText = null;
	/**
	 * Written by each try press and read by LoadingTask.onPostExecute and onPause; a later wrong
	 * try sets it back to false.
	 */
	Boolean isCorrect = false;
	Button mTryButton = null;
	String answerStr = "";
	/**
	 * The stage layout that setLayoutForStage inflates and that onPostExecute returns to after the
	 * checking screen.
	 */
	int mCurrentLayoutRes = R.layout.activity_stage10;
	/**
	 * pauseTime minus resumeTime is the length of one foreground stretch.
	 */
	long pauseTime = 0;
	long resumeTime = 0;

	SharedPreferences preference;

	TextView mStage10Text1, mStage10Text2, mStage10Text3, mStage10Text4, mStage10Text5, mStage10Text6, mStage10Text7;
	Animation anim1, anim2, anim3, anim4, anim5, anim6, anim7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setLayoutForStage calls setContentView, because window features cannot
		// be requested once content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Registers the font; attachBaseContext wraps the context so that inflated text views pick
		// it up.
		Typekit.getInstance().addNormal(
				Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));

		setLayoutForStage(true);

		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
	}

	/**
	 * Called with true from onCreate and with false after every answer check; each call inflates
	 * the layout again, so it finds every view again and attaches fresh listeners, since older
	 * references point into a replaced hierarchy. The title bar belongs to the window and is set
	 * up only on the first call.
	 */
	public void setLayoutForStage(Boolean isInitialize) {
		setContentView(mCurrentLayoutRes);
		if (isInitialize)
			setTitleLayout();
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mStage10Text1 = (TextView) findViewById(R.id.mStage10Text1);
		mStage10Text2 = (TextView) findViewById(R.id.mStage10Text2);
		mStage10Text3 = (TextView) findViewById(R.id.mStage10Text3);
		mStage10Text4 = (TextView) findViewById(R.id.mStage10Text4);
		mStage10Text5 = (TextView) findViewById(R.id.mStage10Text5);
		mStage10Text6 = (TextView) findViewById(R.id.mStage10Text6);
		mStage10Text7 = (TextView) findViewById(R.id.mStage10Text7);

		mStage10Text1.setVisibility(View.INVISIBLE);
		mStage10Text2.setVisibility(View.INVISIBLE);
		mStage10Text3.setVisibility(View.INVISIBLE);
		mStage10Text4.setVisibility(View.INVISIBLE);
		mStage10Text5.setVisibility(View.INVISIBLE);
		mStage10Text6.setVisibility(View.INVISIBLE);
		mStage10Text7.setVisibility(View.INVISIBLE);

		// Each text gets its own Animation instance from the same resource, so onAnimationEnd can
		// tell by identity which fade has just ended.
		anim1 = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim2 = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim3 = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim4 = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim5 = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim6 = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim7 = AnimationUtils.loadAnimation(this, R.anim.alpha);

		// Only the first fade is started here; the other six are started in turn from
		// onAnimationEnd.
		mStage10Text1.startAnimation(anim1);

		anim1.setAnimationListener(this);
		anim2.setAnimationListener(this);
		anim3.setAnimationListener(this);
		anim4.setAnimationListener(this);
		anim5.setAnimationListener(this);
		anim6.setAnimationListener(this);
		anim7.setAnimationListener(this);

		mAnswerText = (EditText) findViewById(R.id.mAnswerText);
		mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
		mTryButton = (Button) findViewById(R.id.try_button);
		mTryButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lowercasing makes the check case-insensitive, so "Maze" and "maze" hash the
				// same; whitespace is not trimmed, so " maze" gives a different hash.
				answerStr = mAnswerText.getText().toString().toLowerCase();
				hideKeyboard(mAnswerText);
				Log.i(getPackageName(), "Enter Key is entered : " + answerStr
						+ " : " + HashConstants.md5(answerStr));
				if (HashConstants.md5(answerStr).equals(
						HashConstants.bannerStr10)) {
					Log.i(getPackageName(), "Correct !");
					isCorrect = true;
				} else {
					isCorrect = false;
					Log.i(getPackageName(), "Incorrect !");
				}
				// A new task is created for each press because an AsyncTask instance can be
				// executed only once.
				new LoadingTask().execute();
			}
		});

		mAnswerText.setOnKeyListener(new EditText.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed and only hides the keyboard, so it never submits; the answer
				// is checked only by the try button. The action is not checked, so both key down
				// and key up take this path.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideKeyboard(mAnswerText);
					return true;
				}
				return false;
			}
		});
	}

	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;

	/**
	 * Fills the custom title feature requested in onCreate and wires its back and share buttons.
	 */
	private void setTitleLayout() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);
		titleText = (TextView) getWindow().findViewById(R.id.title_text);
		titleShare = (ImageView) getWindow().findViewById(
				R.id.titlebar_share_btn);
		titleBack = (ImageView) getWindow()
				.findViewById(R.id.titlebar_back_btn);
		titleBack.setOnClickListener(new ImageView.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Replaces this stage with stage 9 and finishes this activity, so stages do not
				// pile up on the back stack.
				startActivity(new Intent(getApplicationContext(), Stage9.class));
				finish();
			}
		});
		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 10");
		titleShare.setOnClickListener(new ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareCompat
						.IntentBuilder
						.from(Stage10.this)
						.setText(
								getApplicationContext().getString(
										R.string.app_share_title))
						.setType("text/plain")
						.setChooserTitle(
								getApplicationContext().getString(
										R.string.app_share_sub)).startChooser();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseTime = System.currentTimeMillis();

		// Play time is only accumulated while the stage is still unsolved
		SharedPreferences.Editor editor = preference.edit();
		// Example: resumed at 10,000 ms and paused at 70,000 ms adds 60,000 ms to the stored
		// total.
		long totalForegroundTime = preference.getLong("TotalForegroundTime", 0)
				+ (pauseTime - resumeTime);
		// The flag is read before isCorrect is written below, so the pause at which the stage
		// becomes solved still adds its time, and later pauses add nothing.
		if (!preference.getBoolean("stage10", false))
			editor.putLong("TotalForegroundTime", totalForegroundTime);

		if (isCorrect)
			editor.putBoolean("stage10", true);

		// commit writes synchronously, so the total is stored before onPause returns.
		editor.commit();
		// The conversion truncates, so 59,999 ms is logged as 59 seconds.
		Log.i(getPackageName(),
				"Total Play Time : "
						+ String.valueOf(TimeUnit.SECONDS.convert(
								totalForegroundTime, TimeUnit.MILLISECONDS)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the foreground stretch that the next onPause measures.
		resumeTime = System.currentTimeMillis();
	}

	public void hideKeyboard(EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public void enteredWrongAnswer() {
		mAnswerText.setHint(getString(R.string.wrong_answer));
		mAnswerText.setText("");
	}

	// Shows the checking screen for a moment, then restores the stage with the result
	class LoadingTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Publishes 1, sleeps, publishes 2, sleeps, then leaves the loop at 3, which takes
			// about two seconds. If the sleep is interrupted, i is not incremented and the same
			// step runs again.
			int i = 1;
			while (i != 3) {
				try {
					publishProgress(i);
					Thread.sleep(1000);
					Log.i("Test", i + "");
					i++;
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			return i;
		}

		protected void onProgressUpdate(Integer... progress) {
			// Only the first update swaps in the checking layout; the second leaves it unchanged.
			if (progress[0] == 1) {
				setContentView(R.layout.activity_answer_checker);
			}
		}

		protected void onPostExecute(Integer params) {
			// Runs on the UI thread once both sleeps have finished.
			setContentView(mCurrentLayoutRes);
			if (isCorrect) {
				// Needed because the checking layout replaced every view that the stage's fields
				// pointed to.
				setLayoutForStage(false);
				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);
				mNextStageButton
						.setOnClickListener(new TextView.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Moves on to stage 11 and finishes this stage.
								startActivity(new Intent(Stage10.this,
										Stage11.class));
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
		// Wrapping the base context is what makes the Typekit font registered in onCreate apply to
		// this activity's views.
		super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
	}

	// Cycles the seven texts, fading in one after another
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == anim1) {
			mStage10Text1.setVisibility(View.INVISIBLE);
			mStage10Text2.setVisibility(View.VISIBLE);
			mStage10Text2.startAnimation(anim2);
		}

		if (animation == anim2) {
			mStage10Text2.setVisibility(View.INVISIBLE);
			mStage10Text3.setVisibility(View.VISIBLE);
			mStage10Text3.startAnimation(anim3);
		}

		if (animation == anim3) {
			mStage10Text3.setVisibility(View.INVISIBLE);
			mStage10Text4.setVisibility(View.VISIBLE);
			mStage10Text4.startAnimation(anim4);
		}
		if (animation == anim4) {
			mStage10Text4.setVisibility(View.INVISIBLE);
			mStage10Text5.setVisibility(View.VISIBLE);
			mStage10Text5.startAnimation(anim5);
		}
		if (animation == anim5) {
			mStage10Text5.setVisibility(View.INVISIBLE);
			mStage10Text6.setVisibility(View.VISIBLE);
			mStage10Text6.startAnimation(anim6);
		}
		if (animation == anim6) {
			mStage10Text6.setVisibility(View.INVISIBLE);
			mStage10Text7.setVisibility(View.VISIBLE);
			mStage10Text7.startAnimation(anim7);
		}
		// Wraps back to the first text, so the cycle repeats for as long as the activity is shown.
		if (animation == anim7) {
			mStage10Text7.setVisibility(View.INVISIBLE);
			mStage10Text1.setVisibility(View.VISIBLE);
			mStage10Text1.startAnimation(anim1);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
