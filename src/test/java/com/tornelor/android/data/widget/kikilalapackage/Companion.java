package com.tornelor.android.data.widget.kikilalapackage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

/**
 * Plays the companion theme-widget app, which is another program: installs it in Robolectric's
 * package manager and reads the seeded tables through the provider as it does.
 */
public class Companion {

    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = context.getString(R.string.themewidget_packagename);
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    public static void readSeededData(Context context) {
        for (String path : new String[] { "theme", "widget", "search", "widget_batch_data_info" }) {
            context.getContentResolver().query(Uri.parse(
                    "content://" + context.getPackageName() + ".aswidget/" + path),
                    null, null, null, null).close();
        }
    }
}
