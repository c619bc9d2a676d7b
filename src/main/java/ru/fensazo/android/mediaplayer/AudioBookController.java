/*
 * Drives the audiobook screen for AudioBookFragment. initForScreen parses the issue, loads saved
 * positions, listens for playlist changes and requests the issue's articles. loadContent then
 * flattens every media file of every article into three lists that share indices, creates both
 * adapters and loads the player. When the player switches item, onPlaylistItem records it and
 * seeks to its saved position. onPause and onSaveInstanceState store the current position, keyed
 * by issue id, article index and media index.
 */
package ru.fensazo.android.mediaplayer;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

import ru.fensazo.android.R;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.api.object.ArticlesResponse;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.util.ClickableRecyclerAdapter;

/**
 * Loads the audiobook (an issue whose articles are its parts, each with its media), gives the player
 * one playlist item per media file, fills the previews strip and the table of contents, and keeps
 * each item's last position so playback resumes there.
 */
public final class AudioBookController implements VideoPlayerEvents.OnPlaylistItemListener {

    public final AudioBookFragment fragment;
    public IssueObject issue;
    /**
     * Same length and order as itemParts and articles; index i in each list describes the same
     * media file.
     */
    public final List<PlaylistItem> playlist = new ArrayList<>();
    // For each playlist item: its article index and the media index inside that article
    public final List<int[]> itemParts = new ArrayList<>();
    /**
     * Holds one entry per playlist item, not per article, so an article with two media files
     * appears twice.
     */
    public final List<ArticleObject> articles = new ArrayList<>();
    public PreviewsAdapter previewsAdapter;
    public TocAdapter tocAdapter;
    /**
     * True while the table of contents stands in place of the previews strip.
     */
    public boolean tocShown;
    /**
     * Index of the item now playing. It is -1 before the player reports one, and savePosition then
     * does nothing.
     */
    public int currentItem = -1;

    public AudioBookController(AudioBookFragment fragment) {
        this.fragment = fragment;
    }

    // reads the issue from the arguments and loads its parts
    public void initForScreen() {
        issue = new Gson().fromJson(fragment.getArguments().getString("issue"), IssueObject.class);
        // Saved positions are loaded before the articles are requested, and the player only gets
        // its playlist after they arrive, so onPlaylistItem can read them.
        PlayListItemLastPosition.initFromCache();
        fragment.getPlayer().addOnPlaylistItemListener(this);

        // Errors are left to FragmentResponseCallback; loadContent runs only on success.
        FensazoApi.getApiInterface().getIssueArticles(issue.id, FensazoTokenObject.getCurToken(), 1)
            .enqueue(new FragmentResponseCallback<ArticlesResponse>(fragment) {
                @Override
                public void onSuccess(ArticlesResponse response) {
                    loadContent(response.items);
                }
            });
    }

    public void loadContent(List<ArticleObject> items) {
        // Articles without media are skipped but still count in i, so itemParts stores each
        // article's index in the response. Example: A with no media and B with 2 media give [1,0]
        // and [1,1].
        for (int i = 0; i < items.size(); i++) {
            ArticleObject article = items.get(i);
            if (article.media == null) continue;
            for (int j = 0; j < article.media.size(); j++) {
                // The article id, as a string, is the item's media id; each media URL becomes its
                // own item.
                playlist.add(new PlaylistItem(article.title, issue.description, String.valueOf(article.id),
                    article.getImageUrl(), article.media.get(j).url));
                itemParts.add(new int[]{i, j});
                articles.add(article);
            }
        }
        // The adapters exist only after the data is filled. Before the response arrives,
        // tocAdapter is null and the contents menu item is not handled.
        previewsAdapter = new PreviewsAdapter();
        tocAdapter = new TocAdapter();
        fragment.setPreviewAdapter(previewsAdapter);
        fragment.getPlayer().load(playlist);
    }

    /**
     * Records are keyed by issue id, article index and media index rather than playlist index;
     * getOrCreate supplies the record for that key.
     */
    public PlayListItemLastPosition getLastPosition(int index) {
        int[] part = itemParts.get(index);
        return PlayListItemLastPosition.getOrCreate(issue.id, part[0], part[1]);
    }

    public void savePosition() {
        if (currentItem < 0) return;
        PlayListItemLastPosition position = getLastPosition(currentItem);
        position.position = fragment.getPlayer().getPosition();
        PlayListItemLastPosition.save(position);
    }

    // A new current item continues from its saved position
    @Override
    public void onPlaylistItem(int index, PlaylistItem playlistItem) {
        currentItem = index;
        if (previewsAdapter != null) previewsAdapter.setCurrent(index);
        // A saved position of 0 or less starts the item from the beginning; otherwise playback
        // seeks to it.
        long position = getLastPosition(index).position;
        if (position > 0) {
            fragment.getPlayer().seek(position);
        }
    }

    public void onPause() {
        savePosition();
    }

    /**
     * outState is left untouched; the position goes to PlayListItemLastPosition instead.
     */
    public void onSaveInstanceState(Bundle outState) {
        savePosition();
    }

    // The table of contents takes the strip's place, and back
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled only once content has loaded; otherwise it returns false so the caller can
        // handle the item.
        if (item.getItemId() == R.id.table_of_contents && tocAdapter != null) {
            tocShown = !tocShown;
            fragment.setPreviewAdapter(tocShown ? tocAdapter : previewsAdapter);
            return true;
        }
        return false;
    }

    /**
     * attachToRoot is false because RecyclerView adds item views itself.
     */
    public View inflate(int layout, ViewGroup parent) {
        return fragment.getLayoutInflater().inflate(layout, parent, false);
    }

    /**
     * Rows mirror the playlist one to one; current is the highlighted row, -1 for none.
     */
    public class PreviewsAdapter extends ClickableRecyclerAdapter<AudioBookFragment.PreviewViewHolder> {
        public int current = -1;

        @Override
        public AudioBookFragment.PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // PreviewViewHolder is an inner class of the fragment, so it is built through
            // fragment.new.
            return fragment.new PreviewViewHolder(this, inflate(R.layout.item_preview, parent));
        }

        @Override
        public void onBindViewHolder(AudioBookFragment.PreviewViewHolder holder, int position) {
            // Holders are recycled, so reset runs before every bind, and only the row equal to
            // current is activated.
            holder.reset();
            holder.bindPreview(playlist.get(position).getImage(), false);
            holder.setActivated(position == current);
        }

        @Override
        public int getItemCount() {
            return playlist.size();
        }

        /**
         * Rebinds every row, so the old highlight clears and the new one appears.
         */
        public void setCurrent(int index) {
            current = index;
            notifyDataSetChanged();
        }

        // A tap plays that part
        @Override
        public void onItemClick(AudioBookFragment.PreviewViewHolder holder) {
            // The adapter position equals the playlist index because the strip lists playlist
            // items one to one.
            fragment.getPlayer().playlistItem(holder.getAdapterPosition());
        }
    }

    /**
     * Lists entries of articles, which has one entry per playlist item, so an article with several
     * media files shows several rows.
     */
    public class TocAdapter extends ClickableRecyclerAdapter<AudioBookFragment.ArticleViewHolder> {
        @Override
        public AudioBookFragment.ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AudioBookFragment.ArticleViewHolder(this, inflate(R.layout.item_toc, parent));
        }

        @Override
        public void onBindViewHolder(AudioBookFragment.ArticleViewHolder holder, int position) {
            holder.bind(articles.get(position));
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public void onItemClick(AudioBookFragment.ArticleViewHolder holder) {
            // The row index is also the playlist index, so the media file behind the tapped row
            // plays.
            fragment.getPlayer().playlistItem(holder.getAdapterPosition());
        }
    }
}
