package app.zalretec.draw;

public class BoxMeasure extends Measurement {
}
