/*
 * Keeps the shapes of a measurement overlay in two groups: Measurement shapes (getType 1) go in
 * measures and TextAnnotation shapes (getType 2) go in handles. add and remove ignore shapes of
 * any other type. add also raises a has* flag for each recognised measurement class, and the find*
 * methods search for the same classes again. Removing a measurement whose markType is 0 to 3 gives
 * that type back to the OverlayGroup's free slots. clear resets the slots to 3 but keeps the
 * anchor measurement. Hit testing and drawing both place annotations above measurements.
 */
package app.zalretec.draw;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class MeasureManager extends Shape {
    /**
     * Flags only ever turn true, because neither clear nor remove resets them. They tell whether
     * such a measure was ever added, not whether one is present now.
     */
    public boolean hasAngle = false;
    public boolean hasCircle = false;
    public boolean hasEllipse = false;
    public boolean hasFinal = false;
    public boolean hasLabel = false;
    public boolean hasNote = false;
    public boolean hasPoint = false;
    public boolean hasProbe = false;
    public boolean hasScale = false;
    public boolean hasTrace = false;

    /**
     * Holds the measurements along with the free mark-type slots (slots and remainingSlots) that
     * remove and clear maintain.
     */
    public final OverlayGroup measures = new OverlayGroup();

    /**
     * Despite its name, this group holds TextAnnotation shapes rather than measurement handles.
     */
    public final ShapeGroup handles = new ShapeGroup();

    public final void add(Shape shape) {

        // The annotation list is created on first use; measurements go through
        // OverlayGroup.addChild instead.
        if (shape.getType() == 2) {
            TextAnnotation annotation = (TextAnnotation) shape;
            ShapeGroup group = this.handles;
            if (group.children == null) {
                group.children = new ArrayList<>();
            }
            group.children.add(annotation);
        } else if (shape.getType() == 1) {
            Measurement measure = (Measurement) shape;
            // Each flag tracks one class: CaliperPage sets hasAngle, DistanceMark sets hasScale,
            // CalipersMark sets hasNote and DualMeasureShape sets hasEllipse, matching the finders
            // of the same names. One measure can raise several flags.
            if (measure.isFinal()) {
                this.hasFinal = true;
            }
            if (measure instanceof ProbeMeasure) {
                this.hasProbe = true;
            }
            if (measure instanceof LabeledTextNode) {
                this.hasLabel = true;
            }
            if (measure instanceof TraceMeasure) {
                this.hasTrace = true;
            }
            if (measure instanceof CircleAreaMeasure) {
                this.hasCircle = true;
            }
            if (measure instanceof CaliperPage) {
                this.hasAngle = true;
            }
            if (measure instanceof DistanceMark) {
                this.hasScale = true;
            }
            if (measure instanceof CalipersMark) {
                this.hasNote = true;
            }
            boolean isBox = measure instanceof BoxMeasure;
            boolean isSdRatio = measure instanceof SdRatioTool;
            boolean isAnchor = measure instanceof AnchorMeasure;
            if (measure instanceof DualMeasureShape) {
                this.hasEllipse = true;
            }
            if (measure instanceof PointMeasure) {
                this.hasPoint = true;
            }
            this.measures.addChild(measure);
        }
    }

    /**
     * The anchor is looked up before the list is emptied so it can be put back afterwards.
     * remainingSlots returns to 3 only when the list already existed.
     */
    public final void clear() {
        // The anchor measurement survives a clear
        Measurement measure = findAnchor();
        OverlayGroup group = this.measures;
        if (group.children != null) {
            group.children.clear();
            group.remainingSlots = 3;
        }
        if (measure != null) {
            group.addChild(measure);
        }
        if (this.handles.children != null) {
            this.handles.children.clear();
        }
    }

    /**
     * This finder and the other index-loop finders (label, circle, trace, angle, note, scale,
     * final) scan the whole list and keep the last match. The iterator-based finders (ellipse,
     * anchor, point, box) stop at the first match. With two probes present, the one later in the
     * list is returned.
     */
    public final Measurement findProbe() {
        Measurement found = null;
        if (this.measures.children != null) {
            for (int i = 0; i < this.measures.children.size(); i++) {
                Measurement measure = (Measurement) this.measures.children.get(i);
                if (measure instanceof ProbeMeasure) {
                    found = measure;
                }
            }
        }
        return found;
    }

    public final Measurement findLabel() {
        Measurement found = null;
        if (this.measures.children != null) {
            for (int i = 0; i < this.measures.children.size(); i++) {
                Measurement measure = (Measurement) this.measures.children.get(i);
                if (measure instanceof LabeledTextNode) {
                    found = measure;
                }
            }
        }
        return found;
    }

    public final Measurement findCircle() {
        Measurement found = null;
        if (this.measures.children != null) {
            for (int i = 0; i < this.measures.children.size(); i++) {
                Measurement measure = (Measurement) this.measures.children.get(i);
                if (measure instanceof CircleAreaMeasure) {
                    found = measure;
                }
            }
        }
        return found;
    }

    public final Measurement findTrace() {
        Measurement found = null;
        if (this.measures.children != null) {
            for (int i = 0; i < this.measures.children.size(); i++) {
                Measurement measure = (Measurement) this.measures.children.get(i);
                if (measure instanceof TraceMeasure) {
                    found = measure;
                }
            }
        }
        return found;
    }

    public final Measurement findAngle() {
        Measurement found = null;
        if (this.measures.children != null) {
            for (int i = 0; i < this.measures.children.size(); i++) {
                Measurement measure = (Measurement) this.measures.children.get(i);
                if (measure instanceof CaliperPage) {
                    found = measure;
                }
            }
        }
        return found;
    }

    public final Measurement findEllipse() {
        Measurement found = null;
        if (this.measures.children != null) {
            // The loop variable takes each child in turn and is cleared again when that child does
            // not match. The result is therefore the first match, or null when no child matches.
            Iterator it = this.measures.children.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                found = (Measurement) it.next();
                if (!(found instanceof DualMeasureShape)) {
                    found = null;
                } else {
                    break;
                }
            }
        }
        return found;
    }

    public final Measurement findNote() {
        Measurement found = null;
        if (this.measures.children != null) {
            for (int i = 0; i < this.measures.children.size(); i++) {
                Measurement measure = (Measurement) this.measures.children.get(i);
                if (measure instanceof CalipersMark) {
                    found = measure;
                }
            }
        }
        return found;
    }

    /**
     * clear keeps only the first AnchorMeasure found here; any later anchors are dropped along
     * with everything else.
     */
    public final Measurement findAnchor() {
        Measurement found = null;
        if (this.measures.children != null) {
            Iterator it = this.measures.children.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                found = (Measurement) it.next();
                if (!(found instanceof AnchorMeasure)) {
                    found = null;
                } else {
                    break;
                }
            }
        }
        return found;
    }

    public final Measurement findScale() {
        Measurement found = null;
        if (this.measures.children != null) {
            for (int i = 0; i < this.measures.children.size(); i++) {
                Measurement measure = (Measurement) this.measures.children.get(i);
                if (measure instanceof DistanceMark) {
                    found = measure;
                }
            }
        }
        return found;
    }

    public final Measurement findPoint() {
        Measurement found = null;
        if (this.measures.children != null) {
            Iterator it = this.measures.children.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                found = (Measurement) it.next();
                if (!(found instanceof PointMeasure)) {
                    found = null;
                } else {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Unlike the other finders, this one asks each measure's isFinal instead of checking a class,
     * so a LengthMeasure never matches.
     */
    public final Measurement findFinal() {
        Measurement found = null;
        if (this.measures.children != null) {
            for (int i = 0; i < this.measures.children.size(); i++) {
                Measurement measure = (Measurement) this.measures.children.get(i);
                if (measure.isFinal()) {
                    found = measure;
                }
            }
        }
        return found;
    }

    public final Measurement findBox() {
        Measurement found = null;
        if (this.measures.children != null) {
            Iterator it = this.measures.children.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                found = (Measurement) it.next();
                if (!(found instanceof BoxMeasure)) {
                    found = null;
                } else {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Annotations are tested first, so one lying over a measurement takes the touch; measurements
     * are tested only when no annotation is hit.
     */
    public final Shape findHit(PointF hit) {
        Shape s = this.handles.hitTest(hit);
        return s != null ? s : this.measures.hitTest(hit);
    }

    /**
     * Counts measurements only: annotations are not included, and a list that was never created
     * counts as 0.
     */
    public final int size() {
        if (this.measures.children != null) {
            return this.measures.children.size();
        }
        return 0;
    }

    public final void remove(Shape shape) {

        // Annotations are matched by identity, and only the first identical entry is removed.
        if (shape.getType() == 2) {
            TextAnnotation measure = (TextAnnotation) shape;
            if (this.handles.children != null) {
                int i = 0;
                while (true) {
                    if (i < this.handles.children.size()) {
                        TextAnnotation thisMeasure = (TextAnnotation) this.handles.children.get(i);
                        if (measure != thisMeasure) {
                            i++;
                        } else {
                            this.handles.children.remove(i);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        } else if (shape.getType() == 1) {
            // Measurements are also matched by identity. The loop returns as soon as the match is
            // removed, and returns with nothing changed when there is no match.
            Measurement shapeMeasure = (Measurement) shape;
            OverlayGroup overlayGroup = this.measures;
            Log.e("TTTT", "removeMeasure: start");
            if (overlayGroup.children != null) {
                Log.e("TTTT", "removeMeasure: ");
                int i2 = 0;
                while (true) {
                    if (i2 < overlayGroup.children.size()) {
                        Measurement thisMeasure2 = (Measurement) overlayGroup.children.get(i2);
                        Log.e("TTTT", "removeMeasure: 00");
                        if (shapeMeasure != thisMeasure2) {
                            i2++;
                        } else {
                            Log.e("TTTT", "removeMeasure: 111");
                            // Mark types outside 0 to 3 are removed without touching the slots.
                            int anchorType = shapeMeasure.markType;

                            // Give the mark type back to the free slots unless it is already there
                            if (anchorType >= 0 && anchorType <= 3) {
                                Log.e("TTTT", "returnAnchorType: 00" + anchorType + " validAnchorTypeCount: " + overlayGroup.remainingSlots);
                                // Only the first remainingSlots entries count as free; a type
                                // already among them is not added a second time.
                                if (overlayGroup.remainingSlots > 0) {
                                    for (int i3 = 0; i3 < overlayGroup.remainingSlots; i3++) {
                                        if (anchorType == overlayGroup.slots[i3]) {
                                            overlayGroup.children.remove(i2);
                                            return;
                                        }
                                    }
                                }
                                Log.e("TTTT", "returnAnchorType: " + overlayGroup.remainingSlots);
                                // Example: with remainingSlots 1 and slots[0] = 2, removing a
                                // type-0 measure stores slots[1] = 0 and raises the count to 2
                                // (anchorCount is 1 in the base class). Removing a type-2 measure
                                // instead leaves the slots alone.
                                overlayGroup.slots[overlayGroup.remainingSlots] = anchorType;
                                overlayGroup.remainingSlots += shapeMeasure.anchorCount();
                                Log.e("TTTT", "returnAnchorType: " + overlayGroup.remainingSlots);
                            }
                            overlayGroup.children.remove(i2);
                            return;
                        }
                    } else {
                        return;
                    }
                }
            } else {
                return;
            }
        }
    }

    @Override
    public final void reset() {
        this.measures.reset();
        this.handles.reset();
    }

    @Override
    public final void draw(Canvas canvas) {
        // Measurements are drawn first so annotations appear on top of them.
        this.measures.draw(canvas);
        this.handles.draw(canvas);
    }
}
