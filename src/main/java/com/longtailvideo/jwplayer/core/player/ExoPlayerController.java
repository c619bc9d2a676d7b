/*
 * Drives an ExoPlayer-based wrapper for one item at a time and reports its life cycle to page
 * JavaScript through the event sink. Control calls first update PlayerBase, then post a runnable
 * to the main-thread handler. startPlayback makes this the source provider's listener and loads
 * the current file. attachPlayer then receives the wrapper, builds a TrackSelector and applies
 * captions and quality. Wrapper state changes drive itemLoaded, seeked and stateChange events, the
 * loading and buffering trackers, and content completion. Range updates feed live and DVR
 * detection and the offset math in getPosition and getDuration.
 */
package com.longtailvideo.jwplayer.core.player;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.exoplayer.util.PlayerControl;
import com.longtailvideo.jwplayer.R;
import com.longtailvideo.jwplayer.ads.AdController;
import com.longtailvideo.jwplayer.ads.AdController$1;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.core.tracking.BufferingTracker;
import com.longtailvideo.jwplayer.core.tracking.LoadingTracker;
import com.longtailvideo.jwplayer.exoplayer.ExoPlayerWrapper;
import com.longtailvideo.jwplayer.exoplayer.RendererFactory;
import com.longtailvideo.jwplayer.exoplayer.SourceProvider;
import com.longtailvideo.jwplayer.exoplayer.TrackSelector;
import com.longtailvideo.jwplayer.fullscreen.FullscreenHandler;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevelFactory;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;
import com.longtailvideo.jwplayer.resources.MessageProvider;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.SetAutoStartRunnable;
import unnamed.SetCurrentQualityRunnable;
import unnamed.SetAudioTrackRunnable;
import unnamed.NotifyPreparedRunnable;
import unnamed.SetMutedRunnable;
import unnamed.SetCaptionsTrackRunnable;
import unnamed.PausePlayerRunnable;
import unnamed.ReleasePlayerRunnable;
import unnamed.LoadItemRunnable;
import unnamed.ResumePlayerRunnable;
import unnamed.SeekPlayerRunnable;

public final class ExoPlayerController extends PlayerBase implements SourceProvider.Listener,
																RendererFactory.Listener,
																ExoPlayerWrapper.StateListener, ExoPlayerWrapper.MetadataListener,
																CompletionListener {

    public PlayerEventBridge eventBridge;
    public SourceProvider sourceProvider;
    public Handler handler;
    public ExoPlayerWrapper mediaPlayer;
    public PlayerControl playerControl;
    public MessageProvider messages;
    public FullscreenHandler fullscreenHandler;
    public LoadingTracker loadingTracker;
    public BufferingTracker bufferingTracker;
    public TrackSelector trackSelector;
    /**
     * Passed unchanged to the source provider on every startPlayback.
     */
    public int qualityIndex;
    /**
     * Start offset in milliseconds, passed to the source provider. A value of -1 or 0 makes
     * itemLoaded report a start of 0, while 15000 reports 15.0.
     */
    public long startPosition = -1;
    /**
     * Last state seen by onStateChanged, reset to idle by resetState. updateLiveState reads it to
     * skip idle and preparing players.
     */
    public int playerState = ExoPlayer.STATE_IDLE;
    /**
     * Compared with the current file in applyQualityPreference. A match keeps defaultQuality; any
     * other file, including a null lastFile, selects video track 0.
     */
    public String lastFile;
    /**
     * Once true, later READY states no longer send itemLoaded; nothing in this class clears it.
     */
    public boolean itemLoadedCalled;
    /**
     * When true, the next READY state clears it, notifies the loading tracker and sends seeked.
     */
    public boolean seekPending;
    public boolean isSeeking = false;
    public long lastPosition = 0;
    /**
     * wasPaused and wasBuffering suppress the BUFFERING event. If either is true, a buffering
     * state only starts the buffering tracker and then clears both flags.
     */
    public boolean wasPaused;
    public boolean wasBuffering;
    /**
     * Video track index reused when the same file is reloaded. restoreQuality can overwrite it
     * with the track that was selected before auto quality is applied.
     */
    public int defaultQuality = 0;
    public int[] qualityTrackIndexes;
    public AdController adController;
    public boolean isAdPlaying = false;
    /**
     * Captions track to select once a player is attached. A value of -1 means none, and release
     * resets it to -1.
     */
    public int pendingCaptionsIndex = -1;
    /**
     * When true, applyQualityPreference records the current video track (same file only) and
     * switches video to -1 instead of applying defaultQuality. It is not cleared there.
     */
    public boolean restoreQuality = false;
    public boolean isLive;
    public boolean isDvr; // True if live and has a rolling window over 2 minutes
    /**
     * rangeStart and rangeOffset are the first and second bounds from onAvailableRangeChanged. In
     * DVR mode, getPosition subtracts rangeOffset, and getDuration subtracts rangeOffset from
     * rangeStart.
     */
    public long rangeStart;
    public long rangeLength; // Rolling window size for dvr streams
    public long rangeOffset;
    /**
     * Sum of every seekMs passed to onSeek since the last resetState; it is subtracted from the
     * position in DVR mode.
     */
    public long seekOffset;

    /**
     * A CopyOnWriteArraySet lets listeners be iterated while others are added or removed, and it
     * ignores duplicate registrations. It starts with the constructor's listener.
     */
    public CopyOnWriteArraySet<PlaybackListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * eventSink is not set here. attachPlayer and the state callbacks use it without a null check,
     * so it must be assigned before a player attaches.
     */
    public ExoPlayerController(Handler mainThreadHandler,
            SourceProvider sourceProvider, PlayerEventBridge eventBridge,
            PlayerConfig config,
                               FullscreenHandler fullscreenHandler,
                               MessageProvider messages,
                               @NonNull PlaybackListener playbackListener) {
        super(config);
        this.handler = mainThreadHandler;
        this.sourceProvider = sourceProvider;
        this.eventBridge = eventBridge;
        this.fullscreenHandler = fullscreenHandler;
        this.messages = messages;
        listeners.add(playbackListener);
    }

    @Override
    public final void setConfig(PlayerConfig config) {
        super.setConfig(config);
        // Keeps the source provider on the same config as this player.
        sourceProvider.setConfig(config);
    }

    @Override
    public final void stop() {
        super.stop();
        // The release runs on the handler thread, after any control runnables already queued
        // there.
        handler.post(new ReleasePlayerRunnable(this));
    }

    /**
     * Hands the current item to the source provider
     */
    public final void startPlayback(boolean startOnReady) {
        // The listener is set before load so that callbacks from this load reach this controller;
        // release clears it again.
        sourceProvider.listener = this;
        sourceProvider.load(getFile(), startOnReady, qualityIndex, getHttpHeaders(), startPosition, true);
    }

    /**
     * Releases the player and the resources of the current item
     */
    public final void release(boolean persist) {
    	// The trackers are stopped before they are dropped, so none keeps running. Nulling them
    	// makes the ensure methods build new ones, and the new buffering tracker is bound to the
    	// new player. With mediaPlayer null, getPosition and getDuration report 0.
    	stopLoading();
	    stopBuffering();
    	resetState();
    	loadingTracker = null;
    	bufferingTracker = null;
    	sourceProvider.release(persist);
        sourceProvider.listener = null;
        mediaPlayer = null;
        pendingCaptionsIndex = -1;
    }

	@Override
	public final void setCurrentQuality(int index) {
		super.setCurrentQuality(index);
		// The quality change itself is applied on the handler thread.
		handler.post(new SetCurrentQualityRunnable(this, index));
	}

	@Override
    public final synchronized long getPosition() {
    	if (mediaPlayer != null) {
    		if (isDvr) {
    			return mediaPlayer.getCurrentPosition() - rangeOffset - seekOffset;
    		}
    		return mediaPlayer.getCurrentPosition();
    	}
        return 0;
    }

    @Override
    public final synchronized long getDuration() {
        if (mediaPlayer != null) {
            // In DVR the result comes only from the range bounds and not from the wrapper
            // duration, which updateLiveState found to be -1.
            if (isDvr) {
        		return rangeStart - rangeOffset;
        	}
        	return mediaPlayer.getDurationMs();
        }
        return 0;
    }

	/**
	 * Called from attachPlayer after pending captions are applied, and does nothing before a track
	 * selector exists. For example, if lastFile equals the current file, defaultQuality is 2 and
	 * video track 0 is selected, track 2 is selected. A different file with track 3 selected goes
	 * back to 0.
	 */
	public final void applyQualityPreference() {
    	if (trackSelector == null) {
    		return;
    	}
    	// Apply deferred auto quality
    	if (restoreQuality) {
	    	// The current video track is saved only for the same file and only when one is
	    	// selected (not -1); then video is set to -1.
	    	if (lastFile != null && lastFile.equals(getFile()) && trackSelector.selectedTracks[TrackSelector.TYPE_VIDEO] != -1) {
	    		defaultQuality = trackSelector.selectedTracks[TrackSelector.TYPE_VIDEO];
	    	}
	    	trackSelector.selectTrack(TrackSelector.TYPE_VIDEO, -1);
	    	return;
	    }
    	// Apply quality preference
    	if (lastFile != null && lastFile.equals(getFile())) {
			if (trackSelector.selectedTracks[TrackSelector.TYPE_VIDEO] != defaultQuality) {
				trackSelector.selectTrack(TrackSelector.TYPE_VIDEO, defaultQuality);
			}
		} else {
			if (trackSelector.selectedTracks[TrackSelector.TYPE_VIDEO] != 0) {
				trackSelector.selectTrack(TrackSelector.TYPE_VIDEO, 0);
			}
		}
    }

	public final void stopLoading() {
        if (loadingTracker != null) loadingTracker.stop();
    }

    /**
     * Clears the live flags, DVR range, seek offset and last position, and returns to idle.
     * itemLoadedCalled, seekPending and the trackers are left as they are.
     */
    public final void resetState() {
    	isDvr = false;
    	isLive = false;
    	rangeStart = 0;
    	rangeOffset = 0;
    	rangeLength = 0;
    	seekOffset = 0;
    	playerState = ExoPlayer.STATE_IDLE;
    	isSeeking = false;
    	lastPosition = 0;
    }

	public final void stopBuffering() {
        if (bufferingTracker != null) bufferingTracker.stop();
    }

	public final void ensureLoadingTracker() {
        if (loadingTracker == null) {
        	loadingTracker = new LoadingTracker(eventSink, this);
        }
    }

	/**
	 * The buffering tracker keeps the mediaPlayer that is current when it is created, so it must
	 * be built after attachPlayer.
	 */
	public final void ensureBufferingTracker() {
        if (bufferingTracker == null) {
        	bufferingTracker = new BufferingTracker(eventSink, mediaPlayer, this);
        }
    }

    /**
     * Checks the state for valid values, then calculates the isLive and isDVR properties
     */
    public final void updateLiveState() {
        // Idle and preparing states are skipped. Otherwise a duration of -1 marks the stream live,
        // and a live range longer than 120000 ms makes it DVR: 180000 does, 90000 does not.
        if (playerState != ExoPlayer.STATE_IDLE && playerState != ExoPlayer.STATE_PREPARING) {
            this.isLive = mediaPlayer.getDurationMs() == -1;
            isDvr = isLive && rangeLength > 120000;
        }
    }

	/**
	 * Calls onPrepared on each listener when playback starts.
	 */
	public final void notifyPlaybackStarted() {
	   // Called on every transition into READY with playWhenReady, so listeners may see onPrepared
	   // more than once per item.
	   for (PlaybackListener listener : listeners) {
	      listener.onPrepared();
	   }
	}

	@Override
	public final void attachPlayer(ExoPlayerWrapper mediaPlayer) {
		// The order matters. The wrapper and its listeners are wired first. One ErrorSender serves
		// as both the wrapper's error listener and its errorSender field. The new TrackSelector
		// must exist before pending captions and the quality preference are applied. The prepared
		// notification is posted last, so it runs after this method returns.
		this.mediaPlayer = mediaPlayer;
        this.playerControl = this.mediaPlayer.playerControl;
        this.mediaPlayer.setRendererListener(this);
        this.mediaPlayer.setMetadataListener(this);
        ErrorSender errorSender = new ErrorSender(eventSink, eventBridge, getItemId());
        this.mediaPlayer.setErrorListener(errorSender);
        this.mediaPlayer.setStateListener(this);
        this.mediaPlayer.errorSender = errorSender;
        trackSelector = new TrackSelector(this.mediaPlayer, eventSink, getItemId());
        if (pendingCaptionsIndex != -1) {
        	trackSelector.selectTrack(TrackSelector.TYPE_TEXT, pendingCaptionsIndex);
        }
        applyQualityPreference();
        handler.post(new NotifyPreparedRunnable(this));
	}

	@Override
	public final void setMuted(boolean mute) {
		super.setMuted(mute);
		handler.post(new SetMutedRunnable(this, mute));
	}

	@Override
	public final void pause() {
		super.pause();
	    handler.post(new PausePlayerRunnable(this));
	}

	@Override
	public final void onTracksAvailable(int state) {
		// If we haven't already, parse the list of tracks and send it out
        trackSelector.player = mediaPlayer;
        if (trackSelector.tracksParsed) return;
        MediaFormat[] videoTracks = TrackSelector.getVideoFormats(mediaPlayer);
        MediaFormat[] audioTracks = TrackSelector.getAudioFormats(mediaPlayer);
        MediaFormat[] subtitleTracks = TrackSelector.getTextFormats(mediaPlayer);
        if (videoTracks.length > 0 || audioTracks.length > 0 ) {
        	boolean hasVariedQualityLevel = false;
        	trackSelector.selectedTracks[TrackSelector.TYPE_VIDEO] = trackSelector.player.getSelectedTrack(TrackSelector.TYPE_VIDEO);
        	MediaFormat format;
        	QualityLevel level;
        	for (int i = 0; i < videoTracks.length; i++) {
        		format = videoTracks[i];
        		// An adaptive format becomes a single auto level with track index 0, which is the
        		// index onVideoFormatChanged treats as auto.
        		if (format.adaptive) {
        			level = QualityLevelFactory.createAuto();
        			level.setTrackIndex(0);
        			trackSelector.qualityLevels.add(level);
        			hasVariedQualityLevel = true;
        		} else {
	        		try {
	        			// Numeric ids are checked against their position. Before any auto level,
	        			// id "1" at index 1 gives an unlabelled level and id "5" at index 1 a
	        			// labelled one. After an auto level, any id up to the number of video
	        			// tracks is unlabelled. Non-numeric ids get a label unless they start with
	        			// "video/".
	        			int actualVariedIndex = Integer.parseInt(format.trackId);
	    				if ((!hasVariedQualityLevel && actualVariedIndex == i) || (hasVariedQualityLevel && actualVariedIndex <= videoTracks.length)) {
	    					level = QualityLevelFactory.create(format.width, format.height, format.bitrate);
	    				} else {
	    					level = QualityLevelFactory.createWithLabel(format.width, format.height, format.bitrate, format.trackId);
	    				}
        			} catch (NumberFormatException nan) {
        				if (format.trackId.startsWith("video/")) {
        					level = QualityLevelFactory.create(format.width, format.height, format.bitrate);
        				} else {
        					level = QualityLevelFactory.createWithLabel(format.width, format.height, format.bitrate, format.trackId);
        				}
        			}
	        		level.setTrackIndex(i);
	        		trackSelector.qualityLevels.add(level);
        		}
            }
		    // Sort the levels, then reverse their order
		    Collections.sort(trackSelector.qualityLevels);
		    Collections.reverse(trackSelector.qualityLevels);
		    // The qualityLevels event carries the position of the selected video track in the
		    // reversed list; if no level has that track index, no event is sent.
		    for (int i = 0; i < trackSelector.qualityLevels.size(); i++) {
		        if (trackSelector.qualityLevels.get(i).getTrackIndex() == trackSelector.selectedTracks[TrackSelector.TYPE_VIDEO]) {
		        	trackSelector.eventSink.runJavascript("triggerEvent('qualityLevels', '" + trackSelector.itemId + "', " + TrackSelector.toJson(trackSelector.qualityLevels) + ", " + i + ");");
		        	break;
		        }
		    }
        	// Send out the list of audio tracks
            trackSelector.selectedTracks[TrackSelector.TYPE_AUDIO] = trackSelector.player.getSelectedTrack(1);
            // An audio track is marked default when its position equals the selected audio index.
            // Its name is the MIME type without "audio/", so "audio/mp4a-latm" becomes
            // "mp4a-latm".
            for (int i = 0; i < audioTracks.length; i++) {
                MediaFormat audioTrack = audioTracks[i];

				AudioTrack track = new AudioTrack();
				track.setDefaultTrack(i == trackSelector.selectedTracks[TrackSelector.TYPE_AUDIO]);
				track.setLanguage(audioTrack.language);
				track.setName(audioTrack.mimeType.replace("audio/", ""));
				track.setTrackId(audioTrack.trackId);
				track.setEnabled(true);
				trackSelector.audioTracks.add(track);
            }
            trackSelector.eventSink.runJavascript("triggerEvent('audioTracks', '" + trackSelector.itemId + "', " + TrackSelector.toJson(trackSelector.audioTracks) + ", " + trackSelector.selectedTracks[TrackSelector.TYPE_AUDIO] + ");");
			// Captions
            trackSelector.setTextFormats(subtitleTracks);
            // Set only after both events are sent, so later calls for this selector return early
            // at the tracksParsed check.
            trackSelector.tracksParsed = true;
        }
	}

    @Override
    public final void setAudioTrack(int index) {
        super.setAudioTrack(index);
        handler.post(new SetAudioTrackRunnable(this, index));
    }

    @Override
    public final void resume() {
        super.resume();
        handler.post(new ResumePlayerRunnable(this));
    }

    @Override
    public final void setCaptionsTrack(int index) {
        super.setCaptionsTrack(index);
        handler.post(new SetCaptionsTrackRunnable(this, index));
    }

	@Override
	public final void onStateChanged(boolean playWhenReady, int state) {
		String stateName = null;
		switch (state) {
			case ExoPlayer.STATE_BUFFERING:
				stateName = "BUFFERING";
				break;
			case ExoPlayer.STATE_ENDED:
				stateName = "ENDED";
				break;
			case ExoPlayer.STATE_IDLE:
				stateName = "IDLE";
				break;
			case ExoPlayer.STATE_PREPARING:
				stateName = "PREPARING";
				break;
			case ExoPlayer.STATE_READY:
				stateName = "READY";
				break;
		}
		new StringBuilder("onStateChanged(").append(playWhenReady).append(", ").append(stateName).append("), mItemLoadedCalled == ").append(itemLoadedCalled);
        playerState = state;
		boolean isPlaying = state == ExoPlayer.STATE_READY && playWhenReady;
		if (state == ExoPlayer.STATE_READY) {
			updateLiveState();
			if (seekPending) {
				seekPending = false;
				ensureLoadingTracker();
				loadingTracker.onSeeked();
                eventSink.runJavascript("triggerEvent('seeked', '" + getItemId() + "');");
			}
			if (!itemLoadedCalled) {
				// Times are sent in seconds: a startPosition of 15000 and a duration of 120000
				// give 15.0 and 120.0. A start of -1 or 0 is sent as 0.
				eventSink.runJavascript("triggerEvent('itemLoaded', '" + getItemId() + "', " + (startPosition > 0 ? startPosition / 1000f : 0) + ", " + mediaPlayer.getDurationMs() / 1000f + ");");
				itemLoadedCalled = true;
			}
			if (isPlaying) {
				eventSink.runJavascript("triggerEvent('stateChange', '" + getItemId() + "', 'states.PLAYING');");
				ensureLoadingTracker();
				loadingTracker.start();
                notifyPlaybackStarted();
            }
		} else if(state == ExoPlayer.STATE_BUFFERING && !wasBuffering && !wasPaused){
			stopLoading();
			ensureBufferingTracker();
			bufferingTracker.start();
			eventSink.runJavascript("triggerEvent('stateChange', '" + getItemId() + "', 'states.BUFFERING');");
		} else if (state == ExoPlayer.STATE_BUFFERING) {
	        stopLoading();
	        ensureBufferingTracker();
	        bufferingTracker.start();
			wasBuffering = false;
			wasPaused = false;
		} else if (state == ExoPlayer.STATE_ENDED) {
			stopLoading();
			stopBuffering();

			// With an ad controller, completion goes through it, and contentCompletionListener is
			// told only when no ad is pending. Without one, onComplete sends COMPLETE.
			if(adController != null){
				adController.handler.post(new AdController$1(adController));
                adController.adsManager.onContentComplete();

	            if (!adController.adsManager.hasPendingAd()) {
					adController.contentCompletionListener.onContentCompleted();
	            }
			} else {
                onComplete();
			}

		}
	}

    @Override
    public void onComplete() {
        eventSink.runJavascript("triggerEvent('stateChange', '" + getItemId() + "', 'states.COMPLETE');");
    }

    @Override
	public final void onPlayerError(Exception error) {
		String message = null;
		Throwable validCause = error;
		// ExoPlaybackException wrappers are peeled off until a cause of another type, or one with
		// no cause, is reached, so the mapped message follows the underlying error.
		while (validCause.getCause() != null && validCause instanceof ExoPlaybackException) {
			validCause = validCause.getCause();
		}
		if (validCause instanceof ExtractorSampleSource.UnrecognizedInputFormatException) {
			message = messages.getString(R.string.jw_error_unrecognized_input_format_exception);
		} else if (validCause instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
			// A decoder error with a non-null decoder name gets no specific message and uses the raw one.
			if (((MediaCodecTrackRenderer.DecoderInitializationException) validCause).decoderName == null) {
				message = messages.getString(R.string.jw_error_decoder_initialization_exception);
			}
		} else if (validCause instanceof IllegalArgumentException) {
			message = messages.getString(R.string.jw_error_illegal_argument_exception);
		} else if (validCause instanceof HttpDataSource.InvalidResponseCodeException) {
			message = messages.getString(R.string.jw_error_invalid_response_code_exception);
		} else if (validCause instanceof HttpDataSource.HttpDataSourceException) {
			message = messages.getString(R.string.jw_error_http_data_source_exception);
		} else if (validCause instanceof IOException) {
			message = messages.getString(R.string.jw_error_io_exception);
		}
		// A missing or empty mapped message falls back to the original error's message, not the
		// unwrapped cause's. The original error is also what the sink and listeners receive.
		if(message == null || message.isEmpty()){
            message = error.getMessage();
        }

        eventSink.sendError(getItemId(), message, error);

        for (PlaybackListener listener : listeners) {
           if (listener != null) {
              listener.onError(error);
           }
        }

		new StringBuilder("onError(): ").append(error).append(" user facing message:").append(message);
	}

	@Override
	public final void load(String itemId, String file, String mimeType, String httpHeadersString, float position) {
		super.load(itemId, file, mimeType, httpHeadersString, position);
		handler.post(new LoadItemRunnable(this, mimeType, position));
	}

	@Override
	public final void setPosition(float position) {
		super.setPosition(position);
		handler.post(new SeekPlayerRunnable(this, position));
	}

	/**
	 * Always reports success; the change itself is applied on the handler thread.
	 */
	@Override
	public final boolean setAutoStart(boolean autoStart) {
		super.setAutoStart(autoStart);
		handler.post(new SetAutoStartRunnable(this, autoStart));
        return true;
	}

	@Override
    public final boolean canPlay(MediaSource source) {
		// Any source with a file is accepted, whatever its type.
		return source.getFile() != null;
	}

	@Override
	public final void onVideoFormatChanged(Format format, int formatChangeReason) {
	    // Visual quality is reported only when there is more than one video format. Reason codes
	    // 1, 2 and 3 map to names, and any other code sends an empty reason. The first level
	    // matching width, height and bitrate is sent; without a match, nothing is sent.
	    if (TrackSelector.getVideoFormats(trackSelector.player).length > 1) {
	    	String reason = "";
	    	switch (formatChangeReason) {
		    	case 1:
		    		reason = "initial choice";
		    		break;
		    	case 2:
		    		reason = "api";
		    		break;
		    	case 3:
		    		reason = "auto";
		    		break;
	    	}
	    	// Auto is reported when the selected track in slot 0 is 0, the index given to the auto
	    	// level.
	    	boolean isAuto = trackSelector.selectedTracks[0] == 0;
	    	QualityLevel matchingLevel = null;
	    	for (QualityLevel level : trackSelector.qualityLevels) {
	    		if (level.getWidth() == format.width && level.getHeight() == format.height && level.getBitrate() == format.bitrate) {
	    			matchingLevel = level;
	    			break;
	    		}
	    	}
	    	if (matchingLevel != null) {
	    		eventSink.runJavascript("triggerEvent('visualQuality', '" + getItemId() + "', " + (isAuto ? "'auto'" : "'manual'") + ", " + matchingLevel.toJson() + ", '" + reason + "');");
	    	}
	    }
	}

	/**
	 * This method and the renderer and source callbacks after it have empty bodies, so those
	 * events are dropped.
	 */
	@Override
	public final void onDecoderInitialized(String decoderName) {
	}

	@Override
	public final void onDroppedFrames(int count) {
	}

	@Override
	public final void onAudioFormatChanged(Format format, int formatChangeReason) {
	}

	@Override
	public final void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
	}

	@Override
	public final void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
	}

	@Override
	public final void onLoadStarted(int sourceId, int type, long mediaStartTimeMs, long mediaEndTimeMs) {
	}

	@Override
	public final void onAvailableRangeChanged(TimeRange timeline) {
		// Bounds of [60000, 240000] give rangeStart 60000, rangeOffset 240000 and rangeLength
		// 180000, which makes a live stream DVR.
		long[] times = new long[2];
	    timeline.getCurrentBoundsMs(times);
	    this.rangeStart = times[0];
	    this.rangeOffset = times[1];
	    rangeLength = times[1] - times[0];
	    updateLiveState();
	}

	/**
	 * Notifies the player controller that it has seeked so we can account for the dvr offset
	 */
	@Override
	public final void onSeek(long seekMs) {
		// Offsets add up across seeks: 30000 then -10000 gives 20000. Only resetState clears them.
		seekOffset += seekMs;
	}

	@Override
	public final void onCues(List<Cue> text, boolean isOpaque) {
		// Forward captions
		if (!isOpaque && !trackSelector.captionsSelected && text.size() > 0) {
			int textTrackIndex = trackSelector.selectedTracks[TrackSelector.TYPE_TEXT];
			trackSelector.selectTrack(trackSelector.textRendererIndex, textTrackIndex);
		}
	}

    /**
     * onPrepared is sent by notifyPlaybackStarted and onError by onPlayerError.
     */
    public interface PlaybackListener {
       void onError(Exception e);
       void onPrepared();
       void onCompleted();
    }
}
