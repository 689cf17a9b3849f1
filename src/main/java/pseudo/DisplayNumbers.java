/*
 * The number of decimal places that windows show statistics with.
 */
package pseudo;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/// Formats shown numbers with the decimal places setting.
final class DisplayNumbers {
    private int decimalPlaces = 3;

    int decimalPlaces() {
        return decimalPlaces;
    }

    void setDecimalPlaces(int places) {
        decimalPlaces = places;
    }

    /** For example 1 with three places gives "1.000". */
    String format(double value) {
        DecimalFormat format = new DecimalFormat(decimalPlaces == 0 ? "0" : "0." + "0".repeat(decimalPlaces));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}
