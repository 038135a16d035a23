/*
 * Builds and upgrades the provider's SQLite file from SQL scripts kept in the app assets. onCreate
 * runs the base script. onUpgrade applies the per-version scripts and refills the batch table
 * through AsDbAccess, using the context saved by the constructor. Each script is read as Shift_JIS
 * text, split on semicolons and run one statement at a time. On an exception, the method logs it
 * and does not rethrow, so the rest of that script is skipped while the database open carries on.
 */
package com.tornelor.android.data.widget.kikilalapackage.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tornelor.android.data.widget.kikilalapackage.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * database settings class
 */
public class AsDbHelper extends SQLiteOpenHelper {

	/** log tag */
	private static final String TAG = "AsDbHelper";

	/** database name */
	private static final String DATABASE_NAME = "AsWidget.sqlite";

	/** database version */
	private static final int DATABASE_VERSION = 3;

	/** create SQL-file name */
	private static final String SQL_FILENAME = "aswidget_create.sql";
	/**
	 * One script per version step, run by onUpgrade through createSql.
	 */
	private static final String SQL_FILENAME_UPDATE_V2 = "aswidget_create_V2.sql";
	private static final String SQL_FILENAME_UPDATE_V3 = "aswidget_create_V3.sql";

	/** object for loading SQL-file */
	private AssetManager mAssetManager;
	
	/** context */
	private Context mContext;

	/**
	 * Keeps the context for AsDbAccess calls during an upgrade and the asset manager for reading
	 * scripts. The file itself opens only when a database is first requested.
	 */
	public AsDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d(TAG, "AsDbHelper : ");

		mContext = context;
		mAssetManager = context.getResources().getAssets();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate : ");

		try {
			// SQL-file load
			InputStream in = mAssetManager.open(SQL_FILENAME);
			String sql_create = readFile(in);

			// execute SQL
			for (String sql : sql_create.split(";")) {
				// A script may use ';' only to end a statement, because the split cuts at every
				// one, including any inside a string literal. Example: "CREATE A;CREATE B;\n"
				// gives "CREATE A", "CREATE B" and "\n". The blank last piece is skipped, and the
				// ';' is put back on the other two.
				if (!sql.trim().equals("")) {
					Log.v(TAG, "onCreate : sql is " + sql);
					db.execSQL(sql + ";");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onCreate : Exception is " + e.getLocalizedMessage());
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade : ");

		// Each step runs for every older version, so a version 1 database gets the V2 step and
		// then the V3 step.
		if (1 == oldVersion) {
			createSql(db, SQL_FILENAME_UPDATE_V2);
			AsDbAccess.createBatchDataInfo(mContext, db);
		}
		// Before running its script, the V3 step drops tbl_widget_batch_data_info and then calls
		// createBatchDataInfo again.
		if (2 >= oldVersion) {
			AsDbAccess.deleteTable(db, "tbl_widget_batch_data_info");
			createSql(db, SQL_FILENAME_UPDATE_V3);
			AsDbAccess.createBatchDataInfo(mContext, db);
		}
	}

	/**
	 * execute SQL-file
	 * 
	 * @param db
	 *            database
	 */
	private void createSql(SQLiteDatabase db, String fileName) {
		Log.d(TAG, "createSql : fileName is " + fileName);

		try {
			// SQL-file load
			InputStream in = mAssetManager.open(fileName);
			String sql_create = readFile(in);

			// execute SQL
			for (String sql : sql_create.split(";")) {
				if (!sql.trim().equals("")) {
					Log.v(TAG, "onCreate : sql is " + sql);
					db.execSQL(sql + ";");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "createSql : Exception is " + e.getLocalizedMessage());
		}

	}

	/**
	 * Reads the whole stream as Shift_JIS, so non-ASCII text in a script saved in another encoding
	 * can be misread. Each line ending becomes '\n'. Closing the reader in finally also closes the
	 * stream, even when reading throws.
	 */
	private String readFile(InputStream in) throws IOException {
		Log.d(TAG, "readFile : ");

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, "SJIS"));

			StringBuilder stringBuilder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}

			return stringBuilder.toString();
		} finally {
			if (reader != null)
				reader.close();
		}
	}
}
