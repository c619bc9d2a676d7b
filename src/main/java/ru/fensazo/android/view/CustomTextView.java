/*
 * A text view that loads a font from assets and can shorten its text word by word, adding an
 * ellipsis, when the laid-out text is taller than the view. Each onDraw cuts one step and calls
 * invalidate, so the text shrinks over successive frames until it fits. setText replaces the text
 * itself; the original is not kept.
 */
package ru.fensazo.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import ru.fensazo.android.R;

public class CustomTextView extends AppCompatTextView {
    /**
     * Off by default; turned on through setEllipsizeOverflow.
     */
    public boolean ellipsizeOverflow = false;
    public final void applyAttributes(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        // The attribute constructors always use the AvenirNext.otf asset; only the context-only
        // constructor uses the font string resource.
        loadFont(context, "AvenirNext.otf", attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDraw(Canvas canvas) {
        if (ellipsizeOverflow &&  getLayout().getHeight() > getHeight()) {
            try {
                // Removes the last word (without a space, the last character before the ellipsis)
                // and appends an ellipsis; invalidate repeats this each frame until the text fits.
                int end = getText().toString().lastIndexOf(' ');
                // For example, "Big red dog" becomes "Big red…", then "Big…", then "Bi…", then
                // "B…".
                setText(getText().subSequence(0, end >= 0 ? end : getText().length() - 2) + "\u2026");
            }
            catch (Exception e){
                e.printStackTrace();
                // Logs a placeholder when the exception carries no message.
                Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
                setText(getText());
            }
            // Schedules another draw, so the height is checked again after this cut.
            invalidate();
        }
        super.onDraw(canvas);
    }


    /**
     * A no-op.
     */
    public void setTint(int color) {
        //Do nothing.
    }

    public void setEllipsizeOverflow (boolean isIt) {
        this.ellipsizeOverflow = isIt;
    }

    public CustomTextView(Context context) {
        super(context);
        loadFont(context, getResources().getString(R.string.font_ptsans), Typeface.NORMAL);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        setTypeface(typeface, textStyle);
        return true;
    }


}
