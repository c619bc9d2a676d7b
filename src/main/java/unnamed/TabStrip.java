package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.fensazo.android.R;

/**
 * The row of tab views inside SlidingTabLayout; the selected tab is marked selected and gets the
 * active text colour, the others the normal one.
 */
public class TabStrip extends LinearLayout {

    public TabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setSelectedTab(int position) {
        // Every child is updated, which clears the previous tab; a position out of range leaves
        // all tabs unselected. Children that are not text views get only the selected state.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                        i == position ? R.color.tab_text_color_active : R.color.tab_text_color));
            }
        }
    }
}
