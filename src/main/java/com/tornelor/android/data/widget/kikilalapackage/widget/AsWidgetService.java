/*
 * Runs a home-screen search widget. Each start intent either deletes one widget's database rows or
 * redraws the widget, shows a pressed image for the tapped control and opens AsBridgeActivity with
 * a search type. onStartCommand first recycles the bitmaps kept from the previous start. It then
 * reads the widget id and its provider from AsDbAccess, sets click PendingIntents whose actions
 * come back to this service, and picks a drawing path. A batch controller row in the database
 * holds a shared badge status (NONE, TAP or NEW): checkTapVisible, checkJson and getIconPressData
 * write it, and the drawing methods read it. A widget update broadcast can start a background
 * thread that fetches a JSON notice and, if the named package is not installed, draws a NEW badge
 * on every widget in the control table.
 */
package com.tornelor.android.data.widget.kikilalapackage.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.tornelor.android.data.widget.kikilalapackage.AsBridgeActivity;
import com.tornelor.android.data.widget.kikilalapackage.R;
import com.tornelor.android.data.widget.kikilalapackage.database.AsDbAccess;
import com.tornelor.android.data.widget.kikilalapackage.database.TableBatchController;
import com.tornelor.android.data.widget.kikilalapackage.database.TableBatchDataInfo;
import com.tornelor.android.data.widget.kikilalapackage.database.TableControlInfo;
import com.tornelor.android.data.widget.kikilalapackage.database.TableWidgetDataInfo;
import com.tornelor.android.data.widget.kikilalapackage.util.AsUtils;
import com.tornelor.android.data.widget.kikilalapackage.util.Constants;
import com.tornelor.android.data.widget.kikilalapackage.util.Log;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class AsWidgetService extends Service {

    private static final String TAG = "AsWidgetService";
    /**
     * Click actions that setViewIntent attaches to the widget's views and that getPressData maps
     * back to a search type. A start intent carries one action, so at most one of them applies per
     * start.
     */
    private static final String ACTION_SEARCH_WIDGET_BASE = "com.tornelor.android.data.widget.kikilalapackage.widget.AsWidgetProvider.ACTION_SEARCH_WIDGET_BASE";
    private static final String ACTION_SEARCH_WIDGET_ICON = "com.tornelor.android.data.widget.kikilalapackage.widget.AsWidgetProvider.ACTION_SEARCH_WIDGET_ICON";
    private static final String ACTION_SEARCH_WIDGET_VOICE = "com.tornelor.android.data.widget.kikilalapackage.widget.AsWidgetProvider.ACTION_SEARCH_WIDGET_VOICE";
    private static final String ACTION_SEARCH_WIDGET_TAP = "com.tornelor.android.data.widget.kikilalapackage.widget.AsWidgetProvider.ACTION_SEARCH_WIDGET_TAP";
    private static final String ACTION_SEARCH_WIDGET_NEW = "com.tornelor.android.data.widget.kikilalapackage.widget.AsWidgetProvider.ACTION_SEARCH_WIDGET_NEW";

    /**
     * Set to the application context at the start of every onStartCommand. The background threads
     * read it, so they depend on a start having run first.
     */
    private Context mContext;
    /**
     * Assigned only on the redraw path of onStartCommand. showTapIcon and updateWidget use it, so
     * they must run after that assignment.
     */
    private AppWidgetManager mManager;
    /**
     * Search type for the current start. getPressData chooses it, and each start resets it to
     * null. It is compared with == against string literals, which works only because every
     * assignment uses one of those same literals.
     */
    private String mType = null;

    /**
     * Every bitmap decoded or scaled during a start is added here. clearBitmap then recycles it at
     * the next start, not while the widget update that uses it is still being sent.
     */
    private ArrayList<Bitmap> mBitmapArray;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind :");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        Log.d(TAG, "onUnbind :");
        // Returning true asks the system to call onRebind when a client binds again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d(TAG, "onRebind :");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy :");

    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand : startId is " + startId + " intent is "
                + intent);

        mContext = getApplicationContext();

        int widgetId = 0;
        String provider = null;
        TableWidgetDataInfo widgetInfo = null;
        TableBatchDataInfo batchInfo = null;
        TableBatchController batchControl = null;
        String action = null;
        byte[] pressData = null;
        byte[] defaultData = null;

        // Must come before any getBitmapData call in this start. Otherwise the bitmaps made for
        // this start would be recycled along with the old ones.
        clearBitmap();

        // Cleared so that a start whose action matches no click, such as an update broadcast,
        // leaves the type null. That skips the pressed image and the activity launch.
        mType = null;

        if (null != intent) {

            // An intent without the extra yields INVALID_APPWIDGET_ID, and that value is what the
            // provider lookup receives.
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            provider = AsDbAccess.getProviderName(mContext, widgetId);
            action = intent.getAction();
        }

        Log.v(TAG, "onStartCommand : action " + action);

        /* ※widget削除処理 */
        if (null != intent && intent.getBooleanExtra("StopService", false)) {

            // DBクリア
            stopService(provider, widgetId, intent);

        } else if (null != intent) {

            // Redraw path. A fresh RemoteViews is built from the search_widget layout on every
            // start, so everything the widget needs, including the click intents, must be set
            // again on it.
            mManager = AppWidgetManager.getInstance(mContext);
            RemoteViews updateViews = new RemoteViews(getPackageName(),
                    R.layout.search_widget);

            setViewIntent(widgetId, updateViews);

            int baseId = R.id.search_widget_base_layout;

            // Widget data is loaded only when the widget has a provider, and batch images only
            // when the shared status is TAP or NEW. In status NONE, batchInfo stays null, so the
            // pressed and badge choices fall back to the widget's own images or the bundled
            // drawables.
            if (provider != null) {

                widgetInfo = AsDbAccess.getSetupWidgetInfo(mContext, provider);

                if (null != widgetInfo) {

                    // The default base image. It must be present before a pressed base image is
                    // drawn below.
                    defaultData = widgetInfo.mBaseDefault;
                    batchControl = AsDbAccess.getBatchController(mContext);

                    Log.v(TAG, "onStartCommand : batchControl " + batchControl);

                    if (batchControl != null) {
                        if (Constants.BATCH_STATUS_TAP == batchControl.mBatchStatus
                                || Constants.BATCH_STATUS_NEW == batchControl.mBatchStatus) {

                            batchInfo = AsDbAccess.getSetupBatchInfo(mContext,
                                    provider);

                        }
                    }
                }
            }

            /**********************************************************************
             * 移行時 TAPアイコン
             **********************************************************************/

            if (checkTapVisible(action) == true) {

                // Configure of the only stored widget: the TAP badge is drawn, and the pressed
                // image, activity launch and full redraw are all skipped for this start.
                showTapIcon(provider, updateViews, widgetId);

            } else {

                // Sets mType from the action and returns the matching pressed image bytes, or null
                // when no pressed image applies.
                pressData = getPressData(action, widgetInfo, batchControl,
                        batchInfo);

                if (null != batchControl) {

                    Log.v(TAG, "onStartCommand : mBatchStatus "
                            + batchControl.mBatchStatus);
                }

                Bitmap iconPressBitmap = null;

                // Only the two badge types get a separate pressed badge image. getIconPressData
                // also resets the shared status to NONE, so the updateWidget call later in this
                // same start sees NONE and hides both badges.
                if (("icon_new" == mType || "icon_tap" == mType)
                        && null != batchControl) {

                    iconPressBitmap = getIconPressData(widgetInfo,
                            batchControl, batchInfo);
                }

                if (null != mType) {

                    // The pressed base, and any pressed badge, are pushed before the activity
                    // starts, so the tap shows its pressed state at once.
                    if (null != pressData && null != defaultData) {

                        // ベースアイコン スタート押下時アイコン切替
                        Bitmap under = getBitmapData(pressData,
                                Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);
                        updateViews.setImageViewBitmap(baseId, under);

                        if (null != iconPressBitmap) {

                            if ("icon_tap" == mType) {
                                int tapIconId = R.id.search_widget_batch_icon_tap;

                                updateViews.setImageViewBitmap(tapIconId,
                                        iconPressBitmap);

                            } else if ("icon_new" == mType) {

                                int newIconId = R.id.search_widget_batch_icon_new;

                                updateViews.setImageViewBitmap(newIconId,
                                        iconPressBitmap);
                            }

                        }

                        // The pressed state goes out first. When a provider exists, updateWidget
                        // below replaces the base with the default image again.
                        mManager.updateAppWidget(widgetId, updateViews);
                    }

                    // Activityのstart処理
                    startActivity(widgetId);

                    /** ベースの画像を背景の画像へ変更する。 */
                    if (null != pressData && null != defaultData
                            && null == provider) {

                        Bitmap defaultBase = getBitmapData(defaultData,
                                Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

                        updateViews.setImageViewBitmap(baseId, defaultBase);
                        mManager.updateAppWidget(widgetId, updateViews);
                        mBitmapArray.add(defaultBase);
                    }

                }

                Log.v(TAG, "onStartCommand : widgetId is " + widgetId
                        + " provider is " + provider);

                // Redraws the default base over the pressed image and applies the badge state read
                // from the database.
                if (null != provider) {
                    /** 全体を更新する。 */
                    updateWidget(widgetId, provider, updateViews, action);
                }

                /** NEWアイコンを更新する。 */
                if (checkNewVisible(action, batchControl) == true) {

                    // Runs only for an update broadcast while no badge is up and the last server
                    // check is old enough; see checkNewVisible.
                    setNewIcon();
                }
            }
        }

        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null intent, which the checks above absorb.
        return Service.START_STICKY;
    }

    /**
     * Returns true only for ACTION_APPWIDGET_CONFIGURE when exactly one widget id is stored. With
     * two widgets stored the count is 2, and nothing is shown or written. As a side effect it
     * stores status TAP with the current time. Later starts read that status to pick the TAP press
     * images, and showTapIcon runs right after without checking the status.
     */
    private boolean checkTapVisible(String action) {

        Log.d(TAG, "checkTapVisible : ");

        boolean flag = false;

        /** 移行時 */
        if (null != action) {
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {

                Log.v(TAG, "checkTapVisible : ACTION_APPWIDGET_CONFIGURE ");

                int count = AsDbAccess.getWidgetIdCount(mContext);

                if (1 == count) {

                    Log.v(TAG,
                            "checkTapVisible : ACTION_APPWIDGET_CONFIGURE Count 1");

                    flag = true;

                    TableBatchController controller = new TableBatchController(
                            Constants.BATCH_STATUS_TAP, AsUtils.getCurrentTimeSec(), 0, "", "");
                    AsDbAccess.updateBatchController(mContext, controller);
                }
            }
        }

        return flag;
    }

    /**
     * True only for ACTION_APPWIDGET_UPDATE when the controller row exists, its status is NONE and
     * the current time has reached the stored mServerUpdateTime plus ONE_DAY_SECONDS minus
     * QUARTER_HOURS_SECONDS. With a stored time T, the check first passes at T + ONE_DAY_SECONDS −
     * QUARTER_HOURS_SECONDS. Status TAP or NEW returns false, so no new server request starts
     * while a badge is up.
     */
    private boolean checkNewVisible(String action,
            TableBatchController batchControl) {
        Log.d(TAG, "checkNewVisible : ");

        boolean flag = false;

        /** Batchがtapアイコン表示中でなければNEW アイコン表示。 */
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

            if (null != batchControl) {
                Log.v(TAG, "checkNewVisible : mBatchStatus "
                        + batchControl.mBatchStatus);

                if (batchControl.mBatchStatus == Constants.BATCH_STATUS_NONE) {

                    int current = AsUtils.getCurrentTimeSec();

                    Log.v(TAG, "checkNewVisible : currentTime " + current);

                    /* 最終更新時間から23時間45分以上経過したかチェック */
                    if (null != batchControl
                            && current >= (batchControl.mServerUpdateTime
                                    + Constants.ONE_DAY_SECONDS - Constants.QUARTER_HOURS_SECONDS)) {

                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * The HTTP request and JSON check run on a new thread so that onStartCommand is not blocked.
     * An empty reply stands for a failed or non-200 request and ends the thread with no change.
     */
    private void setNewIcon() {

        Log.d(TAG, "setNewIcon :");

        new Thread(new Runnable() {

            @Override
            public void run() {

                // URL設定
                String jsonData = requestJson(mContext.getResources()
                        .getString(R.string.new_widget_url));

                if (!jsonData.equals("")) {

                    /* サーバから取得した値を解析する。 */
                    boolean flag = checkJson(jsonData);

                    /* NEWアイコンを表示する。 */
                    if (true == flag) {

                        AppWidgetManager manager = AppWidgetManager
                                .getInstance(mContext);
                        // A fresh RemoteViews is built here rather than reusing the one from
                        // onStartCommand. showNewIcon sets the click intents on it for each widget
                        // it updates.
                        RemoteViews updateViews = new RemoteViews(
                                getPackageName(), R.layout.search_widget);

                        showNewIcon(manager, updateViews);
                    }
                }
            }

        }).start();

    }

    /**
     * Parses the server reply, which must hold string fields Register_time and Package. Bad JSON
     * or a missing field throws JSONException, which is logged and leaves both the database and
     * the result unchanged. When Register_time equals the stored mServerRegisterTime, nothing is
     * written, so a repeated notice is ignored. Otherwise the controller is rewritten with the
     * current time twice plus the new register time and package. Its status is NONE when the
     * package is installed and NEW when it is not, and only the NEW case returns true.
     */
    private boolean checkJson(String jsonData) {

        Log.d(TAG, "checkJson : ");

        boolean flag = false;

        TableBatchController batchController = AsDbAccess
                .getBatchController(mContext);

        try {
            // Index 0 holds the register time and index 1 the package name.
            ArrayList<String> list = new ArrayList<String>();
            JSONObject json = new JSONObject(jsonData);

            list.add(0, json.getString("Register_time"));
            list.add(1, json.getString("Package"));

            Log.v(TAG, "checkJson : registerTime " + list.get(0)
                    + " mServerRegisterTime "
                    + batchController.mServerRegisterTime);

            if (!list.get(0).equals(batchController.mServerRegisterTime)) {

                /** インストールされてるアプリの一覧を見て、 */
                TableBatchController controller;
                if (true == checkInstallApplication(list.get(1),
                        batchController)) {

                    controller = new TableBatchController(Constants.BATCH_STATUS_NONE,
                            AsUtils.getCurrentTimeSec(),
                            AsUtils.getCurrentTimeSec(),
                            list.get(0),
                            list.get(1));

                } else {

                    controller = new TableBatchController(Constants.BATCH_STATUS_NEW,
                            AsUtils.getCurrentTimeSec(),
                            AsUtils.getCurrentTimeSec(),
                            list.get(0),
                            list.get(1));

                    flag = true;
                }

                AsDbAccess.updateBatchController(mContext, controller);
            }

        } catch (JSONException e) {

            Log.e(TAG, "checkJson : JSONException " + e);

        }

        return flag;
    }

    /**
     * Returns true only when newPackage is non-empty, differs from the stored mNewPackageName and
     * matches an installed application's package name. An empty name, or the same package as
     * before, returns false without scanning, and checkJson then treats the notice as NEW.
     */
    private boolean checkInstallApplication(String newPackage,
            TableBatchController batchController) {

        Log.d(TAG, "checkInstallApplication : packageName " + newPackage);

        boolean flag = false;

        // 記憶しているパッケージ名とDBのパッケージ名が同じ場合は処理しない。
        if (!newPackage.equals("")
                && !newPackage.equals(batchController.mNewPackageName)) {

            // アプリのパッケージ一覧を取得
            List<ApplicationInfo> apps = mContext.getPackageManager()
                    .getInstalledApplications(0);

            for (ApplicationInfo info : apps) {
                if (newPackage.equals(info.packageName)) {

                    flag = true;
                    break;
                }
            }

        }

        return flag;
    }

    /**
     * Returns the body of a GET to url as a string. It returns an empty string when the status is
     * not 200 or when any exception occurs, including a timeout. The body is turned into text by
     * ByteArrayOutputStream.toString, which uses the platform default charset.
     */
    private static String requestJson(String url) {

        Log.d(TAG, "requestJson : ");

        String jsonData = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        // WebAccess のタイムアウトとして、3秒を設定する。
        HttpConnectionParams.setConnectionTimeout(params, 3000);
        // Read timeout, also 3000 ms, so a stalled reply ends in the catch below with an empty
        // result.
        HttpConnectionParams.setSoTimeout(params, 3000);

        HttpGet httpGet = new HttpGet(url);
        ByteArrayOutputStream result = null;

        try {

            HttpResponse httpResponse = httpClient.execute(httpGet);

            int status = httpResponse.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {

                result = new ByteArrayOutputStream();
                HttpEntity entity = httpResponse.getEntity();

                entity.writeTo(result);
                jsonData = result.toString();
            }

        } catch (Exception e) {

            Log.e(TAG, "requestJson : Exception " + e);

        } finally {

            // The client's connections are closed, whatever the status was.
            httpClient.getConnectionManager().shutdown();

            // 出力ストリームを解放する。
            if (result != null) {

                try {
                    result.close();
                } catch (IOException e) {

                    Log.e(TAG, "requestJson : IOException is " + e);
                }

            }
        }

        Log.v(TAG, "requestJson : JSON " + jsonData);

        return jsonData;
    }

    /**
     * Draws the TAP badge for one widget from the first source that exists. The first is a
     * full-width TAP base image from the batch data, which replaces the whole base and has no
     * separate badge. The second is the default base plus the batch's TAP icon. The last is the
     * default base plus the bundled tap drawable scaled to icon size. Each bitmap made here is
     * registered in mBitmapArray for recycling at the next start, and an analytics event records
     * that the badge was shown.
     */
    private void showTapIcon(String provider, RemoteViews updateViews,
            int widgetId) {

        Log.d(TAG, "showTapIcon : ");

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap tapBitmap = null;
        Bitmap underBase = null;
        Bitmap decodeBase = null;
        // Read regardless of the batch status, since checkTapVisible set status TAP just before
        // this call.
        TableBatchDataInfo batchInfo = AsDbAccess.getSetupBatchInfo(mContext,
                provider);

        // TAPアイコンがあれば取得
        if (null != batchInfo && null != batchInfo.mTapBatch) {
            underBase = getBitmapData(batchInfo.mTapBatch,
                    Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);
            mBitmapArray.add(underBase);
        } else if (null != batchInfo && null != batchInfo.mTapIconBatch) {
            TableWidgetDataInfo widgetInfo = AsDbAccess.getSetupWidgetInfo(
                    mContext, provider);
            // Reached only when batch data exists. If getSetupWidgetInfo finds no row for the
            // provider, the lookups here and below read mBaseDefault from a null result.
            underBase = getBitmapData(widgetInfo.mBaseDefault,
                    Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);
            tapBitmap = getBitmapData(batchInfo.mTapIconBatch,
                    Constants.WIDGET_ICON_WIDTH, Constants.WIDGET_ICON_HEIGHT);
            mBitmapArray.add(underBase);
            mBitmapArray.add(tapBitmap);

        } else {

            TableWidgetDataInfo widgetInfo = AsDbAccess.getSetupWidgetInfo(
                    mContext, provider);
            underBase = getBitmapData(widgetInfo.mBaseDefault,
                    Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

            // TAP 画像取得（条件：設定されているサーチバーが無い場合は、端末にあるファイルから取得）
            decodeBase = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.widget_batch_icon_tap_default, options);
            tapBitmap = AsUtils.createScale(mContext, decodeBase,
                    Constants.WIDGET_ICON_WIDTH, Constants.WIDGET_ICON_HEIGHT);
            mBitmapArray.add(decodeBase);
            mBitmapArray.add(tapBitmap);
        }

        // In the full-width case tapBitmap stays null, so only the base image is set.
        if (null != tapBitmap) {
            int tapIconId = R.id.search_widget_batch_icon_tap;
            updateViews.setImageViewBitmap(tapIconId, tapBitmap);
            updateViews.setViewVisibility(tapIconId, View.VISIBLE);
        }

        updateViews.setImageViewBitmap(R.id.search_widget_base_layout, underBase);
        // Pushes the views through mManager, which onStartCommand assigned before calling here.
        mManager.updateAppWidget(widgetId, updateViews);

        EasyTracker easyTracker = EasyTracker.getInstance(mContext);
        easyTracker.send(MapBuilder.createEvent("dress-up", "batch_show",
                "TAP", null).build());

    }

    /**
     * Runs from updateWidget and on setNewIcon's thread. It is synchronized with onStartCommand,
     * which recycles the bitmaps in mBitmapArray, so that none is recycled before it is sent.
     */
    private synchronized void showNewIcon(AppWidgetManager manager, RemoteViews updateViews) {

        Log.d(TAG, "showNewIcon: ");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // One control row per placed widget. Each row gets its own provider's images, so widgets
        // with different providers can show different NEW badges.
        List<TableControlInfo> controlInfo = AsDbAccess
                .getControlInfo(mContext);
        Bitmap newBitmap = null;
        Bitmap under = null;
        EasyTracker easyTracker = null;

        Log.v(TAG, "showNewIcon: controlInfoList.size() " + controlInfo.size());

        for (int i = 0; i < controlInfo.size(); i++) {
            String provider = controlInfo.get(i).mProviderNameBase;
            int widgetId = controlInfo.get(i).mWidgetId;

            // Sends the NEW shown event once per call, and only when at least one control row
            // exists.
            if (easyTracker == null) {
                easyTracker = EasyTracker.getInstance(mContext);
                easyTracker.send(MapBuilder.createEvent("dress-up",
                        "batch_show", "NEW", null).build());
            }

            Log.v(TAG, "showNewIcon: provider " + provider);
            Log.v(TAG, "showNewIcon: widgetId " + widgetId);

            // Click intents are set again for each widget id, because the same RemoteViews is
            // reused and the previous pass set them for another widget.
            setViewIntent(widgetId, updateViews);
            Bitmap decodeBase = null;
            newBitmap = null;

            TableBatchDataInfo batchInfo = AsDbAccess.getSetupBatchInfo(
                    mContext, provider);

            // NEWアイコンがあれば取得
            if (null != batchInfo && null != batchInfo.mNewBatch) {

                // A full-width NEW base image replaces the whole base. newBitmap stays null, so
                // the separate badge view is hidden below.
                under = getBitmapData(batchInfo.mNewBatch,
                        Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

            } else if (null != batchInfo && null != batchInfo.mNewIconBatch) {

                TableWidgetDataInfo widgetInfo = AsDbAccess.getSetupWidgetInfo(
                        mContext, provider);
                under = getBitmapData(widgetInfo.mBaseDefault,
                        Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);
                newBitmap = getBitmapData(batchInfo.mNewIconBatch,
                        Constants.WIDGET_ICON_WIDTH, Constants.WIDGET_ICON_HEIGHT);
            } else {

                TableWidgetDataInfo widgetInfo = AsDbAccess.getSetupWidgetInfo(
                        mContext, provider);
                under = getBitmapData(widgetInfo.mBaseDefault,
                        Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

                // NEW 画像取得
                decodeBase = BitmapFactory.decodeResource(
                        mContext.getResources(),
                        R.drawable.widget_batch_icon_new_default, options);
                // The bundled default NEW drawable is scaled to icon size; both the decoded and
                // the scaled bitmap are kept for recycling at the next start.
                newBitmap = AsUtils.createScale(mContext, decodeBase,
                        Constants.WIDGET_ICON_WIDTH, Constants.WIDGET_ICON_HEIGHT);
                mBitmapArray.add(decodeBase);
                mBitmapArray.add(newBitmap);
            }

            // The RemoteViews is shared, so a widget with a full-width NEW image hides the icon
            // that an earlier widget showed.
            if (null != newBitmap) {
                int newIconId = R.id.search_widget_batch_icon_new;
                updateViews.setImageViewBitmap(newIconId, newBitmap);
                updateViews.setViewVisibility(newIconId, View.VISIBLE);
            } else {
                updateViews.setViewVisibility(R.id.search_widget_batch_icon_new, View.GONE);
            }

            updateViews.setImageViewBitmap(R.id.search_widget_base_layout,
                    under);
            // One update per widget id, each carrying that widget's own base image and click
            // intents.
            manager.updateAppWidget(widgetId, updateViews);

        }
    }

    /**
     * On a new thread, waits five seconds and then pushes a layout with the NEW badge hidden to
     * every widget in the control table. An interrupt during the wait is logged, and nothing is
     * hidden.
     */
    private void hideNewIcon() {

        Log.d(TAG, "hideNewIcon: ");

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Thread.sleep(5000);
                    AppWidgetManager manager = AppWidgetManager
                            .getInstance(mContext);
                    RemoteViews updateViews = new RemoteViews(getPackageName(),
                            R.layout.search_widget);
                    List<TableControlInfo> controlInfo = AsDbAccess
                            .getControlInfo(mContext);
                    int newIconId = R.id.search_widget_batch_icon_new;

                    // Only the badge visibility is set on this fresh RemoteViews, and that same
                    // object is sent to each widget id in the loop.
                    updateViews.setViewVisibility(newIconId, View.GONE);

                    for (int i = 0; i < controlInfo.size(); i++) {
                        int widgetId = controlInfo.get(i).mWidgetId;

                        Log.v(TAG,
                                "hideNewIcon: mWidgetId "
                                        + controlInfo.get(i).mWidgetId);

                        manager.updateAppWidget(widgetId, updateViews);

                    }

                } catch (InterruptedException e) {

                    Log.e(TAG, "hideNewIcon: " + e);
                }

            }

        }).start();

    }

    /**
     * Decodes data with default options and scales it through AsUtils.createScale to width by
     * height. data must be non-null, since its length is read before decoding. Both the decoded
     * and the scaled bitmap go into mBitmapArray, so the result is recycled at the next start and
     * must not be used after it.
     */
    private Bitmap getBitmapData(byte[] data, int width, int height) {

        Bitmap create = null;
        Bitmap decodeBase = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        decodeBase = BitmapFactory.decodeByteArray(data, 0, data.length,
                options);

        create = AsUtils.createScale(mContext, decodeBase, width, height);
        mBitmapArray.add(decodeBase);
        mBitmapArray.add(create);

        return create;
    }

    /**
     * Acts only for mType icon_tap or icon_new and otherwise returns null. With widget data
     * present and AsUtils.checkWidgetIconEnable() true, the pressed badge comes from the bundled
     * press drawable when no batch row exists. It comes from the batch's pressed icon when there
     * is no full-width pressed image. A full-width pressed image was already returned by
     * getPressData as pressData, so the result here stays null in that case.
     */
    private Bitmap getIconPressData(TableWidgetDataInfo widgetInfo,
            TableBatchController batchControl, TableBatchDataInfo batchInfo) {

        Log.d(TAG, "getIconPressData :");

        Bitmap create = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        if ("icon_tap" == mType) {

            // TAP 画像取得（条件：設定されているサーチバーが無い場合は、端末にあるファイルから取得）
            if (null != widgetInfo && AsUtils.checkWidgetIconEnable()) {

                if (null == batchInfo) {

                    Bitmap decodeBase = BitmapFactory.decodeResource(
                            mContext.getResources(),
                            R.drawable.widget_batch_icon_tap_press, options);
                    create = AsUtils.createScale(mContext, decodeBase,
                            Constants.WIDGET_ICON_WIDTH, Constants.WIDGET_ICON_HEIGHT);
                    mBitmapArray.add(decodeBase);
                    mBitmapArray.add(create);

                } else if (null == batchInfo.mTapBatchPress
                        && null != batchInfo.mTapIconBatchPress) {

                    create = getBitmapData(batchInfo.mTapIconBatchPress,
                            Constants.WIDGET_ICON_WIDTH, Constants.WIDGET_ICON_HEIGHT);

                }

            }

            // Runs even when no image is made, so any TAP badge click clears the status to NONE
            // with the current time.
            TableBatchController controller = new TableBatchController(
                    Constants.BATCH_STATUS_NONE, AsUtils.getCurrentTimeSec(), 0, "", "");
            AsDbAccess.updateBatchController(mContext, controller);

        } else if ("icon_new" == mType) {

            // NEW 画像取得（条件：設定されているサーチバーが無い場合は、端末にあるファイルから取得）

            if (null != widgetInfo && AsUtils.checkWidgetIconEnable()) {

                if (null == batchInfo) {

                    Bitmap decodeBase = BitmapFactory.decodeResource(
                            mContext.getResources(),
                            R.drawable.widget_batch_icon_new_press, options);
                    create = AsUtils.createScale(mContext, decodeBase,
                            Constants.WIDGET_ICON_WIDTH, Constants.WIDGET_ICON_HEIGHT);
                    mBitmapArray.add(decodeBase);
                    mBitmapArray.add(create);

                } else if (null == batchInfo.mNewBatchPress
                        && null != batchInfo.mNewIconBatchPress) {

                    create = getBitmapData(batchInfo.mNewIconBatchPress,
                            Constants.WIDGET_ICON_WIDTH, Constants.WIDGET_ICON_HEIGHT);

                }

            }

            // Same reset as for the TAP badge: any NEW badge click returns the status to NONE.
            TableBatchController controller = new TableBatchController(
                    Constants.BATCH_STATUS_NONE, AsUtils.getCurrentTimeSec(), 0, "", "");
            AsDbAccess.updateBatchController(mContext, controller);
        }

        return create;
    }

    /**
     * Maps the click action to mType and returns the pressed image bytes. The actions are distinct
     * strings, so at most one block runs. An unknown or null action returns null and leaves mType
     * null. Pressed images are chosen only when widget data exists and
     * AsUtils.checkWidgetIconEnable() holds.
     */
    private byte[] getPressData(String action, TableWidgetDataInfo widgetInfo,
            TableBatchController batchControl, TableBatchDataInfo batchInfo) {
        byte[] pressData = null;

        if (ACTION_SEARCH_WIDGET_BASE.equals(action)) {

            mType = "search";

            // ベースアイコン スタート押下時アイコン切替
            if (null != widgetInfo && AsUtils.checkWidgetIconEnable()) {

                pressData = widgetInfo.mBasePress;

            }
        }

        if (ACTION_SEARCH_WIDGET_ICON.equals(action)) {

            mType = "icon";

            /* アイコン スタート押下時アイコン切替 */
            if (null != widgetInfo && AsUtils.checkWidgetIconEnable()) {

                pressData = widgetInfo.mIconPress;
            }
        }

        if (ACTION_SEARCH_WIDGET_VOICE.equals(action)) {
            mType = "mike";

            // マイクアイコン スタート押下時アイコン切替
            if (null != widgetInfo && AsUtils.checkWidgetIconEnable()) {

                pressData = widgetInfo.mMikePress;
            }
        }

        /** バッチ対応：TAPの場合 */
        if (ACTION_SEARCH_WIDGET_TAP.equals(action)) {
            // The full-width pressed TAP image is used only while the status is still TAP and the
            // batch row has one. Otherwise the widget's plain icon press image is used.
            mType = "icon_tap";

            // TAP アイコン スタート押下時アイコン切替

            if (null != widgetInfo) {

                if (AsUtils.checkWidgetIconEnable()) {

                    if (null != batchControl
                            && Constants.BATCH_STATUS_TAP == batchControl.mBatchStatus) {

                        if (null != batchInfo && null != batchInfo.mTapBatchPress) {
                            pressData = batchInfo.mTapBatchPress;
                        } else {
                            pressData = widgetInfo.mIconPress;
                        }
                    } else {
                        pressData = widgetInfo.mIconPress;
                    }
                }

                // Sent whenever widget data exists, even when pressed icons are disabled; the NEW
                // branch below sends no click event.
                EasyTracker easyTracker = EasyTracker
                        .getInstance(mContext);
                easyTracker.send(MapBuilder
                        .createEvent("dress-up", "batch_tap", "TAP", null)
                        .build());
            }
        }

        /** バッチ対応：NEWの場合 */
        if (ACTION_SEARCH_WIDGET_NEW.equals(action)) {
            // The full-width pressed NEW image is used only while the status is NEW and the batch
            // row has one. Otherwise the widget's icon press image is used.
            mType = "icon_new";

            // NEW アイコン スタート押下時アイコン切替

            if (null != widgetInfo && AsUtils.checkWidgetIconEnable()) {

                if (null != batchControl
                        && Constants.BATCH_STATUS_NEW == batchControl.mBatchStatus) {

                    if (null != batchInfo && null != batchInfo.mNewBatchPress) {
                        pressData = batchInfo.mNewBatchPress;
                    } else {
                        pressData = widgetInfo.mIconPress;
                    }
                } else {
                    pressData = widgetInfo.mIconPress;
                }
            }
        }

        return pressData;
    }

    /**
     * Removes one widget's data and then stops the service. The provider's setup and batch rows
     * are deleted only when exactly one widget id uses that provider. With two widgets on the same
     * provider the count is 2, so only this widget's control row and search history go, and the
     * other widget keeps its images.
     */
    private void stopService(String provider, int widgetId, Intent intent) {

        Log.d(TAG, "stopService : delete widget WidgetId is " + widgetId);

        int count = AsDbAccess.getWidgetIdCount(mContext, provider);

        if (1 == count) {
            AsDbAccess.deleteSetupWidgetInfo(mContext, provider);
            AsDbAccess.deleteSetupBatchWidgetInfo(mContext, provider);
        }

        AsDbAccess.deleteControlInfo(mContext, widgetId);
        AsDbAccess.deleteSearchHistoryAll(mContext, widgetId);

        // Calls the inherited stopService(Intent) with the incoming intent; the private method
        // here takes three arguments, so this does not call itself.
        this.stopService(intent);
    }

    /**
     * On the first start this creates the list. On later starts it recycles every bitmap kept from
     * the previous start and empties the list. Recycling happens only here, so each bitmap stays
     * usable from its creation until the next start.
     */
    private void clearBitmap() {

        if (null == mBitmapArray) {

            mBitmapArray = new ArrayList<Bitmap>();

        } else {

            if (mBitmapArray.size() > 0) {

                for (int i = 0; i < mBitmapArray.size(); i++) {

                    Bitmap bitmap = mBitmapArray.get(i);
                    bitmap.recycle();
                }
                mBitmapArray.clear();
            }
        }
    }

    /**
     * Redraws the widget's default base using the click intents the caller already set. It hides
     * both badges when the status is NONE and pushes the result. If the status is NEW, it then
     * draws the NEW badge on every widget through showNewIcon. That method is synchronized on the
     * same object, and the lock is reentrant, so calling it while onStartCommand holds the lock
     * does not block.
     */
    private void updateWidget(int widgetId, String provider,
            RemoteViews updateViews, String action) {

        Log.d(TAG, "updateWidget : widgetId is " + widgetId);

        TableWidgetDataInfo widgetInfo = AsDbAccess
                .getSetupWidgetInfo(mContext, provider);

        // The caller passes a non-null provider; if no setup row is found, widgetInfo is null and
        // the next line reads mBaseDefault from it.
        Bitmap under = getBitmapData(widgetInfo.mBaseDefault,
                Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

        updateViews.setImageViewBitmap(R.id.search_widget_base_layout, under);

        TableBatchController batchController = AsDbAccess
                .getBatchController(mContext);

        Log.v(TAG, "updateWidget : mBatchStatus "
                + (null != batchController ? batchController.mBatchStatus : null));

        if (null != batchController) {
            if (Constants.BATCH_STATUS_NONE == batchController.mBatchStatus) {
                updateViews.setViewVisibility(
                        R.id.search_widget_batch_icon_tap, View.GONE);
                updateViews.setViewVisibility(
                        R.id.search_widget_batch_icon_new, View.GONE);
            }
        }

        // Pushed before the NEW pass, so the widget shows its plain base even when showNewIcon
        // then finds no batch data.
        mManager.updateAppWidget(widgetId, updateViews);

        Log.v(TAG, "updateWidget : call updateAppWidget()");

        if (null != batchController) {

            if (Constants.BATCH_STATUS_NEW == batchController.mBatchStatus) {

                /** NEWアイコンを表示する。 */
                showNewIcon(mManager, updateViews);

            }
        }
    }

    /**
     * Attaches five click PendingIntents for one widget, each sent through
     * PendingIntent.getService with an action that getPressData recognizes. All five use widgetId
     * as the request code. They stay distinct because their actions differ, and two widgets get
     * separate ones because their ids differ. FLAG_UPDATE_CURRENT refreshes the widget id extra on
     * an existing match.
     */
    private void setViewIntent(int widgetId, RemoteViews updateViews) {

        Log.d(TAG, "setViewIntent : widgetId is " + widgetId);

        Intent intent = new Intent();
        intent.setAction(ACTION_SEARCH_WIDGET_BASE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        PendingIntent pendingIntent = PendingIntent.getService(mContext,
                widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.search_widget_base_layout,
                pendingIntent);

        Intent iconIntent = new Intent();
        iconIntent.setAction(ACTION_SEARCH_WIDGET_ICON);
        iconIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        PendingIntent iconPending = PendingIntent.getService(mContext, widgetId,
                iconIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.search_widget_icon, iconPending);

        Intent mikeIntent = new Intent();
        mikeIntent.setAction(ACTION_SEARCH_WIDGET_VOICE);
        mikeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        PendingIntent mike = PendingIntent.getService(mContext, widgetId,
                mikeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.search_widget_mike_image, mike);

        Intent iTap = new Intent();
        iTap.setAction(ACTION_SEARCH_WIDGET_TAP);
        iTap.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        PendingIntent pTap = PendingIntent.getService(mContext, widgetId,
                iTap, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.search_widget_batch_icon_tap,
                pTap);

        Intent iNew = new Intent();
        iNew.setAction(ACTION_SEARCH_WIDGET_NEW);
        iNew.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        PendingIntent pNew = PendingIntent.getService(mContext, widgetId,
                iNew, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.search_widget_batch_icon_new,
                pNew);


    }

    /**
     * Launches AsBridgeActivity with the current mType as SearchType and the widget id.
     * FLAG_ACTIVITY_NEW_TASK is required because a Service is not an activity context. This
     * private one-argument method is distinct from the inherited startActivity(Intent) called
     * inside it.
     */
    private void startActivity(int widgetId) {

        Log.d(TAG, "startActivity : type is " + mType);

        Intent startIntent = new Intent(mContext, AsBridgeActivity.class);
        startIntent.putExtra("SearchType", mType);
        startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(startIntent);
    }

}
