package app.device;

import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/**
 * Index tags of the scan converter: one tag per pair of output pixels, for each pixel the tile
 * index of its upper-left source cell (or -1 outside the fan) and its 8-bit line/sample fractions.
 */
public class ScriptField_DSC_INDEX_TAG extends Script.FieldBase {
    public static final int WORDS = 4;

    public static Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        eb.add(Element.I32(rs), "index0");
        eb.add(Element.I32(rs), "weight0");
        eb.add(Element.I32(rs), "index1");
        eb.add(Element.I32(rs), "weight1");
        return eb.create();
    }

    public ScriptField_DSC_INDEX_TAG(RenderScript rs, int count) {
        mElement = createElement(rs);
        init(rs, count);
    }

    public static ScriptField_DSC_INDEX_TAG create(RenderScript rs, int count) {
        return new ScriptField_DSC_INDEX_TAG(rs, count);
    }
}
