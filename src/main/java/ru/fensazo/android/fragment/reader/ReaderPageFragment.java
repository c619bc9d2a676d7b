/*
 * Renders one pager entry as a horizontal LinearLayout that holds one or two equal-width zoomable
 * images, built from the Bundle written by newInstance. Each image first shows its thumbnail, if
 * one is given. It then asks DownloadManager for the page file and shows the page URL once the
 * request ends, whether it succeeded or failed. Taps on any image go to the ReaderFragment found
 * in R.id.fragments_layout.
 */
package ru.fensazo.android.fragment.reader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.io.File;

import ru.fensazo.android.R;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.view.ZoomableImageProgressView;

/**
 * One reader screen: a page image, or two side by side in two-page mode. The thumbnail shows while
 * the page file is fetched into the file cache (first for the current page); a tap toggles the
 * reader's bars.
 */
public final class ReaderPageFragment extends Fragment {

    /**
     * Every value goes into the arguments Bundle, which the system keeps when it recreates the
     * fragment. A null rightImageUrl means a single page, and an articleId of 0 or less means no
     * linked article.
     */
    public static ReaderPageFragment newInstance(String imageUrl, int articleId, String rightImageUrl,
                                                 boolean isCurrent, String thumbUrl, float aspectRatio) {
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        args.putInt("articleId", articleId);
        args.putString("rightImageUrl", rightImageUrl);
        args.putBoolean("isCurrent", isCurrent);
        args.putString("thumbUrl", thumbUrl);
        args.putFloat("aspectRatio", aspectRatio);
        ReaderPageFragment fragment = new ReaderPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True only for a positive articleId; 0 or a missing key gives false.
     */
    public boolean isArticlePage() {
        return getArguments().getInt("articleId") > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        Bundle args = getArguments();
        addPage(layout, args.getString("imageUrl"), args.getString("thumbUrl"));
        // Only the left page gets a thumbnail; the right page stays empty until its file arrives.
        if (args.getString("rightImageUrl") != null)
            addPage(layout, args.getString("rightImageUrl"), null);
        return layout;
    }

    public final void addPage(LinearLayout layout, final String url, String thumbUrl) {
        final ZoomableImageProgressView page = new ZoomableImageProgressView(getContext());
        // Width 0 with weight 1 splits the row equally between one or two pages.
        layout.addView(page, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        page.setOnClickListener(v -> {
            ReaderFragment readerFragment = (ReaderFragment) getFragmentManager().findFragmentById(R.id.fragments_layout);
            if (readerFragment != null) readerFragment.toggleBars();
        });
        // A null URL still leaves a clickable page, so taps on it toggle the bars.
        if (url == null) return;
        if (thumbUrl != null) page.setImageURI(thumbUrl);
        // The isCurrent flag marks the visible page's request, and this fragment is passed along
        // with it.
        DownloadManager.loadFile(getArguments().getBoolean("isCurrent"), url, this, new DownloadManager.Callback<File>() {
            @Override
            public void onSuccess(File file) {
                page.setImageURI(url);
            }

            @Override
            public void onError(Throwable cause) {
                // On error the URL is still set, so the view tries the URL itself instead of
                // staying on the thumbnail.
                page.setImageURI(url);
            }
        });
    }
}
