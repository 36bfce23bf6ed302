/*
 * Checks the game intro screen with frames held: the first line greets the player by name, and the
 * remaining lines and Continue fade in one after another, each as the previous fade ends. Continue
 * then starts Stage1 and finishes the intro.
 */
package com.velraria.mazegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.animation.AnimationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameIntroActivityTest {

    @Test
    public void linesFadeInOneAfterAnotherThenContinueOpensStage1() {
        HashConstants.userName = "Robin";
        Frames.holdFrames();
        GameIntroActivity intro = Robolectric.buildActivity(GameIntroActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameIntroActivity.class)).setup().get();
        // The fade length comes from the slow_alpha resource, so the step timing tracks that
        // resource.
        long fade = AnimationUtils.loadAnimation(intro, R.anim.slow_alpha).getDuration();

        assertEquals(intro.getString(R.string.intro_str1) + " Robin!", intro.mIntroText1.getText().toString());
        Frames.assertAppearInTurn(fade, intro.mIntroText2, intro.mIntroText3, intro.mIntroText4, intro.mIntroText5,
                intro.mIntroText6, intro.mContinueButton);

        intro.mContinueButton.performClick();
        // started pops the next started intent from the activity's shadow, which here is the one
        // Continue fired.
        assertEquals(Stage1.class.getName(), StageFlowTest.started(intro));
        assertTrue(intro.isFinishing());
    }
}
