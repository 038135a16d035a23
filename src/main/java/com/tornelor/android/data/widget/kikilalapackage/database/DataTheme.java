package com.tornelor.android.data.widget.kikilalapackage.database;

/**
 * Theme Information
 */
public class DataTheme {

	/** RefID */
	public String mRef;

	/** title */
	public String mTitle;

	/** resources ID */
	public int mDataId;

	/** preview resources ID */
	public int mPreviewResId;

	/**
	 * The preview resource ID comes before the title, unlike the field order.
	 */
	public DataTheme(String ref, int prResId, String title, int dataId) {
		mRef = ref;
		mPreviewResId = prResId;
		mTitle = title;
		mDataId = dataId;
	}
}
