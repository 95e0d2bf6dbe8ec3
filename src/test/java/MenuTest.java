/*
 * The menus are driven by keys sent through Host on one game started without sound, and each test
 * reads cGame's static fields. The main menu is state 1, and its rows 0 to 4 open the play menu
 * (2), options (6), help (5), about (9) and the exit prompt (10). The tests run in name order and
 * cover the main menu, the play and league menus, the options that switch sound and write a
 * setting, the help and about pages, an idle menu, and the key queue.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menus, with sound off until the options turn it on: every test starts and ends on the main
 * menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Host.startWithSound(false);
		// flags[0] is the sound switch, so it must be off after a start without sound.
		assertFalse(cGame.flags[0]);
	}

	@Test
	public void a_mainMenuCursorWrapsAndEachRowOpensItsScreen() throws Exception
	{
		// UP from row 0 wraps to the last row, 4, and DOWN wraps back to 0.
		Host.press(Host.UP);
		Host.waitForRow(4);
		Host.press(Host.DOWN);
		Host.waitForRow(0);
		int[] screens = {2, 6, 5, 9, 10};
		// The DOWN presses are counted from row 0, so each return to the main menu must leave its
		// cursor on row 0.
		for(int row = 0; row < 5; row++)
		{
			for(int step = 0; step < row; step++)
			{
				Host.press(Host.DOWN);
			}
			Host.press(Host.FIRE);
			Host.waitForState(screens[row]);
			Host.press(Host.BACK);
			Host.waitForState(1);
		}
		// BACK on the main menu opens the exit prompt, and BACK there returns to the menu without
		// ending the game.
		Host.press(Host.BACK);
		Host.waitForState(10);
		Host.press(Host.BACK);
		Host.waitForState(1);
		assertNull("nothing plays with sound off", cGame.player);
	}

	@Test
	public void b_playMenuAndLeagueMenuWithoutASavedLeague() throws Exception
	{
		Host.press(Host.FIRE);
		Host.waitForState(2);
		// The play menu has three rows, so UP from row 0 wraps to row 2.
		Host.press(Host.UP);
		Host.waitForRow(2);
		Host.press(Host.DOWN);
		Host.waitForRow(0);
		Host.press(Host.FIRE);
		Host.waitForState(3);
		Host.waitFor("the league menu", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.stepCounter > 2;
			}
		});
		// saveSlot -1 means no league is saved, so the league menu offers one row and DOWN leaves
		// the cursor on 0.
		assertEquals(-1, cGame.saveSlot);
		Host.press(Host.DOWN);
		assertEquals("one row only", 0, cGame.cursor);
		Host.press(Host.BACK);
		Host.waitForState(1);
	}

	@Test
	public void c_optionsToggleSoundAndSaveTheSecondSetting() throws Exception
	{
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitForState(6);
		// the first sound of the run may take the frame a while
		Host.press(Host.FIRE);
		Host.waitFor("sound on", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.flags[0];
			}
		});
		Host.press(Host.FIRE);
		Host.waitFor("sound off", new Host.Condition()
		{
			public boolean holds()
			{
				return !cGame.flags[0];
			}
		});
		assertTrue(cGame.musicEnabled);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		// The second row opens a prompt, state 8, whose cursor follows the setting: row 0 while
		// musicEnabled is true.
		Host.waitForState(8);
		assertEquals("the prompt opens on the current value", 0, cGame.cursor);
		// DOWN then FIRE takes row 1, which sets the setting to false and returns to the options.
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitForState(6);
		assertFalse(cGame.musicEnabled);
		// what was written is what the next start reads
		cGame.musicEnabled = true;
		cGame.initRecords();
		assertFalse(cGame.musicEnabled);
		Host.press(Host.BACK);
		Host.waitForState(1);
	}

	@Test
	public void d_helpAndAboutTurnTheirPagesAndLeaveAtTheEnd() throws Exception
	{
		// Rows 2 and 3 of the main menu open help (5) and about (9).
		int[] rows = {2, 3};
		int[] screens = {5, 9};
		for(int index = 0; index < 2; index++)
		{
			for(int step = 0; step < rows[index]; step++)
			{
				Host.press(Host.DOWN);
			}
			Host.press(Host.FIRE);
			Host.waitForState(screens[index]);
			// A page screen has one more name than it has pages.
			int pages = cGame.getNameCount() - 1;
			assertTrue(pages >= 2);
			if(screens[index] == 5)
			{
				// Each segment is two signed numbers separated by %, then $ and text, ending with
				// &.
				assertTrue("the first help page is laid out in segments", cGame.getText(3, 5, 1, -1).matches("(-?\\d+%-?\\d+\\$[^&]*&)+"));
			}
			// back stops at the first page
			Host.press(Host.UP);
			// On page 0 UP leaves the page where it is, so FIRE moves to page 1 and UP comes back
			// to 0.
			Host.press(Host.FIRE);
			Host.waitForRow(1);
			Host.press(Host.UP);
			Host.waitForRow(0);
			for(int page = 1; page < pages; page++)
			{
				Host.press(Host.FIRE);
				Host.waitForRow(page);
				assertEquals(screens[index], cGame.state);
			}
			// FIRE on the last page leaves for the main menu.
			Host.press(Host.FIRE);
			Host.waitForState(1);
		}
	}

	@Test
	public void e_anIdleMainMenuKeepsItsRowPastTheCallThatReplaysTheMusic() throws Exception
	{
		Host.press(Host.DOWN);
		Host.waitForRow(1);
		Host.waitFor("160 calls on the menu, or the counter run over", new Host.Condition()
		{
			public boolean holds()
			{
				// A negative counter means it has overflowed, which ends the wait and makes the
				// next assertion fail instead of hanging.
				return cGame.stepCounter > 160 || cGame.stepCounter < 0;
			}
		});
		assertTrue(cGame.stepCounter > 160);
		assertEquals(1, cGame.cursor);
		// the idle menu's first key only wakes it
		Host.press(Host.UP);
		Host.press(Host.UP);
		Host.waitForRow(0);
	}

	@Test
	public void f_aPressRightAfterTheKeysAreClearedIsTaken() throws Exception
	{
		final int[] taken = {0};
		// The block is queued on the display's event thread, so the clear, the press, the release
		// and the poll run one after another within a single call.
		Host.display().getDisplay().callSerially(new Runnable()
		{
			public void run()
			{
				cGame.clearKeys();
				cGame.instance.keyPressed(Host.DOWN);
				cGame.instance.keyReleased(Host.DOWN);
				taken[0] = cGame.pollKey();
			}
		});
		Host.waitFor("the press", new Host.Condition()
		{
			public boolean holds()
			{
				return taken[0] != 0;
			}
		});
		// The press is still taken even though it was released before the poll, and DOWN polls as
		// 6.
		assertEquals(6, taken[0]);
	}
}
