package com.elredex.rachid.rachideljay;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

/** Lays a screen out as a 480x800 display would, so pagers and lists make their pages and rows. */
public class Ecran {
    public static void afficher(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
