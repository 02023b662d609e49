package app.curl;

import java.util.ArrayList;
import java.util.Date;

/**
 * A snapshot of the state of a {@link PageRecord} at a specific point in time,
 * including a timeline of captured frames.
 */
public final class PageSnapshot extends PageRecord {

    /**
     * Timeline of frames representing a visual history of the page.
     */
    public Timeline timeline;

    /**
     * Frame index requested when the snapshot was created.
     */
    public int index;

    /**
     * Represents a sequence of historical frames (up to 100) of the page's visual data.
     */
    public static final class Timeline {
        public final ArrayList<Frame> frames = new ArrayList<>();

        /**
         * Retrieves the timestamp {@link Date} of the frame at the given index.
         *
         * @param index Index of the frame, counted so that the newest frame is at 100.
         * @return The timestamp of the frame, or null if the index is below the first stored frame.
         */
        public final Date getDateAt(int index) {
            // Maximum timeline length (historical frames saved)
            int maxSize = 100;
            // Index of the oldest stored frame
            int frameOffset = maxSize - frames.size() + 1;

            // Return null if the requested index is below valid timeline entries
            if (index < frameOffset) {
                return null;
            }

            // Return the timestamp of the frame at the requested index
            return frames.get(index - frameOffset).timestamp;
        }
    }

    /**
     * Represents a single frame within a {@link Timeline}.
     * A frame contains raw pixel data and its corresponding capture time.
     */
    public static final class Frame {

        /**
         * Timestamp of when the frame was captured.
         */
        public final Date timestamp;

        /**
         * Pixel data of the frame in a flat array format.
         */
        public final byte[] pixels;

        /**
         * Creates a new frame with the provided pixel data and creation time.
         *
         * @param data The raw pixel data of the snapshot.
         * @param date The timestamp representing when the frame was captured.
         */
        public Frame(byte[] data, Date date) {
            this.timestamp = date;
            this.pixels = data;
        }
    }

    /**
     * Creates a snapshot of the given {@link PageRecord} at a specific frame index.
     * Pushes the selected frame into the shared history and copies that history into the snapshot.
     *
     * @param page  the source page record to snapshot; must contain valid {@link PageData}
     * @param index the index of the frame to capture (clamped between 0 and frameCount - 1)
     * @return a new {@code PageSnapshot} containing the current state and timeline, or {@code null} if no page data exists
     */
    public static PageSnapshot createSnapshot(final PageRecord page, int index) {
        // Extract visual data from the page record; bail if missing.
        final PageData data = (PageData) page.attributes.get(PageRecord.EFFECT_DATA_ATTR);
        if (data == null) {
            return null;
        }

        // Create a new snapshot and copy metadata.
        final PageSnapshot snapshot = new PageSnapshot();
        snapshot.timestamp = page.timestamp;
        snapshot.name = page.name;
        // The attributes map is shared with the page, not copied.
        snapshot.attributes = page.attributes;
        snapshot.index = index;

        final PageHistory history = PageHistory.instance;

        // Clamp the index to the available frames.
        if (index < 0) {
            index = 0;
        } else {
            int lastFrame = data.frameCount - 1;
            // Index clamps to frameCount - 1; with frameCount 0 that gives -1 and a negative
            // offset, which the bound check below skips.
            if (index >= lastFrame) {
                index = lastFrame;
            }
        }

        // Append the selected frame to the shared history, keeping at most 100.
        final int frameSize = data.frameSize;
        final byte[] frame = new byte[frameSize];
        final int offset = index * frameSize;
        final byte[] pixels = data.pixels;
        final ArrayList<Frame> historyFrames = history.frames;
        // An overlay array must be at least as long as pixels, because the bound is checked only
        // against pixels.
        if (offset >= 0 && offset < pixels.length) {
            final byte[] overlay = data.overlayPixels;
            if (overlay != null) {
                System.arraycopy(overlay, offset, frame, 0, frameSize);
            } else {
                System.arraycopy(pixels, offset, frame, 0, frameSize);
            }
            historyFrames.add(new Frame(frame, page.timestamp));
            if (historyFrames.size() > 100) {
                historyFrames.remove(0);
            }
        }

        // Build a new trimmed timeline (up to 100 frames).
        final Timeline timeline = new Timeline();
        for (int i = 0; i < historyFrames.size(); i++) {
            // Add frame from global timeline buffer.
            timeline.frames.add(historyFrames.get(i));

            // Enforce max size of 100.
            if (timeline.frames.size() > 100) {
                timeline.frames.remove(0);
            }
        }

        snapshot.timeline = timeline;
        return snapshot;
    }
}
