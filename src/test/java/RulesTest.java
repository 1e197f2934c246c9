/*
 * Checks single rules of SpinFun's classes by calling them by reflection in the running MIDlet:
 * save data checks, high score order and storage, language strings, unlock thresholds, level
 * loading, the PNG builder, the integer square root, bounces and character levels. It shares the
 * game canvas with the JobsTest helpers by setting JobsTest.game. Several tests leave saved
 * values, the high score table and the loaded level changed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, each through the game's own classes as the emulator loaded them. */
public class RulesTest {
	static Object game;

	@BeforeClass
	public static void startGame() throws Exception {
		GameHost.start();
		game = GameHost.game();
		JobsTest.game = game;
	}

	/**
	 * Calls a static ResourceLoader method by name and argument count.
	 */
	static Object loader(String method, Object... args) throws Exception {
		return GameHost.call(GameHost.type("ResourceLoader"), method, args);
	}

	@Test
	public void saveDataRoundTripsThroughTheRecordStoreAndItsCheckByteCatchesACorruptValue() throws Exception {
		JobsTest.saveData("putInt", "Score", -123456789);
		JobsTest.saveData("save");
		// Saved as "Score" and read as "score".
		assertEquals("keys are not case sensitive", -123456789, JobsTest.storedInt("score"));
		byte[] value = (byte[]) JobsTest.saveData("getBytes", "score");
		// Flipping one bit of a data byte, without saving, is enough for getInt to read 0, so the
		// check is made on each read.
		value[2] ^= 0x01;
		assertEquals(0, JobsTest.saveData("getInt", "score"));
	}

	@Test
	public void highScoresStayInOrderAndTheirRecordLayoutRoundTrips() throws Exception {
		Object model = GameHost.staticField("SpinFun", "model");
		String[] names = (String[]) GameHost.staticField("HighScores", "names");
		String[] scores = (String[]) GameHost.staticField("HighScores", "scores");
		int[] types = (int[]) GameHost.staticField("HighScores", "types");
		assertFalse((Boolean) GameHost.call(model, "isTopScore", 999));
		// A score equal to the lowest entry, 1000, qualifies, and 999 does not.
		assertTrue("equal to the last one is enough", (Boolean) GameHost.call(model, "isTopScore", 1000));
		GameHost.call(model, "addScore", "ABCDEFG", 5050, 2);
		GameHost.call(model, "addScore", "TOP", 10010, 1);
		assertEquals("TOP", names[0]);
		assertEquals("ABCDEFG", names[6]);
		assertEquals("5050", scores[6]);
		assertEquals(2, types[6]);
		// Two new entries push the lowest two out of the ten rows, so 3000 becomes the last score.
		assertEquals("the lowest two dropped out", "3000", scores[9]);
		GameHost.call(model, "saveScores");
		String[] savedNames = names.clone(), savedScores = scores.clone();
		int[] savedTypes = types.clone();
		// Clears the static arrays in place, so that only the record store can refill them when a
		// new HighScores is made.
		for (int i = 0; i < 10; i++) {
			names[i] = "";
			scores[i] = "0";
			types[i] = 0;
		}
		GameHost.type("HighScores").newInstance();
		assertArrayEquals(savedNames, names);
		assertArrayEquals(savedScores, scores);
		assertArrayEquals(savedTypes, types);
	}

	@Test
	public void languageStripsTheQuotesAndTurnsEscapedLineBreaksIntoNewlines() throws Exception {
		Vector keys = (Vector) GameHost.staticField("Language", "keys");
		// Counts the keys loaded from the language file.
		assertEquals("every line of the UTF-16 file behind its byte-order mark", 26, keys.size());
		assertEquals("Back", keys.elementAt(0));
		Object language = GameHost.type("Language");
		assertEquals("New obstacle unlocked!", GameHost.call(language, "getString", "Unlocked"));
		String about = (String) GameHost.call(language, "getString", "MenuAboutText");
		assertTrue(about.startsWith("Spin Fun\nA Happy Tree Friends game"));
		assertFalse(about.contains("\\") || about.contains("\"") || about.contains("\r"));
		assertEquals("an unknown key reads as itself", "Nothing", GameHost.call(language, "getString", "Nothing"));
	}

	/** What checkUnlock unlocks for a score on a level, starting with nothing unlocked. */
	static List<Integer> unlocks(int levelIndex, int score) throws Exception {
		// Locks every kind that a level can unlock, so that each case starts from nothing.
		for (int kind : new int[] { 0, 2, 6, 7, 8, 9, 12 })
			JobsTest.saveData("putInt", "obstacle" + kind, 0);
		GameHost.set(JobsTest.level(), "levelIndex", levelIndex);
		List<Integer> unlocked = new ArrayList<Integer>();
		synchronized (GameHost.EVENTS) {
			// Each true from checkUnlock unlocks one obstacle, recorded from obstacleIndex. The
			// loop stops at the first false, and the canvas is then put back in the main menu
			// state.
			while ((Boolean) GameHost.call(game, "checkUnlock", score))
				unlocked.add((Integer) GameHost.get(game, "obstacleIndex"));
			GameHost.set(game, "gameState", 11);
		}
		return unlocked;
	}

	@Test
	public void eachLevelUnlocksItsObstaclesOverItsThresholdsAndAnyLevelTheTalisman() throws Exception {
		// Thresholds are strict: 10000 on level 0 unlocks nothing and 10001 unlocks kind 6. Over
		// 15000 adds kind 0, and level 1 gives 7 and then 2. Level 2 gives 9 over 15000 and 8 over
		// 20000. Over 35000 any level adds kind 12.
		assertEquals(list(), unlocks(0, 10000));
		assertEquals(list(6), unlocks(0, 10001));
		assertEquals(list(6, 0), unlocks(0, 15001));
		assertEquals(list(7), unlocks(1, 10001));
		assertEquals(list(7, 2), unlocks(1, 15001));
		assertEquals(list(), unlocks(2, 15000));
		assertEquals(list(9), unlocks(2, 15001));
		assertEquals(list(9, 8), unlocks(2, 20001));
		assertEquals(list(9, 8, 12), unlocks(2, 35001));
		assertEquals(list(6, 0, 12), unlocks(0, 35001));
		assertEquals("saved", 1, JobsTest.storedInt("obstacle12"));
	}

	static List<Integer> list(Integer... values) {
		return java.util.Arrays.asList(values);
	}

	@Test
	public void theLevelLoaderKeepsOnlyUnlockedKindsAtTheirPlaces() throws Exception {
		for (int kind = 0; kind < 15; kind++)
			JobsTest.saveData("putInt", "obstacle" + kind, kind == 11 ? 1 : 0);
		Object level = JobsTest.level();
		loader("loadObstacles", null, "lvl1.lvl.items");
		Object[] items = (Object[]) GameHost.get(level, "items");
		java.io.DataInputStream in = new java.io.DataInputStream(
				new java.io.FileInputStream("src/main/resources/res/lvl1.lvl.items"));
		int count = in.readShort();
		assertEquals("room for the leveler's arrows and the talisman's rain", count + 6 + 20, items.length);
		int spikeballs = 0;
		for (int i = 0; i < count; i++) {
			// x is stored in the file plus 4000, and the loaded item must carry it without the
			// 4000.
			int kind = in.readByte(), x = in.readShort() - 4000;
			in.readShort();
			if (kind == 11) {
				spikeballs++;
				assertEquals(11, GameHost.get(items[i], "type"));
				assertEquals(x, GameHost.get(items[i], "x"));
			} else
				assertEquals(null, items[i]);
		}
		in.close();
		assertTrue(spikeballs > 0);
	}

	@Test
	public void thePngBuilderMakesAnImageOfTheAskedSizeAndScalesDown() throws Exception {
		// Three RGB palette entries: black, red and green.
		byte[] palette = { 0, 0, 0, (byte) 0xFF, 0, 0, 0, (byte) 0xFF, 0 };
		byte[] pixels = { 1, 2, 0, 2, 1, 1 };
		// Palette indices 1, 2, 0 in the first row map to red, green and transparent, because true
		// makes index 0 transparent.
		Image image = (Image) loader("createPngImage", 3, 2, pixels, palette, true, 3, 2);
		assertEquals(3, image.getWidth());
		assertEquals(2, image.getHeight());
		int[] rgb = new int[6];
		image.getRGB(rgb, 0, 3, 0, 0, 3, 2);
		assertEquals(0xFFFF0000, rgb[0]);
		assertEquals(0xFF00FF00, rgb[1]);
		assertEquals("index 0 is transparent", 0, rgb[2] >>> 24);
		// A 4 by 2 source drawn at 2 by 1 takes every other pixel: source row {1, 2, 2, 1} keeps
		// indices 1 and 2, which are red and green.
		Image half = (Image) loader("createPngImage", 2, 1, new byte[] { 1, 2, 2, 1, 2, 2, 2, 2 }, palette, false, 4,
				2);
		assertEquals(2, half.getWidth());
		int[] row = new int[2];
		half.getRGB(row, 0, 2, 0, 0, 2, 1);
		assertArrayEquals("every other pixel", new int[] { 0xFFFF0000, 0xFF00FF00 }, row);
	}

	@Test
	public void isqrtIsTheFloorOfTheSquareRoot() throws Exception {
		long[] values = { 0, 1, 2, 3, 4, 24, 25, 2048, 1000000, 4294967295L };
		// Floors, such as 2048 giving 45, because 45 * 45 = 2025 and 46 * 46 = 2116. 4294967295
		// gives 65535 because 65536 squared is 2 to the 32nd.
		long[] roots = { 0, 1, 1, 1, 2, 4, 5, 45, 1000, 65535 };
		for (int i = 0; i < values.length; i++)
			assertEquals("isqrt(" + values[i] + ")", roots[i], loader("isqrt", values[i]));
	}

	@Test
	public void eachBounceRelaunchesWithAThirdLessPowerUntilTheFlightStops() throws Exception {
		Object motion = GameHost.type("SpinMotion").newInstance();
		// The flight's height must never pass this line.
		int ground = (Integer) GameHost.get(JobsTest.level(), "groundY") + 70;
		GameHost.call(motion, "launch", 90, 143, 292, 115);
		List<Integer> powers = new ArrayList<Integer>();
		powers.add(292);
		for (int frame = 0; frame < 2000 && (Integer) GameHost.get(motion, "horizVel") != 0; frame++) {
			GameHost.call(motion, "update");
			assertTrue((Integer) GameHost.get(motion, "height") <= ground);
			int power = (Integer) GameHost.get(motion, "power");
			if (power != powers.get(powers.size() - 1))
				powers.add(power);
		}
		assertEquals("it came to rest", 0, GameHost.get(motion, "horizVel"));
		assertTrue((Boolean) GameHost.get(motion, "landed"));
		assertTrue("it bounced", powers.size() > 3);
		for (int i = 1; i < powers.size(); i++)
			assertEquals(powers.get(i - 1) - powers.get(i - 1) / 3, (int) powers.get(i));
		assertTrue("it flew left", (Integer) GameHost.get(motion, "pos") < 90 - 1000);
	}

	@Test
	public void theCharacterLevelsUpPast150And600And950Points() throws Exception {
		Object giggles = GameHost.get(game, "gigglesChar");
		int[] points = { 150, 151, 600, 601, 950, 951 };
		int[] expected = { 0, 1, 1, 2, 2, 3 };
		// Each case zeroes the raw score and horizontal speed and puts the points, shifted left 8,
		// in vertVel. One addScore call must then leave the level at 0 for 150, 1 for 151, 2 for
		// 601 and 3 for 951.
		for (int i = 0; i < points.length; i++) {
			GameHost.set(giggles, "rawScore", 0);
			GameHost.set(giggles, "horizVel", 0);
			GameHost.set(giggles, "vertVel", points[i] << 8);
			GameHost.call(giggles, "addScore", 1);
			assertEquals(points[i] + " points", expected[i], GameHost.get(giggles, "level"));
		}
		Object[] fly = (Object[]) GameHost.get(giggles, "flyFrames");
		Object hitbox = GameHost.get(giggles, "physics");
		// Having reached level 3, the hit box must be half as wide as fly frame 3.
		assertEquals("the hit box follows the level's fly frames", (Integer) GameHost.get(fly[3], "width") / 2,
				GameHost.get(hitbox, "width"));
	}
}
