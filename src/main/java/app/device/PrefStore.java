/*
 * Wraps one SharedPreferences file behind a lazily created singleton, with typed setters that
 * commit at once and getters that return a fallback for absent keys. getInstance must first be
 * called with a non-null Context; later calls may pass null and get the same store. The int
 * methods take the value or fallback before the key, unlike the others.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

/** Shared storage for program parameters */

public final class PrefStore
{
  public static PrefStore instance;

  public Context context;
  public SharedPreferences prefs;

  public PrefStore (Context ctx)
  {
    if (context != null)
      return;
    context = ctx;
    prefs = ctx.getSharedPreferences ("com.mimero.smartuskit.preferences", Context.MODE_PRIVATE);
  }

  /**
   * Synchronized so two threads cannot both create a store; a null context never creates one and
   * returns whatever exists, possibly null.
   */
  public static synchronized PrefStore getInstance (Context ctx)
  {
    if (instance == null && ctx != null)
      instance = new PrefStore (ctx);
    return instance;
  }

  // --- write
  
  public final void writeString (String key, String value)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    // commit writes synchronously; its success result is ignored.
    editor.commit();
  }

  public final void writeInt (int value, String key)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public final void writeFloat (String key, float value)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putFloat(key, value);
    editor.commit();
  }

  public final void writeBoolean (String key, boolean value)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  // --- read
  
  public final String readString (String key, String fallback)
  {
    return prefs.getString (key, fallback);
  }

  public final int readInt (int fallback, String key)
  {
    return prefs.getInt (key, fallback);
  }

  public final boolean readBoolean (String key, boolean value)
  {
    return prefs.getBoolean (key, value);
  }

  /** Marker position stored under key; fallback when absent (the label helpers' store form). */
  public final int makeLabel (int fallback, String key) { return readInt (fallback, key); }
  /**
   * Each of these is the same call as readInt.
   */
  public final int createLabel (int fallback, String key) { return readInt (fallback, key); }
  public final int createMarker (int fallback, String key) { return readInt (fallback, key); }
  public final int createText (int fallback, String key) { return readInt (fallback, key); }
  public final int render (int fallback, String key) { return readInt (fallback, key); }

} // class PrefStore
