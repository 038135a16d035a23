package com.tornelor.android.data.widget.kikilalapackage;

/**
 * Holds the app's custom permission name as a constant for code use.
 */
public final class Manifest {
    public static final class permission {
        public static final String permission="com.tornelor.android.themewidget.permission";
    }
}
