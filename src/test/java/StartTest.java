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
		assertNull(cGame.images[0]);
		assertNull(cGame.images[1]);
		assertNotNull(cGame.images[2]);
		assertEquals("the prompt opens on NO", 1, cGame.cursorY2);
		assertEquals(3, cGame.getNameCount());
		Host.press(Host.UP);
		assertEquals(0, cGame.cursorY2);
		Host.press(Host.FIRE);
		Host.waitForState(1);
		assertTrue("YES turns the sound on", cGame.flags[0]);
	}

	@Test
	public void b_menusPlaySoundsWhenSoundIsOn() throws Exception
	{
		Host.press(Host.DOWN);
		assertEquals(1, cGame.cursorY2);
		assertEquals("the cursor sound", 1, cGame.currentSong);
		assertNotNull(cGame.player);
	}

	@Test
	public void c_exitPromptNoGoesBackAndYesEndsTheMidlet() throws Exception
	{
		Host.press(Host.BACK);
		Host.waitForState(10);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitForState(1);
		Host.press(Host.BACK);
		Host.waitForState(10);
		assertEquals(0, cGame.cursorY2);
		Host.press(Host.FIRE);
		assertEquals(-1, cGame.state);
		// the game loop has ended: the frame counter no longer turns
		Thread.sleep(200);
		int frame = cGame.frameToggle;
		for(int sample = 0; sample < 10; sample++)
		{
			Thread.sleep(30);
			assertEquals(frame, cGame.frameToggle);
		}
	}
}
