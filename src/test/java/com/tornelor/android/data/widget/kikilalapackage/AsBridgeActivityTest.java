package com.tornelor.android.data.widget.kikilalapackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tornelor.android.data.widget.kikilalapackage.util.Constants;
import com.tornelor.android.data.widget.kikilalapackage.widget.AsWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AsBridgeActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void launcherWithoutCompanionAsksForTheInstall() {
        Activity bridge = launch(new Intent(Intent.ACTION_MAIN));
        assertNotNull(bridge.findViewById(R.id.install_layout));

        bridge.findViewById(R.id.install_image_ok).performClick();

        Intent market = shadowOf(bridge).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse(mContext.getString(R.string.no_install_marketurl)), market.getData());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void launcherSeedsDataFirstThenOpensSearch() throws Exception {
        Companion.install(mContext);
        Activity bridge = launch(new Intent(Intent.ACTION_MAIN));
        ShadowActivity.IntentForResult create = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(AsCreateDataActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(Constants.REQUEST_CODE_SEARCH, create.requestCode);

        shadowOf(bridge).receiveResult(create.intent, Activity.RESULT_OK, seed(create.intent));

        Intent search = shadowOf(bridge).getNextStartedActivity();
        assertCompanion(R.string.themewidget_search_name, search);
        assertEquals(Intent.ACTION_MAIN, search.getAction());
        assertTrue(bridge.isFinishing());

        // Seeded now: the next launch goes straight to the search screen.
        Activity again = launch(new Intent(Intent.ACTION_MAIN));
        Intent direct = shadowOf(again).getNextStartedActivity();
        assertCompanion(R.string.themewidget_search_name, direct);
        assertEquals(Intent.ACTION_MAIN, direct.getAction());
    }

    @Test
    public void configureSeedsOpensSettingsAndStartsTheWidget() throws Exception {
        Companion.install(mContext);
        Activity bridge = launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
        ShadowActivity.IntentForResult create = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(AsCreateDataActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(Constants.REQUEST_CODE_CONFIGURE, create.requestCode);
        shadowOf(bridge).receiveResult(create.intent, Activity.RESULT_OK, seed(create.intent));

        ShadowActivity.IntentForResult settings = shadowOf(bridge).getNextStartedActivityForResult();
        assertCompanion(R.string.themewidget_setting_name, settings.intent);
        assertEquals(5, settings.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        shadowOf(bridge).receiveResult(settings.intent, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(bridge).getResultCode());
        assertEquals(5, shadowOf(bridge).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AsWidgetService.class.getName(), service.getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, service.getAction());
        assertEquals(5, service.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertFalse(service.getBooleanExtra("StopService", true));
        assertTrue(bridge.isFinishing());

        // A cancelled settings screen just ends the bridge.
        Activity cancelled = launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 6));
        settings = shadowOf(cancelled).getNextStartedActivityForResult();
        shadowOf(cancelled).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void serviceRequestsOpenSettingsForIconsAndSearchOtherwise() {
        Companion.install(mContext);
        Companion.readSeededData(mContext);
        for (String type : new String[] { "icon", "icon_tap", "icon_new" }) {
            Activity bridge = launch(fromService(type));
            ShadowActivity.IntentForResult settings = shadowOf(bridge).getNextStartedActivityForResult();
            assertCompanion(R.string.themewidget_setting_name, settings.intent);
            assertEquals(Constants.REQUEST_CODE_SETTING, settings.requestCode);
            assertEquals(type, settings.intent.getStringExtra("SearchType"));
        }
        for (String type : new String[] { "search", "mike", null }) {
            Activity bridge = launch(fromService(type));
            Intent search = shadowOf(bridge).getNextStartedActivity();
            assertCompanion(R.string.themewidget_search_name, search);
            assertEquals(type, search.getStringExtra("SearchType"));
            assertEquals(9, search.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            assertTrue(bridge.isFinishing());
        }
    }

    private Intent fromService(String type) {
        return new Intent().putExtra("SearchType", type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9);
    }

    private Activity launch(Intent intent) {
        intent.setClass(mContext, AsBridgeActivity.class);
        return Robolectric.buildActivity(AsBridgeActivity.class, intent).setup().get();
    }

    /** Runs the seeding screen on the intent the bridge gave it and returns its result data. */
    private Intent seed(Intent create) throws Exception {
        final ActivityController<AsCreateDataActivity> controller =
                Robolectric.buildActivity(AsCreateDataActivity.class, create);
        WorkerThreads.runAndJoin(new Runnable() {
            public void run() {
                controller.setup();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.get()).getResultIntent();
    }

    private void assertCompanion(int nameId, Intent intent) {
        assertEquals(mContext.getString(R.string.themewidget_packagename), intent.getComponent().getPackageName());
        assertEquals(mContext.getString(nameId), intent.getComponent().getClassName());
        assertEquals(mContext.getString(R.string.ref), intent.getStringExtra("Ref"));
        assertEquals(mContext.getPackageName() + ".aswidget/", intent.getStringExtra("ProviderBase"));
    }
}
