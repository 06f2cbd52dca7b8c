/*
 * Builds, once when the class loads, a table from a field's class to the reader for its type.
 * Looking up a class with no entry, such as byte or a subclass of Date, gives null.
 */
package com.welvanex.DBAdapter;

import java.util.Date;
import java.util.HashMap;

/**
 * Maps a bean field's type to the FwCursorAccess accessor that reads it from a cursor.
 */
public class FwCursor
{
	public static final HashMap<Class, FwCursorAccess.Help> AccessTable = new HashMap<Class, FwCursorAccess.Help>();

	static
	{
		// The Help accessors are inner classes, so all of them are built on this one outer
		// instance.
		FwCursorAccess access = new FwCursorAccess();
		AccessTable.put(String.class, access.new StringAccess());
		AccessTable.put(Integer.class, access.new IntegerAccess());
		// getType returns int.class for a primitive field, so the primitive form needs its own key
		// beside Integer.class.
		AccessTable.put(int.class, access.new IntegerAccess());
		AccessTable.put(Long.class, access.new LongAccess());
		AccessTable.put(long.class, access.new LongAccess());
		AccessTable.put(Float.class, access.new FloatAccess());
		AccessTable.put(float.class, access.new FloatAccess());
		AccessTable.put(Double.class, access.new DoubleAccess());
		AccessTable.put(double.class, access.new DoubleAccess());
		AccessTable.put(Boolean.class, access.new BooleanAccess());
		AccessTable.put(boolean.class, access.new BooleanAccess());
		AccessTable.put(Date.class, access.new DateAccess());
	}
}
