package com.ralletor.warping;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Plays the operator for the tests: a background thread answers the modal dialogs the program
 * opens (startup dialog, message and confirm dialogs, file choosers) as the test has queued.
 */
public class UiDriver implements AutoCloseable {

	private final Deque<String> answers = new ArrayDeque<>();
	private final Deque<File> files = new ArrayDeque<>();
	private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	/** The file each file chooser proposed when it opened. */
	public final List<File> proposedFiles = Collections.synchronizedList(new ArrayList<>());
	private volatile String[] startup;
	/** The startup dialog's button to press. */
	public volatile String startupButton = "OK";
	/** The colour a colour chooser is answered with. */
	public volatile Color color = Color.MAGENTA;
	private volatile boolean running = true;
	private final Map<Window, Long> handledAt = Collections.synchronizedMap(new WeakHashMap<>());
	/** The answer or file given to each dialog, so that answering it again gives the same. */
	private final Map<Window, Object> decisions = Collections.synchronizedMap(new WeakHashMap<>());

	/** Rows, columns and resolution ("1920 x 1080") to pick in the startup dialog, windowed. */
	public UiDriver(String rows, String cols, String resolution) {
		startup = new String[] { rows, cols, resolution };
		Thread thread = new Thread(this::loop, "ui-driver");
		thread.setDaemon(true);
		thread.start();
	}

	/** The next confirm dialog is answered with this button text; "OK" otherwise. */
	public synchronized UiDriver answer(String buttonText) {
		answers.add(buttonText);
		return this;
	}

	/** The next file chooser approves this file. */
	public synchronized UiDriver chooseFile(File file) {
		files.add(file);
		return this;
	}

	public List<String> getMessages() {
		synchronized (messages) {
			return new ArrayList<>(messages);
		}
	}

	/** Waits until the message dialogs shown add up to count. */
	public List<String> awaitMessages(int count) {
		waitFor(() -> messages.size() >= count);
		return getMessages();
	}

	/** Runs the action and returns the text of the next message dialog it brings up. */
	public String nextMessage(Runnable action) {
		int seen = messages.size();
		action.run();
		List<String> now = awaitMessages(seen + 1);
		return now.size() > seen ? now.get(seen) : null;
	}

	private void loop() {
		while (running) {
			long now = System.currentTimeMillis();
			for (Window window : Window.getWindows()) {
				Long at = handledAt.get(window);
				// A dialog still showing well after it was answered is answered again, the same way.
				if (window instanceof JDialog && window.isShowing() && (at == null || now - at > 1500)) {
					handledAt.put(window, now);
					// Later, not and-wait: a button pressed here may open the next modal dialog.
					later(() -> handle((JDialog) window));
				}
			}
			sleep(50);
		}
	}

	private void handle(JDialog dialog) {
		if (!dialog.isShowing()) {
			return;
		}
		String title = dialog.getTitle() == null ? "" : dialog.getTitle();
		if (title.startsWith("Warping settings") && startup != null) {
			List<JComboBox> combos = findAll(dialog, JComboBox.class, c -> true);
			for (int i = 0; i < 3; i++) {
				if (startup[i] != null && combos.get(i).isEnabled()) {
					combos.get(i).setSelectedItem(startup[i]);
				}
			}
			find(dialog, AbstractButton.class, b -> "Start full-screen".equals(b.getText())).setSelected(false);
			find(dialog, AbstractButton.class, b -> startupButton.equals(b.getText())).doClick();
			return;
		}
		JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
		if (chooser != null) {
			File file = (File) decide(dialog, () -> {
				proposedFiles.add(chooser.getSelectedFile());
				return files.poll();
			});
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
			return;
		}
		JColorChooser colors = find(dialog, JColorChooser.class, c -> true);
		if (colors != null) {
			colors.setColor(color);
			find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
			return;
		}
		JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
		if (pane != null) {
			String answer = (String) decide(dialog, () -> {
				messages.add(String.valueOf(pane.getMessage()));
				return answers.isEmpty() ? "OK" : answers.poll();
			});
			AbstractButton button = find(pane, AbstractButton.class, b -> answer.equals(b.getText()));
			if (button != null) {
				button.doClick();
			} else {
				dialog.dispose();
			}
		}
	}

	/** The first time a dialog is handled, records it and makes the decision; later, the same decision. */
	private synchronized Object decide(JDialog dialog, Supplier<Object> firstTime) {
		if (!decisions.containsKey(dialog)) {
			decisions.put(dialog, firstTime.get());
		}
		return decisions.get(dialog);
	}

	@Override
	public void close() {
		running = false;
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	public static <T> T find(Container root, Class<T> type, Predicate<T> test) {
		List<T> all = findAll(root, type, test);
		return all.isEmpty() ? null : all.get(0);
	}

	public static <T> List<T> findAll(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(findAll((Container) child, type, test));
			}
		}
		return found;
	}

	/** The first component of that type in any showing window. */
	public static <T> T findShowing(Class<T> type, Predicate<T> test) {
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				T found = type.isInstance(window) && test.test(type.cast(window)) ? type.cast(window) : find(window, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Opens the component's popup menu as a right click does, then clicks the menu item (not a
	 * submenu) with that text.
	 */
	public static void clickMenu(JComponent component, String text) {
		AbstractButton[] item = new AbstractButton[1];
		onEdt(() -> {
			component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, 40, 40, 1, true, MouseEvent.BUTTON3));
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			item[0] = path.length == 0 ? null : findMenuItem(path[0], text);
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
		if (item[0] == null) {
			throw new IllegalStateException("no menu item " + text);
		}
		click(item[0]);
	}

	private static AbstractButton findMenuItem(MenuElement element, String text) {
		for (MenuElement child : element.getSubElements()) {
			if (child instanceof JMenuItem && !(child instanceof JMenu) && text.equals(((JMenuItem) child).getText())) {
				return (JMenuItem) child;
			}
			AbstractButton found = findMenuItem(child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Presses the key with those modifiers in that window or component, as the keyboard does. */
	public static void key(Component target, int keyCode, int modifiers) {
		onEdt(() -> target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers,
				keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Clicks the button with that text or tool tip in a showing window. */
	public static void click(String textOrToolTip) {
		click(null, textOrToolTip);
	}

	/** Clicks the button with that text or tool tip in that window, or in any showing one. */
	public static void click(Container window, String textOrToolTip) {
		AbstractButton[] button = new AbstractButton[1];
		Predicate<AbstractButton> named = b -> textOrToolTip.equals(b.getText()) || textOrToolTip.equals(b.getToolTipText());
		onEdt(() -> button[0] = window == null ? findShowing(AbstractButton.class, named) : find(window, AbstractButton.class, named));
		if (button[0] == null) {
			throw new IllegalStateException("no button " + textOrToolTip);
		}
		click(button[0]);
	}

	/** Clicks later on the event thread, as the click may open a modal dialog, then settles. */
	public static void click(AbstractButton button) {
		later(button::doClick);
		settle();
	}

	/** The colour the component paints at that point, painted off screen. */
	public static Color pixel(JComponent component, int x, int y) {
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			Graphics g = image.getGraphics();
			g.setClip(0, 0, image.getWidth(), image.getHeight());
			component.paint(g);
			g.dispose();
		});
		return new Color(image.getRGB(x, y));
	}

	/** Runs on the event thread and waits for it. */
	public static void onEdt(Runnable runnable) {
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				runnable.run();
			} else {
				SwingUtilities.invokeAndWait(runnable);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs later on the event thread, for calls that open a modal dialog. */
	public static void later(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/** Waits until the event queue has run what was queued so far. */
	public static void settle() {
		onEdt(() -> { });
	}

	/** Polls until the condition holds or 10 s pass; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			sleep(20);
		}
		settle();
		return condition.getAsBoolean();
	}

	/** Waits until the queued file choices have all been made and their dialogs closed. */
	public void awaitFilesChosen() {
		waitFor(() -> {
			synchronized (this) {
				return files.isEmpty() && findShowing(JFileChooser.class, c -> true) == null;
			}
		});
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
