/*
 * One friendly match is driven through the running game, from picking teams to the final whistle,
 * by sending keys through Host and reading or setting cGame's static fields. The tests share one
 * game and are run in name order, so each one starts where the one before stopped. Tests a and b
 * make the choices, c checks what loading built, and d to g play and pause. Tests h and i call
 * update directly on the game objects while the game is paused, and j and k push the clock to half
 * time and full time.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A friendly match from the play menu to the final whistle, in order, with sound on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// This runs once for the class, so no test resets the game that another test has left
		// behind.
		Host.startWithSound(true);
	}

	@Test
	public void a_teamChoiceSkipsTheFirstPickAndBackReturnsToThePlayMenu() throws Exception
	{
		Host.playMenuRow(1);
		Host.pickTeams(0, 0);
		assertEquals(0, cGame.firstTeam);
		Host.waitForStep(2);
		// The opponent's list skips the team already taken, so with team 0 picked it opens on team
		// 1.
		assertEquals(1, cGame.secondTeam);
		Host.press(Host.BACK);
		Host.waitForStep(1);
		// Keys are sent only once the screen's step counter has passed 1.
		Host.waitFor("the team choice", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.stepCounter > 1;
			}
		});
		// From row 0, RIGHT then FIRE picks team 1 as the first team.
		Host.press(Host.RIGHT);
		Host.press(Host.FIRE);
		Host.waitFor("the team picked", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.firstTeam == 1;
			}
		});
		Host.waitFor("the opponent's choice", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.stepCounter > 1;
			}
		});
		assertEquals("starts after the team picked", 2, cGame.cursor);
		// skips the team picked
		Host.press(Host.LEFT);
		// The cursor starts on row 2, and LEFT goes to 0 because row 1 holds the team already
		// picked.
		Host.waitForRow(0);
		Host.press(Host.LEFT);
		// From row 0 the cursor wraps to the last row, 19.
		Host.waitForRow(19);
		// BACK from the opponent's choice returns to the play menu (state 2) and clears the first
		// pick to -1, and a second BACK reaches the main menu (state 1).
		Host.press(Host.BACK);
		Host.waitForState(2);
		assertEquals(-1, cGame.firstTeam);
		Host.press(Host.BACK);
		Host.waitForState(1);
	}

	@Test
	public void b_formationChoiceSetsTheHumanSidesFormation() throws Exception
	{
		Host.playMenuRow(1);
		Host.pickTeams(0, 0);
		Host.waitForStep(2);
		assertEquals("opens on formation 5", 1, cGame.cursor);
		// The cursor opens on row 1, which is formation 5, so RIGHT then FIRE stores formation 6
		// for the human's left side, while the right side gets 4.
		Host.press(Host.RIGHT);
		Host.press(Host.FIRE);
		Host.waitForStep(8);
		assertEquals(6, cGame.leftFormation);
		assertEquals(4, cGame.rightFormation);
		// Each of the ten slots must stand at the world's home place for side 0 in formation 6.
		for(int slot = 0; slot < 10; slot++)
		{
			Point2D place = cGame.world.getFormationPosition(0, 6, slot);
			assertEquals(place.x, cGame.leftPlayers[slot].homePosition.x);
			assertEquals(place.y, cGame.leftPlayers[slot].homePosition.y);
		}
	}

	@Test
	public void c_loadingBuildsTheSquadsKitsAndObjects() throws Exception
	{
		// The squad text uses # marks, which replaceHashes turns into % separators, and each entry
		// reads name;rating, so the name is the text before ';'.
		String[] home = cGame.replaceHashes(cGame.readPText(0)).split("%");
		String[] away = cGame.replaceHashes(cGame.readPText(1)).split("%");
		for(int slot = 0; slot < 10; slot++)
		{
			assertEquals(home[slot].substring(0, home[slot].indexOf(';')), cGame.leftPlayers[slot].name);
			assertEquals(away[slot].substring(0, away[slot].indexOf(';')), cGame.rightPlayers[slot].name);
			assertEquals(1, cGame.rightPlayers[slot].team);
		}
		// Entry 10 of the squad is side 0's keeper, and side 1's keeper is the keepers[1] object
		// itself.
		assertEquals(home[10].substring(0, home[10].indexOf(';')), cGame.leftKeeper.name);
		assertSame(cGame.keepers[1], cGame.rightKeeper);
		assertNotNull(cGame.ball);
		// teams 0 and 1 clash, so side 1 wears its other kit
		assertEquals(0, cGame.leftKit);
		assertEquals(21, cGame.rightKit);
		assertNotNull(cGame.images[12]);
		assertNotNull(cGame.images[13]);
	}

	@Test
	public void d_theKeysMoveAndKickWhileTheOthersPlayAndTheClockRuns() throws Exception
	{
		// The game clock is counted in game seconds, for comparison with the real time measured
		// below.
		int clock = cGame.minutes * 60 + cGame.seconds;
		long start = System.currentTimeMillis();
		final cObject player = cGame.activePlayer;
		assertTrue(player.controlled);
		assertSame("side 0 kicks off", player, cGame.ball.owner);
		// This keeps a copy of where opponent 9 stood, so the wait below can tell whether that
		// opponent has moved.
		final Point2D opponent = new Point2D(cGame.rightPlayers[9].position);
		final int x = player.position.x;
		// RIGHT is held until the player has run more than 15 units to the right.
		Host.hold(Host.RIGHT, "the run to the right", new Host.Condition()
		{
			public boolean holds()
			{
				return player.position.x > x + 15;
			}
		});
		Host.press(Host.FIRE);
		Host.waitFor("the pass, and the opponents moving", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.ball.owner != player && opponent.distance(cGame.rightPlayers[9].position.x, cGame.rightPlayers[9].position.y) > 0;
			}
		});
		int played = cGame.minutes * 60 + cGame.seconds - clock;
		long real = System.currentTimeMillis() - start;
		// a busy machine paints fewer frames than it asks for, and the clock runs in the frames
		assertTrue("about a minute a second: " + played + " in " + real + " ms", played > real * 20 / 1000 - 10 && played < real * 75 / 1000 + 10);
	}

	@Test
	public void e_aGoalCountsPlaysItsSoundAndRestartsFromTheCentre() throws Exception
	{
		int goals = cGame.goalsScored[0];
		// this host has no sound device, so its players never report the end of a sound, which
		// would let the next one start
		cGame.musicPlaying = 0;
		// The ball is placed free at x 280 for side 0 and sent at x speed 400, into the right
		// goal.
		shoot(280, 20, 400, 0, 0);
		Host.waitForStep(9);
		assertEquals(goals + 1, cGame.goalsScored[0]);
		// Kind 7 is the same result that ballAfter gives in test i for a ball past the right goal
		// line between the posts.
		assertEquals(7, cGame.ball.state);
		assertEquals(5, cGame.currentSong);
		Host.waitForStep(8);
		// Once play is back (step 8), the ball must lie within 20 units of the centre.
		assertTrue(cGame.ball.position.distance(0, 0) < 20);
		Host.waitFor("the kick-off", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.ball.owner != null;
			}
		});
		assertEquals("the side that conceded kicks off", 1, cGame.ball.owner.team);
	}

	@Test
	public void f_theBallOverATouchLineIsThrownInByTheOtherSide() throws Exception
	{
		// The ball goes out over the touch line at y speed 300, last touched by side 0, so side 1
		// gets the throw.
		shoot(0, 180, 0, 300, 0);
		Host.waitForStep(10);
		assertEquals(1, cGame.ball.state);
		Host.waitForStep(8);
		// For the throw-in the ball is put 4 units inside the line.
		assertEquals(cWorld.HALF_WIDTH - 4, cGame.ball.position.y);
		Host.waitFor("the throw-in", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.ball.owner != null;
			}
		});
		assertEquals(1, cGame.ball.owner.team);
	}

	@Test
	public void g_pauseAndResumeKeepTheScoreClockAndPlaces() throws Exception
	{
		// hideNotify pauses the game, which opens the pause menu, state 12.
		cGame.instance.hideNotify();
		Host.waitForState(12);
		byte[] score = {cGame.goalsScored[0], cGame.goalsScored[1]};
		int clock = cGame.minutes * 60 + cGame.seconds;
		Point2D ball = new Point2D(cGame.ball.position);
		// Row 1 of the pause menu opens the options, state 6, and BACK returns to the pause menu.
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitForState(6);
		Host.press(Host.BACK);
		Host.waitForState(12);
		// frames of the pause menu go by
		Host.waitFor("the pause menu's frames", new Host.Condition()
		{
			public boolean holds()
			{
				return cGame.stepCounter >= 10;
			}
		});
		// While paused, neither the clock nor the ball has moved.
		assertEquals(clock, cGame.minutes * 60 + cGame.seconds);
		assertEquals(ball.x, cGame.ball.position.x);
		Host.press(Host.FIRE);
		Host.waitForStep(8);
		assertEquals(score[0], cGame.goalsScored[0]);
		assertEquals(score[1], cGame.goalsScored[1]);
		// After FIRE resumes play, the clock has run less than a game minute since the pause.
		assertTrue(cGame.minutes * 60 + cGame.seconds - clock < 60);
	}

	@Test
	public void h_controlPassesToTheNearestPlayerOfTheHumansSide() throws Exception
	{
		cGame.instance.hideNotify();
		Host.waitForState(12);
		// The ball is left loose 5 units from left player 3, with no speed, so that player is the
		// nearest one.
		cGame.ball.owner = null;
		cGame.ball.setMotion(new Point2D(cGame.leftPlayers[3].position.x + 5, cGame.leftPlayers[3].position.y), new Point2D());
		for(int slot = 0; slot < 10; slot++)
		{
			// The players are updated before the ball, and a single ball update then hands control
			// over.
			cGame.leftPlayers[slot].update(-1);
		}
		cGame.ball.update(-1);
		assertSame(cGame.leftPlayers[3], cGame.controlledPlayers[0]);
		assertSame(cGame.leftPlayers[3], cGame.activePlayer);
		for(int slot = 0; slot < 10; slot++)
		{
			assertEquals(slot == 3, cGame.leftPlayers[slot].controlled);
			assertFalse(cGame.rightPlayers[slot].controlled);
		}
	}

	@Test
	public void i_theBallLeavesPlayOverTheLinesAndInTheGoals() throws Exception
	{
		// still paused: the game does not move the ball meanwhile
		assertEquals(1, ballAfter(0, 185, 0, 300, 1));
		assertEquals("side 0 attacked the right goal: a goal kick", 3, ballAfter(295, 100, 300, 0, 0));
		assertEquals("side 1 put it behind its own goal: a corner", 4, ballAfter(295, 100, 300, 0, 1));
		assertEquals(6, ballAfter(-295, 10, -300, 0, 1));
		assertEquals(7, ballAfter(295, -10, 300, 0, 0));
		// A ball with no speed is set to state 0 by ballAfter, and it stays in play as kind 0.
		assertEquals("a ball still inside stays in play", 0, ballAfter(100, 100, 0, 0, 0));
		// FIRE leaves the pause that tests g and h left open, so test j starts in play.
		Host.press(Host.FIRE);
		Host.waitForStep(8);
	}

	@Test
	public void j_halfTimeSwapsTheSides() throws Exception
	{
		byte first = cGame.firstTeam;
		byte second = cGame.secondTeam;
		byte[] score = {cGame.goalsScored[0], cGame.goalsScored[1]};
		String name = cGame.rightPlayers[0].name;
		// At 44:59 the next game second reaches half time, step 11.
		cGame.seconds = 59;
		cGame.minutes = 44;
		Host.waitForStep(11);
		Host.waitForStep(8);
		assertEquals(second, cGame.firstTeam);
		assertEquals(first, cGame.secondTeam);
		assertEquals(1, cGame.humanSide);
		assertEquals(score[1], cGame.goalsScored[0]);
		assertEquals(score[0], cGame.goalsScored[1]);
		assertEquals(name, cGame.leftPlayers[0].name);
		// The formations swap with the sides, and the clock carries on from 45.
		assertEquals(4, cGame.leftFormation);
		assertEquals(6, cGame.rightFormation);
		assertEquals(45, cGame.minutes);
	}

	@Test
	public void k_fullTimeShowsTheScoreAndReturnsToTheMainMenu() throws Exception
	{
		// At 89:59 the next game second ends the match with the full-time text.
		cGame.seconds = 59;
		cGame.minutes = 89;
		Host.waitForStep(12);
		assertEquals(cGame.getText(0, 3, -1, -1), cGame.currentText);
		Host.press(Host.FIRE);
		Host.waitForState(1);
		// Going back to the main menu sets the world and the ball to null.
		assertNull(cGame.world);
		assertNull(cGame.ball);
	}

	private static void shoot(int x, int y, int speedX, int speedY, int side)
	{
		// The ball's fields are set directly, with no owner and state 5, so it flies free for the
		// given side.
		cObject ball = cGame.ball;
		ball.owner = null;
		ball.team = (byte)side;
		ball.setMotion(new Point2D(x, y), new Point2D(speedX, speedY));
		ball.state = 5;
	}

	/**
	 * This returns the kind that one ball update gives for a ball placed with the given motion.
	 * With no speed the state is 0, otherwise 5.
	 */
	private static int ballAfter(int x, int y, int speedX, int speedY, int side)
	{
		shoot(x, y, speedX, speedY, side);
		cGame.ball.setState((byte)(speedX == 0 && speedY == 0 ? 0 : 5));
		return cGame.ball.update(-1);
	}
}
