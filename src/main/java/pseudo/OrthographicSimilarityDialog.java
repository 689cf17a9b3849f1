/*
 * The String Orthographic Similarity utility: the Levenshtein distance of two strings in units of
 * the active writing system, and the OLD-n of a string against a loaded lexicon with its nearest
 * neighbours.
 */
package pseudo;

import javax.swing.JFrame;

/// Window for the orthographic distance of strings.
final class OrthographicSimilarityDialog extends JFrame {
    private final AppGUI gui;
    private final App app;

    OrthographicSimilarityDialog(AppGUI gui, App app) {
        super("String Orthographic Similarity");
        this.gui = gui;
        this.app = app;
    }

    void setString(String word) {
    }

    Object selectedLexiconIdentity() {
        return null;
    }

    void refreshLexiconImportAvailability() {
    }
}
