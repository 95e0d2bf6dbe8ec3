/*
 * The game is started through Host with the sound left to the first prompt. The tests check what
 * loading left behind, that menu moves play a sound once sound is on, and that the exit prompt
 * ends the game loop. Name order matters, because the last test ends the game.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start with sound on, the menus' sounds, and the exit prompt, which ends the MIDlet and so
 * runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
	@Test
	public void a_startShowsLoadingSplashesAndSoundPrompt() throws Exception
	{
		Host.start();
		// the loading steps read the tables and the splash images came and went
		assertEquals(14, cGame.tmCount);
		assertEquals(21, cGame.pCount);
		// The splash images in slots 0 and 1 are released, while slot 2 stays loaded.
		assertNull(cGame.images[0]);
		assertNull(cGame.images[1]);
		assertNotNull(cGame.images[2]);
		assertEquals("the prompt opens on NO", 1, cGame.cursor);
		assertEquals(3, cGame.getNameCount());
		// The sound prompt opens on row 1, and UP moves to row 0, YES.
		Host.press(Host.UP);
		Host.waitForRow(0);
		Host.press(Host.FIRE);
		Host.waitForState(1);
		assertTrue("YES turns the sound on", cGame.flags[0]);
	}

	@Test
	public void b_menusPlaySoundsWhenSoundIsOn() throws Exception
	{
		Host.press(Host.DOWN);
		Host.waitForRow(1);
		Host.waitFor("the cursor sound", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.currentSong == 1;
			}
		});
		// With sound off, MenuTest finds this player null.
		assertNotNull(cGame.player);
	}

	@Test
	public void c_exitPromptNoGoesBackAndYesEndsTheMidlet() throws Exception
	{
		Host.press(Host.BACK);
		Host.waitForState(10);
		// Row 1 of the exit prompt returns to the main menu, and the prompt reopens on row 0, YES.
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitForState(1);
		Host.press(Host.BACK);
		Host.waitForState(10);
		assertEquals(0, cGame.cursor);
		Host.press(Host.FIRE);
		Host.waitFor("state -1 and the game loop's end", new Host.Condition()
		{
			public boolean holds()
			{
				if(cGame.state != -1)
				{
					return false;
				}
				// The wait ends only when state is -1 and no live thread has cGame.run on its
				// stack.
				for(StackTraceElement[] stack : Thread.getAllStackTraces().values())
				{
					for(StackTraceElement call : stack)
					{
						if(call.getClassName().equals("cGame") && call.getMethodName().equals("run"))
						{
							return false;
						}
					}
				}
				return true;
			}
		});
	}
}
