import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts SpinFun from the project's JAD in MicroEmulator's headless host, once per JVM, and stands
 * in for the phone's display: a thread paints the current canvas onto an offscreen image, and key
 * events go to the canvas's own handlers between two frames, as the display's event thread would.
 * The game's classes come from the emulator's loader, so they are reached by reflection.
 */
public class GameHost {
	public static final Object EVENTS = new Object();
	public static volatile MIDlet midlet;
	public static Image screen;
	/** The first exception that painting a frame threw, if any. */
	public static volatile Throwable paintError;

	/**
	 * The first call per JVM wins. Later calls return the running MIDlet and ignore their options,
	 * until restart clears it.
	 */
	public static synchronized MIDlet start(String... options) throws Exception {
		if (midlet != null)
			return midlet;
		String[] args = new String[options.length + 1];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "target/SpinFun.jad";
		Headless.main(args);
		midlet = MIDletBridge.getCurrentMIDlet();
		// A set screen means the display thread already runs from an earlier start, and a restart
		// keeps using it.
		if (screen == null)
			startDisplay();
		waitFor("main menu", new Check() {
			public boolean ok() throws Exception {
				return canvas() != null && canvas() == staticField("SpinFun", "gameScreen") && state() == 11;
			}
		}, 30000);
		return midlet;
	}

	/** Once the MIDlet has ended, starts it again in this JVM, as a user starts it again. */
	public static MIDlet restart(String... options) throws Exception {
		// Clearing midlet makes start launch again. The display thread idles until the new MIDlet
		// is set.
		midlet = null;
		return start(options);
	}

	private static void startDisplay() {
		screen = Image.createImage(176, 208);
		Thread display = new Thread() {
			public void run() {
				int painted = -1;
				while (true) {
					try {
						// one frame per pass of the game loop, as the display serves each repaint()
						if (midlet == null || MIDletBridge.getMIDletContext(midlet) == null) {
							Thread.sleep(40);
							continue;
						}
						Object game = staticField("SpinFun", "gameScreen");
						boolean playing = game != null && canvas() == game;
						// Off the game canvas there is no frame counter, so painted + 1 forces a
						// paint on every pass.
						int frame = playing ? (Integer) get(game, "frameCounter") : painted + 1;
						if (frame != painted) {
							paintFrame();
							painted = frame;
						}
						// It polls fast while playing so that no change of frameCounter goes
						// unpainted.
						Thread.sleep(playing ? 5 : 40);
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						// Only the first error is kept, so the @After check reports the cause and
						// not a later error that followed from it.
						if (paintError == null)
							paintError = e;
						e.printStackTrace();
					}
				}
			}
		};
		// As a daemon, the display thread does not keep the JVM alive after the tests end.
		display.setDaemon(true);
		display.start();
	}

	public static Displayable canvas() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Paints one frame of the current canvas, as the display does after repaint(). */
	public static void paintFrame() {
		// EVENTS keeps painting, key handlers and pixel reads from interleaving. That is how key
		// events land between two frames.
		synchronized (EVENTS) {
			Displayable d = canvas();
			if (d == null)
				return;
			Graphics g = screen.getGraphics();
			try {
				d.getClass().getMethod("paint", Graphics.class).invoke(d, g);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Presses and releases a key on the current canvas. */
	public static void key(int code) throws Exception {
		press(code);
		release(code);
	}

	public static void press(int code) throws Exception {
		synchronized (EVENTS) {
			call(canvas(), "keyPressed", code);
		}
		// the menus take the next key once 100 ms have passed and the game loop has seen it
		Thread.sleep(110);
		// The counter is read after the sleep, so both passes counted below come after the key.
		final int frame = (Integer) get(game(), "frameCounter");
		waitFor("two passes of the game loop", new Check() {
			public boolean ok() throws Exception {
				return (Integer) get(game(), "frameCounter") >= frame + 2;
			}
		}, 5000);
	}

	public static void release(int code) throws Exception {
		synchronized (EVENTS) {
			call(canvas(), "keyReleased", code);
		}
	}

	public static Class<?> type(String name) throws Exception {
		// Game classes have to come from the MIDlet's own loader. A forName on the test's loader
		// would not find the emulator's copies.
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	public static Object staticField(String cls, String name) throws Exception {
		return field(type(cls), name).get(null);
	}

	public static void setStatic(String cls, String name, Object value) throws Exception {
		field(type(cls), name).set(null, value);
	}

	public static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	public static Object call(Object target, String name, Object... args) throws Exception {
		// A Class target means a static method, which is invoked with a null receiver.
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target instanceof Class ? null : target, args);
				}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		// getDeclaredField sees only a class's own fields, so the superclasses are searched too.
		for (; c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	/** Waits until the game's state is one of the given ones. */
	public static void waitForState(final int... states) throws Exception {
		waitFor("state " + java.util.Arrays.toString(states), new Check() {
			public boolean ok() throws Exception {
				for (int s : states)
					if (state() == s)
						return true;
				return false;
			}
		}, 60000);
	}

	/** The colour of one pixel of the last painted frame. */
	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		synchronized (EVENTS) {
			screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		}
		// The alpha is masked off so that colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	public static void waitFor(String what, Check check, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	/** The canvas's current state (SpinGameCanvas.gameState). */
	public static int state() throws Exception {
		return (Integer) get(game(), "gameState");
	}

	public static Object game() throws Exception {
		return staticField("SpinFun", "gameScreen");
	}

}
