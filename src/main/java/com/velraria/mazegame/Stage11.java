/*
 * Runs stage 11 of the puzzle: an image that samples the pixel colour under each touch, plus an
 * answer field that is checked by comparing the answer's MD5 with HashConstants.bannerStr11.
 * Touches on the image take a snapshot of the rendered view through getHotspotColor and show a
 * toast when the sampled colour falls below a threshold. The try button, LoadingTask, layout
 * rebuild and play-time bookkeeping follow the same flow as stage 10, and this stage uses its own
 * stage11 flag. The TotalForegroundTime key is shared with stage 10, so play time adds up across
 * stages.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tsengvn.typekit.Typekit;
import com.tsengvn.typekit.TypekitContextWrapper;

import java.util.concurrent.TimeUnit;

public class Stage11 extends Activity {
	TextView mNextStageButton;
	EditText mAnswerText = null;
	Boolean isCorrect = false;
	Button mTryButton = null;
	String answerStr = "";
	int mCurrentLayoutRes = R.layout.activity_stage11;
	long pauseTime = 0;
	long resumeTime = 0;

	ImageView mImageTouch;
	SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		Typekit.getInstance().addNormal(
				Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));

		setLayoutForStage(true);

		preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
	}

	public void setLayoutForStage(Boolean isInitialize) {
		setContentView(mCurrentLayoutRes);
		if (isInitialize)
			setTitleLayout();
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Found again on every rebuild, because each setContentView replaces the image view.
		mImageTouch = (ImageView) findViewById(R.id.stage11_imageView_Touch);

		mImageTouch.setOnTouchListener(new ImageView.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Event coordinates are relative to the view, which matches the pixel grid of the
				// view's drawing-cache snapshot.
				int evX = (int) event.getX();
				int evY = (int) event.getY();

				int touchColor = getHotspotColor(
						R.id.stage11_imageView_Touch, evX, evY);
				Log.i(getPackageName(), "TOUCH! : " + touchColor);

				// The packed ARGB int is compared as a signed number; only colours whose value is
				// at or below -1000 show the toast.
				if (touchColor <= -1000) {
					Log.i(getPackageName(), "TOUCH RED!");
					Toast.makeText(getApplicationContext(), "different", Toast.LENGTH_SHORT).show();
				}
				// Returning false leaves the event unconsumed; every touch event delivered here
				// takes a new snapshot and repeats the check.
				return false;
			}
		});

		mAnswerText = (EditText) findViewById(R.id.mAnswerText);
		mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
		mTryButton = (Button) findViewById(R.id.try_button);
		mTryButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lowercased but not trimmed, as in stage 10, so case does not matter while
				// surrounding spaces do.
				answerStr = mAnswerText.getText().toString().toLowerCase();
				hideKeyboard(mAnswerText);
				Log.i(getPackageName(), "Enter Key is entered : " + answerStr
						+ " : " + HashConstants.md5(answerStr));
				if (HashConstants.md5(answerStr).equals(
						HashConstants.bannerStr11)) {
					Log.i(getPackageName(), "Correct !");
					isCorrect = true;
				} else {
					isCorrect = false;
					Log.i(getPackageName(), "Incorrect !");
				}
				// A new task is needed for each press because an AsyncTask instance can be
				// executed only once.
				new LoadingTask().execute();
			}
		});

		mAnswerText.setOnKeyListener(new EditText.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the keyboard; the answer is submitted only through the try
				// button.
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
				// Goes back to stage 10 and finishes this activity.
				startActivity(new Intent(getApplicationContext(), Stage10.class));
				finish();
			}
		});
		titleText.setVisibility(View.VISIBLE);
		titleShare.setVisibility(View.VISIBLE);
		titleText.setText(HashConstants.userName + " in Stage 11");
		titleShare.setOnClickListener(new ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareCompat
						.IntentBuilder
						.from(Stage11.this)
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
		// Same shared total as stage 10; only the solved flag below is specific to this stage.
		long totalForegroundTime = preference.getLong("TotalForegroundTime", 0)
				+ (pauseTime - resumeTime);
		if (!preference.getBoolean("stage11", false))
			editor.putLong("TotalForegroundTime", totalForegroundTime);

		if (isCorrect)
			editor.putBoolean("stage11", true);

		editor.commit();
		Log.i(getPackageName(),
				"Total Play Time : "
						+ String.valueOf(TimeUnit.SECONDS.convert(
								totalForegroundTime, TimeUnit.MILLISECONDS)));
	}

	// Reads the pixel colour of the view's rendered image at the given point
	public int getHotspotColor(int hotspotId, int x, int y) {
		// Enables the drawing cache just long enough to capture the view as drawn; createBitmap
		// makes a copy, so its pixels stay readable after the cache is disabled and released.
		ImageView img = (ImageView) findViewById(hotspotId);
		img.setDrawingCacheEnabled(true);
		Bitmap hotspots = Bitmap.createBitmap(img.getDrawingCache());
		img.setDrawingCacheEnabled(false);
		// x must lie in [0, width) and y in [0, height) of the snapshot, otherwise getPixel throws
		// IllegalArgumentException.
		return hotspots.getPixel(x, y);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
			// Publishes 1 and 2 with a one-second sleep after each, so the checking screen stays
			// up for about two seconds.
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
			// Only the first progress value switches to the checking layout.
			if (progress[0] == 1) {
				setContentView(R.layout.activity_answer_checker);
			}
		}

		protected void onPostExecute(Integer params) {
			setContentView(mCurrentLayoutRes);
			if (isCorrect) {
				// Rebuilds the stage so that the field and button references point at the views
				// now on screen.
				setLayoutForStage(false);
				mNextStageButton.setVisibility(View.VISIBLE);
				mNextStageButton.setText(getString(R.string.correct_answer));
				mAnswerText.setVisibility(View.GONE);
				mTryButton.setVisibility(View.GONE);
				mNextStageButton
						.setOnClickListener(new TextView.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Moves on to stage 12 and finishes this stage.
								startActivity(new Intent(Stage11.this,
										Stage12.class));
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
		// Applies the Typekit font registered in onCreate to this activity's views.
		super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
	}
}
