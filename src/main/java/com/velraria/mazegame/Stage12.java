/*
 * Runs stage 12 of a chain of answer-entry stages. The player types an answer and presses the try
 * button, which records the result in isCorrect and starts LoadingTask. LoadingTask shows a
 * checking screen for about two seconds, then rebuilds the stage, either offering a route to
 * Stage13 or clearing the input with a wrong-answer hint. Every re-inflation goes through
 * setLayoutForStage, which finds each view field again and re-attaches the listeners. Foreground
 * time, measured from onResume to onPause, is added to a shared "TimeWrap" total until this stage
 * is marked solved.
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

public class Stage12 extends Activity {
    EditText mAnswerText = null;
    /**
     * Set by the try button before LoadingTask starts. onPostExecute reads it to choose the result
     * screen, and onPause reads it to mark the stage solved.
     */
    Boolean isCorrect = false;
    Button mTryButton = null;
    TextView mNextStageButton;
    String answerStr = "";
    /**
     * Inflated again after the checking screen, so views found from an earlier inflation no longer
     * match what is on screen.
     */
    int mCurrentLayoutRes = R.layout.activity_stage12;

    SharedPreferences preference;
    /**
     * Wall-clock milliseconds; resumeTime marks the start of the interval that onPause measures.
     */
    long pauseTime = 0, resumeTime = 0;

    private TextView titleText = null;
    private ImageView titleShare = null;
    private ImageView titleBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the first setContentView inside setLayoutForStage, because Android
        // rejects window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Registers the asset font as the normal typeface, which the context wrapped in
        // attachBaseContext applies to inflated text.
        Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
        setLayoutForStage(true);
        preference = getSharedPreferences("TimeWrap",
                Context.MODE_PRIVATE);

    }

    /**
     * Inflates the stage layout, loads a banner ad, and binds the answer field, the next-stage
     * view and the try button with fresh listeners. isInitialize is true only from onCreate, since
     * the custom title bar is set up once through the window.
     */
    public void setLayoutForStage(Boolean isInitialize) {
        setContentView(mCurrentLayoutRes);
        if (isInitialize) {
            //타이틀바 레이아웃 설정 작업
            setTitleLayout();
        }
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAnswerText = (EditText) findViewById(R.id.mAnswerText);
        mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
        mTryButton = (Button) findViewById(R.id.try_button);
        mTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowercasing makes the check case-insensitive: "Abc" and "ABC" both hash as
                // "abc".
                answerStr = mAnswerText.getText().toString().toLowerCase();
                hideKeyboard(mAnswerText);

                Log.i(getPackageName(), "Enter Key is entered : " + answerStr
                        + " : " + HashConstants.md5(answerStr));
                // Only the MD5 of the lowercased input is compared with the stored constant; any
                // other input, including an empty field, sets isCorrect to false.
                if ((HashConstants.md5(answerStr).equals(HashConstants.bannerStr12))) {
                    Log.i(getPackageName(), "Correct !");
                    isCorrect = true;
                } else {
                    isCorrect = false;
                    Log.i(getPackageName(), "Incorrect !");
                }
                // The result is shown only after the task finishes, roughly two seconds later, in
                // onPostExecute.
                new LoadingTask().execute();
            }
        });

        mAnswerText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key action is not checked, so Enter is consumed on both key-down and key-up
                // and only hides the keyboard; submission happens only through the try button.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard(mAnswerText);
                    return true;
                }
                return false;
            }
        });
    }

    private void setTitleLayout() {
        // Installs the custom title layout; its views are then found through the window, which is
        // why setLayoutForStage calls this only once.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        //Title TextView 얻기
        titleText = (TextView) getWindow().findViewById(R.id.title_text);
        titleShare = (ImageView) getWindow().findViewById(R.id.titlebar_share_btn);
        titleBack = (ImageView) getWindow().findViewById(R.id.titlebar_back_btn);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts Stage11 as a new activity and finishes this one instead of returning
                // through the back stack.
                startActivity(new Intent(getApplicationContext(), Stage11.class));
                finish();
            }
        });

        //타이틀 바 레이아웃 설정 (즉 true 적용)
        titleText.setVisibility(View.VISIBLE);
        titleShare.setVisibility(View.VISIBLE);
        titleText.setText(HashConstants.userName + " in Stage 12");

        titleShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a system chooser that shares the app's share text as text/plain.
                ShareCompat.IntentBuilder.from(Stage12.this)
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
        // Adds the interval since the last onResume; resuming at 10,000 ms and pausing at 70,000
        // ms adds 60,000 to a stored 120,000, giving 180,000.
        long totalForegroundTime = preference.getLong("TotalForegroundTime",
                0) + (pauseTime - resumeTime);

        // The flag is read before this same editor may set it, so the session in which the stage
        // is solved still counts, but later visits leave the total unchanged.
        if (!preference.getBoolean("stage12", false)) {
            editor.putLong("TotalForegroundTime", totalForegroundTime);
        }

        if (isCorrect) {
            editor.putBoolean("stage12", true);
        }
        // commit writes synchronously, so the total and the flag are stored before this method
        // returns.
        editor.commit();
        // The conversion truncates, so 180,999 ms is logged as 180 seconds.
        Log.i(getPackageName(),
                "Total Play Time : "
                        + String.valueOf(TimeUnit.SECONDS.convert(totalForegroundTime,
                        TimeUnit.MILLISECONDS)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    public void hideKeyboard(EditText mEditText) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Stage12.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the answer field's window token, with no extra flags.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

    }

    public void enteredWrongAnswer() {
        mAnswerText.setHint(getString(R.string.wrong_answer));
        // Emptying the field is what lets the wrong-answer hint show.
        mAnswerText.setText("");
    }

    /**
     * Shows the checking screen for about two seconds, then restores the stage layout with the
     * result.
     */
    class LoadingTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // Publishes 1, sleeps a second, publishes 2, sleeps again and returns 3, so the
            // checking screen lasts about two seconds.
            int i = 1;
            while (true) {
                try {
                    if (i == 3) {
                        return i;
                    }
                    publishProgress(i);
                    Thread.sleep(1000);
                    Log.i("Test", i + "");
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Only the first update swaps in the checking layout; the second is ignored.
            if (progress[0] == 1) {
                setContentView(R.layout.activity_answer_checker);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Runs on the UI thread. The view fields still point at views from before the checking
            // screen until setLayoutForStage below binds them again.
            setContentView(mCurrentLayoutRes);
            if (isCorrect) {
                setLayoutForStage(false);
                // On success the input and try button are hidden, and the next-stage view becomes
                // the only way forward, opening Stage13 and finishing this activity.
                mNextStageButton.setVisibility(View.VISIBLE);
                mNextStageButton.setText(getString(R.string.correct_answer));
                mAnswerText.setVisibility(View.GONE);
                mTryButton.setVisibility(View.GONE);
                mNextStageButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(Stage12.this, Stage13.class));
                        finish();
                    }
                });
            } else {
                setLayoutForStage(false);
                // A wrong answer returns to a freshly inflated stage, so the player can try again.
                enteredWrongAnswer();
            }

        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what makes views inflated here use the font registered in
        // onCreate.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

}
