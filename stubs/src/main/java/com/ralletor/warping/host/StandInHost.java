// Stand-in for the host program that embeds the warping UI (the projector's control software),
// which can't be had. It does the host's part and no more: it creates the runner with itself as
// the listener and prints one line per call to stdout. The warp board behind the host is not
// rebuilt either: a preview is answered by copying the file to invertedConfig/.preview.txt,
// where the board would leave its inverted grid; the board's inversion is not computed.
// The hierarchic runner's grid validation is a stand-in rule too, not the board's limits: a grid
// is refused when a point lies more than 20 % of the width (X) or height (Y) from its unwarped place.
package com.ralletor.warping.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import com.ralletor.warping.hierarchic.WarpMatrixValidation;
import com.ralletor.warping.hierarchic.dao.WarpMatrix;
import com.ralletor.warping.hierarchic.dao.WarpMatrixPoint;
import com.ralletor.warping.hierarchic.ui.UIExtendedRunnerListener;

public class StandInHost implements UIExtendedRunnerListener, WarpMatrixValidation {

	/** Usage: StandInHost basic|hierarchic ["1920 x 1080"] */
	public static void main(String[] args) {
		if (args.length < 1 || !(args[0].equals("basic") || args[0].equals("hierarchic"))) {
			System.err.println("usage: StandInHost basic|hierarchic [\"1920 x 1080\"]");
			System.exit(2);
		}
		String forcedResolution = args.length > 1 ? args[1] : null;
		StandInHost host = new StandInHost();
		if (args[0].equals("basic")) {
			com.ralletor.warping.WarpingUIRunner runner = new com.ralletor.warping.WarpingUIRunner(null, host, forcedResolution);
			runner.setPreviewState(com.ralletor.warping.WarpingUIRunner.PreviewState.ALLWAYS_POSSIBLE);
		} else {
			com.ralletor.warping.hierarchic.WarpingUIRunner runner = new com.ralletor.warping.hierarchic.WarpingUIRunner(null,
					(UIExtendedRunnerListener) host, forcedResolution);
			runner.setPreviewState(com.ralletor.warping.hierarchic.WarpingUIRunner.PreviewState.ALLWAYS_POSSIBLE);
			runner.setDeviceName("Stand-in projector");
			runner.setDeviceAction("Warping preview");
			runner.setWarpMatrixValidation(host);
		}
	}

	private static void print(String line) {
		System.out.println(line);
		System.out.flush();
	}

	@Override
	public boolean isValidWarpMatrix(WarpMatrix matrix, int cols, int rows, int width, int height) {
		double limit = getMaxDistortionLimit() / 100;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				WarpMatrixPoint point = matrix.getPoint(row, col);
				if (Math.abs(point.getX() - col * (double) width / (cols - 1)) > limit * width
						|| Math.abs(point.getY() - row * (double) height / (rows - 1)) > limit * height) {
					print("isValidWarpMatrix refused: point " + row + " " + col + " at " + point.getX() + ", " + point.getY()
							+ " lies more than " + getMaxDistortionLimit() + " % from its place");
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public double getMaxDistortionLimit() {
		return 20;
	}

	@Override
	public void hasStoppedRunning() {
		print("hasStoppedRunning");
		System.exit(0);
	}

	@Override
	public void doFastPreview(File file) {
		try {
			// Header: version, grid rows, grid columns, output W, H, input W, H.
			List<String> lines = Files.readAllLines(file.toPath());
			print("doFastPreview " + file.getPath() + " rows=" + lines.get(1).trim() + " cols=" + lines.get(2).trim()
					+ " output=" + lines.get(3).trim() + "x" + lines.get(4).trim()
					+ " input=" + lines.get(5).trim() + "x" + lines.get(6).trim());
			File board = new File(System.getProperty("user.dir"), "invertedConfig");
			board.mkdirs();
			Files.copy(file.toPath(), new File(board, ".preview.txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException | IndexOutOfBoundsException e) {
			print("doFastPreview " + file.getPath() + " unreadable: " + e);
		}
	}

	@Override
	public void resetWarpBoard() {
		print("resetWarpBoard");
	}

	@Override
	public void doResizeAndPosition(int top, int left, int width, int height) {
		print("doResizeAndPosition top=" + top + " left=" + left + " width=" + width + " height=" + height);
	}

	@Override
	public void showOsdWarpBackground() {
		print("showOsdWarpBackground");
	}

	@Override
	public void hideOsdWarpBackground() {
		print("hideOsdWarpBackground");
	}

	@Override
	public void showWarpGrid() {
		print("showWarpGrid");
	}

	@Override
	public void hideWarpGrid() {
		print("hideWarpGrid");
	}

	@Override
	public void showWarpGridPoints(int cols, int rows) {
		print("showWarpGridPoints " + cols + " " + rows);
	}

	@Override
	public void hideWarpGridPoints() {
		print("hideWarpGridPoints");
	}

	@Override
	public void showWarpGridSelectionPoint(int x, int y) {
		print("showWarpGridSelectionPoint " + x + " " + y);
	}

	@Override
	public void showWarpGridAxisSelectionPoint(int x, int y) {
		print("showWarpGridAxisSelectionPoint " + x + " " + y);
	}

	@Override
	public void clearWarpGridSelection() {
		print("clearWarpGridSelection");
	}
}
