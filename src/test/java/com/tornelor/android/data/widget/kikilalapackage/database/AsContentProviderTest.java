package com.tornelor.android.data.widget.kikilalapackage.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsContentProviderTest {

    private static final String BASE = "content://com.tornelor.android.data.widget.kikilalapackage.aswidget/";

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void readOnlyTablesAreSeededOnFirstQuery() {
        for (String path : new String[] { "theme", "widget", "search", "widget_batch_data_info" }) {
            assertEquals(path, 8, count(path, null, null));
            // A second query finds the table filled and seeds nothing more.
            assertEquals(path, 8, count(path, null, null));
        }
    }

    @Test
    public void writableTablesTakeInsertUpdateAndQuery() {
        String[][] pathAndColumn = {
                { "control", "provider_name_set" },
                { "setup_widget", "provider_name" },
                { "setup_search", "provider_name" },
                { "setup_widget_batch_data_info", "provider_name" },
                { "history", "search_word" } };
        for (String[] row : pathAndColumn) {
            Uri uri = Uri.parse(BASE + row[0]);
            ContentValues values = new ContentValues();
            values.put(row[1], "before");
            mResolver.insert(uri, values);
            values.put(row[1], "after");
            mResolver.update(uri, values, row[1] + " = ?", new String[] { "before" });
            assertEquals(row[0], 0, count(row[0], row[1] + " = ?", "before"));
            assertEquals(row[0], 1, count(row[0], row[1] + " = ?", "after"));
        }

        mResolver.delete(Uri.parse(BASE + "history"), "search_word = ?", new String[] { "after" });
        assertEquals(0, count("history", null, null));
    }

    @Test
    public void batchControllerIsReadThroughTheProvider() {
        assertEquals(0, count("batch_controller", null, null));
        AsDbAccess.updateBatchController(RuntimeEnvironment.getApplication(),
                new TableBatchController(2, 10, 20, "2026-12-01 09:00:00", "com.example.next"));
        Cursor c = mResolver.query(Uri.parse(BASE + "batch_controller"), null, null, null, null);
        c.moveToFirst();
        assertEquals(2, c.getInt(c.getColumnIndex("batch_status")));
        assertEquals("com.example.next", c.getString(c.getColumnIndex("packege_name")));
        c.close();
    }

    @Test
    public void unknownPathsAndReadOnlyWritesAreRefused() {
        assertEquals("aswidget", mResolver.getType(Uri.parse(BASE + "history")));
        assertRefused(new Runnable() {
            public void run() {
                mResolver.getType(Uri.parse(BASE + "unknown"));
            }
        });
        assertRefused(new Runnable() {
            public void run() {
                count("unknown", null, null);
            }
        });
        assertRefused(new Runnable() {
            public void run() {
                mResolver.insert(Uri.parse(BASE + "theme"), new ContentValues());
            }
        });
        assertRefused(new Runnable() {
            public void run() {
                mResolver.delete(Uri.parse(BASE + "control"), null, null);
            }
        });
    }

    private int count(String path, String selection, String arg) {
        Cursor c = mResolver.query(Uri.parse(BASE + path), null, selection,
                arg == null ? null : new String[] { arg }, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail("accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
