// Stand-in for the maker's shared library (com.ralletor.util.lang.HostInfo), which can't be had.
package com.ralletor.util.lang;

public class HostInfo {

	public static boolean isWindowsOS() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
