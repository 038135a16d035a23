package com.tornelor.android.data.widget.kikilalapackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.tornelor.android.data.widget.kikilalapackage.database.AsDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AsCreateDataActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void seedsEveryTableAndReturnsTheIntentData() throws Exception {
        Companion.install(mContext);

        // The bridge, started by the widget service for widget 7, hands on to the seeding screen.
        Intent fromService = new Intent(mContext, AsBridgeActivity.class)
                .putExtra("SearchType", "search").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        Activity bridge = Robolectric.buildActivity(AsBridgeActivity.class, fromService).setup().get();
        Intent create = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(AsCreateDataActivity.class.getName(), create.getComponent().getClassName());

        final ActivityController<AsCreateDataActivity> controller =
                Robolectric.buildActivity(AsCreateDataActivity.class, create);
        WorkerThreads.runAndJoin(new Runnable() {
            public void run() {
                controller.setup();
                ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(7, result.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertNull(result.getAction());
        assertEquals("search", result.getStringExtra("SearchType"));
        assertEquals(mContext.getString(R.string.ref), result.getStringExtra("Ref"));
        assertEquals(mContext.getPackageName() + ".aswidget/", result.getStringExtra("ProviderBase"));

        SQLiteDatabase db = new AsDbHelper(mContext).getReadableDatabase();
        Cursor theme = db.rawQuery("SELECT ref_value, title, preview_data FROM tbl_theme_info ORDER BY _id", null);
        assertEquals(8, theme.getCount());
        theme.moveToLast();
        assertEquals(mContext.getString(R.string.data_7_ref), theme.getString(0));
        assertEquals(mContext.getString(R.string.data_7_setting_titile), theme.getString(1));
        assertSize(theme.getBlob(2), 240, 60);
        theme.close();

        Cursor widget = db.rawQuery("SELECT base_default, mike_press FROM tbl_widget_data_info", null);
        assertEquals(8, widget.getCount());
        widget.moveToFirst();
        assertSize(widget.getBlob(1), 300, 80);
        widget.close();

        Cursor search = db.rawQuery("SELECT ref_value, ic_character, ic_mike, search_background,"
                + " history_background, seach_window_press FROM tbl_search_data_info ORDER BY _id", null);
        assertEquals(8, search.getCount());
        search.moveToFirst();
        assertEquals(mContext.getString(R.string.ref), search.getString(0));
        assertSize(search.getBlob(1), 48, 48);
        assertSize(search.getBlob(2), 32, 32);
        assertSize(search.getBlob(3), 360, 60);
        assertSize(search.getBlob(4), 360, 510);
        assertSize(search.getBlob(5), 256, 40);
        search.close();

        Cursor batch = db.rawQuery("SELECT tap_batch_default, new_batch_icon_press FROM tbl_widget_batch_data_info",
                null);
        assertEquals(8, batch.getCount());
        batch.moveToFirst();
        assertTrue(batch.isNull(0));
        assertSize(batch.getBlob(1), 300, 80);
        batch.close();
        db.close();
    }

    private static void assertSize(byte[] png, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
