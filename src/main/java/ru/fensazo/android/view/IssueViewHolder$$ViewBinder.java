/*
 * Binds an IssueViewHolder's fields to the views of its item layout and wires the cover view's
 * click and long-click listeners. It returns an Unbinder that later undoes all of it. bind looks
 * up each view by ID as a required view and casts it to the field's type; the description strings
 * name the field and are used if the lookup or cast fails. The InnerUnbinder keeps the holder and
 * the cover view, so unbinding can remove the listeners and null every field, and this can happen
 * only once.
 */
package ru.fensazo.android.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

import unnamed.IssueClickListener;
import unnamed.IssueLongClickListener;

public class IssueViewHolder$$ViewBinder<T extends IssueViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Created before the lookups so that the cover view can be stored on it, which lets unbind
        // remove that view's listeners.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // One lookup serves the field and both listener methods, which is why the description
        // names all three.
        view = finder.findRequiredView(source, R.id.issue_cover_view, "field 'issueCoverView', method 'click', and method 'longClick'");
        target.issueCoverView = finder.castView(view, R.id.issue_cover_view, "field 'issueCoverView'");
        unbinder.view = view;
        // Both listeners receive this binder and the target holder.
        view.setOnClickListener(new IssueClickListener(this, target));
        view.setOnLongClickListener(new IssueLongClickListener(this, target));
        target.favorite = finder.castView(finder.findRequiredView(source, R.id.favourite_check_box, "field 'favorite'"), R.id.favourite_check_box, "field 'favorite'");
        target.magazineName = finder.castView(finder.findRequiredView(source, R.id.magazin_name_text_view, "field 'magazineName'"), R.id.magazin_name_text_view, "field 'magazineName'");
        target.dateText = finder.castView(finder.findRequiredView(source, R.id.date_and_number_text_view, "field 'dateText'"), R.id.date_and_number_text_view, "field 'dateText'");
        target.articles = finder.castView(finder.findRequiredView(source, R.id.have_articles_icon, "field 'articles'"), R.id.have_articles_icon, "field 'articles'");
        // These three fields are plain Views, so they are found without a cast.
        target.readLaterLayout = finder.findRequiredView(source, R.id.read_later_layout, "field 'readLaterLayout'");
        target.comingSoonLayout = finder.findRequiredView(source, R.id.coming_soon_layout, "field 'comingSoonLayout'");
        target.dimLayout = finder.findRequiredView(source, R.id.dim_picture_layout, "field 'dimLayout'");
        target.freeImageView = finder.castView(finder.findRequiredView(source, R.id.free_image_view, "field 'freeImageView'"), R.id.free_image_view, "field 'freeImageView'");
        target.progressBar = finder.castView(finder.findRequiredView(source, R.id.issue_download_progress, "field 'progressBar'"), R.id.issue_download_progress, "field 'progressBar'");
        return unbinder;
    }

    /**
     * Kept as a separate method so a subclass can supply its own unbinder type.
     */
    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    /**
     * Holds the holder until unbind runs; a null holder marks the bindings as already cleared.
     */
    protected static class InnerUnbinder<T extends IssueViewHolder> implements Unbinder {
        public T holder;
        public View view;

        public InnerUnbinder(T target) {
            this.holder = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws instead of doing nothing.
            if (this.holder == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            clearFields(this.holder);
            this.holder = null;
        }

        /**
         * Listeners are removed from the stored cover view first, then each bound field is set to
         * null; this list has to match the assignments made in bind.
         */
        public void clearFields(T target) {
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            target.issueCoverView = null;
            target.favorite = null;
            target.magazineName = null;
            target.dateText = null;
            target.articles = null;
            target.readLaterLayout = null;
            target.comingSoonLayout = null;
            target.dimLayout = null;
            target.freeImageView = null;
            target.progressBar = null;
        }
    }
}
