/*
 * League and settings fields are filled with known values, written as records 1 to 6 by
 * saveRecord, cleared, and read back by initRecords. The two tests carry no fixed order, and each
 * sets the fields it checks before saving.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The record store: records 1 to 6 written by saveRecord and read back by initRecords, and the
 * league menu's second row once a league is saved.
 */
public class StoreTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Host.startWithSound(false);
	}

	private static void save() throws Exception
	{
		for(int record = 1; record <= 6; record++)
		{
			cGame.saveRecord(record);
		}
	}

	@Test
	public void aSavedLeagueIsReadBackWholeAndOffersTheSecondRow() throws Exception
	{
		cGame.musicEnabled = false;
		cGame.saveSlot = 7;
		cGame.leagueTeams = new byte[20];
		cGame.leagueTable = new byte[20][7];
		for(int team = 0; team < 20; team++)
		{
			// The team order is reversed, 19 down to 0.
			cGame.leagueTeams[team] = (byte)(19 - team);
			for(int column = 0; column < 7; column++)
			{
				// team*7+column-20 gives a different value in each cell, from -20 to 119, so it
				// fits a byte. For example, team 19, column 6 gives 133+6-20=119.
				cGame.leagueTable[team][column] = (byte)(team * 7 + column - 20);
			}
		}
		byte[] teams = cGame.leagueTeams;
		byte[][] table = cGame.leagueTable;
		// The fields are cleared before reading, so matching contents show that initRecords
		// rebuilt the arrays from the store.
		save();
		cGame.musicEnabled = true;
		cGame.saveSlot = -1;
		cGame.leagueTeams = null;
		cGame.leagueTable = null;
		cGame.initRecords();
		assertFalse(cGame.musicEnabled);
		assertEquals(7, cGame.saveSlot);
		assertArrayEquals(teams, cGame.leagueTeams);
		for(int team = 0; team < 20; team++)
		{
			assertArrayEquals(table[team], cGame.leagueTable[team]);
		}

		Host.playMenuRow(0);
		Host.waitFor("the league menu", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.state == 3 && cGame.stepCounter > 2;
			}
		});
		// With a saved league the menu has two rows, opens on row 1, and DOWN wraps to 0 and then
		// to 1.
		assertEquals("the saved league is offered first", 1, cGame.cursor);
		Host.press(Host.DOWN);
		Host.waitForRow(0);
		Host.press(Host.DOWN);
		Host.waitForRow(1);
		Host.press(Host.BACK);
		Host.waitForState(1);
	}

	@Test
	public void withoutASavedLeagueOnlyTheSettingsAreWritten() throws Exception
	{
		cGame.musicEnabled = true;
		cGame.saveSlot = -1;
		save();
		// leagueTeams is cleared after the save, so its staying null shows that nothing was read
		// back for the league.
		cGame.leagueTeams = null;
		cGame.musicEnabled = false;
		cGame.initRecords();
		assertTrue(cGame.musicEnabled);
		assertEquals(-1, cGame.saveSlot);
		assertNull(cGame.leagueTeams);
	}
}
