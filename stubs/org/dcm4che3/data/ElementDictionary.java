// Stand-in for org.dcm4che3.data.ElementDictionary (dcm4che3 is not served on Maven Central): the VR
// of the standard tags the app writes (PS3.6); any other tag is UN, a group length UL.
package org.dcm4che3.data;

import java.util.HashMap;

public class ElementDictionary {

    private static final HashMap<Integer, VR> VRS = new HashMap<>();

    static {
        add(VR.OB, 0x00020001);
        add(VR.UI, 0x00020002, 0x00020003, 0x00020010, 0x00020012, 0x00080016, 0x00080018, 0x0020000D, 0x0020000E);
        add(VR.SH, 0x00080050);
        add(VR.CS, 0x00080005, 0x00080008, 0x00080060, 0x00100040, 0x00180015, 0x00186031, 0x00280004);
        add(VR.DA, 0x00080021, 0x00100030);
        add(VR.TM, 0x00080030, 0x00080031, 0x00080033);
        add(VR.LO, 0x00080070, 0x00080080, 0x00081030, 0x00081090, 0x00100020, 0x00181000,
                0x00181020, 0x00321033);
        add(VR.PN, 0x00080090, 0x00100010);
        add(VR.IS, 0x00185050, 0x00280008);
        add(VR.DS, 0x00181063, 0x00281052, 0x00281053);
        add(VR.SQ, 0x00186011);
        add(VR.US, 0x00186012, 0x00186014, 0x00186024, 0x00186026, 0x00280002, 0x00280006, 0x00280010,
                0x00280011, 0x00280014, 0x00280100, 0x00280101, 0x00280102, 0x00280103);
        add(VR.UL, 0x00186016, 0x00186018, 0x0018601A, 0x0018601C, 0x0018601E, 0x00186030);
        add(VR.SL, 0x00186020, 0x00186022);
        add(VR.FD, 0x00186028, 0x0018602A, 0x0018602C, 0x0018602E);
        add(VR.AT, 0x00280009);
        add(VR.OB, 0x7FE00010);
    }

    private static void add(VR vr, int... tags) {
        for (int tag : tags) {
            VRS.put(tag, vr);
        }
    }

    public static VR vrOf(int tag, String privateCreator) {
        if ((tag & 0xFFFF) == 0) {
            return VR.UL;
        }
        VR vr = VRS.get(tag);
        return vr != null ? vr : VR.UN;
    }
}
