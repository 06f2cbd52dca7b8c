/*
 * Maps bean objects to rows of one SQLite table by reflection over the fields their class
 * declares, skipping fields marked FwOmit. Values go out through writers in
 * FwContentValues.AccessTable and come back through readers in FwCursor.AccessTable, both looked
 * up by the field's Java type. All operations share the adapter's database and tableName, and rows
 * are addressed by SQLite's rowid: inserts write one field, inquiry and retrieve take the first
 * row matching a key, and the ByRowId methods change or remove one row.
 */
package com.welvanex.DBAdapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.welvanex.Log.FwLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * 基礎資料庫存取物件類別的原始版本
 */
public class FwDAO
{
    /**
     * 原始欄位陣列
     */
	private static final String[] fieldArray = { Constants.kSqlColumn_ROWID };

	// 日誌標籤
	private static final String TAG = FwDAO.class.getSimpleName();

	/**
	 * 取得原始欄位陣列
	 * @return 原始欄位陣列
	 */
	public static String[] getFieldArray()
	{
		return fieldArray;
	}

	/**
	 * 表格適配器
	 */
	protected FwDBAdapter adapter;

	/**
	 * 表格名稱
	 */
	protected String tableName;

	/**
	 * 建構式，使用後，表格是否創建成功須自行另外測試
	 *
	 * @param adp  佈接新表格所在的共用(shared)資料庫的表格適配器
	 */
	public FwDAO(FwDBAdapter adp)
	{
		// Only the adapter is stored; tableName stays null until assigned, and every query method
		// reads it.
		adapter = adp;
	}

	/**
	 * 產生表格創建時所需的欄位定義字串
	 *
	 * @param cls BaseBean類別物件
	 * @return 表格創建時所需的欄位異動字串，例如: "(col1 TEXT,col2 INTEGER)"
	 */
	public static String columnDefinitionForTableCreation(Class cls)
	{
		// 根據欄位名稱，字串串接
		String str = "(";
		// getDeclaredFields sees only fields declared in cls, not inherited ones, and rowid is
		// skipped, so fields rowid, name and age give "(" + definition of name + "," + definition
		// of age + ")"; with no usable fields the result is "()".
		Field[] ary = cls.getDeclaredFields();

		// 是否已串接過實體欄位
		Boolean bStd = false;

		// 輪詢每個欄位，準備字串串接記錄
		for (int i = 0; i < ary.length; i++)
		{
			// 欄位
			Field field = (Field) Array.get(ary, i);

			// 是否要忽略
			Boolean bFieldOmit = false;

			Annotation[] annAry = field.getAnnotations();
			for (Annotation ann : annAry)
			{
				// The omit marker is recognised by the annotation's text containing FwOmit, not by
				// comparing annotation types.
				String annStr = ann.toString();
				// 與遺棄標記比對
				if (annStr.contains("FwOmit"))
				{
					bFieldOmit = true;
					break;
				}
			}

			// 應略略過不處理
			if (bFieldOmit)
			{
				continue;
			}

			// 若欄位非內建欄位名稱，則準備派記實際資料庫欄位
			if (!(field.getName().equals(Constants.kSqlColumn_ROWID)))
			{
				// 若不是第一個實體欄位，串接分隔字元
				if (bStd)
				{
					// bStd stays false until the first column is written, so commas go only
					// between columns and never before the first.
					str += ",";
				}
				// 串接乙部分，完整格式為("欄位名" 資料型別, "欄位名2" 資料型別2)
				str += Utils.getDBColumnNameAndVarType(cls, field.getName());

				// 有串接過非內建欄位
				if (!bStd)
				{
					bStd = true;
				}
			}
		}

		// 整個欄位定義字串串接結束符
		str += ")";
		Log.i(TAG, str);

		return str;
	}

	/**
	 * 以游標目前資料列填入物件欄位
	 *
	 * @param cls 表格類別
	 * @param bean BaseBean類別物件
	 * @param cursor 文本游標
	 */
	protected void fillTheObject(Class cls, Object bean, Cursor cursor)
	{
		Field[] ary = cls.getDeclaredFields();
		for (int i = 0; i < ary.length; i++)
		{
			// 欄位
			Field fd = (Field) Array.get(ary, i);

			// 是否要忽略
			Boolean bFieldOmit = false;

			Annotation[] annAry = fd.getAnnotations();
			for (Annotation ann : annAry)
			{
				String annStr = ann.toString();
				// 與遺棄標記比對
				if (annStr.contains("FwOmit"))
				{
					bFieldOmit = true;
					break;
				}
			}

			// 應略略過不處理
			if (bFieldOmit)
			{
				continue;
			}

			Class fdCls = fd.getType();
			// Fields whose type has no reader, whose name is not a column in the cursor's
			// projection, or whose read value is null keep their current value.
			FwCursorAccess.Help help = FwCursor.AccessTable.get(fdCls);
			if (help == null)
			{
				continue;
			}
			// 取得欄位索引
			int idx = cursor.getColumnIndex(fd.getName());
			if (idx == -1)
			{
				continue;
			}
			Object obj = help.get(cursor, idx);
			if (obj == null)
			{
				continue;
			}

			try
			{
				// Field.set is called without setAccessible, so a field this class may not write
				// raises IllegalAccessException, which is logged before the loop moves to the next
				// field.
				fd.set(bean, obj);
			}
			catch (IllegalArgumentException ex)
			{
				Log.e(TAG, "in " + fd.getName() + ":" + cls.toString() + ex.toString());
			}
			catch (IllegalAccessException ex)
			{
				Log.e(TAG, "in " + fd.getName() + ":" + cls.toString() + ex.toString());
			}
		}
	}

	/**
	 * 以物件欄位填入內容值
	 *
	 * @param cls 表格類別
	 * @param bean BaseBean類別物件
	 * @param cv  內容值
	 */
	protected void fillTheContentValues(Class cls, Object bean, ContentValues cv)
	{
		// rowid is never written, so an update cannot change a row's identity, and null fields are
		// left out, so they leave the stored column unchanged instead of setting NULL.
		Field[] ary = cls.getDeclaredFields();
		for (int i = 0; i < ary.length; i++)
		{
			// 欄位
			Field fd = (Field) Array.get(ary, i);

			// 是否要忽略
			Annotation[] annAry = fd.getAnnotations();
			Boolean bFieldOmit = false;
			for (Annotation ann : annAry)
			{
				FwLog.i(TAG, ann.toString());
				// 與遺棄標記比對
				if (ann.toString().contains("FwOmit"))
				{
					bFieldOmit = true;
					break;
				}
			}

			// 應略略過不處理
			if (bFieldOmit)
			{
				continue;
			}

			FwLog.i(TAG, "fd:" + fd.getName() + "/" + fd.getType().getName());

			// 略過 rowid 欄位
			if (fd.getName().equals(Constants.kSqlColumn_ROWID))
			{
				continue;
			}

			// 取得成員物件
			Object obj = null;
			try
			{
				obj = fd.get(bean);
			}
			catch (IllegalArgumentException ex)
			{
				FwLog.e(TAG, "in " + fd.getName() + ":" + cls.toString() + ex.toString());
			}
			catch (IllegalAccessException ex)
			{
				FwLog.e(TAG, "in " + fd.getName() + ":" + cls.toString() + ex.toString());
			}

			if (obj == null)
			{
				continue;
			}

			// 類別
			Class fdCls = fd.getType();
			FwContentValuesAccess.Access cvAccess = FwContentValues.AccessTable.get(fdCls);
			if (cvAccess == null)
			{
				FwLog.e(TAG, "in " + fd.getName() + ":" + cls.toString() + "no cvAccess");
				continue;
			}

			cvAccess.put(cv, fd.getName(), obj);
		}
	}

	/**
	 * 產生物件實例
	 *
	 * @param cls  表格類別
	 *
	 * @return 物件實例
	 */
	private Object newBeanObject(Class cls)
	{
		// new 出要被回傳的資料結構物件
		Constructor[] ctors = cls.getConstructors();
		// The public no-argument constructor is used; without one newInstance fails, is logged and
		// null is returned. A class with no public constructor throws here.
		Constructor ctor= (Constructor) Array.get(ctors, 0);
		for (Constructor c : ctors)
			if (c.getParameterTypes().length == 0)
				ctor = c;
		try
		{
			return ctor.newInstance();
		}
		catch (IllegalArgumentException e)
		{
			Log.e(TAG, e.toString());
		}
		catch (InstantiationException e)
		{
			Log.e(TAG, e.toString());
		}
		catch (IllegalAccessException e)
		{
			Log.e(TAG, e.toString());
		}
		catch (InvocationTargetException e)
		{
			Log.e(TAG, e.toString());
		}

		return null;
	}

	/**
	 * 插入新資料列
	 */
	public Object insert(Class cls, String key, Object value)
	{
		// new 出要被回傳的資料結構物件
		Object bean = newBeanObject(cls);
		if (bean == null)
		{
			return null;
		}

		if (value == null)
		{
			return null;
		}

		// Setting the field first checks that value fits the field's type; a mismatch raises
		// IllegalArgumentException, which is logged and returns null before any row is written.
		try
		{
			// key 對應的欄位
			Field field = cls.getDeclaredField(key);

			// 對應欄位的型別
			Class fieldClass = field.getType();

			// 欄位值指定
			field.set(bean, value);

			// 產生內容值物件
			ContentValues cv = new ContentValues();

			// 依據型別，對應內容項目對應表
			FwContentValuesAccess.Access access = FwContentValues.AccessTable.get(fieldClass);
			if (access == null)
			{
				return null;
			}

			// 預存值
			access.put(cv, key, value);

			// The row gets only this one column, the others taking their table defaults;
			// SQLiteDatabase.insert reports failure as -1.
			long rowid = adapter.db.insert(tableName, null, cv);
			if (rowid == -1)
			{
				return null;
			}
			else
			{
				// 把 ROWID 塞到回傳的資料結構物件中
				Field rowIdField = cls.getDeclaredField(Constants.kSqlColumn_ROWID);
				// getDeclaredField throws NoSuchFieldException rather than returning null, so cls
				// must declare a rowid field, or null comes back after the row was already
				// inserted.
				if (rowIdField != null)
				{
					rowIdField.set(bean, rowid);
				}
			}

			return bean;
		}
		catch (SecurityException ex)
		{
			Log.e(TAG, ex.toString());
		}
		catch (NoSuchFieldException ex)
		{
			Log.e(TAG, ex.toString());
		}
		catch (IllegalArgumentException ex)
		{
			Log.e(TAG, ex.toString());
		}
		catch (IllegalAccessException ex)
		{
			Log.e(TAG, ex.toString());
		}

		return null;
	}

	/**
	 * 插入新資料列，回傳新資料列的 ROWID
	 */
	public Long insert0(Class cls, String key, Object value)
	{
		if (value == null)
		{
			return null;
		}

		try
		{
			// key 對應的欄位
			Field field = cls.getDeclaredField(key);

			// 對應欄位的型別
			Class fieldClass = field.getType();

			// 產生內容值物件
			ContentValues cv = new ContentValues();

			// 依據型別，對應內容項目對應表
			FwContentValuesAccess.Access access = FwContentValues.AccessTable.get(fieldClass);
			// Unlike insert, value is never set on a field, so its type is checked only by the
			// writer's cast, and a mismatch throws ClassCastException out of this method.
			if (access == null)
			{
				return null;
			}

			// 預存值
			access.put(cv, key, value);

			long rowid = adapter.db.insert(tableName, null, cv);
			if (rowid == -1)
			{
				return null;
			}
			else
			{
				return rowid;
			}
		}
		catch (SecurityException ex)
		{
			Log.e(TAG, ex.toString());
		}
		catch (NoSuchFieldException ex)
		{
			Log.e(TAG, ex.toString());
		}

		return null;
	}

	/**
	 * 依據欄位及相關值進行查詢
	 */
	public Long inquiry(String criteria, Object key)
	{
		// Returns -1 both for a null key and when no row matches; otherwise only the first
		// matching row's rowid is returned.
		if (key == null)
		{
			return -1L;
		}

		// 查詢條件
		String where = "";
		String[] whereArgs = null;
		// Only String keys are bound as arguments; any other key goes into the clause through its
		// toString, so criteria age with key 42 gives age=42.
		if (key.getClass() == String.class)
		{
			where = criteria + "=?";
			whereArgs = new String[] { (String) key };
		}
		else
		{
			where = criteria + "=" + key;
		}

		// 利用 where 敘述來指定查詢的條件，然後執行查詢
		Cursor cursor = adapter.db.query(tableName, new String[] { Constants.kSqlColumn_ROWID },
				where, whereArgs, null, null, null);

		// 初定查無資料
		Long rowId = -1L;

		// 有找到資料，拿 ROWID 欄位的值，並移到第一筆記錄
		if (cursor.moveToFirst())
		{
			// 取得 ROWID 欄位的值
			rowId = cursor.getLong(0);
		}

		// 關閉游標
		cursor.close();

		// 回傳 ROWID 欄位值
		return rowId;
	}

	/**
	 * 依據欄位及相關值進行資料取得
	 *
	 * @param cls  表格類別
	 */
	public Object retrieve(Class cls, String[] fieldArray, String criteria, Object key)
	{
		// fieldArray is the projection and hides the static one; only fields named in it are
		// filled, so passing getFieldArray() fills at most the rowid field. The key becomes a
		// WHERE clause as in inquiry, and only the first matching row is used.
		if (key == null)
		{
			return null;
		}

		// 查詢條件
		String where = "";
		String[] whereArgs = null;
		if (key.getClass() == String.class)
		{
			where = criteria + "=?";
			whereArgs = new String[] { (String) key };
		}
		else
		{
			where = criteria + "=" + key;
		}

		// 利用 where 敘述來指定查詢的條件，然後執行查詢
		Cursor cursor = adapter.db.query(tableName, fieldArray, where, whereArgs, null, null, null);

		// 有找到資料
		Boolean bFirst = cursor.moveToFirst();

		if (bFirst)
		{
			// The bean is filled from the first row while the cursor is still open; the cursor is
			// closed afterwards and on the failure branches.
			Object retObj = newBeanObject(cls);
			if (retObj == null)
			{
				cursor.close();
				return null;
			}

			if (key == null)
			{
				return null;
			}

			// 填滿傳回物件
			fillTheObject(cls, retObj, cursor);
			// 關閉游標
			cursor.close();
			return retObj;
		}
		else // 沒有資料
		{
			cursor.close();
			return null;
		}
	}

	/**
	 * 根據特定 ROWID 的更新指定資料列內容
	 *
	 * @param cls  表格類別
	 * @param rowId 資料列的 ROWID
	 */
	public Boolean updateByRowId(Class cls, Object bean, Long rowId)
	{
		// 若未指定
		if (bean == null)
		{
			return false;
		}

		// 準備內容值物件
		ContentValues cv = new ContentValues();

		// 預存要異動的內容
		fillTheContentValues(cls, bean, cv);

		// 用 where 子句來當作輔助的查詢條件
		String where = "rowid=?";
		// rowId must be non-null, because Long.toString unboxes it. If every field was skipped, cv
		// is empty and SQLiteDatabase.update throws IllegalArgumentException.
		String[] whereArgs = { Long.toString(rowId) };

		// 執行異動
		int cnt = adapter.db.update(tableName, cv, where, whereArgs);

		return (cnt > 0);
	}

	/**
	 * 根據 ROWID 的刪除指定資料列
	 *
	 * @param rowId 資料列的 ROWID
	 * @return 有否成功？
	 */
	public Boolean deleteByRowId(Long rowId)
	{
		// Returns false for a null rowId or when no row had that rowid.
		if (rowId == null)
		{
			return false;
		}

		String where = "rowid=?";
		String[] whereArgs = { Long.toString(rowId) };

		int cnt = adapter.db.delete(tableName, where, whereArgs);

		return(cnt > 0);
	}
}
