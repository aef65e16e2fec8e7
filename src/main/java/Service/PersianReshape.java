/*
 * Reshape walks the text one character at a time and swaps each letter found in FORMS for one of
 * its forms. The form depends on whether the nearest non-harakat neighbours can join it. The
 * neighbours come from neighbour, their table rows from forms, and lam-alef pairs from lamAlef.
 * The two tables are read-only and the methods keep no state. The result has one output character
 * per input character, except that a lam-alef pair and any harakat between them become a single
 * ligature.
 */
package Service;

/**
 * Gives each Persian/Arabic letter its contextual presentation form (isolated, final, initial or
 * medial) by whether it joins its neighbours; lam followed by alef becomes one ligature. Other
 * characters are left as they are.
 */
public class PersianReshape {

    // letter, isolated, final, initial, medial; 0 where the letter has no such form
    private static final int[][] FORMS = {
            {0x0621, 0xFE80, 0, 0, 0},
            {0x0622, 0xFE81, 0xFE82, 0, 0},
            {0x0623, 0xFE83, 0xFE84, 0, 0},
            {0x0624, 0xFE85, 0xFE86, 0, 0},
            {0x0625, 0xFE87, 0xFE88, 0, 0},
            {0x0626, 0xFE89, 0xFE8A, 0xFE8B, 0xFE8C},
            {0x0627, 0xFE8D, 0xFE8E, 0, 0},
            {0x0628, 0xFE8F, 0xFE90, 0xFE91, 0xFE92},
            {0x0629, 0xFE93, 0xFE94, 0, 0},
            {0x062A, 0xFE95, 0xFE96, 0xFE97, 0xFE98},
            {0x062B, 0xFE99, 0xFE9A, 0xFE9B, 0xFE9C},
            {0x062C, 0xFE9D, 0xFE9E, 0xFE9F, 0xFEA0},
            {0x062D, 0xFEA1, 0xFEA2, 0xFEA3, 0xFEA4},
            {0x062E, 0xFEA5, 0xFEA6, 0xFEA7, 0xFEA8},
            {0x062F, 0xFEA9, 0xFEAA, 0, 0},
            {0x0630, 0xFEAB, 0xFEAC, 0, 0},
            {0x0631, 0xFEAD, 0xFEAE, 0, 0},
            {0x0632, 0xFEAF, 0xFEB0, 0, 0},
            {0x0633, 0xFEB1, 0xFEB2, 0xFEB3, 0xFEB4},
            {0x0634, 0xFEB5, 0xFEB6, 0xFEB7, 0xFEB8},
            {0x0635, 0xFEB9, 0xFEBA, 0xFEBB, 0xFEBC},
            {0x0636, 0xFEBD, 0xFEBE, 0xFEBF, 0xFEC0},
            {0x0637, 0xFEC1, 0xFEC2, 0xFEC3, 0xFEC4},
            {0x0638, 0xFEC5, 0xFEC6, 0xFEC7, 0xFEC8},
            {0x0639, 0xFEC9, 0xFECA, 0xFECB, 0xFECC},
            {0x063A, 0xFECD, 0xFECE, 0xFECF, 0xFED0},
            {0x0640, 0x0640, 0x0640, 0x0640, 0x0640},
            {0x0641, 0xFED1, 0xFED2, 0xFED3, 0xFED4},
            {0x0642, 0xFED5, 0xFED6, 0xFED7, 0xFED8},
            {0x0643, 0xFED9, 0xFEDA, 0xFEDB, 0xFEDC},
            {0x0644, 0xFEDD, 0xFEDE, 0xFEDF, 0xFEE0},
            {0x0645, 0xFEE1, 0xFEE2, 0xFEE3, 0xFEE4},
            {0x0646, 0xFEE5, 0xFEE6, 0xFEE7, 0xFEE8},
            {0x0647, 0xFEE9, 0xFEEA, 0xFEEB, 0xFEEC},
            {0x0648, 0xFEED, 0xFEEE, 0, 0},
            {0x0649, 0xFEEF, 0xFEF0, 0, 0},
            {0x064A, 0xFEF1, 0xFEF2, 0xFEF3, 0xFEF4},
            {0x067E, 0xFB56, 0xFB57, 0xFB58, 0xFB59},
            {0x0686, 0xFB7A, 0xFB7B, 0xFB7C, 0xFB7D},
            {0x0698, 0xFB8A, 0xFB8B, 0, 0},
            {0x06A9, 0xFB8E, 0xFB8F, 0xFB90, 0xFB91},
            {0x06AF, 0xFB92, 0xFB93, 0xFB94, 0xFB95},
            {0x06CC, 0xFBFC, 0xFBFD, 0xFBFE, 0xFBFF}
    };

    // alef form after lam, isolated ligature, final ligature
    private static final int[][] LAM_ALEF = {
            {0x0622, 0xFEF5, 0xFEF6},
            {0x0623, 0xFEF7, 0xFEF8},
            {0x0625, 0xFEF9, 0xFEFA},
            {0x0627, 0xFEFB, 0xFEFC}
    };

    /**
     * Column indexes into a FORMS row; column 0 is the letter itself.
     */
    private static final int ISOLATED = 1, FINAL = 2, INITIAL = 3, MEDIAL = 4;

    public static String reshape(String text) {
        // Null passes through so callers need not check first.
        if (text == null)
            return null;
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int[] forms = forms(ch);
            // Characters outside FORMS, such as digits, spaces and Latin letters, are copied
            // unchanged and also end any join.
            if (forms == null) {
                result.append(ch);
                continue;
            }
            // Only a previous letter with a medial form can join forward. A letter whose MEDIAL is
            // 0, such as 0x0627, breaks the join even when the current letter has a final form.
            int[] previous = forms(neighbour(text, i, -1));
            boolean joinsPrevious = previous != null && previous[MEDIAL] != 0 && forms[FINAL] != 0;

            int next = neighbour(text, i, 1);
            // The lam-alef ligature is checked before the normal form, because the pair is written
            // as one glyph.
            int[] ligature = ch == 0x0644 ? lamAlef(next) : null;
            if (ligature != null) {
                // Column 2 is used when the lam is joined to the letter before it; otherwise
                // column 1.
                result.append((char) (joinsPrevious ? ligature[2] : ligature[1]));
                // Next is the alef itself, since neighbour skips only harakat. Its first index
                // after i is that alef, and the loop's i++ then moves past it. Any harakat between
                // lam and alef are not written.
                i = text.indexOf(next, i + 1);
                continue;
            }
            int[] following = forms(next);
            boolean joinsNext = forms[MEDIAL] != 0 && following != null && following[FINAL] != 0;

            // Example: for 0x0628 followed by 0x0627, the first letter has no previous letter and
            // joins next, giving INITIAL 0xFE91. The second joins previous, but its MEDIAL is 0,
            // so it gets FINAL 0xFE8E.
            int form = joinsPrevious ? (joinsNext ? MEDIAL : FINAL) : (joinsNext ? INITIAL : ISOLATED);
            result.append((char) forms[form]);
        }
        return result.toString();
    }

    /**
     * A linear search of the table rows; returns null for -1 and for any character not listed.
     */
    private static int[] forms(int ch) {
        for (int[] forms : FORMS) {
            if (forms[0] == ch)
                return forms;
        }
        return null;
    }

    /**
     * Returns the row for an alef that forms a ligature after lam, or null.
     */
    private static int[] lamAlef(int ch) {
        for (int[] ligature : LAM_ALEF) {
            if (ligature[0] == ch)
                return ligature;
        }
        return null;
    }

    /**
     * The nearest character before (step -1) or after (step 1), skipping harakat; -1 at the ends.
     */
    private static int neighbour(String text, int index, int step) {
        // The loop stops at either end of the string, which produces the -1 result.
        for (int i = index + step; i >= 0 && i < text.length(); i += step) {
            char ch = text.charAt(i);
            if (ch < 0x064B || ch > 0x065F)
                return ch;
        }
        return -1;
    }
}
