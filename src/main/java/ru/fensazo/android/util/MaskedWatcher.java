/*
 * Text watcher that reformats an edited field against a mask whose '#' positions take digits, and
 * keeps COUNTRY_PREFIX at the front. beforeTextChanged saves the old text. afterTextChanged
 * formats the new text, checks it against the mask, and then replaces the whole content with
 * either the formatted text or the saved text.
 */
package ru.fensazo.android.util;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

public class MaskedWatcher implements TextWatcher {

    /**
     * Static and not final, so a change applies to every watcher.
     */
    public static String COUNTRY_PREFIX = "+7";

    public String lastFormatted;
    public String beforeText;
    public String mask;

    /**
     * pos must be in 0 to length minus 1.
     */
    public static String removeCharAt(String s, int pos) {
        StringBuffer buf = new StringBuffer(s.length()  - 1);
        buf.append(s.substring(0, pos)).append(s.substring(pos + 1));
        return buf.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String mask = this.mask;
        String text = s.toString();

        // Skips formatting when the editable already holds the last formatted text.
        if (text.equals(lastFormatted)) return;
        MaskedFormatter formatter = new MaskedFormatter(mask);
        formatter.setFillEnabled(false);
        // '\001' marks the first position the input did not fill
        formatter.setPlaceholderChar('\001');
        text = formatter.format(text);
        // If the substring or charAt calls throw, the exception is printed and the formatted text
        // is kept as it is.
        try {
            text = text.substring(0, text.indexOf('\001'));

            // Drops a trailing character that equals the mask character at the same position, so a
            // trailing literal is removed.
            if (text.charAt(text.length() - 1) == mask.charAt(text.length() - 1))
                text = text.substring(0,text.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks the edit for rollback when a '#' position holds a non-digit or a literal position
        // differs from the mask. The mask must be at least as long as the text, or charAt throws
        // here outside the try.
        boolean ignore = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            char maskCh = mask.charAt(i);
            if (maskCh == '#' && !Character.isDigit(ch)) ignore = true;
            if (maskCh != '#' && maskCh != ch) ignore = true;
        }
        lastFormatted = text;
        // code is the prefix without its last character ("+" for "+7"). Example: "+912" starts
        // with "+", every "+" is removed, and "+7" is prepended, giving "+7912".
        if (!text.startsWith(COUNTRY_PREFIX)) {
            String code = COUNTRY_PREFIX.substring(0, COUNTRY_PREFIX.length() - 1);
            if (text.startsWith(code)) text = text.replaceAll(Pattern.quote(code), "");
            else text = text.replaceAll(Pattern.quote(COUNTRY_PREFIX), "");
            text = COUNTRY_PREFIX + text;
        }
        // Replacing the whole content fires this watcher again.
        s.replace(0, s.length(), (ignore ? beforeText : text));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
