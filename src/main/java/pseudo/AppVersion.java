/*
 * Semantic versions of the program: parsing and ordering. A version is major.minor.patch with an
 * optional prerelease such as "-beta.3".
 */
package pseudo;

import java.math.BigInteger;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/// A semantic version such as 3.0.0-beta.3.
record AppVersion(int major, int minor, int patch, List<String> prerelease) {

    /** A version number; the update check takes the first one its page holds. */
    static final Pattern PATTERN = Pattern.compile(
            "(\\d+)\\.(\\d+)\\.(\\d+)(?:-([0-9A-Za-z-]+(?:\\.[0-9A-Za-z-]+)*))?");

    /** Null when the text is not a version. */
    static AppVersion parse(String text) {
        Matcher m = text == null ? null : PATTERN.matcher(text.strip());
        if (m == null || !m.matches()) {
            return null;
        }
        try {
            return new AppVersion(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)),
                    m.group(4) == null ? List.of() : List.of(m.group(4).split("\\.")));
        } catch (NumberFormatException e) {
            // A number too large for an int is no version of this program.
            return null;
        }
    }

    /**
     * True when candidate is a later version than `than`. A missing or unreadable `than` gives
     * false, so a store without a version (a first run, or settings copied from the legacy node)
     * is kept and only stamped with the running version, and an invalid stored version is left
     * for AppPreferences to log.
     */
    static boolean isNewer(String candidate, String than) {
        AppVersion a = parse(candidate);
        AppVersion b = parse(than);
        return a != null && b != null && a.compareTo(b) > 0;
    }

    /**
     * Semantic-version order: the numbers first; then a prerelease sorts before its release
     * (3.0.0-beta.3 < 3.0.0); prerelease identifiers compare numerically when both are numbers
     * (beta.10 > beta.9), else as text, a number before text; fewer identifiers sort first.
     */
    private int compareTo(AppVersion other) {
        int c = major != other.major ? Integer.compare(major, other.major)
                : minor != other.minor ? Integer.compare(minor, other.minor)
                : Integer.compare(patch, other.patch);
        if (c != 0 || prerelease.isEmpty() != other.prerelease.isEmpty()) {
            return c != 0 ? c : prerelease.isEmpty() ? 1 : -1;
        }
        for (int i = 0; i < Math.min(prerelease.size(), other.prerelease.size()); i++) {
            String x = prerelease.get(i);
            String y = other.prerelease.get(i);
            boolean xNumber = x.chars().allMatch(Character::isDigit);
            boolean yNumber = y.chars().allMatch(Character::isDigit);
            c = xNumber && yNumber ? new BigInteger(x).compareTo(new BigInteger(y))
                    : xNumber != yNumber ? (xNumber ? -1 : 1) : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(prerelease.size(), other.prerelease.size());
    }
}
