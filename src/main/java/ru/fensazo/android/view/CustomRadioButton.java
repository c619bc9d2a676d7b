/*
 * A radio button that loads its typeface from the font assets and applies the android:textStyle
 * value from XML on top of it. In the attribute constructors the font name is the first entry of
 * the CustomTextView styleable, with the default font resource used when it is absent. The
 * context-only constructor uses the default font with normal style. In the layout editor the
 * attribute constructors skip font loading altogether.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import ru.fensazo.android.R;

public class CustomRadioButton extends AppCompatRadioButton {

    public final void applyAttributes(Context context, AttributeSet attrs) {
        // Skipped in the layout editor, where the font is not loaded.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // textStyle is read straight from the android namespace and falls back to NORMAL when not
        // set.
        loadFont(context, a.getString(0), attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL));
        a.recycle();
    }

    public CustomRadioButton(Context context) {
        super(context);
        loadFont(context, getResources().getString(R.string.font_ptsans), Typeface.NORMAL);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    public boolean loadFont(Context context, String font, int textStyle) {
        Typeface typeface;
        try {
            typeface = font != null ?
                    Typeface.createFromAsset(context.getAssets(), font) :
                    Typeface.createFromAsset(context.getAssets(), getResources().getString(R.string.font_ptsans));
        } catch (Exception ex) {
            return false;
        }
        // Passing the style lets setTypeface apply bold or italic even when the loaded font has no
        // such variant.
        setTypeface(typeface, textStyle);
        return true;
    }


}
