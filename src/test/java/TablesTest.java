/*
 * Each table is loaded and the shape of its entries is checked: tm gives each state's names, p
 * gives each team's squad, and c gives the rounds of fixtures. The readers build their results in
 * cGame's static fields, such as names, pCount and fixtures, which the tests read after each call.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The readers of tm.bin, p.bin and c.bin.
 */
public class TablesTest
{
	@Test
	public void everyStateHasItsNames() throws Exception
	{
		cGame.loadTmTable();
		int[] states = {0, 1, 2, 3, 6, 10};
		// These are the expected name counts for each of the states listed above.
		int[] counts = {3, 11, 7, 5, 9, 3};
		for(int index = 0; index < states.length; index++)
		{
			cGame.splitNames(cGame.readTmText(states[index]));
			assertEquals("state " + states[index], counts[index], cGame.getNameCount());
		}
		// an empty entry leaves no names, and kind 3 then reads ""
		cGame.splitNames(cGame.readTmText(12));
		assertNull(cGame.names);
		assertEquals("", cGame.getText(3, 12, 0, -1));
	}

	@Test
	public void everyTeamHasTenPlayersAndAKeeper() throws Exception
	{
		cGame.loadPTable();
		// pCount is one more than the number of rated teams.
		assertEquals(Texts.teamRatings.length + 1, cGame.pCount);
		for(int team = 0; team < Texts.teamRatings.length; team++)
		{
			String squad = cGame.replaceHashes(cGame.readPText(team));
			String[] players = squad.split("%");
			// Each squad has eleven entries, ten players and the keeper, each an upper-case name,
			// ';' and a rating 0.dd.
			assertEquals(11, players.length);
			for(int index = 0; index < players.length; index++)
			{
				assertTrue(players[index], players[index].matches("[A-ZÑ. ]+;0\\.\\d\\d"));
			}
		}
		// Each # becomes a %, and the trailing separator is dropped.
		assertEquals("a;1%b;2", cGame.replaceHashes("a;1#b;2#"));
		assertEquals("text after the last mark is dropped", "a", cGame.replaceHashes("a#b"));
	}

	@Test
	public void roundsPairEveryTeamOnceAndTheReturnLegsSwap() throws Exception
	{
		cGame.loadCTable();
		assertEquals(20, cGame.cCount);
		boolean[][] met = new boolean[20][20];
		// Rounds 0 to 18 are the first legs. 19 rounds of 10 pairs make 190 pairs, which is every
		// pair of 20 teams, and none may repeat.
		for(int round = 0; round < 19; round++)
		{
			boolean[] playing = new boolean[20];
			cGame.parseFixtures(cGame.readCText(round), round);
			byte[][] first = cGame.fixtures;
			for(int pair = 0; pair < 10; pair++)
			{
				int home = first[pair][0];
				int away = first[pair][1];
				assertFalse(playing[home] || playing[away]);
				playing[home] = playing[away] = true;
				assertFalse(met[home][away]);
				met[home][away] = met[away][home] = true;
				// The third column of every pair reads -1.
				assertEquals(-1, first[pair][2]);
			}
			// The same text read as round+19 gives the return leg, with home and away swapped.
			cGame.parseFixtures(cGame.readCText(round), round + 19);
			for(int pair = 0; pair < 10; pair++)
			{
				assertEquals(first[pair][0], cGame.fixtures[pair][1]);
				assertEquals(first[pair][1], cGame.fixtures[pair][0]);
			}
		}
	}
}
