/*
 * Reads, writes and seeds the rows of a widget's SQLite store: per-widget control rows,
 * per-provider widget and batch setup rows, search history, one batch-controller row, and default
 * theme, widget, search and batch image rows. Every method is static synchronized, so all calls
 * queue on the AsDbAccess class lock, and the seeders take that lock again when they call their
 * private row builders. The methods that take only a Context open their own database through
 * AsDbHelper and close the cursor and database in finally. On any exception they log it and return
 * null, 0 or nothing. The seeders, queryCount and deleteTable instead use a database passed in by
 * the caller and never close it; seeding runs only when queryCount reports too few rows.
 */
package com.tornelor.android.data.widget.kikilalapackage.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tornelor.android.data.widget.kikilalapackage.R;
import com.tornelor.android.data.widget.kikilalapackage.util.AsUtils;
import com.tornelor.android.data.widget.kikilalapackage.util.Constants;
import com.tornelor.android.data.widget.kikilalapackage.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AsDbAccess {

	/**
	 * Every log line also begins with the method name, so a message reads like "getProviderName :
	 * Widget Id is 5".
	 */
	private static final String TAG = "AsDbAccess";

	/**
	 * Removes all tbl_search_history rows for widgetId; no matching row is not an error, and the
	 * deleted-row count from delete is dropped, so callers cannot tell whether anything was
	 * removed.
	 */
	public static synchronized void deleteSearchHistoryAll(Context con, int widgetId) {
		SQLiteDatabase db = null;

		Log.d(TAG, "deleteSearchHistoryAll : widgetId is " + widgetId);

		try {
			db = new AsDbHelper(con).getReadableDatabase();

			// The id goes in as a selection argument, so String.valueOf(12) binds "12" and the
			// where clause text itself never changes.
			db.delete("tbl_search_history", "widget_id = ?",
					new String[] { String.valueOf(widgetId) });

		} catch (Exception e) {
			Log.e(TAG, "deleteSearchHistoryAll : Exception is " + e.getLocalizedMessage());
		} finally {
			if (db != null)
				db.close();
		}

	}

	/**
	 * Get Provider Name from Setup Control Info table.
	 * 
	 * @param con
	 *            The context
	 * @param widgetId
	 *            The Widget Id
	 * @return The name of provider set by user.
	 */
	public static synchronized String getProviderName(Context con, int widgetId) {

		String providerNameSet = null;
		Cursor c = null;
		SQLiteDatabase db = null;

		Log.d(TAG, "getProviderName : Widget Id is " + widgetId);

		try {
			db = new AsDbHelper(con).getReadableDatabase();

			// The projection is a clone, so the array held in Constants is not the one handed to
			// query.
			c = db.query("tbl_setup_control_info", Constants.COLUMN_SETUP_CONTROL.clone(),
					"widget_id = ?", new String[] { String.valueOf(widgetId) }, null,
					null, null);

			// Only the first matching row is read; if several rows share the widgetId the rest are
			// ignored, and with no match providerNameSet stays null.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				providerNameSet = c
						.getString(c.getColumnIndex("provider_name_set"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getProviderName : Exception is " + e.getLocalizedMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		// Null covers three cases: no row for the widget, a stored null, or a caught exception.
		return providerNameSet;
	}

	/**
	 * Get Widget Id count that set provider name by user.
	 * 
	 * @param con
	 * @param providerName
	 *            The provider name
	 * @return The count of providerName size in Control table.
	 */
	public static synchronized int getWidgetIdCount(Context con, String providerName) {
		Cursor c = null;
		SQLiteDatabase db = null;

		int count = 0;

		Log.d(TAG, "getWidgetIdCount : Provider name is " + providerName);

		try {
			db = new AsDbHelper(con).getReadableDatabase();

			// The count is the number of rows the full query returns, not a SQL count; three
			// widgets whose provider_name_set equals providerName give 3.
			c = db.query("tbl_setup_control_info", Constants.COLUMN_SETUP_CONTROL.clone(),
					"provider_name_set = ?", new String[] { providerName },
					null, null, null);

			if (c != null) {
				c.moveToFirst();
				count = c.getCount();
			}
		} catch (Exception e) {
			Log.e(TAG, "getWidgetIdCount : Exception is " + e.getLocalizedMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		// Zero means both "no widget uses this provider" and "the query failed"; the caller cannot
		// tell these apart.
		return count;
	}

	/**
	 * Get count of all Widget Ids in Control table.
	 * 
	 * @param con
	 * @return The count of Control table.
	 */
	public static synchronized int getWidgetIdCount(Context con) {
		Cursor c = null;
		SQLiteDatabase db = null;

		int count = 0;

		Log.d(TAG, "getWidgetIdCount : ");

		try {
			db = new AsDbHelper(con).getReadableDatabase();

			// With no selection every row of tbl_setup_control_info is returned, so the result
			// counts rows across all providers.
			c = db.query("tbl_setup_control_info", Constants.COLUMN_SETUP_CONTROL.clone(),
					null, null, null, null, null);

			if (c != null) {
				c.moveToFirst();
				count = c.getCount();
			}
		} catch (Exception e) {
			Log.e(TAG, "getWidgetIdCount : Exception is " + e.getLocalizedMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return count;
	}

	/**
	 * Delete the specific WidgetId row in Control Info table.
	 * 
	 * @param con
	 * @param widgetId
	 *            The widget Id of row.
	 */
	public static synchronized void deleteControlInfo(Context con, int widgetId) {
		SQLiteDatabase db = null;

		Log.d(TAG, "deleteControlInfo : Widget Id is " + widgetId);

		try {
			// The int id is joined into the where clause, as in "widget_id = 42", instead of
			// bound; an int holds no quotes, so the clause stays a plain numeric comparison.
			db = new AsDbHelper(con).getWritableDatabase();

			// Only the control row goes; search history rows for the same id are removed
			// separately by deleteSearchHistoryAll.
			db.delete("tbl_setup_control_info", "widget_id = " + widgetId,
					null);

		} catch (Exception e) {
			Log.e(TAG, "deleteControlInfo : Exception is " + e.getLocalizedMessage());
		} finally {
			if (db != null)
				db.close();
		}

	}

	/**
	 * Get the widget setup info of provider name.
	 * 
	 * @param con
	 *            The context
	 * @param provider
	 *            Provider name
	 * @return The TableWidgetDataInfo class
	 */
	public static synchronized TableWidgetDataInfo getSetupWidgetInfo(Context con, String provider) {

		TableWidgetDataInfo dataWidget = null;
		Cursor c = null;
		SQLiteDatabase db = null;

		Log.d(TAG, "getSetupWidgetInfo : Provider name is " + provider);

		try {
			db = new AsDbHelper(con).getReadableDatabase();

			// Rows are matched on provider_name in tbl_setup_widget_data_info, while control rows
			// use provider_name_set; the two are separate columns in separate tables.
			c = db.query("tbl_setup_widget_data_info",
					Constants.COLUMN_SETUP_WIDGET.clone(), "provider_name = ?",
					new String[] { provider }, null, null, null);

			// The cursor is handed over without a moveToFirst call, unlike getSetupBatchInfo. It
			// is closed in finally right after conversion, so the returned object must not rely on
			// the cursor staying open.
			if (c != null && c.getCount() > 0) {

				dataWidget = AsUtils.convertCursorToWidgetDataInfo(provider, c);

			}
		} catch (Exception e) {
			Log.e(TAG, "getSetupWidgetInfo : Exception is " + e.getLocalizedMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		// Null when no row matches the provider or when an exception was caught.
		return dataWidget;

	}

	/**
	 * Delete the specific widget info in Setup Widget Data Info table.
	 * 
	 * @param con
	 *            The context
	 * @param provider
	 *            Provider name
	 */
	public static synchronized void deleteSetupWidgetInfo(Context con, String provider) {
		SQLiteDatabase db = null;

		Log.d(TAG, "deleteSetupWidgetInfo : Provider name is " + provider);

		try {
			db = new AsDbHelper(con).getWritableDatabase();

			// Removes every widget setup row for this provider name; batch setup rows are left to
			// deleteSetupBatchWidgetInfo.
			db.delete("tbl_setup_widget_data_info",
					"provider_name = ?", new String[] { provider });

		} catch (Exception e) {
			Log.e(TAG, "deleteSetupWidgetInfo : Exception is " + e.getLocalizedMessage());
		} finally {
			if (db != null)
				db.close();
		}

	}

	/**
	 * Get Batch info of provider name in Setup Batch Data Info table.
	 * 
	 * @param con
	 *            The context
	 * @param provider
	 *            Provider name
	 * @return The TableBatchDataInfo class
	 */
	public static synchronized TableBatchDataInfo getSetupBatchInfo(Context con, String provider) {

		TableBatchDataInfo dataBatch = null;
		Cursor c = null;
		SQLiteDatabase db = null;

		Log.d(TAG, "getSetupBatchInfo : Provider name is " + provider);

		try {
			db = new AsDbHelper(con).getReadableDatabase();

			c = db.query("tbl_setup_widget_batch_data_info",
					Constants.COLUMN_SETUP_WIDGET_BATCH_DATA_INFO.clone(), "provider_name = ?",
					new String[] { provider }, null, null, null);

			if (c != null && c.getCount() > 0) {
				// Here the cursor is positioned on its first row before
				// AsUtils.convertCursorToBatchDataInfo reads it.
				c.moveToFirst();

				dataBatch = AsUtils.convertCursorToBatchDataInfo(provider, c);
			}
		} catch (Exception e) {
			Log.e(TAG, "getSetupBatchInfo : Exception is " + e.getLocalizedMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return dataBatch;

	}

	/**
	 * Delete the specific Batch info in Setup Batch Data Info table.
	 * 
	 * @param con
	 *            The context
	 * @param provider
	 *            Provider name
	 */
	public static synchronized void deleteSetupBatchWidgetInfo(Context con, String provider) {
		SQLiteDatabase db = null;

		Log.d(TAG, "deleteSetupBatchWidgetInfo : Provider name is " + provider);

		try {
			db = new AsDbHelper(con).getWritableDatabase();

			// Deletes from the batch setup table only; widget setup rows for the same provider
			// stay until deleteSetupWidgetInfo runs.
			db.delete("tbl_setup_widget_batch_data_info", "provider_name = ?",
					new String[] { provider });

		} catch (Exception e) {
			Log.e(TAG, "deleteSetupBatchWidgetInfo : Exception is " + e.getLocalizedMessage());
		} finally {
			if (db != null)
				db.close();
		}

	}

	/**
	 * Update the batch controller info.
	 * 
	 * @param con
	 *            The context
	 * @param batchTableClass
	 *            TableBatchController class
	 */
	public static synchronized void updateBatchController(Context con,
			TableBatchController batchTableClass) {

		SQLiteDatabase db = null;

		Log.d(TAG, "updateBatchController : ");

		ContentValues values = new ContentValues();

		try {
			db = new AsDbHelper(con).getWritableDatabase();

			// "1=1" counts every row in tbl_batch_controller on the same writable handle used for
			// the write below.
			int rowCount = queryCount(db, "tbl_batch_controller", "1=1", null);

			// Set the batch controller info.
			values.put("batch_status", batchTableClass.mBatchStatus);
			// Status and its update time are written in both branches; the other three fields are
			// handled differently per branch.
			values.put("status_update_time",
					batchTableClass.mBatchStatusUpdateTime);
			// Exactly one existing row takes the update path, which targets _id 1. Any other
			// count, including 0 or 2, takes the insert path.
			if (1 == rowCount) {

				// On update, a server time of 0 and an empty string mean "keep the stored value".
				// A caller passing status 2, time 0, "" and "" changes only the two status
				// columns.
				if (0 != batchTableClass.mServerUpdateTime)
					values.put("server_update_time",
							batchTableClass.mServerUpdateTime);

				// equals is called on mServerRegisterTime and mNewPackageName, so both must be
				// non-null. A null throws, is caught and logged, and nothing is written.
				if (!batchTableClass.mServerRegisterTime.equals(""))
					values.put("server_register_time",
							batchTableClass.mServerRegisterTime);

				if (!batchTableClass.mNewPackageName.equals(""))
					values.put("packege_name",
							batchTableClass.mNewPackageName);

				db.update("tbl_batch_controller", values, "_id = ?",
						new String[] { "1" });

			} else {
				// On insert every field is stored as given, zeros and empty strings included, so
				// the new row is fully populated.
				values.put("server_update_time",
						batchTableClass.mServerUpdateTime);
				values.put("server_register_time",
						batchTableClass.mServerRegisterTime);
				values.put("packege_name",
						batchTableClass.mNewPackageName);

				db.insert("tbl_batch_controller", null, values);
			}

		} catch (Exception e) {
			Log.e(TAG, "updateBatchController : Exception is " + e.getLocalizedMessage());
		} finally {
			if (values != null)
				values.clear();
			if (db != null)
				db.close();
		}

	}

	/**
	 * Get batch controller info from the Batch Controller table.
	 * 
	 * @param con
	 *            The context
	 * @return The current batch controller info that stored in the DB.
	 */
	public static synchronized TableBatchController getBatchController(Context con) {
		Cursor c = null;
		SQLiteDatabase db = null;

		TableBatchController controlClass = null;

		Log.d(TAG, "getBatchController : ");

		try {
			// A writable handle is needed because a missing controller row is created in the else
			// branch below.
			db = new AsDbHelper(con).getWritableDatabase();

			// Only the row with _id 1 is read; any other rows in the table are never consulted
			// here.
			c = db.query("tbl_batch_controller",
					Constants.COLUMN_BATCH_CONTROLLER.clone(), "_id = ?",
					new String[] { "1" }, null, null, null);

			if (c != null && c.getCount() > 0) {

				c.moveToFirst();

				int status = c.getInt(c
						.getColumnIndex("batch_status"));

				int statusUpdateTime = c.getInt(c
						.getColumnIndex("status_update_time"));

				int serverUpdateTime = c.getInt(c
						.getColumnIndex("server_update_time"));

				String serverRegisterTime = c.getString(c
						.getColumnIndex("server_register_time"));

				String packageName = c.getString(c
						.getColumnIndex("packege_name"));

				// Constructor order is status, status time, server time, register time and package
				// name, matching the column reads above.
				controlClass = new TableBatchController(status, statusUpdateTime, serverUpdateTime,
						serverRegisterTime, packageName);
			} else {
				// With no _id 1 row, a default controller (BATCH_STATUS_NONE, zero times, empty
				// strings) is built, returned and also inserted. The object is assigned before
				// insert, so the caller gets the defaults even if the insert does not store a row.
				ContentValues values = new ContentValues();

				// Insert a new data.
				controlClass = new TableBatchController(Constants.BATCH_STATUS_NONE, 0, 0, "", "");

				values.put("batch_status", controlClass.mBatchStatus);
				values.put("status_update_time",
						controlClass.mBatchStatusUpdateTime);
				values.put("server_update_time",
						controlClass.mServerUpdateTime);
				values.put("server_register_time",
						controlClass.mServerRegisterTime);
				values.put("packege_name", controlClass.mNewPackageName);

				db.insert("tbl_batch_controller", null, values);
			}

		} catch (Exception e) {
			Log.e(TAG, "getBatchController : Exception is " + e.getLocalizedMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();

		}

		// Null only when an exception was caught before a controller object was built, for example
		// when opening the database fails.
		return controlClass;
	}

	/**
	 * Get control info that stored in the DB for ALL WidgetId.
	 * 
	 * @param con
	 *            The context
	 * @return The List of TableControlInfo
	 */
	public static synchronized List<TableControlInfo> getControlInfo(Context con) {
		Cursor c = null;
		SQLiteDatabase db = null;

		// Stays null when the table is empty or the query fails, so callers receive null rather
		// than an empty list.
		List<TableControlInfo> controlList = null;
		TableControlInfo controlClass;

		Log.d(TAG, "getControlInfo :");

		try {
			db = new AsDbHelper(con).getReadableDatabase();

			c = db.query("tbl_setup_control_info",
					Constants.COLUMN_SETUP_CONTROL.clone(), null, null, null, null, null);

			if (c != null && c.getCount() > 0) {

				int count = c.getCount();
				// The list is sized to the row count, since exactly one entry is added per row.
				controlList = new ArrayList<TableControlInfo>(count);

				c.moveToFirst();

				// The loop runs getCount times, advancing with moveToNext after each row. The
				// constructor takes the set name before the base name, the reverse of the order
				// they are read.
				for (int i = 0; i < count; i++) {
					int widgetId = c.getInt(c.getColumnIndex("widget_id"));
					String nameBase = c.getString(c.getColumnIndex("provider_name_base"));
					String nameSet = c.getString(c.getColumnIndex("provider_name_set"));

					controlClass = new TableControlInfo(widgetId, nameSet, nameBase);
					controlList.add(controlClass);
					c.moveToNext();
				}

			}

		} catch (Exception e) {
			Log.e(TAG, "getControlInfo : Exception is " + e.getLocalizedMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();

		}

		return controlList;
	}

	/**
	 * Creating default theme info to Theme Info table.
	 * 
	 * @param con
	 *            The context
	 * @param db
	 *            The database of AsDbHelper class
	 */
	public static synchronized void createThemeInfo(Context con, SQLiteDatabase db) {

		Log.d(TAG, "createThemeInfo : ");

		// Seeding happens only when tbl_theme_info is empty; even one existing row skips all eight
		// inserts, so repeated calls add nothing once seeded.
		int count = queryCount(db, "tbl_theme_info", "1=1", null);

		if (0 == count) {
			DataTheme dataTheme;
			// Eight themes are inserted in order with data ids 0 to 7; the id also offsets each
			// row's create_time in createDataTheme.
			Resources resources = con.getResources();
			dataTheme = new DataTheme(resources.getString(R.string.ref), R.drawable.widget_preview,
					resources.getString(R.string.setting_titile), 0);
			createDataTheme(con, db, dataTheme);
			dataTheme = new DataTheme(resources.getString(R.string.data_1_ref),
					R.drawable.data_1_widget_preview, resources.getString(R.string.data_1_setting_titile),
					1);
			createDataTheme(con, db, dataTheme);
			dataTheme = new DataTheme(resources.getString(R.string.data_2_ref),
					R.drawable.data_2_widget_preview, resources.getString(R.string.data_2_setting_titile),
					2);
			createDataTheme(con, db, dataTheme);
			dataTheme = new DataTheme(resources.getString(R.string.data_3_ref),
					R.drawable.data_3_widget_preview, resources.getString(R.string.data_3_setting_titile),
					3);
			createDataTheme(con, db, dataTheme);
			dataTheme = new DataTheme(resources.getString(R.string.data_4_ref),
					R.drawable.data_4_widget_preview, resources.getString(R.string.data_4_setting_titile),
					4);
			createDataTheme(con, db, dataTheme);
			dataTheme = new DataTheme(resources.getString(R.string.data_5_ref),
					R.drawable.data_5_widget_preview, resources.getString(R.string.data_5_setting_titile),
					5);
			createDataTheme(con, db, dataTheme);
			dataTheme = new DataTheme(resources.getString(R.string.data_6_ref),
					R.drawable.data_6_widget_preview, resources.getString(R.string.data_6_setting_titile),
					6);
			createDataTheme(con, db, dataTheme);
			dataTheme = new DataTheme(resources.getString(R.string.data_7_ref),
					R.drawable.data_7_widget_preview, resources.getString(R.string.data_7_setting_titile),
					7);
			createDataTheme(con, db, dataTheme);
		}
	}

	/**
	 * Builds one tbl_theme_info row from a DataTheme: the ref string, a PNG preview scaled to
	 * PREVIEW_WIDTH by PREVIEW_HEIGHT, the title, a create time and the app version name.
	 */
	private static synchronized void createDataTheme(Context con, SQLiteDatabase db, DataTheme dataTheme) {
		Log.d(TAG, "createDataTheme : ");

		ContentValues values = new ContentValues();

		values.put("ref_value", dataTheme.mRef);

		byte[] data = createData(con, dataTheme.mPreviewResId,
				Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT);
		values.put("preview_data", data);

		values.put("title", dataTheme.mTitle);

		// Set create time to default DB data.
		int ti = AsUtils.getCurrentTimeSec() + dataTheme.mDataId;
		// Adding mDataId keeps the seeded times distinct and in data-id order. At a current time
		// of 1000, themes 0 to 7 get create_time 1000 to 1007 even when all are created within the
		// same second.
		values.put("create_time", ti);

		// Each seeded row records the running app's version name as returned by AsUtils.
		values.put("version", AsUtils.getApplicationVersionName(con));

		db.insert("tbl_theme_info", null, values);
	}

	/**
	 * Creating default widget info to Widget Data Info table.
	 * 
	 * @param con
	 *            The context
	 * @param db
	 *            The database of AsDbHelper class
	 */
	public static synchronized void createWidgetDataInfo(Context con, SQLiteDatabase db) {
		Log.d(TAG, "createWidgetDataInfo : ");

		// Eight rows are seeded, only when the table is empty; they differ only in the four
		// drawables each DataWidget names.
		int count = queryCount(db, "tbl_widget_data_info", "1=1", null);

		if (0 == count) {
			DataWidget dataWidget;
			dataWidget = new DataWidget(R.drawable.search_widget_base_default,
					R.drawable.search_widget_base_press, R.drawable.search_widget_icon_press,
					R.drawable.search_widget_mike_press);
			createDataWidget(con, db, dataWidget);
			dataWidget = new DataWidget(R.drawable.data_1_search_widget_base_default,
					R.drawable.data_1_search_widget_base_press, R.drawable.data_1_search_widget_icon_press,
					R.drawable.data_1_search_widget_mike_press);
			createDataWidget(con, db, dataWidget);
			dataWidget = new DataWidget(R.drawable.data_2_search_widget_base_default,
					R.drawable.data_2_search_widget_base_press, R.drawable.data_2_search_widget_icon_press,
					R.drawable.data_2_search_widget_mike_press);
			createDataWidget(con, db, dataWidget);
			dataWidget = new DataWidget(R.drawable.data_3_search_widget_base_default,
					R.drawable.data_3_search_widget_base_press, R.drawable.data_3_search_widget_icon_press,
					R.drawable.data_3_search_widget_mike_press);
			createDataWidget(con, db, dataWidget);
			dataWidget = new DataWidget(R.drawable.data_4_search_widget_base_default,
					R.drawable.data_4_search_widget_base_press, R.drawable.data_4_search_widget_icon_press,
					R.drawable.data_4_search_widget_mike_press);
			createDataWidget(con, db, dataWidget);
			dataWidget = new DataWidget(R.drawable.data_5_search_widget_base_default,
					R.drawable.data_5_search_widget_base_press, R.drawable.data_5_search_widget_icon_press,
					R.drawable.data_5_search_widget_mike_press);
			createDataWidget(con, db, dataWidget);
			dataWidget = new DataWidget(R.drawable.data_6_search_widget_base_default,
					R.drawable.data_6_search_widget_base_press, R.drawable.data_6_search_widget_icon_press,
					R.drawable.data_6_search_widget_mike_press);
			createDataWidget(con, db, dataWidget);
			dataWidget = new DataWidget(R.drawable.data_7_search_widget_base_default,
					R.drawable.data_7_search_widget_base_press, R.drawable.data_7_search_widget_icon_press,
					R.drawable.data_7_search_widget_mike_press);
			createDataWidget(con, db, dataWidget);
		}
	}

	/**
	 * All four images are scaled to WIDGET_WIDTH by WIDGET_HEIGHT and stored as PNG blobs in
	 * base_default, base_press, icon_press and mike_press.
	 */
	private static synchronized void createDataWidget(Context con, SQLiteDatabase db, DataWidget dataWidget) {
		Log.d(TAG, "createDataWidget : ");

		ContentValues values = new ContentValues();

		byte[] data = createData(con, dataWidget.mDefaultResId,
				Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);
		values.put("base_default", data);

		data = createData(con, dataWidget.mBasePressResId,
				Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);
		values.put("base_press", data);

		data = createData(con, dataWidget.mIconPressResId,
				Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);
		values.put("icon_press", data);

		data = createData(con, dataWidget.mMikePressResId,
				Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);
		values.put("mike_press", data);

		db.insert("tbl_widget_data_info", null, values);
	}

	/**
	 * Creating default Search info to Search Data Info table.
	 * 
	 * @param con
	 *            The context
	 * @param db
	 *            The database of AsDbHelper class
	 */
	public static synchronized void createSearchDataInfo(Context con, SQLiteDatabase db) {
		Log.d(TAG, "createSearchDataInfo : ");

		// Eight rows are seeded, only into an empty table. Only the ref string changes between
		// them: the URL and all eleven drawables are the same, so the image blobs are repeated in
		// each row.
		int count = queryCount(db, "tbl_search_data_info", "1=1", null);

		if (0 == count) {
			DataSearch dataSearch;
			Resources resources = con.getResources();
			dataSearch = new DataSearch(resources.getString(R.string.ref),
					resources.getString(R.string.search_url), R.drawable.search_screen_ic_logo,
					R.drawable.search_screen_ic_mike, R.drawable.search_screen_ic_search,
					R.drawable.search_screen_ic_delete, R.drawable.search_screen_btn_dialog_default,
					R.drawable.search_screen_btn_dialog_press, R.drawable.search_screen_base,
					R.drawable.search_history_bg, R.drawable.search_screen_textfield_default,
					R.drawable.search_screen_textfield_focus, R.drawable.search_screen_textfield_press);
			createDataSearch(con, db, dataSearch);
			dataSearch = new DataSearch(resources.getString(R.string.data_1_ref),
					resources.getString(R.string.search_url), R.drawable.search_screen_ic_logo,
					R.drawable.search_screen_ic_mike, R.drawable.search_screen_ic_search,
					R.drawable.search_screen_ic_delete, R.drawable.search_screen_btn_dialog_default,
					R.drawable.search_screen_btn_dialog_press, R.drawable.search_screen_base,
					R.drawable.search_history_bg, R.drawable.search_screen_textfield_default,
					R.drawable.search_screen_textfield_focus, R.drawable.search_screen_textfield_press);
			createDataSearch(con, db, dataSearch);
			dataSearch = new DataSearch(resources.getString(R.string.data_2_ref),
					resources.getString(R.string.search_url), R.drawable.search_screen_ic_logo,
					R.drawable.search_screen_ic_mike, R.drawable.search_screen_ic_search,
					R.drawable.search_screen_ic_delete, R.drawable.search_screen_btn_dialog_default,
					R.drawable.search_screen_btn_dialog_press, R.drawable.search_screen_base,
					R.drawable.search_history_bg, R.drawable.search_screen_textfield_default,
					R.drawable.search_screen_textfield_focus, R.drawable.search_screen_textfield_press);
			createDataSearch(con, db, dataSearch);
			dataSearch = new DataSearch(resources.getString(R.string.data_3_ref),
					resources.getString(R.string.search_url), R.drawable.search_screen_ic_logo,
					R.drawable.search_screen_ic_mike, R.drawable.search_screen_ic_search,
					R.drawable.search_screen_ic_delete, R.drawable.search_screen_btn_dialog_default,
					R.drawable.search_screen_btn_dialog_press, R.drawable.search_screen_base,
					R.drawable.search_history_bg, R.drawable.search_screen_textfield_default,
					R.drawable.search_screen_textfield_focus, R.drawable.search_screen_textfield_press);
			createDataSearch(con, db, dataSearch);
			dataSearch = new DataSearch(resources.getString(R.string.data_4_ref),
					resources.getString(R.string.search_url), R.drawable.search_screen_ic_logo,
					R.drawable.search_screen_ic_mike, R.drawable.search_screen_ic_search,
					R.drawable.search_screen_ic_delete, R.drawable.search_screen_btn_dialog_default,
					R.drawable.search_screen_btn_dialog_press, R.drawable.search_screen_base,
					R.drawable.search_history_bg, R.drawable.search_screen_textfield_default,
					R.drawable.search_screen_textfield_focus, R.drawable.search_screen_textfield_press);
			createDataSearch(con, db, dataSearch);
			dataSearch = new DataSearch(resources.getString(R.string.data_5_ref),
					resources.getString(R.string.search_url), R.drawable.search_screen_ic_logo,
					R.drawable.search_screen_ic_mike, R.drawable.search_screen_ic_search,
					R.drawable.search_screen_ic_delete, R.drawable.search_screen_btn_dialog_default,
					R.drawable.search_screen_btn_dialog_press, R.drawable.search_screen_base,
					R.drawable.search_history_bg, R.drawable.search_screen_textfield_default,
					R.drawable.search_screen_textfield_focus, R.drawable.search_screen_textfield_press);
			createDataSearch(con, db, dataSearch);
			dataSearch = new DataSearch(resources.getString(R.string.data_6_ref),
					resources.getString(R.string.search_url), R.drawable.search_screen_ic_logo,
					R.drawable.search_screen_ic_mike, R.drawable.search_screen_ic_search,
					R.drawable.search_screen_ic_delete, R.drawable.search_screen_btn_dialog_default,
					R.drawable.search_screen_btn_dialog_press, R.drawable.search_screen_base,
					R.drawable.search_history_bg, R.drawable.search_screen_textfield_default,
					R.drawable.search_screen_textfield_focus, R.drawable.search_screen_textfield_press);
			createDataSearch(con, db, dataSearch);
			dataSearch = new DataSearch(resources.getString(R.string.data_7_ref),
					resources.getString(R.string.search_url), R.drawable.search_screen_ic_logo,
					R.drawable.search_screen_ic_mike, R.drawable.search_screen_ic_search,
					R.drawable.search_screen_ic_delete, R.drawable.search_screen_btn_dialog_default,
					R.drawable.search_screen_btn_dialog_press, R.drawable.search_screen_base,
					R.drawable.search_history_bg, R.drawable.search_screen_textfield_default,
					R.drawable.search_screen_textfield_focus, R.drawable.search_screen_textfield_press);
			createDataSearch(con, db, dataSearch);
		}
	}

	/**
	 * Unlike the other row builders this one is public. It turns a DataSearch into one
	 * tbl_search_data_info row of two strings and eleven PNG blobs, each scaled to the size group
	 * for its role.
	 */
	public static synchronized void createDataSearch(Context con, SQLiteDatabase db, DataSearch dataSearch) {
		Log.d(TAG, "createDataSearch : ");

		ContentValues values = new ContentValues();

		values.put("ref_value", dataSearch.mRef);

		values.put("search_url", dataSearch.mUrl);

		// Column names are used as they stand: the logo goes to ic_character, and the three text
		// field states go to seach_window, seach_window_focus and seach_window_press.
		byte[] data = createData(con, dataSearch.mIcLogoResId,
				Constants.SEARCH_LOGO_WIDTH, Constants.SEARCH_LOGO_HEIGHT);
		values.put("ic_character", data);

		data = createData(con, dataSearch.mIcMikeResId,
				Constants.SEARCH_IC_WIDTH, Constants.SEARCH_IC_HEIGHT);
		values.put("ic_mike", data);

		data = createData(con, dataSearch.mIcSearchResId,
				Constants.SEARCH_IC_WIDTH, Constants.SEARCH_IC_HEIGHT);
		values.put("ic_search", data);

		data = createData(con, dataSearch.mIcDeleteResId,
				Constants.SEARCH_IC_WIDTH, Constants.SEARCH_IC_HEIGHT);
		values.put("ic_delete", data);

		// The dialog button images use the SEARCH_IC_BK size group, not the SEARCH_IC size of the
		// three icons above.
		data = createData(con, dataSearch.mBtnDefault,
				Constants.SEARCH_IC_BK_WIDTH, Constants.SEARCH_IC_BK_HEIGHT);
		values.put("ic_background", data);

		data = createData(con, dataSearch.mBtnPress,
				Constants.SEARCH_IC_BK_WIDTH, Constants.SEARCH_IC_BK_HEIGHT);
		values.put("ic_background_press", data);

		data = createData(con, dataSearch.mScreenBase,
				Constants.SEARCH_BASE_WIDTH, Constants.SEARCH_BASE_HEIGHT);
		values.put("search_background", data);

		data = createData(con, dataSearch.mHistoryBg,
				Constants.SEARCH_HISTORY_WIDTH, Constants.SEARCH_HISTORY_HEIGHT);
		values.put("history_background", data);

		data = createData(con, dataSearch.mTextFieldDefault,
				Constants.SEARCH_TEXTFIELD_WIDTH, Constants.SEARCH_TEXTFIELD_HEIGHT);
		values.put("seach_window", data);

		data = createData(con, dataSearch.mTextFieldFocus,
				Constants.SEARCH_TEXTFIELD_WIDTH, Constants.SEARCH_TEXTFIELD_HEIGHT);
		values.put("seach_window_focus", data);

		data = createData(con, dataSearch.mTextFieldPress,
				Constants.SEARCH_TEXTFIELD_WIDTH, Constants.SEARCH_TEXTFIELD_HEIGHT);
		values.put("seach_window_press", data);

		db.insert("tbl_search_data_info", null, values);

	}

	/**
	 * Creating a default image binary from the resource id.
	 * 
	 * @param con
	 *            The context
	 * @param resId
	 *            Resource id
	 * @param size_x
	 *            Scale of width
	 * @param size_y
	 *            Scale of height
	 * @return The created image binary.
	 */
	private static synchronized byte[] createData(Context con, int resId, int size_x, int size_y) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks the decoder for RGB_565, a two-byte-per-pixel format with no alpha channel, so
		// transparent areas may come out opaque.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap originalBitmap = BitmapFactory.decodeResource(con.getResources(), resId, options);
		// The bitmap that gets encoded comes from AsUtils.createScale at the requested size; the
		// decoded original is only its input.
		Bitmap scaledBitmap = AsUtils.createScale(con, originalBitmap, size_x, size_y);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the encoded bytes.
		scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] data = bos.toByteArray();
		// Both bitmaps are recycled only after toByteArray has copied the encoded bytes, so no
		// pixel data is needed any more.
		originalBitmap.recycle();
		scaledBitmap.recycle();
		return data;
	}

	/**
	 * Creating image binary from the resource id.
	 * 
	 * @param con
	 *            The context
	 * @param resId
	 *            Resource id
	 * @return The created image binary
	 */
	private static synchronized byte[] createData(Context con, int resId) {
		// Unlike the scaled variant, this keeps the decoded size and encodes JPEG at quality 80,
		// which is lossy.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap originalBitmap = BitmapFactory.decodeResource(con.getResources(), resId, options);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		originalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		byte[] data = bos.toByteArray();
		originalBitmap.recycle();
		return data;
	}

	/**
	 * Creating default batch info to Batch Data Info table.
	 * 
	 * @param con
	 *            The context
	 * @param db
	 *            The database of AsDbHelper class
	 */
	public static synchronized void createBatchDataInfo(Context con, SQLiteDatabase db) {

		Log.d(TAG, "createBatchDataInfo : ");

		// Rows are counted before any insert, and both branches below test this same value, so
		// rows added in the first branch do not change the second test.
		int count = queryCount(db, "tbl_widget_batch_data_info", "1=1", null);

		// Worked counts: with 0 rows, this adds one row and the block below adds seven, 8 in all;
		// with 1 row only the block below runs, adding 7 for 8 in all; with 2 or more nothing is
		// inserted.
		if (0 == count)
			createBatchData(con, db, -1, -1, -1, -1,
					R.drawable.widget_batch_icon_tap_default, R.drawable.widget_batch_icon_tap_press,
					R.drawable.widget_batch_icon_new_default, R.drawable.widget_batch_icon_new_press);

		if (count <= 1) {
			// Every row seeded here passes -1 for the four batch images, so they are stored as
			// null, and uses the same four tap and new icon drawables.
			createBatchData(con, db, -1, -1, -1, -1, R.drawable.widget_batch_icon_tap_default,
					R.drawable.widget_batch_icon_tap_press, R.drawable.widget_batch_icon_new_default,
					R.drawable.widget_batch_icon_new_press);

			createBatchData(con, db, -1, -1, -1, -1,
					R.drawable.widget_batch_icon_tap_default, R.drawable.widget_batch_icon_tap_press,
					R.drawable.widget_batch_icon_new_default, R.drawable.widget_batch_icon_new_press);
			createBatchData(con, db, -1, -1, -1, -1,
					R.drawable.widget_batch_icon_tap_default, R.drawable.widget_batch_icon_tap_press,
					R.drawable.widget_batch_icon_new_default, R.drawable.widget_batch_icon_new_press);
			createBatchData(con, db, -1, -1, -1, -1,
					R.drawable.widget_batch_icon_tap_default, R.drawable.widget_batch_icon_tap_press,
					R.drawable.widget_batch_icon_new_default, R.drawable.widget_batch_icon_new_press);
			createBatchData(con, db, -1, -1, -1, -1,
					R.drawable.widget_batch_icon_tap_default, R.drawable.widget_batch_icon_tap_press,
					R.drawable.widget_batch_icon_new_default, R.drawable.widget_batch_icon_new_press);
			createBatchData(con, db, -1, -1, -1, -1,
					R.drawable.widget_batch_icon_tap_default, R.drawable.widget_batch_icon_tap_press,
					R.drawable.widget_batch_icon_new_default, R.drawable.widget_batch_icon_new_press);
			createBatchData(con, db, -1, -1, -1, -1,
					R.drawable.widget_batch_icon_tap_default, R.drawable.widget_batch_icon_tap_press,
					R.drawable.widget_batch_icon_new_default, R.drawable.widget_batch_icon_new_press);

		}

	}

	/**
	 * Inserting one batch row; a resource id of -1 stores null in its column.
	 */
	private static synchronized void createBatchData(Context con, SQLiteDatabase db, int tapDef, int tapPress,
			int newDef, int newPress, int tapIconDef, int tapIconPress, int newIconDef, int newIconPress) {

		ContentValues values = new ContentValues();

		byte[] tapDefData = null;
		if (-1 != tapDef)
			tapDefData = createData(con, tapDef,
					Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

		// put is called for every column, even when its data is null, so each inserted row sets
		// all eight columns explicitly rather than leaving them to column defaults.
		values.put("tap_batch_default", tapDefData);

		byte[] tapPressData = null;
		if (-1 != tapPress)
			tapPressData = createData(con, tapPress,
					Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

		values.put("tap_batch_press", tapPressData);

		byte[] newDefData = null;
		if (-1 != newDef)
			newDefData = createData(con, newDef,
					Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

		values.put("new_batch_default", newDefData);

		byte[] newPressData = null;
		if (-1 != newPress)
			newPressData = createData(con, newPress,
					Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

		values.put("new_batch_press", newPressData);

		byte[] tapIconDefData = null;
		// The icon columns use the same WIDGET_WIDTH by WIDGET_HEIGHT scaling as the batch images
		// above.
		if (-1 != tapIconDef)
			tapIconDefData = createData(con, tapIconDef,
					Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

		values.put("tap_batch_icon_default", tapIconDefData);

		byte[] tapIconPressData = null;
		if (-1 != tapIconPress)
			tapIconPressData = createData(con, tapIconPress,
					Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

		values.put("tap_batch_icon_press", tapIconPressData);

		byte[] newIconDefData = null;
		if (-1 != newIconDef)
			newIconDefData = createData(con, newIconDef,
					Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

		values.put("new_batch_icon_default", newIconDefData);

		byte[] newIconPressData = null;
		if (-1 != newIconPress)
			newIconPressData = createData(con, newIconPress,
					Constants.WIDGET_WIDTH, Constants.WIDGET_HEIGHT);

		values.put("new_batch_icon_press", newIconPressData);

		db.insert("tbl_widget_batch_data_info", null, values);
	}

	/**
	 * Querying this table count
	 * 
	 * @param db
	 *            The database of AsDbHelper class
	 * @param tableName
	 *            Table name
	 * @return The count of the table
	 */
	public static synchronized int queryCount(SQLiteDatabase db, String tableName, String whereStr,
			String[] whereArgs) {

		Cursor c = null;

		int count = 0;

		Log.d(TAG, "queryCount : table name is " + tableName);

		try {
			// count(1) returns exactly one row even for an empty table, so the count is read from
			// column 0. Callers pass "1=1" with null args, which matches every row just as a null
			// where clause would.
			c = db.query(tableName, new String[] { "count(1)" }, whereStr, whereArgs, null, null, null);

			// The caller's database stays open; only the cursor is closed here.
			if (null != c && c.getCount() > 0) {
				if (c.moveToFirst()) {
					count = c.getInt(0);
				}
			}
		} catch (Exception e) {
			// An unknown table or a bad where clause ends here and the method returns 0. The
			// seeders then treat the table as empty and insert defaults.
			Log.e(TAG, "queryCount : Exception is " + e.getLocalizedMessage());
		} finally {
			if (null != c)
				c.close();
		}

		Log.v(TAG, "queryCount : count is " + count);

		return count;
	}

	/**
	 * Deleting this table.
	 * 
	 * @param db
	 *            The database of AsDbHelper class
	 * @param tableName
	 *            Table name
	 */
	public static synchronized void deleteTable(SQLiteDatabase db, String tableName) {

		Log.d(TAG, "deleteTable : ");

		// tableName is joined into the SQL, so it must be a plain table name. Without "if exists",
		// a table that does not exist makes execSQL throw, and that error is only logged.
		String sql = "drop table " + tableName;

		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e(TAG, "deleteTable : Exception is " + e.getLocalizedMessage());
		}

	}

}
