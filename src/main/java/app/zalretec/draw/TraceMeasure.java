package app.zalretec.draw;

public class TraceMeasure extends Measurement {
}
