package unnamed;

import ru.fensazo.android.view.CustomClickableTextView;

/**
 * Press feedback for a CustomClickableTextView, the same as CustomButtonTouchListener's.
 */
public class CustomTextTouchListener extends CustomButtonTouchListener {
    /**
     * This only narrows the view type. The behaviour is that of the parent.
     */
    public CustomTextTouchListener(CustomClickableTextView button) {
        super(button);
    }
}
