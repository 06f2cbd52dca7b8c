package com.welvanex.DBAdapter;

/**
 * 資料庫相關常數
 */
public class Constants
{
    /**
     * 構造方法
     */
	private Constants()
	{

	}

	/**
	 * 資料庫檔名
	 */
	public static final String kFwDBFileName = "welvanex.sqlite";

	/**
	 * 資料庫版本
	 */
	public static final Integer kFwDBVersion = 1;

	/**
	 * 表格建立命令
	 */
	public static final String kSqlCmd_CreateTable = "CREATE TABLE IF NOT EXISTS ";

	/**
	 * 表格刪除命令
	 */
	public static final String kSqlCmd_DropTable = "DROP TABLE IF EXISTS ";

	/**
	 * 內建欄位名稱: ROWID，每筆資料在表格中的唯一性代碼
	 */
	public static final String kSqlColumn_ROWID = "rowid";
}
