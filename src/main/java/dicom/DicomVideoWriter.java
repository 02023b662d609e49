package dicom;

import android.graphics.Bitmap;

import org.dcm4che3.data.VR;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import preview.PreviewState;

/**
 * Writes the recorded cine loop as one multi-frame DICOM file. The frames are the screens that the
 * video export captures one by one into PreviewState; the export interrupts PreviewState.thread when
 * it is done.
 */
public class DicomVideoWriter extends DicomWriter {

    public static DicomVideoWriter instance;

    public WriteTask writeTask;

    public DicomVideoWriter() {
        multiFrame = true;
    }

    public final class WriteTask extends Thread {
        public final int frameCount;
        public final File file;
        public final String format;
        public final Bitmap first;
        // Frames per second of the loop, written as the frame time
        public int frameRate = 10;
        public int framesWritten;

        private final PreviewState preview;
        private Bitmap seen;

        public WriteTask(int frameCount, File file, String format, Bitmap first) {
            this.frameCount = frameCount;
            this.file = file;
            this.format = format;
            this.first = first;
            // Runs on the main thread before the export captures its first frame
            if (PreviewState.instance == null) {
                PreviewState.instance = new PreviewState();
            }
            preview = PreviewState.instance;
            preview.thread = this;
            seen = current();
        }

        private Bitmap current() {
            return preview.frame != null ? preview.frame.bitmap : null;
        }

        @Override
        public void run() {
            int width = first.getWidth();
            int height = first.getHeight();
            byte[] rgb = new byte[width * height * 3];
            File pixels = new File(file.getPath() + ".tmp");
            try {
                OutputStream tmp = new BufferedOutputStream(new FileOutputStream(pixels), 65536);
                try {
                    long lastFrame = System.currentTimeMillis();
                    boolean done = false;
                    while (!done && framesWritten < frameCount) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            done = true;
                        }
                        Bitmap bitmap = current();
                        if (bitmap != null && bitmap != seen) {
                            seen = bitmap;
                            tmp.write(toRgb(bitmap, width, height, rgb));
                            framesWritten++;
                            lastFrame = System.currentTimeMillis();
                        } else if (System.currentTimeMillis() - lastFrame > 10000) {
                            done = true;
                        }
                    }
                    if (framesWritten == 0) {
                        tmp.write(toRgb(first, width, height, rgb));
                        framesWritten = 1;
                    }
                } finally {
                    tmp.close();
                }
                synchronized (DicomVideoWriter.this) {
                    attributes.setString(FRAME_TIME, VR.DS, String.valueOf(1000.0F / Math.max(1, frameRate)));
                    OutputStream out = open(file, format, width, height, framesWritten);
                    try {
                        InputStream in = new BufferedInputStream(new FileInputStream(pixels), 65536);
                        try {
                            byte[] buffer = new byte[65536];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            in.close();
                        }
                        finish(out, width, height, framesWritten);
                    } finally {
                        out.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                pixels.delete();
            }
        }
    }
}
