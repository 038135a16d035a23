package com.tornelor.android.data.widget.kikilalapackage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.tornelor.android.data.widget.kikilalapackage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AsUtilsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void headersCarryTheDeviceAndOneFieldByType() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        Map<String, String> recommend = AsUtils.setHttpHeader(mContext, Constants.HEADER_TYPE_RECOMMEND,
                "r", "a,b");
        assertEquals("r", recommend.get("ref"));
        assertEquals(Build.MODEL, recommend.get("devicename"));
        assertEquals(Build.VERSION.RELEASE, recommend.get("os"));
        assertTrue(recommend.get("displaysize").matches("\\d+x\\d+"));
        assertEquals(Locale.getDefault().getLanguage(), recommend.get("lang"));
        assertEquals("1.0", recommend.get("appversion"));
        assertEquals("a,b", recommend.get("install"));
        assertFalse(recommend.containsKey("homeapp"));

        Map<String, String> instruct = AsUtils.setHttpHeader(mContext, Constants.HEADER_TYPE_INSTRUCT,
                "r", "a,b");
        assertEquals("com.example.home", instruct.get("homeapp"));
        assertFalse(instruct.containsKey("install"));
    }

    @Test
    public void morethemeUrlAppendsTheParameters() throws Exception {
        String uri = AsUtils.setMorethemeAccessParameters(mContext, "r", "a,b").toString();
        String expected = Pattern.quote(mContext.getString(R.string.moretheme_url) + "ref=r&devicename="
                + URLEncoder.encode(Build.MODEL, "UTF-8") + "&os=" + Build.VERSION.RELEASE)
                + "&displaysize=\\d+x\\d+" + Pattern.quote("&lang=" + Locale.getDefault().getLanguage()
                + "&appversion=1.0&install=a,b");
        assertTrue(uri, uri.matches(expected));
    }
}
