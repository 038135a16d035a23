/*
 * Exposes one SQLite database through a content provider, mapping each path under a single
 * authority to one table. onCreate opens the database through AsDbHelper, and every later call
 * works on that shared mDatabase; the platform runs onCreate before the other provider methods.
 * query reads any known table, but for four paths it first calls an AsDbAccess create method on
 * the same database. insert and update are limited to five paths, and delete to the history path.
 * Every other path throws IllegalArgumentException.
 */
package com.tornelor.android.data.widget.kikilalapackage.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tornelor.android.data.widget.kikilalapackage.util.Constants;
import com.tornelor.android.data.widget.kikilalapackage.util.Log;

/**
 * DB Contentprovider class
 */
public class AsContentProvider extends ContentProvider {

	private static final String TAG = "AsContentProvider";

	/** identification  code */
	private static final int THEME = 1;
	private static final int WIDGET = 2;
	private static final int SEARCH = 3;
	private static final int CONTROL = 4;
	private static final int SETUP_WIDGET = 5;
	private static final int SETUP_SEARCH = 6;
	private static final int HISTORY = 7;
	private static final int BATCH_CONTROLLER = 8;
	private static final int WIDGET_BATCH = 9;
	private static final int SETUP_WIDGET_BATCH = 10;

	/** URI identifier */
	private static final String AUTHORITY = "com.tornelor.android.data.widget.kikilalapackage.aswidget";

	/**
	 * Maps a Uri to one of the codes above. An unmatched Uri gives UriMatcher.NO_MATCH, which the
	 * switches in query, insert, update and delete send to their default branch, so they throw.
	 */
	private static final UriMatcher mUriMatcher;

	static {
		// UriMatcher settings
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// URI addition
		mUriMatcher.addURI(AUTHORITY, "/", Constants.MATCHER_DEFAULT_NUM);
		// Paths match only exactly, with no id segment, so a Uri such as .../widget/5 is unmatched
		// and rejected.
		mUriMatcher.addURI(AUTHORITY, "theme", THEME);
		mUriMatcher.addURI(AUTHORITY, "widget", WIDGET);
		mUriMatcher.addURI(AUTHORITY, "search", SEARCH);
		mUriMatcher.addURI(AUTHORITY, "control", CONTROL);
		mUriMatcher.addURI(AUTHORITY, "setup_widget", SETUP_WIDGET);
		mUriMatcher.addURI(AUTHORITY, "setup_search", SETUP_SEARCH);
		mUriMatcher.addURI(AUTHORITY, "history", HISTORY);
		mUriMatcher.addURI(AUTHORITY, "batch_controller", BATCH_CONTROLLER);
		mUriMatcher.addURI(AUTHORITY, "widget_batch_data_info", WIDGET_BATCH);
		mUriMatcher.addURI(AUTHORITY, "setup_widget_batch_data_info", SETUP_WIDGET_BATCH);
	}

	/** database */
	private SQLiteDatabase mDatabase;

	/**
	 * getWritableDatabase is where AsDbHelper runs its create or upgrade scripts, when the file is
	 * new or older than its version. Returning true reports a successful start.
	 */
	@Override
	public boolean onCreate() {
		// database accessclass instance
		AsDbHelper dbHelper = new AsDbHelper(getContext());

		// database instance acquisition
		mDatabase = dbHelper.getWritableDatabase();

		return true;
	}

	/**
	 * Every recognised path, including the root, reports the same type string, so a caller cannot
	 * tell tables apart by type. Unmatched Uris throw.
	 */
	@Override
	public String getType(Uri uri) {
		Log.d(TAG, "getType : uri.toString() is " + uri.toString());

		int match = mUriMatcher.match(uri);

		Log.v(TAG, "getType : match is " + match);

		switch (match) {
		case Constants.MATCHER_DEFAULT_NUM:
		case THEME:
		case WIDGET:
		case SEARCH:
		case CONTROL:
		case SETUP_WIDGET:
		case SETUP_SEARCH:
		case HISTORY:
		case BATCH_CONTROLLER:
		case WIDGET_BATCH:
		case SETUP_WIDGET_BATCH:
			return "aswidget";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	/**
	 * The root code must differ from 1 to 10, or getType's switch would not compile. The root
	 * therefore falls to default here and throws, even though getType accepts it. The selection,
	 * arguments and sort order go straight to SQLiteDatabase.query with no grouping or having
	 * clause.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.d(TAG, "query : uri.toString() is " + uri.toString());

		String tableName = null;
		
		switch (mUriMatcher.match(uri)) {
			// On every query, the theme, widget, search and widget batch paths first call an
			// AsDbAccess create method on mDatabase and only then read. The other paths only read.
			case THEME:
				AsDbAccess.createThemeInfo(getContext(), mDatabase);
				tableName = "tbl_theme_info";
				break;
			case WIDGET:
				AsDbAccess.createWidgetDataInfo(getContext(), mDatabase);
				tableName = "tbl_widget_data_info";
				break;
			case SEARCH:
				AsDbAccess.createSearchDataInfo(getContext(), mDatabase);
				tableName = "tbl_search_data_info";
				break;
			case CONTROL:
				tableName = "tbl_setup_control_info";
				break;
			case SETUP_WIDGET:
				tableName = "tbl_setup_widget_data_info";
				break;
			case SETUP_SEARCH:
				tableName = "tbl_setup_search_data_info";
				break;
			case HISTORY:
				tableName = "tbl_search_history";
				break;
			case BATCH_CONTROLLER:
				tableName = "tbl_batch_controller";
				break;
			case WIDGET_BATCH:
				AsDbAccess.createBatchDataInfo(getContext(), mDatabase);
				tableName = "tbl_widget_batch_data_info";
				break;
			case SETUP_WIDGET_BATCH:
				tableName = "tbl_setup_widget_batch_data_info";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Cursor cursor = null;
		if (tableName != null) {
			// A null projection, selection or sortOrder passes through, and SQLiteDatabase reads
			// it as all columns, all rows or the default order.
			cursor = mDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		}

		return cursor;
	}

	/**
	 * Only search history rows can be removed. The result is the count SQLiteDatabase.delete
	 * reports, and a null selection deletes every row of the table.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.d(TAG, "delete : uri.toString() is " + uri.toString());

		String tableName = null;

		switch (mUriMatcher.match(uri)) {
			case HISTORY:
				tableName = "tbl_search_history";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		if (tableName != null) {
			return mDatabase.delete(tableName, selection, selectionArgs);
		}

		return 0;
	}

	/**
	 * Accepts the control, setup widget, setup search, history and setup widget batch paths. The
	 * other paths, including theme and batch_controller, throw.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initValues) {
		Log.d(TAG, "insert : uri.toString() is " + uri.toString());

		String tableName = null;

		switch (mUriMatcher.match(uri)) {
			case CONTROL:
				tableName = "tbl_setup_control_info";
				break;
			case SETUP_WIDGET:
				tableName = "tbl_setup_widget_data_info";
				break;
			case SETUP_SEARCH:
				tableName = "tbl_setup_search_data_info";
				break;
			case HISTORY:
				tableName = "tbl_search_history";
				break;
			case SETUP_WIDGET_BATCH:
				tableName = "tbl_setup_widget_batch_data_info";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		if (tableName != null) {
			// The new row's Uri is returned; a failed insert (-1) gives null.
			long rowId = mDatabase.insert(tableName, null, initValues);
			if (rowId != -1) {
				// Example: inserting through .../history with row id 12 returns .../history/12.
				return ContentUris.withAppendedId(uri, rowId);
			}
		}

		return null;
	}

	/**
	 * Uses the same five writable paths as insert. It returns how many rows SQLiteDatabase.update
	 * changed, and a null selection updates every row.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Log.d(TAG, "update : uri.toString() is " + uri.toString());

		String tableName = null;

		switch (mUriMatcher.match(uri)) {
			case CONTROL:
				tableName = "tbl_setup_control_info";
				break;
			case SETUP_WIDGET:
				tableName = "tbl_setup_widget_data_info";
				break;
			case SETUP_SEARCH:
				tableName = "tbl_setup_search_data_info";
				break;
			case HISTORY:
				tableName = "tbl_search_history";
				break;
			case SETUP_WIDGET_BATCH:
				tableName = "tbl_setup_widget_batch_data_info";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		if (tableName != null) {
			return mDatabase.update(tableName, values, selection, selectionArgs);
		}

		return 0;
	}

}
