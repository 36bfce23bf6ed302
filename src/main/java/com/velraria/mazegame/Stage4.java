/*
 * Runs the fourth puzzle stage: the typed answer is lowercased and its MD5 digest compared with
 * HashConstants.bannerStr4, after which a LoadingTask shows a checking screen for about two
 * seconds and then rebuilds the stage layout either solved, with a link to Stage5, or cleared for
 * another try. setLayoutForStage inflates the layout and rebinds all views and listeners, so it
 * serves both onCreate and the end of each check. onResume and onPause time each visible period
 * and add it to the TotalForegroundTime preference while the stage4 flag is not yet stored.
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

public class Stage4 extends Activity{

	EditText mAnswerText = null;
	/**
	 * Set by each Try press; read by onPostExecute to choose the verdict and by onPause to store
	 * the stage flag.
	 */
	Boolean isCorrect = false;
	Button mTryButton = null;

	String answerStr = "";
	TextView mNextStageButton;
	int mCurrentLayoutRes = R.layout.activity_stage4;
	
	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;
	SharedPreferences preference;
	long pauseTime =0;
	/**
	 * Millisecond timestamp from onResume, the start of the period onPause adds to the stored
	 * total.
	 */
	long resumeTime = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede the first setContentView, since window features cannot be requested once
		// content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Registered before inflation so the wrapped context from attachBaseContext renders text
		// in this font.
		Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
		setLayoutForStage(true);
		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
	}

	/**
	 * Called again after every check because setContentView drops the old views, which would leave
	 * the fields and listeners on detached widgets. The title bar is set up only when isInitialize
	 * is true, since it lives on the window and survives content changes.
	 */
	public void setLayoutForStage(Boolean isInitialize) {

		setContentView(mCurrentLayoutRes);
		if(isInitialize) setTitleLayout();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mAnswerText = (EditText) findViewById(R.id.mAnswerText);
		mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
		mTryButton = (Button) findViewById(R.id.try_button);

		mTryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lowercased before hashing, so capitalisation never affects the match.
				answerStr = mAnswerText.getText().toString().toLowerCase();
				hideKeyboard(mAnswerText);
				Log.i(Stage4.this.getPackageName(), "Enter Key is entered : " + answerStr + " : " +HashConstants.md5(answerStr));

				if (HashConstants.md5(answerStr).equals(HashConstants.bannerStr4)) {
					Log.i(Stage4.this.getPackageName(), "Correct !");
					isCorrect = true;
				} else {
					isCorrect = false;
					Log.i(Stage4.this.getPackageName(), "Incorrect !");
				}
				// The layout changes only when this task reaches onPostExecute; isCorrect already
				// holds the verdict.
				new LoadingTask().execute();
			}
		});

		mAnswerText.setOnKeyListener(new EditText.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Consumes Enter just to hide the keyboard; submitting still needs the Try button.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideKeyboard(mAnswerText);
					return true;
				}
				return false;
			}
		});
	}

	private void setTitleLayout() {
		// Needs FEATURE_CUSTOM_TITLE, which onCreate requested before setting content.
		Stage4.this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar);


		titleText =(TextView)Stage4.this.getWindow().findViewById(R.id.title_text);
		titleShare = (ImageView)Stage4.this.getWindow().findViewById(R.id.titlebar_share_btn);
		titleBack = (ImageView)Stage4.this.getWindow().findViewById(R.id.titlebar_back_btn);

		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back goes to Stage3 and finishes this activity.
				startActivity(new Intent(Stage4.this, Stage3.class));
				finish();
			}
		});

		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 4");

		titleShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareCompat.IntentBuilder.from(Stage4.this)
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
		// Example: stored 120000 ms, resumed at 5000, paused at 65000, so the total becomes 180000
		// and 180 seconds is logged.
		long totalForegroundTime = preference.getLong("TotalForegroundTime", 0) + (pauseTime - resumeTime);
		// Uses the stored flag, not isCorrect, so the pause that first stores stage4 still adds
		// its period and later visits add nothing.
		if(!preference.getBoolean("stage4",false)) {
			editor.putLong("TotalForegroundTime", totalForegroundTime);
		}
		if(isCorrect){
			editor.putBoolean("stage4",true);
		}
		// Synchronous write, done before the activity may be stopped.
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
		// An empty field lets the wrong-answer hint show.
		mAnswerText.setText("");
	}
	/**
	 * Keeps the checking screen up for about two seconds, then switches to the verdict on the UI
	 * thread.
	 */
	class LoadingTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int i = 1;
			// Publishes 1 and 2 with a one-second sleep after each, then returns 3; an interrupt
			// skips the increment and repeats that step.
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
			// Only the first progress value swaps in the checking screen; the second one leaves it
			// as is.
			if(values[0]==1){
				setContentView(R.layout.activity_answer_checker);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			setContentView(R.layout.activity_stage1);
			if (isCorrect) {

				// Rebuilds the stage views, which the checking screen replaced, before showing the
				// solved state.
				setLayoutForStage(false);

				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);

				mNextStageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Stage4.this, Stage5.class));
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
    // Wraps the base context so Typekit fonts apply to every view inflated by this activity.
    super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
}

}
