package com.fenletia.ffmpeg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs one prepared process to its end. Its output and error streams go to the listener and are
 * then read to their end, so the process never blocks on a full pipe; onExit gets the exit code,
 * or -1 when the process could not be started or waited for.
 */
public class ProcessRunnable implements Runnable {

	public interface ProcessListener {
		void stdOut(InputStream is);

		void stdErr(InputStream is);

		void onExit(int exitCode);
	}

	private final ProcessBuilder mBuilder;
	private final ProcessListener mListener;

	public ProcessRunnable(ProcessBuilder builder, ProcessListener listener) {
		mBuilder = builder;
		mListener = listener;
	}

	@Override
	public void run() {
		int exitCode = -1;
		try {
			Process process = mBuilder.start();
			Thread err = drain(process.getErrorStream(), true);
			drain(process.getInputStream(), false).run();
			exitCode = process.waitFor();
			err.join();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mListener.onExit(exitCode);
	}

	/** Hands the stream to the listener, then reads what is left of it; stderr on its own thread. */
	private Thread drain(final InputStream is, final boolean error) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (error) {
						mListener.stdErr(is);
					} else {
						mListener.stdOut(is);
					}
					byte[] buffer = new byte[8192];
					while (is.read(buffer) != -1) {
						// discarded: only the draining matters
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		if (error) {
			t.start();
		}
		return t;
	}
}
