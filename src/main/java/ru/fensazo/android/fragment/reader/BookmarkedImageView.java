/*
 * Image progress view that can paint a green bookmark badge in its top-right corner and is drawn
 * at 60% opacity while activated. Every constructor rebuilds the badge bitmap into a static field
 * that all instances share. onDraw paints the badge over the base content whenever bookmarked is
 * set, and setBookmarked triggers the redraw.
 */
package ru.fensazo.android.fragment.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import ru.fensazo.android.R;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.view.ImageProgressView;

public final class BookmarkedImageView extends ImageProgressView {
  public final static int bookmarkMargin = AndroidUtils.scaleToDensity(4);
  public static Bitmap bookmarkIcon;
  public boolean bookmarked;

  public BookmarkedImageView(Context context) {
    super(context);
    loadBookmarkIcon(context);
  }

  public BookmarkedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadBookmarkIcon(context);
  }

  public BookmarkedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    loadBookmarkIcon(context);
  }


  public static Bitmap createBookmarkBitmap(Context context, int bookImageId, int circleImageId) {
    Drawable src = context.getResources().getDrawable(bookImageId);
    // Mutating first gives this drawable its own state, so the green tint does not spread to other
    // users of the same icon resource.
    src.mutate();
    int color = context.getResources().getColor(R.color.button_green);
    src.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    Drawable backgroundImg = context.getResources().getDrawable(circleImageId);
    Canvas canvas = new Canvas();
    Bitmap newBitmap = Bitmap.createBitmap(src.getIntrinsicWidth(), src.getIntrinsicHeight(),
        Bitmap.Config.ARGB_8888);
    canvas.setBitmap(newBitmap);
    src.setBounds(0, 0, src.getIntrinsicWidth(), src.getIntrinsicHeight());
    backgroundImg.setBounds(0, 0, src.getIntrinsicWidth(), src.getIntrinsicHeight());
    // The circle is drawn first as the background and the tinted icon goes over it; both are sized
    // to the icon's intrinsic size.
    backgroundImg.draw(canvas);
    src.draw(canvas);

    return newBitmap;
  }

  public static void loadBookmarkIcon(Context context) {
    bookmarkIcon = createBookmarkBitmap(context, R.drawable.ic_bookmark_green, R.drawable.circle_bookmark);
  }
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (bookmarked) {
      // The badge's left edge is the view width minus the icon width minus the margin; a 200px
      // view with a 48px icon and an 8px margin puts it at x 144, y 8.
      canvas.drawBitmap(bookmarkIcon, getWidth() - bookmarkIcon.getWidth() - bookmarkMargin, bookmarkMargin, null);
    }
  }

  @Override
  public void setActivated(boolean value) {
    super.setActivated(value);
    setAlpha(value ? 0.6f : 1.0f);
  }

  public void setBookmarked(boolean value) {
    // Redraws only when the value changes.
    if (bookmarked != value) {
      bookmarked = value;
      invalidate();
    }
  }
}
