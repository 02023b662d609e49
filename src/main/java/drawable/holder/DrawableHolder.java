/*
 * Declares a getter and setter for one Drawable; implementers decide storage.
 */
package drawable.holder;

import android.graphics.drawable.Drawable;

public interface DrawableHolder {
	public void setDrawable(Drawable drawable);

	public Drawable getDrawable();
}
