/*
 * Plain holder for one batch controller row: a batch status and its update time, and a server
 * update time, all as ints, plus the server register time and a new package name as strings. The
 * constructor sets the public fields in argument order.
 */
package com.tornelor.android.data.widget.kikilalapackage.database;

/** Table data class */
public class TableBatchController {

	public int mBatchStatus;
	public int mBatchStatusUpdateTime;
	public int mServerUpdateTime;
	public String mServerRegisterTime;
	public String mNewPackageName;

	public TableBatchController(int batchStatus, int batchStatusUpdateTime, int serverUpdatetime,
			String serverRegisterTime, String newPackageName) {
		mBatchStatus = batchStatus;
		mBatchStatusUpdateTime = batchStatusUpdateTime;
		mServerUpdateTime = serverUpdatetime;
		mServerRegisterTime = serverRegisterTime;
		mNewPackageName = newPackageName;
	}
}
