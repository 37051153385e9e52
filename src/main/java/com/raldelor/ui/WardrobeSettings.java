/*
 * Holds one immutable set of avatar choices (style, expression, presentation, four feature flags,
 * head scale, animation and two accessibility flags) and converts it to and from
 * java.util.Properties. Every instance goes through the compact constructor's checks, so a record
 * with an unknown style or an out-of-range head scale can never exist. The with* methods copy all
 * fields but one, except withStyleId, which also resets head scale and animation. fromProperties
 * rejects anything it does not fully understand before it builds a record, and runChecks exercises
 * the round trips and each rejection path.
 */
package com.raldelor.ui;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

public record WardrobeSettings(
    String styleId,
    Expression expression,
    Presentation presentation,
    boolean lashes,
    boolean bow,
    boolean glint,
    boolean blush,
    int headScaleMilli,
    Animation animation,
    boolean highContrast,
    boolean reducedMotion
) {
    /**
     * Inclusive bounds enforced by the compact constructor: 1000 and 1350 are accepted, while 999
     * and 1351 are rejected, as runChecks tests.
     */
    public static final int MIN_HEAD_SCALE = 1000;
    public static final int MAX_HEAD_SCALE = 1350;
    public static final int DEFAULT_HEAD_SCALE = 1180;

    /**
     * Position in this list matters: the first eight entries (indexes 0 to 7) count as historical
     * in historical() and withStyleId, so reordering it or inserting before index 8 changes which
     * styles get the minimum head scale and the alternate animation list.
     */
    public static final List<String> STYLE_ORDER = List.of(
        "classic_m", "boss_m", "cyber_m", "ninja_m",
        "classic_f", "gamer_f", "explorer_f", "princess_f",
        "classic_cute", "diamond_knight", "netherite_warlord", "creeper_hoodie",
        "ender_mage", "warden_sculk", "redstone_eng", "golden_king",
        "honey_bee_f", "axolotl_f", "streamer_bizz", "herobrine_glitch"
    );

    /**
     * The constructor checks membership here, so this set must hold the same ids as STYLE_ORDER;
     * an id present here but absent from STYLE_ORDER would get indexOf -1, which counts as below
     * 8.
     */
    public static final Set<String> VALID_STYLES = Set.of(
        "classic_m", "boss_m", "cyber_m", "ninja_m",
        "classic_f", "gamer_f", "explorer_f", "princess_f",
        "classic_cute", "diamond_knight", "netherite_warlord", "creeper_hoodie",
        "ender_mage", "warden_sculk", "redstone_eng", "golden_king",
        "honey_bee_f", "axolotl_f", "streamer_bizz", "herobrine_glitch"
    );

    /**
     * fromProperties requires exactly these keys, rejecting any extra key and any missing one, so
     * a new record component needs an entry here and a matching line in toProperties.
     */
    public static final Set<String> KNOWN_KEYS = Set.of(
        "styleId", "expression", "presentation", "lashes", "bow", "glint", "blush",
        "headScaleMilli", "animation", "highContrast", "reducedMotion"
    );

    /**
     * Uses the style at index 8, which is not historical, paired with DEFAULT_HEAD_SCALE, the same
     * scale withStyleId would pick for it.
     */
    public static final WardrobeSettings DEFAULT = new WardrobeSettings(
        "classic_cute", Expression.happy, Presentation.BOY,
        false, false, false, false,
        DEFAULT_HEAD_SCALE, Animation.idle, false, false
    );

    /**
     * Constant names are the stored text, and parsing is case-sensitive, so renaming a constant
     * makes saved values that use the old name unreadable.
     */
    public enum Expression {
        happy, cat, blep, starry, wink, hero
    }

    public enum Presentation {
        BOY, GIRL
    }

    public enum Animation {
        idle, walk, dance, hero, run, flip, pose, wave, swing
    }

    /**
     * Runs for every construction, including each with* copy and fromProperties, so validation
     * lives only here; the null checks come first so that VALID_STYLES.contains never receives
     * null.
     */
    public WardrobeSettings {
        Objects.requireNonNull(styleId, "styleId cannot be null");
        Objects.requireNonNull(expression, "expression cannot be null");
        Objects.requireNonNull(presentation, "presentation cannot be null");
        Objects.requireNonNull(animation, "animation cannot be null");
        if (!VALID_STYLES.contains(styleId)) {
            throw new IllegalArgumentException("Unknown styleId: " + styleId);
        }
        if (headScaleMilli < MIN_HEAD_SCALE || headScaleMilli > MAX_HEAD_SCALE) {
            throw new IllegalArgumentException("headScaleMilli out of range [" + MIN_HEAD_SCALE + ".." + MAX_HEAD_SCALE + "]: " + headScaleMilli);
        }
    }

    /**
     * True for styles at indexes 0 to 7 of STYLE_ORDER; for example, "princess_f" at index 7 is
     * historical and "classic_cute" at index 8 is not.
     */
    public boolean historical() {
        return STYLE_ORDER.indexOf(this.styleId) < 8;
    }

    /**
     * Historical styles get eight animations starting with walk and without flip; the other styles
     * get seven starting with idle, without wave or swing.
     */
    public List<Animation> animations() {
        return historical()
            ? List.of(Animation.walk, Animation.idle, Animation.wave, Animation.run, Animation.swing, Animation.hero, Animation.dance, Animation.pose)
            : List.of(Animation.idle, Animation.walk, Animation.dance, Animation.hero, Animation.run, Animation.flip, Animation.pose);
    }

    /**
     * Unlike the other with* methods, this also replaces headScaleMilli and animation: a
     * historical style gets MIN_HEAD_SCALE (1000), any other style gets DEFAULT_HEAD_SCALE (1180),
     * and animation returns to idle. An unknown id gives index -1 and so 1000, but the constructor
     * then throws IllegalArgumentException.
     */
    public WardrobeSettings withStyleId(String styleId) {
        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush, 
            STYLE_ORDER.indexOf(styleId) < 8 ? MIN_HEAD_SCALE : DEFAULT_HEAD_SCALE, Animation.idle, highContrast, reducedMotion);
    }

    public WardrobeSettings withExpression(Expression expression) {
        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush, headScaleMilli, animation, highContrast, reducedMotion);
    }

    public WardrobeSettings withPresentation(Presentation presentation) {
        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush, headScaleMilli, animation, highContrast, reducedMotion);
    }

    public WardrobeSettings withLashes(boolean lashes) {
        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush, headScaleMilli, animation, highContrast, reducedMotion);
    }

    public WardrobeSettings withBow(boolean bow) {
        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush, headScaleMilli, animation, highContrast, reducedMotion);
    }

    public WardrobeSettings withGlint(boolean glint) {
        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush, headScaleMilli, animation, highContrast, reducedMotion);
    }

    public WardrobeSettings withBlush(boolean blush) {
        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush, headScaleMilli, animation, highContrast, reducedMotion);
    }

    /**
     * Out-of-range values are not clamped; the constructor throws, so for example 1400 fails.
     */
    public WardrobeSettings withHeadScaleMilli(int headScaleMilli) {
        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush, headScaleMilli, animation, highContrast, reducedMotion);
    }

    public WardrobeSettings withAnimation(Animation animation) {
        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush, headScaleMilli, animation, highContrast, reducedMotion);
    }

    public WardrobeSettings withHighContrast(boolean highContrast) {
        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush, headScaleMilli, animation, highContrast, reducedMotion);
    }

    public WardrobeSettings withReducedMotion(boolean reducedMotion) {
        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush, headScaleMilli, animation, highContrast, reducedMotion);
    }

    /**
     * Each value is written as text in the exact form fromProperties accepts: enum constant names,
     * the lowercase true/false produced by Boolean.toString, and decimal integers.
     */
    public Properties toProperties() {
        Properties props = new Properties();
        props.setProperty("styleId", styleId);
        props.setProperty("expression", expression.name());
        props.setProperty("presentation", presentation.name());
        props.setProperty("lashes", Boolean.toString(lashes));
        props.setProperty("bow", Boolean.toString(bow));
        props.setProperty("glint", Boolean.toString(glint));
        props.setProperty("blush", Boolean.toString(blush));
        props.setProperty("headScaleMilli", Integer.toString(headScaleMilli));
        props.setProperty("animation", animation.name());
        props.setProperty("highContrast", Boolean.toString(highContrast));
        props.setProperty("reducedMotion", Boolean.toString(reducedMotion));
        return props;
    }

    /**
     * Checks run in a fixed order: entry types, then unknown keys, then missing keys, then each
     * value, and finally the constructor for styleId and the head scale range; each of these
     * failures surfaces as IllegalArgumentException.
     */
    public static WardrobeSettings fromProperties(Properties props) {
        Objects.requireNonNull(props, "Properties cannot be null");
        
        // Reject non-string keys or values
        for (Map.Entry<?, ?> entry : props.entrySet()) {
            // Properties extends Hashtable, so put can store non-String objects that getProperty
            // would return as null; rejecting them here means every later step sees strings.
            if (!(entry.getKey() instanceof String) || !(entry.getValue() instanceof String)) {
                throw new IllegalArgumentException("Properties must contain string keys and values");
            }
        }

        for (String key : props.stringPropertyNames()) {
            if (!KNOWN_KEYS.contains(key)) {
                throw new IllegalArgumentException("Unknown property key: " + key);
            }
        }

        // Verify presence of all required keys
        for (String key : KNOWN_KEYS) {
            // Because the previous loop already rejected extra keys, passing this loop means the
            // key set matches KNOWN_KEYS exactly.
            if (!props.containsKey(key)) {
                throw new IllegalArgumentException("Missing required key: " + key);
            }
        }

        // styleId is taken as it is, and its membership check happens in the constructor.
        String styleId = props.getProperty("styleId");
        Expression expression = parseEnum(Expression.class, props.getProperty("expression"), "expression");
        Presentation presentation = parseEnum(Presentation.class, props.getProperty("presentation"), "presentation");

        boolean lashes = parseStrictBoolean(props.getProperty("lashes"), "lashes");
        boolean bow = parseStrictBoolean(props.getProperty("bow"), "bow");
        boolean glint = parseStrictBoolean(props.getProperty("glint"), "glint");
        boolean blush = parseStrictBoolean(props.getProperty("blush"), "blush");

        // Integer.parseInt accepts a leading sign, so "+1180" parses; the range is checked
        // afterwards by the constructor.
        int scale = parseInt(props.getProperty("headScaleMilli"), "headScaleMilli");
        Animation animation = parseEnum(Animation.class, props.getProperty("animation"), "animation");

        boolean highContrast = parseStrictBoolean(props.getProperty("highContrast"), "highContrast");
        boolean reducedMotion = parseStrictBoolean(props.getProperty("reducedMotion"), "reducedMotion");

        return new WardrobeSettings(styleId, expression, presentation, lashes, bow, glint, blush,
            scale, animation, highContrast, reducedMotion);
    }

    /**
     * Accepts only the exact lowercase words, unlike Boolean.parseBoolean, which would read "TRUE"
     * as true and any other text as false.
     */
    private static boolean parseStrictBoolean(String value, String key) {
        if ("true".equals(value)) return true;
        if ("false".equals(value)) return false;
        throw new IllegalArgumentException("Malformed boolean for key '" + key + "': " + value);
    }

    /**
     * Overflowing text such as "99999999999" raises NumberFormatException, which is rewrapped here
     * so callers only need to catch IllegalArgumentException.
     */
    private static int parseInt(String value, String key) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed integer for key '" + key + "': " + value, e);
        }
    }

    /**
     * Enum.valueOf matches the constant name exactly, so "Happy" fails for Expression.happy and
     * "girl" fails for Presentation.GIRL; each such failure is reported as
     * IllegalArgumentException.
     */
    private static <E extends Enum<E>> E parseEnum(Class<E> enumType, String value, String key) {
        try {
            return Enum.valueOf(enumType, value);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid value for enum key '" + key + "': " + value);
        }
    }

    /**
     * Deterministic self-testing checks
     */
    public static void runChecks() {
        if (!DEFAULT.styleId().equals("classic_cute") || DEFAULT.headScaleMilli() != DEFAULT_HEAD_SCALE) {
            throw new AssertionError("Default initialization mismatch");
        }

        // Test complete style roundtrip
        for (String style : VALID_STYLES) {
            // Every style is covered, so this also confirms that the head scale chosen by
            // withStyleId survives the text round trip.
            WardrobeSettings s = DEFAULT.withStyleId(style);
            Properties props = s.toProperties();
            WardrobeSettings parsed = WardrobeSettings.fromProperties(props);
            if (!parsed.equals(s)) {
                throw new AssertionError("Style roundtrip failed for: " + style);
            }
        }

        // Test complete expression roundtrip
        for (Expression ex : Expression.values()) {
            WardrobeSettings s = DEFAULT.withExpression(ex);
            Properties props = s.toProperties();
            WardrobeSettings parsed = WardrobeSettings.fromProperties(props);
            if (!parsed.equals(s)) {
                throw new AssertionError("Expression roundtrip failed for: " + ex);
            }
        }

        // 1. Unknown property keys
        Properties unknownKeys = DEFAULT.toProperties();
        unknownKeys.setProperty("unauthorized_feature", "active");
        assertThrows(() -> WardrobeSettings.fromProperties(unknownKeys), "Expected rejection on unknown key");

        // 2. Case-sensitive / non-strict boolean parsing
        Properties nonStrictBool = DEFAULT.toProperties();
        // The upper-case text passes the key checks and is then refused by parseStrictBoolean.
        nonStrictBool.setProperty("lashes", "TRUE");
        assertThrows(() -> WardrobeSettings.fromProperties(nonStrictBool), "Expected rejection on non-strict boolean");

        // 3. Head scale limit violations
        Properties smallHead = DEFAULT.toProperties();
        // 999 parses as an integer, so the rejection must come from the constructor's range check,
        // one below MIN_HEAD_SCALE.
        smallHead.setProperty("headScaleMilli", "999");
        assertThrows(() -> WardrobeSettings.fromProperties(smallHead), "Expected rejection on headScale < 750");

        Properties bigHead = DEFAULT.toProperties();
        // 1351 is one above MAX_HEAD_SCALE and is likewise refused by the constructor rather than
        // by parsing.
        bigHead.setProperty("headScaleMilli", "1351");
        assertThrows(() -> WardrobeSettings.fromProperties(bigHead), "Expected rejection on headScale > 2000");

        // 4. Unknown styleId inserted directly
        Properties invalidStyle = DEFAULT.toProperties();
        // The key set is valid here, so only the constructor's VALID_STYLES check can reject this
        // value.
        invalidStyle.setProperty("styleId", "legendary_dragon");
        assertThrows(() -> WardrobeSettings.fromProperties(invalidStyle), "Expected rejection on unknown styleId");
    }

    /**
     * Only IllegalArgumentException counts as a rejection; the AssertionError thrown after a
     * successful run is not caught, and any other exception type also escapes and fails the
     * checks.
     */
    private static void assertThrows(Runnable runnable, String errorMsg) {
        try {
            runnable.run();
            throw new AssertionError(errorMsg + " - but execution succeeded unexpectedly");
        } catch (IllegalArgumentException e) {
            // Rejected as expected.
        }
    }
}
