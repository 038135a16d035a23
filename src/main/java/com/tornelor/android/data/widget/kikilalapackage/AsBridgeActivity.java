/*
 * Routes each entry into this app on to a separate theme-widget package. If that package is not
 * installed, it shows an install prompt that opens a market URL. Otherwise it builds an intent
 * carrying SearchType, Ref, ProviderBase and the widget id, and picks a path from the launch
 * action: widget configure, launcher MAIN, or anything else. Before it forwards to the package's
 * search or settings screen, checkDefaultData must find the local default data. If the data is
 * missing, AsCreateDataActivity is started for a result, and onActivityResult picks the flow back
 * up by request code. The static widget id is shared between onCreate and onActivityResult.
 */
package com.tornelor.android.data.widget.kikilalapackage;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tornelor.android.data.widget.kikilalapackage.database.AsDbAccess;
import com.tornelor.android.data.widget.kikilalapackage.database.AsDbHelper;
import com.tornelor.android.data.widget.kikilalapackage.database.TableSearchDataInfo;
import com.tornelor.android.data.widget.kikilalapackage.database.TableWidgetDataInfo;
import com.tornelor.android.data.widget.kikilalapackage.util.AsUtils;
import com.tornelor.android.data.widget.kikilalapackage.util.Constants;
import com.tornelor.android.data.widget.kikilalapackage.util.Log;
import com.tornelor.android.data.widget.kikilalapackage.widget.AsWidgetService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class AsBridgeActivity extends Activity {
    /**
     * Used both as the log tag and as the analytics event category in setGoogleAnalytics.
     */
    private static String TAG = AsBridgeActivity.class.getSimpleName();

    private Context mContext;

    private EasyTracker mEasyTracker;
    /**
     * Static, so it outlives a single instance; onCreate sets it from the launching intent, and
     * setData and the configure branch of onActivityResult read it back.
     */
    private static int mAppWidgetId = 0;

    /**
     * Attached only when the theme widget package is missing; a tap logs an analytics event, opens
     * the market URL from resources, and closes this screen.
     */
    private View.OnClickListener mOkImageListener = new View.OnClickListener() {
        public void onClick(View v) {
            setGoogleAnalytics("install_dialog", null, null);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(
                    R.string.no_install_marketurl)));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate :");

        mEasyTracker = EasyTracker.getInstance(this);

        mContext = getApplicationContext();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getStringExtra("SearchType");

        // Reset before reading extras so that, with no extras, a static value left by an earlier
        // instance is not reused.
        mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

        if (intent.getExtras() != null) {
            mAppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Resources res = getResources();

        // Without the theme widget package nothing can be forwarded, so only the install prompt is
        // shown and the activity stays open until the user taps it.
        if (!checkThemeWidget()) {
            setContentView(R.layout.blank);

            ImageView okImage = findViewById(R.id.install_image_ok);
            okImage.setOnClickListener(mOkImageListener);

            setGoogleAnalytics("none_install", null, null);
        } else {
            Intent newIntent = new Intent();
            newIntent.putExtra("SearchType", type);
            newIntent.putExtra("Ref", res.getString(R.string.ref));
            // For example, this package name gives
            // "com.tornelor.android.data.widget.kikilalapackage.aswidget/", with the trailing
            // slash so path segments can be appended.
            newIntent.putExtra("ProviderBase", getPackageName() + ".aswidget/");
            newIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

            // A configure broadcast goes to actionConfigure and a launcher MAIN goes to
            // actionLauncher; any other action, null included, goes to actionService with the
            // SearchType extra.
            if (action != null && action.equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {
                Log.v(TAG, "onCreate : form configure");

                actionConfigure(newIntent, res);

                setGoogleAnalytics("configure", null, null);
            } else if (action != null && action.equals(Intent.ACTION_MAIN)) {
                Log.v(TAG, "onCreate : form Lancher");

                actionLauncher(newIntent, res);

                setGoogleAnalytics("lancher", null, null);
            } else {
                Log.v(TAG, "onCreate : form Service");

                actionService(newIntent, type, res);

                // The SearchType extra is used as the event action; it is null when the extra is
                // absent.
                setGoogleAnalytics(type, null, null);
            }
        }

        Log.v(TAG, "onCreate : end");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so EasyTracker can track this screen's session.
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
    }

    /**
     * アクティビティの戻り
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult : requestCode is " + requestCode + " resultCode is "
                + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Extras are read from this activity's own launch intent, not from the data the child
        // returned.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        Resources res = getResources();
        // Each request code matches one child: settings from the configure or icon paths, data
        // creation before search, and data creation before configure.
        if (Constants.REQUEST_CODE_SETTING == requestCode) {
            // The result is set only on RESULT_OK, so any other outcome leaves the default
            // cancelled result and the host drops the widget.
            if (resultCode == RESULT_OK) {
                // The widget was placed successfully, so we need to add it.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                setResult(RESULT_OK, resultValue);

                // Start AsWidgetService
                Intent serviceIntent = new Intent(getApplicationContext(), AsWidgetService.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                serviceIntent.putExtra("StopService", false);
                // The launch action is passed on so the service can tell how this flow was
                // entered.
                serviceIntent.setAction(intent.getAction());
                getApplicationContext().startService(serviceIntent);
            }
            finish();
        } else if (Constants.REQUEST_CODE_SEARCH == requestCode) {
            // Reached after AsCreateDataActivity returns; it forwards to the theme package's
            // search screen whatever the result code is.
            Intent newIntent = AsUtils.setIntentData(mContext, intent);
            newIntent.setClassName(res.getString(R.string.themewidget_packagename),
                    res.getString(R.string.themewidget_search_name));
            startActivity(newIntent);
            finish();
        } else if (Constants.REQUEST_CODE_CONFIGURE == requestCode) {
            // The extras are re-added to the launch intent before actionConfigure runs again. If
            // the data check now passes, the settings screen opens; otherwise data creation starts
            // once more.
            intent.putExtra("Ref", res.getString(R.string.ref));
            intent.putExtra("ProviderBase", getPackageName() + ".aswidget/");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

            actionConfigure(intent, res);
        }
    }

    /**
     * テーマウィジェットの有無を確認する
     * 
     * @return true:存在する、false:しない
     */
    private boolean checkThemeWidget() {
        // Only whether the package exists matters; NameNotFoundException is the sole signal for
        // absence.
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            pm.getApplicationInfo(getResources().getString(R.string.themewidget_packagename),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    private void actionConfigure(Intent intent, Resources res) {
        Log.d(TAG, "actionConfigure : ");

        // Settings need the default data, so data creation runs first when it is missing, and
        // REQUEST_CODE_CONFIGURE brings control back here.
        if (checkDefaultData()) {
            intent.setClassName(res.getString(R.string.themewidget_packagename),
                    res.getString(R.string.themewidget_setting_name));
            try {
                Log.v(TAG, "actionConfigure : call startActivityForResult(AsSettingActivity)");

                // The outcome arrives in onActivityResult under REQUEST_CODE_SETTING, which sets
                // the widget result and starts AsWidgetService.
                startActivityForResult(intent, Constants.REQUEST_CODE_SETTING);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "actionConfigure :");
                // Without the settings screen the configuration is cancelled.
                finish();
            }
        } else {
            setContentView(R.layout.activity_createdata);
            intent.setClass(mContext, AsCreateDataActivity.class);
            startActivityForResult(intent, Constants.REQUEST_CODE_CONFIGURE);
        }

    }

    private void actionLauncher(Intent intent, Resources res) {
        Log.d(TAG, "actionLauncher : ");

        if (checkDefaultData()) {
            // The activity finishes right after forwarding because nothing comes back on this
            // path.
            intent.setClassName(res.getString(R.string.themewidget_packagename),
                    res.getString(R.string.themewidget_search_name));
            intent.setAction(Intent.ACTION_MAIN);
            Log.v(TAG, "actionLauncher : call startActivity(AsSearchActivity)");
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_createdata);
            intent.setClass(mContext, AsCreateDataActivity.class);
            startActivityForResult(intent, Constants.REQUEST_CODE_SEARCH);
        }

    }

    private void actionService(Intent intent, String type, Resources res) {
        // Icon taps open the settings screen directly, without the default-data check used by the
        // other paths.
        if (type != null && (type.equals("icon")
                || type.equals("icon_tap")
                || type.equals("icon_new"))) {
            intent.setClassName(res.getString(R.string.themewidget_packagename),
                    res.getString(R.string.themewidget_setting_name));
            try {
                Log.v(TAG, "onCreate : call startActivityForResult(AsSettingActivity)");
                startActivityForResult(intent, Constants.REQUEST_CODE_SETTING);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "onCreate :");
            }
        } else {
            // Other service types go to the search screen, with data creation first when the
            // default data is missing.
            if (checkDefaultData()) {
                intent.setClassName(res.getString(R.string.themewidget_packagename),
                        res.getString(R.string.themewidget_search_name));
                startActivity(intent);
                finish();
            } else {
                setContentView(R.layout.activity_createdata);
                intent.setClass(mContext, AsCreateDataActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_SEARCH);
            }

        }

    }

    /**
     * Registers a provider for the current widget in the provider's control table. If no control
     * row yet names this provider, it first copies the given widget and search cursors into the
     * setup tables. It then updates the row for mAppWidgetId, or inserts one with the same name as
     * both set and base provider.
     */
    private void setData(String providerName, Cursor cursor, Cursor cursorSearch,
            ContentResolver cr) {
        Log.d(TAG, "setData : ");

        Uri uri;
        uri = Uri.parse("content://" + providerName + "control");
        Cursor c = null;
        c = cr.query(uri, Constants.COLUMN_SETUP_CONTROL.clone(), "provider_name_set = ?",
                new String[] {
                    providerName
                }, null);
        if (c != null && c.getCount() == 0) {
            setWidget(providerName, cursor, cr);
            setSearch(providerName, cursorSearch, cr);
            c.close();
        }

        // A second query, now keyed by widget id, decides between updating an existing row and
        // inserting a new one.
        c = cr.query(uri, Constants.COLUMN_SETUP_CONTROL.clone(), "widget_id = ?", new String[] {
            String.valueOf(mAppWidgetId)
        }, null);

        ContentValues val = new ContentValues();
        val.put("provider_name_set", providerName);
        if (c != null && c.getCount() > 0) {
            cr.update(uri, val, "widget_id = ? ", new String[] {
                String.valueOf(mAppWidgetId)
            });
        } else {
            val.put("widget_id", mAppWidgetId);
            val.put("provider_name_base", providerName);
            cr.insert(uri, val);
        }
        if (c != null) {
            c.close();
        }

    }

    private void setWidget(String providerName, Cursor cursor, ContentResolver cr) {
        Log.d(TAG, "setWidget : ");

        // The cursor's current row is converted, so the caller must position the cursor before
        // calling.
        TableWidgetDataInfo dataInfo = AsUtils.convertCursorToWidgetDataInfo(providerName, cursor);

        Uri uri;
        uri = Uri.parse("content://" + providerName + "setup_widget");
        ContentValues val = new ContentValues();
        val.put("provider_name", dataInfo.mProviderName);
        val.put("base_default", dataInfo.mBaseDefault);
        val.put("base_press", dataInfo.mBasePress);
        val.put("icon_press", dataInfo.mIconPress);
        val.put("mike_press", dataInfo.mMikePress);

        // Inserts exactly one setup_widget row per call.
        cr.insert(uri, val);

    }

    private void setSearch(String providerName, Cursor cursor, ContentResolver cr) {
        Log.d(TAG, "setSearch : ");

        // Same contract as setWidget: the current row of the cursor becomes one setup_search row.
        TableSearchDataInfo dataInfo = AsUtils
                .convertCursorToSearchDataInfo(providerName, cursor);

        Uri uri;
        uri = Uri.parse("content://" + providerName + "setup_search");
        ContentValues val = new ContentValues();
        // The keys must match the provider's column names exactly as written, including the
        // "seach_window" family.
        val.put("provider_name", dataInfo.mProviderName);
        val.put("ref_value", dataInfo.mRef);
        val.put("search_url", dataInfo.mSearchUrl);
        val.put("ic_character", dataInfo.mIcCharacter);
        val.put("ic_mike", dataInfo.mIcMike);
        val.put("ic_search", dataInfo.mIcSearch);
        val.put("ic_delete", dataInfo.mIcDelete);
        val.put("ic_background", dataInfo.mIcBackground);
        val.put("ic_background_press", dataInfo.mIcBackgroundPress);
        val.put("search_background", dataInfo.mSearchBg);
        val.put("history_background", dataInfo.mHistoryBg);
        val.put("seach_window", dataInfo.mSearchWindow);
        val.put("seach_window_focus", dataInfo.mSearchWindowFocus);
        val.put("seach_window_press", dataInfo.mSearchWindowPress);

        cr.insert(uri, val);

    }

    /**
     * The action and label parameters become the event label and value; every call in this class
     * passes null for both.
     */
    private void setGoogleAnalytics(String category, String action, Long label) {
        mEasyTracker.send(MapBuilder.createEvent(TAG, // Event category (required)
                category, // Event action (required)
                action, // Event label
                label) // Event value
                .build());
    }

    /**
     * Counts all rows in the theme, widget and search tables of the local database. It returns
     * true only when each count is greater than one: counts of 2, 3 and 2 give true, while 1, 5
     * and 5 give false. It opens the database and closes it on every call.
     */
    private boolean checkDefaultData() {
        Log.d(TAG, "checkDefaultData : ");

        boolean result = true;

        AsDbHelper tblhp = new AsDbHelper(mContext);
        SQLiteDatabase db = tblhp.getReadableDatabase();

        // "1=1" matches every row, so each count is the table's total size.
        String whereClauseTheme = "1=1";
        String whereClauseWidget = "1=1";
        String whereClauseSearch = "1=1";

        int themeCount = 0;
        int widgetCount = 0;
        int searchCount = 0;

        themeCount = AsDbAccess.queryCount(db, "tbl_theme_info", whereClauseTheme, null);
        widgetCount = AsDbAccess.queryCount(db, "tbl_widget_data_info", whereClauseWidget, null);
        searchCount = AsDbAccess.queryCount(db, "tbl_search_data_info", whereClauseSearch, null);

        Log.v(TAG, "checkDefaultData : themeCount[" + themeCount + "] searchCount[" + searchCount
                + "] widgetCount[" + widgetCount + "]");

        if (themeCount > 1 && widgetCount > 1 && searchCount > 1) {
            result = true;
        } else {
            result = false;
        }

        if (db != null) {
            db.close();
        }

        return result;
    }

}
