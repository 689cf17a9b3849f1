/*
 * Address of the visual model server that the visual-similarity settings name.
 */
package pseudo;

/// URL and port of the visual model server.
record VisualModelServer(String url, int port) {
    static final VisualModelServer DEFAULT = new VisualModelServer("http://localhost", 8000);

    VisualModelServer {
        if (url == null || url.isBlank() || port < 1 || port > 65_535) {
            throw new IllegalArgumentException("Invalid visual model server: " + url + ":" + port);
        }
    }
}
