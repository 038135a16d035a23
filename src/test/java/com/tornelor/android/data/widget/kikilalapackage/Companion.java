package com.tornelor.android.data.widget.kikilalapackage;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * Plays the companion theme-widget app, which is another program: installs it in Robolectric's
 * package manager, reads the seeded tables and writes a widget's setup rows through the provider as
 * it does.
 */
public class Companion {

    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = context.getString(R.string.themewidget_packagename);
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    public static void readSeededData(Context context) {
        for (String path : new String[] { "theme", "widget", "search", "widget_batch_data_info" }) {
            context.getContentResolver().query(uri(context.getPackageName() + ".aswidget/", path),
                    null, null, null, null).close();
        }
    }

    /** Sets widget skin 4 and the first batch images for this provider, then the widget's control row. */
    public static void configure(Context context, int widgetId) {
        String provider = context.getPackageName() + ".aswidget/";
        ContentResolver cr = context.getContentResolver();
        Cursor control = cr.query(uri(provider, "control"), null, "provider_name_set = ?",
                new String[] { provider }, null);
        if (control.getCount() == 0) {
            copyRow(cr, provider, "widget", "_id = 4", "setup_widget");
            copyRow(cr, provider, "widget_batch_data_info", "_id = 1", "setup_widget_batch_data_info");
        }
        control.close();
        ContentValues values = new ContentValues();
        values.put("widget_id", widgetId);
        values.put("provider_name_base", provider);
        values.put("provider_name_set", provider);
        cr.insert(uri(provider, "control"), values);
    }

    private static void copyRow(ContentResolver cr, String provider, String from, String where, String to) {
        Cursor c = cr.query(uri(provider, from), null, where, null, null);
        c.moveToFirst();
        ContentValues values = new ContentValues();
        values.put("provider_name", provider);
        for (int i = 0; i < c.getColumnCount(); i++) {
            if (!"_id".equals(c.getColumnName(i))) {
                values.put(c.getColumnName(i), c.getBlob(i));
            }
        }
        c.close();
        cr.insert(uri(provider, to), values);
    }

    private static Uri uri(String provider, String path) {
        return Uri.parse("content://" + provider + path);
    }
}
