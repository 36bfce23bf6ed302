/*
 * Runs the fifth puzzle stage: a Try press lowercases the answer and compares its MD5 digest with
 * HashConstants.bannerStr5, then a LoadingTask shows a checking screen for about two seconds and
 * rebuilds the layout either solved, with a link to Stage6, or emptied with a wrong-answer hint.
 * Here the adView slot is an ImageView that only shows a short toast when tapped, and no ad
 * request is made. onResume and onPause add each visible period to the TotalForegroundTime
 * preference until the stage5 flag is stored.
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
import android.widget.Toast;

import com.tsengvn.typekit.Typekit;
import com.tsengvn.typekit.TypekitContextWrapper;

import java.util.concurrent.TimeUnit;

public class Stage5 extends Activity{

	EditText mAnswerText = null;
	/**
	 * Latest verdict from the Try button; onPostExecute and onPause both read it.
	 */
	Boolean isCorrect = false;

	Button mTryButton = null;

	String answerStr= "";
	TextView mNextStageButton;
	ImageView mADView;
	/**
	 * The layout that setLayoutForStage inflates each time the stage is rebuilt.
	 */
	int mCurrentLayoutRes = R.layout.activity_stage5;
	
	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;
	SharedPreferences preference;
	long pauseTime =0;
	/**
	 * Millisecond timestamp set in onResume; onPause subtracts it from the pause time.
	 */
	long resumeTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before content is set, so this precedes
	    // setLayoutForStage.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Registered before inflation so the context wrapped in attachBaseContext can apply the
        // font.
        Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
        setLayoutForStage(true);
        preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
	}

	/**
	 * Rebinds every view and listener because setContentView drops the earlier views. With
	 * isInitialize false the title bar is left alone, since it belongs to the window and outlives
	 * content changes.
	 */
	public void setLayoutForStage(Boolean isInitialize) {

		setContentView(mCurrentLayoutRes);
		if(isInitialize) setTitleLayout();

		mAnswerText = (EditText) findViewById(R.id.mAnswerText);
		mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
		// An ImageView here, not an ad view; it only gets a click listener.
		mADView = (ImageView) findViewById(R.id.adView);
		mADView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(Stage5.this,"sorry",Toast.LENGTH_SHORT).show();
			}
		});

		mTryButton = (Button) findViewById(R.id.try_button);
		mTryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lowercasing means "Key" and "key" hash to the same digest.
				answerStr = mAnswerText.getText().toString().toLowerCase();
				hideKeyboard(mAnswerText);
				Log.i(Stage5.this.getPackageName(), "Enter Key is entered : " + answerStr + " : " + HashConstants.md5(answerStr));

				if (HashConstants.md5(answerStr).equals(HashConstants.bannerStr5)) {
					Log.i(Stage5.this.getPackageName(), "Correct !");
					isCorrect = true;
				} else {
					isCorrect = false;
					Log.i(Stage5.this.getPackageName(), "Incorrect !");
				}
				// The verdict reaches the screen only when this task finishes.
				new LoadingTask().execute();
			}
		});

		mAnswerText.setOnKeyListener(new EditText.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Enter is consumed just to close the keyboard and does not check the answer.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideKeyboard(mAnswerText);
					return true;
				}
				return false;
			}
		});
	}
	private void setTitleLayout() {
		// Relies on FEATURE_CUSTOM_TITLE having been requested in onCreate.
		Stage5.this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar);


		titleText =(TextView)Stage5.this.getWindow().findViewById(R.id.title_text);
		titleShare = (ImageView)Stage5.this.getWindow().findViewById(R.id.titlebar_share_btn);
		titleBack = (ImageView)Stage5.this.getWindow().findViewById(R.id.titlebar_back_btn);

		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Stage5.this, Stage4.class));
				finish();
			}
		});

		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 5");

		titleShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareCompat.IntentBuilder.from(Stage5.this)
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
		// Example: stored 30000 ms, resumed at 2000, paused at 12000, so the total becomes 40000
		// and 40 seconds is logged.
		long totalForegroundTime = preference.getLong("TotalForegroundTime", 0) + (pauseTime - resumeTime);
		// Reads the stored flag rather than isCorrect, so time stops adding up only after a pause
		// has already stored stage5.
		if(!preference.getBoolean("stage5",false)) {
			editor.putLong("TotalForegroundTime", totalForegroundTime);
		}
		if(isCorrect){
			editor.putBoolean("stage5",true);
		}
		// Writes synchronously so the data is saved before the activity may be stopped.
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
		// Clearing the field makes the wrong-answer hint visible.
		mAnswerText.setText("");
	}
	/**
	 * Holds the checking screen for about two seconds, then shows the verdict on the UI thread.
	 */
	class LoadingTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int i = 1;
			// Publishes 1 and 2, sleeping one second after each, and returns 3; an interrupt skips
			// the increment and repeats the step.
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
			// Only value 1 swaps in the checking screen; value 2 changes nothing.
			if(values[0]==1){
				setContentView(R.layout.activity_answer_checker);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			setContentView(mCurrentLayoutRes);
			if (isCorrect) {

				// setLayoutForStage inflates the layout again and refreshes every field, so the
				// solved-state changes below apply to the live views.
				setLayoutForStage(false);

				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);

				mNextStageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Stage5.this, Stage6.class));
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
    // Wraps the base context so the registered Typekit font reaches every view inflated here.
    super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
}

}
