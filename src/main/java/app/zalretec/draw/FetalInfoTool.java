/*
 * Circle-area measurement that also holds age and due-date label text.
 */
package app.zalretec.draw;

public class FetalInfoTool extends CircleAreaMeasure {
    public String gaText, eddText;
}
