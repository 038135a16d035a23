package com.tornelor.android.data.widget.kikilalapackage.database;

/** Table data class */
public class TableSearchHistory {

	public int mRowId;
	public String mWord;
	public int mDateTime;

	/**
	 * rawId is stored as mRowId.
	 */
	public TableSearchHistory(int rawId, String word, int dateTime) {
		mRowId = rawId;
		mWord = word;
		mDateTime = dateTime;
	}

}
