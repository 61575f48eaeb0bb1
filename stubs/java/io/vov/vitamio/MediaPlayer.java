// Stand-in for the Vitamio video decoder and renderer: decodes and shows no picture, but reads the media's length and keeps the player's state and clock.
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Preparing opens the source off the main thread and reads its header line, "PENGYUN-VIDEO &lt;length in ms&gt; …",
 * as a decoder reads a container's header; a source it can't open or read gives onError. The clock runs on
 * SystemClock.uptimeMillis while playing.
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
	private boolean prepared, playing, looping;
	private long duration;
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
	}

	public void prepareAsync() {
		if (path == null) {
			throw new IllegalStateException("no data source");
		}
		final int gen = generation;
		final String source = path;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long length = readLength(source);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (gen != generation || prepared) {
							return;
						}
						if (length < 0) {
							if (onError != null) {
								onError.onError(MediaPlayer.this, 1, 0);
							}
							return;
						}
						duration = length;
						prepared = true;
						basePos = 0;
						if (onPrepared != null) {
							onPrepared.onPrepared(MediaPlayer.this);
						}
					}
				});
			}
		}).start();
	}

	/** The length in ms from the media's header line, or -1 when the source can't be opened or read. */
	private static long readLength(String source) {
		try {
			InputStream in = new URL(source).openStream();
			try {
				String[] head = String.valueOf(new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine()).split(" ");
				return head.length > 1 && head[0].equals("PENGYUN-VIDEO") ? Long.parseLong(head[1]) : -1;
			} finally {
				in.close();
			}
		} catch (IOException | NumberFormatException e) {
			return -1;
		}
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
