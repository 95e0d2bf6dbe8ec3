/*
 * Drives a league through Host's key presses against the running MIDlet, reading and sometimes
 * setting cGame's static fields to skip play. The tests run in name order and each starts where
 * the last one stopped. a_ creates the league and b_ plays and saves matchday 1. c_ reloads it
 * from the record store, and d_ forces the last matchday. e_ sorts a table it builds itself, and
 * f_ saves that table as a finished season and continues it.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A league: a new one, a matchday, continuing the saved league, and the season's end.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LeagueTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// Answering the sound prompt with DOWN, no music, leads to the main menu that every test
		// starts from.
		Host.startWithSound(false);
	}

	@Test
	public void a_aNewLeagueSetsTheTwentyTeamsAndAnEmptyTable() throws Exception
	{
		Host.playMenuRow(0);
		waitForLeagueMenu();
		// The cursor is on row 0 because only one row is offered when no league is saved.
		assertEquals("no league saved: one row", 0, cGame.cursor);
		Host.press(Host.FIRE);
		Host.waitForStep(1);
		// Three presses to the right choose team 3, which must then sit in slot 0.
		for(int step = 0; step < 3; step++)
		{
			Host.press(Host.RIGHT);
		}
		Host.press(Host.FIRE);
		Host.waitForStep(16);
		assertEquals(3, cGame.leagueTeams[0]);
		boolean[] seen = new boolean[20];
		for(int slot = 0; slot < 20; slot++)
		{
			// The seen array fails on any team number given to two slots, so all 20 teams appear
			// once each.
			assertFalse(seen[cGame.leagueTeams[slot]]);
			seen[cGame.leagueTeams[slot]] = true;
			assertArrayEquals(new byte[7], cGame.leagueTable[slot]);
		}
		// saveSlot counts the matchdays played, and none has been played yet.
		assertEquals(0, cGame.saveSlot);
	}

	@Test
	public void b_aMatchdayPlaysTheHumansFixtureRecordsAllTenSortsAndSaves() throws Exception
	{
		// round 1 pairs slot 0 at home with slot 19
		assertEquals(3, cGame.firstTeam);
		assertEquals(cGame.leagueTeams[19], cGame.secondTeam);
		assertEquals(0, cGame.humanSide);
		playTheMatch();
		byte home = cGame.goalsScored[1];
		byte away = cGame.goalsScored[0];
		Host.press(Host.FIRE);
		waitForTable();
		// the sides changed at half time
		assertEquals(home, cGame.leagueTable[0][4]);
		assertEquals(away, cGame.leagueTable[0][5]);
		// Each of the ten fixtures gives a win and a loss or two draws, so won equals lost and all
		// results add up to 20. For example, 7 wins, 7 losses and 6 draws give 3 * 7 + 6 = 27
		// points.
		int won = 0, drawn = 0, lost = 0, points = 0;
		for(int slot = 0; slot < 20; slot++)
		{
			assertEquals(1, cGame.leagueTable[slot][0]);
			won += cGame.leagueTable[slot][1];
			drawn += cGame.leagueTable[slot][2];
			lost += cGame.leagueTable[slot][3];
			points += cGame.leagueTable[slot][6];
		}
		assertEquals(won, lost);
		assertEquals(20, won + drawn + lost);
		assertEquals(3 * won + drawn, points);
		// standings maps places to slots, and points must never rise going down the table.
		for(int place = 1; place < 20; place++)
		{
			assertTrue(cGame.leagueTable[team(place - 1)][6] >= cGame.leagueTable[team(place)][6]);
		}
		assertEquals(1, cGame.saveSlot);
		byte[][] table = copy(cGame.leagueTable);
		// With the table cleared, initRecords can only rebuild it from the record store, so a
		// match proves the save.
		cGame.leagueTable = null;
		cGame.initRecords();
		for(int slot = 0; slot < 20; slot++)
		{
			assertArrayEquals(table[slot], cGame.leagueTable[slot]);
		}
	}

	@Test
	public void c_theSavedLeagueContinuesWithTheNextMatchday() throws Exception
	{
		Host.press(Host.FIRE);
		Host.waitForStep(16);
		byte[][] table = copy(cGame.leagueTable);
		byte[] teams = (byte[])cGame.leagueTeams.clone();
		// back to the main menu, and the league as a new start finds it: only in the store
		Host.press(Host.BACK);
		waitForLeagueMenu();
		Host.press(Host.BACK);
		Host.waitForState(1);
		// the match is freed: the options lead back to the main menu, not to a pause menu
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitForState(6);
		Host.press(Host.BACK);
		Host.waitForState(1);
		cGame.saveSlot = -1;
		cGame.leagueTeams = null;
		cGame.leagueTable = null;
		Host.playMenuRow(0);
		waitForLeagueMenu();
		// Row 1 exists only when a second row, the saved league, is offered.
		assertEquals("the saved league is offered", 1, cGame.cursor);
		Host.press(Host.FIRE);
		Host.waitForStep(16);
		assertEquals(1, cGame.saveSlot);
		assertArrayEquals(teams, cGame.leagueTeams);
		for(int slot = 0; slot < 20; slot++)
		{
			assertArrayEquals(table[slot], cGame.leagueTable[slot]);
		}
		// matchday 2 pairs slot 18 at home with slot 0
		assertEquals(cGame.leagueTeams[18], cGame.firstTeam);
		assertEquals(3, cGame.secondTeam);
		// Team 3 plays away this time, so the human controls side 1.
		assertEquals(1, cGame.humanSide);
	}

	@Test
	public void d_theSeasonEndsAfter38MatchdaysWithTheChampion() throws Exception
	{
		// Setting 37 makes this match the 38th and last.
		cGame.saveSlot = 37;
		playTheMatch();
		Host.press(Host.FIRE);
		waitForTable();
		assertEquals(38, cGame.saveSlot);
		Host.press(Host.FIRE);
		Host.waitForStep(18);
		// Step 18 names the team in place 0 as champion.
		assertEquals(cGame.getText(6, cGame.leagueTeams[team(0)], -1, -1), cGame.currentText);
		Host.press(Host.FIRE);
		Host.waitForState(1);
		Host.playMenuRow(0);
		waitForLeagueMenu();
		assertEquals(-1, cGame.saveSlot);
		// There is a single row, so DOWN leaves the cursor on row 0.
		Host.press(Host.DOWN);
		assertEquals("only a new league", 0, cGame.cursor);
	}

	@Test
	public void e_theTableOrdersByPointsGoalDifferenceGoalsAndName() throws Exception
	{
		cGame.leagueTeams = new byte[20];
		cGame.leagueTable = new byte[20][7];
		for(int slot = 0; slot < 20; slot++)
		{
			cGame.leagueTeams[slot] = (byte)slot;
		}
		// slot 5: most points; 9 and 2: level on points, 9 better on goal difference; 7 and 4:
		// level on both, 7 with more goals; 12 and 11 level on all: by name
		setRow(5, 10, 3, 3);
		setRow(9, 7, 6, 1);
		setRow(2, 7, 6, 2);
		setRow(7, 4, 5, 3);
		setRow(4, 4, 4, 2);
		setRow(12, 1, 1, 1);
		setRow(11, 1, 1, 1);
		cGame.sortStandings();
		int[] expected = {5, 9, 2, 7, 4};
		for(int place = 0; place < expected.length; place++)
		{
			assertEquals(expected[place], team(place));
		}
		// Place 5 is decided by the order of the two names, whatever getText returns.
		boolean mallorcaFirst = cGame.getText(6, 12, -1, -1).compareTo(cGame.getText(6, 11, -1, -1)) < 0;
		assertEquals(mallorcaFirst ? 12 : 11, team(5));
	}

	@Test
	public void f_aLeagueSavedAfterItsLastMatchdayEndsWithTheChampionWhenContinued() throws Exception
	{
		// as the final table saves it when the MIDlet is closed there, with e_'s table
		cGame.saveSlot = 38;
		// Records 1 to 6 are written as the final table would write them, with e_'s table and
		// saveSlot 38.
		for(int record = 1; record <= 6; record++)
		{
			cGame.saveRecord(record);
		}
		cGame.standings = null;
		Host.press(Host.BACK);
		Host.waitForState(1);
		Host.playMenuRow(0);
		waitForLeagueMenu();
		Host.press(Host.FIRE);
		// Waiting for either step lets a wrong outcome fail on the assertion below instead of
		// timing out.
		Host.waitFor("the next matchday or the champion", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.state == 11 && (cGame.matchStep == 16 || cGame.matchStep == 18) && cGame.stepCounter > 2;
			}
		});
		assertEquals(18, cGame.matchStep);
		// Slot 5, the one with the most points in e_, must be the champion.
		assertEquals(cGame.getText(6, cGame.leagueTeams[5], -1, -1), cGame.currentText);
		assertEquals(-1, cGame.saveSlot);
	}

	/**
	 * Column 6 holds points, 4 goals for and 5 goals against, and the other columns stay zero.
	 */
	private static void setRow(int slot, int points, int goalsFor, int goalsAgainst)
	{
		cGame.leagueTable[slot][6] = (byte)points;
		cGame.leagueTable[slot][4] = (byte)goalsFor;
		cGame.leagueTable[slot][5] = (byte)goalsAgainst;
	}

	private static int team(int place)
	{
		// standings holds Integer slot numbers in place order.
		return ((Integer)cGame.standings.elementAt(place)).intValue();
	}

	private static byte[][] copy(byte[][] table)
	{
		// Each row is cloned so that later writes to cGame.leagueTable leave the copy unchanged.
		byte[][] copy = new byte[table.length][];
		for(int row = 0; row < table.length; row++)
		{
			copy[row] = (byte[])table[row].clone();
		}
		return copy;
	}

	// from the matchday: the formation, the match, its last second
	private static void playTheMatch() throws Exception
	{
		Host.press(Host.FIRE);
		Host.waitForStep(2);
		Host.press(Host.FIRE);
		Host.waitForStep(8);
		// Leaving one second at 89:59 ends the match without playing it out.
		cGame.seconds = 59;
		cGame.minutes = 89;
		Host.waitForStep(12);
	}

	private static void waitForLeagueMenu() throws Exception
	{
		Host.waitFor("the league menu", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.state == 3 && cGame.stepCounter > 2;
			}
		});
	}

	private static void waitForTable() throws Exception
	{
		Host.waitFor("the table", new Host.Condition()
		{
			public boolean holds()
			{
				// Step 15 shows the table, and the counter check lets it settle before the test
				// reads it.
				return cGame.matchStep == 15 && cGame.stepCounter > 5;
			}
		});
	}
}
