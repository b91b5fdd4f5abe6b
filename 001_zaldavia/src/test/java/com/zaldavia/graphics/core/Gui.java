package com.zaldavia.graphics.core;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.swt.widgets.Widget;

/**
 * Test helper: runs a program's start code on its own UI thread, as a user's start does, lets a
 * test click its menus and buttons and answer its dialogs, and runs code on that thread. Each
 * test class runs in its own JVM (one Display each); the preferences start empty in a temporary
 * folder.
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
	public final AtomicReference<Throwable> failure;

	private Gui(Thread thread, Display display, AtomicReference<Throwable> failure) {
		this.thread = thread;
		this.display = display;
		this.failure = failure;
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
		while (System.currentTimeMillis() < end && thread.isAlive()) {
			Display display = Display.findDisplay(thread);
			if (display != null && !display.isDisposed()) {
				AtomicReference<Boolean> open = new AtomicReference<>(false);
				try {
					display.syncExec(() -> {
						for (Shell s : display.getShells())
							if (s.isVisible()) open.set(true);
					});
				} catch (RuntimeException e) {
					// the display is still being built
				}
				if (open.get())
					return new Gui(thread, display, failure);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window opened", failure.get());
	}

	/**
	 * Runs code on the UI thread and returns its result. While a native dialog runs, SWT serves
	 * other threads from an idle source that a request can miss, so the wait pokes it again.
	 */
	public <T> T sync(Callable<T> code) {
		if (Thread.currentThread() == thread) {
			try {
				return code.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		display.asyncExec(() -> {
			try {
				result.set(code.call());
			} catch (Throwable t) {
				thrown.set(t);
			} finally {
				done.countDown();
			}
		});
		try {
			while (!done.await(50, TimeUnit.MILLISECONDS)) {
				if (!thread.isAlive())
					throw new AssertionError("the program ended", failure.get());
				display.asyncExec(() -> {});
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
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
	@SuppressWarnings("removal")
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
		long dialog = nativeDialog(false);
		throw new AssertionError("timed out waiting for " + what
				+ (dialog == 0 ? "" : ", a dialog says: " + sync(() -> dialogText(dialog))));
	}

	/** The menu item reached through the menus by their texts, mnemonics left out. */
	public MenuItem item(Menu menu, String... path) {
		return sync(() -> {
			Menu current = menu;
			MenuItem found = null;
			for (String text : path) {
				found = null;
				for (MenuItem i : current.getItems())
					if (i.getText().replace("&", "").equals(text))
						found = i;
				if (found == null)
					throw new AssertionError("no menu item " + text);
				current = found.getMenu();
			}
			return found;
		});
	}

	/** Selects a menu item or button as a user's click does, without waiting for its work. */
	public void click(Widget widget) {
		display.asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
	}

	private static byte[] utf8(String s) {
		return (s + "\0").getBytes(StandardCharsets.UTF_8);
	}

	private static String string(long pointer) {
		byte[] bytes = new byte[C.strlen(pointer)];
		C.memmove(bytes, pointer, bytes.length);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static int answeredMark() {
		return OS.g_quark_from_string(utf8("nf-answered"));
	}

	/**
	 * The first shown native dialog (message box or file chooser) that is answered or not, as
	 * asked, or 0. A dialog is marked when answered, as a new one may reuse its address.
	 */
	private long nativeDialog(boolean answered) {
		return sync(() -> {
			long found = 0;
			long list = GTK.gtk_window_list_toplevels();
			for (long e = list; e != 0 && found == 0; e = OS.g_list_next(e)) {
				long w = OS.g_list_data(e);
				if (GTK.gtk_widget_get_visible(w) && (OS.g_object_get_qdata(w, answeredMark()) != 0) == answered
						&& string(OS.G_OBJECT_TYPE_NAME(w)).matches("GtkMessageDialog|GtkFileChooserDialog"))
					found = w;
			}
			OS.g_list_free(list);
			return found;
		});
	}

	private long waitForDialog() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		long dialog;
		while ((dialog = nativeDialog(false)) == 0) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no dialog opened");
			Thread.sleep(100);
		}
		Thread.sleep(200);
		return dialog;
	}

	/** Waits until the answered dialog is gone and the code that opened it has gone on. */
	private void waitGone() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (nativeDialog(true) != 0) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the dialog stayed open");
			Thread.sleep(100);
		}
		sync(() -> null);
	}

	/**
	 * Answers the next file chooser as a user does: picks the file or folder, or, for a file
	 * that does not exist yet, gives its name in its folder; then presses the dialog's default
	 * button (Open, Save, Select).
	 */
	public void answer(String path) throws Exception {
		long dialog = waitForDialog();
		File file = new File(path);
		run(() -> {
			String uri = file.toURI().toString();
			if (file.isDirectory()) {
				GTK3.gtk_file_chooser_set_current_folder_uri(dialog, utf8(uri));
			} else if (file.exists()) {
				GTK3.gtk_file_chooser_set_uri(dialog, utf8(uri));
			} else {
				GTK3.gtk_file_chooser_set_current_folder_uri(dialog, utf8(file.getParentFile().toURI().toString()));
				GTK.gtk_file_chooser_set_current_name(dialog, utf8(file.getName()));
			}
		});
		Thread.sleep(500);
		run(() -> {
			OS.g_object_set_qdata(dialog, answeredMark(), 1);
			GTK3.gtk_window_activate_default(dialog);
		});
		waitGone();
	}

	/** The message of a message box; empty for a file chooser. */
	private static String dialogText(long dialog) {
		if (!string(OS.G_OBJECT_TYPE_NAME(dialog)).equals("GtkMessageDialog"))
			return "";
		long[] pointer = new long[1];
		OS.g_object_get(dialog, utf8("secondary-text"), pointer, 0);
		String message = string(pointer[0]);
		OS.g_free(pointer[0]);
		return message;
	}

	/**
	 * Answers the next message box by pressing a button (SWT.OK, SWT.YES, SWT.NO, SWT.CANCEL)
	 * and returns its message.
	 */
	public String press(int button) throws Exception {
		long dialog = waitForDialog();
		String text = sync(() -> {
			String message = dialogText(dialog);
			OS.g_object_set_qdata(dialog, answeredMark(), 1);
			OS.g_signal_emit_by_name(dialog, utf8("response"), button);
			return message;
		});
		waitGone();
		return text;
	}

	/** Waits for a window with this title (an SWT dialog or tool window) and returns it. */
	public Shell shell(String title) throws Exception {
		AtomicReference<Shell> found = new AtomicReference<>();
		waitFor("a window " + title, () -> {
			for (Shell s : display.getShells())
				if (s.isVisible() && title.equals(s.getText()))
					found.set(s);
			return found.get() != null;
		});
		return found.get();
	}

	/** The first widget of that class in the composite, depth first, or null. */
	public static <T extends Widget> T find(Composite parent, Class<T> type) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Composite) {
				T t = find((Composite) c, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Clicks the button with this label in the window. */
	public void button(Composite window, String label) {
		Widget button = sync(() -> findButton(window, label));
		if (button == null)
			throw new AssertionError("no button " + label);
		click(button);
	}

	private static Widget findButton(Composite parent, String label) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && label.equals(((Button) c).getText()))
				return c;
			if (c instanceof Composite) {
				Widget w = findButton((Composite) c, label);
				if (w != null)
					return w;
			}
		}
		return null;
	}

	/** Types the text into the window's one-line text entry and presses its OK button. */
	public void enter(Shell window, String text) {
		run(() -> entry(window).setText(text));
		button(window, "OK");
	}

	private static Text entry(Composite parent) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text && (c.getStyle() & SWT.SINGLE) != 0)
				return (Text) c;
			if (c instanceof Composite) {
				Text t = entry((Composite) c);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Closes every window and waits for the start code to return. */
	public void close() throws Exception {
		if (thread.isAlive() && !display.isDisposed()) {
			try {
				run(() -> {
					for (Shell s : display.getShells())
						s.close();
				});
			} catch (Throwable e) {
				// the display went away while closing
			}
		}
		thread.join(30000);
	}
}
