/*
 * Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see PlayerManager): what both players share. A player keeps its state (prepared, playing, position, mute,
 * render view) and tells its observers, on the main thread, as it changes; the position runs
 * with the clock while playing. Nothing is fetched, decoded or drawn.
 */
package com.netease.neliveplayer.playerkit.sdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.playerkit.sdk.view.IRenderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, which prepares the media asynchronously while it fetches and decodes, start here
 * reports preparing, prepared and the first video frame at once, inside the call. No buffering or
 * error event is ever sent, and the position is clock time since start rather than the time of
 * decoded media.
 */
abstract class BasePlayer<O extends LivePlayerObserver> {
    final String url;
    final VideoOptions options;
    final List<O> observers = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper());
    private boolean prepared;
    private boolean playing;
    private boolean pausedByActivity;
    private boolean mute;
    private long position;
    private long playingSince;
    private IRenderView renderView;
    private VideoScaleMode scaleMode = VideoScaleMode.NONE;

    BasePlayer(String url, VideoOptions options) {
        this.url = url;
        this.options = options;
    }

    public void registerPlayerObserver(O observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    public void setupRenderView(IRenderView view, VideoScaleMode mode) {
        renderView = view;
        scaleMode = mode;
    }

    public VideoScaleMode getScaleMode() {
        return scaleMode;
    }

    public void start() {
        if (playing) return;
        if (!prepared) {
            for (O o : copy()) o.onPreparing();
            prepared = true;
            MediaInfo info = new MediaInfo(options != null && options.hardwareDecode ? "MediaCodec" : "software");
            for (O o : copy()) o.onPrepared(info);
            for (O o : copy()) o.onFirstVideoRendered();
        }
        if (duration() > 0 && position >= duration()) position = 0;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        changed(StateInfo.PlayerState.PLAYING);
    }

    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        changed(StateInfo.PlayerState.PAUSED);
    }

    public void stop() {
        playing = false;
        prepared = false;
        position = 0;
        changed(StateInfo.PlayerState.STOPPED);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** the activity stops: playback pauses until onActivityResume */
    public void onActivityStop(boolean isLive) {
        pausedByActivity = playing;
        pause();
    }

    public void onActivityResume(boolean isLive) {
        if (pausedByActivity) start();
        pausedByActivity = false;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public long getCurrentPosition() {
        if (!playing) return position;
        long now = position + SystemClock.uptimeMillis() - playingSince;
        return duration() > 0 ? Math.min(now, duration()) : now;
    }

    /** a blank frame: nothing is drawn */
    public Bitmap getSnapshot() {
        return Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
    }

    /** the media's length in ms; 0 for a stream */
    long duration() {
        return 0;
    }

    void seek(long ms) {
        position = Math.max(0, duration() > 0 ? Math.min(ms, duration()) : ms);
        playingSince = SystemClock.uptimeMillis();
    }

    void changed(StateInfo.PlayerState state) {
        handler.removeCallbacksAndMessages(null);
        if (playing && duration() > 0) {
            handler.postDelayed(this::complete, duration() - getCurrentPosition());
        }
        StateInfo info = new StateInfo(state, 0);
        for (O o : copy()) o.onStateChanged(info);
    }

    void complete() {
        position = duration();
        playing = false;
        changed(StateInfo.PlayerState.COMPLETED);
    }

    List<O> copy() {
        return new ArrayList<>(observers);
    }
}
