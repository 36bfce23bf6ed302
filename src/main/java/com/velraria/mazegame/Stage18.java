/*
 * One puzzle stage of the maze game: the player types an answer, the answer is lowercased and its
 * MD5 digest is compared with a stored digest, and a two-second "checking" screen runs before the
 * stage is rebuilt as solved or reset with a wrong-answer hint. The isCorrect flag set by the try
 * button is read later by LoadingTask and by onPause, which adds foreground time to a
 * shared-preferences total until the stage is recorded as solved. The back key does not leave the
 * stage; it plays a Morse-coded vibration built by vibrateMorse, concat and vibrateMorseChar.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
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

public class Stage18 extends Activity {

	EditText mAnswerText = null;
	/**
	 * Written by the try button before LoadingTask starts, then read in onPostExecute and onPause;
	 * it stays false until a matching answer is submitted.
	 */
	Boolean isCorrect = false;
	Button mTryButton = null;
	TextView mNextStageButton ;
    String answerStr = ""; 
	/**
	 * The same layout is inflated at start and again after every check, so both paths rebind views
	 * through setLayoutForStage.
	 */
	int mCurrentLayoutRes = R.layout.activity_stage18;
	private TextView titleText = null;
	private ImageView titleShare = null;
	private ImageView titleBack = null;
	Vibrator mVibrator;
	SharedPreferences preference;
	long pauseTime = 0L;
	/**
	 * Set in onResume; onPause subtracts it from pauseTime to get the length of the latest
	 * foreground session.
	 */
	long resumeTime = 0L;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView call, which happens inside setLayoutForStage;
        // otherwise the custom title bar cannot be installed.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        Typekit.getInstance()
        .addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
        setLayoutForStage(true);// Default setting the stage layout
        preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
        
        mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    @Override
    public void onBackPressed() {
    	 // Vibrator.vibrate treats the array as alternating off/on durations starting with off,
    	 // and -1 means the pattern plays once without repeating.
    	 mVibrator.vibrate(vibrateMorse("happy"), -1);
    }

    public long[] vibrateMorse(String text)
	{ 
    	long[] pattern = {};
		// Each character's pattern has an even length, so appending keeps the off/on alternation
		// aligned. Characters with no mapping add nothing.
		for(int i=0;i<text.length();i++) pattern = concat(pattern, vibrateMorseChar(text.charAt(i)));
		return pattern;
	}
	
	public long[] concat(long[] first, long[] second) {
		  long[] output = new long[first.length+second.length];
		  int i;
		  for(i=0;i<first.length;i++) output[i]=first[i];
		  for(i=0;i<second.length;i++) output[first.length+i]=second[i];
		  return output;
		}

	// Vibration pattern for one Morse character: a pause before each dot/dash
	public long[] vibrateMorseChar(char c)
	{
		long dot = 100;
		long dash = 300;
		long s = 100;
		long ls = 3 * dot;
		long ws = 4 * dot;
		long[] pattern = {};
		switch (c)
		{
			// A space is an off period of 400 ms with a zero-length buzz, keeping the pair
			// structure intact.
			case ' ': pattern = new long[]{ws, 0L}; break;
			case 'a': 
			case 'A': pattern = new long[]{ls, dot, s, dash}; break;
			case 'b':
			case 'B': pattern = new long[]{ls, dash, s, dot, s, dot, s, dot}; break;
			case 'c':
			case 'C': pattern = new long[]{ls, dash, s, dot, s, dash, s, dot}; break;
			case 'd':
			case 'D': pattern = new long[]{ls, dash, s, dot, s, dot}; break;
			case 'e':
			case 'E': pattern = new long[]{ls, dot}; break;
			case 'f':
			case 'F': pattern = new long[]{ls, dot, s, dot, s, dash, s, dot}; break;
			case 'g':
			case 'G': pattern = new long[]{ls, dash, s, dash, s, dot}; break;
			case 'h':
			case 'H': pattern = new long[]{ls, dot, s, dot, s, dot, s, dot}; break;
			case 'i':
			case 'I': pattern = new long[]{ls, dot, s, dot}; break;
			case 'j':
			case 'J': pattern = new long[]{ls, dot, s, dash, s, dash, s, dash}; break;
			case 'k':
			case 'K': pattern = new long[]{ls, dash, s, dot, s, dash}; break;
			case 'l':
			case 'L': pattern = new long[]{ls, dot, s, dash, s, dot, s, dot}; break;
			case 'm':
			case 'M': pattern = new long[]{ls, dash, s, dash}; break;
			case 'n':
			case 'N': pattern = new long[]{ls, dash, s, dot}; break;
			case 'o':
			case 'O': pattern = new long[]{ls, dash, s, dash, s, dash}; break;
			case 'p':
			case 'P': pattern = new long[]{ls, dot, s, dash, s, dash, s, dot}; break;
			case 'q':
			case 'Q': pattern = new long[]{ls, dash, s, dash, s, dot, s, dash}; break;
			case 'r':
			case 'R': pattern = new long[]{ls, dot, s, dash, s, dot}; break;
			case 's':
			case 'S': pattern = new long[]{ls, dot, s, dot, s, dot}; break;
			case 't':
			case 'T': pattern = new long[]{ls, dash}; break;
			case 'u':
			case 'U': pattern = new long[]{ls, dot, s, dot, s, dash}; break;
			case 'v':
			case 'V': pattern = new long[]{ls, dot, s, dot, s, dot, s, dash}; break;
			case 'w':
			case 'W': pattern = new long[]{ls, dot, s, dash, s, dash}; break;
			case 'x':
			case 'X': pattern = new long[]{ls, dash, s, dot, s, dot, s, dash}; break;
			case 'y':
			case 'Y': pattern = new long[]{ls, dash, s, dot, s, dash, s, dash}; break;
			case 'z':
			case 'Z': pattern = new long[]{ls, dash, s, dash, s, dot, s, dot}; break;
			case '1': pattern = new long[]{ls, dot, s, dash, s, dash, s, dash, s, dash}; break;
			case '2': pattern = new long[]{ls, dot, s, dot, s, dash, s, dash, s, dash}; break;
			case '3': pattern = new long[]{ls, dot, s, dot, s, dot, s, dash, s, dash}; break;
			case '4': pattern = new long[]{ls, dot, s, dot, s, dot, s, dot, s, dash}; break;
			case '5': pattern = new long[]{ls, dot, s, dot, s, dot, s, dot, s, dot}; break;
			case '6': pattern = new long[]{ls, dash, s, dot, s, dot, s, dot, s, dot}; break;
			case '7': pattern = new long[]{ls, dash, s, dash, s, dot, s, dot, s, dot}; break;
			case '8': pattern = new long[]{ls, dash, s, dash, s, dash, s, dot, s, dot}; break;
			case '9': pattern = new long[]{ls, dash, s, dash, s, dash, s, dash, s, dot}; break;
			case '0': pattern = new long[]{ls, dash, s, dash, s, dash, s, dash, s, dash}; break;
			// Unmapped characters, such as punctuation, return an empty array and are silently
			// skipped.
			default: pattern = new long[]{};
		}
		return pattern;
	}

	
	/**
	 * The title bar is set up only on the first call (isInitialize true); later calls after an
	 * answer check only reinflate the content, reload the ad and rebind the answer views and
	 * listeners.
	 */
	public void setLayoutForStage(Boolean isInitialize){
		setContentView(mCurrentLayoutRes);
        if (isInitialize)
        	setTitleLayout();
        AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mAnswerText = (EditText)findViewById(R.id.mAnswerText);
		mNextStageButton = (TextView)findViewById(R.id.mNextstageButton);
		mTryButton = (Button)findViewById(R.id.try_button);
		
		mTryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerStr = mAnswerText.getText().toString().toLowerCase();
			
				hideKeyboard(mAnswerText);	
				Log.i(getPackageName(), "Enter Key is entered : " + answerStr + " : " +HashConstants.md5(answerStr));
				// The comparison uses digests only, so the answer is case-insensitive because of
				// the toLowerCase call above, but whitespace is significant.
				if ( HashConstants.md5(answerStr).equals(HashConstants.bannerStr18)){
					Log.i(getPackageName(), "Correct !");
					isCorrect = true;
				} else {
					isCorrect = false;
					Log.i(getPackageName(), "Incorrect !");
				}
				// The result is shown only after the task finishes, about two seconds later.
				new LoadingTask().execute();
		}
		});
	
		mAnswerText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean rValue = false;
				// The Enter key is consumed to close the keyboard but does not submit the answer;
				// only the try button checks it. This runs for both key-down and key-up events.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideKeyboard(mAnswerText);				
					rValue = true;
				}
				return rValue;
			}
		});
	}
	
	 private void setTitleLayout() {
			// The custom title layout has to be set after setContentView so the title views can be
			// found through the window.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
			titleText = (TextView)getWindow().findViewById(R.id.title_text); 
			titleShare=(ImageView)getWindow().findViewById(R.id.titlebar_share_btn);
			titleBack=(ImageView)getWindow().findViewById(R.id.titlebar_back_btn);
			
			titleBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),Stage17.class));
					finish();
				}
			});
			titleText.setVisibility(View.VISIBLE);
			titleShare.setVisibility(View.VISIBLE);
			titleText.setText(HashConstants.userName + " in Stage 18");
			titleShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShareCompat.IntentBuilder.from(Stage18.this)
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
	// For example, a resume at 10,000 ms and a pause at 70,000 ms add 60,000 ms to the stored
	// total.
	long totalForegroundTime = preference.getLong("TotalForegroundTime", 0) + (pauseTime - resumeTime);
	// This reads the saved flag, not the pending edit, so the session in which the stage is solved
	// is still counted; later sessions are not.
	if ( !preference.getBoolean("stage18", false)){
		editor.putLong("TotalForegroundTime", totalForegroundTime);
	}
	if (isCorrect){
		editor.putBoolean("stage18", true);
	}
	// commit writes synchronously, so the time and the solved flag are saved before the activity
	// can be killed after pausing.
	editor.commit();
	Log.i(getPackageName(), "Total Play Time : " + TimeUnit.SECONDS.convert(totalForegroundTime, TimeUnit.MILLISECONDS));
}

@Override
protected void onResume() {
	super.onResume();
	// Always runs before the matching onPause, so resumeTime is current when the session length is
	// computed.
	resumeTime = System.currentTimeMillis();

}	 
	 

public void hideKeyboard(EditText mEditText){
	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
}

public void enteredWrongAnswer(){
	mAnswerText.setHint(getString(R.string.wrong_answer));
	mAnswerText.setText("");
}



@Override
protected void attachBaseContext(Context newBase) {
// Wrapping the base context lets the font registered with Typekit in onCreate apply to inflated
// text views.
super.attachBaseContext(TypekitContextWrapper.wrap(newBase));   
}



/**
 * Simulates a check delay. It publishes 1, sleeps one second, publishes 2, sleeps one more second,
 * then returns 3.
 */
class LoadingTask extends AsyncTask<Integer, Integer, Integer>{


	@Override
	protected Integer doInBackground(Integer... params) {
		int i=1;
		while(i!=3){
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
		// Only the first progress value swaps in the checker screen, and it runs on the UI thread.
		if (values[0] == 1)
			setContentView(R.layout.activity_answer_checker);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// setLayoutForStage sets the same layout again right after this, so the view fields end up
		// bound to the newest inflation.
		setContentView(mCurrentLayoutRes);
		if (isCorrect){
			setLayoutForStage(false);
			mNextStageButton.setVisibility(View.VISIBLE);
			mNextStageButton.setText(getString(R.string.correct_answer));
			mAnswerText.setVisibility(View.GONE);
			mTryButton.setVisibility(View.GONE);
			// The next-stage button is shown only after a correct answer; tapping it opens Stage19
			// and finishes this activity so it leaves the back stack.
			mNextStageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Stage18.this, Stage19.class));
					finish();
				}
			});
		} else {
			setLayoutForStage(false);
			// Clearing the field shows the wrong-answer hint in place of the rejected text.
			enteredWrongAnswer();
		}
	}
	
}

    
}
