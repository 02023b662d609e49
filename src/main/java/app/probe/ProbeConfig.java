package app.probe;

import java.util.ArrayList;

/**
 * The scrolling PW spectrum: blockCount columns of 128 bytes (blocks, oldest first), grouped as
 * groupCount columns per groupSize samples; buffer is the columns laid out for the viewer.
 */
public final class ProbeConfig {
    public static final ProbeConfig instance = new ProbeConfig();

    public final ArrayList blocks = new ArrayList();
    public byte[] buffer;
    public int blockCount = 256;
    public int groupSize = 8;
    public int groupCount = 4;
    public int sampleIndex = 512;
    public boolean rebuilding;
    public float centerFrequency = -1.0f;

    /** Keeps the newest blockCount columns, padding with empty ones in front. */
    public void rebuild() {
        synchronized (blocks) {
            while (blocks.size() > blockCount && !blocks.isEmpty()) {
                blocks.remove(0);
            }
            while (blocks.size() < blockCount) {
                blocks.add(0, new byte[128]);
            }
            buffer = new byte[blockCount * 128];
            for (int i = 0; i < blocks.size(); i++) {
                System.arraycopy((byte[]) blocks.get(i), 0, buffer, i * 128, 128);
            }
        }
    }

    /** Empties the spectrum. */
    public void reset() {
        synchronized (blocks) {
            blocks.clear();
        }
        rebuild();
    }
}
