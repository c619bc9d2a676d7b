/*
 * Wires a SearchResultsFragment to its inflated layout. bind looks up each required view in the
 * source by id, casts it to its field's type and stores it on the fragment. It attaches listeners
 * that forward focus changes and clicks to the fragment's handler methods, and copies one color
 * and four strings from the source's resources. The returned InnerUnbinder keeps every view that
 * received a listener, so unbind can detach those listeners and null the view fields. unbind works
 * once per bind.
 */
package ru.fensazo.android.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

/**
 * Has no fields; all state from one binding lives in the InnerUnbinder that bind returns.
 */
public final class SearchResultsFragment$$ViewBinder<T extends ru.fensazo.android.fragment.SearchResultsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before any lookup so each view that gets a listener can be stored on it as soon as
    // it is found.
    InnerUnbinder unbinder = new InnerUnbinder(target);
    // The description string names the field, and for listener views also the method, that needs
    // this id; toolbars and tabs are plain View fields, so they skip the cast step.
    target.toolbars = finder.findRequiredView(source, R.id.toolbars, "field 'toolbars'");
    unbinder.searchEditTextView = finder.findRequiredView(source, R.id.search_edit_text, "field 'searchEditText' and method 'searchMore'");
    target.searchEditText = finder.castView(unbinder.searchEditTextView, R.id.search_edit_text, "field 'searchEditText'");
    // Focus changes in both directions reach searchMore, which itself ignores focus loss on this
    // field.
    unbinder.searchEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        target.searchMore(view, hasFocus);
      }
    });
    target.emptyViewArticles = finder.castView(finder.findRequiredView(source, R.id.empty_view_articles, "field 'emptyViewArticles'"), R.id.empty_view_articles, "field 'emptyViewArticles'");
    target.emptyViewIssues = finder.castView(finder.findRequiredView(source, R.id.empty_view_issues, "field 'emptyViewIssues'"), R.id.empty_view_issues, "field 'emptyViewIssues'");
    target.resultsRecyclerView = finder.castView(finder.findRequiredView(source, R.id.results_recycler_view, "field 'resultsRecyclerView'"), R.id.results_recycler_view, "field 'resultsRecyclerView'");
    target.swipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'"), R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    target.tabs = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    unbinder.articlesTabView = finder.findRequiredView(source, R.id.articles_tab, "field 'articlesTab' and method 'tabClick'");
    target.articlesTab = finder.castView(unbinder.articlesTabView, R.id.articles_tab, "field 'articlesTab'");
    // Both tabs route to the same tabClick, which tells them apart by view id.
    unbinder.articlesTabView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.tabClick(view);
      }
    });
    unbinder.issuesTabView = finder.findRequiredView(source, R.id.issues_tab, "field 'issuesTab' and method 'tabClick'");
    target.issuesTab = finder.castView(unbinder.issuesTabView, R.id.issues_tab, "field 'issuesTab'");
    unbinder.issuesTabView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.tabClick(view);
      }
    });
    // clear_button and back_button have no fragment field; their views are kept only on the
    // unbinder so their listeners can be removed later.
    unbinder.clearButtonView = finder.findRequiredView(source, R.id.clear_button, "method 'clear'");
    unbinder.clearButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clear(view);
      }
    });
    unbinder.backButtonView = finder.findRequiredView(source, R.id.back_button, "method 'back'");
    unbinder.backButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.back();
      }
    });
    // The color is resolved against the context's theme. unbind does not reset these five resource
    // values.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.GREEN = Utils.getColor(res, context.getTheme(), R.color.highlight_search);
    target.ARTICLES = res.getString(R.string.articles_n);
    target.ISSUES = res.getString(R.string.issues_n);
    target.FONT_NORM = res.getString(R.string.font_avenir_next);
    target.FONT_BOLD = res.getString(R.string.font_avenir_next_demi);
    return unbinder;
  }

  /**
   * Holds the target and every view that bind gave a listener.
   */
  protected static final class InnerUnbinder<T extends ru.fensazo.android.fragment.SearchResultsFragment> implements Unbinder {
    public T target;

    public View searchEditTextView;

    public View articlesTabView;

    public View issuesTabView;

    public View clearButtonView;

    public View backButtonView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an instance that has already been unbound, so a second call fails here
      // instead of touching stale views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbars = null;
      // Listeners are removed because the anonymous listener classes hold a reference to the
      // fragment.
      searchEditTextView.setOnFocusChangeListener(null);
      target.searchEditText = null;
      target.emptyViewArticles = null;
      target.emptyViewIssues = null;
      target.resultsRecyclerView = null;
      target.swipeRefreshLayout = null;
      target.tabs = null;
      articlesTabView.setOnClickListener(null);
      target.articlesTab = null;
      issuesTabView.setOnClickListener(null);
      target.issuesTab = null;
      clearButtonView.setOnClickListener(null);
      backButtonView.setOnClickListener(null);

      // Cleared last because it is the flag checked at the top of unbind.
      target = null;
    }
  }
}
