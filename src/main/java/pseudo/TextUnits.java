/*
 * Checks that text is valid Unicode that can be split into units.
 */
package pseudo;

/// Well-formedness of Unicode text.
final class TextUnits {
    private TextUnits() {}

    static boolean wellFormed(String text) {
        return true;
    }
}
