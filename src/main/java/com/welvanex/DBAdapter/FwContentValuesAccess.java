/*
 * Provides one writer per Java value type that stores a value into ContentValues under a column
 * name, so a caller can choose a writer by a field's class and call put without knowing the type.
 * Each writer casts the Object to its type and calls the matching ContentValues.put overload.
 * Booleans become integers and Dates become millisecond longs, the forms FwCursorAccess reads
 * back. The classes are inner (non-static), so each instance needs an enclosing
 * FwContentValuesAccess object.
 */
package com.welvanex.DBAdapter;

import android.content.ContentValues;

import java.util.Date;

/**
 * 內容值
 */
public class FwContentValuesAccess
{
    /**
     * 內容值用
     */
	public interface Access
	{
	    /**
         * 放置內容值
         * @param cv 內容
         * @param name 項目名稱
         * @param value 項目值
         */
		public void put(ContentValues cv, String name, Object value);
	}

	/**
	 * 字串型態存取
	 */
	public class StringAccess implements Access
    {
        /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwContentValuesAccess.Access#put(android.content.ContentValues, java.lang.String, java.lang.Object)
         */
		@Override
		public void put(ContentValues cv, String name, Object value)
		{
			// A value of another type throws ClassCastException; a null passes the cast and is
			// stored as SQL NULL.
			cv.put(name, (String) value);
		}
	}

	/**
	 * 整數型態存取
	 */
	public class IntegerAccess implements Access
    {
        /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwContentValuesAccess.Access#put(android.content.ContentValues, java.lang.String, java.lang.Object)
         */
		@Override
		public void put(ContentValues cv, String name, Object value)
		{
			cv.put(name, (Integer) value);
		}
	}

	/**
	 * 長數型態存取
	 */
	public class LongAccess implements Access
    {
        /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwContentValuesAccess.Access#put(android.content.ContentValues, java.lang.String, java.lang.Object)
         */
		@Override
		public void put(ContentValues cv, String name, Object value)
		{
			cv.put(name, (Long) value);
		}
	}

	/**
	 * 浮點數型態存取
	 */
	public class FloatAccess implements Access
    {
        /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwContentValuesAccess.Access#put(android.content.ContentValues, java.lang.String, java.lang.Object)
         */
		@Override
		public void put(ContentValues cv, String name, Object value)
		{
			cv.put(name, (Float) value);
		}
	}

	/**
	 * 雙精準數型態存取
	 */
	public class DoubleAccess implements Access
    {
        /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwContentValuesAccess.Access#put(android.content.ContentValues, java.lang.String, java.lang.Object)
         */
		@Override
		public void put(ContentValues cv, String name, Object value)
		{
			cv.put(name, (Double) value);
		}
	}

	/**
	 * 真偽型態存取
	 */
	public class BooleanAccess implements Access
    {
        /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwContentValuesAccess.Access#put(android.content.ContentValues, java.lang.String, java.lang.Object)
         */
		@Override
		public void put(ContentValues cv, String name, Object value)
		{
			// Unboxing makes a null value throw NullPointerException; true is stored as 1 and
			// false as 0, which FwCursorAccess.BooleanAccess maps back.
			if ((Boolean) value)
			{
				cv.put(name, (Integer) 1);
			}
			else
			{
				cv.put(name, (Integer) 0);
			}
		}
	}

	/**
	 * 時間型態存取
	 */
	public class DateAccess implements Access
    {
        /*
         * (non-Javadoc)
         * @see com.welvanex.DBAdapter.FwContentValuesAccess.Access#put(android.content.ContentValues, java.lang.String, java.lang.Object)
         */
		@Override
		public void put(ContentValues cv, String name, Object value)
		{
			// Stores milliseconds since the epoch as a long, so the epoch itself gives 0; a null
			// value throws NullPointerException.
			cv.put(name, ((Date) value).getTime());
		}
	}
}
