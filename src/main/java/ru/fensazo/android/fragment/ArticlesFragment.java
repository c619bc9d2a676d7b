/*
 * Shows the articles screen: a tabbed pager with one list page per category, plus a toolbar whose
 * menu also lets the user jump to a category. The inner adapter builds the category list once in
 * its constructor: fixed entries with negative ids, then the categories from CategoriesResponse.
 * The tabs, the pages, the menu entries and the page-change tracking all read that one list.
 * onViewCreated must run before onCreateOptionsMenu and the menu handlers, because they use
 * pagerAdapter and viewPager. The category of the selected page is kept in selectedCategoryId and
 * written to shared preferences on pause.
 */
package ru.fensazo.android.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.dialog.FensazoSearchDialog;
import ru.fensazo.android.util.Debug;
import ru.fensazo.android.view.SlidingTabLayout;

public final class ArticlesFragment extends BaseFragment {

	/**
	 * Held weakly so that the cached fragment does not outlive its own references; getInstance
	 * hands it out again while it is still reachable.
	 */
	public static WeakReference<ArticlesFragment> instance;

	/**
	 * Returns the cached fragment if the weak reference still resolves, otherwise creates a new
	 * one and caches it.
	 */
	public static Fragment getInstance() {
		if(instance != null) {
			Fragment fragment = instance.get();
			if(fragment != null)
				return fragment;
		}

		instance = new WeakReference<>(new ArticlesFragment());
		return instance.get();
	}

	public static ArticlesFragmentPagerAdapter getPagerAdapter(ArticlesFragment fragment) {
		return fragment.pagerAdapter;
	}

	@BindView(R.id.toolbar)         public Toolbar            toolbar;
	@BindView(R.id.view_pager)      public ViewPager          viewPager;
	@BindView(R.id.sliding_tab_layout) public SlidingTabLayout slidingTabLayout;

	public ArticlesFragmentPagerAdapter pagerAdapter;

	/**
	 * Holds one of the category ids from the adapter list: -1 free, -4 all, -2 recommended, -3
	 * popular, or a server category id.
	 */
	public int selectedCategoryId;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_articles;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		BaseActivity baseActivity = getBaseActivity();
		baseActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = baseActivity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_burger);
		drawable.setColorFilter(getResources().getColor(R.color.white_text), PorterDuff.Mode.SRC_ATOP);
		actionBar.setHomeAsUpIndicator(drawable);
		baseActivity.setToolbarTitle(R.string.articles);

        // Without a subscription (or with skipped auth) the free tab exists and -1 is the default;
        // otherwise -4 (all). When arguments exist but have no "categoryId", Bundle.getInt returns
        // 0.
        if (FensazoProfileObject.skipAuth || !SubscriptionInfoResponse.isSubscriptionActive()) {
            selectedCategoryId = getArguments() != null ? getArguments().getInt("categoryId") : -1;
        } else {
            selectedCategoryId = getArguments() != null ? getArguments().getInt("categoryId") : -4;
        }
		// Uses the child fragment manager so the page fragments belong to this fragment and go
		// away with it.
		pagerAdapter = new ArticlesFragmentPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float tabOffset, int tabOffsetInPix) {
			}
			@Override
			public void onPageSelected(int position) {
                // The page position indexes the same list the tabs are built from, so position and
                // category always match.
                ArticlesFragmentPagerAdapter.CategoryItem categoryItem = getPagerAdapter(ArticlesFragment.this).getCategoryItem(position);
                selectedCategoryId = ArticlesFragmentPagerAdapter.CategoryItem.getId(categoryItem);
				// The screen label is "Category" plus the capitalised tag, for example tag
				// "popular" gives "CategoryPopular"; a null or empty tag falls back to the id, for
				// example id 12 gives "Category12".
				BaseFensazoApp.getAnalyticsStrategy().trackScreen(R.string.analytic_screen_articlesscreen,
                        "Category" + (ArticlesFragmentPagerAdapter.CategoryItem.getTag(categoryItem) == null || ArticlesFragmentPagerAdapter.CategoryItem.getTag(categoryItem).isEmpty() ?
                                Integer.toString(ArticlesFragmentPagerAdapter.CategoryItem.getId(categoryItem)) :
                                ArticlesFragmentPagerAdapter.CategoryItem.getTag(categoryItem).substring(0, 1).toUpperCase() + ArticlesFragmentPagerAdapter.CategoryItem.getTag(categoryItem).substring(1).toLowerCase()
						));
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The tab strip reads its titles from the adapter, so the pager must already have its
		// adapter at this point.
		slidingTabLayout.setViewPager(viewPager);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		try {
			inflater.inflate(R.menu.main_fragment, menu);

			for (int i = 0; i < menu.size(); i++) {
				Drawable drawable = menu.getItem(i).getIcon();

				if (drawable != null) {
					// mutate() gives this icon its own state, so the tint does not spread to other
					// users of the same drawable.
					drawable.mutate();
					drawable.setColorFilter(getResources().getColor(R.color.icon_main_color),
							PorterDuff.Mode.SRC_ATOP);
				}
			}

			// Adds one menu entry per category, using the category id as the item id;
			// onOptionsItemSelected maps that id back to a page.
			for (ArticlesFragmentPagerAdapter.CategoryItem item : pagerAdapter.getCategoryItems()) {
				menu.add(Menu.NONE, ArticlesFragmentPagerAdapter.CategoryItem.getId(item), Menu.NONE, ArticlesFragmentPagerAdapter.CategoryItem.getName(item));
			}

			super.onCreateOptionsMenu(menu, inflater);
		} catch (Exception e) {
			// Any failure while building the menu, including a null pagerAdapter before
			// onViewCreated, is logged and the menu is left as far as it got.
			Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Inflated items such as search are handled here first, so only the remaining ids reach
		// the category lookup.
		if(FensazoSearchDialog.handleMenuItem(this, menuItem))
			return true;

		// Category menu items use the category id as their item id
		if(menuItem.getItemId() != android.R.id.home) {
			try {
				// indexOfCategoryId returns -1 when no category has this id; any exception raised
				// while changing the page is only logged.
				viewPager.setCurrentItem(pagerAdapter.indexOfCategoryId(menuItem.getItemId()));
			} catch (Exception e) {
				Debug.logError(e.toString());
			}
		} else
			((MainActivity) getActivity()).toggleDrawer();

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.logInfo("ArticlesFragment::onResume()");
	}

	@Override
	public void onStart() {
		super.onStart();
		Debug.logInfo("ArticlesFragment::onStart()");
	}

	@Override
	public void onPause() {
		// Saved before super.onPause() under "articles.selectedCategoryId".
		SharedPreferencesAPI.putInt("articles.selectedCategoryId", selectedCategoryId);
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Refresh broadcasts can arrive before onViewCreated has created the adapter.
		if(pagerAdapter == null) return;

		// Because getItemPosition reports POSITION_NONE for page fragments, this rebuilds all
		// pages.
		pagerAdapter.notifyDataSetChanged();
	}

	private final class ArticlesFragmentPagerAdapter extends FragmentPagerAdapter {

		public List<CategoryItem> categoryItems = new ArrayList<>();

		public ArticlesFragmentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);

            // The free category is shown only without an active subscription
			if (FensazoProfileObject.skipAuth || !SubscriptionInfoResponse.isSubscriptionActive()) {
                categoryItems.add(new CategoryItem(-1, ArticlesFragment.this.getString(R.string.free).toUpperCase(), "free"));
            }
			// The fixed tabs come in the order free (optional), all, recommended, popular, so
			// every later position shifts by one depending on subscription state.
			categoryItems.add(new CategoryItem(-4, ArticlesFragment.this.getString(R.string.category_all).toUpperCase(), "all"));
			categoryItems.add(new CategoryItem(-2, ArticlesFragment.this.getString(R.string.recommended).toUpperCase(), "recommended"));
            categoryItems.add(new CategoryItem(-3, ArticlesFragment.this.getString(R.string.most_read).toUpperCase(), "popular"));

			// Server categories are appended after the fixed ones. If reading them throws, the
			// items added so far are kept and the error is printed.
			if (CategoriesResponse.getInstance() != null) {
				try {
					for (CategoryObject category : CategoriesResponse.getInstance().getSortedItems()) {
						categoryItems.add(new CategoryItem(category.id, category.name, category.tag));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it holds no fragment for the position yet;
			// each page is a list for that category id.
			return ArticlesListFragment.newInstance(CategoryItem.getId(categoryItems.get(position)));
		}

		public List<CategoryItem> getCategoryItems() {
			return categoryItems;
		}

		public CategoryItem getCategoryItem(int position) {
			return categoryItems.get(position);
		}

		/**
		 * Linear search by id over the category list; the first match wins, so with duplicate ids
		 * the earlier position is returned.
		 */
		public int indexOfCategoryId(int id) {
			for (int categoryIdInd = 0; categoryIdInd < categoryItems.size(); categoryIdInd++) {
				if (CategoryItem.getId(categoryItems.get(categoryIdInd)) == id)
					return categoryIdInd;
			}

			return -1;
		}

		@Override
		public int getItemPosition(Object object) {
			// The pager passes in page fragments, not CategoryItems. For those indexOf gives -1,
			// which ViewPager would read as POSITION_UNCHANGED, so it is turned into POSITION_NONE
			// and each notifyDataSetChanged rebuilds every page.
			int position = categoryItems.indexOf(object);
			return position < 0 ? POSITION_NONE : position;
		}

		@Override
		public int getCount() {
			return categoryItems.size();
		}


		@Override
		public String getPageTitle(int position) {
			// The tab title is the stored name; the fixed entries were upper-cased when they were
			// created.
			return CategoryItem.getName(categoryItems.get(position));
		}

		/**
		 * Plain holder for id, display name and analytics tag; the static getters are what the
		 * fragment and the adapter use to read it.
		 */
		private final class CategoryItem {
			public int    id;
			public String name;
			public String tag;

			private CategoryItem(final int id, final String name, final String tag) {
				this.id = id;
				this.name = name;
				this.tag = tag;
			}

			public static String getTag(final CategoryItem item) {
				return item.tag;
			}

			public static int getId(final CategoryItem item) {
				return item.id;
			}

			public static String getName(final CategoryItem item) {
				return item.name;
			}
		}
	}
}
