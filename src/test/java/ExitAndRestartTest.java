/*
 * Checks that the Exit item (index 6 of the main menu) moves the game to state 15, ends the MIDlet
 * and leaves the host without it. It then checks that a new start in the same JVM reads back what
 * the first run saved before exit: sound off, a high score and an unlocked obstacle. The record
 * stores are files under a home directory that the test empties first, so nothing left by an
 * earlier run can make the checks pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * J8, and what a start reads of the record stores that the last run saved (J5, J13, J14, J15): the
 * MIDlet runs with MicroEmulator's file record stores, under a home of its own in target/.
 */
public class ExitAndRestartTest {

	/**
	 * Deletes a directory tree depth first; listFiles returns null for a plain file or a missing
	 * path, which ends the recursion there.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	@Test
	public void j08_exitWipesAndEndsTheMidletAndTheSavedDataHoldsAtTheNextStart() throws Exception {
		File home = new File("target/home");
		delete(home);
		// Set before the start so that the file record stores are created under the emptied
		// directory.
		System.setProperty("user.home", home.getAbsolutePath());
		GameHost.start("--rms", "file");
		JobsTest.game = GameHost.game();
		// Options, then fire turns the sound off (the toggle that JobsTest.j05 checks), then the
		// right soft key goes back to the menu.
		JobsTest.openMenuItem(2);
		GameHost.key(JobsTest.FIRE);
		GameHost.key(JobsTest.SOFT_RIGHT);
		Object model = GameHost.staticField("SpinFun", "model");
		// A score of 9500 sorts into the second row of the table, which the checks after the
		// restart read at index 1.
		GameHost.call(model, "addScore", "BEN", 9500, 1);
		GameHost.call(model, "saveScores");
		JobsTest.saveData("putInt", "obstacle7", 1);
		JobsTest.saveData("save");

		JobsTest.openMenuItem(6);
		assertEquals("the wipe", 15, GameHost.state());
		GameHost.waitFor("the MIDlet to end", new GameHost.Check() {
			public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != GameHost.midlet;
			}
		}, 10000);
		assertEquals(0xFFFFFF, GameHost.pixel(88, 150));
		assertNull("the host was told: it dropped the MIDlet", MIDletBridge.getMIDletContext(GameHost.midlet));

		Object first = GameHost.midlet;
		// The restart must give a new MIDlet object, so everything read after it comes from the
		// new start.
		assertNotSame(first, GameHost.restart("--rms", "file"));
		assertFalse("sound stays off", ((boolean[]) GameHost.staticField("SpinFun", "soundFlags"))[0]);
		assertEquals("BEN", ((String[]) GameHost.staticField("HighScores", "names"))[1]);
		assertEquals("9500", ((String[]) GameHost.staticField("HighScores", "scores"))[1]);
		assertEquals(1, ((int[]) GameHost.staticField("HighScores", "types"))[1]);
		assertEquals(1, JobsTest.saveData("getInt", "obstacle7"));
		assertEquals(0, JobsTest.saveData("getInt", "obstacle6"));
	}
}
