/*
 * Thin static wrappers around the android.media.metrics builders, each passing one value to a
 * PlaybackMetrics.Builder or TrackChangeEvent.Builder. Keeping every call in one place means
 * callers touch those platform classes only through this holder. Most setters return void and are
 * used for their effect on the builder. The player name and version setters return the builder, so
 * those two can be chained. The class is abstract and has only static members, so it is never
 * instantiated.
 */
package app.core;

import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;

public abstract class MediaMetricsBuilders {
    public static void setTrackCodecName(TrackChangeEvent.Builder builder, String name) {
        builder.setCodecName(name);
    }

    public static void setDrmType(PlaybackMetrics.Builder builder, int drm) {
        builder.setDrmType(drm);
    }

    public static void setContainerMimeType(TrackChangeEvent.Builder builder, String containerMimeType) {
        builder.setContainerMimeType(containerMimeType);
    }

    public static void setSampleMimeType(TrackChangeEvent.Builder builder, String mimeType) {
        builder.setSampleMimeType(mimeType);
    }

    public static void setPlaybackType(PlaybackMetrics.Builder builder, int playbackType) {
        builder.setPlaybackType(playbackType);
    }

    public static void setTrackHeight(TrackChangeEvent.Builder builder, int height) {
        builder.setHeight(height);
    }

    public static void setTrackChangeReason(TrackChangeEvent.Builder builder, int reason) {
        builder.setTrackChangeReason(reason);
    }

    public static void setTrackStateActive(TrackChangeEvent.Builder builder) {
        // The track state is always set to the fixed value 1, whatever the caller's state.
        builder.setTrackState(1);
    }

    public static void setTrackWidth(TrackChangeEvent.Builder builder, int width) {
        builder.setWidth(width);
    }

    public static void setBitrate(TrackChangeEvent.Builder builder, int bitrate) {
        builder.setBitrate(bitrate);
    }

    public static PlaybackMetrics.Builder setPlayerVersion(PlaybackMetrics.Builder builder) {
        // A fixed version string is set and the same builder is returned, so calls can be chained.
        return builder.setPlayerVersion("1.1.0");
    }

    public static PlaybackMetrics.Builder setPlayerName(PlaybackMetrics.Builder builder) {
        // A fixed player name is set and the builder is returned for chaining.
        return builder.setPlayerName("AndroidXMedia3");
    }

    public static void setTrackChannelCount(TrackChangeEvent.Builder builder, int channelCount) {
        builder.setChannelCount(channelCount);
    }

    public static void setMediaDurationMillis(PlaybackMetrics.Builder builder, long mediaDurationMs) {
        builder.setMediaDurationMillis(mediaDurationMs);
    }

    public static void setStreamType(PlaybackMetrics.Builder builder, int streamSource) {
        builder.setStreamType(streamSource);
    }
}
