package app.zalretec.draw;

/** Distance on the upper image strip of a PW pane ("scale"), linked to the spectrum's calipers. */
public class DistanceMark extends LengthMeasure {
    public CalipersMark linkedCalipers;
}
