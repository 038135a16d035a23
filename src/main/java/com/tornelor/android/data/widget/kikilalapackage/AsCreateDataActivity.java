/*
 * Builds the default theme, widget, search and batch data in the local database on a worker thread
 * while a spinner that cannot be cancelled is shown. When the work is done, it returns RESULT_OK
 * with the intent prepared by AsUtils.setIntentData and closes itself. AsBridgeActivity starts it
 * for a result when its data check fails.
 */
package com.tornelor.android.data.widget.kikilalapackage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.tornelor.android.data.widget.kikilalapackage.database.AsDbAccess;
import com.tornelor.android.data.widget.kikilalapackage.database.AsDbHelper;
import com.tornelor.android.data.widget.kikilalapackage.util.AsUtils;
import com.tornelor.android.data.widget.kikilalapackage.util.Log;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class AsCreateDataActivity extends Activity {
    /**
     * The trailing space separates the class name from the message in log lines and analytics
     * categories.
     */
    private static String TAG = AsCreateDataActivity.class.getSimpleName() + " ";

    private EasyTracker mEasyTracker;

    private Context mContext;

    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate :");

        setContentView(R.layout.activity_createdata);

        mEasyTracker = EasyTracker.getInstance(this);
        setGoogleAnalytics("create_data", null, null);

        mContext = getApplicationContext();
        // Built up front from the launch intent so that the worker thread can hand it back as the
        // result.
        final Intent next = AsUtils.setIntentData(mContext, getIntent());

        mLoadingDialog = new ProgressDialog(this);
        setProgressDialog(mLoadingDialog, "Create data...");
        mLoadingDialog.show();

        // Database work runs off the main thread so the spinner stays responsive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AsDbHelper tblhp = new AsDbHelper(mContext);
                SQLiteDatabase db = tblhp.getWritableDatabase();

                Log.v(TAG, "onCreate : create data call");

                // The four tables are filled in a fixed order with one writable connection, which
                // is closed afterwards.
                AsDbAccess.createThemeInfo(mContext, db);
                AsDbAccess.createWidgetDataInfo(mContext, db);
                AsDbAccess.createSearchDataInfo(mContext, db);
                AsDbAccess.createBatchDataInfo(mContext, db);

                if (db != null) {
                    db.close();
                }

                Log.v(TAG, "onCreate : create data call done");

                setResult(RESULT_OK, next);
                mLoadingDialog.dismiss();
                finish();
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy : ");
        super.onDestroy();
        // The dialog is dismissed if it is still showing at destroy time, so its window is not
        // left attached to a dead activity.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

    }

    private void setProgressDialog(ProgressDialog progressdialog, String strMessage) {
        progressdialog.setMessage(strMessage);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot back out while the database is half built.
        progressdialog.setCancelable(false);
    }

    private void setGoogleAnalytics(String category, String action, Long label) {
        mEasyTracker.send(MapBuilder.createEvent(TAG, // Event category (required)
                category, // Event action (required)
                action, // Event label
                label) // Event value
                .build());
    }
}
