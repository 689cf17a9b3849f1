/*
 * The background thread that makes nonwords for the source list, one per source (Start) or every
 * one (Generate All), and hands the results back to the main window on the event thread.
 */
package pseudo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

/// Generates nonwords off the event thread until done or asked to stop.
final class GenerateThread extends Thread {
    /** Set by the Stop button; the worker polls it and ends the run, keeping what it made. */
    volatile boolean stopGenerating = false;

    private final AppGUI gui;
    private final Criteria criteria;
    private final boolean all;
    private final boolean showUnavailable;
    private final int maxAttempts = Pseudo.gMaxIterations;
    private final Random random = new Random();

    // Everything below is read on the event thread when the run is created, so the worker sees
    // one consistent state even if a window changes afterwards.
    private final List<String> sources;
    private final List<List<String>> sourceUnits;
    private final Set<String> sourceSet;
    /** The nonword list as it will be published: the earlier rows, then this run's rows. */
    private final List<String> words;
    private final Set<Integer> unavailableRows;
    private final Set<String> listed;
    private final CreationType method;
    private final int toChange;
    private final boolean bigrams, trigrams, filter, positionSpecific;
    /** Replacement units for vowels and for the rest; the same pool when classes are not kept. */
    private final List<String> vowels, others;

    private XgramCollection ngrams;
    private int attempts;

    /** Called on the event thread, after the list was emptied when Clear results is on. */
    GenerateThread(App app, AppGUI gui, boolean all) {
        super("pseudo-generate");
        this.gui = gui;
        this.all = all;
        criteria = app.criteria;
        showUnavailable = app.showUnavailableResults();
        sources = gui.getSourceList();
        sourceUnits = sources.stream().map(criteria::units).toList();
        sourceSet = new HashSet<>(sources);
        AppGUI.PseudowordSnapshot snapshot = gui.pseudowordSnapshot();
        words = new ArrayList<>(snapshot.words());
        unavailableRows = new HashSet<>(snapshot.unavailableRows());
        listed = new HashSet<>(words);
        method = criteria.getCreationMethod();
        toChange = criteria.getNumberOfLettersToChange();
        bigrams = criteria.usesBigrams();
        trigrams = criteria.usesTrigrams();
        filter = criteria.filtersLexicons();
        positionSpecific = app.positionSpecificNgrams();
        List<String> pool = criteria.usesLetterInventory() ? app.getAlphabet()
                : Objects.requireNonNullElse(criteria.getCharacterList(), List.of());
        if (criteria.preservesSubstitutionClass() && criteria.usesLetterInventory()) {
            vowels = pool.stream().filter(criteria::isVowel).toList();
            others = pool.stream().filter(unit -> !criteria.isVowel(unit)).toList();
        } else {
            vowels = others = pool;
        }
        progress(0);
    }

    @Override
    public void run() {
        List<String> limited = new ArrayList<>();
        try {
            if (bigrams || trigrams) {
                ngrams = criteria.ngrams(positionSpecific);
            }
            for (int i = 0; i < sources.size() && !stopGenerating; i++) {
                int before = words.size();
                attempts = 0;
                String source = sources.get(i);
                List<String> units = sourceUnits.get(i);
                // Generate All lists every candidate when there are no more than the attempts
                // allow, and otherwise samples as many at random as Start would try.
                boolean listAll = all && candidateCount(units) <= maxAttempts;
                if (listAll) {
                    enumerate(units, 0, toChange, candidate -> {
                        keep(source, candidate);
                        return !stopGenerating;
                    });
                } else {
                    while (attempts < maxAttempts && !stopGenerating) {
                        List<String> candidate = randomCandidate(units);
                        if (candidate == null) {
                            debug(source, source, "too short for the method");
                            break;
                        }
                        if (keep(source, candidate) && !all) {
                            break;
                        }
                    }
                }
                // A source cut short by Stop keeps what it made but is not marked as failed.
                if (stopGenerating) {
                    break;
                }
                if (words.size() == before) {
                    if (!listAll && attempts >= maxAttempts) {
                        limited.add(source);
                    }
                    if (showUnavailable) {
                        unavailableRows.add(words.size());
                        words.add("<" + source + ">");
                    }
                }
                progress(i + 1);
            }
        } finally {
            SwingUtilities.invokeLater(() -> {
                gui.setPseudoWordList(words, unavailableRows);
                gui.setNowGenerating(false);
                if (!limited.isEmpty()) {
                    gui.showAttemptLimitWarning(maxAttempts, limited.size(),
                            limited.subList(0, Math.min(5, limited.size())));
                }
            });
        }
    }

    private void progress(int done) {
        int count = sources.size();
        SwingUtilities.invokeLater(() -> {
            if (all) {
                gui.setGeneratingAllStatus(done, count);
            } else {
                gui.setGeneratingStatus(done, count);
            }
        });
    }

    /** Counts one attempt and lists the candidate when it passes every check. */
    private boolean keep(String source, List<String> units) {
        attempts++;
        String word = String.join("", units);
        String reason = sourceSet.contains(word) ? "a source word"
                : listed.contains(word) ? "already listed"
                : bigrams && !ngramsOccur(units, 2) ? "a bigram is not in the lexicons"
                : trigrams && !ngramsOccur(units, 3) ? "a trigram is not in the lexicons"
                : filter && criteria.inLexicon(word) ? "in a lexicon"
                : null;
        if (reason != null) {
            debug(source, word, reason);
            return false;
        }
        listed.add(word);
        words.add(word);
        return true;
    }

    private static void debug(String source, String candidate, String reason) {
        if (Pseudo.gDebug) {
            App.LOGGER.info("Rejected \"" + candidate + "\" for \"" + source + "\": " + reason);
        }
    }

    /** Without statistics (no lexicon loaded) a constraint cannot be met. */
    private boolean ngramsOccur(List<String> units, int n) {
        for (int start = 0; start + n <= units.size(); start++) {
            if (ngrams == null || !ngrams.contains(units.subList(start, start + n), start)) {
                return false;
            }
        }
        return true;
    }

    /** The units that may replace this one: same class when classes are kept, never itself. */
    private List<String> replacements(String unit) {
        return (vowels.contains(unit) ? vowels : others).stream()
                .filter(other -> !other.equals(unit)).toList();
    }

    /** One random candidate, or null when the source is too short for the method. */
    private List<String> randomCandidate(List<String> units) {
        List<String> candidate = new ArrayList<>(units);
        List<Integer> positions = new ArrayList<>(IntStream.range(0, units.size()).boxed().toList());
        Collections.shuffle(positions, random);
        switch (method) {
            case SUBSTITUTION -> {
                if (toChange > units.size()) {
                    return null;
                }
                for (int position : positions.subList(0, toChange)) {
                    List<String> choices = replacements(units.get(position));
                    if (choices.isEmpty()) {
                        return null;
                    }
                    candidate.set(position, choices.get(random.nextInt(choices.size())));
                }
            }
            case DELETION -> {
                if (toChange >= units.size()) {
                    return null;
                }
                // Removing from the highest position down leaves the lower positions in place.
                List<Integer> removed = new ArrayList<>(positions.subList(0, toChange));
                removed.sort(Collections.reverseOrder());
                removed.forEach(position -> candidate.remove((int) position));
            }
            case TRANSPOSITION -> {
                if (units.size() < 2) {
                    return null;
                }
                for (int swap = 0; swap < toChange; swap++) {
                    int position = random.nextInt(units.size() - 1);
                    Collections.swap(candidate, position, position + 1);
                }
            }
        }
        return candidate;
    }

    /** How many candidates enumerate offers, repeats included. */
    private double candidateCount(List<String> units) {
        if (method == CreationType.TRANSPOSITION) {
            return Math.pow(units.size() - 1, toChange);
        }
        // ways[k]: the ways to change k of the units seen so far; a deletion has one way per unit.
        double[] ways = new double[toChange + 1];
        ways[0] = 1;
        for (String unit : units) {
            int choices = method == CreationType.SUBSTITUTION ? replacements(unit).size() : 1;
            for (int k = toChange; k > 0; k--) {
                ways[k] += ways[k - 1] * choices;
            }
        }
        return ways[toChange];
    }

    /**
     * Offers every candidate with {@code left} more changes at positions from {@code from} on,
     * in order, to visit until it returns false; returns false then. Substitution and deletion change
     * distinct positions in increasing order, transposition makes any sequence of adjacent swaps.
     */
    private boolean enumerate(List<String> units, int from, int left,
                              Predicate<List<String>> visit) {
        if (left == 0) {
            return visit.test(units);
        }
        int size = units.size();
        for (int position = method == CreationType.TRANSPOSITION ? 0 : from; position < size;
             position++) {
            List<List<String>> next = new ArrayList<>();
            if (method == CreationType.SUBSTITUTION) {
                for (String unit : replacements(units.get(position))) {
                    List<String> candidate = new ArrayList<>(units);
                    candidate.set(position, unit);
                    next.add(candidate);
                }
            } else if (method == CreationType.DELETION && size > 1) {
                // The next deletion starts at the same index, which now holds the next unit.
                List<String> candidate = new ArrayList<>(units);
                candidate.remove(position);
                next.add(candidate);
            } else if (method == CreationType.TRANSPOSITION && position + 1 < size) {
                List<String> candidate = new ArrayList<>(units);
                Collections.swap(candidate, position, position + 1);
                next.add(candidate);
            }
            int nextFrom = method == CreationType.SUBSTITUTION ? position + 1 : position;
            for (List<String> candidate : next) {
                if (!enumerate(candidate, nextFrom, left - 1, visit)) {
                    return false;
                }
            }
        }
        return true;
    }
}
