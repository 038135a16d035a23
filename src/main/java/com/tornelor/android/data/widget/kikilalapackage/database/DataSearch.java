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
	public int mTextFiledDefault;
	public int mTextFiledFocus;
	public int mTextFiledPress;

	/** Search History color data resource ID */
	public int mHistoryBg;

	/**
	 * historyBg comes before the input field images; the argument order does not follow the field
	 * order.
	 */
	public DataSearch(String ref, String url, int logo, int mike, int search, int delete, int btnDefalut, int btnPress, int screenBase,
			int historyBg, int filedDefalut, int filedFocus, int filedPress) {
		mRef = ref;
		mUrl = url;
		mIcLogoResId = logo;
		mIcMikeResId = mike;
		mIcSearchResId = search;
		mIcDeleteResId = delete;
		mBtnDefault = btnDefalut;
		mBtnPress = btnPress;
		mScreenBase = screenBase;
		mHistoryBg = historyBg;
		mTextFiledDefault = filedDefalut;
		mTextFiledFocus = filedFocus;
		mTextFiledPress = filedPress;
	}
}
