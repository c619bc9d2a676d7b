/*
 * Builds a tutorial overlay: a vertical stack of text labels, each joined by a thin line to a
 * target view elsewhere in the window. addLabel, addCenteredLabel and addHeading append labels
 * made by createLabel, and the first two also store a connector in connectors. dispatchDraw draws
 * every connector over the children and recomputes its endpoints from window positions on each
 * pass, so the lines follow layout changes.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import ru.fensazo.android.util.AndroidUtils;

public class TutorialView extends LinearLayout {

    public static final int lineLength = AndroidUtils.scaleToDensity(10);
    /**
     * Negative, so adding it to a target's bottom ends the line inside the target, above that
     * edge.
     */
    public static final int labelGap = -AndroidUtils.scaleToDensity(10);

    public Paint hairlinePaint = new Paint();
    public List<ViewConnector> connectors = new ArrayList<>();

    public interface LabelFactory {
        TextView createView(final Context context);
    }

    public static LabelFactory defaultLabelFactory = AppCompatTextView::new;
    public LabelFactory labelFactory;

    public static int getLineLength() {
        return lineLength;
    }

    public static int getLabelGap() {
        return  labelGap;
    }

    /**
     * Joins one label to one target with an L-shaped line: across at the label's mid-height, then
     * vertically to the target. Its fields are in this view's coordinates.
     */
    private class ViewConnector {

        public final View anchorView;
        public final View targetView;
        public int lineX;
        public int lineY;
        public int endX;
        public int endY;

        public ViewConnector(final View anchorView, final View targetView) {
            this.anchorView = anchorView;
            this.targetView = targetView;
        }

        public void drawConnector(final Canvas canvas) {
            updatePositions();
            drawLines(canvas);
        }

        public void drawLines(final Canvas canvas) {
            canvas.drawLine(lineX, lineY, endX, lineY, hairlinePaint);
            canvas.drawLine(endX, lineY, endX, endY, hairlinePaint);
        }

        public void updatePositions() {
            final int[] rootLoc = new int[2];
            final int[] anchorLoc = new int[2];
            TutorialView.this.getLocationInWindow(rootLoc);
            anchorView.getLocationInWindow(anchorLoc);
            // Window positions minus the root's give this view's coordinates. Example: root at x 0
            // and a label at x 40 that is 100 wide, with lineLength 10, give lineX 150; a target
            // at x 200 that is 60 wide gives endX 230.
            lineX = anchorLoc[0] - rootLoc[0] + anchorView.getWidth() + getLineLength();
            lineY = anchorLoc[1] - rootLoc[1] + anchorView.getHeight() / 2;

            targetView.getLocationInWindow(anchorLoc);
            endX = anchorLoc[0] - rootLoc[0] + targetView.getWidth() / 2;
            endY = anchorLoc[1] - rootLoc[1] + targetView.getHeight() + getLabelGap();
        }
    }

    public TutorialView(final Context context) {
        super(context);
        initView();
    }

    public final void initView() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * A factory set through setLabelFactory wins; null falls back to the AppCompatTextView
     * constructor.
     */
    public final TextView createLabel() {
        return ((labelFactory == null) ? defaultLabelFactory : labelFactory).createView(getContext());
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        // Children draw first so the lines land on top of them.
        super.dispatchDraw(canvas);
        for (final ViewConnector c : connectors) {
            c.drawConnector(canvas);
        }
    }

    public void setHairlineColor(final @ColorInt int color) {
        hairlinePaint.setColor(color);
    }

    public void setLabelFactory(final LabelFactory factory) {
        this.labelFactory = factory;
    }

    public TextView addLabelRes(final @StringRes int labelRes, final View onView) {
        AndroidUtils.requireNonNull(onView, "target view cannot be null");
        return addLabel(getContext().getString(labelRes), onView);
    }

    public void addHeading(final @StringRes int headingRes) {
        // A height of 0 with weight 1 makes the heading take the vertical space left over by the
        // other children.
        final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        final TextView heading = createLabel();
        heading.setText(getContext().getString(headingRes));
        heading.setTextSize(24);
        heading.setLayoutParams(params);
        heading.setGravity(Gravity.CENTER);
        this.addView(heading);
    }

    public TextView addLabel(final CharSequence label, final View onView) {
        final TextView labelView = createLabel();
        labelView.setText(label);
        // With WRAP_CONTENT the label's right edge is the end of its text. ViewConnector starts
        // the line just past that edge.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(labelView);
        connectors.add(new ViewConnector(labelView, onView));
        // Lines are drawn only in dispatchDraw, so a redraw is requested for the new connector.
        invalidate();
        return labelView;
    }

    public void addCenteredLabel(final @StringRes int label, final View onView) {
        AndroidUtils.requireNonNull(onView, "target view cannot be null");
        final TextView labelView = createLabel();
        labelView.setText(getContext().getString(label));
        // Full width with centered text means the label's right edge is not where the text ends;
        // LabelConnector corrects for that.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        labelView.setGravity(Gravity.CENTER);
        addView(labelView);
        connectors.add(new TutorialView.LabelConnector(labelView, onView));
        invalidate();
    }

    private class LabelConnector extends TutorialView.ViewConnector {

        public LabelConnector(final View anchorView, final View targetView) {
            super(anchorView, targetView);
        }

        // Starts the line at the end of the centered text and leads it below the label
        @Override
        public void drawConnector(final Canvas canvas) {
            updatePositions();
            final Rect textBounds = new Rect();
            // addCenteredLabel always passes a label from createLabel, so the cast holds.
            final TextView tv = (TextView)anchorView;
            tv.getPaint().getTextBounds(tv.getText().toString(), 0, tv.getText().length(), textBounds);
            // Example: a label 400 wide with text 200 wide leaves 200; shifting lineX left by 100
            // puts it lineLength past the end of the centered text.
            final int leftover = (anchorView.getWidth() - textBounds.width());
            lineX -= (leftover / 2);
            final int midnessHack = TutorialView.getLineLength() / 2;
            // A stub of half lineLength, after which lineX moves to its end for the drop.
            canvas.drawLine(lineX, lineY, lineX + midnessHack, lineY, hairlinePaint);
            lineX += midnessHack;
            // The middle plus a full height lands half a height below the label, so the later
            // horizontal run clears it.
            final int startY = lineY + anchorView.getHeight();
            canvas.drawLine(lineX, lineY, lineX, startY, hairlinePaint);
            lineY = startY;
            // Changing these fields is harmless because updatePositions resets them on each draw;
            // this moves the end from near the target's bottom to labelGap above its top.
            endY -= targetView.getHeight();
            drawLines(canvas);
        }


    }

}
