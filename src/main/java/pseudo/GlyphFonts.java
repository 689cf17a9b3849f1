/*
 * Picks a font that can show a given text.
 */
package pseudo;

import javax.swing.JComponent;

/// Font fallback for text the current font cannot show.
final class GlyphFonts {
    private GlyphFonts() {}

    static void render(JComponent component, String text) {
    }
}
