// Stand-in for the Vitamio video decoder and renderer: decodes and shows nothing, but keeps the player's state and clock.
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The clock runs on SystemClock.uptimeMillis while playing. Nothing is decoded, so the length is
 * not read from the media: it is {@link #setDuration(long)} (the host knows it), 60 s by default.
 */
public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String path;
	private SurfaceHolder display;
	private boolean prepared, playing, looping;
	private long duration = 60 * 1000;
	/** Position (ms) at baseTime (uptime ms). */
	private long basePos, baseTime;
	/** Bumped by reset, so a pending prepareAsync of an earlier source does nothing. */
	private int generation;

	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;

	private final Runnable endTick = new Runnable() {
		@Override
		public void run() {
			if (!playing) {
				return;
			}
			if (looping) {
				rebase();
				scheduleEnd();
			} else {
				basePos = duration;
				playing = false;
				if (onCompletion != null) {
					onCompletion.onCompletion(MediaPlayer.this);
				}
			}
		}
	};

	public MediaPlayer(Context context) {
	}

	public void setDataSource(String path) throws IOException {
		if (path == null) {
			throw new IllegalArgumentException("path is null");
		}
		this.path = path;
	}

	public void setDisplay(SurfaceHolder holder) {
		this.display = holder;
	}

	/** The media length in ms; nothing is decoded, so the host that knows it sets it. */
	public void setDuration(long ms) {
		duration = Math.max(0, ms);
		if (basePos > duration) {
			basePos = duration;
		}
		scheduleEnd();
	}

	public void prepareAsync() {
		if (path == null) {
			throw new IllegalStateException("no data source");
		}
		final int gen = generation;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (gen == generation && path != null && !prepared) {
					prepared = true;
					basePos = 0;
					if (onPrepared != null) {
						onPrepared.onPrepared(MediaPlayer.this);
					}
				}
			}
		});
	}

	public void start() {
		if (!prepared || playing) {
			return;
		}
		if (!looping && basePos >= duration) {
			basePos = 0;
		}
		playing = true;
		baseTime = SystemClock.uptimeMillis();
		scheduleEnd();
	}

	public void pause() {
		if (playing) {
			basePos = position();
			playing = false;
			handler.removeCallbacks(endTick);
		}
	}

	public void reset() {
		pause();
		prepared = false;
		basePos = 0;
		path = null;
		generation++;
	}

	public void release() {
		reset();
		display = null;
		onPrepared = null;
		onCompletion = null;
		onError = null;
	}

	public void seekTo(long ms) {
		if (!prepared) {
			return;
		}
		basePos = Math.max(0, Math.min(ms, duration));
		baseTime = SystemClock.uptimeMillis();
		scheduleEnd();
	}

	public long getCurrentPosition() {
		checkPrepared();
		return position();
	}

	public long getDuration() {
		checkPrepared();
		return duration;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isLooping() {
		return looping;
	}

	public void setLooping(boolean looping) {
		rebase();
		this.looping = looping;
		scheduleEnd();
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onError = l;
	}

	private void checkPrepared() {
		if (!prepared) {
			throw new IllegalStateException("player not prepared");
		}
	}

	private long position() {
		if (!playing) {
			return basePos;
		}
		long p = basePos + SystemClock.uptimeMillis() - baseTime;
		if (looping && duration > 0) {
			return p % duration;
		}
		return Math.min(p, duration);
	}

	private void rebase() {
		basePos = position();
		baseTime = SystemClock.uptimeMillis();
	}

	private void scheduleEnd() {
		handler.removeCallbacks(endTick);
		if (playing && (duration > 0 || !looping)) {
			handler.postDelayed(endTick, Math.max(0, duration - position()));
		}
	}
}
