package com.tornelor.android.data.widget.kikilalapackage.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AsDbHelperTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallCreatesAllTenTables() {
        SQLiteDatabase db = new AsDbHelper(mContext).getWritableDatabase();
        assertEquals(10, tables(db).size());
        assertEquals(3, db.getVersion());
        db.close();
    }

    @Test
    public void versionOneGetsTheBatchTablesAndEightBatchRows() throws Exception {
        SQLiteDatabase old = oldDatabase(1);
        for (String sql : schema()) {
            if (!sql.contains("batch")) {
                old.execSQL(sql);
            }
        }
        old.close();

        SQLiteDatabase db = new AsDbHelper(mContext).getWritableDatabase();
        List<String> tables = tables(db);
        assertEquals(10, tables.size());
        assertTrue(tables.contains("tbl_batch_controller"));
        assertTrue(tables.contains("tbl_setup_widget_batch_data_info"));
        assertEquals(8, AsDbAccess.queryCount(db, "tbl_widget_batch_data_info", "1=1", null));
        db.close();
    }

    @Test
    public void versionTwoRecreatesAndRefillsTheBatchTable() throws Exception {
        SQLiteDatabase old = oldDatabase(2);
        for (String sql : schema()) {
            old.execSQL(sql);
        }
        for (int i = 0; i < 3; i++) {
            old.execSQL("INSERT INTO tbl_widget_batch_data_info (tap_batch_default) VALUES (NULL)");
        }
        old.close();

        SQLiteDatabase db = new AsDbHelper(mContext).getWritableDatabase();
        assertEquals(8, AsDbAccess.queryCount(db, "tbl_widget_batch_data_info", "1=1", null));
        db.close();
    }

    private SQLiteDatabase oldDatabase(int version) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                mContext.getDatabasePath("AsWidget.sqlite"), null);
        db.setVersion(version);
        return db;
    }

    private List<String> schema() throws Exception {
        InputStream in = mContext.getAssets().open("aswidget_create.sql");
        List<String> result = new ArrayList<String>();
        for (String sql : new Scanner(in, "US-ASCII").useDelimiter("\\A").next().split(";")) {
            if (!sql.trim().isEmpty()) {
                result.add(sql);
            }
        }
        in.close();
        return result;
    }

    private static List<String> tables(SQLiteDatabase db) {
        List<String> result = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'tbl_%'",
                null);
        while (c.moveToNext()) {
            result.add(c.getString(0));
        }
        c.close();
        return result;
    }
}
