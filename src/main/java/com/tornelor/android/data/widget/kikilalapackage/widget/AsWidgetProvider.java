/*
 * Forwards app widget lifecycle events to AsWidgetService, one start request per widget id.
 * onReceive handles an update broadcast by pushing a fresh search_widget layout to all named ids,
 * then hands the broadcast to the base class, which dispatches it to onUpdate or onDeleted.
 * onUpdate asks the service to refresh each id, and onDeleted asks it to stop for each removed id.
 */
package com.tornelor.android.data.widget.kikilalapackage.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.tornelor.android.data.widget.kikilalapackage.R;
import com.tornelor.android.data.widget.kikilalapackage.util.Log;

public class AsWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "AsWidgetProvider";

    /**
     * Each deleted id is sent to the service with a stop request.
     */
    public void onDeleted(Context context, int[] appWidgetIds) {
        // The first id is read for logging, so this assumes the array holds at least one entry.
        Log.d(TAG, "onDeleted : appWidgetIds[0] is " + appWidgetIds[0]);
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // A separate intent and startService call per id lets the service act on each widget
            // alone.
            Intent intent = new Intent(context, AsWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra("StopService", true); /* 通知WidgetService删除信息并退出 */
            context.startService(intent);
        }
    }

    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled : ");
        super.onDisabled(context);
    }

    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled : ");
        super.onEnabled(context);
    }

    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive : ");

        String action = intent.getAction();
        // Enabled and disabled broadcasts need no work here and fall through to the base class
        // call below.
        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // The update broadcast names its widgets in the id array extra.
            int[] appWidgetIds = intent.getIntArrayExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_IDS);
            /* update获取AppWidgetManager实例对象 */
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            /* 获取remote view对象实例 */
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.search_widget);
            Log.v(TAG, "onReceive : call updateAppWidget()");
            /* 通知窗口数据更新 */
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        }
        // This runs after the layout push, so an update broadcast first resets the views and then
        // reaches onUpdate, which starts the service for each id.
        super.onReceive(context, intent);
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        Log.d(TAG, "onUpdate : ");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            Log.v(TAG, "onUpdate : appWidgetId is " + appWidgetId);
            /* 创建intent */
            Intent intent = new Intent(context, AsWidgetService.class);
            /* 把窗口id 压入intent */
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // False here, unlike the true sent from onDeleted, marks the request as a normal
            // refresh.
            intent.putExtra("StopService", false); /* 通知WidgetService正常刷新 */
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.startService(intent);
        }
    }
}
