package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the StoriesProgressView library (not served), written from what StoriesActivity
 * calls: a row of segments, one per story, the current one filling over the story duration on a
 * main-looper timer. When it is full the next one starts and the listener hears onNext, or
 * onComplete after the last; skip fills the current one at once, reverse goes back one (onPrev),
 * pause and resume stop and continue the timer.
 */
public class StoriesProgressView extends LinearLayout {
    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final int MAX = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final List<ProgressBar> segments = new ArrayList<>();
    private StoriesListener listener;
    private long duration = 2000;
    private int current = -1;
    /** Time the current segment ran before the last start or resume. */
    private long elapsed;
    private long resumedAt;
    private boolean paused;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    public void setStoryDuration(long duration) {
        this.duration = duration;
    }

    public void setStoriesCount(int count) {
        destroy();
        removeAllViews();
        segments.clear();
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(2, 0, 2, 0);
            addView(bar, params);
            segments.add(bar);
        }
    }

    public void startStories(int from) {
        // An out-of-range start does nothing here; the library's startStories indexes its bars
        // directly and would throw.
        if (from < 0 || from >= segments.size()) {
            return;
        }
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).setProgress(i < from ? MAX : 0);
        }
        play(from);
    }

    public void pause() {
        if (current >= 0 && !paused) {
            elapsed += SystemClock.uptimeMillis() - resumedAt;
            paused = true;
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (current >= 0 && paused) {
            paused = false;
            resumedAt = SystemClock.uptimeMillis();
            handler.post(tick);
        }
    }

    public void skip() {
        if (current >= 0) {
            segments.get(current).setProgress(MAX);
            next();
        }
    }

    public void reverse() {
        if (current < 0) {
            return;
        }
        segments.get(current).setProgress(0);
        // At the first story no onPrev is heard here; the library restarts the story and still
        // calls onPrev.
        if (current == 0) {
            play(0);
            return;
        }
        segments.get(current - 1).setProgress(0);
        play(current - 1);
        if (listener != null) {
            listener.onPrev();
        }
    }

    public void destroy() {
        handler.removeCallbacks(tick);
        current = -1;
    }

    private void play(int index) {
        handler.removeCallbacks(tick);
        current = index;
        elapsed = 0;
        paused = false;
        resumedAt = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    private void next() {
        if (current + 1 < segments.size()) {
            play(current + 1);
            if (listener != null) {
                listener.onNext();
            }
        } else {
            destroy();
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    private void tick() {
        long ran = elapsed + SystemClock.uptimeMillis() - resumedAt;
        segments.get(current).setProgress((int) Math.min(MAX, ran * MAX / Math.max(1, duration)));
        if (ran >= duration) {
            next();
        } else {
            handler.postDelayed(tick, 16);
        }
    }
}
