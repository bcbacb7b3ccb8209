/*
 * Runs the recorder_v02 sketch as a child JVM in a temporary sketch folder, with a generated
 * config, and checks its exit code, final output and saved recording. Each test calls start first,
 * which sets the dir and sketch fields that end and the file checks then use. Interactive tests
 * call robot(), which waits for the red dot at screen centre before sending keys or clicks.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class recorder_v02Test {

	File dir;
	Process sketch;

	// Starts the sketch in a child JVM, in a new sketch folder holding the given data/sregconfig.xml.
	void start(String config) throws Exception {
		dir = Files.createTempDirectory("sketch").toFile();
		new File(dir, "data").mkdir();
		if (config != null)
			Files.write(new File(dir, "data/sregconfig.xml").toPath(), config.getBytes());
		// The child JVM reuses the test classpath and runs inside the sketch folder, and stderr is
		// merged so end() sees all output.
		sketch = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "recorder_v02")
				.directory(dir).redirectErrorStream(true).start();
	}

	/**
	 * Width, height, rate and breakmouse stay fixed, and only the time limit, output file and
	 * break characters vary per test.
	 */
	String config(int maxtime, String outfile, String breakchars) {
		return "<sregconfig><width>400</width><height>300</height><bg>FFFFFF</bg><target>FFFF0000</target>"
				+ "<textcolor>FF000000</textcolor><textsize>20</textsize><message>hi</message><outfile>" + outfile
				+ "</outfile><maxtime>" + maxtime + "</maxtime><rate>5</rate><breakchars>" + breakchars
				+ "</breakchars><breakmouse>false</breakmouse></sregconfig>";
	}

	/**
	 * The process is read only after it exits, so readAllBytes returns the complete output.
	 */
	String end(int code) throws Exception {
		assertTrue(sketch.waitFor(30, TimeUnit.SECONDS));
		assertEquals(code, sketch.exitValue());
		return new String(sketch.getInputStream().readAllBytes());
	}

	// Waits until the target dot, at the middle of the screen, is drawn.
	Robot robot() throws Exception {
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int x = screen.width / 2, y = screen.height / 2;
		// Polls up to 300 times at 100 ms, about 30 seconds, before the assertion below fails.
		for (int i = 0; i < 300 && !robot.getPixelColor(x, y).equals(Color.RED); i++)
			Thread.sleep(100);
		assertEquals(Color.RED, robot.getPixelColor(x, y));
		// Moves the pointer onto the dot so clicks land on it and its position can be read back.
		robot.mouseMove(x, y);
		return robot;
	}

	void type(Robot robot, int key) {
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	void click(Robot robot) {
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	@Test
	public void timeLimitEndsAndSavesRecording() throws Exception {
		start(config(20, "out.wav", ""));
		assertTrue(end(0).endsWith("TIMESTOP"));
		assertTrue(new File(dir, "out.wav").length() > 1000);
	}

	@Test
	public void onlyBreakKeyEnds() throws Exception {
		start(config(0, "", "q"));
		Robot robot = robot();
		type(robot, KeyEvent.VK_ESCAPE);
		type(robot, KeyEvent.VK_A);
		click(robot);
		// Still running after one second shows that Escape, A and a click did not end it.
		assertFalse(sketch.waitFor(1, TimeUnit.SECONDS));
		type(robot, KeyEvent.VK_Q);
		// 113 is the character code of q, and the empty outfile makes the sketch save to
		// myrecording.wav.
		assertTrue(end(0).endsWith("KEY113STOP"));
		assertTrue(new File(dir, "myrecording.wav").exists());
	}

	@Test
	public void clickEndsWhenNothingElseWould() throws Exception {
		// Changes bg to 0, and no break keys or time limit leave the click as the only exit.
		start(config(0, "", "").replace("FFFFFF", "0"));
		Robot robot = robot();
		Point dot = MouseInfo.getPointerInfo().getLocation();
		assertEquals(new Color(30, 191, 239), robot.getPixelColor(dot.x, dot.y + 50));
		click(robot);
		assertTrue(end(0).endsWith("STOP"));
	}

	@Test
	public void configErrorsExit() throws Exception {
		start(null);
		assertTrue(end(1).contains("Where is my sregconfig.xml file?"));
		// A truncated root element must fail parsing with exit code 2.
		start("<sregconfig>");
		assertTrue(end(2).contains("error parsing config.xml:"));
	}
}
