/*
 * Gives plain multi-line dialog messages a little more space between lines. Swing's HTML renderer
 * ignores the CSS line-height property, and turning the <br> breaks of an HTML label into
 * paragraphs would break the bold or other inline markup around them, so HTML texts are returned
 * unchanged.
 */
package pseudo;

/// Line spacing of labels and messages.
final class LineSpacing {
    private LineSpacing() {}

    /** Returned unchanged: Swing offers no line spacing for HTML labels (see above). */
    static String html(String html) {
        return html;
    }

    /**
     * A message of more than one line becomes HTML with each line in a paragraph 3 pixels below
     * the one before, its text escaped; an empty line stays a blank line.
     */
    static String message(String message) {
        if (!message.contains("\n")) {
            return message;
        }
        StringBuilder html = new StringBuilder("<html>");
        for (String line : message.split("\\R", -1)) {
            html.append("<p style='margin-top:3px'>").append(line.replace("&", "&amp;")
                    .replace("<", "&lt;").replace(">", "&gt;"));
        }
        return html.append("</html>").toString();
    }
}
