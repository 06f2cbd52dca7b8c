/*
 * Provides one reader per Java value type that takes the value at a column index from the cursor's
 * current row and returns it boxed as Object, so a caller can choose a reader by a field's class.
 * Readers undo the encodings of FwContentValuesAccess: integers become Boolean and millisecond
 * longs become Date. The cursor must already be positioned on a row. The classes are inner, so
 * each needs an enclosing FwCursorAccess instance.
 */
package com.welvanex.DBAdapter;

import android.database.Cursor;

import java.util.Date;

/**
 * 文本游標
 */
public class FwCursorAccess
{
    /**
     * 存取用
     */
	public interface Help
	{
        /**
         * 取得項目
         * @param cursor 游標
         * @param column 欄位
         * @return 項目
         */
		public Object get(Cursor cursor, int column);
	}

	/**
	 * 字串型態存取
	 */
	public class StringAccess implements Help
	{
	    /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwCursorAccess.Help#get(android.database.Cursor, int)
         */
		@Override
		public Object get(Cursor cursor, int column)
		{
			return cursor.getString(column);
		}
	}

	/**
	 * 整數型態存取
	 */
	public class IntegerAccess implements Help
	{
	    /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwCursorAccess.Help#get(android.database.Cursor, int)
         */
		@Override
		public Object get(Cursor cursor, int column)
		{
			// The int is autoboxed to Integer so it can be returned as Object and later assigned
			// to a field by reflection.
			return cursor.getInt(column);
		}
	}

	/**
	 * 長數型態存取
	 */
	public class LongAccess implements Help
	{
	    /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwCursorAccess.Help#get(android.database.Cursor, int)
         */
		@Override
		public Object get(Cursor cursor, int column)
		{
			return cursor.getLong(column);
		}
	}

	/**
	 * 浮點數型態存取
	 */
	public class FloatAccess implements Help
	{
        /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwCursorAccess.Help#get(android.database.Cursor, int)
         */
		@Override
		public Object get(Cursor cursor, int column)
		{
			return cursor.getFloat(column);
		}
	}

	/**
	 * 雙精準數型態存取
	 */
	public class DoubleAccess implements Help
	{
	    /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwCursorAccess.Help#get(android.database.Cursor, int)
         */
		@Override
		public Object get(Cursor cursor, int column)
		{
			return cursor.getDouble(column);
		}
	}

	/**
	 * 真偽型態存取
	 */
	public class BooleanAccess implements Help
	{
        /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwCursorAccess.Help#get(android.database.Cursor, int)
         */
		@Override
		public Object get(Cursor cursor, int column)
		{
			Integer i = cursor.getInt(column);

			Boolean b = true;
			// Any nonzero value, such as 1 or 2, reads as true, and only 0 reads as false.
			if ((i.intValue()) == 0)
			{
				b = false;
			}

			return b;
		}
	}

	/**
	 * 時間型態存取
	 */
	public class DateAccess implements Help
	{
	    /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwCursorAccess.Help#get(android.database.Cursor, int)
         */
		@Override
		public Object get(Cursor cursor, int column)
		{
			// The long is treated as milliseconds since the epoch, as written by
			// FwContentValuesAccess.DateAccess, so 0 yields the epoch instant.
			Long l = cursor.getLong(column);
			Date d = new Date();
			d.setTime(l);

			return d;
		}
	}
}
