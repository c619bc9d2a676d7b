/*
 * Turns a mask string into an ordered array of per-character mask elements, and formats input text
 * by running every element in order over it. The elements share one cursor into the input. setMask
 * (and so the one-argument constructor) stores the mask and rebuilds the elements at once, so
 * masks always matches the last mask set. Each element reads the character at the cursor, appends
 * its output and may advance the cursor. Elements read the allowed and excluded character sets
 * from the enclosing formatter through its getters.
 */
package ru.fensazo.android.util;

import java.util.ArrayList;

public class MaskedFormatter {
    /**
     * Shared zero-length array used when no mask is set or the mask yields no elements; with it,
     * format returns an empty string.
     */
    public static final MaskElement[] EMPTY_MASKS = new MaskElement[0];

    public char placeholderChar;
    public String mask;
    public String allowed;
    public String excluded;
    public boolean fillEnabled;
    public String hint;
    public boolean initialized;

    /**
     * Set of masks that will be applied to the text string being formatted.
     */
    public transient MaskElement[] masks;

    /**
     * Defaults: not initialized, fill enabled, no elements, and a space as placeholder until
     * setters change them.
     */
    public MaskedFormatter() {
        super();
        setInitialized(false);
        fillEnabled = true;
        masks = EMPTY_MASKS;
        placeholderChar = ' ';
    }

    public MaskedFormatter(String mask) {
        this();
        setMask(mask);
    }

    public String getMask() {
        return (mask);
    }

    public String getHint() {
        return (hint);
    }

    public char getPlaceholderChar() {
        return (placeholderChar);
    }

    public String getAllowed() {
        return (allowed);
    }

    public String getExcluded() {
        return (excluded);
    }

    public void setPlaceholderChar(char c) {
        placeholderChar = c;
    }

    public void setMask(String mask) {
        this.mask = mask;
        parseMask();
    }

    public void setFillEnabled(boolean fill) {
        this.fillEnabled = fill;
    }

    public void setInitialized(boolean init) {
        initialized = init;
    }

    /**
     * A null value is treated as an empty string. An empty input gives an empty result for any
     * mask, because each element returns without appending when the cursor is past the end.
     */
    public String format(Object value) {
        if (value == null)
            value = "";

        String string = value.toString();
        StringBuilder stringBuffer = new StringBuilder();
        String hint = getHint();
        // One-element array so that each element can move the same cursor and the next element
        // sees the new position.
        int[] curIndex = {0};
        applyMasks(stringBuffer, string, curIndex, hint, masks);
        return (stringBuffer.toString());
    }

    /**
     * The boolean from applyMask is not checked, so every element runs even after one rejects. A
     * rejected character is not consumed, so the next element sees it again. Example: mask "##"
     * with input "a1" rejects 'a' twice and gives "".
     */
    public final void applyMasks(StringBuilder stringBuffer, String string, int curIndex[], String hint,
                            MaskElement[] mask) {
        for (MaskElement maskChar : mask) {
            maskChar.applyMask(stringBuffer, string, curIndex, hint);
        }
    }

    /**
     * Maps each mask character to an element: '#' digit, '?' letter, 'U' letter upper-cased, 'L'
     * letter lower-cased, 'A' letter or digit, 'H' hex digit, '*' any character, and a quote makes
     * the next character a literal. Any other character is a literal. Example: "+7 (###)" gives
     * four literals, three digit elements and a literal ')'.
     */
    public final void parseMask() {
        String text = getMask();
        ArrayList elements = new ArrayList();
        if (text != null) {
            int maxCounter = text.length();
            for (int counter = 0; counter < maxCounter; counter++) {
                char maskChar = text.charAt(counter);

                switch (maskChar) {
                    case '#':
                        elements.add(new DigitMask());
                        break;
                    case '?':
                        elements.add(new LetterMask());
                        break;
                    case 'U':
                        elements.add(new UpperCaseMask());
                        break;
                    case 'L':
                        elements.add(new LowerCaseMask());
                        break;
                    case 'A':
                        elements.add(new AlphanumericMask());
                        break;
                    case 'H':
                        elements.add(new HexDigitMask());
                        break;
                    case '*':
                        elements.add(new MaskElement());
                        break;
                    // A quote at the very end of the mask has no character to escape and adds
                    // nothing.
                    case '\'':
                        if (counter + 1 < maxCounter) {
                            maskChar = text.charAt(++counter);
                            elements.add(new LiteralMask(maskChar));
                        }
                        break;
                    default:
                        elements.add(new LiteralMask(maskChar));
                        break;
                }
            }
        }
        if (elements.size() == 0) {
            masks = EMPTY_MASKS;
        } else {
            masks = new MaskElement[elements.size()];
            elements.toArray(masks);
        }
    }

    /**
     * Base element: accepts any character that passes the allowed and excluded sets, and appends
     * it unchanged.
     */
    private class MaskElement {
        public MaskElement() {
            super();
        }

        /**
         * Returns false without appending anything once the cursor has passed the end of the
         * input.
         */
        public boolean applyMask(StringBuilder text, String fieldText, int curIndex[], String hint) {
            char value;
            boolean hasChar = (curIndex[0] < fieldText.length());

            if (hasChar)
                value = fieldText.charAt(curIndex[0]);
            else
                value = 0;

            if (!hasChar) {
                return false;
            } else {
                // A literal always appends its own character, but consumes the input character
                // only when it equals the literal. Example: mask "+7" with input "7": '+' is
                // appended without moving the cursor, then '7' matches, is appended and consumed,
                // giving "+7".
                if (isLiteral()) {
                    text.append(convert(value));
                    if (hasChar && (value == convert(value))) {
                        curIndex[0]++;
                    }
                } else {
                    if (curIndex[0] >= fieldText.length()) {
                        if ((hint != null) && (curIndex[0] < hint.length())) {
                            text.append(hint.charAt(curIndex[0]));
                        } else {
                            text.append(getPlaceholderChar());
                        }
                        curIndex[0]++;
                        return true;
                    } else if (!accepts(value)) {
                        return false;
                    } else {
                        // An accepted character is appended in converted form, so case and hex
                        // elements rewrite it, and it is consumed.
                        text.append(convert(value));
                        curIndex[0]++;
                    }
                }
                return (true);
            }
        }

        public char convert(char value) {
            return (value);
        }

        public boolean isLiteral() {
            return (false);
        }

        /**
         * Checks the converted character. When an allowed set is present it must contain the
         * character; when an excluded set is present it must not.
         */
        public boolean accepts(char charValue) {
            if (isLiteral()) {
                return (convert(charValue) == charValue);
            } else {
                charValue = convert(charValue);
                String allowed = getAllowed();
                if ((allowed != null) && (allowed.indexOf(charValue) == -1))
                    return (false);
                String excluded = getExcluded();
                return ((excluded == null) || (excluded.indexOf(charValue) == -1));
            }
        }
    }

    private class DigitMask extends MaskElement {
        public DigitMask() {
            super();
        }

        @Override
        public boolean accepts(char charValue) {
            // The raw character must be a digit before the allowed and excluded checks apply.
            return ((Character.isDigit(charValue)) && (super.accepts(charValue)));
        }
    }

    private class LetterMask extends MaskElement {
        public LetterMask() {
            super();
        }

        @Override
        public boolean accepts(char charValue) {
            return ((Character.isLetter(charValue)) && (super.accepts(charValue)));
        }
    }

    private class UpperCaseMask extends MaskElement {
        public UpperCaseMask() {
            super();
        }

        @Override
        public char convert(char value) {
            // Example: input 'a' is accepted as a letter and appended as 'A'.
            return (Character.toUpperCase(value));
        }

        @Override
        public boolean accepts(char charValue) {
            return ((Character.isLetter(charValue)) && (super.accepts(charValue)));
        }
    }

    private class LowerCaseMask extends MaskElement {
        public LowerCaseMask() {
            super();
        }

        @Override
        public char convert(char value) {
            // Example: input 'Q' is appended as 'q'.
            return (Character.toLowerCase(value));
        }

        @Override
        public boolean accepts(char charValue) {
            return ((Character.isLetter(charValue)) && (super.accepts(charValue)));
        }
    }

    private class AlphanumericMask extends MaskElement {
        public AlphanumericMask() {
            super();
        }

        @Override
        public boolean accepts(char charValue) {
            return ((Character.isLetterOrDigit(charValue)) && (super.accepts(charValue)));
        }
    }

    private class HexDigitMask extends MaskElement {
        public HexDigitMask() {
            super();
        }

        @Override
        public char convert(char value) {
            // Digits pass unchanged and hex letters are upper-cased, so 'f' is appended as 'F'.
            if (Character.isDigit(value))
                return value;
            else
                return (Character.toUpperCase(value));
        }

        @Override
        public boolean accepts(char charValue) {
            // The raw character must be one of the listed hex digits, in either case.
            return (("0123456789abcedfABCDEF".indexOf(charValue) != -1) && (super.accepts(charValue)));
        }
    }

    /**
     * Fixed output character; convert ignores the input and returns literalChar, which applyMask
     * uses both to append and to test for a match.
     */
    private class LiteralMask extends MaskElement {
        public char literalChar;

        public LiteralMask(char ch) {
            super();
            literalChar = ch;
        }

        @Override
        public char convert(char value) {
            return (literalChar);
        }

        @Override
        public boolean isLiteral() {
            return (true);
        }
    }
}
