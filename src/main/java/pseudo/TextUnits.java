/*
 * Checks that text is valid Unicode that can be split into units.
 */
package pseudo;

/// Well-formedness of Unicode text.
final class TextUnits {
    private TextUnits() {}

    /**
     * False for an unpaired surrogate, a control character, or text that starts with a combining
     * mark, which has no base character to join.
     */
    static boolean wellFormed(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isISOControl(c) || Character.isLowSurrogate(c)
                    || (Character.isHighSurrogate(c)
                    && (++i == text.length() || !Character.isLowSurrogate(text.charAt(i))))) {
                return false;
            }
        }
        if (text.isEmpty()) {
            return true;
        }
        int type = Character.getType(text.codePointAt(0));
        return type != Character.NON_SPACING_MARK && type != Character.ENCLOSING_MARK
                && type != Character.COMBINING_SPACING_MARK;
    }
}
