/*
 * Runs the final puzzle stage. A receiver registered in onCreate for phone-state broadcasts
 * reveals the stage text and records that in isStageTextShown, so later layout rebuilds keep it
 * visible. The answer has its spaces removed and is lowercased, then it is hashed with
 * HashConstants.md5 and compared with HashConstants.bannerStr20. LoadingTask shows a checking
 * screen for about two seconds before rebuilding the layout. When solved, onPause stores the
 * "stage20" flag and a "certTime" date string in the TimeWrap preferences, and the next-stage
 * button opens CertificateActivity. Play time accumulates across sessions until the flag is set.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Stage20 extends Activity {

	EditText mAnswerText = null;
	/**
	 * Written by the try-button click; read by onPostExecute and by onPause, which stores the
	 * solved flag and the certificate date.
	 */
	Boolean isCorrect = false;
	TextView mNextStageButton;
	Button mTryButton = null;
	String answerStr = "";
	int mCurrentLayoutRes = R.layout.activity_stage20;
	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;
	/**
	 * Wall-clock milliseconds; pauseTime minus resumeTime is one foreground session.
	 */
	long pauseTime = 0, resumeTime = 0;
	SharedPreferences preference;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so it keeps receiving
	 * while the activity is paused.
	 */
	PhonecallReceiver mReceiver;
	IntentFilter filter;
	TextView mStageTextView;
	/**
	 * Only PhonecallReceiver sets this, and the shown code never clears it, so once revealed the
	 * text stays revealed for the life of the activity.
	 */
	Boolean isStageTextShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setLayoutForStage calls setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Registered before the first inflate so the Typekit-wrapped context applies it.
		Typekit.getInstance().addNormal(
				Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
		setLayoutForStage(true);

		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);

		mReceiver = new PhonecallReceiver();

		// The filter names the phone-state action by its string value.
		filter = new IntentFilter("android.intent.action.PHONE_STATE");
		registerReceiver(mReceiver, filter);

	}

	/**
	 * Rebuilds the whole stage view tree, reloads the ad, fetches the view fields again and
	 * reattaches listeners.
	 */
	public void setLayoutForStage(Boolean isInitialize) {
		setContentView(mCurrentLayoutRes);
		if (isInitialize)
			setTitleLayout();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mAnswerText = (EditText) findViewById(R.id.mAnswerText);
		// The text view is fetched again after every rebuild. That way the receiver always changes
		// the view currently on screen, and text already revealed stays shown.
		mStageTextView = (TextView) findViewById(R.id.mStageTextView);
		if (isStageTextShown)
			mStageTextView.setVisibility(View.VISIBLE);
		mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
		mTryButton = (Button) findViewById(R.id.try_button);

		mTryButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are stripped before lowercasing, so "Two Words" and "twowords" hash the
				// same.
				answerStr = mAnswerText.getText().toString()
						.replace(" ", "").toLowerCase();
				hideKeyboard(mAnswerText);

				Log.i(getPackageName(), "Enter Key is entered : " + answerStr
						+ " : " + HashConstants.md5(answerStr));

				if (HashConstants.md5(answerStr).equals(
						HashConstants.bannerStr20)) {
					Log.i(getPackageName(), "Correct !");

					isCorrect = true;
				} else {
					isCorrect = false;
					Log.i(getPackageName(), "Incorrect !");
				}

				// isCorrect is already set; the task only delays the visible outcome.
				new LoadingTask().execute();
			}
		});

		// Enter only hides the keyboard and is consumed; submission goes through the try button.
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
		// The title bar is a window feature, so its views are found through the window.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);

		titleText = (TextView) getWindow().findViewById(R.id.title_text);
		titleShare = (ImageView) getWindow().findViewById(
				R.id.titlebar_share_btn);
		titleBack = (ImageView) getWindow().findViewById(R.id.titlebar_back_btn);

		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leads to Stage19 and this activity finishes.
				startActivity(new Intent(getApplicationContext(), Stage19.class));
				finish();
			}
		});
		
		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 20");

		titleShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plain-text share chooser built from two string resources.
				ShareCompat.IntentBuilder
						.from(Stage20.this)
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

		long totalForegroundTime = preference.getLong("TotalForegroundTime", 0);

		// Example: a stored total of 300000, resume at 10000 and pause at 70000 gives 360000 ms,
		// logged as 360 seconds.
		totalForegroundTime = (totalForegroundTime + (pauseTime - resumeTime));

		// The flag is read before it is written below, so the solving session still counts toward
		// the total.
		if (!preference.getBoolean("stage20", false))
			editor.putLong("TotalForegroundTime", totalForegroundTime);
		if (isCorrect) {
			editor.putBoolean("stage20", true);

			// The pattern gives a four-digit year, two-digit month and two-digit day joined by
			// dots, in the device's local time.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy.MM.dd");
			String currentDateandTime = sdf.format(new Date());

			Log.i(getPackageName(), "Time : " + currentDateandTime);

			// This date is rewritten on every pause while isCorrect stays true, so it reflects the
			// last pause after solving.
			editor.putString("certTime", currentDateandTime);
		}

		// commit writes synchronously, so the flag and date are stored before onPause returns.
		editor.commit();

		Log.i(getPackageName(),
				"Total Play Time : "
						+ String.valueOf(TimeUnit.SECONDS.convert(
								totalForegroundTime, TimeUnit.MILLISECONDS)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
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

	// Shows the stage text once any phone state broadcast arrives
	public class PhonecallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(getPackageName(), "onReceive !!");
			isStageTextShown = true;
			mStageTextView.setVisibility(View.VISIBLE);
		}
	}

	class LoadingTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// Progress 1 and 2 are published with a one-second sleep after each, about two seconds
			// in total, and 3 is returned; an interrupted sleep repeats that step.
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
			// Only the first update shows the checking screen.
			if (params[0] == 1) {
				setContentView(R.layout.activity_answer_checker);
			}
		}

		/**
		 * Runs on the UI thread; both branches rebuild with false, so the title bar is not set up
		 * again.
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
						// Solving the final stage leads to the certificate screen, which can read
						// the stored "certTime".
						Intent intent = new Intent(Stage20.this,
								CertificateActivity.class);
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
		// The Typekit wrapper on the base context applies the registered font as views inflate.
		super.attachBaseContext(TypekitContextWrapper.wrap(newBase));		
	}
}
