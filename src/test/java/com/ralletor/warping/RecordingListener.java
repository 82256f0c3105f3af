package com.ralletor.warping;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ralletor.warping.hierarchic.ui.UIExtendedRunnerListener;

/** The tests' own host: records every call as one line, the preview with the file's text. */
public class RecordingListener implements UIExtendedRunnerListener {

	public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	public final List<String> previews = Collections.synchronizedList(new ArrayList<>());

	/** Waits until the calls add up to count. */
	public List<String> awaitCalls(int count) {
		UiDriver.waitFor(() -> calls.size() >= count);
		return calls();
	}

	/** Waits until that call has come; true if it has. */
	public boolean awaitCall(String call) {
		return UiDriver.waitFor(() -> calls.contains(call));
	}

	public List<String> calls() {
		synchronized (calls) {
			return new ArrayList<>(calls);
		}
	}

	public void hasStoppedRunning() { calls.add("hasStoppedRunning"); }

	public void doFastPreview(File file) {
		try {
			previews.add(new String(Files.readAllBytes(file.toPath())));
			// As the warp board would, leave the grid where the cylindrical dialog reads it.
			File board = new File(System.getProperty("user.dir"), "invertedConfig");
			board.mkdirs();
			Files.copy(file.toPath(), new File(board, ".preview.txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			previews.add("unreadable: " + e);
		}
		calls.add("doFastPreview " + file.getName());
	}

	public void resetWarpBoard() { calls.add("resetWarpBoard"); }

	public void doResizeAndPosition(int top, int left, int width, int height) {
		calls.add("doResizeAndPosition " + top + " " + left + " " + width + " " + height);
	}

	public void showOsdWarpBackground() { calls.add("showOsdWarpBackground"); }
	public void hideOsdWarpBackground() { calls.add("hideOsdWarpBackground"); }
	public void showWarpGrid() { calls.add("showWarpGrid"); }
	public void hideWarpGrid() { calls.add("hideWarpGrid"); }
	public void showWarpGridPoints(int cols, int rows) { calls.add("showWarpGridPoints " + cols + " " + rows); }
	public void hideWarpGridPoints() { calls.add("hideWarpGridPoints"); }
	public void showWarpGridSelectionPoint(int x, int y) { calls.add("showWarpGridSelectionPoint " + x + " " + y); }
	public void showWarpGridAxisSelectionPoint(int x, int y) { calls.add("showWarpGridAxisSelectionPoint " + x + " " + y); }
	public void clearWarpGridSelection() { calls.add("clearWarpGridSelection"); }
}
