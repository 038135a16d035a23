/*
 * Holds shared constants for the search widget: Intent extra keys and search-type values,
 * column-name arrays and table names, path segments paired with integer codes, request codes,
 * image sizes in dp, batch status codes, spans in seconds, and patterns for trimming spaces.
 * AsUtils reads several of them, such as CHARACTER_CODE for URL encoding, the two trim patterns as
 * its encoding fallback, HEADER_TYPE_* to choose header fields, IDENTIFIER for the provider base,
 * and EXTRA_* keys when rebuilding an intent. Column names are plain strings, so their spelling
 * must match the names AsUtils passes to getColumnIndex. The span constants follow 24 × 60 × 60 =
 * 86400 and 15 × 60 = 900.
 */
package com.tornelor.android.data.widget.kikilalapackage.util;

/**
 * Constants.java
 */
public class Constants {

    /** DEBUG LOGs OUTPUT FLAG */
    public static final boolean DEBUG_LOG = false;

    /** IDENTIFIER */
    public static final String IDENTIFIER = ".aswidget/";

    /** SCHEME */
    public static final String SCHEME_CONTENT = "content://";

    /** Intentのextra属性 [SEARCH_TYPE] */
    public static final String EXTRA_SEARCH_TYPE = "SearchType";

    /** Intentのextra属性 [ORIGIN_REF] */
    public static final String EXTRA_ORIGIN_REF = "Ref";

    /** Intentのextra属性 [STOP_SERVICE] */
    public static final String EXTRA_STOP_SERVICE = "StopService";

    /** Intentのextra属性 [PROVIDER_BASE] */
    public static final String EXTRA_PROVIDER_BASE = "ProviderBase";

    /** SEARCH_TYPE：search_icon_click */
    public static final String EXTRA_SEARCH_TYPE_ICON = "icon";

    /** SEARCH_TYPE：icon_tap_batch_long_click */
    public static final String EXTRA_SEARCH_TYPE_ICON_TAP = "icon_tap";

    /** SEARCH_TYPE：icon_new_batch_long_click */
    public static final String EXTRA_SEARCH_TYPE_ICON_NEW = "icon_new";

    /** SEARCH_TYPE：search_mike_icon_click */
    public static final String EXTRA_SEARCH_TYPE_MIKE = "mike";

    /** SEARCH_TYPE：search_search_icon_click */
    public static final String EXTRA_SEARCH_TYPE_SEARCH = "search";

    /** 権限名 */
    public static final String PERMISSION_NAME = "com.tornelor.android.data.widget.kikilalapackage.aswidget";

    /** テーマテーブル カラム名 */
    public static final String[] COLUMN_THEME = {
            "_id",
            "ref_value",
            "preview_data",
            "title",
            "create_time",
            "version"
    };

    /** ウィジェットテーブル カラム名 */
    public static final String[] COLUMN_WIDGET = {
            "_id",
            "base_default",
            "base_press",
            "icon_press",
            "mike_press"
    };

    /** サーチテーブル カラム名 */
    public static final String[] COLUMN_SEARCH = {
            "_id",
            "ref_value",
            "search_url",
            "ic_character",
            "ic_mike",
            "ic_search",
            "ic_delete",
            "ic_background",
            "ic_background_press",
            "search_background",
            "history_background",
            "seach_window",
            "seach_window_focus",
            "seach_window_press"
    };

    /** コントロールテーブル カラム名 */
    public static final String[] COLUMN_SETUP_CONTROL = {
            "_id",
            "widget_id",
            "provider_name_base",
            "provider_name_set"
    };

    /** コンフィグレーションウィジェットテーブル カラム名 */
    public static final String[] COLUMN_SETUP_WIDGET = {
            "_id",
            "provider_name",
            "base_default",
            "base_press",
            "icon_press",
            "mike_press"
    };

    /** コンフィグレーションサーチテーブル カラム名 */
    public static final String[] COLUMN_SETUP_SEARCH = {
            "_id",
            "provider_name",
            "ref_value",
            "search_url",
            "ic_character",
            "ic_mike",
            "ic_search",
            "ic_delete",
            "ic_background",
            "ic_background_press",
            "search_background",
            "history_background",
            "seach_window",
            "seach_window_focus",
            "seach_window_press"
    };

    /** 検索履歴テーブル カラム名 */
    public static final String[] COLUMN_SEARCH_HISTORY = {
            "_id",
            "widget_id",
            "search_word",
            "date_time"
    };

    /** バッチステータス管理テーブル カラム名 */
    public static final String[] COLUMN_BATCH_CONTROLLER = {
            "_id",
            "batch_status",
            "status_update_time",
            "server_update_time",
            "server_register_time",
            "packege_name"
    };

    /** バッチデータテーブル カラム名 */
    public static final String[] COLUMN_WIDGET_BATCH_DATA_INFO = {
            "_id",
            "tap_batch_default",
            "tap_batch_press",
            "new_batch_default",
            "new_batch_press",
            "tap_batch_icon_default",
            "tap_batch_icon_press",
            "new_batch_icon_default",
            "new_batch_icon_press"
    };

    /** セットアップバッチデータ情報テーブル カラム名 */
    public static final String[] COLUMN_SETUP_WIDGET_BATCH_DATA_INFO = {
            "_id",
            "provider_name",
            "tap_batch_default",
            "tap_batch_press",
            "new_batch_default",
            "new_batch_press",
            "tap_batch_icon_default",
            "tap_batch_icon_press",
            "new_batch_icon_default",
            "new_batch_icon_press"
    };

    /** 文字コード */
    public static final String CHARACTER_CODE = "UTF-8";

    /** URLMather：テーマ取得 */
    public static final int MATCHER_THEME_NUM = 1;
    /**
     * Each path-segment string follows its integer code. The codes 1 to 10 are all distinct and 0
     * is kept for no match, so a new path needs a number not yet in use.
     */
    public static final String MATCHER_THEME = "theme";

    /** URLMather：ウィジェットデータ取得 */
    public static final int MATCHER_WIDGET_NUM = 2;
    public static final String MATCHER_WIDGET = "widget";

    /** URLMather：検索データ取得 */
    public static final int MATCHER_SEARCH_NUM = 3;
    /**
     * The value equals EXTRA_SEARCH_TYPE_SEARCH, but the two constants are independent, so
     * changing one leaves the other as it was.
     */
    public static final String MATCHER_SEARCH = "search";

    /** URLMather：リモート制御情報取得 */
    public static final int MATCHER_CONTROL_NUM = 4;
    public static final String MATCHER_CONTROL = "control";

    /** URLMather：コンフィグレーションウィジェットデータ取得 */
    public static final int MATCHER_SETUP_WIDGET_NUM = 5;
    /**
     * The setup_ segments take codes 5, 6 and 10 and sit beside the plain widget, search and
     * widget batch segments with codes 2, 3 and 9.
     */
    public static final String MATCHER_SETUP_WIDGET = "setup_widget";

    /** URLMather：コンフィグレーション検索データ取得 */
    public static final int MATCHER_SETUP_SEARCH_NUM = 6;
    public static final String MATCHER_SETUP_SEARCH = "setup_search";

    /** URLMather：検索履歴取得 */
    public static final int MATCHER_HISTORY_NUM = 7;
    public static final String MATCHER_HISTORY = "history";

    /** URLMather：バッチ関連データ取得 */
    public static final int MATCHER_BATCH_CONTROLLER_NUM = 8;
    public static final String MATCHER_BATCH_CONTROLLER = "batch_controller";

    /** URLMather：バッチデータ取得 */
    public static final int MATCHER_WIDGET_BATCH_DATA_INFO_NUM = 9;
    public static final String MATCHER_WIDGET_BATCH_DATA_INFO = "widget_batch_data_info";

    /** URLMather：セットアップウィジェットバッチデータ取得 */
    public static final int MATCHER_SETUP_WIDGET_BATCH_DATA_INFO_NUM = 10;
    public static final String MATCHER_SETUP_WIDGET_BATCH_DATA_INFO = "setup_widget_batch_data_info";

    /** URLMather：情報取得無し */
    public static final int MATCHER_DEFAULT_NUM = 0;

    /** リクエストコード：検索画面遷移 */
    public static final int REQUEST_CODE_SEARCH = 1;

    /** リクエストコード：検索ウィジェット設定画面 */
    public static final int REQUEST_CODE_SETTING = 0;

    /** リクエストコード：コンフィグレーション検索ウィジェット設定画面 */
    public static final int REQUEST_CODE_CONFIGURE = 2;

    /** 検索画像：背景幅（dp） */
    public static final int SEARCH_BASE_WIDTH = 360;

    /** 検索画像：背景高さ */
    public static final int SEARCH_BASE_HEIGHT = 60;

    /** 検索画像：検索ウィジェットロゴ 幅 */
    public static final int SEARCH_LOGO_WIDTH = 48;

    /** 検索画像：検索ウィジェットロゴ 高さ */
    public static final int SEARCH_LOGO_HEIGHT = 48;

    /** 検索画像：各ボタンアイコン背景画像 幅 */
    public static final int SEARCH_IC_BK_WIDTH = 48;

    /** 検索画像：各ボタンアイコン背景画像 高さ */
    public static final int SEARCH_IC_BK_HEIGHT = 48;

    /** 検索画像：各ボタン画像 幅 */
    public static final int SEARCH_IC_WIDTH = 32;

    /** 検索画像：各ボタン画像 高さ */
    public static final int SEARCH_IC_HEIGHT = 32;

    /** 検索画像：検索入力部画像 幅 */
    public static final int SEARCH_TEXTFIELD_WIDTH = 256;

    /** 検索画像：検索入力部画像 高さ */
    public static final int SEARCH_TEXTFIELD_HEIGHT = 40;

    /** 検索履歴：幅 */
    public static final int SEARCH_HISTORY_WIDTH = 360;

    /** 検索履歴：高さ */
    public static final int SEARCH_HISTORY_HEIGHT = 510;

    /** 検索履歴：キャッシュ件数 */
    public static final int SEARCH_HISTORY_MAX_COUNT = 5;

    /** 画像取得失敗時に使用するプレビュー画像：幅 */
    public static final int EMPTY_PREVIEW_WIDTH = 200;

    /** 画像取得失敗時に使用するプレビュー画像：高さ */
    public static final int EMPTY_PREVIEW_HEIGHT = 100;

    /** 1日の秒数 */
    public static final int ONE_DAY_SECONDS = 86400;

    /** 15分の秒数 */
    public static final int QUARTER_HOURS_SECONDS = 900;

    /** 参照先リファラ値 */
    public static final String DEFAULT_REF = "android";

    /** 読み込み中画像 幅、高さ */
    public static final int LOADING_IMAGE_SIZE = 36;

    /** プレビュー画像幅（dp） */
    public static final int PREVIEW_WIDTH = 240;

    /** プレビュー画像高さ（dp） */
    public static final int PREVIEW_HEIGHT = 60;

    /** ウィジェット画像幅（dp） */
    public static final int WIDGET_WIDTH = 300;

    /** ウィジェット画像高さ（dp） */
    public static final int WIDGET_HEIGHT = 80;

    /** ウィジェットアイコン画像幅（dp） */
    public static final int WIDGET_ICON_WIDTH = 80;

    /** ウィジェットアイコン画像高さ（dp） */
    public static final int WIDGET_ICON_HEIGHT = 80;

    /** バッチステータス　未起動 */
    public static final int BATCH_STATUS_NONE = 0;

    /** バッチステータス　タップバッチ作成済み */
    public static final int BATCH_STATUS_TAP = 1;

    /** バッチステータス　NEWバッチ作成済み */
    public static final int BATCH_STATUS_NEW = 2;

    /** テーマ一覧ヘッダータイプ：使い方をみる */
    public static final int HEADER_TYPE_INSTRUCT = 1;

    /** テーマ一覧ヘッダータイプ：おすすめ */
    public static final int HEADER_TYPE_RECOMMEND = 2;

    /** 2バイト文字のtrim用(前スペース) */
    public static final String TWO_BYTE_CHARACTER_TRIM = "^[\\s\u3000]*";

    /** 2バイト文字のtrim用(後スペース) */
    public static final String TWO_BYTE_CHARACTER_TRIM2 = "[\\s\u3000]*$";

    /** データ作成画面、データ取得中のプログレスダイアログ表示用のメッセージ(セットアップ画面) */
    public static final String DIALOG_MSG_SETTING = "Setting...";

    /** データ作成画面、データ取得中のプログレスダイアログ表示用のメッセージ */
    public static final String DIALOG_MSG_CREATE = "Create data...";

    /** テーマ一覧画面の初回起動中のプログレスダイアログ表示用のメッセージ */
    public static final String DIALOG_MSG_LOADING = "Loading...";

    /**
     * COLUMN_THEME, the array with the matching name, lists six columns starting with _id and
     * ref_value.
     */
    final static public String TABLE_THEME_INFO = "tbl_theme_info";

    /**
     * COLUMN_WIDGET, its counterpart by name, lists _id plus the four image columns that
     * convertCursorToWidgetDataInfo reads; renaming a column on either side makes getColumnIndex
     * return -1.
     */
    final static public String TABLE_WIDGET_INFO = "tbl_widget_data_info";

    /**
     * COLUMN_SEARCH, its counterpart by name, holds the exact names convertCursorToSearchDataInfo
     * reads, including the seach_window spellings, which must be kept as they are.
     */
    final static public String TABLE_SEARCH_INFO = "tbl_search_data_info";

    /**
     * COLUMN_SETUP_CONTROL, its counterpart by name, lists _id, widget_id and the two provider
     * name columns.
     */
    final static public String TABLE_SETUP_CONTROL_INFO = "tbl_setup_control_info";

    /**
     * COLUMN_SETUP_WIDGET is COLUMN_WIDGET with provider_name inserted after _id.
     */
    final static public String TABLE_SETUP_WIDGET_INFO = "tbl_setup_widget_data_info";

    /**
     * COLUMN_SETUP_SEARCH is COLUMN_SEARCH with provider_name inserted after _id, so the image
     * column order stays the same.
     */
    final static public String TABLE_SETUP_SEARCH_INFO = "tbl_setup_search_data_info";

    /**
     * COLUMN_SEARCH_HISTORY lists widget_id, but convertCursorToSearchHistory reads only _id,
     * search_word and date_time.
     */
    final static public String TABLE_SEARCH_HISTORY = "tbl_search_history";

    /**
     * COLUMN_BATCH_CONTROLLER, its counterpart by name, spells its last column packege_name, and
     * any code that names it must use that same spelling.
     */
    final static public String TABLE_BATCH_CONTROLLER = "tbl_batch_controller";

    /**
     * COLUMN_WIDGET_BATCH_DATA_INFO lists the eight image columns that
     * convertCursorToBatchDataInfo reads, each of which may be NULL.
     */
    final static public String TABLE_WIDGET_BATCH_DATA_INFO = "tbl_widget_batch_data_info";

    /**
     * COLUMN_SETUP_WIDGET_BATCH_DATA_INFO is the batch column list with provider_name inserted
     * after _id.
     */
    final static public String TABLE_SETUP_WIDGET_BATCH_DATA_INFO = "tbl_setup_widget_batch_data_info";

}
