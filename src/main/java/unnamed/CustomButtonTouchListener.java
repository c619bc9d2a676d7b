package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for a CustomButton (or CustomClickableTextView, through CustomTextTouchListener) whose
 * background has no state list: dimmed while pressed.
 */
public class CustomButtonTouchListener implements View.OnTouchListener {
    public final View button;

    public CustomButtonTouchListener(View button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A disabled button is not dimmed on press.
                if (button.isEnabled()) button.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release a disabled button stays at 0.5, so it keeps looking disabled.
                button.setAlpha(button.isEnabled() ? 1.f : 0.5f);
                break;
        }
        // Returning false leaves the event to the view, so its normal click handling still runs.
        return false;
    }
}
