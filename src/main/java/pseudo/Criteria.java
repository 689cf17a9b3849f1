/*
 * The generation criteria that the Criteria and Writing System windows edit and generation reads:
 * the writing system (a letter alphabet of vowels and consonants, or a list of units), the
 * creation method and its options, and the loaded lexicons with their n-gram statistics.
 */
package pseudo;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.IntStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/// The model of the generation criteria and the active writing system.
final class Criteria {

    /** Finds the units of a word that the inventory does not hold; safe to use off the event thread. */
    interface SourceValidator {
        List<String> invalidUnits(String word);
    }

    /** A loaded lexicon; the object itself is its identity in the windows that list it. */
    record Lexicon(String name, List<StrElement> words, boolean frequencies, boolean documentCounts) {}

    /** A built-in letter alphabet; its letters are given in lower case. */
    record Alphabet(String name, String language, Locale locale, String vowels,
                    String consonants) {}

    /** The built-in letter alphabets, English first as the default. */
    static final List<Alphabet> ALPHABETS = List.of(
            new Alphabet("English", "en", Locale.ENGLISH, "aeiou", "bcdfghjklmnpqrstvwxyz"),
            new Alphabet("German", "de", Locale.GERMAN, "aeiouyäöü", "bcdfghjklmnpqrstvwxzß"),
            new Alphabet("French", "fr", Locale.FRENCH, "aeiouyàâæèéêëîïôœùûüÿ",
                    "bcdfghjklmnpqrstvwxzç"),
            new Alphabet("Spanish", "es", Locale.of("es"), "aeiouáéíóúü",
                    "bcdfghjklmnñpqrstvwxyz"),
            new Alphabet("Dutch", "nl", Locale.of("nl"), "aeiouyáéíóúèëïöü",
                    "bcdfghjklmnpqrstvwxz"));

    /** The one built-in unit list: Han characters, of which it holds only the Kangxi radicals. */
    private static final String CHINESE = "Chinese";

    /** Which case the letters of a letter inventory are held in. */
    enum LetterCase {
        LOWER("lower case"), UPPER("upper case"), BOTH("both cases");

        private final String label;

        LetterCase(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * The letters in this case, each once. Letters are mapped one code point at a time, so a
         * letter without a single-letter case form, such as ß, stays as it is.
         */
        String apply(String letters) {
            Set<String> result = new LinkedHashSet<>();
            if (this != UPPER) {
                letters.codePoints().map(Character::toLowerCase).mapToObj(Character::toString)
                        .forEach(result::add);
            }
            if (this != LOWER) {
                letters.codePoints().map(Character::toUpperCase).mapToObj(Character::toString)
                        .forEach(result::add);
            }
            return String.join("", result);
        }
    }

    /**
     * An immutable view of the active inventory, so a word can be split on another thread while
     * the editor installs a new writing system. longest is the length of the longest unit in chars.
     */
    private record Inventory(Set<String> units, int longest) {
        Inventory(List<String> units) {
            this(Set.copyOf(units), units.stream().mapToInt(String::length).max().orElse(0));
        }

        /** Longest match from the left; where no unit matches, one code point is taken. */
        List<String> split(String word) {
            List<String> result = new ArrayList<>();
            for (int start = 0; start < word.length();) {
                int end = Math.min(word.length(), start + longest);
                while (end > start && !units.contains(word.substring(start, end))) {
                    end--;
                }
                if (end == start) {
                    end = word.offsetByCodePoints(start, 1);
                }
                result.add(word.substring(start, end));
                start = end;
            }
            return result;
        }

        List<String> invalidUnits(String word) {
            return split(word).stream().filter(unit -> !units.contains(unit)).distinct().toList();
        }
    }

    private String name = "English";
    private String language = "en";
    private Locale caseLocale = Locale.ENGLISH;
    private LetterCase letterCase = LetterCase.LOWER;
    /** The built-in alphabet in use, null for a custom alphabet or a unit list. */
    private Alphabet alphabetPreset = ALPHABETS.getFirst();
    private String vowels = alphabetPreset.vowels();
    private String consonants = alphabetPreset.consonants();
    /** The units of a unit list, null while the inventory is a letter alphabet. */
    private List<String> units;
    private UnitPreset unitPreset;
    private volatile Inventory inventory = new Inventory(alphabet());

    static List<String> presetNames() {
        List<String> names = new ArrayList<>(ALPHABETS.stream().map(Alphabet::name).toList());
        names.add(CHINESE);
        return names;
    }

    /** The ISO code of a preset's language, null when there is no such preset. */
    static String presetLanguage(String preset) {
        return CHINESE.equals(preset) ? "zh-CN" : ALPHABETS.stream()
                .filter(alphabet -> alphabet.name().equals(preset)).map(Alphabet::language)
                .findFirst().orElse(null);
    }

    /** Installs a built-in writing system, keeping the letter case; false for an unknown name. */
    boolean setWritingSystem(String preset) {
        if (CHINESE.equals(preset)) {
            // The Kangxi radicals U+2F00..U+2FD5 as the ordinary ideographs they stand for.
            List<String> han = IntStream.rangeClosed(0x2F00, 0x2FD5)
                    .mapToObj(cp -> HanRadicalForms.unifiedIdeographs(Character.toString(cp)))
                    .distinct().toList();
            install(CHINESE, "zh-CN", Locale.CHINESE, null, han);
            unitPreset = new UnitPreset(CHINESE, language, han, true);
            return true;
        }
        for (Alphabet alphabet : ALPHABETS) {
            if (alphabet.name().equals(preset)) {
                vowels = letterCase.apply(alphabet.vowels());
                consonants = letterCase.apply(alphabet.consonants());
                install(alphabet.name(), alphabet.language(), alphabet.locale(), alphabet, null);
                return true;
            }
        }
        return false;
    }

    /** Replaces the writing system; the case locale stays when the new one is custom. */
    private void install(String name, String language, Locale locale, Alphabet preset,
                         List<String> units) {
        // Only unit lists change how words split into units, and so the n-gram statistics.
        if (units != null || this.units != null) {
            clearNgramStatistics();
        }
        this.name = name;
        this.language = language;
        caseLocale = locale == null ? caseLocale : locale;
        alphabetPreset = preset;
        this.units = units == null ? null : List.copyOf(units);
        unitPreset = null;
        inventory = new Inventory(units == null ? alphabet() : units);
    }

    /** The name of the built-in writing system in use, null for a custom one. */
    String presetName() {
        return alphabetPreset != null ? alphabetPreset.name()
                : unitPreset != null ? unitPreset.name() : null;
    }

    LetterCase letterCase() {
        return letterCase;
    }

    /** Puts the letters of a letter inventory in the given case. */
    void setLetterCase(LetterCase letterCase) {
        this.letterCase = letterCase;
        if (units == null) {
            vowels = letterCase.apply(vowels);
            consonants = letterCase.apply(consonants);
            inventory = new Inventory(alphabet());
        }
    }

    String writingSystemName() {
        return alphabetPreset != null && letterCase != LetterCase.LOWER
                ? name + " (" + letterCase + ")" : name;
    }

    /** The ISO code of the active writing system's language, or null for a custom one. */
    String language() {
        return language;
    }

    Locale caseLocale() {
        return caseLocale;
    }

    boolean usesLetterInventory() {
        return units == null;
    }

    /** Whether words are built of Han characters: a unit list that came from the Chinese preset. */
    boolean usesChineseConstruction() {
        return units != null && Locale.CHINESE.equals(caseLocale);
    }

    String getSourceVowels() {
        return units == null ? vowels : "";
    }

    String getSourceConsonants() {
        return units == null ? consonants : "";
    }

    /** Makes the writing system a custom alphabet of these letters; white space is ignored. */
    void setCustomAlphabetView(String consonants, String vowels) {
        this.vowels = letters(vowels);
        this.consonants = letters(consonants);
        install("Custom alphabet", null, null, null, null);
    }

    private static String letters(String text) {
        StringBuilder letters = new StringBuilder();
        TextFiles.normalizeWord(text).codePoints().filter(cp -> !Character.isWhitespace(cp))
                .distinct().forEach(letters::appendCodePoint);
        return letters.toString();
    }

    List<String> getCharacterList() {
        return units;
    }

    /** Makes the writing system a custom unit list; there is only one format to read. */
    void setCharacterUnits(List<String> units, String name, UnitImport.Format format) {
        install(name, null, null, null, units);
    }

    UnitPreset incompleteUnitPreset() {
        return unitPreset != null && unitPreset.limited() ? unitPreset : null;
    }

    /** Splits a word into units by longest match; a piece that matches nothing is one code point. */
    List<String> units(String word) {
        return inventory.split(word);
    }

    /** The units of the word outside the inventory, each once, in the order they first occur. */
    List<String> invalidSourceUnits(String word) {
        return inventory.invalidUnits(word);
    }

    SourceValidator sourceValidator() {
        return inventory::invalidUnits;
    }

    /** The letters of a letter inventory, vowels first; empty for a unit list. */
    List<String> alphabet() {
        return units != null ? List.of() : (vowels + consonants).codePoints().distinct()
                .mapToObj(Character::toString).toList();
    }

    boolean isVowel(String unit) {
        return units == null && unit.codePointCount(0, unit.length()) == 1 && vowels.contains(unit);
    }

    private CreationType creationMethod = CreationType.SUBSTITUTION;
    private int numberOfLettersToChange = 1;
    private int maxNumberOfLettersToChange = 1;
    private boolean preservesSubstitutionClass = false;
    private boolean usesBigrams = false;
    private boolean usesTrigrams = false;
    private boolean filtersLexicons = false;

    CreationType getCreationMethod() {
        return creationMethod;
    }

    void setCreationMethod(CreationType method) {
        creationMethod = method;
    }

    int getNumberOfLettersToChange() {
        return numberOfLettersToChange;
    }

    void setNumberOfLettersToChange(int count) {
        numberOfLettersToChange = count;
    }

    int getMaxNumberOfLettersToChange() {
        return maxNumberOfLettersToChange;
    }

    /** Sets the longest source length; a larger number of units to change is lowered to it. */
    void setMaxNumberOfLettersToChange(int max) {
        maxNumberOfLettersToChange = Math.max(1, max);
        numberOfLettersToChange = Math.min(numberOfLettersToChange, maxNumberOfLettersToChange);
    }

    boolean preservesSubstitutionClass() {
        return preservesSubstitutionClass;
    }

    void setPreservesSubstitutionClass(boolean preserve) {
        preservesSubstitutionClass = preserve;
    }

    boolean usesBigrams() {
        return usesBigrams;
    }

    void setUsesBigrams(boolean use) {
        usesBigrams = use;
    }

    boolean usesTrigrams() {
        return usesTrigrams;
    }

    void setUsesTrigrams(boolean use) {
        usesTrigrams = use;
    }

    boolean filtersLexicons() {
        return filtersLexicons;
    }

    void setFiltersLexicons(boolean filter) {
        filtersLexicons = filter;
    }

    private final List<Lexicon> lexicons = new ArrayList<>();
    private final List<Runnable> lexiconListeners = new ArrayList<>();

    /** The folder of the last lexicon chosen; null opens the chooser in the home folder. */
    private File lexiconFolder;
    /** All lexicon words, and the n-gram statistics without and with positions; null until used. */
    private Set<String> lexiconWords;
    private final XgramCollection[] ngrams = new XgramCollection[2];

    File chooseLexiconFile(Component owner) {
        JFileChooser chooser = new JFileChooser(lexiconFolder);
        chooser.setDialogTitle("Load Lexicon");
        chooser.setFileFilter(new FileNameExtensionFilter("Word lists (.txt, .csv, .xlsx)",
                "txt", "csv", "xlsx"));
        if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        lexiconFolder = chooser.getCurrentDirectory();
        return chooser.getSelectedFile();
    }

    boolean hasLexicons() {
        return !lexicons.isEmpty();
    }

    List<Lexicon> lexicons() {
        return List.copyOf(lexicons);
    }

    void addLexicon(Lexicon lexicon) {
        synchronized (this) {
            lexicons.add(lexicon);
            lexiconWords = null;
            clearNgramStatistics();
        }
        List.copyOf(lexiconListeners).forEach(Runnable::run);
    }

    void addLexiconListener(Runnable listener) {
        lexiconListeners.add(listener);
    }

    void removeLexiconListener(Runnable listener) {
        lexiconListeners.remove(listener);
    }

    /** Whether any loaded lexicon holds the word. */
    synchronized boolean inLexicon(String word) {
        if (lexiconWords == null) {
            lexiconWords = new HashSet<>();
            for (Lexicon lexicon : lexicons) {
                lexicon.words().forEach(element -> lexiconWords.add(element.word()));
            }
        }
        return lexiconWords.contains(word);
    }

    /** Drops the n-gram statistics, so the next call to ngrams counts them anew. */
    synchronized void clearNgramStatistics() {
        Arrays.fill(ngrams, null);
    }

    /**
     * The n-gram statistics of all loaded lexicons, null when none is loaded. The words are split
     * into the units of the active writing system and weighted by their frequencies.
     */
    synchronized XgramCollection ngrams(boolean positionSpecific) {
        if (lexicons.isEmpty()) {
            return null;
        }
        int index = positionSpecific ? 1 : 0;
        if (ngrams[index] == null) {
            List<StrElement> words = new ArrayList<>();
            lexicons.forEach(lexicon -> words.addAll(lexicon.words()));
            ngrams[index] = new XgramCollection(words, this::units, positionSpecific, () -> false);
        }
        return ngrams[index];
    }
}
