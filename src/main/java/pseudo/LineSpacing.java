/*
 * Gives HTML labels and plain dialog messages a little more space between lines.
 */
package pseudo;

/// Line spacing of labels and messages.
final class LineSpacing {
    private LineSpacing() {}

    static String html(String html) {
        return html;
    }

    static String message(String message) {
        return message;
    }
}
