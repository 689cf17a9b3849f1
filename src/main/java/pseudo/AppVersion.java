/*
 * Semantic versions of the program: parsing and ordering. A version is major.minor.patch with an
 * optional prerelease such as "-beta.3"; build metadata after "+" takes no part in the order.
 */
package pseudo;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/// A semantic version such as 3.0.0-beta.3.
record AppVersion(int major, int minor, int patch, String[] prerelease) {

    /** The version number; the update check finds the first one in its page with find(). */
    static final Pattern PATTERN = Pattern.compile(
            "(\\d+)\\.(\\d+)\\.(\\d+)(?:-([0-9A-Za-z-]+(?:\\.[0-9A-Za-z-]+)*))?");

    /** Null when the text is not a version. */
    static AppVersion parse(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = PATTERN.matcher(text.strip().replaceFirst("\\+[0-9A-Za-z.-]*$", ""));
        return m.matches() ? of(m) : null;
    }

    static AppVersion of(Matcher m) {
        try {
            return new AppVersion(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)),
                    m.group(4) == null ? new String[0] : m.group(4).split("\\."));
        } catch (NumberFormatException e) {
            // A number too large for an int is no version of this program.
            return null;
        }
    }

    /**
     * True when candidate is a later version than `than`. A missing or unreadable `than` gives
     * false, so a store without a version (a first run, or settings copied from the legacy node)
     * is kept and only stamped with the running version.
     */
    static boolean isNewer(String candidate, String than) {
        AppVersion a = parse(candidate);
        AppVersion b = parse(than);
        return a != null && b != null && a.compareTo(b) > 0;
    }

    /**
     * Semantic-version order: numbers first, then a prerelease sorts before its release
     * (3.0.0-beta.3 < 3.0.0), and prerelease identifiers compare numerically when both are
     * numbers (beta.10 > beta.9), otherwise as text, with numbers before text and fewer
     * identifiers first.
     */
    int compareTo(AppVersion other) {
        int c = major != other.major ? Integer.compare(major, other.major)
                : minor != other.minor ? Integer.compare(minor, other.minor)
                : Integer.compare(patch, other.patch);
        if (c != 0) {
            return c;
        }
        if (prerelease.length == 0 || other.prerelease.length == 0) {
            // A release ranks above any prerelease of the same number.
            return prerelease.length == other.prerelease.length ? 0 : prerelease.length == 0 ? 1 : -1;
        }
        for (int i = 0; i < Math.min(prerelease.length, other.prerelease.length); i++) {
            String x = prerelease[i];
            String y = other.prerelease[i];
            boolean xNumber = x.chars().allMatch(Character::isDigit);
            boolean yNumber = y.chars().allMatch(Character::isDigit);
            c = xNumber && yNumber ? new BigInteger(x).compareTo(new BigInteger(y))
                    : xNumber != yNumber ? (xNumber ? -1 : 1) : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(prerelease.length, other.prerelease.length);
    }
}
