/*
 * The Create Frequency List utility: reads a word list with frequencies and shows and exports its
 * unit, bigram and trigram counts.
 */
package pseudo;

import javax.swing.JFrame;

/// Window that makes a letter, bigram and trigram frequency list from a word-frequency file.
final class CorpusGUI extends JFrame {
    private final AppGUI gui;
    private final App app;

    CorpusGUI(AppGUI gui, App app) {
        super("Create Frequency List");
        this.gui = gui;
        this.app = app;
    }
}
