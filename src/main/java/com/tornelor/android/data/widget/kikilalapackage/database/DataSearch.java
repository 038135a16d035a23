package com.tornelor.android.data.widget.kikilalapackage.database;

/**
 * Search Information
 */
public class DataSearch {

	/** RefID */
	public String mRef;

	/** character acquisition URL */
	public String mUrl;

	/** Search for resource ID */
	public int mIcLogoResId;
	/**
	 * Drawable resource IDs for the microphone, search and delete icons, next to the logo.
	 */
	public int mIcMikeResId;
	public int mIcSearchResId;
	public int mIcDeleteResId;

	/** screen color data resource ID */
	public int mBtnDefault;
	public int mBtnPress;
	public int mScreenBase;

	/** input field color data resource ID */
	public int mTextFieldDefault;
	public int mTextFieldFocus;
	public int mTextFieldPress;

	/** Search History color data resource ID */
	public int mHistoryBg;

	/**
	 * historyBg comes before the input field images; the argument order does not follow the field
	 * order.
	 */
	public DataSearch(String ref, String url, int logo, int mike, int search, int delete, int btnDefault, int btnPress, int screenBase,
			int historyBg, int fieldDefault, int fieldFocus, int fieldPress) {
		mRef = ref;
		mUrl = url;
		mIcLogoResId = logo;
		mIcMikeResId = mike;
		mIcSearchResId = search;
		mIcDeleteResId = delete;
		mBtnDefault = btnDefault;
		mBtnPress = btnPress;
		mScreenBase = screenBase;
		mHistoryBg = historyBg;
		mTextFieldDefault = fieldDefault;
		mTextFieldFocus = fieldFocus;
		mTextFieldPress = fieldPress;
	}
}
