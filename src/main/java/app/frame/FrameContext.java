/*
 * Pairs a byte buffer with its own MeasureManager, created per instance, and an optional
 * PageRecord given at construction.
 */
package app.frame;

import app.zalretec.draw.MeasureManager;
import app.curl.PageRecord;

public final class FrameContext {
    public byte[] data;
    public final MeasureManager bufferStream;
    public PageRecord source;

    public FrameContext() {
        this.bufferStream = new MeasureManager();
    }

    public FrameContext(PageRecord pageRecord) {
        this.bufferStream = new MeasureManager();
        this.source = pageRecord;
    }
}
