/*
 * Works as an image button that flips its selected state on each click and shows one of two
 * drawables for that state. A shared static listener is installed as the real click listener.
 * Listeners set by callers are only stored, then called after the toggle, so they see the new
 * state. Checked state is mapped directly onto the view's selected state.
 */
package ru.fensazo.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;

import ru.fensazo.android.R;

public class SelectableImageButton extends ImageButton implements Checkable {
    public Drawable unselectedDrawable, selectedDrawable;
    public View.OnClickListener clickListener;
    public boolean dontToggle = false;

    public SelectableImageButton(Context context) {
        super(context);
        applyStyle(null);
    }

    public SelectableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styleable holds three values. Index 0 is dontToggle, index 1 is the unselected
        // drawable and index 2 is the selected drawable.
        applyStyle(context.obtainStyledAttributes(attrs, R.styleable.SelectableImageButton));
    }

    public SelectableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context.obtainStyledAttributes(attrs, R.styleable.SelectableImageButton, defStyleAttr, 0));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectableImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyStyle(context.obtainStyledAttributes(attrs, R.styleable.SelectableImageButton, defStyleAttr, defStyleRes));
    }

    public final void applyStyle(TypedArray a) {
        // Without attributes, as in the code-only constructor, no state drawable is built. The
        // toggle listener is still installed.
        if (a != null) {
            unselectedDrawable = a.getDrawable(1);
            selectedDrawable = a.getDrawable(2);
            dontToggle = a.getBoolean(0, false);
            a.recycle();
            updateDrawable();
        }

        // The parent's setter is called directly because this class's own setOnClickListener only
        // stores a listener.
        super.setOnClickListener(toggleClickListener);
    }

    @Override
    public boolean hasOnClickListeners() {
        // Reports only the caller's listener, not the internal toggle listener.
        return clickListener != null;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Keeps the toggle listener in place by storing the caller's listener for later instead of
        // replacing it.
        clickListener = l;
    }

    public static final View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelectableImageButton button = (SelectableImageButton)v;
            // The toggle comes first, so the caller's listener reads the already-flipped state.
            // With dontToggle set, nothing flips but the listener still runs.
            button.toggle();

            View.OnClickListener listener = button.clickListener;
            if (listener != null) {
                listener.onClick(v);
            }
        }
    };

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    public void setDontToggle(boolean dontToggle) {
        this.dontToggle = dontToggle;
    }

    @Override
    public void toggle() {
        if (!dontToggle) {
            setSelected(!isSelected());
        }
    }

    public final void updateDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // The image follows the selected state through this state list, with no further redraw
        // code needed when setSelected changes it.
        drawable.addState(new int[] {-android.R.attr.state_selected}, unselectedDrawable);
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);

        setImageDrawable(drawable);
    }
}
