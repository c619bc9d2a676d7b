/*
 * An edit text that loads its typeface from the app's font assets and shows error messages on an
 * attached TextInputLayout rather than on itself. The context-only constructor loads the default
 * font named by a string resource. The attribute constructors read a font name from the first
 * entry of the CustomTextView styleable instead. Every constructor then forces the cursor visible.
 * Both setError overloads do nothing until setInputLayout has attached a layout.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;

import ru.fensazo.android.R;

public class CustomEditText extends AppCompatEditText {
    /**
     * Null until setInputLayout is called; each setError overload checks it first.
     */
    public TextInputLayout inputLayout;

    public CustomEditText(Context context) {
        super(context);
        loadFont(context, getResources().getString(R.string.font_ptsans));
        showCursor();
    }

    public final void showCursor() {
        setCursorVisible(true);
    }


    public TextInputLayout getInputLayout() {
        return inputLayout;
    }

    /**
     * Shows the given string resource as the error of the attached TextInputLayout, if any.
     */
    public void setError(@StringRes int resId) {
        if (getInputLayout() == null) return;
        try {
            // getString throws if resId is not a string resource; the stack trace is printed and
            // no error is shown.
            getInputLayout().setError(getContext().getString(resId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void setInputLayout(TextInputLayout mInputLayout) {
        this.inputLayout = mInputLayout;
    }

    public final void applyStyle(Context context, AttributeSet attrs) {
        // Uses the CustomTextView styleable, so index 0 is the font attribute shared with the text
        // view.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // A missing attribute gives a null name, which loadFont replaces with the default font.
        loadFont(context, a.getString(0));
        a.recycle();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context, attrs);
        showCursor();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context, attrs);
        showCursor();
    }

    /**
     * Shows the given text as the error of the attached TextInputLayout, if any.
     */
    @Override
    public void setError(CharSequence message) {
        // This replaces EditText's own error display, so with no layout attached the message is
        // dropped and never shown on the field.
        if (getInputLayout() == null) return;
        getInputLayout().setError(message);
    }

    /**
     * Returns false and keeps the current typeface when the asset cannot be loaded, since
     * createFromAsset throws for a missing font file.
     */
    public boolean loadFont(Context context, String fontName) {
        Typeface typeface;
        try {
            typeface = fontName != null ?
                    Typeface.createFromAsset(context.getAssets(), fontName) :
                    Typeface.createFromAsset(context.getAssets(), getResources().getString(R.string.font_ptsans));
        } catch (Exception ex) {
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
