/*
 * Runs stage 15 of a puzzle sequence. The player types an answer, and the HashConstants.md5 value
 * of its lowercased text is compared against two stored values. A background task then shows a
 * checking screen for about two seconds before restoring the stage layout with either a next-stage
 * link or a wrong-answer hint. isCorrect is shared by the click handler, the task and onPause,
 * which marks the stage as passed in the "TimeWrap" preferences and adds foreground time to a
 * running total until that mark exists.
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

public class Stage15 extends Activity {
    EditText mAnswerText = null;
    /**
     * Set by each Try click before the task starts, then read by onPostExecute to pick the result
     * screen and by onPause to record the pass; it stays true until a later wrong answer clears
     * it.
     */
    Boolean isCorrect = false;
    Button mTryButton = null;
    String answerStr = "";
    TextView mNextStageButton;

    /**
     * Layout for the stage itself, used both on creation and to replace the checking screen once
     * it ends.
     */
    int mCurrentLayoutRes = R.layout.activity_stage15;

    private TextView titleText = null;
    private ImageView titleShare = null;
    private ImageView titleBack = null;

    SharedPreferences preference;

    /**
     * Wall-clock millisecond stamps of the latest pause and resume; their difference is one
     * stretch of time in the foreground.
     */
    long pauseTime = 0L;
    long resumeTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before any setContentView call, which
        // is why this comes before setLayoutForStage.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Registers the font that the Typekit wrapper from attachBaseContext applies as the normal
        // typeface.
        Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));

        setLayoutForStage(true);

        preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);
    }

    /**
     * Inflates the stage layout and rebinds the ad, answer field, next-stage view and Try button
     * with fresh listeners, so after each call the fields point at the newly inflated views. Only
     * onCreate passes true; later calls pass false and leave the title bar views as they are.
     */
    public void setLayoutForStage(Boolean isInitialize) {
        setContentView(mCurrentLayoutRes);

        if(isInitialize) {
            setTitleLayout();
        }

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAnswerText = (EditText) findViewById( R.id.mAnswerText);
        mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
        mTryButton = (Button) findViewById(R.id.try_button);

        //set on click listener
        mTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lowercasing makes the check case-insensitive, so "Abc" and "abc" produce the
                // same hash.
                answerStr = mAnswerText.getText().toString().toLowerCase();
                hideKeyboard(mAnswerText);

                Log.i(Stage15.this.getPackageName(),
                        "Enter Key is entered : " + answerStr + " : " + HashConstants.md5(answerStr));

                // Either of the two stored hashes counts as correct; the result is only recorded
                // here, and the task decides what to show.
                if(HashConstants.md5(answerStr).equals(HashConstants.bannerStr15) ||
                        HashConstants.md5(answerStr).equals(HashConstants.bannerStr15_ko)) {
                    Log.i(Stage15.this.getPackageName(), "Correct !");
                    isCorrect = true;
                } else {
                    isCorrect = false;
                    Log.i(Stage15.this.getPackageName(), "Incorrect !");
                }

                // A new task is created per click, since an AsyncTask instance can be executed
                // only once.
                new LoadingTask().execute();
            }
        });

        mAnswerText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                Boolean isKeyEntered = false;
                // Enter only hides the keyboard, and returning true consumes the key so the field
                // gets no line break; the answer is submitted only through the Try button.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(mAnswerText);
                    isKeyEntered = true;
                }
                return isKeyEntered;
            }
        });
    }

    private void setTitleLayout() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        titleText = (TextView) getWindow().findViewById(R.id.title_text);
        titleShare = (ImageView) getWindow().findViewById(R.id.titlebar_share_btn);
        titleBack = (ImageView) getWindow().findViewById(R.id.titlebar_back_btn);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens Stage14 explicitly and finishes this screen instead of relying on the
                // back stack.
                startActivity(new Intent(getApplicationContext(), Stage14.class));
                Stage15.this.finish();
            }
        });

        titleText.setVisibility(View.VISIBLE);
        titleShare.setVisibility(View.VISIBLE);
        titleText.setText(HashConstants.userName + " in Stage 15");
        titleShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareCompat.IntentBuilder.from(Stage15.this)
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

        // Example: a stored total of 60000 ms, resume at 1000000 and pause at 1030000 give 90000
        // ms, which the log shows as 90 seconds.
        long totalForegroundTime = preference.getLong("TotalForegroundTime", 0L) + (pauseTime - resumeTime);

        //스테이지를 아직 통과하지 않았다면 플레이 시간을 누적한다.
        if(!preference.getBoolean("stage15",false)){
            editor.putLong("TotalForegroundTime", totalForegroundTime);
        }

        //정답을 맞혔을 경우에는 통과 여부를 기록한다.
        if (isCorrect) {
            // The pass flag was read above, before this write, so the session in which the answer
            // is solved still adds its time; later sessions do not.
            editor.putBoolean("stage15", true);
        }
        // commit writes synchronously, so both values are stored by the time onPause returns.
        editor.commit();
        Log.i(Stage15.this.getPackageName(), "Total Play Time : " + TimeUnit.SECONDS.convert(totalForegroundTime, TimeUnit.MILLISECONDS));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    public void hideKeyboard(EditText mEditText)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public void enteredWrongAnswer() {
        mAnswerText.setHint(getString(R.string.wrong_answer));
        mAnswerText.setText("");
    }

    /**
     * Runs off the main thread only to wait. Progress 1 swaps in the checking layout, progress 2
     * changes nothing, and onPostExecute restores the stage on the main thread.
     */
    class LoadingTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... values) {
            int i = 1;
            // The loop ends only when i reaches 3, so it publishes progress 1 and 2 with
            // about one second after each, roughly two seconds in all. An interrupted sleep skips
            // the increment and repeats the same step.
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
        protected void onProgressUpdate(Integer... values) {
            switch (values[0]) {
                case 1 :
                    // Replaces the whole content view, so the answer field and buttons are off
                    // screen until onPostExecute inflates the stage again.
                    setContentView(R.layout.activity_answer_checker);
                    break;
                default :
                    break;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // setLayoutForStage below inflates the layout once more and rebinds every field to the
            // views it creates.
            setContentView(mCurrentLayoutRes);
            if (isCorrect)   {
                setLayoutForStage(false);
                mNextStageButton.setVisibility(View.VISIBLE);
                mNextStageButton.setText(getString(R.string.correct_answer));
                // Hiding the answer field and Try button leaves the next-stage view as the only
                // control in the stage area.
                mAnswerText.setVisibility(View.GONE);
                mTryButton.setVisibility(View.GONE);

                mNextStageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stage16 replaces this activity, because finish removes it.
                        startActivity(new Intent(Stage15.this, Stage16.class));
                        Stage15.this.finish();
                    }
                });
            }
            else    {
                setLayoutForStage(false);
                // Runs after the rebind, so it clears and hints the freshly inflated answer field.
                enteredWrongAnswer();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Typekit apply the registered font to the views this
        // activity inflates.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }
}
