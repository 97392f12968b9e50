package com.tencent.playpic;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Drives a layout change on the main thread: the progress rises from 0 to 1 over the duration,
 * one step a display frame, and the listener hears the switch once the last step is laid out.
 */
public class FrameAnimation {
	public interface FrameAnimationInterface {
		void onTransitionProgress(int index, float progress);

		void onFrameSwitched(int lastCellSelected, int lastFrameSelected);

		int getSelectedCell();
	}

	private static final long FRAME_DELAY = 16;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private FrameAnimationInterface listener;
	private long duration;
	private long startTime;
	private int index;
	private int lastCellSelected;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			float progress = Math.min(1f,
					(SystemClock.uptimeMillis() - startTime) / (float) duration);
			listener.onTransitionProgress(index, progress);
			if (progress < 1f) {
				handler.postDelayed(this, FRAME_DELAY);
			} else {
				// Posted behind the step that the listener queued for the final progress.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onFrameSwitched(lastCellSelected, index);
					}
				});
			}
		}
	};

	public void setListener(FrameAnimationInterface listener) {
		this.listener = listener;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/** Restarts the animation; the cell selected now is handed back when it ends. */
	public void start(int index) {
		this.index = index;
		lastCellSelected = listener.getSelectedCell();
		startTime = SystemClock.uptimeMillis();
		handler.removeCallbacks(step);
		handler.post(step);
	}
}
