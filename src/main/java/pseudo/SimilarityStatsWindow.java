/*
 * The Lexical Similarity Stats window: OLD-n statistics of the source list and of the nonwords
 * against a chosen lexicon, and their difference.
 */
package pseudo;

import javax.swing.JFrame;

/// Window for the lexical similarity statistics of the source and nonword lists.
final class SimilarityStatsWindow extends JFrame {
    private final AppGUI gui;
    private final App app;

    SimilarityStatsWindow(AppGUI gui, App app) {
        super("Lexical Similarity Stats");
        this.gui = gui;
        this.app = app;
    }

    void refreshTargets() {
    }

    void selectLexicon(Object identity) {
    }

    void refreshLexiconImportAvailability() {
    }
}
