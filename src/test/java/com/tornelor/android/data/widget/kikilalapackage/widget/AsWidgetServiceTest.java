package com.tornelor.android.data.widget.kikilalapackage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.sun.net.httpserver.HttpServer;
import com.tornelor.android.data.widget.kikilalapackage.AsBridgeActivity;
import com.tornelor.android.data.widget.kikilalapackage.Companion;
import com.tornelor.android.data.widget.kikilalapackage.R;
import com.tornelor.android.data.widget.kikilalapackage.WorkerThreads;
import com.tornelor.android.data.widget.kikilalapackage.database.AsDbAccess;
import com.tornelor.android.data.widget.kikilalapackage.database.TableBatchController;
import com.tornelor.android.data.widget.kikilalapackage.util.AsUtils;

import newwidget.NewWidgetServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AsWidgetServiceTest.RecordingAppWidgetManager.class)
public class AsWidgetServiceTest {

    private static final String ACTION = AsWidgetProvider.class.getName() + ".ACTION_SEARCH_WIDGET_";
    private static final String PROVIDER = "content://com.tornelor.android.data.widget.kikilalapackage.aswidget/";

    /**
     * The home screen, keeping the centre colour of every base image pushed to it. Like Android's
     * widget service, it parcels each update, counting those that fail on a recycled bitmap, and
     * ignores updates for ids that it does not hold; a worker thread's first update can be held
     * until the main thread has run a command (sMainDone); a tap on a widget starts
     * the service that its PendingIntent's implicit intent resolves to, as Android does for apps
     * that target SDK 17.
     */
    @Implements(AppWidgetManager.class)
    public static class RecordingAppWidgetManager extends ShadowAppWidgetManager {
        static final List<Integer> sBasePixels = new ArrayList<Integer>();
        static int sRecycledSends;
        static CountDownLatch sWorkerHeld;
        static CountDownLatch sMainDone;

        private static final RemoteViews.InteractionHandler TAPS = (view, pendingIntent, response) -> {
            Intent tap = shadowOf(pendingIntent).getSavedIntent();
            ServiceInfo service = view.getContext().getPackageManager().resolveService(tap, 0).serviceInfo;
            view.getContext().startService(new Intent(tap).setClassName(service.packageName, service.name));
            return true;
        };

        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            Parcel parcel = Parcel.obtain();
            try {
                views.writeToParcel(parcel, 0);
            } catch (IllegalStateException e) {
                sRecycledSends++;
            } finally {
                parcel.recycle();
            }
            for (int held : getAppWidgetIds(new ComponentName(RuntimeEnvironment.getApplication(),
                    AsWidgetProvider.class))) {
                if (held == appWidgetId) {
                    super.updateAppWidget(appWidgetId, views);
                    views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId), TAPS);
                    sBasePixels.add(centre(((BitmapDrawable) ((ImageView) getViewFor(appWidgetId)
                            .findViewById(R.id.search_widget_base_layout)).getDrawable()).getBitmap()));
                }
            }
            if (Looper.getMainLooper().getThread() != Thread.currentThread() && sWorkerHeld.getCount() > 0) {
                sWorkerHeld.countDown();
                try {
                    sMainDone.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private final Application mContext = RuntimeEnvironment.getApplication();
    private final AppWidgetManager mManager = AppWidgetManager.getInstance(mContext);

    @Before
    public void seed() {
        RecordingAppWidgetManager.sBasePixels.clear();
        RecordingAppWidgetManager.sRecycledSends = 0;
        RecordingAppWidgetManager.sWorkerHeld = new CountDownLatch(0);
        Companion.readSeededData(mContext);
    }

    @Test
    public void updateDrawsTheSetupBaseHidesBadgesAndSetsClicks() throws Exception {
        int id = configuredWidget();
        run(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(View.VISIBLE, view(id, R.id.search_widget_batch_icon_tap).getVisibility());
        int now = AsUtils.getCurrentTimeSec();
        AsDbAccess.updateBatchController(mContext, new TableBatchController(0, now, now, "", ""));

        shadowOf(mManager).getAppWidgetProviderFor(id).onReceive(mContext,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
        Intent service = shadowOf(mContext).getNextStartedService();
        assertEquals(AsWidgetService.class.getName(), service.getComponent().getClassName());
        assertFalse(service.getBooleanExtra("StopService", true));
        run(service);

        assertEquals(setupPixel("base_default"), centre(bitmap(id, R.id.search_widget_base_layout)));
        assertEquals(View.GONE, view(id, R.id.search_widget_batch_icon_tap).getVisibility());
        assertEquals(View.GONE, view(id, R.id.search_widget_batch_icon_new).getVisibility());
        int[] views = { R.id.search_widget_base_layout, R.id.search_widget_icon, R.id.search_widget_mike_image,
                R.id.search_widget_batch_icon_tap, R.id.search_widget_batch_icon_new };
        String[] actions = { "BASE", "ICON", "VOICE", "TAP", "NEW" };
        for (int i = 0; i < views.length; i++) {
            view(id, views[i]).performClick();
            Intent click = shadowOf(mContext).getNextStartedService();
            assertEquals(ACTION + actions[i], click.getAction());
            assertEquals(id, click.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
    }

    @Test
    public void aNewReleaseOfAnotherPackageShowsNewOnEveryWidget() throws Exception {
        int first = configuredWidget();
        int second = configuredWidget();
        AsDbAccess.updateBatchController(mContext, new TableBatchController(0, 0, 1, "", ""));
        updateWithServer(first, "2026-11-01 09:00:00", "com.example.older", "2026-12-01 09:00:00", "com.example.next");

        TableBatchController stored = AsDbAccess.getBatchController(mContext);
        assertEquals(2, stored.mBatchStatus);
        assertEquals("2026-12-01 09:00:00", stored.mServerRegisterTime);
        assertEquals("com.example.next", stored.mNewPackageName);
        assertEquals(View.VISIBLE, view(first, R.id.search_widget_batch_icon_new).getVisibility());
        assertEquals(View.VISIBLE, view(second, R.id.search_widget_batch_icon_new).getVisibility());
    }

    @Test
    public void aCommandWhileNewIsDrawnLeavesItsBitmapsUnrecycled() throws Exception {
        final int first = configuredWidget();
        configuredWidget();
        AsDbAccess.updateBatchController(mContext, new TableBatchController(0, 0, 1, "", ""));
        RecordingAppWidgetManager.sWorkerHeld = new CountDownLatch(1);
        RecordingAppWidgetManager.sMainDone = new CountDownLatch(1);
        final ServiceController<AsWidgetService> service = Robolectric.buildService(AsWidgetService.class,
                update(first)).create();
        HttpServer server = NewWidgetServer.start(mContext.getString(R.string.new_widget_url),
                "2026-12-01 09:00:00", "com.example.next");
        try {
            WorkerThreads.runAndJoin(new Runnable() {
                public void run() {
                    service.startCommand(0, 1);
                    try {
                        assertTrue(RecordingAppWidgetManager.sWorkerHeld.await(10, TimeUnit.SECONDS));
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    service.withIntent(update(first)).startCommand(0, 2);
                    RecordingAppWidgetManager.sMainDone.countDown();
                }
            });
        } finally {
            server.stop(0);
        }
        assertEquals(0, RecordingAppWidgetManager.sRecycledSends);
        assertEquals(View.VISIBLE, view(first, R.id.search_widget_batch_icon_new).getVisibility());
    }

    @Test
    public void aKnownInstalledOrUnreachableReleaseShowsNoNewBadge() throws Exception {
        int id = configuredWidget();
        AsDbAccess.updateBatchController(mContext, new TableBatchController(0, 0, 1, "2026-12-01 09:00:00", "a.b"));
        updateWithServer(id, "2026-12-01 09:00:00", "a.b");
        assertEquals(1, AsDbAccess.getBatchController(mContext).mServerUpdateTime);

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(mContext.getPackageManager()).installPackage(installed);
        updateWithServer(id, "2026-12-10 09:00:00", "com.example.installed");
        TableBatchController stored = AsDbAccess.getBatchController(mContext);
        assertEquals(0, stored.mBatchStatus);
        assertEquals("2026-12-10 09:00:00", stored.mServerRegisterTime);
        assertTrue(stored.mServerUpdateTime > 1);
        assertEquals(View.GONE, view(id, R.id.search_widget_batch_icon_new).getVisibility());

        // No server answers: nothing is stored.
        AsDbAccess.updateBatchController(mContext, new TableBatchController(0, 0, 1, "", ""));
        run(update(id));
        stored = AsDbAccess.getBatchController(mContext);
        assertEquals(1, stored.mServerUpdateTime);
        assertEquals("2026-12-10 09:00:00", stored.mServerRegisterTime);
    }

    @Test
    public void configuringTheOnlyWidgetShowsTap() throws Exception {
        int id = configuredWidget();
        run(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

        assertEquals(View.VISIBLE, view(id, R.id.search_widget_batch_icon_tap).getVisibility());
        assertEquals(1, AsDbAccess.getBatchController(mContext).mBatchStatus);
    }

    @Test
    public void tapsShowThePressedImageAndOpenTheBridge() throws Exception {
        int id = configuredWidget();
        String[] actions = { "BASE", "ICON", "VOICE", "TAP", "NEW" };
        String[] types = { "search", "icon", "mike", "icon_tap", "icon_new" };
        String[] pressed = { "base_press", "icon_press", "mike_press", "icon_press", "icon_press" };
        int[] statusBefore = { 0, 0, 0, 1, 2 };
        for (int i = 0; i < actions.length; i++) {
            int now = AsUtils.getCurrentTimeSec();
            AsDbAccess.updateBatchController(mContext, new TableBatchController(statusBefore[i], now, now, "", ""));
            RecordingAppWidgetManager.sBasePixels.clear();
            run(new Intent(ACTION + actions[i]).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

            assertEquals(actions[i], setupPixel(pressed[i]), (int) RecordingAppWidgetManager.sBasePixels.get(0));
            Intent bridge = shadowOf(mContext).getNextStartedActivity();
            assertEquals(AsBridgeActivity.class.getName(), bridge.getComponent().getClassName());
            assertEquals(types[i], bridge.getStringExtra("SearchType"));
            assertEquals(id, bridge.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            assertEquals(0, AsDbAccess.getBatchController(mContext).mBatchStatus);
        }
        assertEquals(setupPixel("base_default"), centre(bitmap(id, R.id.search_widget_base_layout)));
    }

    @Test
    public void removalKeepsSetupRowsUntilTheProvidersLastWidget() throws Exception {
        int first = configuredWidget();
        int second = configuredWidget();
        for (int id : new int[] { first, second }) {
            ContentValues history = new ContentValues();
            history.put("widget_id", id);
            history.put("search_word", "word");
            mContext.getContentResolver().insert(Uri.parse(PROVIDER + "history"), history);
        }

        delete(first);
        assertEquals(0, count("control", "widget_id = " + first));
        assertEquals(0, count("history", "widget_id = " + first));
        assertEquals(1, count("history", "widget_id = " + second));
        assertEquals(1, count("setup_widget", null));
        assertEquals(1, count("setup_widget_batch_data_info", null));

        delete(second);
        assertEquals(0, count("control", null));
        assertEquals(0, count("setup_widget", null));
        assertEquals(0, count("setup_widget_batch_data_info", null));
    }

    private int configuredWidget() {
        int id = shadowOf(mManager).createWidget(AsWidgetProvider.class, R.layout.search_widget);
        Companion.configure(mContext, id);
        while (shadowOf(mContext).getNextStartedService() != null) {
            // the host's own update of the new widget is not under test here
        }
        return id;
    }

    private void delete(int id) throws Exception {
        shadowOf(mManager).getAppWidgetProviderFor(id).onReceive(mContext,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        Intent stop = shadowOf(mContext).getNextStartedService();
        assertTrue(stop.getBooleanExtra("StopService", false));
        run(stop);
    }

    private static Intent update(int id) {
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    private void updateWithServer(int id, String... releases) throws Exception {
        HttpServer server = NewWidgetServer.start(mContext.getString(R.string.new_widget_url), releases);
        try {
            run(update(id));
        } finally {
            server.stop(0);
        }
    }

    private void run(final Intent intent) throws Exception {
        WorkerThreads.runAndJoin(new Runnable() {
            public void run() {
                Robolectric.buildService(AsWidgetService.class, intent).create().startCommand(0, 1);
            }
        });
    }

    private View view(int id, int viewId) {
        return shadowOf(mManager).getViewFor(id).findViewById(viewId);
    }

    private Bitmap bitmap(int id, int viewId) {
        return ((BitmapDrawable) ((ImageView) view(id, viewId)).getDrawable()).getBitmap();
    }

    private int setupPixel(String column) {
        Cursor c = mContext.getContentResolver().query(Uri.parse(PROVIDER + "setup_widget"),
                new String[] { column }, null, null, null);
        c.moveToFirst();
        byte[] png = c.getBlob(0);
        c.close();
        return centre(BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    private int count(String path, String selection) {
        Cursor c = mContext.getContentResolver().query(Uri.parse(PROVIDER + path), null, selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
