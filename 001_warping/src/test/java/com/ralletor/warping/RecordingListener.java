package com.ralletor.warping;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ralletor.warping.hierarchic.ui.UIExtendedRunnerListener;

/** The tests' own host: records every call as one line, the preview with the file's text. */
public class RecordingListener implements UIExtendedRunnerListener {

	public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	public final List<String> previews = Collections.synchronizedList(new ArrayList<>());

	public List<String> calls() {
		synchronized (calls) {
			return new ArrayList<>(calls);
		}
	}

	public void hasStoppedRunning() { calls.add("hasStoppedRunning"); }

	public void doFastPreview(File file) {
		calls.add("doFastPreview " + file.getName());
		try {
			previews.add(new String(Files.readAllBytes(file.toPath())));
		} catch (Exception e) {
			previews.add("unreadable: " + e);
		}
	}

	public void resetWarpBoard() { calls.add("resetWarpBoard"); }

	public void doResizeAndPosition(int deltaX, int deltaY, int resizeX, int resizeY) {
		calls.add("doResizeAndPosition " + deltaX + " " + deltaY + " " + resizeX + " " + resizeY);
	}

	public void showOsdWarpBackground() { calls.add("showOsdWarpBackground"); }
	public void hideOsdWarpBackground() { calls.add("hideOsdWarpBackground"); }
	public void showWarpGrid() { calls.add("showWarpGrid"); }
	public void hideWarpGrid() { calls.add("hideWarpGrid"); }
	public void showWarpGridPoints(int rows, int cols) { calls.add("showWarpGridPoints " + rows + " " + cols); }
	public void hideWarpGridPoints() { calls.add("hideWarpGridPoints"); }
	public void showWarpGridSelectionPoint(int row, int column) { calls.add("showWarpGridSelectionPoint " + row + " " + column); }
	public void showWarpGridAxisSelectionPoint(int row, int column) { calls.add("showWarpGridAxisSelectionPoint " + row + " " + column); }
	public void clearWarpGridSelection() { calls.add("clearWarpGridSelection"); }
}
