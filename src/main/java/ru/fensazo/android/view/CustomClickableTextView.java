/*
 * Text view that, when its background is not a state list, dims to half opacity while disabled and
 * installs touchListener. It also resizes its left compound drawable to a 20-unit square scaled by
 * AndroidUtils.scaleToDensity and tints it. Every constructor calls setupCompoundIcon after the
 * superclass setup, so the drawables from attributes are already present.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import ru.fensazo.android.R;
import ru.fensazo.android.util.AndroidUtils;

import unnamed.CustomTextTouchListener;

public class CustomClickableTextView extends CustomTextView {

    /**
     * Set to true only in setupCompoundIcon, when the background is not a StateListDrawable.
     */
    public boolean alphaOnDisabled = false;
    public OnClickListener clickListener;
    /**
     * Created during field initialization, before constructor bodies, and given this view.
     */
    public OnTouchListener touchListener = new CustomTextTouchListener(this);

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled gives 0.5 alpha and enabled gives full alpha, but only when a state-list
        // background is absent.
        if (alphaOnDisabled) {
            if (enabled) {
                setAlpha(1.f);
            }
            else {
                setAlpha(0.5f);
            }
        }
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    public final void setupCompoundIcon() {
        // With no transformation method, the text is shown as written.
        this.setTransformationMethod(null);
        if (!(getBackground() instanceof StateListDrawable)) {
            alphaOnDisabled = true;
            setOnTouchListener(touchListener);
        }
        Drawable[] drawables = getCompoundDrawables();
        // Without a left compound drawable there is no icon to size or tint. The ScaleDrawable
        // only unwraps it, so the bounds below set the size.
        if (drawables[0] == null) {
            return;
        }
        drawables[0] = new ScaleDrawable(drawables[0], 0,
                AndroidUtils.scaleToDensity(20),
                AndroidUtils.scaleToDensity(20)).getDrawable();
        // setCompoundDrawables draws each drawable at its own bounds, so the size must be set
        // here.
        drawables[0].setBounds(0, 0, AndroidUtils.scaleToDensity(20), AndroidUtils.scaleToDensity(20));
        // SRC_ATOP paints the tint only over the icon's drawn pixels, so its shape and
        // transparency are kept.
        drawables[0].setColorFilter(getResources().getColor(R.color.icon_tint), PorterDuff.Mode.SRC_ATOP);
        // Only the left drawable is replaced; the top, right and bottom drawables are passed back
        // unchanged.
        this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public CustomClickableTextView(Context context) {
        super(context);
        setupCompoundIcon();
    }

    public CustomClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCompoundIcon();
    }

    public CustomClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupCompoundIcon();
    }

}
