package com.welvanex.DBAdapter;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Column helpers for FwDAO.
 */
public class Utils
{
	/**
	 * Gives a field's column definition, its name and SQLite type, e.g. "age INTEGER". Text is
	 * TEXT, whole numbers, booleans and dates (epoch milliseconds) INTEGER, Float and Double
	 * REAL; a field of another type, or one the class lacks, gives the bare name.
	 */
	public static String getDBColumnNameAndVarType(Class cls, String fieldName)
	{
		Class type;
		try
		{
			Field field = cls.getDeclaredField(fieldName);
			type = field.getType();
		}
		catch (NoSuchFieldException e)
		{
			return fieldName;
		}

		if (type == String.class)
			return fieldName + " TEXT";
		if (type == Integer.class || type == int.class || type == Long.class || type == long.class
				|| type == Boolean.class || type == boolean.class || type == Date.class)
			return fieldName + " INTEGER";
		if (type == Float.class || type == float.class || type == Double.class || type == double.class)
			return fieldName + " REAL";

		return fieldName;
	}
}
