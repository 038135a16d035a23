package com.tornelor.android.data.widget.kikilalapackage;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsContentProviderTest {

    @Test
    public void themeQuerySeedsEightRows() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor c = cr.query(Uri.parse("content://com.tornelor.android.data.widget.kikilalapackage.aswidget/theme"),
                null, null, null, null);
        assertEquals(8, c.getCount());
        c.close();
    }
}
