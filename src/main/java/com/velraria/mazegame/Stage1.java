/*
 * Runs stage 1 as an answer check: the typed answer is lowercased, hashed with HashConstants.md5
 * and compared with HashConstants.bannerStr1. Each try shows a checking layout for about two
 * seconds through LoadingTask. It then rebuilds the stage layout with setLayoutForStage and either
 * reveals a link to Stage2 or clears the field with a wrong-answer hint. onResume and onPause
 * bracket foreground time, which onPause adds to the shared TotalForegroundTime until stage 1 is
 * stored as cleared. onPause is also where the clear flag is written.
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

public class Stage1 extends Activity {

    EditText mAnswerText = null;
    /**
     * Result of the latest try. LoadingTask.onPostExecute reads it, and so does onPause, which
     * stores the clear flag only when it is true.
     */
    Boolean isCorrect = false;
    Button mTryButton = null;
    TextView mNextStageButton;
    String answerStr = "";
    /**
     * Layout that setLayoutForStage inflates again after each check, since the checking screen
     * replaces the whole content view.
     */
    int mCurrentLayoutRes = R.layout.activity_stage1;

    LoadingTask mAsyncTask = null;

    /**
     * 기존 데이터가 들어있는 SharedPreferences 입니다.
     */
    SharedPreferences preference;

    private TextView titleText = null;
    private ImageView titleShare = null;
    private ImageView titleBack = null;


    // 현재 Cycle에서 백그라운드로 갔을때 시간
    long pauseTime = 0;

    // 현재 Cycle에서 포어그라운드로 왔을때 시간
    long resumeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView. setTitleLayout fills it in,
        // which is why that runs only on the first layout pass.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));

        setLayoutForStage(true);

        // Assigned after the first layout pass; it is first read in onPause.
        preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
    }

    /**
     * Inflates the stage layout and re-binds every view and listener. This is needed after each
     * check because setContentView creates new views and the old references no longer belong to
     * the screen. isInitialize is true only from onCreate, so the title bar is set up once.
     */
    public void setLayoutForStage(Boolean isInitialize) {

        setContentView(mCurrentLayoutRes);

        if (isInitialize) {
            setTitleLayout();
        }
            /* ----------------- ADMOB FOR ALL ACTIVITY ---------------------- */
            AdView mAdView = (AdView) findViewById(R.id.adView);
            // A new ad request is built on every layout pass, so each try loads another ad.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        /* ----------------- ADMOB FOR ALL ACTIVITY ----------------------*/

        mAnswerText = (EditText) findViewById(R.id.mAnswerText);
        mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);

        mTryButton = (Button) findViewById(R.id.try_button);
        mTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lowercased but not trimmed, so matching ignores case but not leading or trailing
                // spaces.
                answerStr = mAnswerText.getText().toString().toLowerCase();
                hideKeyboard(mAnswerText);

                Log.i(getPackageName(), "Enter Key is entered : " + answerStr + " : " + HashConstants.md5(answerStr));
                if (HashConstants.md5(answerStr).equals(HashConstants.bannerStr1)) {
                    Log.i(getPackageName(), "Correct !");
                    isCorrect = true;
                } else {
                    isCorrect = false;
                    Log.i(getPackageName(), "Incorrect !");
                }
                // isCorrect is set before the task starts, so onPostExecute acts on this try's
                // result.
                new LoadingTask().execute();
            }
        });

        // Enter only hides the keyboard and consumes the key; the answer is checked only through
        // the try button.
        mAnswerText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the key is the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {

                    hideKeyboard(mAnswerText);
                    return true;
                }

                return false;
            }
        });

    }

    class LoadingTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {

            // Publishes steps 1 and 2, sleeping a second after each, so the checking screen stays
            // up about two seconds; returns 3.
            int i = 1;

            while (i != 3) {

                try {
                    publishProgress(i);
                    Thread.sleep(1000);
                    Log.i("Test", "" + i);
                    i = i + 1;

                } catch (InterruptedException e) {
                    // An interrupt skips the increment, so the same step is published and slept
                    // again.
                    e.printStackTrace();
                }
            }

            return i;
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            // Only the first step swaps in the checking layout; step 2 leaves it in place.
            if (params[0] == 1) {
                setContentView(R.layout.activity_answer_checker);
            }
        }

        @Override
        protected void onPostExecute(Integer params) {
            // setLayoutForStage below sets this layout again, and the views bound in either branch
            // come from that second inflation.
            setContentView(R.layout.activity_stage1);
            if (isCorrect) {
                setLayoutForStage(false);
                // Correct answer: the next-stage text becomes a link to Stage2, and the input
                // field and button are hidden.
                mNextStageButton.setVisibility(View.VISIBLE);
                mNextStageButton.setText(getString(R.string.correct_answer));

                mAnswerText.setVisibility(View.GONE);
                mTryButton.setVisibility(View.GONE);

                mNextStageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Stage1.this, Stage2.class));
                        // finish removes this stage from the back stack, and the onPause that
                        // follows stores stage1 as cleared.
                        finish();
                    }
                });

            } else {
                setLayoutForStage(false);
                enteredWrongAnswer();
            }
        }

    }

    private void setTitleLayout() {
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        titleText = (TextView) getWindow().findViewById(R.id.title_text);
        titleShare = (ImageView) getWindow().findViewById(R.id.titlebar_share_btn);
        titleBack = (ImageView) getWindow().findViewById(R.id.titlebar_back_btn);
        // The back arrow is hidden on this stage, and the title shows the player name held in
        // HashConstants.
        titleBack.setVisibility(View.INVISIBLE);

        titleText.setVisibility(View.VISIBLE);
        titleShare.setVisibility(View.VISIBLE);
        titleText.setText(HashConstants.userName + " in Stage 1");
        titleShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareCompat.IntentBuilder
                        .from(Stage1.this)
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
        // Foreground time for this cycle is pause time minus the last resume time. For example,
        // resuming at 10000 ms and pausing at 70000 ms adds 60000 ms.
        pauseTime = System.currentTimeMillis();

        SharedPreferences.Editor editor = preference.edit();

        long playTimeInForeground = (pauseTime - resumeTime);

        long totalForegroundTime = preference.getLong("TotalForegroundTime", 0) + playTimeInForeground;

        // Time is added only while stage1 is not yet stored as cleared. The flag is read before
        // the edit below is committed, so the pause that records the clear still adds its time.
        if (!preference.getBoolean("stage1", false)) {
            editor.putLong("TotalForegroundTime", totalForegroundTime);
        }

        if (isCorrect) {
            editor.putBoolean("stage1", true);
        }

        // Both edits are written in one synchronous commit.
        editor.commit();

        Log.i(getPackageName(), "Total Play Time : " + String.valueOf(TimeUnit.SECONDS.convert(totalForegroundTime, TimeUnit.MILLISECONDS)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    public void hideKeyboard(EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public void enteredWrongAnswer() {
        // The hint becomes visible only because the text is cleared on the next line.
        mAnswerText.setHint(getString(R.string.wrong_answer));
        mAnswerText.setText("");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }
}
