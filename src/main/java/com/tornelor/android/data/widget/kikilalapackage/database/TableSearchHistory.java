/*
 * Holds one search history row: its int row id, the searched word and an int date-time value.
 */
package com.tornelor.android.data.widget.kikilalapackage.database;

/** Table data class */
public class TableSearchHistory {

	public int mRowId;
	public String mWord;
	public int mDateTime;

	public TableSearchHistory(int rowId, String word, int dateTime) {
		mRowId = rowId;
		mWord = word;
		mDateTime = dateTime;
	}

}
