package dicom;

import android.graphics.Bitmap;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes RGB ultrasound images as a DICOM Part 10 file: 128-byte preamble, "DICM", the group 0002
 * file meta information and then the data set, both in explicit VR little endian.
 */
public class DicomWriter {

    // Explicit VR Little Endian, the only transfer syntax written
    public static final String FORMAT = "1.2.840.10008.1.2.1";

    public static final String US_IMAGE_STORAGE = "1.2.840.10008.5.1.4.1.1.6.1";
    public static final String US_MULTIFRAME_IMAGE_STORAGE = "1.2.840.10008.5.1.4.1.1.3.1";
    public static final String IMPLEMENTATION_CLASS_UID = "2.25.15032655271297388641083539178614016376";

    public static final int SOP_INSTANCE_UID = 0x00080018;
    public static final int FRAME_TIME = 0x00181063;
    public static final int PIXEL_DATA = 0x7FE00010;

    public final Attributes attributes = new Attributes();

    // Writes the multi-frame SOP class even for a single frame
    public boolean multiFrame = false;

    public void put(int tag, String value) {
        attributes.setString(tag, ElementDictionary.vrOf(tag, null), value);
    }

    public void write(ArrayList<Bitmap> frames, File file, String format) throws IOException {
        Bitmap first = frames.get(0);
        int width = first.getWidth();
        int height = first.getHeight();
        OutputStream out = open(file, format, width, height, frames.size());
        try {
            byte[] rgb = new byte[width * height * 3];
            for (Bitmap frame : frames) {
                out.write(toRgb(frame, width, height, rgb));
            }
            finish(out, width, height, frames.size());
        } finally {
            out.close();
        }
    }

    /**
     * Creates the file and writes everything up to the pixel data value: the frames follow as
     * width*height*3 bytes each (R, G, B per pixel, rows top down), then finish().
     */
    public final OutputStream open(File file, String format, int width, int height, int frameCount)
            throws IOException {
        if (!FORMAT.equals(format)) {
            throw new IOException("Unsupported transfer syntax " + format);
        }
        boolean multi = multiFrame || frameCount > 1;
        String sopClass = multi ? US_MULTIFRAME_IMAGE_STORAGE : US_IMAGE_STORAGE;
        String instance = attributes.getString(SOP_INSTANCE_UID);
        if (instance == null || instance.isEmpty()) {
            instance = UIDUtils.createUID();
            put(SOP_INSTANCE_UID, instance);
        }
        attributes.setString(0x00080005, VR.CS, "ISO_IR 192");
        attributes.setString(0x00080016, VR.UI, sopClass);
        attributes.setInt(0x00280002, VR.US, 3);
        attributes.setInt(0x00280006, VR.US, 0);
        if (multi) {
            attributes.setString(0x00280008, VR.IS, String.valueOf(frameCount));
            if (attributes.contains(FRAME_TIME)) {
                attributes.setInt(0x00280009, VR.AT, FRAME_TIME);
            }
        }
        attributes.setInt(0x00280010, VR.US, height);
        attributes.setInt(0x00280011, VR.US, width);
        attributes.setInt(0x00280100, VR.US, 8);
        attributes.setInt(0x00280101, VR.US, 8);
        attributes.setInt(0x00280102, VR.US, 7);
        attributes.setInt(0x00280103, VR.US, 0);

        Attributes meta = new Attributes();
        meta.setBytes(0x00020001, VR.OB, new byte[]{0, 1});
        meta.setString(0x00020002, VR.UI, sopClass);
        meta.setString(0x00020003, VR.UI, instance);
        meta.setString(0x00020010, VR.UI, format);
        meta.setString(0x00020012, VR.UI, IMPLEMENTATION_CLASS_UID);
        byte[] metaBytes = encode(meta);

        OutputStream out = new BufferedOutputStream(new FileOutputStream(file), 65536);
        try {
            out.write(new byte[128]);
            out.write("DICM".getBytes(StandardCharsets.US_ASCII));
            writeHeader(out, 0x00020000, VR.UL, 4);
            writeInt(out, metaBytes.length);
            out.write(metaBytes);
            out.write(encode(attributes));
            long length = (long) width * height * 3 * frameCount;
            writeHeader(out, PIXEL_DATA, VR.OB, length + (length & 1));
        } catch (IOException e) {
            out.close();
            throw e;
        }
        return out;
    }

    /** Pads the pixel data to an even length. */
    public final void finish(OutputStream out, int width, int height, int frameCount) throws IOException {
        if (((long) width * height * 3 * frameCount & 1) != 0) {
            out.write(0);
        }
        out.flush();
    }

    /** The frame as interleaved RGB at width x height (scaled when its size differs). */
    public static byte[] toRgb(Bitmap frame, int width, int height, byte[] rgb) {
        if (frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        int[] row = new int[width];
        int p = 0;
        for (int y = 0; y < height; y++) {
            frame.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                rgb[p++] = (byte) (c >> 16);
                rgb[p++] = (byte) (c >> 8);
                rgb[p++] = (byte) c;
            }
        }
        return rgb;
    }

    public static byte[] encode(Attributes attributes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int tag : attributes.tags()) {
            VR vr = attributes.getVR(tag);
            Object value = attributes.getValue(tag);
            if (vr == VR.SQ) {
                ByteArrayOutputStream items = new ByteArrayOutputStream();
                if (value instanceof Sequence) {
                    for (Attributes item : (Sequence) value) {
                        byte[] bytes = encode(item);
                        writeShort(items, 0xFFFE);
                        writeShort(items, 0xE000);
                        writeInt(items, bytes.length);
                        items.write(bytes);
                    }
                }
                writeHeader(out, tag, vr, items.size());
                items.writeTo(out);
            } else {
                byte[] bytes = valueBytes(vr, value);
                writeHeader(out, tag, vr, bytes.length);
                out.write(bytes);
            }
        }
        return out.toByteArray();
    }

    static byte[] valueBytes(VR vr, Object value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            out.write(bytes, 0, bytes.length);
        } else if (vr.isStringType()) {
            String text;
            if (value instanceof int[] || value instanceof float[]) {
                StringBuilder joined = new StringBuilder();
                int n = value instanceof int[] ? ((int[]) value).length : ((float[]) value).length;
                for (int i = 0; i < n; i++) {
                    if (i > 0) {
                        joined.append('\\');
                    }
                    joined.append(value instanceof int[] ? String.valueOf(((int[]) value)[i])
                            : String.valueOf(((float[]) value)[i]));
                }
                text = joined.toString();
            } else {
                text = value != null ? value.toString() : "";
            }
            byte[] bytes = text.getBytes(vr == VR.UI ? StandardCharsets.US_ASCII : StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
        } else if (value != null) {
            if (value instanceof int[]) {
                for (int v : (int[]) value) {
                    writeBinary(out, vr, v);
                }
            } else if (value instanceof float[]) {
                for (float v : (float[]) value) {
                    writeBinary(out, vr, v);
                }
            } else {
                for (String part : value.toString().split("\\\\")) {
                    if (!part.trim().isEmpty()) {
                        writeBinary(out, vr, Double.parseDouble(part.trim()));
                    }
                }
            }
        }
        if ((out.size() & 1) != 0) {
            out.write(vr.paddingByte());
        }
        return out.toByteArray();
    }

    static void writeBinary(OutputStream out, VR vr, double v) throws IOException {
        switch (vr) {
            case US:
                writeShort(out, (int) v);
                break;
            case FD:
                long bits = Double.doubleToLongBits(v);
                writeInt(out, (int) bits);
                writeInt(out, (int) (bits >>> 32));
                break;
            case AT:
                writeShort(out, (int) v >>> 16);
                writeShort(out, (int) v);
                break;
            default:
                writeInt(out, (int) (long) v);
                break;
        }
    }

    static void writeHeader(OutputStream out, int tag, VR vr, long length) throws IOException {
        writeShort(out, tag >>> 16);
        writeShort(out, tag);
        out.write(vr.code() >> 8);
        out.write(vr.code());
        if (vr.headerLength() == 12) {
            writeShort(out, 0);
            writeInt(out, (int) length);
        } else {
            writeShort(out, (int) length);
        }
    }

    static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }

    static void writeInt(OutputStream out, int v) throws IOException {
        writeShort(out, v);
        writeShort(out, v >>> 16);
    }
}
