/*
 * Runs one puzzle stage: a Try press lowercases the typed answer and compares its MD5 digest with
 * HashConstants.bannerStr3, then a LoadingTask shows a checking screen for about two seconds
 * before rebuilding the stage layout in a solved or a retry state. setLayoutForStage inflates the
 * layout and rebinds every view and listener, so it runs both at creation and after the checking
 * screen. onResume and onPause bracket each visible period, adding its length to a
 * TotalForegroundTime preference until the stage3 flag is stored, and that flag is stored on a
 * pause while isCorrect is true.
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

public class Stage3 extends Activity{

	EditText mAnswerText = null;
	/**
	 * Result of the latest Try press; onPostExecute picks the layout from it and onPause reads it
	 * to store the stage flag.
	 */
	Boolean isCorrect = false;
	Button mTryButton = null;

	String answerStr = "";
	TextView mNextStageButton;
	int mCurrentLayoutRes = R.layout.activity_stage3;
	
	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;
	SharedPreferences preference;
	/**
	 * Wall-clock milliseconds; the resumeTime set in onResume is the start of the period that
	 * onPause measures.
	 */
	long pauseTime =0;
	long resumeTime = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set, so this comes before
		// setLayoutForStage.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The font is registered before the first layout is inflated, so the wrapper from
		// attachBaseContext can apply it to the inflated text views.
		Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
		setLayoutForStage(true);
		// Assigned after the layout, but it is first read in onPause, which always follows
		// onCreate.
		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
	}

	/**
	 * setContentView discards the previous views, so every field and listener is looked up again
	 * here. isInitialize is true only from onCreate, because the custom title bar belongs to the
	 * window and survives later setContentView calls.
	 */
	public void setLayoutForStage(Boolean isInitialize) {

		setContentView(mCurrentLayoutRes);
		if(isInitialize) setTitleLayout();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mAnswerText = (EditText) findViewById(R.id.mAnswerText);

		// Looked up on the window rather than the content, so each call finds the same title bar
		// button.
		titleBack =(ImageView)Stage3.this.getWindow().findViewById(R.id.titlebar_back_btn);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Stage3.this, Stage2.class));
				finish();
			}
		});

		mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
		mTryButton = (Button) findViewById(R.id.try_button);

		mTryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lowercasing makes the check ignore capitals: "Key" and "key" give the same
				// digest.
				answerStr = mAnswerText.getText().toString().toLowerCase();
				hideKeyboard(mAnswerText);
				Log.i(Stage3.this.getPackageName(), "Enter Key is entered : " + answerStr + " : " +HashConstants.md5(answerStr));

				if (HashConstants.md5(answerStr).equals(HashConstants.bannerStr3)) {
					Log.i(Stage3.this.getPackageName(), "Correct !");
					isCorrect = true;
				} else {
					isCorrect = false;
					Log.i(Stage3.this.getPackageName(), "Incorrect !");
				}
				// The verdict is held in isCorrect and shown only when the task finishes.
				new LoadingTask().execute();
			}
		});

		mAnswerText.setOnKeyListener(new EditText.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Enter only hides the keyboard and is consumed here; the answer is still checked
				// only by the Try button.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideKeyboard(mAnswerText);
					return true;
				}
				return false;
			}
		});
	}

	private void setTitleLayout() {
		// Works only because FEATURE_CUSTOM_TITLE was requested in onCreate before any content was
		// set.
		Stage3.this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar);


		titleText =(TextView)Stage3.this.getWindow().findViewById(R.id.title_text);
		titleBack =(ImageView)Stage3.this.getWindow().findViewById(R.id.titlebar_back_btn);

		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Stage3.this, Stage2.class));
				finish();
			}
		});
		titleShare = (ImageView)Stage3.this.getWindow().findViewById(R.id.titlebar_share_btn);
		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 3");

		titleShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareCompat.IntentBuilder.from(Stage3.this)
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
		// Adds this visible period to the stored total: stored 60000, resumed at 1000, paused at
		// 31000 gives 90000, logged below as 90 seconds.
		long totalForegroundTime = preference.getLong("TotalForegroundTime", 0) + (pauseTime - resumeTime);
		// The check reads the stored flag, not isCorrect, so the pause that first stores the flag
		// still adds its period, and later visits add nothing.
		if(!preference.getBoolean("stage3",false)) {
			editor.putLong("TotalForegroundTime", totalForegroundTime);
		}
		if(isCorrect){
			editor.putBoolean("stage3",true);
		}
		// Writes synchronously, so the total and the flag are on disk before the activity can be
		// stopped.
		editor.commit();
		Log.i(this.getPackageName(), "Total Play Time : "+String.valueOf(TimeUnit.SECONDS.convert(totalForegroundTime, TimeUnit.MILLISECONDS)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();
	}

	public void hideKeyboard(EditText mEditText) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public void enteredWrongAnswer() {
		mAnswerText.setHint(getString(R.string.wrong_answer));
		// Clearing the text leaves the field empty, so the wrong-answer hint becomes visible.
		mAnswerText.setText("");
	}

	/**
	 * Shows the checking screen on the UI thread while the background thread sleeps, then shows
	 * the verdict.
	 */
	class LoadingTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int i = 1;
			// Trace: publish 1, sleep, i=2; publish 2, sleep, i=3; exit after about two seconds.
			// An interrupt skips the increment, so that step repeats.
			while(i!=3){
				try {
					publishProgress(i);
					Thread.sleep(1000);
					Log.i("Test", i+"");
					i++;
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			return i;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread; only the first update swaps in the checking screen, and the
			// second update does nothing.
			if(values[0]==1){
				setContentView(R.layout.activity_answer_checker);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (isCorrect) {

				// The checking screen replaced the stage views, so they are rebuilt before being
				// switched to the solved state.
				setLayoutForStage(false);

				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);

				mNextStageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Stage3.this, Stage4.class));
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
    // Wrapping the base context is what lets Typekit apply the registered font to every view this
    // activity inflates.
    super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
}

}
