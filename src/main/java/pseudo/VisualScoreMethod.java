/*
 * How visual similarity scores are combined, stored by its display name.
 */
package pseudo;

/// The visual score method setting.
enum VisualScoreMethod {
    WEIGHTED("Probability-weighted");

    private final String label;

    VisualScoreMethod(String label) {
        this.label = label;
    }

    /** The method stored under this name, or null when none is. */
    static VisualScoreMethod fromStored(String stored) {
        for (VisualScoreMethod method : values()) {
            if (method.label.equals(stored)) {
                return method;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return label;
    }
}
