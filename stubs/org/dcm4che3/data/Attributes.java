// Stand-in for org.dcm4che3.data.Attributes (dcm4che3 is not served on Maven Central): a data set
// of tagged elements, each with its VR and value, kept in ascending tag order as DICOM writes them.
package org.dcm4che3.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class Attributes {

    private static final class Element {
        final VR vr;
        final Object value;

        Element(VR vr, Object value) {
            this.vr = vr;
            this.value = value;
        }
    }

    private final TreeMap<Integer, Element> elements = new TreeMap<>(Integer::compareUnsigned);

    public Attributes() {
    }

    public Object setString(int tag, VR vr, String value) {
        return put(tag, vr, value);
    }

    /** Dates are kept as text in the form the VR asks for (DA yyyyMMdd, TM HHmmss.SSS); null values stay empty. */
    public Object setDate(int tag, VR vr, Date... dates) {
        String pattern = vr == VR.TM ? "HHmmss.SSS" : "yyyyMMdd";
        StringBuilder text = new StringBuilder();
        if (dates != null) {
            for (int i = 0; i < dates.length; i++) {
                if (i > 0) {
                    text.append('\\');
                }
                if (dates[i] != null) {
                    text.append(new SimpleDateFormat(pattern).format(dates[i]));
                }
            }
        }
        return put(tag, vr, text.toString());
    }

    public Object setInt(int tag, VR vr, int... values) {
        return put(tag, vr, values);
    }

    public Object setFloat(int tag, VR vr, float... values) {
        return put(tag, vr, values);
    }

    public Object setBytes(int tag, VR vr, byte[] value) {
        return put(tag, vr, value);
    }

    /** An empty element; for SQ an empty sequence that getSequence returns for filling. */
    public Object setNull(int tag, VR vr) {
        return put(tag, vr, vr == VR.SQ ? new Sequence() : null);
    }

    public Sequence getSequence(int tag) {
        Element element = elements.get(tag);
        return element != null && element.value instanceof Sequence ? (Sequence) element.value : null;
    }

    public boolean contains(int tag) {
        return elements.containsKey(tag);
    }

    public VR getVR(int tag) {
        Element element = elements.get(tag);
        return element != null ? element.vr : null;
    }

    /** The stored value: String, int[], float[], byte[], Sequence or null. */
    public Object getValue(int tag) {
        Element element = elements.get(tag);
        return element != null ? element.value : null;
    }

    public String getString(int tag) {
        Object value = getValue(tag);
        return value instanceof String ? (String) value : null;
    }

    /** The tags in ascending (unsigned) order. */
    public int[] tags() {
        int[] tags = new int[elements.size()];
        int i = 0;
        for (Map.Entry<Integer, Element> entry : elements.entrySet()) {
            tags[i++] = entry.getKey();
        }
        return tags;
    }

    private Object put(int tag, VR vr, Object value) {
        Element old = elements.put(tag, new Element(vr, value));
        return old != null ? old.value : null;
    }
}
