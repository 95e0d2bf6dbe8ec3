/*
 * Penalties are staged by hand in one game started with sound: foulInArea pauses the game, places
 * a holder and a tackler, and runs the tackler's update directly before resuming. The helpers wait
 * on cGame.matchStep: 13 is a penalty kick, 17 the shoot-out prompt, 12 the result and 8 open
 * play. The tests run in name order and share the match that test a starts, until c returns to the
 * main menu and d and e each start a shoot-out from the play menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Penalties inside a friendly match, after a tackle or a keeper's rush in the area, one each way,
 * then the penalty shoot-out.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PenaltyTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Host.startWithSound(true);
	}

	@Test
	public void a_aFoulInTheAreaGivesAPenaltyTheHumanTakes() throws Exception
	{
		Host.startFriendly(0, 0);
		foulInArea(0);
		Host.waitFor("the prompt", new Host.Condition()
		{
			public boolean holds()
			{
				// The penalty prompt is the text getText(0, 5, -1, -1), shown once the step
				// starts.
				return cGame.getText(0, 5, -1, -1).equals(cGame.shownMessage);
			}
		});
		assertEquals("the whistle", 3, cGame.currentSong);
		Host.press(Host.FIRE);
		cObject kicker = waitForKicker(cGame.leftPlayers);
		// The ball rests 14 units short of the right penalty spot, on the kicker's x.
		assertEquals(cGame.world.rightPenaltySpot.x - 14, cGame.ball.position.x);
		assertEquals(kicker.position.x, cGame.ball.position.x);
		// The aim marker moves without any key, so a change in its x shows that the sweep has
		// started.
		final int aim = cGame.aimPoint.x;
		Host.waitFor("the aim marker to sweep", new Host.Condition()
		{
			public boolean holds()
			{
				return aim != cGame.aimPoint.x;
			}
		});
		int goals = cGame.goalsScored[0];
		Host.press(Host.FIRE);
		waitForTheKick();
		// Either outcome passes, since where the shot goes depends on when the sweep is stopped.
		if(cGame.goalsScored[0] == goals)
		{
			assertEquals("play goes on", 8, cGame.matchStep);
		}
		else
		{
			assertEquals(goals + 1, cGame.goalsScored[0]);
			assertEquals("a goal as in open play", 9, cGame.matchStep);
		}
	}

	@Test
	public void b_aKeepersRushAtAHolderInTheAreaIsNowAndThenAFoul() throws Exception
	{
		Host.waitForStep(8);
		cGame.instance.hideNotify();
		Host.waitForState(12);
		cObject holder = cGame.leftPlayers[8];
		int fouls = 0;
		int rushes;
		// The same rush is staged 200 times, because whether the keeper fouls varies from one rush
		// to the next.
		for(rushes = 0; rushes < 200; rushes++)
		{
			// side 0's holder in the area, the ball in the reach of side 1's keeper, who comes out
			holder.position.set(280, 0);
			holder.setState((byte)8);
			cGame.ball.setMotion(new Point2D(286, 0), new Point2D());
			cGame.ball.owner = holder;
			cGame.ball.setState((byte)5);
			cGame.rightKeeper.position.set(cWorld.HALF_LENGTH - 8, 0);
			cGame.rightKeeper.setState((byte)0);
			cGame.pendingAction = 0;
			cGame.rightKeeper.update(-1);
			// pendingAction 1 marks a foul that gives a penalty to kickingSide. Without a foul,
			// the keeper holds the ball in state 2.
			if(cGame.pendingAction == 1)
			{
				fouls++;
				assertEquals("brought down", 4, holder.state / 8);
				assertNull(cGame.ball.owner);
				assertEquals(0, cGame.kickingSide);
			}
			else
			{
				assertSame(cGame.rightKeeper, cGame.ball.owner);
				assertEquals(2, cGame.ball.state);
			}
		}
		// At least one foul and fewer than 100 in 200 rushes count as now and then.
		assertTrue("now and then: " + fouls + " fouls in " + rushes + " rushes", fouls > 0 && fouls < rushes / 2);
		// play goes on
		cGame.pendingAction = 0;
		Host.press(Host.FIRE);
		Host.waitForStep(8);
	}

	@Test
	public void c_whenTheComputerKicksTheHumansKeeperDives() throws Exception
	{
		Host.waitForStep(8);
		foulInArea(1);
		Host.waitFor("the prompt", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.stepCounter <= 1;
			}
		});
		Host.press(Host.FIRE);
		waitForKicker(cGame.rightPlayers);
		// UP is held until the human's left keeper dives (state 4) toward y -GOAL_HALF_WIDTH
		// during the kick.
		Host.hold(Host.UP, "the dive", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.matchStep == 13 && cGame.leftKeeper.state == 4 && cGame.leftKeeper.target.y == -cWorld.GOAL_HALF_WIDTH;
			}
		});
		waitForTheKick();
		// back to the main menu through the pause menu
		Host.waitForStep(8);
		cGame.instance.hideNotify();
		Host.waitForState(12);
		// Row 3 of the pause menu quits to the main menu, state 1, and the world is set to null.
		for(int row = 0; row < 3; row++)
		{
			Host.press(Host.DOWN);
		}
		Host.press(Host.FIRE);
		Host.waitForState(1);
		assertNull(cGame.world);
	}

	@Test
	public void d_theShootOutAlternatesUntilOneSideLeadsAfterFiveEach() throws Exception
	{
		startShootOut();
		for(int round = 0; round < 20; round++)
		{
			// All 20 rounds start empty, at -1.
			assertEquals(-1, cGame.shootoutResults[round][0]);
		}
		while(cGame.matchStep == 17)
		{
			// Kick n is round n/2 for side n%2, and after each kick humanSide is the side of the
			// next kick. The human presses FIRE only when humanSide is 0.
			int kick = cGame.penaltyRound;
			kick(cGame.humanSide == 0);
			assertTrue(cGame.shootoutResults[kick / 2][kick % 2] == 0 || cGame.shootoutResults[kick / 2][kick % 2] == 1);
			assertEquals(kick + 1, cGame.penaltyRound);
			assertEquals("the sides change", (kick + 1) % 2, cGame.humanSide);
		}
		// the board's totals: the first team kicks first in each round
		int[] goals = new int[2];
		for(int kick = 0; kick < cGame.penaltyRound; kick++)
		{
			goals[kick % 2] += cGame.shootoutResults[kick / 2][kick % 2];
			// From kick 9, the end of the fifth round, every finished round except the last leaves
			// the totals level. With penaltyRound 12, for example, round 5 (kick 9) is level and
			// kick 11 decides.
			if(kick % 2 == 1 && kick >= 9 && kick < cGame.penaltyRound - 1)
			{
				assertEquals("level until the end", goals[0], goals[1]);
			}
		}
		assertTrue(cGame.penaltyRound >= 10);
		assertTrue(goals[0] != goals[1]);
		assertEquals(goals[0], cGame.goalsScored[0]);
		assertEquals(goals[1], cGame.goalsScored[1]);
		Host.waitForStep(12);
		// The result text names the winning team.
		assertEquals(cGame.getText(6, goals[0] > goals[1] ? cGame.firstTeam : cGame.secondTeam, -1, -1), cGame.currentText);
		Host.press(Host.FIRE);
		Host.waitForState(1);
	}

	@Test
	public void e_levelAfterFiveEachGoesToSuddenDeath() throws Exception
	{
		startShootOut();
		// five each, three goals each
		for(int round = 0; round < 5; round++)
		{
			// The first three kicks each way score and the fourth and fifth miss, so it is 3-3
			// after ten kicks.
			cGame.shootoutResults[round][0] = (byte)(round < 3 ? 1 : 0);
			cGame.shootoutResults[round][1] = (byte)(round < 3 ? 1 : 0);
		}
		cGame.goalsScored[0] = 3;
		cGame.goalsScored[1] = 3;
		cGame.penaltyRound = 10;
		kick(true);
		kick(false);
		boolean decided = cGame.shootoutResults[5][0] != cGame.shootoutResults[5][1];
		// Once round 5 has been played, a decided round ends the shoot-out (step 12), and a level
		// one keeps it going (step 17).
		assertEquals(decided ? 12 : 17, cGame.matchStep);
	}

	private static void startShootOut() throws Exception
	{
		// Row 2 of the play menu starts a shoot-out.
		Host.playMenuRow(2);
		Host.pickTeams(0, 0);
		waitForLevel(17);
		assertEquals(0, cGame.penaltyRound);
	}

	// one kick of the shoot-out: the prompt confirmed, and the human's kick taken at once
	private static void kick(boolean human) throws Exception
	{
		// The kick's index is kept, so the wait can tell once penaltyRound has counted it.
		final int kick = cGame.penaltyRound;
		Host.waitFor("the prompt", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.stepCounter <= 1;
			}
		});
		Host.press(Host.FIRE);
		// The kicker is looked for among the left players for either side, since the sides change
		// after each kick.
		waitForKicker(cGame.leftPlayers);
		if(human)
		{
			Host.press(Host.FIRE);
		}
		// the frame that counts the kick ends with the next prompt or the result
		Host.waitFor("the kick", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.penaltyRound > kick && (cGame.matchStep != 17 || cGame.stepCounter <= 1);
			}
		});
	}

	// the side's player brought down in the area it attacks, by a tackle of the other side
	private static void foulInArea(int side) throws Exception
	{
		cGame.instance.hideNotify();
		Host.waitForState(12);
		// The holder is slot 8 of the attacking side, at x 270 for side 0 or -270 for side 1, and
		// the tackler is slot 2 of the other side, 6 units further toward the goal.
		cObject holder = (side == 0 ? cGame.leftPlayers : cGame.rightPlayers)[8];
		cObject tackler = (side == 0 ? cGame.rightPlayers : cGame.leftPlayers)[2];
		int x = side == 0 ? 270 : -270;
		holder.position.set(x, 0);
		cGame.ball.setMotion(holder.position, new Point2D());
		cGame.ball.owner = holder;
		cGame.ball.setState((byte)5);
		tackler.position.set(x + (side == 0 ? 6 : -6), 0);
		tackler.setState((byte)(side == 0 ? 28 : 24));
		// A single update of the tackler makes the tackle, and it must leave the holder down with
		// a penalty pending for side.
		tackler.update(-1);
		assertEquals("brought down", 4, holder.state / 8);
		assertEquals(1, cGame.pendingAction);
		assertEquals(side, cGame.kickingSide);
		Host.press(Host.FIRE);
		// FIRE leaves the pause menu, and the match runs again in state 11.
		Host.waitFor("the match", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.state == 11;
			}
		});
		// no sound device here to end the menu's sound, which would let the whistle start
		cGame.musicPlaying = 0;
		waitForLevel(13);
	}

	// a penalty's step: its counter turns between 0 and 1 while the prompt waits
	private static void waitForLevel(final int step) throws Exception
	{
		Host.waitFor("step " + step, new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.state == 11 && cGame.matchStep == step;
			}
		});
	}

	private static cObject waitForKicker(final cObject[] side) throws Exception
	{
		// A one-element array lets the anonymous condition hand back the player it found.
		final cObject[] kicker = new cObject[1];
		Host.waitFor("the kicker on the spot", new Host.Condition()
		{
			public boolean holds()
			{
				// All ten slots are scanned, and the last one in state kind 6 is kept as the
				// kicker.
				for(int slot = 0; slot < 10; slot++)
				{
					if(side[slot].state / 8 == 6)
					{
						kicker[0] = side[slot];
					}
				}
				return kicker[0] != null;
			}
		});
		return kicker[0];
	}

	private static void waitForTheKick() throws Exception
	{
		Host.waitFor("the kick's end", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.matchStep != 13;
			}
		});
	}
}
