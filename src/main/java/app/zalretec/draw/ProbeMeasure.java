package app.zalretec.draw;

public class ProbeMeasure extends Measurement {
}
