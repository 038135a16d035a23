/*
 * Static helpers for the search widget that turn database cursors into table objects, collect
 * device and app details for server requests, and rebuild launch intents. The four convert methods
 * read columns by name. The history converter walks every row, while the other three read only the
 * first row, and none of them closes the cursor. setHttpHeader and setMorethemeAccessParameters
 * gather the same device fields through getDisplaySize and getApplicationVersionName, one into a
 * header map and one into a query string. The header path can also add the default home package
 * from getDefaultHome. The class holds no state, so its methods can be called in any order.
 */
package com.tornelor.android.data.widget.kikilalapackage.util;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.tornelor.android.data.widget.kikilalapackage.R;
import com.tornelor.android.data.widget.kikilalapackage.database.TableBatchDataInfo;
import com.tornelor.android.data.widget.kikilalapackage.database.TableSearchDataInfo;
import com.tornelor.android.data.widget.kikilalapackage.database.TableSearchHistory;
import com.tornelor.android.data.widget.kikilalapackage.database.TableWidgetDataInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * AsUtils.java
 */
public class AsUtils {
    /**
     * Tag passed to every Log call in this class.
     */
    private static final String TAG = "AsUtils";

    /**
     * Cursor to List<TableSearchHistory>
     * 
     * @param cursor
     *
     * @return
     */
    public static List<TableSearchHistory> convertCursorToSearchHistory(Cursor cursor) {
        // Stays null when the cursor is null or has no rows, so callers get null rather than an
        // empty list and must check for it.
        List<TableSearchHistory> result = null;

        if (cursor != null && cursor.getCount() > 0) {
            // The row count sets both the list capacity and the loop bound; for three rows the
            // loop reads rows 0, 1 and 2.
            int count = cursor.getCount();
            result = new ArrayList<TableSearchHistory>(count);
            // A fresh cursor sits before the first row, so it has to be moved to row 0 before
            // reading; each pass then reads the current row and advances with moveToNext.
            cursor.moveToFirst();

            for (int loop = 0; loop < count; loop++) {
                // テーブルのカラム名を元に各カラムのデータを取得
                int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                String word = cursor.getString(cursor.getColumnIndex("search_word"));

                // date_time is read with getInt, so the stored value must fit in 32 bits, like the
                // whole seconds getCurrentTimeSec returns.
                int dateTime = cursor.getInt(cursor.getColumnIndex("date_time"));

                // The widget_id column is not read, so each history object is built from the row
                // id, word and time only.
                TableSearchHistory history = new TableSearchHistory(rowId, word, dateTime);

                result.add(history);
                cursor.moveToNext();
            }

            return result;
        }

        return result;
    }

    /**
     * Cursor to TableWidgetDataInfo
     * 
     * @param provider
     * @param cursor
     * 
     * @return TableWidgetDataInfo
     */
    public static TableWidgetDataInfo convertCursorToWidgetDataInfo(String provider, Cursor cursor) {
        // Reads only the first row, so the cursor must hold at least one row with the four image
        // columns; the cursor stays open for the caller to close.
        Log.d(TAG, "convertCursorToWidgetDataInfo : ");

        // 先頭のデータを取得
        cursor.moveToFirst();

        // テーブルのカラム名を元に各カラムのデータを取得
        byte[] base = cursor.getBlob(cursor.getColumnIndex("base_default"));

        byte[] basePress = cursor.getBlob(cursor.getColumnIndex("base_press"));

        byte[] iconPress = cursor.getBlob(cursor.getColumnIndex("icon_press"));

        byte[] mikePress = cursor.getBlob(cursor.getColumnIndex("mike_press"));

        // provider is passed straight through to the result; it is not read from the cursor.
        TableWidgetDataInfo result = new TableWidgetDataInfo(provider, base, basePress, iconPress, mikePress);

        return result;
    }

    /**
     * Cursor to TableSearchDataInfo
     * 
     * @param provider
     * @param cursor
     * 
     * @return TableSearchDataInfo
     */
    public static TableSearchDataInfo convertCursorToSearchDataInfo(String provider, Cursor cursor) {
        // Reads only the first row. The column names, including the seach_window spellings, must
        // match Constants.COLUMN_SEARCH, or getColumnIndex returns -1.
        Log.d(TAG, "convertCursorToSearchDataInfo : ");

        // 先頭のデータを取得
        cursor.moveToFirst();

        // テーブルのカラム名を元に各カラムのデータを取得
        String ref = cursor.getString(cursor.getColumnIndex("ref_value"));

        String url = cursor.getString(cursor.getColumnIndex("search_url"));

        byte[] character = cursor.getBlob(cursor.getColumnIndex("ic_character"));

        byte[] mike = cursor.getBlob(cursor.getColumnIndex("ic_mike"));

        byte[] search = cursor.getBlob(cursor.getColumnIndex("ic_search"));

        byte[] delete = cursor.getBlob(cursor.getColumnIndex("ic_delete"));

        byte[] icBg = cursor.getBlob(cursor.getColumnIndex("ic_background"));

        byte[] icBgPress = cursor.getBlob(cursor.getColumnIndex("ic_background_press"));

        byte[] searchBg = cursor.getBlob(cursor.getColumnIndex("search_background"));

        byte[] historyBg = cursor.getBlob(cursor.getColumnIndex("history_background"));

        byte[] window = cursor.getBlob(cursor.getColumnIndex("seach_window"));

        byte[] windowFocus = cursor.getBlob(cursor.getColumnIndex("seach_window_focus"));

        byte[] windowPress = cursor.getBlob(cursor.getColumnIndex("seach_window_press"));

        // The argument order mirrors Constants.COLUMN_SEARCH after _id, with provider added first.
        TableSearchDataInfo result = new TableSearchDataInfo(provider, ref, url, character, mike, search, delete,
                icBg, icBgPress, searchBg, historyBg, window, windowFocus, windowPress);

        return result;
    }

    /**
     * Cursor to TableBatchDataInfo
     * 
     * @param provider
     * @param cursor
     * 
     * @return TableBatchDataInfo
     */
    public static TableBatchDataInfo convertCursorToBatchDataInfo(String provider, Cursor cursor) {
        // Reads only the first row of a cursor that must have at least one row.
        Log.d(TAG, "convertCursorToBatchDataInfo :");

        // 先頭のデータを取得
        cursor.moveToFirst();

        // テーブルのカラム名を元に各カラムのデータを取得
        int column = cursor.getColumnIndex("tap_batch_default");
        // Unlike the widget and search converters, every column here is checked with isNull first.
        // Each array starts at null and is filled only when the cell is non-NULL, so a row missing
        // some images yields null fields rather than blob reads.
        byte[] tapBatch = null;
        if (!cursor.isNull(column)) {
            tapBatch = cursor.getBlob(column);
        }

        column = cursor.getColumnIndex("tap_batch_press");
        byte[] tapBatchPress = null;
        if (!cursor.isNull(column)) {
            tapBatchPress = cursor.getBlob(column);
        }

        column = cursor.getColumnIndex("new_batch_default");
        byte[] newBatch = null;
        if (!cursor.isNull(column)) {
            newBatch = cursor.getBlob(column);
        }

        column = cursor.getColumnIndex("new_batch_press");
        byte[] newBatchPress = null;
        if (!cursor.isNull(column)) {
            newBatchPress = cursor.getBlob(column);
        }

        column = cursor.getColumnIndex("tap_batch_icon_default");
        byte[] tapIconBatch = null;
        if (!cursor.isNull(column)) {
            tapIconBatch = cursor.getBlob(column);
        }

        column = cursor.getColumnIndex("tap_batch_icon_press");
        byte[] tapIconBatchPress = null;
        if (!cursor.isNull(column)) {
            tapIconBatchPress = cursor.getBlob(column);
        }

        column = cursor.getColumnIndex("new_batch_icon_default");
        byte[] newIconBatch = null;
        if (!cursor.isNull(column)) {
            newIconBatch = cursor.getBlob(column);
        }

        column = cursor.getColumnIndex("new_batch_icon_press");
        byte[] newIconBatchPress = null;
        if (!cursor.isNull(column)) {
            newIconBatchPress = cursor.getBlob(column);
        }

        // The arguments follow the order of Constants.COLUMN_WIDGET_BATCH_DATA_INFO after _id,
        // with provider added first.
        TableBatchDataInfo result = new TableBatchDataInfo(provider, tapBatch, tapBatchPress, newBatch, newBatchPress,
                tapIconBatch, tapIconBatchPress, newIconBatch, newIconBatchPress);

        return result;
    }

    /**
     * 現在時刻を取得
     * 
     * @return current seconds.
     */
    public static int getCurrentTimeSec() {
        // Integer division drops the milliseconds before the cast, e.g. 5,999 ms becomes 5 s.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Looks up this app's own package and returns its versionName. If the lookup throws
     * NameNotFoundException, the error is logged and the empty string is returned, which both
     * request builders then send as appversion.
     */
    public static String getApplicationVersionName(Context context) {
        Log.d(TAG, "getApplicationVersionName : ");

        String result = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getApplicationVersionName : NameNotFoundException " + e);
        }

        return result;
    }

    /**
     * ヘッダ情報をセットする
     * 
     * @param type : Constants.HEADER_TYPE_INSTRUCT Constants.HEADER_TYPE_RECOMMEND
     * @param ref
     * @param installRefs
     * 
     * @return Map<String, String>
     */
    public static Map<String, String> setHttpHeader(Context context, int type, String ref,
            String installRefs) {
        Log.d(TAG, "setHttpHeader : type is " + type + " ref is " + ref
                + " installRefs is " + installRefs);

        // A fresh map is built on each call. Values are stored as raw strings with no URL
        // encoding, unlike the query-string builder below, and a null ref or installRefs is kept
        // because HashMap accepts null values.
        Map<String, String> result = new HashMap<String, String>();

        // リファラを登録
        result.put("ref", ref);

        // 端末情報をセット
        result.put("devicename", Build.MODEL);

        // OSのバージョン
        result.put("os", Build.VERSION.RELEASE);

        // 端末解像度（px/横×縦）
        Point size = AsUtils.getDisplaySize(context);
        // Width and height are joined with a lowercase x, so a 1080 by 1920 screen gives
        // 1080x1920.
        result.put("displaysize", size.x + "x" + size.y);

        // 端末の言語設定（ISO-639-1表記）
        result.put("lang", Locale.getDefault().getLanguage());

        // アプリバージョン
        result.put("appversion", AsUtils.getApplicationVersionName(context));

        // A RECOMMEND request adds the install references, and an INSTRUCT request adds the default
        // home package. Any other type adds neither field.
        if (Constants.HEADER_TYPE_RECOMMEND == type) {
            // 他アプリのインストール情報
            result.put("install", installRefs);
        } else if (Constants.HEADER_TYPE_INSTRUCT == type) {
            // ホームアプリ
            result.put("homeapp", getDefaultHome(context));
        }

        return result;
    }

    /**
     * もっとテーマをみるボタン押下時の各種パラメータ設定
     * 
     * @param context
     * @param ref
     * @param installRefs
     * 
     * @return Uri
     */
    public static Uri setMorethemeAccessParameters(Context context, String ref, String installRefs) {
        // 取得先URL
        String parameters = context.getResources().getString(R.string.moretheme_url);

        // リファラを登録
        parameters = parameters + "ref=" + ref;

        // 端末情報を設定
        parameters = parameters + "&devicename=" + urlEncode(Build.MODEL);

        // OSのバージョンを設定
        parameters = parameters + "&os=" + Build.VERSION.RELEASE;

        // 端末解像度（px/横×縦）
        Point size = AsUtils.getDisplaySize(context);
        // Only devicename goes through urlEncode; ref, os, displaysize, lang, appversion and
        // install are appended as they are, so their values must already be fit for a query
        // string. The resource string is joined directly to "ref=", so it has to end with its own
        // separator.
        parameters = parameters + "&displaysize=" + size.x + "x" + size.y;

        // 端末の言語設定（ISO-639-1表記）
        parameters = parameters + "&lang=" + Locale.getDefault().getLanguage();

        // アプリバージョン
        parameters = parameters + "&appversion=" + AsUtils.getApplicationVersionName(context);

        // 他アプリのインストール情報
        parameters = parameters + "&install=" + installRefs;

        // Uri.parse does not encode or validate the text; it wraps the assembled string as given.
        return Uri.parse(parameters);
    }

    /**
     * 文字列をURLエンコードする
     * エンコードできない場合は前後の空白（全角含む）を除去した文字列を返す
     * 
     * @param parameters
     * 
     * @return result
     */
    private static String urlEncode(String parameters) {
        String result = "";

        try {
            // Form-style encoding in CHARACTER_CODE turns a space into + and other reserved
            // characters into %XX escapes, so a model name "AB 12" becomes "AB+12".
            result = URLEncoder.encode(parameters, Constants.CHARACTER_CODE);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "urlEncode : UnsupportedEncodingException is " + e);
            result = parameters.replaceAll(Constants.TWO_BYTE_CHARACTER_TRIM, "").replaceAll(
                    Constants.TWO_BYTE_CHARACTER_TRIM2, "");
        }

        return result;
    }

    /**
     * ウィジェットアイコンが表示可能かチェック
     * 
     * @return result [true:表示可 false:表示不可]
     */
    public static boolean checkWidgetIconEnable() {
        // Starts as true; only the three listed model and release pairs turn it off.
        boolean result = true;

        // Model and release must both match exactly, since equals is case-sensitive, so a listed
        // model on any other release still reports true.
        if ((Build.MODEL.equals("SO-02D") && Build.VERSION.RELEASE.equals("2.3.7"))
                || (Build.MODEL.equals("SO-03D") && Build.VERSION.RELEASE.equals("2.3.7"))
                || (Build.MODEL.equals("IS12S") && Build.VERSION.RELEASE.equals("2.3.7"))) {
            result = false;
        }

        return result;
    }

    /**
     * API17以上はgetRealSize()メソッドを使用し、
     * API14〜16はgetRawWidth()/getRawHeight()をリフレクションで呼び出して
     * ハードウェアのサイズを取得する。
     * それ以前はgetWidth()/getHeight()で取得する。
     * 
     * @param context
     * 
     * @return 解像度（px/横×縦）
     */
    @SuppressLint("NewApi")
    private static Point getDisplaySize(Context context) {
        // The one Point is filled by whichever branch runs and then returned.
        Point result = new Point();

        // ディスプレイ解像度（px）
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        // API17以上は、getRealSize()メソッドを使用する
        if (Build.VERSION.SDK_INT >= 17) {
            // getRealSize counts areas such as the system bars, so the result can be larger than
            // what getSize reports.
            display.getRealSize(result);
        } else if (Build.VERSION.SDK_INT > 13) {
            // API14〜16は、メソッドを使ってハードウェアのサイズを取得する
            try {
                // 物理的な表示領域を取得する
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                Method getRawHeight = Display.class.getMethod("getRawHeight");

                // 解像度（px）
                int width = (Integer) getRawWidth.invoke(display);
                // invoke returns Object, so each result is cast to Integer and unboxed. A missing
                // method, a failed call or a wrong type all end up in the catch below.
                int height = (Integer) getRawHeight.invoke(display);

                result.set(width, height);
            } catch (Exception e) {
                // 取得できない場合は、
                // 表示されているコンテンツ領域のサイズを取得する
                display.getSize(result);
            }

        } else {
            // API13以下の場合
            result.set(display.getWidth(), display.getHeight());
        }

        return result;
    }

    /**
     * ホームアプリ情報を取得する
     * 
     * @param context
     * 
     * @return homeAppPackage
     */
    private static String getDefaultHome(Context context) {
        // Stays empty unless a single home package can be chosen.
        String result = "";

        PackageManager packageManager = context.getPackageManager();
        // A MAIN intent in the HOME category resolves to every installed home-screen activity.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> appInfo = packageManager.queryIntentActivities(intent, 0);

        String packageName = "";
        int homeAppCount = 0;

        // A home app that has a preferred-activity entry wins at once; otherwise a name is kept
        // only when exactly one home app exists. For example, two launchers with no preference
        // give a count of 2 and "", while a single launcher gives a count of 1 and its package.
        if (appInfo != null) {
            for (ResolveInfo info : appInfo) {
                // New lists are made for each package, so one app's preferred entries are never
                // mixed with another's.
                List<ComponentName> prefActList = new ArrayList<ComponentName>();
                List<IntentFilter> intentList = new ArrayList<IntentFilter>();

                // アプリのパッケージ名を取得
                packageName = info.activityInfo.packageName;

                // ホーム画面に設定された情報を取得
                packageManager.getPreferredActivities(intentList, prefActList, packageName);

                homeAppCount++;

                // 既定のホームアプリが見つかった場合はそのパッケージを使用する
                if (prefActList.size() > 0) {
                    // Forcing the count to 1 lets the check after the loop accept this package
                    // even when other home apps were counted before it.
                    homeAppCount = 1;
                    break;
                }
            }
        }

        // packageName holds the last app visited, which is either the only home app or the
        // preferred one that ended the loop.
        if (1 == homeAppCount) {
            result = packageName;
        }

        Log.v(TAG, "getDefaultHome : HomeAppPackage is " + result);

        return result;
    }

    /**
     * Bitmapをdp指定のサイズから画素密度に合わせて拡縮
     * 
     * @param context
     * @param bitmap
     * @param width（dp）
     * @param height（dp）
     * @return
     */
    public static Bitmap createScale(Context context, Bitmap bitmap, int width, int height) {
        // Converts dp to pixels by the display density and truncates, so at density 1.5, 33 dp
        // becomes 49 px (49.5 cut down), and at 2.0, 48 dp becomes 96 px.
        Log.d(TAG, "createScale : width is [" + width + "] height is " + height + "]");

        // 解像度比率
        float scale = context.getResources().getDisplayMetrics().density;

        // 拡縮後のサイズ（px）
        int scaleWidth = (int) (width * scale);
        int scaleHeight = (int) (height * scale);

        // Passing true turns on bilinear filtering. When the size already matches, the platform
        // may return the source bitmap itself, so don't recycle the source without checking.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);

        return result;
    }

    /**
     * 各種設定された情報をintentにセットする
     * 
     * @param context
     * @param intent
     * 
     * @return Intent
     */
    public static Intent setIntentData(Context context, Intent intent) {
        // Builds a new Intent rather than changing the given one. It copies only the widget id,
        // action and search type, then adds the ref and provider base.
        Intent result = new Intent();

        // SEARCH_TYPEを取得
        String type = intent.getStringExtra(Constants.EXTRA_SEARCH_TYPE);

        // appWidgetIdを取得
        if (intent.getExtras() != null) {
            // Runs only when extras exist. A missing id is then written as INVALID_APPWIDGET_ID,
            // while an intent with no extras gets no id extra at all.
            int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // appWidgetIdをセット
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }

        // intentからactionを取得してセット
        String action = intent.getAction();
        if (action != null) {
            result.setAction(action);
        }

        // SEARCH_TYPEをセット
        result.putExtra(Constants.EXTRA_SEARCH_TYPE, type);

        // REFをセット
        result.putExtra(Constants.EXTRA_ORIGIN_REF,
                context.getResources().getString(R.string.ref));

        // ProviderBaseをセット
        // パッケージ名 + ".aswidget/" [例）com.example.widget.aswidget/]
        result.putExtra(Constants.EXTRA_PROVIDER_BASE,
                context.getPackageName() + Constants.IDENTIFIER);

        // The search type extra is copied even when it is absent, in which case it is stored as
        // null. For package com.a.b, the provider base extra becomes com.a.b.aswidget/ through
        // IDENTIFIER.
        return result;
    }
}
