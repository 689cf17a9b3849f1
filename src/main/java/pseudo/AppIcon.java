/*
 * The program's icon. No art is drawn: the images are blank placeholders.
 */
package pseudo;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/// Blank placeholder icon images.
final class AppIcon {
    private AppIcon() {}

    static List<Image> windowImages() {
        return List.of(image(16), image(32), image(64));
    }

    static Icon icon(int size) {
        return new ImageIcon(image(size));
    }

    private static Image image(int size) {
        return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    }
}
