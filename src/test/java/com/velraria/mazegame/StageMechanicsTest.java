/*
 * Tests the device each stage's puzzle relies on: taps, orientation, touch hotspots, looping
 * fades, proximity and accelerometer readings, looping sound, vibration, minute ticks and
 * phone-state broadcasts. Stages are opened through StageFlowTest.open. Hardware is simulated with
 * Robolectric shadows: a sensor is added to the shadow SensorManager before its stage opens, and
 * events are then sent to the registered listeners.
 */
package com.velraria.mazegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StageMechanicsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        HashConstants.userName = "Robin";
    }

    /**
     * Dispatches only an ACTION_DOWN with no matching UP, at coordinates in the view's own pixels.
     * Here (1, 1) is just inside the corner, and width / 2, height / 2 is the centre.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors().addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        // Builds one event for the given sensor and delivers it to every listener registered with
        // the shadow manager.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void stage5AdSpotIsAnImageThatSaysSorry() {
        // Tapping the ad spot shows a "sorry" toast.
        Stage5 stage = StageFlowTest.open(Stage5.class).get();
        stage.mADView.performClick();
        assertEquals("sorry", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stage8ShowsItsTextOnlyInLandscape() {
        // The stage starts in portrait with its text hidden.
        ActivityController<Stage8> controller = StageFlowTest.open(Stage8.class);
        Stage8 stage = controller.get();
        assertFalse(stage.mStageTextView.isShown());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same instance after the change shows that the stage handles the rotation itself
        // instead of being recreated. Its text visibility follows the orientation both ways.
        assertEquals(stage, controller.get());
        assertTrue(stage.mStageTextView.isShown());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertFalse(stage.mStageTextView.isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stage9RevealsHiddenImageOnlyWhereTheHotspotIsDrawn() {
        // Native graphics mode draws the image's real pixels, so the hotspot test depends on what
        // is drawn. A touch at the corner misses it, and one at the centre reveals the hidden
        // text.
        Stage9 stage = StageFlowTest.open(Stage9.class).get();
        assertFalse(stage.mHiddenText.isShown());

        touch(stage.mImageTouch, 1, 1);
        assertFalse(stage.mHiddenText.isShown());

        touch(stage.mImageTouch, stage.mImageTouch.getWidth() / 2f, stage.mImageTouch.getHeight() / 2f);
        assertTrue(stage.mHiddenText.isShown());
    }

    @Test
    public void stage10FadesItsSevenTextsInTurnAndStartsOver() {
        Frames.holdFrames();
        Stage10 stage = StageFlowTest.open(Stage10.class).get();
        long fade = AnimationUtils.loadAnimation(stage, R.anim.alpha).getDuration();
        // Text1 is listed again at the end, so the last turn checks that the loop returns to the
        // first text. After half a fade, each further fade leaves exactly texts[turn] shown: Text2
        // on turn 1, through Text1 again on turn 7.
        TextView[] texts = {stage.mStage10Text1, stage.mStage10Text2, stage.mStage10Text3, stage.mStage10Text4,
                stage.mStage10Text5, stage.mStage10Text6, stage.mStage10Text7, stage.mStage10Text1};

        Frames.play(fade / 2);
        for (int turn = 1; turn < texts.length; turn++) {
            Frames.play(fade);
            for (TextView text : texts) {
                assertEquals("turn " + turn, text == texts[turn], text.isShown());
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stage11SaysDifferentOnlyWhereTheHotspotIsDrawn() {
        Stage11 stage = StageFlowTest.open(Stage11.class).get();

        // A touch at the corner must not toast at all; the centre toasts "different".
        touch(stage.mImageTouch, 1, 1);
        assertNull(ShadowToast.getLatestToast());

        touch(stage.mImageTouch, stage.mImageTouch.getWidth() / 2f, stage.mImageTouch.getHeight() / 2f);
        assertEquals("different", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stage13AloneShowsItsTitleBarText() {
        // Both windows contain stage13_text, but only Stage13 shows it.
        assertTrue(StageFlowTest.open(Stage13.class).get().getWindow().findViewById(R.id.stage13_text).isShown());
        assertFalse(StageFlowTest.open(Stage12.class).get().getWindow().findViewById(R.id.stage13_text).isShown());
    }

    @Test
    public void stage14SwapsItsImageWithTheProximitySensor() {
        // A proximity reading of 0 sets the stage14_touch drawable, and 5 switches back to
        // stage14; each check reads the resource the current drawable was created from.
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        Stage14 stage = StageFlowTest.open(Stage14.class).get();

        send(proximity, 0f);
        assertEquals(R.drawable.stage14_touch, shadowOf(stage.mStage14ImageView.getDrawable()).getCreatedFromResId());
        send(proximity, 5f);
        assertEquals(R.drawable.stage14, shadowOf(stage.mStage14ImageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stage16ShowsItsTextOnAShakeUntilTheFadeEnds() throws InterruptedException {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Frames.holdFrames();
        Stage16 stage = StageFlowTest.open(Stage16.class).get();
        long fade = AnimationUtils.loadAnimation(stage, R.anim.alpha).getDuration();

        // A resting reading followed 150 ms later by a slight change is not a shake. A large
        // reading another 150 ms on shows the text, and it is hidden again once the fade plus 100
        // ms has played. The real sleeps space the readings out in wall-clock time.
        send(accelerometer, 0f, 0f, 9.8f);
        Thread.sleep(150);
        send(accelerometer, 0.2f, 0f, 9.8f);
        assertFalse(stage.mStageTextView.isShown());

        Thread.sleep(150);
        send(accelerometer, 200f, 200f, 200f);
        assertTrue(stage.mStageTextView.isShown());
        Frames.play(fade + 100);
        assertFalse(stage.mStageTextView.isShown());
    }

    @Test
    public void stage17LoopsItsSoundWhileShown() {
        // The media info gives every source a length of 1000 ms, so the player can prepare and
        // start. It plays and loops while shown, stops on pause and plays again on resume.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<Stage17> controller = StageFlowTest.open(Stage17.class);
        Stage17 stage = controller.get();
        assertTrue(stage.player.isPlaying());
        assertTrue(stage.player.isLooping());

        controller.pause();
        assertFalse(stage.player.isPlaying());
        controller.resume();
        assertTrue(stage.player.isPlaying());
    }

    @Test
    public void stage18BackStaysAndVibratesHappyInMorse() {
        // Back must not finish Stage18. Instead it vibrates the pattern the stage's own
        // vibrateMorse builds for "happy", which has 36 entries.
        Stage18 stage = StageFlowTest.open(Stage18.class).get();
        stage.onBackPressed();

        assertFalse(stage.isFinishing());
        long[] pattern = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
        assertArrayEquals(stage.vibrateMorse("happy"), pattern);
        assertEquals(36, pattern.length);
    }

    @Test
    public void stage19ShowsItsTextOnlyOnATickAtMinute30() {
        // tickAtMinute changes the default time zone for the whole process, so the old zone is
        // restored in finally.
        TimeZone zone = TimeZone.getDefault();
        try {
            Stage19 stage = StageFlowTest.open(Stage19.class).get();
            // Only a tick that falls in minute 30 shows the text; a tick in minute 31 hides it
            // again.
            tickAtMinute(30);
            assertTrue(stage.mStageTextView.isShown());
            tickAtMinute(31);
            assertFalse(stage.mStageTextView.isShown());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stage19NewerScreenKeepsItsTicksWhenAnOlderOneCloses() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Destroying the older Stage19 must leave the newer one's tick receiver working. After
            // both are destroyed, no receiver may remain registered.
            ActivityController<Stage19> older = StageFlowTest.open(Stage19.class);
            ActivityController<Stage19> newer = StageFlowTest.open(Stage19.class);
            older.destroy();
            tickAtMinute(30);
            assertTrue(newer.get().mStageTextView.isShown());

            newer.destroy();
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Moves the clock's time zone so that the current minute reads as the given one, then ticks. */
    private void tickAtMinute(int minute) {
        // The offset shifts local time to the given minute plus one second. For example, at
        // 1040000 ms into the hour with minute 30, the offset is 1800000 + 1000 - 1040000 = 761000
        // ms, so local time reads minute 30, second 1. The extra second keeps the tick clear of
        // the minute's edge.
        long hour = 3600000L;
        long intoHour = new Date().getTime() % hour;
        TimeZone.setDefault(new SimpleTimeZone((int) (minute * 60000L + 1000L - intoHour), "Test"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling the main looper delivers the tick to the registered receivers before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stage20ShowsItsTextOnAPhoneStateBroadcast() {
        // The text stays hidden until a PHONE_STATE broadcast arrives, and a wrong try afterwards
        // must not hide it again.
        Stage20 stage = StageFlowTest.open(Stage20.class).get();
        assertFalse(stage.mStageTextView.isShown());

        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stage.mStageTextView.isShown());

        StageFlowTest.tryAnswer(stage, "wrong");
        assertTrue(stage.mStageTextView.isShown());
    }
}
