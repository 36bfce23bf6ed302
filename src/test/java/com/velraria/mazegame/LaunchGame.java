/*
 * Resolves the activity the manifest marks as the launcher and builds it through a full
 * Robolectric setup. It then walks the window's view tree depth first and prints each shown text
 * or button. print returns at the first hidden view, so nothing inside a hidden group is printed.
 */
package com.velraria.mazegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game in Robolectric the way a launcher does and prints what the start screen shows.
 * It is no test: the suite leaves it out, and `mvn -q test -Dtest=LaunchGame` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGame {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent's component names the manifest's entry activity, and the class is
        // loaded by reflection, so whatever entry point the manifest declares is the one that
        // runs.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        System.out.println("Started " + main.getName() + ", which shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof Button ? "button" : "text";
            // An empty field prints its hint instead, so an empty input still says what it asks
            // for; a disabled view gets a ", disabled" tag after its kind.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            System.out.println("  [" + kind + (view.isEnabled() ? "" : ", disabled") + "] " + shown);
        }
        // Children are visited in layout order, so the printout follows the order of the views in
        // their parent.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
