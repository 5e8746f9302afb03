package de.jalveno.medini.host.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/** Drives the workbench's display from a test thread, as a user would. */
final class UI {

	private UI() {
	}

	static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** runs on the UI thread and hands back its result or its exception */
	static <T> T sync(Callable<T> callable) throws Exception {
		Object[] result = new Object[2];
		display().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		if (result[1] instanceof Exception) {
			throw (Exception) result[1];
		}
		if (result[1] instanceof Error) {
			throw (Error) result[1];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	interface Block {
		void run() throws Exception;
	}

	static void run(Block block) throws Exception {
		sync(() -> {
			block.run();
			return null;
		});
	}

	/**
	 * When a shell with that title opens, the action runs on it (on the UI thread); the latch counts down after.
	 */
	static CountDownLatch whenShell(String title, Consumer<Shell> action) {
		return whenShell(shell -> title.equals(shell.getText()), action);
	}

	static CountDownLatch whenShell(Predicate<Shell> match, Consumer<Shell> action) {
		CountDownLatch done = new CountDownLatch(1);
		Display display = display();
		long end = System.currentTimeMillis() + 30000;
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && match.test(shell)) {
						try {
							action.accept(shell);
						} finally {
							done.countDown();
						}
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					display.timerExec(50, this);
					return;
				}
				// not found: close the dialogs that are open, so that the test ends instead of hanging
				for (Shell shell : display.getShells()) {
					if (shell.getParent() != null) {
						shell.close();
					}
				}
			}
		});
		return done;
	}

	static void await(CountDownLatch latch) throws InterruptedException {
		if (!latch.await(30, TimeUnit.SECONDS)) {
			throw new AssertionError("the dialog did not open");
		}
	}

	static <T extends Widget> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	static Button button(Composite root, String text) {
		for (Button button : find(root, Button.class)) {
			if (text.replace("&", "").equals(button.getText().replace("&", ""))) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** a selection, as a click on the widget sends it */
	static void select(Widget widget) {
		if (widget instanceof Button && (widget.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			((Button) widget).setSelection(!((Button) widget).getSelection());
		}
		widget.notifyListeners(SWT.Selection, new Event());
	}
}
