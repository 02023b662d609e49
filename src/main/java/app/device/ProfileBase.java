/*
 * Holds a session's profile, display and settings references together with a clamped level and a
 * mode. Real work here is limited to level, mode and concat, plus a few defaults that return false
 * or null. The methods whose body is throw null raise a NullPointerException when called on this
 * class.
 */
package app.device;

import java.io.Serializable;

import org.json.JSONObject;

import app.curl.PageHistory;

public class ProfileBase implements Serializable
{
    public DeviceSettings profile;
    public FrameDecoder display;
    public DeviceManager settings;
    public int level;
    public int mode;
    
    public ProfileBase() {
        // Level starts at 64 and mode at 0.
        this.level = 64;
        this.mode = 0;
    }
    
    /**
     * Clamps into 0 .. width - 1 of profile.exposure, so profile must be set first. With width
     * 160, 200 becomes 159 and -5 becomes 0.
     */
    public final void setLevel(int level) {
        if (level < 0) {
            level = 0;
        }
        else if (level >= this.profile.exposure.width) {
            level = this.profile.exposure.width - 1;
        }
        this.level = level;
    }
    
    /**
     * Setting the current mode again does nothing. Leaving mode 1 clears
     * PageHistory.instance.frames before the new mode is stored.
     */
    public void setMode(final int mode) {
        if (this.mode != mode) {
            if (this.mode == 1) {
                PageHistory.instance.frames.clear();
            }
            this.mode = mode;
        }
    }
    
    public int getMode() {
        return this.mode;
    }
    
    public void prepare() {
    }
    
    public void start() {
        throw null;
    }
    
    public void stop() {
        throw null;
    }
    
    public int getLength() {
        throw null;
    }
    
    public int getSize() {
        throw null;
    }
    
    public boolean isReady() {
        throw null;
    }
    
    public void setOffset(final int n) {
        throw null;
    }
    
    public void setLimit(final int n) {
        throw null;
    }
    
    public void setRate(final int n) {
        throw null;
    }
    
    public void setEnabled(final boolean b) {
        throw null;
    }
    
    public boolean isActive() {
        return false;
    }
    
    public boolean isPaused() {
        return false;
    }
    
    public void applyJson(final JSONObject jsonObject) {
    }

    public void setPalette(final int n) {
    }

    public void refresh() {
    }

    /**
     * Follows isActive(), which is false here.
     */
    public boolean canChangeMode() {
        return isActive();
    }
    
    public void writeBlock(final byte[] array) {
        throw null;
    }
    
    public void setBlock(final byte[] array) {
        throw null;
    }
    
    /**
     * Returns null rather than an empty array.
     */
    public byte[] readBlock(final int n) {
        return null;
    }
    
    /**
     * Joins two arrays, either of which may be null. A 3-byte and a 2-byte array give 5 bytes,
     * with the second array copied at offset 3. When both are null or empty, the result is null,
     * not an empty array.
     */
    public static byte[] concat(final byte[] array, final byte[] array2) {
        int n = 0;
        if (array != null) {
            n = 0 + array.length;
        }
        if (array2 != null) {
            n += array2.length;
        }
        if (n <= 0) {
            return null;
        }
        final byte[] array3 = new byte[n];
        int length = 0;
        if (array != null) {
            System.arraycopy(array, 0, array3, 0, array.length);
            length = 0 + array.length;
        }
        if (array2 != null) {
            System.arraycopy(array2, 0, array3, length, array2.length);
        }
        return array3;
    }
}
