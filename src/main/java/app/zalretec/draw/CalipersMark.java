package app.zalretec.draw;

/** Calipers on the spectrum strip of a PW pane ("note"). */
public class CalipersMark extends LengthMeasure {
}
