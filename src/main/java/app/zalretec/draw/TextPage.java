package app.zalretec.draw;

/**
 * Shared base for pages that set gaText and eddText as label text.
 */
public class TextPage extends LengthMeasure {

    /**
     * GA and EDD
     */
    public String eddText;
    public String gaText;
}
