/*
 * Runs stage 16, which repeats the stage 15 answer flow with a single accepted hash and adds a
 * shake trigger. Accelerometer events, registered in onStart and dropped in onStop, feed
 * onSensorChanged. On a fast enough change it makes mStageTextView visible and plays the alpha
 * animation, and onAnimationEnd hides the text again. setLayoutForStage reinflates the layout and
 * rebinds the view fields, the animation and the listeners. isCorrect links the Try click, the
 * checking task and onPause, which records the pass and accumulates foreground time in the
 * "TimeWrap" preferences.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class Stage16 extends Activity implements SensorEventListener, Animation.AnimationListener{
    EditText mAnswerText = null;
    Boolean isCorrect = false;
    Button mTryButton = null;
    String answerStr = "";
    TextView mNextStageButton;

    Animation anim1;
    TextView mStageTextView;

    int mCurrentLayoutRes = R.layout.activity_stage16;

    private TextView titleText = null;
    private ImageView titleShare = null;
    private ImageView titleBack = null;

    SharedPreferences preference;

    long pauseTime = 0L;
    long resumeTime = 0L;

    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    /**
     * Readings from the last event that passed the 140 ms gate; they start at zero, so the first
     * accepted event is compared against a zero sum.
     */
    private float lastX, lastY, lastZ;
    private float x, y, z;

    private float speed;

    /**
     * Indexes into SensorEvent.values, where the accelerometer reports one value per axis in this
     * order.
     */
    private static final int DATA_X = 0; // X축
    private static final int DATA_Y = 1; // Y축
    private static final int DATA_Z = 2; // Z축

    /**
     * Updated only when an event passes the 140 ms gate, so gapOfTime measures the time since the
     * last accepted event rather than since the last event.
     */
    private long lastTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        Typekit.getInstance().addNormal(Typekit.createFromAsset(this, "fonts/koverwatch.ttf"));

        setLayoutForStage(true);

        preference = getSharedPreferences("TimeWrap", MODE_PRIVATE);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without an accelerometer; onStart checks for
        // this, and on such a device the shake effect never fires.
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setLayoutForStage(Boolean isInitialize) {
        setContentView(mCurrentLayoutRes);

        if(isInitialize) {
            setTitleLayout();
        }

        // Reloaded on every inflate with this activity as its listener, whose onAnimationEnd hides
        // the stage text again.
        anim1 = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim1.setAnimationListener(this);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mStageTextView = (TextView) findViewById(R.id.mStageTextView);
        mAnswerText = (EditText) findViewById( R.id.mAnswerText);
        mNextStageButton = (TextView) findViewById(R.id.mNextstageButton);
        mTryButton = (Button) findViewById(R.id.try_button);

        //set on click listener
        mTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerStr = mAnswerText.getText().toString().toLowerCase();
                hideKeyboard(mAnswerText);

                Log.i(Stage16.this.getPackageName(),
                        "Enter Key is entered : " + answerStr + " : " + HashConstants.md5(answerStr));

                // Only one stored hash is accepted for this stage.
                if (HashConstants.md5(answerStr).equals(HashConstants.bannerStr16)) {
                    Log.i(Stage16.this.getPackageName(), "Correct !");
                    isCorrect = true;
                } else {
                    isCorrect = false;
                    Log.i(Stage16.this.getPackageName(), "Incorrect !");
                }

                new LoadingTask().execute();
            }
        });

        mAnswerText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                Boolean isKeyEntered = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(mAnswerText);
                    isKeyEntered = true;
                }
                return isKeyEntered;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on each start and removed on each stop, so no events arrive while the
        // activity is not visible; SENSOR_DELAY_GAME requests a fairly high event rate.
        if (accelerometerSensor != null) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sensorManager != null) {
            // unregisterListener with only the listener removes it from every sensor it was
            // registered for.
            sensorManager.unregisterListener(this);
        }
    }

    private void setTitleLayout() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        titleText = (TextView) getWindow().findViewById(R.id.title_text);
        titleShare = (ImageView) getWindow().findViewById(R.id.titlebar_share_btn);
        titleBack = (ImageView) getWindow().findViewById(R.id.titlebar_back_btn);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens Stage15 explicitly and finishes this screen.
                startActivity(new Intent(getApplicationContext(), Stage15.class));
                Stage16.this.finish();
            }
        });

        titleText.setVisibility(View.VISIBLE);
        titleShare.setVisibility(View.VISIBLE);
        titleText.setText(HashConstants.userName + " in Stage 16");
        titleShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareCompat.IntentBuilder.from(Stage16.this)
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

        // Example: a stored total of 120000 ms, resume at 5000 and pause at 20000 give 135000 ms,
        // which the log shows as 135 seconds.
        long totalForegroundTime = preference.getLong("TotalForegroundTime", 0L) + (pauseTime - resumeTime);

        //스테이지를 아직 통과하지 않았다면 플레이 시간을 누적한다.
        if(!preference.getBoolean("stage16",false)){
            editor.putLong("TotalForegroundTime", totalForegroundTime);
        }

        //정답을 맞혔을 경우에는 통과 여부를 기록한다.
        if (isCorrect) {
            // The pass flag was read above, before this write, so the session that solves the
            // stage still adds its time, while later sessions do not.
            editor.putBoolean("stage16", true);
        }
        editor.commit();
        Log.i(Stage16.this.getPackageName(), "Total Play Time : " + TimeUnit.SECONDS.convert(totalForegroundTime, TimeUnit.MILLISECONDS));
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

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    /**
     * Waits about two seconds off the main thread. Progress 1 swaps in the checking layout, and
     * onPostExecute restores the stage.
     */
    class LoadingTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... values) {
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
        protected void onProgressUpdate(Integer... values) {
            switch (values[0]) {
                case 1 :
                    // While this layout is shown, mStageTextView still refers to the old stage
                    // view, so a shake during the check animates nothing on screen.
                    setContentView(R.layout.activity_answer_checker);
                    break;
                default :
                    break;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // setLayoutForStage in either branch inflates the layout again and rebinds every field
            // to the new views.
            setContentView(mCurrentLayoutRes);
            if (isCorrect)   {
                // The layout is reinflated here, so mStageTextView and anim1 are replaced. The
                // sensor callback then animates the new view.
                setLayoutForStage(false);
                mNextStageButton.setVisibility(View.VISIBLE);
                mNextStageButton.setText(getString(R.string.correct_answer));
                // Hiding the answer field and Try button leaves the next-stage view as the only
                // way forward.
                mAnswerText.setVisibility(View.GONE);
                mTryButton.setVisibility(View.GONE);

                mNextStageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Stage16.this, Stage17.class));
                        Stage16.this.finish();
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
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only accelerometer events are handled, matching the one sensor registered in onStart.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long currentTime = System.currentTimeMillis();
            long gapOfTime = (currentTime - lastTime);

            x = sensorEvent.values[DATA_X];
            y = sensorEvent.values[DATA_Y];
            z = sensorEvent.values[DATA_Z];

            // Speed is the change in the summed axis readings per elapsed millisecond, scaled by
            // 10000. Example: a sum moving from 9.8 to 30.8 over 140 ms gives 21 / 140 * 10000 =
            // 1500. On the first event lastTime is 0, so gapOfTime is the whole epoch time and
            // speed stays near zero.
            speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gapOfTime * 10000;

            // Example: with the last accepted event at 1000 ms, an event at 1100 ms has a gap of
            // 100 and is skipped, while one at 1150 ms is accepted and moves lastTime to 1150.
            // Speed is computed for every event but only used once the gate passes.
            if (gapOfTime > 140) {
                lastTime = currentTime;

                // 흔들림이 감지되면 스테이지 텍스트를 잠깐 보여준다.
                if (speed > 1500) {
                    mStageTextView.setVisibility(View.VISIBLE);
                    // The text stays visible until onAnimationEnd makes it invisible again.
                    mStageTextView.startAnimation(anim1);

                    try {
                        // Pauses the thread delivering sensor callbacks for 10 ms after a trigger;
                        // an interruption is ignored.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }

                // The baseline comes only from accepted events, so the next speed compares against
                // this reading over the whole gap since it.
                lastX = sensorEvent.values[DATA_X];
                lastY = sensorEvent.values[DATA_Y];
                lastZ = sensorEvent.values[DATA_Z];
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // Returns the stage text to hidden, so each shake shows it only for the length of the
        // alpha animation.
        mStageTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
