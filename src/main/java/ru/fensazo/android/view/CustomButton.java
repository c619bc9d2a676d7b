/*
 * Button that loads a font asset and, when its background is not a state list, dims to half
 * opacity while disabled and installs touchListener. The font name is read from index 0 of the
 * CustomTextView styleable, with a default resource used when it is missing. Each constructor
 * loads the font before configure. setOnClickListener also keeps the listener in clickListener.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ru.fensazo.android.R;

import unnamed.CustomButtonTouchListener;

public class CustomButton extends AppCompatButton {

    /**
     * Set to true only by configure, when the background is not a StateListDrawable.
     */
    public boolean alphaOnDisabled = false;
    public OnClickListener clickListener;
    /**
     * Created during field initialization, before any constructor body runs, and given this
     * button.
     */
    public OnTouchListener touchListener = new CustomButtonTouchListener(this);

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled gives 0.5 alpha and enabled gives full alpha; buttons with state-list
        // backgrounds are left unchanged.
        if (alphaOnDisabled) {
            if (enabled) {
                setAlpha(1.f);
            } else {
                setAlpha(0.5f);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    public CustomButton(Context context) {
        super(context);
        loadFont(context, getResources().getString(R.string.font_ptsans));
        configure();
    }

    public final void configure() {
        // With no transformation method, the text is shown as written rather than transformed, for
        // example into capitals.
        this.setTransformationMethod(null);
        if (!(getBackground() instanceof StateListDrawable)) {
            alphaOnDisabled = true;
            setOnTouchListener(touchListener);
        }
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(context, attrs);
        configure();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyleAttributes(context, attrs);
        configure();
    }

    public final void applyStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);

        // Index 0 of the styleable; it is null when the attribute is unset, and loadFont then
        // falls back to the default font.
        loadFont(context, array.getString(0));

        array.recycle();
    }

    /**
     * Returns false and leaves the current typeface unchanged when the asset cannot be loaded.
     */
    public boolean loadFont(Context context, String fontName) {
        Typeface typeface;
        try {
            if (fontName != null) {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), getResources().getString(R.string.font_ptsans));
            }
        } catch (Exception e) {
            return false;
        }

        setTypeface(typeface);
        return true;
    }
}
