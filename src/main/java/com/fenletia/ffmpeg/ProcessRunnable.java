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
			final Process process = mBuilder.start();
			// The error stream is read on its own thread while this one reads the output.
			Thread err = new Thread(new Runnable() {
				@Override
				public void run() {
					mListener.stdErr(process.getErrorStream());
					drain(process.getErrorStream());
				}
			});
			err.start();
			mListener.stdOut(process.getInputStream());
			drain(process.getInputStream());
			exitCode = process.waitFor();
			err.join();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mListener.onExit(exitCode);
	}

	/** Reads what the listener left of the stream, to its end. */
	private static void drain(InputStream is) {
		try {
			byte[] buffer = new byte[8192];
			while (is.read(buffer) != -1) {
				// discarded: only the draining matters
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
