package probe;

/**
 * Probe frequency table by probe family (the letter after the model number: C convex, L/H/T
 * linear, E/S/V endo and others, PA phased): the display frequency of the normal and the
 * harmonic setting in MHz, and the centre frequency (negative when the family is unknown, so
 * callers use the frequency of the frame or device).
 */
public final class ProbeInfo {
    /** {model prefix or family, normal, harmonic, centre}. */
    public static final String[][] TABLE = {
            {"PA-", "2.5", "3.5", "2.5"},
            {"C", "3.5", "5.0", "3.5"},
            {"L", "7.5", "10.0", "7.5"},
            {"H", "7.5", "10.0", "7.5"},
            {"T", "7.5", "10.0", "7.5"},
            {"E", "6.5", "8.0", "6.5"},
    };

    public static String[] entry(String model) {
        if (model == null) {
            return null;
        }
        for (String[] row : TABLE) {
            if (row[0].endsWith("-") && model.startsWith(row[0])) {
                return row;
            }
        }
        int dash = model.indexOf('-');
        int i = dash + 1;
        while (i < model.length() && Character.isDigit(model.charAt(i))) {
            i++;
        }
        if (dash < 0 || i >= model.length()) {
            return null;
        }
        String family = String.valueOf(model.charAt(i));
        for (String[] row : TABLE) {
            if (row[0].equals(family)) {
                return row;
            }
        }
        return null;
    }

    /** Display frequency of the normal (false) or harmonic (true) setting, "--" when unknown. */
    public static String getFrequency(String model, boolean harmonic) {
        String[] row = entry(model);
        return row == null ? "--" : row[harmonic ? 2 : 1];
    }

    /** Centre frequency in MHz, or -1 when unknown. */
    public static float getCenterFrequency(String model) {
        String[] row = entry(model);
        return row == null ? -1.0f : Float.parseFloat(row[3]);
    }
}
