/*
 * Writes a warp surface's grid, per-area displacement matrices and shortcut values to a
 * tab-separated text file, and reads such a file back into a surface. Writing builds the whole
 * text in memory through getConfiguration and writeMatrixConfig, then saves it in one step.
 * Reading parses an eleven-line header and prefills default matrices and shortcut points. It then
 * reads the untagged main matrix and scans tagged sections to the end of the file, and only after
 * that copies everything into the surface. The public methods synchronize on the class and share
 * the path of the file last marked as current.
 */
package com.ralletor.warping.hierarchic.ui.util;

import com.ralletor.afw.log.Logger;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingArea;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingMode;
import com.ralletor.warping.hierarchic.dao.WarpMatrix;
import com.ralletor.warping.hierarchic.dao.WarpMatrixPoint;
import com.ralletor.warping.hierarchic.dao.WarpSurface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

public class WarpFileConfiguratorUtil {
	
	static Logger logger = Logger.getInstanceFor(WarpFileConfiguratorUtil.class);
	
	/**
	 * Canonical path of the file last read successfully, or last written with the current-file
	 * flag set; null until either happens. Within this class it is read and written only inside
	 * class-synchronized methods.
	 */
	static String strCurrentUsedWarpFile = null;
	
	public synchronized static String getCurrentUsedWarpFile() { return strCurrentUsedWarpFile; }
	
	/**
	 * Generate a TXT file based on warpSurface, and returns the file name.
	 */
	public synchronized static String generateTXTConfigFile(WarpSurface warpSurface) {
		// With no target file, the default-directory branch writes a timestamped file and leaves
		// the current-file path unchanged.
		return generateTXTConfigFile(warpSurface, null, false);
	}
	
	/**
	 * Generate a TXT file based on warpSurface, and returns the file name.
	 */
	public synchronized static String generateTXTConfigFile(WarpSurface warpSurface, File fileToSave, boolean bIsCurrentUsedWarpFile) {
		
		String fileName = null;
		
		if (warpSurface == null) {
			throw new IllegalArgumentException("The warpMatrix should not be null.");
		}
		
		if (fileToSave != null) {
			// The check is case-sensitive, so "plan" becomes "plan.txt" and "plan.TXT" becomes
			// "plan.TXT.txt".
			if (! fileToSave.getName().endsWith(".txt")) {
				fileToSave = new File(fileToSave.getPath() + ".txt");
			}
			// Here a successful write returns only the bare file name, while the default branch
			// below returns the full canonical path.
			fileName = writeToFile(warpSurface, fileToSave) ? fileToSave.getName() : null;
			if (fileName != null && bIsCurrentUsedWarpFile) {
				try {
					// If the canonical path cannot be resolved, the file stays written and its
					// name is still returned, but the current-file path keeps its previous value.
					strCurrentUsedWarpFile = fileToSave.getCanonicalPath();
				}
				catch (IOException e) {
					logger.error("IOException.", e);
				}
			}
		}
		else {
		
			try {
				//get the config directory and file name
				String path = System.getProperty("user.dir");
				// The directory is resolved against the JVM's working directory, so where files
				// land depends on where the program was started.
				File directoryToWrite = new File(path + File.separator + "warping_configuration");
				if ( ! directoryToWrite.exists()) {
					logger.debug("Creating configuration directory '" + directoryToWrite + "'.");
					// mkdir creates only the last path level; a failure is logged here and the
					// check below then skips writing.
					if ( ! directoryToWrite.mkdir()) {
						logger.error("Could not create configuration directory '" + directoryToWrite + "'.");
					}
				}
				// This also covers a plain file with that name: exists() is true but isDirectory()
				// is false, so nothing is written and null is returned.
				if ( (directoryToWrite.exists()) && (directoryToWrite.isDirectory()) ) {
					Calendar cal = Calendar.getInstance();
					// Fields are zero-padded and the hour is on the 24-hour clock, e.g.
					// "20110307_21_05_03042" for 21:05:03.042 on 7 March 2011.
					String uniqueFileSuffix = String.format("%1$tY%1$tm%1$td_%1$tH_%1$tM_%1$tS%1$tL", cal);
					File fileToWrite = new File(directoryToWrite.getCanonicalPath() + File.separator + "WarpConfig-" + uniqueFileSuffix + ".txt");
					logger.debug("Creating configuration file '" + fileToWrite.getName() + "'.");
					fileName = writeToFile(warpSurface, fileToWrite) ? fileToWrite.getCanonicalPath() : null;
					logger.debug("Creation configuration file completed: " + fileToWrite.getCanonicalPath());
				}
				else {
					logger.debug("Something wrong with directory '" + directoryToWrite + "'.");
				}
			}
			catch (IOException e) {
				logger.error("Error while trying to create configuration file.", e);
				e.printStackTrace();
			}
		}
		// Null when no file was written.
		return fileName;
	}
	
	/**
	 * Opening the FileWriter creates or truncates the target; an open failure is logged and gives
	 * false, and a write error surfaces only through checkError after close.
	 */
	private static boolean writeToFile(WarpSurface warpSurface, File fileToSaveTo) {
		
		try {
			FileWriter fileWriter = new FileWriter(fileToSaveTo);
			PrintWriter out = new PrintWriter(fileWriter);
			//Write the configuration to the file
			String data = getConfiguration(warpSurface);
			out.println(data);

			out.close();
			// PrintWriter keeps its own write errors, such as a full disk, to itself.
			return !out.checkError();
		}
		catch (IOException e) {
			logger.error("Error while trying to create configuration file.", e);
			return false;
		}
	}
	
	/**
	 * Builds the whole file text in a fixed order. First come eleven header lines: a zero, rows,
	 * columns, width and height twice, and four reserved ones. Next is the main matrix, then each
	 * area's description with "=" followed by its displacement matrix. Last, each mode except the
	 * hierarchic point mode gets a tag line, then an area tag line and one "x<TAB>y" line for
	 * every area.
	 */
	private static String getConfiguration(WarpSurface warpSurface) {
		StringBuffer configuration = new StringBuffer();

		//GDF
		configuration.append( "0" );
		configuration.append( "\n" );
		//Gy
		configuration.append( warpSurface.getWarpMatrix().getRows() );
		configuration.append( "\n" );
		//Gx
		configuration.append( warpSurface.getWarpMatrix().getCols() );
		configuration.append( "\n" );
		//W0
		configuration.append( warpSurface.getResolutionWidth() );
		configuration.append( "\n" );
		//H0
		configuration.append( warpSurface.getResolutionHeight() );
		configuration.append( "\n" );
		//W1
		configuration.append( warpSurface.getResolutionWidth() );
		// W1 and H1 repeat W0 and H0, so a written file always declares equal input and output
		// resolutions.
		configuration.append( "\n" );
		//H1
		configuration.append( warpSurface.getResolutionHeight() );
		configuration.append( "\n" );
		//Reserved
		configuration.append( "1" );
		configuration.append( "\n" );
		//Reserved
		configuration.append( "1" );
		configuration.append( "\n" );
		//Reserved
		configuration.append( "1" );
		configuration.append( "\n" );
		//Reserved
		configuration.append( "1" );
		configuration.append( "\n" );

		//write matrix
		writeMatrixConfig(configuration, warpSurface.getWarpMatrix());

		//write other areas
		for (WarpingArea area : WarpingArea.values()) {
			// The reader finds tags with startsWith in declaration order, so the first area or
			// mode whose description prefixes a line decides how that line is read.
			configuration.append(area.getDescription());
			configuration.append("=");
			configuration.append("\n");
			
			// The reader loads every area matrix with the header's Gx and Gy, so a file reads back
			// correctly only while each displacement matrix has the main grid's dimensions.
			writeMatrixConfig(configuration, warpSurface.getDisplacement(area) );
		}
		
		//write shortcut modus
		for (WarpingMode mode : WarpingMode.values()) {
			if (mode == WarpingMode.WARPING_MODE_HIERARCHIC_POINT) {
				continue;	//modus already written with areas...
			}
			
			configuration.append(mode.getDescription());
			configuration.append("=");
			configuration.append("\n");
			
			for (WarpingArea area : WarpingArea.values()) {
				configuration.append( area.getDescription() );
				configuration.append( "=" );
				configuration.append( "\n" );
				
				double dX, dY;
				// Only the value at grid position 0,0 is stored for each area and mode pair, so
				// each shortcut travels as a single point.
				dX = warpSurface.getHierarchicX(area, mode, 0, 0);
				dY = warpSurface.getHierarchicY(area, mode, 0, 0);
				
				// append(double) writes Double.toString output such as "1.0" or "1.0E-4", which
				// Double.valueOf parses back unchanged.
				configuration.append(dX);
				configuration.append("\t");
				configuration.append(dY);
				configuration.append("\n");
			}
		}
		return configuration.toString();
	}

	/**
	 * Rows are the outer loop and columns the inner one, matching readMatrixConfig; a 2 by 3
	 * matrix gives six lines in the order (0,0), (0,1), (0,2), (1,0), (1,1), (1,2).
	 */
	private static synchronized void writeMatrixConfig(StringBuffer configuration, WarpMatrix warpMatrix) {
		for (int row=0; row<warpMatrix.getRows(); row++) {
			for (int col=0; col<warpMatrix.getCols(); col++) {

				WarpMatrixPoint tmpWarpMatrixPoint = warpMatrix.getPoint(row, col);
				configuration.append( tmpWarpMatrixPoint.getX() );
				configuration.append( "\t" );
				configuration.append( tmpWarpMatrixPoint.getY() );
				configuration.append( "\n" );
			}
		}
	}
	
	/**
	 * Binary configuration file generation; not implemented yet.
	 */
	public synchronized static void generateBinaryConfigFile(WarpSurface warpSurface) {
		throw new IllegalStateException("Not yet implemented.");
	}

	/**
	 * Read a TXT file based on warpSurface.
	 * 
	 * @return True if reading was ok
	 */
	public synchronized static boolean readConfigFile(File fileToRead, WarpSurface warpSurface) {

		// Starts true and turns false on a bad header value or a caught exception; each header
		// step after the GDF check runs only while it is still true.
		boolean fileIsOK = true;
		
		if (warpSurface == null) {
			throw new IllegalArgumentException("The warpMatrix should not be null.");
		}
		// A null or absent file throws instead of returning false, so callers must check existence
		// first or catch IllegalArgumentException.
		if ((fileToRead != null) && (fileToRead.exists())) {
			//create matrix
        	// count number of areas and modes
			int nofWarpingAreas = 0;
			// Array sizes come from the largest area and mode codes plus one, because codes are
			// used directly as indexes; areas coded 0, 1 and 3 give four slots, one never filled.
			for (WarpingArea area : WarpingArea.values()) {
				if (area.getArea() > nofWarpingAreas) {
					nofWarpingAreas = area.getArea();
				}
			}
			int nofWarpingModes = 0;
			for (WarpingMode mode : WarpingMode.values()) {
				if (mode.getMode() > nofWarpingModes) {
					nofWarpingModes = mode.getMode();
				}
			}
			nofWarpingAreas++;
			nofWarpingModes++;
			
			logger.debug("Reading configuration file '" + fileToRead.getName() + "'.");
			// Reading is refused when the name does not end in lowercase ".txt", even if the
			// content is valid.
			if (! fileToRead.getName().endsWith(".txt")) {
				logger.error("The file '" + fileToRead.getName() + "' is not a Warping configuration file.");
				fileIsOK = false;
			}
			else {
				FileReader fileReader = null;
				BufferedReader bufferedReader = null;
				
				try {
					fileReader = new FileReader(fileToRead);
					
					//Attach a buffered reader to the file reader
					bufferedReader = new BufferedReader(fileReader);

					String line;
					line = bufferedReader.readLine();
					logger.debug("GDF: '" + line + "'");
					// Both "0" and "1" are accepted, although the writer always emits "0".
					if ( (line == null) || ( (! line.equals("0")) && (! line.equals("1")) ) ) {
						logger.error("GDF value is incorrect.");
						fileIsOK = false;
					}
					int Gx=0, Gy=0;
					if (fileIsOK) { 
						line = bufferedReader.readLine();
						// A missing or non-numeric line makes Integer.valueOf throw
						// NumberFormatException, which refuses the file below.
						Gy = Integer.valueOf(line);
						logger.debug("Gy: '" + line + "'");
					}
					if (fileIsOK) {
						line = bufferedReader.readLine();
						Gx = Integer.valueOf(line);
						logger.debug("Gx: '" + line + "'");
					}
					
					int width0=0, height0=0, width1=0, height1=0;
					if (fileIsOK) {
						line = bufferedReader.readLine();
						width0 = Integer.valueOf(line);
						logger.debug("W0: '" + width0 + "'");
					}
					if (fileIsOK) {
						line = bufferedReader.readLine();
						height0 = Integer.valueOf(line);
						logger.debug("H0: '" + height0 + "'");
					}
					if (fileIsOK) {
						line = bufferedReader.readLine();
						width1 = Integer.valueOf(line);
						logger.debug("W1: '" + width1 + "'");
					}
					if (fileIsOK) {
						line = bufferedReader.readLine();
						height1 = Integer.valueOf(line);
						logger.debug("H1: '" + height1 + "'");
					}
					// The four reserved lines are consumed and logged but never validated.
					if (fileIsOK) {
						//reserved
						line = bufferedReader.readLine();
						logger.debug("reserved1: '" + line + "'");
						//reserved
						line = bufferedReader.readLine();
						logger.debug("reserved2: '" + line + "'");
						//reserved
						line = bufferedReader.readLine();
						logger.debug("reserved3: '" + line + "'");
						//reserved
						line = bufferedReader.readLine();
						logger.debug("reserved4: '" + line + "'");
					}
					
					// Every area starts from an evenly spaced Gx by Gy grid over W0 by H0, so an
					// area missing from the file keeps that layout. For W0 = 1920 and Gx = 5,
					// delta_x is 480, and columns are offset by 0, 480, 960, 1440 and 1920.
					WarpMatrix[] warpMatrix = new WarpMatrix[nofWarpingAreas];
					for (WarpingArea area : WarpingArea.values()) {
						warpMatrix[area.getArea()] = new WarpMatrix(Gx, Gy);
	        			// init values
						double delta_x = ((double)width0) / (Gx - 1);
						double delta_y = ((double)height0) / (Gy - 1);
	        			for (int y=0; y<Gy; y++) {
	        				for (int x=0; x<Gx; x++) {
	        					WarpMatrixPoint point = warpMatrix[area.getArea()].getPoint(y, x);
	        					point.setX(point.getX() + x * delta_x);
	        					point.setY(point.getY() + y * delta_y);
	        				}
	        			}
					}
					
					// Defaults are 1,1 for scale, half of W0 and H0 for axis position (960 and 540
					// for 1920 by 1080), and 0,0 for any other mode. Hierarchic point entries are
					// created but left at their initial values.
					WarpMatrixPoint[][] shortcutPoints = new WarpMatrixPoint[nofWarpingModes][nofWarpingAreas];
					for (WarpingArea area : WarpingArea.values()) {
						for (WarpingMode mode : WarpingMode.values()) {
							shortcutPoints[mode.getMode()][area.getArea()] = new WarpMatrixPoint();
							double dX=0, dY=0;
							if (mode == WarpingMode.WARPING_MODE_HIERARCHIC_POINT) {
		        				continue; //already set
		        			}
							if (mode == WarpingMode.WARPING_MODE_SCALE) {
			        			dX = dY = 1;
			        		}
			        		else if (mode == WarpingMode.WARPING_MODE_AXIS_POSITION) {
			        			dX = (width0/ 2.0);
			        			dY = (height0/ 2.0);
			        		}
							shortcutPoints[mode.getMode()][area.getArea()].setX(dX);
							shortcutPoints[mode.getMode()][area.getArea()].setY(dY);
						}
					}
					
					//Read the matrix 1
					readMatrixConfig(bufferedReader, warpMatrix[WarpingArea.WARPING_AREA_1_ALL.getArea()]);

					// Read next, ares and mode tags
					line = bufferedReader.readLine();
					// The main matrix follows the header with no tag and fills the all-area slot.
					// The loop then walks tagged sections, and any line that is neither an area
					// nor a mode tag is skipped on its own.
					while (line != null) {
						// Areas are tested before modes, so a line that starts with both an area
						// and a mode description is read as an area section.
						if (isHierarchicMatrixArea(line)) {
							WarpingArea area = convertToHierarchicMatrixAreaType(line);
							
    						// A matrix shorter than rows*cols lines makes convertToPoint throw
    						// IllegalArgumentException, which refuses the file below.
    						readMatrixConfig(bufferedReader, warpMatrix[area.getArea()]);

    						//go to next line
    						line = bufferedReader.readLine();
						}
						else if (isHierarchicMode(line)) {
    						WarpingMode mode = convertToHierarchicMatrixModeType(line);
    						
    						// readModeConfig consumes the area and value pairs and returns the
    						// first line it did not use, which the loop tests next without reading
    						// again.
    						line = readModeConfig(bufferedReader, shortcutPoints[mode.getMode()]);
						}
						else {
							line = bufferedReader.readLine();
						}
					}
					//all matrix are read.
                    
					//set values in the warpSurface
					if (fileIsOK) {
						// The surface is only touched from here on, after the whole file has
						// parsed; an exception thrown earlier leaves it as it was.
						warpSurface.initPoints();
						for (WarpingArea area : WarpingArea.values()) {
							warpSurface.setDisplacement(area, warpMatrix[area.getArea()], width0, height0);
						}
						for (WarpingArea area : WarpingArea.values()) {
							for (WarpingMode mode : WarpingMode.values()) {
								if (mode == WarpingMode.WARPING_MODE_HIERARCHIC_POINT) {
									continue;	//modus already written with areas...
								}
								double dX, dY;
								dX = shortcutPoints[mode.getMode()][area.getArea()].getX();
								dY = shortcutPoints[mode.getMode()][area.getArea()].getY();
								// Shortcut values are rescaled from the file resolution to the
								// surface resolution, e.g. x=960 with W0=1920 on a 3840-wide
								// surface gives 1920. Scale factors and the rotation angle are
								// not positions and keep their value.
								if (mode != WarpingMode.WARPING_MODE_SCALE && mode != WarpingMode.WARPING_MODE_ROTATE) {
									dX *= ((double) warpSurface.getResolutionWidth() / width0);
									dY *= ((double) warpSurface.getResolutionHeight() / height0);
								}
								warpSurface.setHierarchicX(area, mode, 0, 0, dX);
								warpSurface.setHierarchicY(area, mode, 0, 0, dY);
							}
						}
						// Only a fully applied file becomes current; any failed read keeps the
						// previous path.
						strCurrentUsedWarpFile = fileToRead.getCanonicalPath();
					}
					else {
						logger.error("The file '" + fileToRead.getName() + "' is not a (correct) Warping configuration file.");
					}
				}
				catch (FileNotFoundException e) {
					logger.error("File is not found.", e);
					fileIsOK = false;
				}
				catch (IOException e) {
					logger.error("IOException.", e);
					fileIsOK = false;
				}
				catch (IllegalArgumentException e) {
					// NumberFormatException from header or coordinate parsing lands here as well,
					// since it extends IllegalArgumentException.
					logger.error("The file '" + fileToRead.getName() + "' is not a (correct) Warping configuration file.", e);
					fileIsOK = false;
				}
				finally {
					// Runs on every path out of the try, including refusals and exceptions.
					try {
						if (fileReader != null) {
							fileReader.close();
						}
						if (bufferedReader != null) {
							bufferedReader.close();
						}
					}
					catch (IOException e) {
						logger.error("Error while closing readers.");
					}
				}
			}
		}
		else {
			throw new IllegalArgumentException("The configuration file to read is null or does not exist.");
		}
		return fileIsOK;
	}
	
	/**
	 * A line only needs to start with a description to match, so text after the tag, such as "="
	 * or a trailing value, is ignored.
	 */
	private static boolean isHierarchicMatrixArea(String line) {
		for (WarpingArea area : WarpingArea.values()) {
			if (line.startsWith(area.getDescription())) {
				return true;
			}
		}
        return false;
	}

	private static WarpingArea convertToHierarchicMatrixAreaType(String line) {
		for (WarpingArea area : WarpingArea.values()) {
			if (line.startsWith(area.getDescription())) {
				return area;
			}
		}
        // Not reached for lines that isHierarchicMatrixArea accepted, because both loops apply the
        // same prefix test in the same order.
        return WarpingArea.WARPING_AREA_1_ALL;
	}
	
	private static boolean isHierarchicMode(String line) {
		for (WarpingMode mode : WarpingMode.values()) {
			if (line.startsWith(mode.getDescription())) {
				return true;
			}
		}
        return false;
	}

	private static WarpingMode convertToHierarchicMatrixModeType(String line) {
		for (WarpingMode mode : WarpingMode.values()) {
			if (line.startsWith(mode.getDescription())) {
				return mode;
			}
		}
        // Not reached for lines that isHierarchicMode accepted, for the same reason as the area
        // lookup.
        return WarpingMode.WARPING_MODE_HIERARCHIC_POINT;
	}
	
	/**
	 * The matrix's own size, not the file, decides how many lines are consumed: exactly rows times
	 * cols, in row-major order. A short file yields a null line, which convertToPoint rejects.
	 */
	private static void readMatrixConfig(BufferedReader bufferedReader, WarpMatrix warpMatrix) throws IOException {
		String line;
		for (int row=0; row<warpMatrix.getRows(); row++) {
			for (int col=0; col<warpMatrix.getCols(); col++) {

				line = bufferedReader.readLine();
				
				WarpMatrixPoint point = convertToPoint(line);
				warpMatrix.setX(row, col, point.getX());
				warpMatrix.setY(row, col, point.getY());
			}
		}
	}

	/**
	 * Each entry is an area tag line followed by one value line, stored at that area's code in
	 * points. The loop stops at the first line that is not an area tag, such as the next mode tag
	 * or a null at end of file, and returns it.
	 */
	private static String readModeConfig(BufferedReader bufferedReader, WarpMatrixPoint[] points) throws IOException {
		String line;

		line = bufferedReader.readLine();
		while ( (line != null) && (isHierarchicMatrixArea(line)) ) {
			WarpingArea area = convertToHierarchicMatrixAreaType(line);
			
			//go to next line - should be the value
			line = bufferedReader.readLine();

			WarpMatrixPoint point = convertToPoint(line);
			
			points[area.getArea()].setX(point.getX());
			points[area.getArea()].setY(point.getY());
			
			//go to next line
			line = bufferedReader.readLine();
		}
		return line;
	}

	/**
	 * Splits at the first tab, or else the first space. "6.0000000000e+001\t3.4468086243e+001"
	 * gives 60.0 and 34.468086243, and "1080.000000 1000.000000" gives 1080.0 and 1000.0. More
	 * than two numbers leave extra text in the y part, which fails to parse.
	 */
	private static WarpMatrixPoint convertToPoint(String line) throws IllegalArgumentException {
		//an old data example: "1080.000000 1000.000000"
		//a new data example: "6.0000000000e+001	3.4468086243e+001"
		
		if ( (line == null) || ( line.length() == 0) ) {
			throw new IllegalArgumentException("The data to convert should not be null or empty.");
		}
		WarpMatrixPoint nodePoint=null;
		
		int separatorIndex = line.indexOf("\t");
		if (separatorIndex < 0)  separatorIndex = line.indexOf(" ");
		
		if ( separatorIndex < 0 ) {
			throw new IllegalArgumentException("The data '" + line + "' is not conform, should be something like '1080.000000 1000.000000' or '6.0000000000e+001 3.4468086243e+001'");
		}
		String xPart = line.substring(0, separatorIndex);
		String yPart = line.substring(separatorIndex+1, line.length()).trim();
		
		Double xValue = Double.valueOf(xPart);
		Double yValue = Double.valueOf(yPart);

		nodePoint = new WarpMatrixPoint();
		nodePoint.setX(xValue);
		nodePoint.setY(yValue);

		return nodePoint;
	}

	/**
	 * Extract the value in the string (key=value).
	 */
	private static String getParameter(String data) {
		// Takes everything after the first "=", trimmed, so "key = 5 " gives "5" and "a=b=c" gives
		// "b=c".
		int separatorIndex = data.indexOf("=");
		if (separatorIndex < 0) {
			throw new IllegalArgumentException("The data '" + data + "' is not conform, should be something like 'someKey=someValue'");
		}
		String valuePart = data.substring(separatorIndex+1, data.length()).trim();
		return valuePart;
	}
}
