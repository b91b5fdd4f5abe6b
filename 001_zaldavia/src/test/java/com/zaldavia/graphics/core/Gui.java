package com.zaldavia.graphics.core;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Test helper: runs a program's start code on its own UI thread, as a user's start does, and
 * lets a test run code on that thread. Each test class runs in its own JVM (one Display each);
 * the preferences start empty in a temporary folder.
 */
public final class Gui {
	static {
		try {
			File prefs = Files.createTempDirectory("nfprefs").toFile();
			System.setProperty("java.util.prefs.userRoot", prefs.getAbsolutePath());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public final Thread thread;
	public final Display display;
	public final AtomicReference<Throwable> failure = new AtomicReference<>();

	private Gui(Thread thread, Display display) {
		this.thread = thread;
		this.display = display;
	}

	/** Runs main on a new thread and returns once its first window is open. */
	public static Gui start(Runnable main) throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread thread = new Thread(() -> {
			try {
				main.run();
			} catch (Throwable t) {
				failure.set(t);
			}
		}, "ui");
		thread.setDaemon(true);
		thread.start();
		long end = System.currentTimeMillis() + 30000;
		Display display = null;
		while (System.currentTimeMillis() < end && thread.isAlive()) {
			display = Display.findDisplay(thread);
			if (display != null && !display.isDisposed()) {
				Display d = display;
				AtomicReference<Boolean> open = new AtomicReference<>(false);
				try {
					d.syncExec(() -> {
						for (Shell s : d.getShells())
							if (s.isVisible()) open.set(true);
					});
				} catch (RuntimeException e) {
					// the display is still being built
				}
				if (open.get()) break;
			}
			Thread.sleep(100);
		}
		if (failure.get() != null)
			throw new AssertionError("start failed", failure.get());
		if (display == null)
			throw new AssertionError("no window opened");
		Gui gui = new Gui(thread, display);
		gui.failure.set(failure.get());
		return gui;
	}

	/** Runs code on the UI thread and returns its result. */
	public <T> T sync(Callable<T> code) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		display.syncExec(() -> {
			try {
				result.set(code.call());
			} catch (Throwable t) {
				thrown.set(t);
			}
		});
		if (thrown.get() != null)
			throw new AssertionError(thrown.get());
		return result.get();
	}

	public void run(Runnable code) {
		sync(() -> {
			code.run();
			return null;
		});
	}

	/** The open window whose shell listener is an app of that class. */
	public <T> T app(Class<T> type) {
		return sync(() -> {
			for (Shell s : display.getShells()) {
				for (Listener l : s.getListeners(SWT.Close)) {
					if (l instanceof TypedListener) {
						Object o = ((TypedListener) l).getEventListener();
						if (type.isInstance(o))
							return type.cast(o);
					}
				}
			}
			return null;
		});
	}

	/** Waits on the test thread until the condition holds on the UI thread. */
	public void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(sync(condition)))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Closes every window and waits for the start code to return. */
	public void close() throws Exception {
		if (!display.isDisposed()) {
			try {
				display.syncExec(() -> {
					for (Shell s : display.getShells())
						s.close();
				});
			} catch (Exception e) {
				// the display went away while closing
			}
		}
		thread.join(30000);
	}
}
