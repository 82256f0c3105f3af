package com.ralletor.warping.ui.util;

import com.ralletor.afw.log.Logger;
import com.ralletor.warping.dao.WarpHardEdge;
import com.ralletor.warping.dao.WarpMatrix;
import com.ralletor.warping.dao.WarpNode;
import com.ralletor.warping.ui.WarpConstants;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WarpFileConfiguratorUtil {
	
	static Logger logger = Logger.getInstanceFor(WarpFileConfiguratorUtil.class);

	/**
	 * Generate a configuration text (.txt) file to the hard drive with a 
	 * unique filename.
	 * 
	 * @param warpMatrix The matrix from which the configuration parameters can be retrieved.
	 */
	public static synchronized String generateTXTConfigFile(WarpMatrix warpMatrix) {
		// Passing null makes the overload create a timestamped file under the working directory.
		return WarpFileConfiguratorUtil.generateTXTConfigFile(warpMatrix, null);
	}

	/**
	 * Generate a configuration text (.txt) file to the hard drive with a 
	 * unique filename (if the 2nd parameter is <code>null</code>), 
	 * otherwise the configuration will be written to the given file.
	 * 
	 * @param warpMatrix The matrix from which the configuration parameters can be retrieved.
	 * @param fileToSave The file for writing the config to. If <code>null</code>, 
	 * a unique file will be created.
	 * @return The name of the given file, the canonical path of the generated file 
	 * or <code>null</code> if no file is written.
	 */
	public static synchronized String generateTXTConfigFile(WarpMatrix warpMatrix, 
			File fileToSave) {

		String fileName = null;
		
		if (warpMatrix == null) {
			throw new IllegalArgumentException("The warpMatrix should not be null.");
		}
		
		if (fileToSave != null) {
			// Only the bare name is returned here, while the generated branch returns a canonical
			// path.
			fileName = WarpFileConfiguratorUtil.writeToFile(warpMatrix, fileToSave) ? fileToSave.getName() : null;
			
		} else {
			try {
				// Retrieve the current directory
				String path = System.getProperty("user.dir");
				// mkdir creates only the last directory level, inside user.dir.
				File directoryToWrite = 
					new File(path + File.separator + "warping_configuration");
				if (!directoryToWrite.exists()) {
					logger.debug("Creating configuration directory '" 
							+ directoryToWrite + "'.");
					if (!directoryToWrite.mkdir()) {
						logger.error("Could not create configuration directory '" 
								+ directoryToWrite + "'.");
					}
				}
				// This is re-checked because mkdir can fail or the path can already exist as a
				// regular file. In either case null is returned.
				if (directoryToWrite.exists() && directoryToWrite.isDirectory()) {
					// The directory to write to has been created
					// Now generate a unique filename
					Calendar cal = Calendar.getInstance();
					// Fields are zero-padded and the hour is on the 24-hour clock. Example:
					// 21:05:03.042 on 7 March 2011 gives "20110307_21_05_03042".
					String uniqueFileSuffix = String.format("%1$tY%1$tm%1$td_%1$tH_%1$tM_%1$tS%1$tL", cal);
					File fileToWrite = 
						new File(directoryToWrite.getCanonicalPath() 
									+ File.separator 
									+ "WarpConfig-" + uniqueFileSuffix + ".txt");
					logger.debug("Creating configuration file '" 
							+ fileToWrite.getName() + "'.");
					
					fileName = WarpFileConfiguratorUtil.writeToFile(warpMatrix, fileToWrite) ? fileToWrite.getCanonicalPath() : null;
					logger.debug("Creation configuration file completed: " 
							+ fileToWrite.getCanonicalPath());
					
				} else {
					logger.debug("Something wrong with directory '" 
							+ directoryToWrite + "'.");
				}
				
			} catch (IOException e) {
				logger.error("Error while trying to create configuration file.", e);
				e.printStackTrace();
			}
		}
		return fileName;
	}
	
	/**
	 * Write the configuration to the given file.
	 * 
	 * @param warpMatrix The matrix from which the configuration parameters can be retrieved.
	 * @param fileToSaveTo The file to save.
	 * @return <code>false</code> if the configuration could not be written.
	 */
	private static boolean writeToFile(WarpMatrix warpMatrix, File fileToSaveTo) {
		try {
			FileWriter fileWriter = new FileWriter(fileToSaveTo);
			PrintWriter out = new PrintWriter(fileWriter);
			String data = WarpFileConfiguratorUtil.getConfiguration(warpMatrix);
			out.println(data);
			out.close();
			// PrintWriter keeps its own write errors, such as a full disk, to itself.
			return !out.checkError();
		} catch (IOException e) {
			logger.error("Error while trying to create configuration file.", e);
			return false;
		}
	}
	
	/**
	 * Creates a String containing the Warping configuration.
	 * 
	 * @param warpMatrix The matrix from which the configuration parameters can be retrieved.
	 * @return A String containing the Warping configuration parameters.
	 */
	private static String getConfiguration(WarpMatrix warpMatrix) {
		// Layout, one value per line: GDF, Gy (25 rows), Gx (33 columns), W0/H0 output size, W1/H1
		// input size, four reserved values, 25*33 = 825 node lines, vertical then horizontal hard
		// edges, then the optional cylindrical block.
		StringBuffer configuration = new StringBuffer();
		// GDF
		configuration.append("0");
		configuration.append("\n");
		// Gy
		configuration.append(WarpMatrix.MAX_ROWS);
		configuration.append("\n");
		// Gx
		configuration.append(WarpMatrix.MAX_COLS);
		configuration.append("\n");
		// W0
		configuration.append(warpMatrix.getOutputResolutionWidth()); 
		configuration.append("\n");
		// H0
		configuration.append(warpMatrix.getOutputResolutionHeight()); 
		configuration.append("\n");
		// W1
		configuration.append(warpMatrix.getInputResolutionWidth()); 
		configuration.append("\n");
		// H1
		configuration.append(warpMatrix.getInputResolutionHeight()); 
		configuration.append("\n");
		// reserved values
		configuration.append("1");
		configuration.append("\n");
		configuration.append("1");
		configuration.append("\n");
		configuration.append("1");
		configuration.append("\n");
		configuration.append("1");
		configuration.append("\n");
		
		WarpNode tmpNode = null;
		for (int row = 0; row < WarpMatrix.MAX_ROWS; row++) {
			for (int col = 0; col < WarpMatrix.MAX_COLS; col++) {
				tmpNode = warpMatrix.getWarpNode(row, col);
				// Node coordinates are ints, and ".000000" is appended as a literal.
				// readConfigFile truncates back to int, so a write/read round trip keeps the same
				// coordinates.
				configuration.append(tmpNode.getScreenX());
				configuration.append(".000000\t");
				configuration.append(tmpNode.getScreenY());
				configuration.append(".000000");
				configuration.append("\n");
			}
		}
		
		// vertical hard edges
		List<WarpHardEdge> edges = 
			warpMatrix.getWarpHardEdges(WarpConstants.HARD_EDGES_VERTICAL);
		WarpFileConfiguratorUtil.writeHardEdgeConfig(configuration, edges);
			
		// horizontal hard edges
		edges = warpMatrix.getWarpHardEdges(WarpConstants.HARD_EDGES_HORIZONTAL);
		WarpFileConfiguratorUtil.writeHardEdgeConfig(configuration, edges);
				
		writeCylindricalWarpConfig(configuration, warpMatrix);
		
		return configuration.toString();
	}
	
	/**
	 * Write the hard edge information (horizontal and vertical) to the 
	 * given configuration.
	 * 
	 * @param configuration The configuration to write to.
	 * @param edges The hard edge information to write to the configuration.
	 */
	private static synchronized void writeHardEdgeConfig(StringBuffer configuration,
			List<WarpHardEdge> edges) {

		String typeDescription;
		for (WarpHardEdge edge : edges) {
			// The same mapping that convertToHardEdge uses. Any other type aborts the whole
			// configuration build.
			if (edge.getTypeOfHardEdge() == WarpConstants.HARD_EDGES_HORIZONTAL) {
				typeDescription = "hardedge_horizontal";
			} else if (edge.getTypeOfHardEdge() == WarpConstants.HARD_EDGES_VERTICAL) {
				typeDescription = "hardedge_vertical";
			} else {
				throw new IllegalStateException("Unknown hard edge type '" 
						+ edge.getTypeOfHardEdge() + "'.");
			}
			configuration.append(typeDescription);
			configuration.append("=");
			configuration.append(edge.getCoordinate());
			configuration.append("\n");
		}
	}
	
	/**
	 * Write the cylindrical warp information to the given configuration.
	 * 
	 * @param configuration The configuration to write to.
	 * @param warpMatrix The matrix from which the configuration parameters can be retrieved.
	 */
	private static synchronized void writeCylindricalWarpConfig(StringBuffer configuration, 
			WarpMatrix warpMatrix) {
		
		// The cylindrical block is written only if indentation or gradient is non-zero. Reading a
		// file without it leaves the matrix's current cylindrical settings unchanged.
		if (!(warpMatrix.getCylindricalIndentation() == 0.0 
				&& warpMatrix.getCylindricalGradient() == 0.0)) {
			
			configuration.append("cylindrical_type");
			configuration.append("=");
			configuration.append(warpMatrix.getCylindricalType());
			configuration.append("\n");
			
			configuration.append("cylindrical_indentation");
			configuration.append("=");
			configuration.append(warpMatrix.getCylindricalIndentation());
			configuration.append("\n");
						
			configuration.append("cylindrical_gradient");
			configuration.append("=");
			configuration.append(warpMatrix.getCylindricalGradient());
			configuration.append("\n");
		}
	}
	
	/**
	 * Generate a configuration binary file. Not yet implemented.
	 * 
	 * @param warpMatrix The matrix from which the configuration parameters can be retrieved.
	 */
	public static synchronized void generateBinaryConfigFile(WarpMatrix warpMatrix) {

		throw new IllegalStateException("Not yet implemented.");
	}
	
	/**
	 * Read the given warping configuration file and fills the warpMatrix with its
	 * warping information.
	 * 
	 * @param fileToRead The .txt configuration file to read.
	 * @param warpMatrix The matrix to set with data retrieved from the configuration file.
	 */
	public static synchronized boolean readConfigFile(File fileToRead, 
			WarpMatrix warpMatrix) {
		
		// Initialise
		boolean fileIsOK = true;
		
		if (warpMatrix == null) {
			throw new IllegalArgumentException("The warpMatrix should not be null.");
		}
		
		if ((fileToRead == null) || (!fileToRead.exists())) {
			throw new IllegalArgumentException("The configuration file to read is null or does not exist.");
		}
		
		logger.debug("Reading configuration file '" + fileToRead.getName() + "'.");
		// Only the name suffix is checked here. The content is validated line by line below.
		if (!fileToRead.getName().endsWith(".txt")) {
			logger.error("The file '" + fileToRead.getName() 
					+ "' is not a Warping configuration file.");
			fileIsOK = false;
			
		} else {
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			
			try {
				fileReader = new FileReader(fileToRead);
				bufferedReader = new BufferedReader(fileReader);
				
				// The grid size matches the 25x33 nodes written by getConfiguration.
				Point[][] points = new Point[WarpMatrix.MAX_ROWS][WarpMatrix.MAX_COLS];
				List<WarpHardEdge> hardEdges = new ArrayList<WarpHardEdge>();
				
				// GDF
				String line = bufferedReader.readLine();
				logger.debug("GDF: '" + line + "'");
				// "0" and "1" are both accepted here, although getConfiguration always writes "0".
				if (line == null || !(line.equals("0") || line.equals("1"))) {
					logger.error("GDF value is incorrect.");
					fileIsOK = false;
				}
				
				if (fileIsOK) {
					// Gy
					line = bufferedReader.readLine();
					logger.debug("Gy: '" + line + "'");
					// Gy and Gx must match the fixed 25x33 grid exactly as text, so a value such
					// as "25.0" is rejected.
					if (line == null || !line.equals(Integer.toString(WarpMatrix.MAX_ROWS))) {
						logger.error("Gy value is incorrect.");
						fileIsOK = false;
					}
				}
				
				if (fileIsOK) {
					// Gx
					line = bufferedReader.readLine();
					logger.debug("Gx: '" + line + "'");
					if (line == null || !line.equals(Integer.toString(WarpMatrix.MAX_COLS))) {
						logger.error("Gx value is incorrect.");
						fileIsOK = false;
					}
				}
				
				int width0 = 0;
				int height0 = 0;
				int width1 = 0;
				int height1 = 0;
				if (fileIsOK) {
					// W0
					line = bufferedReader.readLine();
					width0 = Integer.valueOf(line);
					logger.debug("W0: '" + width0 + "'");
				}
				if (fileIsOK) {
					// H0
					line = bufferedReader.readLine();
					height0 = Integer.valueOf(line);
					logger.debug("H0: '" + height0 + "'");
				}
				if (fileIsOK) {
					// W1
					line = bufferedReader.readLine();
					width1 = Integer.valueOf(line);
					logger.debug("W1: '" + width1 + "'");
				}
				if (fileIsOK) {
					// H1
					line = bufferedReader.readLine();
					height1 = Integer.valueOf(line);
					logger.debug("H1: '" + height1 + "'");
				}
				
				// The four reserved values are read only to keep the line position and are never
				// validated.
				if (fileIsOK) {
					// reserved1
					line = bufferedReader.readLine();
					logger.debug("reserved1: '" + line + "'");
					// reserved2
					line = bufferedReader.readLine();
					logger.debug("reserved2: '" + line + "'");
					// reserved3
					line = bufferedReader.readLine();
					logger.debug("reserved3: '" + line + "'");
					// reserved4
					line = bufferedReader.readLine();
					logger.debug("reserved4: '" + line + "'");
				}
				
				// retrieve the warping data
				Point point;
				// Exactly 825 node lines are expected, in row-major order, and are read only after a
				// correct header. A missing or empty line makes convertToPoint throw
				// IllegalArgumentException, which refuses the file below.
				for (int row = 0; fileIsOK && row < WarpMatrix.MAX_ROWS; row++) {
					for (int col = 0; col < WarpMatrix.MAX_COLS; col++) {
						line = bufferedReader.readLine(); 
						// convert the string (containing two float values) 
						// to a Point
						point = convertToPoint(line);
						points[row][col] = point;
					}
				}
	
				// now we need to retrieve hard edge data, if available
				line = bufferedReader.readLine();
				// A file without the cylindrical block was saved without cylindrical warp.
				if (fileIsOK) {
					warpMatrix.setCylindricalParameters(null, 0.0, 0.0);
				}
				// Lines with an unknown prefix are skipped. Hard edges may appear in any order.
				// The cylindrical setters are applied as soon as they are read, only after a
				// correct header.
				while (fileIsOK && line != null) {
					if (line.startsWith("hardedge_horizontal") 
							|| line.startsWith("hardedge_vertical")) {
						logger.debug("Found HardEdge configuration");
						hardEdges.add(convertToHardEdge(line));
						
					} else if (line.startsWith("cylindrical_type")) {
						logger.debug("Found Cylindrical type configuration");
						warpMatrix.setCylindricalType(getParameter(line));
						
					} else if (line.startsWith("cylindrical_indentation")) {
						logger.debug("Found Cylindrical indentation configuration");
						String value = getParameter(line);
						warpMatrix.setCylindricalIndentation(Double.parseDouble(value));
						
					} else if (line.startsWith("cylindrical_gradient")) {
						logger.debug("Found Cylindrical gradient configuration");
						String value = getParameter(line);
						warpMatrix.setCylindricalGradient(Double.parseDouble(value));
						
					}
					
					// Now fetch the next line to continue the loop
					line = bufferedReader.readLine();
				} 
				
				//now, finally, after all data has been read
				//set all the data to the warpMatrix, if everything went well
				if (fileIsOK) {
					warpMatrix.setInputResolution(width0, height0);
					warpMatrix.setOutputResolution(width1, height1);
					for (int row = 0; row < WarpMatrix.MAX_ROWS; row++) {
						for (int col = 0; col < WarpMatrix.MAX_COLS; col++) {
							point = points[row][col];
							WarpNode node = warpMatrix.getWarpNode(row, col);
							node.setScreenX(point.x);
							node.setScreenY(point.y);
						}
					}
					
					// Edges from the file replace all existing hard edges instead of being merged
					// with them.
					warpMatrix.resetHardEdges();
					for (WarpHardEdge edge : hardEdges) {
						warpMatrix.addHardEdge(edge);
					}
				} else {
					logger.error("The file '" 
							+ fileToRead.getName() 
							+ "' is not a (correct) Warping configuration file.");
				}
				
			} catch (FileNotFoundException e) {
				logger.error("File is not found.", e);
				fileIsOK = false;
			} catch (IOException e) {
				logger.error("IOException.", e);
				fileIsOK = false;
			} catch (IllegalArgumentException e) {
				logger.error("The file '" + fileToRead.getName() + "' is not a (correct) Warping configuration file.", e);
				fileIsOK = false;
			} finally {
				// Closing either reader releases the same file handle. The second close is a
				// no-op.
				try {
					if (fileReader != null) {
						fileReader.close();
					}
					if (bufferedReader != null) {
						bufferedReader.close();
					}
				} catch (IOException e) {
					logger.error("Error while closing readers.");
				}
			}
		}
		return fileIsOK;
	}

	/**
	 * Convert the given Strings to a Point containing to int values. Two 
	 * float String values should be retrieved from the given line of data.
	 * Example data: 1080.000000 1000.000000 
	 * or: 6.0000000000e+001 3.4468086243e+001 
	 * 
	 * @param line The line containing the float Strings.
	 * @return The Point containing int values.
	 */
	private static Point convertToPoint(String line) {
		if (line == null || line.length() == 0) {
			throw new IllegalArgumentException("The data to convert should not be null or empty.");
			
		}
		Point nodePoint = null;
		// We retrieve two float values
		int separatorIndex = line.indexOf("\t");
		if (separatorIndex < 0) {
			separatorIndex = line.indexOf(" ");
		}
		if (separatorIndex < 0) {
			throw new IllegalArgumentException("The data '" + line 
					+ "' is not conform, should be something like '1080.000000 1000.000000'" 
					+ " or '6.0000000000e+001 3.4468086243e+001'");
		}
		String xPart = line.substring(0, separatorIndex);
		String yPart = line.substring(separatorIndex+1, line.length()).trim();
		// Because of some strange format, we need to remove
		// all spaces
		Float xValue = Float.valueOf(xPart);
		Float yValue = Float.valueOf(yPart);	
		// Now that both are containted in separate float values,
		// convert them to int values
		int x = xValue.intValue();
		int y = yValue.intValue();
		nodePoint = new Point(x, y);
		return nodePoint;
	}
	
	/**
	 * Convert the given hard edge data to WarpHardEdge object. 
	 * It is expected that one key-value pair is  retrieved from 
	 * the given line of data. Example data: hardedge_vertical=960 
	 * or: hardedge_horizontal=544
	 * 
	 * @param line The line containing the hard edge information.
	 * @return The WarpHardEdge object containing the hard edge information.
	 */
	private static WarpHardEdge convertToHardEdge(String line) {
		if (line == null || line.length() == 0) {
			throw new IllegalArgumentException("The data to convert should not be null or empty.");
			
		}
		WarpHardEdge hardEdge = null;
		// Split the key from the value
		int separatorIndex = line.indexOf("=");
		if (separatorIndex < 0) {
			throw new IllegalArgumentException("The data '" + line 
					+ "' is not conform, should be something like 'hardedge_vertical=960' " 
					+ "or 'hardedge_horizontal=544'.");
		}
		String keyPart = line.substring(0, separatorIndex);
		String valuePart = line.substring(separatorIndex+1, line.length()).trim();
		
		int typeOfHardEdge = WarpConstants.HARD_EDGES_HORIZONTAL;
		if (keyPart.equals("hardedge_vertical")) {
			typeOfHardEdge = WarpConstants.HARD_EDGES_VERTICAL;
		}
		
		hardEdge = new WarpHardEdge(typeOfHardEdge);
		hardEdge.setCoordinate(Integer.parseInt(valuePart));
		
		return hardEdge;
	}
	
	/**
	 * Get the typically configuration file value (only one attribute 
	 * expected) from cylindrical_type=1 or cylindrical_indentation=0.1.
	 * 
	 * @param data The data to retrieved the attribute's value from.
	 * @return The value of the attribute
	 */
	private static String getParameter(String data) {
		//now we expect cylindrical_type=int value
		//or cylindrical_indentation=double value
		//or cylindrical_gradient=double value
		int separatorIndex = data.indexOf("=");
		if (separatorIndex < 0) {
			throw new IllegalArgumentException("The data '" + data 
					+ "' is not conform, should be something like 'someKey=someValue'");
		}
		String valuePart = data.substring(separatorIndex+1, data.length()).trim();
		return valuePart;
	}
	
	/**
	 * Get the maximum Y value for the warping nodes in the WarpMatrix.
	 * The value is retrieved from the first row of nodes.
	 * 
	 * @param warpMatrix The matrix from which the maximum values can be retrieved.
	 * @return The maximum Y value for the warping nodes in the WarpMatrix.
	 */
	public static synchronized int getMaxYValue(WarpMatrix warpMatrix) {
		int maxValue = 0;
		WarpNode tmpNode;
		// Only row 0 is scanned. Because the result starts at 0, it is 0 when all Y values are
		// negative.
		for (int col = 0; col < WarpMatrix.MAX_COLS; col++) {
			tmpNode = warpMatrix.getWarpNode(0, col);
			if(tmpNode.getScreenY() > maxValue) {
				maxValue = tmpNode.getScreenY();
			}
		}
		return maxValue;
	}
	
	/**
	 * Get the maximum X value for the warping nodes in the WarpMatrix.
	 * The value is retrieved from the middle row of nodes, starting 
	 * from the left.
	 * 
	 * @param warpMatrix The matrix from which the maximum values can be retrieved.
	 * @return The maximum X value for the warping nodes in the WarpMatrix.
	 */
	public static synchronized int getMaxXValue(WarpMatrix warpMatrix) {
		int maxValue = 0;
		WarpNode tmpNode;
		// Returns the X of the node at row 13, column 0. No other node is compared.
		int middleRow = 13;
		tmpNode = warpMatrix.getWarpNode(middleRow, 0);
		maxValue = tmpNode.getScreenX();
		return maxValue;
	}
}
