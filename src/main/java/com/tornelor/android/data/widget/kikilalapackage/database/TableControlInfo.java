/*
 * Holds one control row that links an int widget id to two provider names, a base one and a set
 * one, as public fields.
 */
package com.tornelor.android.data.widget.kikilalapackage.database;

/** Table data class */
public class TableControlInfo {

	public int mWidgetId;
	public String mProviderNameBase;
	public String mProviderNameSet;

	public TableControlInfo(int widgetId, String providerNameBase, String providerNameSet) {
		mWidgetId = widgetId;
		mProviderNameBase = providerNameBase;
		mProviderNameSet = providerNameSet;
	}

}
