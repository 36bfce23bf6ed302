/*
 * Runs one puzzle stage. The player's answer is lowercased, hashed with HashConstants.md5 and
 * compared with HashConstants.bannerStr19, then LoadingTask shows a checking screen for about two
 * seconds. After that it rebuilds the stage layout in its solved or wrong-answer form. A receiver
 * registered in onCreate for the per-minute time tick shows the stage text only while the clock
 * minute is 30, and onDestroy unregisters it. onResume and onPause bracket each foreground
 * session, and onPause adds its length to a play-time total in the shared TimeWrap preferences
 * until this stage is marked solved there.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Stage19 extends Activity {

	EditText mAnswerText = null;
	TextView mStageTextView;
	/**
	 * isCorrect is written by the try-button click and read later by LoadingTask.onPostExecute and
	 * by onPause.
	 */
	Boolean isCorrect = false, isCanceled = false;
	TextView mNextStageButton;
	Button mTryButton = null;
	String answerStr = "";
	/**
	 * Every rebuild in setLayoutForStage inflates this same resource again.
	 */
	int mCurrentLayoutRes = R.layout.activity_stage19;
	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;
	/**
	 * Millisecond timestamps from System.currentTimeMillis; their difference in onPause is the
	 * length of one foreground session.
	 */
	long pauseTime = 0, resumeTime = 0;
	SharedPreferences preference;
	private BroadcastReceiver tickReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before any content is set, so this has to precede
		// setLayoutForStage, which calls setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// The asset font is registered as Typekit's normal typeface before the first layout is
		// inflated, so the context wrapped in attachBaseContext can apply it to these views.
		Typekit.getInstance().addNormal(
				Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
		// Passing true also installs the custom title bar, which is only done on this first build.
		setLayoutForStage(true);
		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);

		// The stage text is only shown while the clock is at minute 30
		tickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
					// The tick arrives once per minute change, so for example the text appears at
					// minute 30 and is hidden again at the tick for minute 31.
					Calendar cal = Calendar.getInstance();
					int minute = cal.get(Calendar.MINUTE);
					Log.i(getPackageName(), "Time Changed !!! : " + minute);
					if (minute == 30) {
						Log.i(getPackageName(), "Will show a Text");
						mStageTextView.setVisibility(View.VISIBLE);
					} else {
						mStageTextView.setVisibility(View.INVISIBLE);
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		// The receiver stays registered while the activity is paused and is only removed in
		// onDestroy.
		registerReceiver(tickReceiver, intentFilter);

	}

	/**
	 * Each setContentView replaces every view, so this method fetches the view fields again and
	 * reattaches their listeners; otherwise the fields would keep pointing at detached views.
	 */
	public void setLayoutForStage(Boolean isInitialize) {
		setContentView(mCurrentLayoutRes);
		if (isInitialize)
			setTitleLayout();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mStageTextView = (TextView) findViewById(R.id.mStageTextView);
		// Each rebuild hides the text again, so after an answer check it stays hidden until a tick
		// during minute 30 shows it.
		mStageTextView.setVisibility(View.INVISIBLE);

		mAnswerText = (EditText) findViewById(R.id.mAnswerText);
		mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
		mTryButton = (Button) findViewById(R.id.try_button);

		mTryButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lowercasing makes the check ignore case: "Abc" and "abc" produce the same hash.
				answerStr = mAnswerText.getText().toString().toLowerCase();
				hideKeyboard(mAnswerText);

				Log.i(getPackageName(), "Enter Key is entered : " + answerStr
						+ " : " + HashConstants.md5(answerStr));

				if (HashConstants.md5(answerStr).equals(
						HashConstants.bannerStr19)) {
					Log.i(getPackageName(), "Correct !");

					isCorrect = true;
				} else {
					isCorrect = false;
					Log.i(getPackageName(), "Incorrect !");
				}

				// The verdict is already stored in isCorrect at this point; the task only delays
				// showing it.
				new LoadingTask().execute();
			}
		});

		// Enter only hides the keyboard and consumes the key, so it does not submit; checking
		// needs the try button.
		mAnswerText.setOnKeyListener(new EditText.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideKeyboard(mAnswerText);
					handled = true;
				}
				return handled;
			}
		});

	}

	private void setTitleLayout() {
		// The title views live in the window decor rather than the content view, hence
		// getWindow().findViewById.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);

		titleText = (TextView) getWindow().findViewById(R.id.title_text);
		titleShare = (ImageView) getWindow().findViewById(
				R.id.titlebar_share_btn);
		titleBack = (ImageView) getWindow().findViewById(R.id.titlebar_back_btn);

		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing after starting the previous stage keeps this stage off the back stack.
				startActivity(new Intent(getApplicationContext(), Stage18.class));
				finish();
			}
		});

		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 19");

		titleShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a system chooser to share plain text built from two string resources.
				ShareCompat.IntentBuilder
						.from(Stage19.this)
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

		SharedPreferences.Editor editor = preference.edit();

		// Example: a stored total of 60000, resume at 1000 and pause at 31000 gives 90000 ms,
		// logged as 90 seconds.
		long totalForegroundTime = preference.getLong("TotalForegroundTime", 0);

		totalForegroundTime = (totalForegroundTime + (pauseTime - resumeTime));

		// The solved flag is read before isCorrect writes it below, so the session in which the
		// answer was solved still counts, but later sessions do not.
		if (!preference.getBoolean("stage19", false))
			editor.putLong("TotalForegroundTime", totalForegroundTime);
		if (isCorrect) {
			editor.putBoolean("stage19", true);
		}

		// commit writes synchronously before onPause returns.
		editor.commit();

		Log.i(getPackageName(),
				"Total Play Time : "
						+ String.valueOf(TimeUnit.SECONDS.convert(
								totalForegroundTime, TimeUnit.MILLISECONDS)));

		isCanceled = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (tickReceiver != null) {
			unregisterReceiver(tickReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isCanceled = false;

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
			// Publishes 1 and then 2, sleeping one second after each, and returns 3; if a sleep is
			// interrupted, i is not incremented and that step repeats.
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
			// Only the first update swaps in the checking screen; the update for 2 changes
			// nothing.
			if (params[0] == 1) {
				setContentView(R.layout.activity_answer_checker);
			}
		}

		/**
		 * Runs on the UI thread after the background wait; false keeps the title bar from being
		 * set up a second time.
		 */
		protected void onPostExecute(Integer params) {
			setContentView(mCurrentLayoutRes);

			if (isCorrect) {
				setLayoutForStage(false);
				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);

				mNextStageButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A solved stage leads forward to Stage20, and this activity finishes.
						Intent intent = new Intent(Stage19.this,
								Stage20.class);
						startActivity(intent);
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
		// Wrapping the base context lets Typekit replace fonts in every view this activity
		// inflates.
		super.attachBaseContext(TypekitContextWrapper.wrap(newBase));		
	}
}
