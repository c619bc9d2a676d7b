/*
 * Binds ReaderArticleFragment's views from a source. bind fills three required fields, where a
 * missing view throws, and three optional ones that stay null. It then makes the magazine_name
 * view call back() on click. The returned InnerUnbinder remembers that view and clears every field
 * and the listener; a second unbind throws.
 */
package ru.fensazo.android.fragment.reader;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public final class ReaderArticleFragment$$ViewBinder<T extends ReaderArticleFragment> implements ViewBinder<T> {

	@Override
	public Unbinder bind(final Finder finder, final T target, Object source) {
	  InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
	      // findRequiredView fails with the given description when the id is absent; castView then
	      // casts the view to the field's type.
	      target.wv = finder.castView(finder.findRequiredView(source, R.id.webView, "field 'wv'"), R.id.webView, "field 'wv'");
	      target.wsv = finder.castView(finder.findRequiredView(source, R.id.webScrollView, "field 'wsv'"), R.id.webScrollView, "field 'wsv'");
	      target.scrollView = finder.castView(finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'"), R.id.scroll_view, "field 'scrollView'");
	      target.dateAndNumberTextView = finder.castView(finder.findOptionalView(source, R.id.date_and_number_text_view, null), R.id.date_and_number_text_view, "field 'dateAndNumberTextView'");
	      target.categoryName = finder.castView(finder.findOptionalView(source, R.id.category_name, null), R.id.category_name, "field 'categoryName'");

	      // The view is kept in the unbinder so unbind can remove the listener.
	      // DebouncingOnClickListener ignores a burst of repeated clicks.
	      View view = finder.findOptionalView(source, R.id.magazine_name, null);
	      target.magazineName = finder.castView(view, R.id.magazine_name, "field 'magazineName'");
	      if (view!=null){
	    	  unbinder.view = view;
	    	  view.setOnClickListener(new DebouncingOnClickListener() {
				@Override public void doClick(View v) {
	    		  target.back();
				  }
			  });
		  }
	      return unbinder;
	    }

	protected static final class InnerUnbinder<T extends ReaderArticleFragment> implements Unbinder {
	    public View view;
		public T target;
	    public InnerUnbinder(T target) {
	        this.target = target;
	      }
	      @Override
	      public final void unbind() {
			// target is cleared last, which makes each unbinder single-use.
			T target = this.target;
			if (target == null) {
				throw new IllegalStateException("Bindings already cleared.");
			}
			target.wv = null;
			target.wsv = null;
			target.scrollView = null;
			target.dateAndNumberTextView = null;
			target.categoryName = null;
			if (view!=null){
				view.setOnClickListener(null);
			}
			target.magazineName = null;
			
			this.target = null;
	      }
	}

}
