/*
 * Runs stage 14, which follows the same answer flow as the other stages but adds a
 * proximity-sensor picture. An answer is lowercased, hashed with MD5 and compared with
 * HashConstants.bannerStr14, and the result is kept in isCorrect while LoadingTask shows a
 * checking screen for about two seconds. The task then rebuilds the layout, offering Stage15 on
 * success or clearing the input on failure. While the activity is started, proximity readings swap
 * the stage image between two drawables. Foreground time is added to the shared "TimeWrap" total
 * until "stage14" is stored as solved.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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

public class Stage14 extends Activity implements SensorEventListener{

    /**
     * Obtained in onCreate; onStart and onStop then register and unregister this activity as the
     * listener.
     */
    private SensorManager sensorManager;
    private Sensor sensor;
    EditText mAnswerText = null;
    /**
     * Written by the try button and read after the delay by onPostExecute, and by onPause when
     * marking the stage solved.
     */
    Boolean isCorrect = false;
    Button mTryButton = null;
    TextView mNextStageButton;
    /**
     * Found again on every inflation, so sensor updates go to the view that setLayoutForStage
     * bound last.
     */
    ImageView mStage14ImageView;
    String answerStr = "";
    int mCurrentLayoutRes = R.layout.activity_stage14;

    SharedPreferences preference;
    /**
     * Millisecond timestamps bounding one foreground interval.
     */
    long pauseTime = 0, resumeTime = 0;

    private TextView titleText = null;
    private ImageView titleShare = null;
    private ImageView titleBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede the setContentView inside setLayoutForStage, because feature requests
        // fail once content exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));
        setLayoutForStage(true);

        // Set up after the first layout, but before onStart, which needs sensorManager to register
        // the listener.
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        preference = getSharedPreferences("TimeWrap",
                Context.MODE_PRIVATE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening only between onStart and onStop limits sensor delivery to while the activity
        // is started. SENSOR_DELAY_UI asks for a rate suited to UI updates.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }

    /**
     * Inflates the stage layout, loads a banner ad, and binds the image, the answer field, the
     * next-stage view and the try button with fresh listeners. Only onCreate passes true, which
     * also sets up the title bar once.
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
        mStage14ImageView = (ImageView) findViewById(R.id.mStage14ImageView);
        mAnswerText = (EditText) findViewById(R.id.mAnswerText);
        mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
        mTryButton = (Button) findViewById(R.id.try_button);
        mTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowercased first, so "Pq" and "PQ" hash the same.
                answerStr = mAnswerText.getText().toString().toLowerCase();
                hideKeyboard(mAnswerText);

                Log.i(getPackageName(), "Enter Key is entered : " + answerStr
                        + " : " + HashConstants.md5(answerStr));
                // Only the MD5 of the input is compared; any mismatch, including empty input, sets
                // isCorrect to false.
                if ((HashConstants.md5(answerStr).equals(HashConstants.bannerStr14))) {
                    Log.i(getPackageName(), "Correct !");
                    isCorrect = true;
                } else {
                    isCorrect = false;
                    Log.i(getPackageName(), "Incorrect !");
                }
                new LoadingTask().execute();
            }
        });

        mAnswerText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on key-down and key-up alike and only hides the keyboard; the
                // try button is the only way to submit.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard(mAnswerText);
                    return true;
                }
                return false;
            }
        });
    }

    private void setTitleLayout() {
        // Replaces the title with the custom layout, whose views are found through the window, so
        // this setup runs only once.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        //Title TextView 얻기
        titleText = (TextView) getWindow().findViewById(R.id.title_text);
        titleShare = (ImageView) getWindow().findViewById(R.id.titlebar_share_btn);
        titleBack = (ImageView) getWindow().findViewById(R.id.titlebar_back_btn);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts Stage13 anew and finishes this activity.
                startActivity(new Intent(getApplicationContext(), Stage13.class));
                finish();
            }
        });

        //타이틀 바 레이아웃 설정 (즉 true 적용)
        titleText.setVisibility(View.VISIBLE);
        titleShare.setVisibility(View.VISIBLE);
        titleText.setText(HashConstants.userName + " in Stage 14");

        titleShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers the app's share text through a text/plain chooser.
                ShareCompat.IntentBuilder.from(Stage14.this)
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
        // Adds the latest interval to the stored total; resume at 5,000 ms and pause at 35,000 ms
        // add 30,000.
        long totalForegroundTime = preference.getLong("TotalForegroundTime",
                0) + (pauseTime - resumeTime);

        // The flag is read before the editor may set it, so the visit that solves the stage is
        // still counted.
        if (!preference.getBoolean("stage14", false)) {
            editor.putLong("TotalForegroundTime", totalForegroundTime);
        }

        if (isCorrect) {
            editor.putBoolean("stage14", true);
        }
        // Written synchronously before logging.
        editor.commit();
        // The seconds value is truncated: 30,999 ms becomes 30.
        Log.i(getPackageName(),
                "Total Play Time : "
                        + String.valueOf(TimeUnit.SECONDS.convert(totalForegroundTime,
                        TimeUnit.MILLISECONDS)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start of the interval that onPause adds to the total.
        resumeTime = System.currentTimeMillis();
    }

    public void hideKeyboard(EditText mEditText) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Stage14.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard tied to the answer field's window.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

    }

    public void enteredWrongAnswer() {
        mAnswerText.setHint(getString(R.string.wrong_answer));
        // The emptied field shows the wrong-answer hint.
        mAnswerText.setText("");
    }

    /**
     * Shows the checking screen for about two seconds, then restores the stage layout with the
     * result.
     */
    class LoadingTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // Publishes 1 and 2 with a one-second sleep after each, then returns 3, so the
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
                    // On interrupt the counter stays put, so that step is published and slept
                    // again.
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread; only the first update shows the checking layout.
            if (progress[0] == 1) {
                setContentView(R.layout.activity_answer_checker);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Until setLayoutForStage runs below, the fields, including the sensor's image view,
            // refer to views inflated before the checking screen.
            setContentView(mCurrentLayoutRes);
            if (isCorrect) {
                setLayoutForStage(false);
                // Success hides the input and the try button and makes the next-stage view open
                // Stage15.
                mNextStageButton.setVisibility(View.VISIBLE);
                mNextStageButton.setText(getString(R.string.correct_answer));
                mAnswerText.setVisibility(View.GONE);
                mTryButton.setVisibility(View.GONE);
                mNextStageButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(Stage14.this, Stage15.class));
                        finish();
                    }
                });
            } else {
                setLayoutForStage(false);
                // Failure restores a fresh stage with the hint, so the player can retry.
                enteredWrongAnswer();
            }

        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context applies the Typekit font to views inflated by this activity.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only proximity events are handled, since that is the only sensor this activity registers
        // for.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            Log.i(getPackageName(), "Proximity Sensor changed : "
                    + sensorEvent.values[0]);
            // A reading of exactly 0 selects the touch image, and any other distance selects the
            // normal image; the choice is remade on every event.
            if (sensorEvent.values[0] == 0)
                mStage14ImageView.setImageResource(R.drawable.stage14_touch);
            else
                mStage14ImageView.setImageResource(R.drawable.stage14);

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
