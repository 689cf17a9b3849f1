/*
 * A visual-similarity utility of the full edition. This edition does not offer it
 * (Pseudo.FULL_FUNCTIONALITY is false), so the window is only its empty frame.
 */
package pseudo;

import javax.swing.JFrame;

/// Empty frame of a utility that this edition does not offer.
final class StringSimilarityWindow extends JFrame {
    StringSimilarityWindow(AppGUI gui, App app) {
    }
}
