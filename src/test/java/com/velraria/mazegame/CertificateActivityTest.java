/*
 * Robolectric tests for the certificate screen's two ways in. Opened with a plain intent after the
 * last stage, it fades its intro lines in under held frames, and Continue then inflates the
 * certificate. Opened with the "fromMain" extra, it fills the name, play time and date at once
 * from the "TimeWrap" preferences. Each test sets the static HashConstants.userName before
 * building the activity, so the screen has a name to show.
 */
package com.velraria.mazegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.animation.AnimationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CertificateActivityTest {

    /**
     * Runs the full create-start-resume setup with the given intent and hands back the live
     * activity, so the test can reach its view fields directly.
     */
    private static CertificateActivity start(Intent intent) {
        return Robolectric.buildActivity(CertificateActivity.class, intent).setup().get();
    }

    @Test
    public void afterLastStageTheIntroFadesInThenShowsCertificate() {
        HashConstants.userName = "Robin";
        // Must run before the activity is built; otherwise the chained fades would all finish
        // during setup.
        Frames.holdFrames();
        CertificateActivity cert = start(new Intent(RuntimeEnvironment.getApplication(), CertificateActivity.class));
        // Takes the fade length from the slow_alpha resource, so the timing checks follow that
        // resource rather than a fixed number.
        long fade = AnimationUtils.loadAnimation(cert, R.anim.slow_alpha).getDuration();

        assertEquals(cert.getString(R.string.finish_str1) + " Robin!", cert.mIntroText1.getText().toString());
        // The certificate view is not in the hierarchy yet; it only appears after Continue is
        // clicked.
        assertNull(cert.findViewById(R.id.mCertName));
        Frames.assertAppearInTurn(fade, cert.mIntroText2, cert.mIntroText3, cert.mIntroText4, cert.mIntroText5,
                cert.mContinueButton);

        cert.mContinueButton.performClick();
        assertTrue(cert.findViewById(R.id.mCertName).isShown());
        assertEquals("Robin", cert.mCertName.getText().toString());
    }

    @Test
    public void fromMainShowsNameTimeAndDateAtOnce() {
        HashConstants.userName = "Robin";
        Context app = RuntimeEnvironment.getApplication();
        // 3723000 ms is 3600000 + 120000 + 3000, which is 1 hour, 2 minutes and 3 seconds, the
        // three numbers the score text must show.
        app.getSharedPreferences("TimeWrap", Context.MODE_PRIVATE).edit()
                .putLong("TotalForegroundTime", 3723000L).putString("certTime", "2026.12.12").commit();
        Intent fromMain = new Intent(app, CertificateActivity.class).putExtra("fromMain", true);

        CertificateActivity cert = start(fromMain);
        assertEquals("Robin", cert.mCertName.getText().toString());
        assertEquals("1 " + cert.getString(R.string.cert_hour) + " 2 " + cert.getString(R.string.cert_min)
                + " 3 " + cert.getString(R.string.cert_secs), cert.mCertScoreText.getText().toString());
        assertEquals("2026.12.12", cert.mCertScoreDate.getText().toString());

        // With certTime removed, a fresh screen opened from the main menu must show an empty date
        // rather than a stale one.
        app.getSharedPreferences("TimeWrap", Context.MODE_PRIVATE).edit().remove("certTime").commit();
        assertEquals("", start(fromMain).mCertScoreDate.getText().toString());
    }
}
