package com.welvanex.DBAdapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 適配器及提供資料庫創建、升級、緊急關閉機制:<br/>
 * 		<ul>
 * 			<li>需要關閉共用(Shared)資料庫的父類別;</li>
 * 		</ul>
 */
public class FwDBAdapter extends SQLiteOpenHelper
{

    // 日誌標籤
    private static final String TAG = FwDBAdapter.class.getSimpleName();

    // 原始資料庫
	public SQLiteDatabase db;

    /**
	 * 構建式
	 *
     * @param context
     * @param name
     * @param factory
     * @param version
     */
    public FwDBAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		// The getWritableDatabase call that follows runs onCreate or onUpgrade before this
		// constructor returns, so subclass postOnCreate and postOnUpgrade run before the subclass
		// constructor body and see its fields still unset.
		super(context, name, factory, version);

		// 初時化資料庫物件
		db = getWritableDatabase();
		if (null == db)
		{
			Log.i(TAG, "db(" + name + ") init fail!");
		}
		else
		{
			Log.i(TAG, "db(" + name + ") init success!");
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		postOnCreate(db);
	}

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#close()
     */
    @Override
	public synchronized void close()
	{
		// db is closed first, then the helper; the field keeps pointing at the closed database
		// afterward.
		db.close();
		super.close();
	}

    /*
     * (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
	protected void finalize() throws Throwable
	{
		// Closing on collection lets a dropped adapter still release its database.
		close();
		super.finalize();
	}

    /**
     * 升級模板函式
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		postOnUpgrade(db, oldVersion, newVersion);
	}

    /**
     * 結束創建基礎工作
     *
     * @param db
     */
	protected void postOnCreate(SQLiteDatabase db)
	{

	}

    /**
     * 結束升級基礎工作
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
	protected void postOnUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}
}
