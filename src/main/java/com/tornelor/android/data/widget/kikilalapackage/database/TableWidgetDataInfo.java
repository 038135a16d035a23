/*
 * Holds one widget data row: the provider name plus four image byte arrays for the default base
 * and for the pressed base, icon and mike, kept by reference.
 */
package com.tornelor.android.data.widget.kikilalapackage.database;

/** Table data class */
public class TableWidgetDataInfo {

	public String mProviderName;
	public byte[] mBaseDefault;
	public byte[] mBasePress;
	public byte[] mIconPress;
	public byte[] mMikePress;

	public TableWidgetDataInfo(String providerName, byte[] baseDefault, byte[] basePress, byte[] iconPress,
			byte[] mikePress) {
		mProviderName = providerName;
		mBaseDefault = baseDefault;
		mBasePress = basePress;
		mIconPress = iconPress;
		mMikePress = mikePress;
	}
}
