// Stand-in for Tencent LiteAV's TXVodPlayer: keeps URL, state, duration (probed with MediaMetadataRetriever), position and rate, and posts play events on the main looper (prepared, begin, first frame, progress each second in ms, end).
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;

public class TXVodPlayer {
    private static final String TAG = "TXVodPlayer";
    private static final int PLAY_EVT_PLAY_BEGIN = 2004, PLAY_EVT_RCV_FIRST_I_FRAME = 2003, PLAY_EVT_PLAY_PROGRESS = 2005,
            PLAY_EVT_PLAY_END = 2006, PLAY_EVT_VOD_PLAY_PREPARED = 2013, PLAY_ERR_FILE_NOT_FOUND = -2303;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private ITXVodPlayListener listener;
    /**
     * Stored only: this stub draws no frames into the view, unlike the Tencent player, which
     * renders video there.
     */
    private TXCloudVideoView playerView;
    /**
     * The config, like renderMode and hardwareDecode, is only stored; this stub writes no cache.
     */
    private TXVodPlayConfig config;
    private int renderMode;
    private boolean hardwareDecode;
    private boolean autoPlay = true;
    private float startTime;
    private String playUrl;
    private float rate = 1f;
    /** Which startPlay the posted events belong to; events of an earlier one are dropped. */
    private int session;
    private boolean started, begun, playing, ended;
    private long durationMs, basePosMs, baseClock;

    public TXVodPlayer(Context context) {
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public boolean enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
        return true;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Where the next startPlay begins, in seconds. */
    public void setStartTime(float seconds) {
        startTime = seconds;
    }

    /** Returns 0 when the play request is taken (errors then come as events), -1 for an empty URL. */
    public synchronized int startPlay(String url) {
        stopPlay(false);
        if (url == null || url.isEmpty()) return -1;
        playUrl = url;
        try {
            // The probe runs synchronously on the calling thread while holding the lock, so a
            // network URL blocks startPlay until MediaMetadataRetriever answers; the Tencent
            // player loads asynchronously and returns at once.
            durationMs = probeDuration(url);
        } catch (RuntimeException e) {
            post(PLAY_ERR_FILE_NOT_FOUND, "点播文件不存在", session);
            return 0;
        }
        started = true;
        basePosMs = clamp((long) (startTime * 1000));
        baseClock = SystemClock.uptimeMillis();
        post(PLAY_EVT_VOD_PLAY_PREPARED, "视频加载完成", session);
        if (autoPlay) begin();
        return 0;
    }

    public synchronized void pause() {
        if (!playing) return;
        rebase();
        playing = false;
        main.removeCallbacks(tick);
    }

    public synchronized void resume() {
        if (!started || ended || playing) return;
        if (!begun) {
            begin();
            return;
        }
        baseClock = SystemClock.uptimeMillis();
        playing = true;
        schedule();
    }

    /**
     * clearLastImg is ignored, as this stub shows no image to clear.
     */
    public synchronized int stopPlay(boolean clearLastImg) {
        session++;
        main.removeCallbacks(tick);
        started = begun = playing = ended = false;
        durationMs = basePosMs = 0;
        return 0;
    }

    /** Moves to the given second; a playing player goes on from there. */
    public synchronized void seek(int seconds) {
        if (!started) return;
        basePosMs = clamp(seconds * 1000L);
        baseClock = SystemClock.uptimeMillis();
        if (ended && (durationMs == 0 || basePosMs < durationMs)) ended = false;
        if (playing) schedule();
    }

    public synchronized void setRate(float rate) {
        rebase();
        this.rate = rate;
        if (playing) schedule();
    }

    public synchronized float getRate() {
        return rate;
    }

    public synchronized String getPlayUrl() {
        return playUrl;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized float getDuration() {
        return durationMs / 1000f;
    }

    public synchronized float getCurrentPlaybackTime() {
        return position() / 1000f;
    }

    public synchronized float getBufferDuration() {
        return playableMs() / 1000f;
    }

    /** Test hook: the player reports this event now (e.g. -2301 network lost, -2303 file not found); an error stops playback. */
    public synchronized void fireEvent(int event, String message) {
        if (event < 0) pause();
        post(event, message, session);
    }

    private void begin() {
        begun = true;
        playing = true;
        baseClock = SystemClock.uptimeMillis();
        post(PLAY_EVT_PLAY_BEGIN, "视频播放开始", session);
        post(PLAY_EVT_RCV_FIRST_I_FRAME, "渲染首个视频数据包", session);
        schedule();
    }

    private void onTick() {
        Bundle progress;
        boolean end;
        int s;
        synchronized (this) {
            if (!playing) return;
            long pos = position();
            end = durationMs > 0 && pos >= durationMs;
            if (end) {
                basePosMs = durationMs;
                playing = false;
                ended = true;
            }
            progress = bundle("播放进度");
            progress.putInt("EVT_PLAY_PROGRESS_MS", (int) (end ? durationMs : pos));
            progress.putInt("EVT_PLAY_DURATION_MS", (int) durationMs);
            progress.putInt("EVT_PLAYABLE_DURATION_MS", (int) playableMs());
            s = session;
            if (!end) schedule();
        }
        deliver(PLAY_EVT_PLAY_PROGRESS, progress, s);
        if (end) deliver(PLAY_EVT_PLAY_END, bundle("视频播放结束"), s);
    }

    /** Next progress tick: a second of real time, or sooner when the end comes first. */
    private void schedule() {
        main.removeCallbacks(tick);
        long delay = 1000;
        if (durationMs > 0) delay = Math.min(delay, Math.max(0, (long) Math.ceil((durationMs - position()) / rate)));
        main.postDelayed(tick, delay);
    }

    private long position() {
        if (!playing) return basePosMs;
        long pos = basePosMs + (long) ((SystemClock.uptimeMillis() - baseClock) * rate);
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    private long playableMs() {
        if (!started) return 0;
        return durationMs > 0 ? durationMs : position();
    }

    private void rebase() {
        basePosMs = position();
        baseClock = SystemClock.uptimeMillis();
    }

    private long clamp(long ms) {
        return Math.max(0, durationMs > 0 ? Math.min(ms, durationMs) : ms);
    }

    private static Bundle bundle(String message) {
        Bundle b = new Bundle();
        b.putString("EVT_MSG", message);
        return b;
    }

    private void post(int event, String message, int s) {
        Bundle b = bundle(message);
        main.post(() -> deliver(event, b, s));
    }

    private void deliver(int event, Bundle param, int s) {
        ITXVodPlayListener l;
        synchronized (this) {
            if (s != session) return;
            l = listener;
        }
        if (TXLiveBase.consoleEnabled) Log.d(TAG, "event " + event + " " + param.getString("EVT_MSG"));
        if (l != null) l.onPlayEvent(this, event, param);
    }

    /** The media's length in ms (0 when it has none, as a live stream); throws when the source can't be opened. */
    private static long probeDuration(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
