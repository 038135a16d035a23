/*
 * Holds one row of widget batch image data, keyed by provider name. There are eight byte arrays:
 * tap and new images, each with a pressed variant, in both plain and icon forms. The constructor
 * stores the array references as given, so a caller sharing an array sees later changes.
 */
package com.tornelor.android.data.widget.kikilalapackage.database;

/** Table data class */
public class TableBatchDataInfo {

	public String mProviderName;
	public byte[] mTapBatch;
	public byte[] mTapBatchPress;
	public byte[] mNewBatch;
	public byte[] mNewBatchPress;
	public byte[] mTapIconBatch;
	public byte[] mTapIconBatchPress;
	public byte[] mNewIconBatch;
	public byte[] mNewIconBatchPress;

	public TableBatchDataInfo(String providerName, byte[] tapBatch, byte[] tapBatchPress,
			byte[] newBatch, byte[] newBatchPress, byte[] tapIconBatch, byte[] tapIconBatchPress,
			byte[] newIconBatch, byte[] newIconBatchPress) {
		mProviderName = providerName;
		mTapBatch = tapBatch;
		mTapBatchPress = tapBatchPress;
		mNewBatch = newBatch;
		mNewBatchPress = newBatchPress;
		mTapIconBatch = tapIconBatch;
		mTapIconBatchPress = tapIconBatchPress;
		mNewIconBatch = newIconBatch;
		mNewIconBatchPress = newIconBatchPress;
	}

}
