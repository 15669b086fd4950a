/*
 * Schedules one Runnable on a Handler bound to the main looper, so the callback always runs on the
 * main thread. Start removes any pending run before posting, so repeated calls push the deadline
 * back instead of stacking callbacks. After it fires, nothing happens again until the timer is
 * started again.
 */
package com.dalnotix.onescan;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot idle timer on the main looper. It calls the callback once the given time has passed
 * since the last start or restart.
 */
public class OnescanInactivityTimeout
{
	public interface IIdleCallback
	{
		void inactivityDetected();
	}

	private final int timeoutMilliSeconds;
	private final IIdleCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			callback.inactivityDetected();
		}
	};

	public OnescanInactivityTimeout(int timeoutMilliSeconds, IIdleCallback callback)
	{
		this.timeoutMilliSeconds = timeoutMilliSeconds;
		this.callback = callback;
	}

	public void startIdleTimer()
	{
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, timeoutMilliSeconds);
	}

	public void stopIdleTimer()
	{
		handler.removeCallbacks(timeout);
	}

	public void restartIdleTimer()
	{
		stopIdleTimer();
		startIdleTimer();
	}
}
