package com.velraria.mazegame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Drives view animations frame by frame. Robolectric otherwise runs every frame at once on each
 * idle, which plays a chained fade to its end, or a looping one forever.
 */
final class Frames {

    /**
     * 15 ms is the step that both the Choreographer frame delay and play() move by, so one idle
     * runs exactly one frame.
     */
    private static final Duration FRAME = Duration.ofMillis(15);

    private Frames() {
    }

    /** Call before the activity is built: frames then wait for the clock. */
    static void holdFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);
    }

    /** Moves the clock on by the given time, one frame after another. */
    static void play(long millis) {
        // This rounds up to whole frames: play(100) runs 7 frames, or 105 ms.
        for (long played = 0; played < millis; played += FRAME.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
    }

    /** Checks that the views appear one after another, each when the fade before it ends. */
    static void assertAppearInTurn(long fade, View... steps) {
        // Starting half a fade in puts every check midway between two fade ends, away from the
        // frame where a view flips.
        play(fade / 2);
        for (int step = 0; step < steps.length; step++) {
            assertFalse("step " + step, steps[step].isShown());
            play(fade);
            assertTrue("step " + step, steps[step].isShown());
        }
    }
}
