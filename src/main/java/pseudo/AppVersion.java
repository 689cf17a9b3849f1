/*
 * Semantic versions of the program: parsing and ordering.
 */
package pseudo;

/// A semantic version such as 3.0.0-beta.3.
final class AppVersion {
    private AppVersion() {}

    static Object parse(String text) {
        return text;
    }

    static boolean isNewer(String candidate, String than) {
        return false;
    }
}
