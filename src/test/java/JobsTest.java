/*
 * Drives SpinFun through GameHost by pressing the key codes the game reads, then reads the
 * canvas's fields and static fields by reflection to check each job's result. The tests run in
 * name order and share one MIDlet, so data that one test saves (the sound setting, high scores,
 * unlocks) is what later tests see. After each test the @After method returns to the main menu,
 * because openMenuItem and startLevel assert that they begin there. storedInt and unlockedKinds
 * read back what the record store and the level files hold, so the game's memory can be compared
 * with them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * One test a job of shared/JOBS.md (J8, which ends the MIDlet, is in ExitAndRestartTest), each through
 * the game as MicroEmulator runs it from the JAD, driven by the key codes the game reads.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
	/**
	 * The codes go straight to the canvas's keyPressed and keyReleased.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;
	/**
	 * Values of the canvas's gameState field; 11 is the main menu, where every test starts and
	 * ends.
	 */
	static final int MAIN_MENU = 11, SPIN = 101, FLIGHT = 102, END_MENU = 103, REPLAY = 104;
	static final int NAME_GRID = 201, HIGHSCORE_BANNER = 202, CONGRATULATIONS = -401;

	/**
	 * The game canvas that the helpers read. RulesTest and ExitAndRestartTest set it too, because
	 * these helpers use this field and not GameHost.game().
	 */
	static Object game;

	@BeforeClass
	public static void startGame() throws Exception {
		GameHost.start();
		game = GameHost.game();
	}

	/**
	 * Fails the test if the display thread caught an exception while painting. It then returns to
	 * the menu, so that one failed test does not leave the next test in the wrong state.
	 */
	@After
	public void noPaintErrorAndBackToTheMenu() throws Exception {
		assertNull("painting a frame threw", GameHost.paintError);
		if (GameHost.state() != MAIN_MENU)
			backToMenu();
	}

	/**
	 * Calls a static SaveData method by name. GameHost.call takes the first method with that name
	 * and argument count, so overloads with the same count are not told apart.
	 */
	static Object saveData(String method, Object... args) throws Exception {
		return GameHost.call(GameHost.type("SaveData"), method, args);
	}

	static Object player() throws Exception {
		return GameHost.get(game, "activeChar");
	}

	static Object level() throws Exception {
		return GameHost.get(game, "level");
	}

	/** Opens the main menu item at the given index with fire. */
	static void openMenuItem(int index) throws Exception {
		assertEquals(MAIN_MENU, GameHost.state());
		// The menu cycles through seven items, so seven presses reach any index; the bound also
		// stops the loop if menuIndex never matches.
		for (int i = 0; i < 7 && (Integer) GameHost.get(game, "menuIndex") != index; i++)
			GameHost.key(RIGHT);
		GameHost.key(FIRE);
	}

	/** Start, then the character at the given index of the character select, then fire. */
	static void startLevel(int character) throws Exception {
		openMenuItem(0);
		// There are three characters, so at most three presses down reach any of them.
		for (int i = 0; i < 3 && (Integer) GameHost.get(game, "selectedCharacter") != character; i++)
			GameHost.key(DOWN);
		GameHost.key(FIRE);
		GameHost.waitForState(SPIN);
	}

	/**
	 * Each LEFT press pumps the spin once before fire launches. The state can be checked at once
	 * because GameHost.key returns only after two passes of the game loop.
	 */
	static void launch(int pumps) throws Exception {
		for (int i = 0; i < pumps; i++)
			GameHost.key(LEFT);
		GameHost.key(FIRE);
		assertEquals(FLIGHT, GameHost.state());
	}

	/** From the end-of-run menu, the pause menu or a screen with a back key, back to the main menu. */
	static void backToMenu() throws Exception {
		int state = GameHost.state();
		// From spin or flight, the right soft key opens the pause menu. There, as in the end menu,
		// two presses down and fire choose Exit (j11 walks Back, Retry, Exit). On other screens
		// the right soft key goes back.
		if (state == SPIN || state == FLIGHT)
			GameHost.key(SOFT_RIGHT);
		if (state == SPIN || state == FLIGHT || state == END_MENU) {
			GameHost.key(DOWN);
			GameHost.key(DOWN);
			GameHost.key(FIRE);
		} else if (state != MAIN_MENU)
			GameHost.key(SOFT_RIGHT);
		assertEquals(MAIN_MENU, GameHost.state());
	}

	/**
	 * Joins the wrapped lines with '|' so a test can check where the wrap broke the text, such as
	 * "Spin Fun |" as the whole first line of About.
	 */
	static String wrappedText() throws Exception {
		StringBuffer text = new StringBuffer();
		for (Object line : (Object[]) GameHost.get(game, "wrappedLines"))
			text.append(line).append('|');
		return text.toString();
	}

	@Test
	public void j01_startShowsSplashesLoadsEverythingAndReachesTheMenuWithMusic() throws Exception {
		Object loading = GameHost.staticField("SpinFun", "menuCanvas");
		// The loading screen finished: its progress reached its total work.
		assertEquals(GameHost.get(loading, "totalWork"), GameHost.get(loading, "progress"));
		assertNull("the splashes were shown and dropped", GameHost.get(loading, "splash3"));
		Object sounds = GameHost.staticField("SpinFun", "sounds");
		assertNotNull("the title music started", GameHost.get(sounds, "currentPlayer"));
		assertEquals(MAIN_MENU, GameHost.state());
		// Paints now, so that the pixel read comes from the menu just checked.
		GameHost.paintFrame();
		assertEquals("the logo", 0xF0A020, GameHost.pixel(88, 20));
	}

	@Test
	public void j02_mainMenuCyclesTheSevenItemsAndFireOpensOne() throws Exception {
		String[] items = (String[]) GameHost.get(game, "menuItems");
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			seen.add(items[(Integer) GameHost.get(game, "menuIndex")]);
			// 54 and 52 are the MIDP codes of number keys 6 and 4. Seven presses of 6 visit every
			// item and wrap back to 0, and then 4 from index 0 wraps to 6 (Exit). RIGHT then wraps
			// to 0 before openMenuItem(5) goes on to Highscore.
			GameHost.key(54);
		}
		assertEquals(java.util.Arrays.asList("Start", "Instructions", "Options", "Obstacles", "About", "Highscore",
				"Exit"), seen);
		assertEquals(0, GameHost.get(game, "menuIndex"));
		GameHost.key(52);
		assertEquals(6, GameHost.get(game, "menuIndex"));
		GameHost.key(RIGHT);
		openMenuItem(5);
		assertEquals(19, GameHost.state());
		backToMenu();
	}

	@Test
	public void j03_instructionsAreWrappedAndScroll() throws Exception {
		openMenuItem(1);
		assertEquals(13, GameHost.state());
		String text = wrappedText();
		assertTrue(text, text.startsWith("Choose Giggles, Cuddles or |Toothy with up (2) and down |"));
		assertTrue("more below: the down arrow shows", ((boolean[]) GameHost.get(game, "scrollArrowFlags"))[1]);
		// A held key scrolls for as long as it is held. 400 ms down moves the text off the top.
		// The longer 800 ms up must bring the offset back to exactly 0, so scrolling up stops at
		// the top.
		GameHost.press(DOWN);
		Thread.sleep(400);
		GameHost.release(DOWN);
		assertTrue((Integer) GameHost.get(game, "scrollOffset") < 0);
		GameHost.press(UP);
		Thread.sleep(800);
		GameHost.release(UP);
		assertEquals(0, GameHost.get(game, "scrollOffset"));
		GameHost.key(SOFT_RIGHT);
		assertEquals(MAIN_MENU, GameHost.state());
	}

	@Test
	public void j04_aboutEndsWithTheVersionFromTheJad() throws Exception {
		openMenuItem(4);
		assertEquals(14, GameHost.state());
		assertTrue(wrappedText(), wrappedText().startsWith("Spin Fun |"));
		assertTrue(wrappedText(), wrappedText().contains("Version 1.0.0 |"));
		backToMenu();
	}

	@Test
	public void j05_optionsToggleSoundAndSaveIt() throws Exception {
		openMenuItem(2);
		assertEquals(20, GameHost.state());
		// flags is the static array itself, so it shows each toggle without being fetched again.
		boolean[] flags = (boolean[]) GameHost.staticField("SpinFun", "soundFlags");
		assertTrue(flags[0]);
		GameHost.key(FIRE);
		assertFalse(flags[0]);
		GameHost.key(SOFT_RIGHT);
		assertEquals(MAIN_MENU, GameHost.state());
		// The store keeps the opposite of the flag: 1 for sound off, 0 for sound on.
		assertEquals("saved as off", 1, storedInt("sound"));
		openMenuItem(2);
		GameHost.key(FIRE);
		assertTrue(flags[0]);
		GameHost.key(SOFT_RIGHT);
		assertEquals(0, storedInt("sound"));
	}

	/** Reads a value back from the record store, as SpinFun's constructor does at a start. */
	static int storedInt(String key) throws Exception {
		// Empties the in-memory lists so that load can take the values only from the record store,
		// reads one value, then puts back what memory held. Values that were put but not saved are
		// kept this way.
		Vector keys = (Vector) GameHost.staticField("SaveData", "keys");
		Vector values = (Vector) GameHost.staticField("SaveData", "values");
		Vector savedKeys = new Vector(keys), savedValues = new Vector(values);
		keys.removeAllElements();
		values.removeAllElements();
		assertEquals(true, saveData("load"));
		int stored = (Integer) saveData("getInt", key);
		keys.removeAllElements();
		values.removeAllElements();
		keys.addAll(savedKeys);
		values.addAll(savedValues);
		return stored;
	}

	@Test
	public void j06_obstacleListIsSortedByPointsAndScrolls() throws Exception {
		openMenuItem(3);
		assertEquals(17, GameHost.state());
		int[] points = (int[]) GameHost.get(game, "sortedObstacles");
		// Points must fall or stay equal from one entry to the next.
		for (int i = 1; i < points.length; i++)
			assertTrue(points[i - 1] >= points[i]);
		int[] order = (int[]) GameHost.get(game, "sortOrder");
		assertEquals("the talisman has the most points", 12, order[0]);
		GameHost.press(DOWN);
		Thread.sleep(600);
		GameHost.release(DOWN);
		assertTrue((Integer) GameHost.get(game, "scrollOffset") < 0);
		GameHost.paintFrame();
		backToMenu();
	}

	@Test
	public void j07_highscoreTableShowsTheDefaults() throws Exception {
		openMenuItem(5);
		assertEquals(19, GameHost.state());
		// These defaults hold because j07 runs before j13 adds a name to the table.
		String[] names = (String[]) GameHost.staticField("HighScores", "names");
		assertEquals("Flippy", names[0]);
		assertEquals("Splendid", names[9]);
		assertEquals("1000", ((String[]) GameHost.staticField("HighScores", "scores"))[9]);
		GameHost.paintFrame();
		backToMenu();
	}

	@Test
	public void j09_characterSelectLoadsThatCharactersLevel() throws Exception {
		openMenuItem(0);
		assertEquals(18, GameHost.state());
		// 56 is the MIDP code of number key 8. It moves the selection down one place, from Giggles
		// to Cuddles, whose level has index 1.
		GameHost.key(56);
		GameHost.key(FIRE);
		GameHost.waitForState(SPIN);
		assertEquals("cuddles", GameHost.get(player(), "name"));
		assertEquals(1, GameHost.get(level(), "levelIndex"));
		assertEquals("the loading bar was filled", 8, GameHost.get(game, "progressTicks"));
		Object backdrop = GameHost.get(level(), "backdrop");
		int[] rgb = new int[1];
		((javax.microedition.lcdui.Image[]) GameHost.get(backdrop, "images"))[0].getRGB(rgb, 0, 1, 0, 0, 1, 1);
		// The top-left pixel of the first backdrop image.
		assertEquals("bgPal2's backdrop colour", 0x88C8A8, rgb[0] & 0xFFFFFF);
		// The level must hold exactly the file's unlocked obstacles, in file order.
		assertEquals(unlockedKinds("lvl2.lvl.items"), kindsInLevel());
		backToMenu();
		openMenuItem(0);
		GameHost.key(FIRE);
		// Choosing the same character again skips the loading, so no ticks of the bar are counted.
		assertEquals("the same character is not loaded again", 0, GameHost.get(game, "progressTicks"));
		backToMenu();
	}

	/** The kinds of the level file's obstacles that are unlocked, in file order. */
	static List<Integer> unlockedKinds(String file) throws Exception {
		// The layout read here is a short count, then for each obstacle a kind byte and four more
		// bytes. readInt skips those four bytes; RulesTest reads them as two shorts, the first
		// being x plus 4000.
		DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources/res/" + file));
		List<Integer> kinds = new ArrayList<Integer>();
		for (int n = in.readShort(); n > 0; n--) {
			int kind = in.readByte();
			in.readInt();
			if ((Integer) saveData("getInt", "obstacle" + kind) == 1)
				kinds.add(kind);
		}
		in.close();
		return kinds;
	}

	static List<Integer> kindsInLevel() throws Exception {
		List<Integer> kinds = new ArrayList<Integer>();
		// Null slots are obstacles that the loader left out.
		for (Object item : (Object[]) GameHost.get(level(), "items"))
			if (item != null)
				kinds.add((Integer) GameHost.get(item, "type"));
		return kinds;
	}

	@Test
	public void j10_spinLaunchesAFlightThatHitsObstaclesAndEnds() throws Exception {
		// A seeded Random makes the flight take the same path on each run.
		GameHost.setStatic("SpinFun", "random", new Random(5));
		startLevel(0);
		// keyPressed is called directly while holding the event lock, so all twenty pumps arrive
		// without the waits of GameHost.key, and the spin must then be at 390.
		for (int i = 0; i < 20; i++)
			synchronized (GameHost.EVENTS) {
				GameHost.call(game, "keyPressed", LEFT);
			}
		assertEquals("the spin was pumped", 390, GameHost.get(game, "spinVelocity"));
		GameHost.paintFrame();
		assertEquals("the power badge fills in Giggles' colour", 0xFFC1C1, GameHost.pixel(120, 24));
		assertFalse("at full power it spits", ((Vector) GameHost.get(player(), "effects")).isEmpty());
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output goes to a buffer so that the test can look for "startVibra" in it. The
		// finally block restores the stream even when the wait times out.
		System.setOut(new PrintStream(log, true));
		try {
			// Holding EVENTS keeps the display thread from painting between these steps. The
			// velocity is set back to 390 before fire so the launch still has full power.
			synchronized (GameHost.EVENTS) {
				// full power, with the body at frame 0 when fire is pressed: a launch to the right
				GameHost.set(game, "spinAngle", 0);
				GameHost.set(game, "spinVelocity", 390 - 256);
				GameHost.paintFrame();
				assertEquals(0, GameHost.call(GameHost.get(player(), "bodySprite"), "getFrame"));
				GameHost.set(game, "spinVelocity", 390);
				GameHost.call(game, "keyPressed", FIRE);
			}
			assertEquals(FLIGHT, GameHost.state());
			assertEquals("to the right", -1, GameHost.get(player(), "direction"));
			GameHost.waitFor("the flight to end", new GameHost.Check() {
				public boolean ok() throws Exception {
					return GameHost.state() != FLIGHT;
				}
			}, 60000);
		} finally {
			System.setOut(out);
		}
		Object player = player();
		assertTrue((Boolean) GameHost.get(player, "finished"));
		assertEquals(0, GameHost.get(player, "horizVel"));
		// The flight began near position 90 and must end more than 500 units from it, in either
		// direction.
		assertTrue("it flew", Math.abs((Integer) GameHost.get(player, "pos") - 90) > 500);
		assertTrue("it scored", (Integer) GameHost.get(player, "rawScore") > 0);
		assertTrue("hits vibrate", log.toString().contains("startVibra"));
		finishRun();
	}

	/** Ends a finished run: confirms an empty name if the score made the table, acknowledges unlocks. */
	static void finishRun() throws Exception {
		// The banner appears only when the score made the table. Fire opens the name grid, the
		// cursor is put straight onto the confirming cell, and fire confirms the empty name. Each
		// Congratulations screen then takes one fire.
		if (GameHost.state() == HIGHSCORE_BANNER) {
			GameHost.key(FIRE);
			GameHost.set(game, "gridCursor", new int[] { 6, 3 });
			GameHost.key(FIRE);
		}
		while (GameHost.state() == CONGRATULATIONS)
			GameHost.key(FIRE);
		assertEquals(END_MENU, GameHost.state());
	}

	@Test
	public void j11_pauseOffersBackRetryAndExit() throws Exception {
		startLevel(0);
		GameHost.key(LEFT);
		GameHost.key(SOFT_RIGHT);
		assertTrue((Boolean) GameHost.get(game, "pauseShown"));
		GameHost.key(DOWN);
		GameHost.key(FIRE);
		assertFalse("Retry", (Boolean) GameHost.get(game, "pauseShown"));
		assertEquals(SPIN, GameHost.state());
		assertEquals(0, GameHost.get(game, "spinVelocity"));
		launch(10);
		// Called as the display would call it when the canvas is hidden. The 300 ms wait then
		// checks that the position holds while paused.
		GameHost.call(game, "hideNotify");
		assertTrue("hiding the canvas pauses", (Boolean) GameHost.get(game, "pauseShown"));
		Object pos = GameHost.get(player(), "pos");
		Thread.sleep(300);
		assertEquals("nothing moves while paused", pos, GameHost.get(player(), "pos"));
		// the host pauses and resumes the MIDlet as the window is iconified and restored
		Object sounds = GameHost.staticField("SpinFun", "sounds");
		MIDletBridge.getMIDletAccess(GameHost.midlet).pauseApp();
		MIDletBridge.getMIDletAccess(GameHost.midlet).startApp();
		Thread.sleep(300);
		// The same sounds object after pauseApp and startApp shows that resuming built no new game
		// objects.
		assertSame("resuming starts no second game", sounds, GameHost.staticField("SpinFun", "sounds"));
		GameHost.key(FIRE);
		assertFalse("Back", (Boolean) GameHost.get(game, "pauseShown"));
		assertEquals(FLIGHT, GameHost.state());
		GameHost.key(SOFT_RIGHT);
		GameHost.key(DOWN);
		GameHost.key(DOWN);
		GameHost.key(FIRE);
		assertEquals("Exit", MAIN_MENU, GameHost.state());
	}

	@Test
	public void j12_endMenuRetriesReplaysTheSameLaunchAndEnds() throws Exception {
		startLevel(0);
		launch(3);
		GameHost.waitForState(END_MENU, HIGHSCORE_BANNER, CONGRATULATIONS);
		finishRun();
		// Cloned because the static array may be refilled in place, and comparing that array with
		// itself would always pass.
		int[] start = ((int[]) GameHost.staticField("SpinFun", "launchPosition")).clone();
		int power = (Integer) GameHost.staticField("SpinFun", "launchPower");
		int seed = (Integer) GameHost.staticField("SpinFun", "runSeed");
		GameHost.key(UP);
		GameHost.key(UP);
		GameHost.key(DOWN);
		GameHost.key(FIRE);
		assertEquals("Replay", REPLAY, GameHost.state());
		assertArrayEquals(start, (int[]) GameHost.staticField("SpinFun", "launchPosition"));
		assertEquals(power, GameHost.staticField("SpinFun", "launchPower"));
		assertEquals(seed, GameHost.staticField("SpinFun", "runSeed"));
		// Polled because the R blinks and shows only on some frames; colour 0 is black.
		GameHost.waitFor("the blinking R", new GameHost.Check() {
			public boolean ok() throws Exception {
				return screenHas(0);
			}
		}, 5000);
		GameHost.waitForState(END_MENU, HIGHSCORE_BANNER, CONGRATULATIONS);
		finishRun();
		GameHost.key(UP);
		GameHost.key(FIRE);
		assertEquals("Retry", SPIN, GameHost.state());
		launch(0);
		GameHost.waitForState(END_MENU, HIGHSCORE_BANNER, CONGRATULATIONS);
		finishRun();
		backToMenu();
	}

	/** Launches on the given level and gives the run the given score, as hits would. */
	static void runScoring(int character, int score) throws Exception {
		startLevel(character);
		launch(0);
		// rawScore keeps score/10 above the low 8 bits. 6500 gives 650 << 8 = 166400, which j13
		// reads back as (166400 >> 8) * 10 = 6500; the units digit of a score is lost.
		GameHost.set(player(), "rawScore", (score / 10) << 8);
		GameHost.waitForState(END_MENU, HIGHSCORE_BANNER, CONGRATULATIONS);
	}

	@Test
	public void j13_aHighScoreTakesANameAndIsSaved() throws Exception {
		runScoring(0, 6500);
		assertEquals(HIGHSCORE_BANNER, GameHost.state());
		GameHost.key(FIRE);
		assertEquals(NAME_GRID, GameHost.state());
		GameHost.key(FIRE);
		GameHost.key(RIGHT);
		GameHost.key(FIRE);
		GameHost.key(UP);
		for (int i = 0; i < 3; i++)
			GameHost.key(RIGHT);
		GameHost.key(FIRE);
		assertEquals("A, B, then Z", "ABZ", GameHost.get(game, "typedName"));
		GameHost.key(RIGHT);
		GameHost.key(FIRE);
		assertEquals("the delete cell", "AB", GameHost.get(game, "typedName"));
		GameHost.key(RIGHT);
		GameHost.key(FIRE);
		assertEquals(END_MENU, GameHost.state());
		String[] names = (String[]) GameHost.staticField("HighScores", "names");
		String[] scores = (String[]) GameHost.staticField("HighScores", "scores");
		int score = ((Integer) GameHost.get(player(), "rawScore") >> 8) * 10;
		int at = java.util.Arrays.asList(names).indexOf("AB");
		// Also fails when indexOf finds no "AB" (-1), and it makes index at - 1 valid. The
		// neighbours must bracket the new score.
		assertTrue(at > 0);
		assertEquals("" + score, scores[at]);
		assertTrue(Integer.parseInt(scores[at - 1]) >= score && score >= Integer.parseInt(scores[at + 1]));
		// what a start reads: scramble the table, then let a new HighScores read the record store
		String[] saved = names.clone();
		names[at] = "?";
		// names is the static array fetched above, so the check passes only if the new HighScores
		// fills that same array from the record store.
		GameHost.type("HighScores").newInstance();
		assertArrayEquals(saved, names);
		backToMenu();
	}

	@Test
	public void j14_aScoreOverTheThresholdUnlocksAnObstacle() throws Exception {
		// Kind 6 must start locked, both in the store and in the loaded level.
		assertEquals(0, storedInt("obstacle6"));
		assertFalse(kindsInLevel().contains(6));
		// 12000 is over the 10000 that unlocks kind 6 on level 0 but not over the 15000 for kind
		// 0, which stays at 0 below.
		runScoring(0, 12000);
		GameHost.key(FIRE);
		GameHost.set(game, "gridCursor", new int[] { 6, 3 });
		GameHost.key(FIRE);
		assertEquals(CONGRATULATIONS, GameHost.state());
		assertEquals("Giggles' level over 10000: the croc", 6, GameHost.get(game, "obstacleIndex"));
		assertEquals(1, storedInt("obstacle6"));
		assertEquals(0, storedInt("obstacle0"));
		GameHost.paintFrame();
		assertTrue("the croc is shown", screenHas(0x3A8A3A));
		GameHost.key(FIRE);
		assertEquals(END_MENU, GameHost.state());
		GameHost.key(FIRE);
		assertTrue("the croc is in Giggles' level now", kindsInLevel().contains(6));
		// After fire on the end menu, the level's items must follow the store again, now with kind
		// 6.
		assertEquals(unlockedKinds("lvl1.lvl.items"), kindsInLevel());
		backToMenu();
	}

	/**
	 * Scans the whole 176 by 208 screen one pixel at a time, each read under the event lock, and
	 * stops at the first match.
	 */
	static boolean screenHas(int colour) {
		for (int y = 0; y < 208; y++)
			for (int x = 0; x < 176; x++)
				if (GameHost.pixel(x, y) == colour)
					return true;
		return false;
	}

	@Test
	public void j15_aSavedValueWithABadCheckByteReadsAsZero() throws Exception {
		saveData("putInt", "obstacle2", 1);
		byte[] value = (byte[]) saveData("getBytes", "obstacle2");
		// The test's name calls byte 4 of the saved value its check byte. A change there must make
		// the loaded value read as 0.
		value[4]++;
		saveData("save");
		assertEquals(0, storedInt("obstacle2"));
		// value is the array that SaveData holds, as shown by the first save loading 0, so taking
		// the change back and saving makes it load as 1 again.
		value[4]--;
		saveData("save");
		assertEquals(1, storedInt("obstacle2"));
	}
}
