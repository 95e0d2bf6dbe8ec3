import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as its host does, MicroEmulator with no window running the MIDlet Liga, and
 * feeds it key codes as the emulator's device sends them. The game's state is static, so each
 * test class runs in a JVM of its own (surefire's reuseForks=false).
 */
final class Host
{
	// key codes of the emulator's default device
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6, BACK = -7;

	private static boolean started;

	/** Starts the MIDlet and waits for the sound prompt of state 0. */
	static synchronized void start() throws Exception
	{
		if(started)
		{
			return;
		}
		started = true;
		Thread host = new Thread()
		{
			public void run()
			{
				Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "Liga"});
			}
		};
		host.setDaemon(true);
		host.start();
		waitFor("the sound prompt", new Condition()
		{
			public boolean holds()
			{
				return cGame.state == 0 && cGame.stepCounter > 7;
			}
		});
	}

	/** Starts the game and answers the sound prompt: the main menu follows. */
	static void startWithSound(boolean sound) throws Exception
	{
		start();
		press(sound ? UP : DOWN);
		press(FIRE);
		waitForState(1);
	}

	/** One key press as the emulator sends it, on the display's event thread between frames. It
	 * waits until the game can take a key, as the game queues one press at a time, and lets go once
	 * the game has taken it, however long a frame takes (the first sound). */
	static void press(int key) throws Exception
	{
		waitFor("the game to be ready for a key", new Condition()
		{
			public boolean holds()
			{
				return cGame.keyIndex < 0 || readsHeldKey();
			}
		});
		final boolean[] sent = new boolean[1];
		display().keyPressed(key);
		display().getDisplay().callSerially(new Runnable()
		{
			public void run()
			{
				sent[0] = true;
			}
		});
		waitFor("the key to be taken", new Condition()
		{
			public boolean holds()
			{
				return sent[0] && (cGame.keyIndex < 0 || cGame.lastKey == -10000);
			}
		});
		display().keyReleased(key);
	}

	/** A key held down until what it does is seen, as in play. */
	static void hold(int key, String what, Condition done) throws Exception
	{
		display().keyPressed(key);
		waitFor(what, done);
		display().keyReleased(key);
	}

	// in play and at a penalty the game reads the key held down, not the queue
	private static boolean readsHeldKey()
	{
		return cGame.state == 11 && (cGame.matchStep == 8 || cGame.matchStep == 13 || cGame.matchStep == 17);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(cGame.league).getDisplayAccess();
	}

	/** Waits for the row the cursor is on. */
	static void waitForRow(final int row) throws Exception
	{
		waitFor("row " + row, new Condition()
		{
			public boolean holds()
			{
				return cGame.cursor == row;
			}
		});
	}

	/** From the main menu to a friendly match in play, the human's team and the opponent picked
	 * by moving the cursor right that many times. */
	static void startFriendly(int first, int second) throws Exception
	{
		playMenuRow(1);
		waitForStep(1);
		pickTeams(first, second);
		waitForStep(2);
		press(FIRE);
		waitForStep(8);
	}

	/** From the main menu, the play menu's row: 0 the league, 1 a friendly, 2 penalties. */
	static void playMenuRow(int row) throws Exception
	{
		press(FIRE);
		waitForState(2);
		for(int step = 0; step < row; step++)
		{
			press(DOWN);
		}
		press(FIRE);
	}

	static void pickTeams(int first, int second) throws Exception
	{
		waitFor("the team choice", new Condition()
		{
			public boolean holds()
			{
				return cGame.matchStep == 1 && cGame.stepCounter > 1;
			}
		});
		for(int step = 0; step < first; step++)
		{
			press(RIGHT);
		}
		press(FIRE);
		for(int step = 0; step < second; step++)
		{
			press(RIGHT);
		}
		press(FIRE);
	}

	/** Waits for a step of the match screen, state 11. */
	static void waitForStep(final int step) throws Exception
	{
		waitFor("step " + step, new Condition()
		{
			public boolean holds()
			{
				return cGame.state == 11 && cGame.matchStep == step && cGame.stepCounter > 1;
			}
		});
	}

	static void waitForState(final int state) throws Exception
	{
		waitFor("state " + state, new Condition()
		{
			public boolean holds()
			{
				return cGame.state == state && cGame.stepCounter >= 1;
			}
		});
	}

	interface Condition
	{
		boolean holds();
	}

	/** Waits for what a test checks, with room for a slow first sound: on a new machine Java Sound
	 * first makes its soundbank, many seconds in which no frame runs. */
	static void waitFor(String what, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		while(!condition.holds())
		{
			if(System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what + "; state " + cGame.state + ", step " + cGame.matchStep + ", counter " + cGame.stepCounter);
			}
			Thread.sleep(20);
		}
	}
}
