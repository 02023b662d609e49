/*
 * Adds two public text fields to a circle-area measure; nothing here sets them.
 */
package app.zalretec.draw;

/**
 * Measure with labels.
 *
 */
public class LabeledTextNode extends CircleAreaMeasure {
	public String primaryText;
	public String secondaryText;
}
