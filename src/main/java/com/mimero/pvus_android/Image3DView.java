package com.mimero.pvus_android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Mode button of the mode carousel (Image3DSwitchView); a disabled button is drawn half
 * transparent.
 */
public class Image3DView extends ImageView {

    public Image3DView(Context context) {
        super(context);
    }

    public Image3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Image3DView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setImageAlpha(enabled ? 255 : 128);
    }
}
