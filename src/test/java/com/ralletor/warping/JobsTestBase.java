package com.ralletor.warping;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * What the job tests of both programs share: a fresh working directory and a time limit for each
 * test, the host's recording listener, and the driver that answers dialogs, closed after each test.
 */
public abstract class JobsTestBase {

	protected UiDriver driver;
	protected RecordingListener host = new RecordingListener();

	@Rule
	public FreshWorkingDirectory workDir = new FreshWorkingDirectory();
	@Rule
	public Timeout timeout = Timeout.seconds(90);

	@After
	public void tearDown() {
		if (driver != null) {
			driver.close();
		}
	}
}
