/*
 * Robolectric tests for the start screen. The "TimeWrap" preferences are the state the activity
 * and the tests share: username, one "stageN" flag per stage, "TotalForegroundTime" and
 * "certTime". Each test writes that state before launching, then clicks buttons and checks which
 * panel is shown, what was stored and which activity was started. setUp grants READ_PHONE_STATE,
 * so launches go ahead with the permission already held; only the permission test denies it.
 */
package com.velraria.mazegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences preference;

    @Before
    public void setUp() {
        preference = RuntimeEnvironment.getApplication()
                .getSharedPreferences("TimeWrap", Context.MODE_PRIVATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sets stage1 through stage{count} to true in one commit; for example, count 3 writes stage1,
     * stage2 and stage3. It only ever sets flags, so a later call with a larger count extends the
     * earlier progress.
     */
    private void clearStages(int count) {
        SharedPreferences.Editor editor = preference.edit();
        for (int i = 1; i <= count; i++) {
            editor.putBoolean("stage" + i, true);
        }
        editor.commit();
    }

    @Test
    public void launchShowsStartScreenWithContinueDisabled() {
        MainActivity activity = launch();

        assertTrue(activity.mMainLayout.isShown());
        assertTrue(activity.mNextButton.isShown());
        assertTrue(activity.mContinueButton.isShown());
        assertFalse(activity.mContinueButton.isEnabled());
        assertFalse(activity.mResultButton.isShown());
        assertFalse(activity.mMainEnterNameLayout.isShown());
    }

    @Test
    public void newGameWithoutPlayerAsksForNameAndStartsIntro() {
        MainActivity activity = launch();

        activity.mNextButton.performClick();
        assertTrue(activity.mMainEnterNameLayout.isShown());
        assertFalse(activity.mMainLayout.isShown());

        // A name made only of spaces is refused: nothing is stored, the name panel stays, and no
        // activity is started.
        activity.mMainEnterNameEditText.setText("   ");
        activity.mMainEnterNameStartButton.performClick();
        assertFalse(preference.contains("username"));
        assertTrue(activity.mMainEnterNameLayout.isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Surrounding spaces are trimmed before storing, so " Robin " is saved as "Robin".
        activity.mMainEnterNameEditText.setText(" Robin ");
        activity.mMainEnterNameStartButton.performClick();
        assertEquals("Robin", preference.getString("username", null));
        assertEquals(GameIntroActivity.class.getName(), StageFlowTest.started(activity));
    }

    @Test
    public void newGameWithPlayerWarnsAndResetsOnlyOnConfirm() {
        // With a stored player, New Game asks for confirmation in a SweetAlertDialog before
        // touching any progress.
        preference.edit().putString("username", "Robin").putLong("TotalForegroundTime", 5000L)
                .putString("certTime", "2026.01.02").commit();
        clearStages(20);
        MainActivity activity = launch();

        activity.mNextButton.performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel must leave the name, the time and every stage flag as they were and return to the
        // main panel.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals("Robin", preference.getString("username", null));
        assertEquals(5000L, preference.getLong("TotalForegroundTime", 0));
        assertTrue(preference.getBoolean("stage20", false));
        assertTrue(activity.mMainLayout.isShown());

        activity.mNextButton.performClick();
        dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Confirm resets everything: username becomes the four-letter string "null", the time
        // becomes 0, all twenty stage flags become false and certTime becomes empty. The screen
        // then moves to name entry.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("null", preference.getString("username", null));
        assertEquals(0L, preference.getLong("TotalForegroundTime", -1));
        for (int i = 1; i <= 20; i++) {
            assertFalse("stage" + i, preference.getBoolean("stage" + i, true));
        }
        assertEquals("", preference.getString("certTime", null));
        assertTrue(activity.mMainEnterNameLayout.isShown());
        assertFalse(activity.mMainLayout.isShown());
    }

    @Test
    public void continueOpensFirstUnclearedStage() {
        // A stored name alone enables Continue. Continue opens the first stage whose flag is not
        // set: Stage1 with none cleared and Stage4 with stages 1 to 3 cleared. With all twenty
        // cleared, it opens Stage20, the last one.
        preference.edit().putString("username", "Robin").commit();
        MainActivity nameOnly = launch();
        assertTrue(nameOnly.mContinueButton.isEnabled());
        nameOnly.mContinueButton.performClick();
        assertEquals(Stage1.class.getName(), StageFlowTest.started(nameOnly));

        clearStages(3);
        MainActivity threeCleared = launch();
        threeCleared.mContinueButton.performClick();
        assertEquals(Stage4.class.getName(), StageFlowTest.started(threeCleared));

        clearStages(20);
        MainActivity allCleared = launch();
        allCleared.mContinueButton.performClick();
        assertEquals(Stage20.class.getName(), StageFlowTest.started(allCleared));
    }

    @Test
    public void resultOpensCertificateOnceStage20IsCleared() {
        // Result appears only once stage20 is set; nineteen cleared stages are not enough.
        clearStages(19);
        assertFalse(launch().mResultButton.isShown());

        clearStages(20);
        MainActivity activity = launch();
        assertTrue(activity.mResultButton.isShown());
        activity.mResultButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertificateActivity.class.getName(), started.getComponent().getClassName());
        // The fromMain extra is what makes the certificate screen show the name, time and date at
        // once instead of playing its intro.
        assertTrue(started.getBooleanExtra("fromMain", false));
    }

    @Test
    public void backShowsReviewPanelWhoseButtonsClose() {
        MainActivity activity = launch();
        // Back does not close the screen; it shows the review panel instead.
        activity.onBackPressed();
        assertTrue(activity.mMainReviewLayout.isShown());
        assertFalse(activity.isFinishing());

        // OK opens a VIEW intent whose link ends in this package's store details id, then
        // finishes.
        activity.findViewById(R.id.dialogOkButton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("details?id=com.velraria.mazegame"));
        assertTrue(activity.isFinishing());

        MainActivity other = launch();
        other.onBackPressed();
        // No finishes without starting anything.
        other.findViewById(R.id.dialogNoButton).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void phoneStatePermissionIsAskedAndRefusalCloses() {
        // Denying the permission here overrides the grant from setUp, so the launch has to request
        // it. A grant in the result keeps the screen open; a refusal shows the need_permission
        // toast and finishes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity granted = launch();
        String[] asked = shadowOf(granted).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        granted.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(granted.isFinishing());

        MainActivity refused = launch();
        refused.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }
}
