package app.database;

import android.content.Context;

public final class ObjectPool {
	/**
	 * Created lazily by getInstance. A null context never creates it and returns the current
	 * value, which may be null.
	 */
	public static ObjectPool instance;

	public int count;
	public final Object helper;

	public ObjectPool() {
		helper = new Object[256];
	}
	
	public ObjectPool(Context context) {
		// The context constructor starts count at 101. helper then holds a DatabaseHelper instead
		// of an array.
		count = 101;
		helper = new DatabaseHelper(context);
	}
	
	public static synchronized ObjectPool getInstance(Context context) {
		if (context != null) {
			if (instance == null)
				instance = new ObjectPool(context);
		}
		
		return instance;
	}
	
	public final void push(Object item) {
		// A push onto a full array, or when helper holds no array, is silently dropped.
		if (helper instanceof Object[] && count < ((Object[]) helper).length) {
			((Object[]) helper)[count++] = item;
		}
	}
}
