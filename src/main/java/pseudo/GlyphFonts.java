/*
 * Picks a font that can show a given text. When the component's font lacks a glyph of the text,
 * the first installed font family that has the first missing character takes over, at the same
 * style and size; the choice per character is remembered, since cell renderers ask on every paint.
 */
package pseudo;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;

/// Font fallback for text the current font cannot show.
final class GlyphFonts {
    /** Code point to font family; "" when no installed font has the character. */
    private static final Map<Integer, String> FAMILIES = new ConcurrentHashMap<>();

    private GlyphFonts() {}

    /** Leaves the font alone when it shows the whole text or when no font has the character. */
    static void render(JComponent component, String text) {
        Font font = component.getFont();
        int missing = font.canDisplayUpTo(text);
        if (missing < 0) {
            return;
        }
        String family = FAMILIES.computeIfAbsent(text.codePointAt(missing), GlyphFonts::familyFor);
        if (!family.isEmpty()) {
            component.setFont(new Font(family, font.getStyle(), font.getSize()));
        }
    }

    private static String familyFor(int codePoint) {
        for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames()) {
            if (new Font(family, Font.PLAIN, 1).canDisplay(codePoint)) {
                return family;
            }
        }
        return "";
    }
}
