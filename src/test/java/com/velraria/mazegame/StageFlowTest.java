/*
 * Drives the twenty stage activities through the flow they share: title bar, sharing, keyboard
 * handling, back navigation, answer checking, and the progress and play time each stage stores in
 * "TimeWrap". The answer tests overwrite a stage's expected hash in HashConstants with md5 of a
 * known word before opening it. tryAnswer uses waitFor, which polls in real time while stepping
 * held frames, because the checking screen after Try takes wall-clock time: a wrong try alone
 * spans at least 2000 ms. open, tryAnswer and started are static so StageMechanicsTest can reuse
 * them.
 */
package com.velraria.mazegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StageFlowTest {

    /**
     * Index n - 1 holds StageN, so the back check for stage n expects STAGES[n - 2].
     */
    private static final Class<?>[] STAGES = {Stage1.class, Stage2.class, Stage3.class, Stage4.class,
            Stage5.class, Stage6.class, Stage7.class, Stage8.class, Stage9.class, Stage10.class,
            Stage11.class, Stage12.class, Stage13.class, Stage14.class, Stage15.class, Stage16.class,
            Stage17.class, Stage18.class, Stage19.class, Stage20.class};

    private SharedPreferences preference;

    @Before
    public void setUp() {
        // The name appears in each title, "Robin in Stage n", and is Stage9's answer.
        HashConstants.userName = "Robin";
        // Stage10 fades its texts in a loop for as long as it is shown.
        Frames.holdFrames();
        // Stage17 plays its sound from the start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        preference = RuntimeEnvironment.getApplication().getSharedPreferences("TimeWrap", Context.MODE_PRIVATE);
    }

    /**
     * Builds the stage with an explicit intent and runs the full setup through resume, handing
     * back the controller so tests can later pause, resume or destroy it.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> stage) {
        return Robolectric.buildActivity(stage, new Intent(RuntimeEnvironment.getApplication(), stage)).setup();
    }

    /**
     * Gives up after 10 seconds of wall time. Each round sleeps 10 ms and then plays 15 ms of held
     * frames, so both real-time delays and frame-driven animations move on between checks.
     */
    private static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep is turned into an assertion failure, so the test fails
                // instead of polling on.
                throw new AssertionError(e);
            }
            Frames.play(15);
        }
    }

    /** Types the answer, presses Try and waits through the checking screen until the stage is back. */
    static void tryAnswer(Activity stage, String answer) {
        ((EditText) stage.findViewById(R.id.mAnswerText)).setText(answer);
        // The answer field leaves the hierarchy while the checking screen is shown and comes back
        // afterwards. Waiting for both changes makes the caller see the result of this try;
        // waiting only for the field to exist would return at once.
        stage.findViewById(R.id.try_button).performClick();
        waitFor(() -> stage.findViewById(R.id.mAnswerText) == null);
        waitFor(() -> stage.findViewById(R.id.mAnswerText) != null);
    }

    /**
     * Each call consumes one started intent, so successive calls see successive starts.
     */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void everyStageOpensWithItsTitleBarAndEnterOnlyHidesTheKeyboard() {
        // For every stage, the test checks the title, the share button, the Enter key and the back
        // button in turn.
        for (int n = 1; n <= 20; n++) {
            Activity stage = open(STAGES[n - 1].asSubclass(Activity.class)).get();
            Window window = stage.getWindow();
            assertEquals("Robin in Stage " + n, ((TextView) window.findViewById(R.id.title_text)).getText().toString());

            window.findViewById(R.id.titlebar_share_btn).performClick();
            Intent chooser = shadowOf(stage).getNextStartedActivity();
            // Share wraps a plain-text SEND intent carrying app_share_title inside a chooser.
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals(stage.getString(R.string.app_share_title), send.getStringExtra(Intent.EXTRA_TEXT));

            EditText answer = (EditText) stage.findViewById(R.id.mAnswerText);
            InputMethodManager keyboard = (InputMethodManager) stage.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(answer, 0);
            answer.setText("guess");
            // Enter must be consumed; after the looper idles, the keyboard is hidden while the
            // typed text and the Try button stay, so Enter does not submit the answer.
            assertTrue(answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("stage " + n, shadowOf(keyboard).isSoftInputVisible());
            assertNotNull("stage " + n, stage.findViewById(R.id.try_button));
            assertEquals("guess", answer.getText().toString());

            View back = window.findViewById(R.id.titlebar_back_btn);
            // Stage 1 hides back. Every later stage starts the stage before it and finishes
            // itself.
            if (n == 1) {
                assertFalse(back.isShown());
            } else {
                back.performClick();
                assertEquals(STAGES[n - 2].getName(), started(stage));
                assertTrue(stage.isFinishing());
            }
        }
    }

    @Test
    public void wrongThenRightAnswerLeadsToNextStageAndStoresProgressAndTime() {
        // Stage3's expected hash becomes md5("lantern"), and stages 1 and 2 are marked cleared
        // beforehand. The later "LANTERN" try shows that this stage ignores case when it checks.
        HashConstants.bannerStr3 = HashConstants.md5("lantern");
        preference.edit().putBoolean("stage1", true).putBoolean("stage2", true).commit();
        long opened = System.currentTimeMillis();
        ActivityController<Stage3> controller = open(Stage3.class);
        Stage3 stage = controller.get();

        tryAnswer(stage, "candle");
        // A wrong try takes at least 2000 ms. It then puts wrong_answer in the hint, clears the
        // typed text and keeps the next-stage button hidden.
        assertTrue(System.currentTimeMillis() - opened >= 2000);
        assertEquals(stage.getString(R.string.wrong_answer), stage.mAnswerText.getHint().toString());
        assertEquals("", stage.mAnswerText.getText().toString());
        assertFalse(stage.mNextStageButton.isShown());

        tryAnswer(stage, "LANTERN");
        // A right answer hides the field and Try and shows the next-stage button labelled
        // correct_answer.
        assertTrue(stage.mNextStageButton.isShown());
        assertEquals(stage.getString(R.string.correct_answer), stage.mNextStageButton.getText().toString());
        assertFalse(stage.mAnswerText.isShown());
        assertFalse(stage.mTryButton.isShown());

        stage.mNextStageButton.performClick();
        assertEquals(Stage4.class.getName(), started(stage));
        assertTrue(stage.isFinishing());
        // Pausing is what stores the play time. The lower bound of 4000 assumes each of the two
        // checks took at least 2000 ms, and the total can never exceed the wall time actually
        // spent.
        controller.pause();
        long spent = System.currentTimeMillis() - opened;

        assertTrue(preference.getBoolean("stage3", false));
        long total = preference.getLong("TotalForegroundTime", 0);
        assertTrue("total " + total, total >= 4000 && total <= spent);

        // A new start screen reads the stored stage3 flag and continues at Stage4.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mContinueButton.performClick();
        assertEquals(Stage4.class.getName(), started(main));
    }

    @Test
    public void clearedStageAddsNoMorePlayTime() throws InterruptedException {
        // Stage5 is already cleared, so pausing it must leave the stored total at exactly 1000.
        preference.edit().putBoolean("stage5", true).putLong("TotalForegroundTime", 1000L).commit();
        ActivityController<Stage5> controller = open(Stage5.class);
        Thread.sleep(20);
        controller.pause();
        assertEquals(1000L, preference.getLong("TotalForegroundTime", 0));
    }

    @Test
    public void stage9TakesThePlayersNameTrimmedButNotLowercased() {
        // Stage9 expects the player's name. Lowercase "robin" fails, while "  Robin " passes once
        // it is trimmed.
        Stage9 stage = open(Stage9.class).get();
        tryAnswer(stage, "robin");
        assertFalse(stage.mNextStageButton.isShown());
        tryAnswer(stage, "  Robin ");
        assertTrue(stage.mNextStageButton.isShown());
    }

    @Test
    public void stage15TakesEitherOfItsTwoAnswers() {
        // Both hash fields are set, and each answer gets a freshly opened Stage15, so neither try
        // depends on the other.
        HashConstants.bannerStr15 = HashConstants.md5("river");
        HashConstants.bannerStr15_ko = HashConstants.md5("stream");
        for (String answer : new String[] {"river", "stream"}) {
            Stage15 stage = open(Stage15.class).get();
            tryAnswer(stage, answer);
            assertTrue(answer, stage.mNextStageButton.isShown());
        }
    }

    @Test
    public void stage20IgnoresSpacesAndStoresTheDateOnLeaving() {
        // "Open Book" matches md5("openbook"), so spaces are dropped and case is ignored. certTime
        // is still absent after the right answer; it is written only when the stage is left.
        HashConstants.bannerStr20 = HashConstants.md5("openbook");
        ActivityController<Stage20> controller = open(Stage20.class);
        Stage20 stage = controller.get();
        tryAnswer(stage, "Open Book");
        assertTrue(stage.mNextStageButton.isShown());
        assertFalse(preference.contains("certTime"));

        stage.mNextStageButton.performClick();
        assertEquals(CertificateActivity.class.getName(), started(stage));
        controller.pause();
        assertTrue(preference.getBoolean("stage20", false));
        // The stored date uses the yyyy.MM.dd form that the certificate screen later shows.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), preference.getString("certTime", null));
    }
}
