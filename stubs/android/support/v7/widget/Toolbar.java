/*
 * Stand-in for the appcompat-v7 Toolbar, which no package registry serves. Typekit only tests views
 * against this type and walks its children; the game itself never creates one.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Appcompat's Toolbar extends ViewGroup, not FrameLayout.
 */
public class Toolbar extends FrameLayout {

    public Toolbar(Context context) {
        super(context);
    }
}
