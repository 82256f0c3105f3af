package com.ralletor.warping;

import org.junit.rules.TemporaryFolder;

/** A new empty folder as the working directory (user.dir) for each test, restored after it. */
public class FreshWorkingDirectory extends TemporaryFolder {

	private String previous;

	@Override
	protected void before() throws Throwable {
		super.before();
		previous = System.getProperty("user.dir");
		System.setProperty("user.dir", getRoot().getPath());
	}

	@Override
	protected void after() {
		System.setProperty("user.dir", previous);
		super.after();
	}
}
