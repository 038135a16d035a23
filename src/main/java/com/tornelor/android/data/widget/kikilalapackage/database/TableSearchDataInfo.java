/*
 * Holds one row of search screen data: the provider name, ref and search URL as strings, then
 * eleven byte arrays for the icons, the backgrounds and the search window states. The constructor
 * stores every argument in the order given and keeps the arrays by reference, so changes made
 * through a shared array show up here.
 */
package com.tornelor.android.data.widget.kikilalapackage.database;

/** Table data class */
public class TableSearchDataInfo {

	public String mProviderName;
	public String mRef;
	public String mSearchUrl;
	public byte[] mIcCharacter;
	public byte[] mIcMike;
	public byte[] mIcSearch;
	public byte[] mIcDelete;
	public byte[] mIcBackground;
	public byte[] mIcBackgroundPress;
	public byte[] mSearchBg;
	public byte[] mHistoryBg;
	public byte[] mSearchWindow;
	public byte[] mSearchWindowFocus;
	public byte[] mSearchWindowPress;

	public TableSearchDataInfo(String providerName, String ref, String searchUrl, byte[] icCharacter, byte[] icMike,
			byte[] icSearch, byte[] icDelete, byte[] icBackground, byte[] icBackgroundPress, byte[] searchBg,
			byte[] historyBg, byte[] searchWindow, byte[] searchWindowFocus, byte[] searchWindowPress) {
		mProviderName = providerName;
		mRef = ref;
		mSearchUrl = searchUrl;
		mIcCharacter = icCharacter;
		mIcMike = icMike;
		mIcSearch= icSearch;
		mIcDelete = icDelete;
		mIcBackground = icBackground;
		mIcBackgroundPress = icBackgroundPress;
		mSearchBg = searchBg;
		mHistoryBg = historyBg;
		mSearchWindow = searchWindow;
		mSearchWindowFocus = searchWindowFocus;
		mSearchWindowPress = searchWindowPress;
	}

}
