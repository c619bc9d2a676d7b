/*
 * Holds a single static sample playlist, a SamplePlaylist of player items, shared by all callers.
 */
package ru.fensazo.android.mediaplayer;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.LinkedList;

import unnamed.SamplePlaylist;

public class Sample {
    public static final LinkedList<PlaylistItem> playlist = new SamplePlaylist();
}
