/*
 * Plain holder of four int resource ids, which the constructor sets in argument order into public
 * mutable fields.
 */
package com.tornelor.android.data.widget.kikilalapackage.database;

/**
 * Widget information
 */
public class DataWidget {

	/** resource ID */
	public int mDefaultResId;
	public int mBasePressResId;
	public int mIconPressResId;
	public int mMikePressResId;

	public DataWidget(int defResId, int bsPrResId, int inPrResId, int mikePrResId) {
		mDefaultResId = defResId;
		mBasePressResId = bsPrResId;
		mIconPressResId = inPrResId;
		mMikePressResId = mikePrResId;
	}

}
