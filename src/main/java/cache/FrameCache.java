package cache;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.curl.CurlPixelSource;
import app.curl.PageRecord;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * PW (Doppler) frames shown on screen, and their sound: with audio on, each spectrum row of a
 * frame's pw_data (128 bytes, one byte per velocity bin) is played as the sum of the bins' tones.
 */
public final class FrameCache {
    public static FrameCache instance = new FrameCache();

    public static final int SAMPLE_RATE = 8000;
    public static final int ROW_BYTES = 128;
    public static final int SAMPLES_PER_ROW = 64;
    public static final int MAX_RECORDS = 100;

    public boolean audioEnabled;
    public final ArrayList<PageRecord> records = new ArrayList<>();
    public final LinkedList<byte[]> rows = new LinkedList<>();
    public AudioThread audioThread;
    private final double[] phases = new double[ROW_BYTES];

    public synchronized void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
        if (!enabled) {
            rows.clear();
        }
    }

    public void add(PageRecord record) {
        if (record == null) {
            return;
        }
        synchronized (this) {
            records.add(record);
            if (records.size() > MAX_RECORDS) {
                records.remove(0);
            }
            if (!audioEnabled) {
                return;
            }
            CurlPixelSource source = (CurlPixelSource) record.attributes.get("pw_data");
            if (source == null || source.backPixels == null) {
                return;
            }
            byte[] spectrum = source.backPixels;
            for (int offset = 0; offset + ROW_BYTES <= spectrum.length; offset += ROW_BYTES) {
                byte[] row = new byte[ROW_BYTES];
                System.arraycopy(spectrum, offset, row, 0, ROW_BYTES);
                rows.add(row);
            }
            // About two seconds of sound at most are kept waiting.
            while (rows.size() > SAMPLE_RATE * 2 / SAMPLES_PER_ROW) {
                rows.removeFirst();
            }
            if (audioThread == null || !audioThread.isAlive()) {
                audioThread = new AudioThread();
                audioThread.start();
            }
            notifyAll();
        }
    }

    public synchronized void clear() {
        records.clear();
        rows.clear();
    }

    /**
     * Renders one spectrum row to 16-bit samples; the phase of each bin's tone carries over to
     * the next row, so consecutive rows join without clicks.
     */
    public short[] render(byte[] row) {
        short[] samples = new short[SAMPLES_PER_ROW];
        float total = 0.0F;
        for (int k = 0; k < ROW_BYTES; k++) {
            total += row[k] & 0xFF;
        }
        if (total <= 0.0F) {
            return samples;
        }
        for (int n = 0; n < SAMPLES_PER_ROW; n++) {
            double value = 0.0;
            for (int k = 0; k < ROW_BYTES; k++) {
                int amplitude = row[k] & 0xFF;
                if (amplitude == 0 || amplitude == 0xFF) {
                    continue;
                }
                double frequency = (k + 1) * (SAMPLE_RATE / 2.0) / (ROW_BYTES + 1);
                value += amplitude * Math.sin(phases[k] + 2.0 * Math.PI * frequency * n / SAMPLE_RATE);
            }
            samples[n] = (short) Math.max(-32767, Math.min(32767, value / total * 16000.0));
        }
        for (int k = 0; k < ROW_BYTES; k++) {
            double frequency = (k + 1) * (SAMPLE_RATE / 2.0) / (ROW_BYTES + 1);
            phases[k] = (phases[k] + 2.0 * Math.PI * frequency * SAMPLES_PER_ROW / SAMPLE_RATE) % (2.0 * Math.PI);
        }
        return samples;
    }

    public final class AudioThread extends Thread {
        @Override
        public final void run() {
            int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), SAMPLES_PER_ROW * 2 * 8);
            AudioTrack track;
            try {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                track.play();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                while (true) {
                    byte[] row;
                    synchronized (FrameCache.this) {
                        long waitStart = System.currentTimeMillis();
                        while (rows.isEmpty() && audioEnabled) {
                            // The thread ends after a second without sound to play.
                            if (System.currentTimeMillis() - waitStart > 1000L) {
                                return;
                            }
                            FrameCache.this.wait(200L);
                        }
                        if (!audioEnabled) {
                            return;
                        }
                        row = rows.removeFirst();
                    }
                    short[] samples = render(row);
                    track.write(samples, 0, samples.length);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                try {
                    track.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                track.release();
                synchronized (FrameCache.this) {
                    if (audioThread == this) {
                        audioThread = null;
                    }
                }
            }
        }
    }
}
