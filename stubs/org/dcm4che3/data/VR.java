// Stand-in for org.dcm4che3.data.VR (dcm4che3 is not served on Maven Central): the value
// representations the app writes, each with its two-letter code and encoding facts.
package org.dcm4che3.data;

public enum VR {
    AT(false, false, 0),
    CS(true, false, ' '),
    DA(true, false, ' '),
    DS(true, false, ' '),
    FD(false, false, 0),
    IS(true, false, ' '),
    LO(true, false, ' '),
    OB(false, true, 0),
    PN(true, false, ' '),
    SH(true, false, ' '),
    SL(false, false, 0),
    SQ(false, true, 0),
    TM(true, false, ' '),
    UI(true, false, 0),
    UL(false, false, 0),
    UN(false, true, 0),
    US(false, false, 0);

    private final boolean stringValue;
    private final boolean longHeader;
    private final int paddingByte;

    VR(boolean stringValue, boolean longHeader, int paddingByte) {
        this.stringValue = stringValue;
        this.longHeader = longHeader;
        this.paddingByte = paddingByte;
    }

    /** The two ASCII letters written in explicit VR encodings. */
    public int code() {
        return (name().charAt(0) << 8) | name().charAt(1);
    }

    /** 12 when the explicit VR header has two reserved bytes and a 32-bit length, else 8. */
    public int headerLength() {
        return longHeader ? 12 : 8;
    }

    public boolean isStringType() {
        return stringValue;
    }

    public int paddingByte() {
        return paddingByte;
    }
}
