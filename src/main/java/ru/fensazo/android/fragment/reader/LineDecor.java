/*
 * Draws a one-pixel divider below each visible RecyclerView item, across the list's width inside
 * its padding, and getItemOffsets reserves that pixel under every item so the line falls in the
 * gap. The colour comes from a resource; if the lookup throws, the error is logged and the paint
 * keeps its default colour.
 */
package ru.fensazo.android.fragment.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.fensazo.android.R;

public final class LineDecor extends RecyclerView.ItemDecoration {
  public Paint paint = new Paint();

  public LineDecor(final Context context) {
    try {
      paint.setColor(ContextCompat.getColor(context, R.color.brighter));
    }
    catch (Exception e)
    {
      Log.d("LineDecor", e.toString());
    }

  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The line starts below the child's bottom margin, in the pixel reserved by getItemOffsets.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + 1;
      c.drawRect(left, top, right, bottom, paint);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.bottom = 1;
  }
}
