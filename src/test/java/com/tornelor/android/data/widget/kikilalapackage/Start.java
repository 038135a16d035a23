package com.tornelor.android.data.widget.kikilalapackage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): Robolectric plays a new phone with this app installed from its
 * manifest; the launcher sends AsBridgeActivity its intent, and what the app shows or hands on to
 * is printed. The OK button is tapped as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity app = Robolectric.buildActivity(AsBridgeActivity.class, launcher).setup().get();
        System.out.println("Shows:");
        print(app.getWindow().getDecorView());
        View ok = app.findViewById(R.id.install_image_ok);
        if (ok != null) {
            System.out.println("Tap OK");
            ok.performClick();
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Hands on to: " + (next == null ? "nothing" : next.toUri(0)));
        System.out.println("Finished: " + app.isFinishing());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
