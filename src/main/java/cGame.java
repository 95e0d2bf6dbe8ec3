/*
 * Runs a football game on a MIDP canvas. run() asks for a repaint about every 75 ms, and paint
 * passes each frame to drawScreen, so reading queued keys, changing state and drawing all happen
 * inside the paint call. state picks a menu screen in paintScreen or, at 11, the match in
 * drawGameScreen, whose own steps are kept in matchStep. changeState and startStep reset the
 * shared stepCounter, cursor and animation arrays, and many screens use stepCounter to spread
 * loading over successive frames. Text comes from offset-indexed resource files and the Texts
 * tables and is drawn glyph by glyph from font strip images kept in the shared images array. A
 * league's teams, table and progress, plus one setting, are saved as text records that must be
 * written in a fixed order, because they are read back by record id.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Every field and most methods are static. The one instance set in the constructor serves as the
 * Canvas that receives paint and key calls, as the Runnable whose run drives the frames, and as
 * the listener that loadMusic attaches to each Player.
 */
public class cGame extends Canvas implements Runnable, PlayerListener
{
	/**
	 * The MIDlet passed to the constructor; run calls its destroyApp once state becomes -1.
	 */
	static Liga league;
	static cGame instance;
	/**
	 * Screen selector: -1 stops run's loop, 11 sends frames to drawGameScreen, and every other
	 * value is a case of paintScreen, among them 0 for loading and 12 for the pause menu.
	 */
	static byte state;
	/**
	 * The state left by the last changeState call. revertState returns to it but does not update
	 * it, so only one level of going back exists.
	 */
	static byte menuState;
	/**
	 * Step inside state 11, set by startStep. mapKey also reads it and turns directional game
	 * actions into number key codes while it lies between 8 and 14.
	 */
	static byte matchStep;
	/**
	 * 0 on the first pass through state 0, which loads everything and shows the splash images. -2
	 * marks a later return to state 0 that frees the match with resetState and goes straight on to
	 * state 1.
	 */
	static byte phase = 0;
	/**
	 * Camera centre in world coordinates. It is allocated during match loading, so centerCamera
	 * and the screen mapping methods need a loaded match.
	 */
	static Point2D viewCenter;
	static Random random = null;
	static RecordStore recordStore = null;
	/**
	 * One entry. flags[0] gates every playMusic call; the first-boot question in state 0 sets it
	 * and the options screen toggles it.
	 */
	static boolean[] flags;
	/**
	 * Code of the key currently held, or -10000 once it is released or the keys are cleared. Shot
	 * and penalty code pass it to object updates, while menus read keyBuffer through pollKey
	 * instead.
	 */
	static int lastKey;
	/**
	 * Queue of up to four pending presses, oldest first; keyIndex is the position of the newest
	 * entry and is -1 when the queue is empty.
	 */
	static int[] keyBuffer;
	static int keyIndex;
	/**
	 * Has 49 entries, one per index charToFontIndex returns (0 to 48); smallFontHeights has the same
	 * length.
	 */
	static final byte[] smallFontWidths = new byte[]
	{
		6, 5, 6, 5, 5, 4, 6, 5, 4, 5, 6, 4, 6, 5, 5, 7,
		5, 7, 5, 6, 6, 5, 6, 6, 6, 6, 6, 5, 5, 4, 4, 4, 4, 6, 6, 6,
		6, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 6
	};
	/**
	 * Glyph heights for the same 49 glyphs, looked up through charToFontIndex under metric id 4.
	 */
	static final byte[] smallFontHeights = new byte[]
	{
		9, 8, 9, 9, 9, 8, 9, 10, 7, 8, 9, 8, 12, 10,
		10, 9, 8, 9, 9, 7, 9, 9, 9, 13, 10, 9, 7, 7, 7, 5, 5, 5, 5,
		7, 8, 7, 8, 7, 7, 8, 7, 7, 8, 5, 7, 7, 7, 5, 8
	};
	/**
	 * Widths of the 45 glyphs in the image 7 strip, indexed by charToFontIndexAlt from 0 to 44 and
	 * used as metric id 7 by fonts 1 and 2.
	 */
	static final byte[] charWidths = new byte[]
	{
		8, 8, 7, 8, 7, 7, 8, 7, 2, 8, 8, 7, 8, 8, 8,
		8, 8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 5, 7, 7, 6, 8, 7, 7, 7, 7,
		7, 6, 5, 3, 7, 7, 3, 3, 8, 6
	};
	/**
	 * Widths of the glyphs in the image 6 strip (image 8 while tallFont is set), indexed by
	 * charToFontIndexAlt and used as metric id 6 by font 0.
	 */
	static final byte[] bigFontWidths = new byte[]
	{
		14, 15, 14, 14, 14, 14, 15, 14, 5, 14, 15, 14,
		18, 14, 14, 15, 14, 14, 15, 14, 14, 15, 17, 15, 13, 15, 14,
		15, 15, 14, 15, 14, 15, 14, 14, 14, 10, 10, 6, 12, 12, 12, 12
	};
	/**
	 * Forty slots indexed by resource id. A null slot means the image is not loaded, and drawFrame
	 * and drawSpriteAt then draw nothing for it.
	 */
	static Image[] images;
	/**
	 * Flips between 0 and 1 on each pass of run's loop; the penalty ring swaps its two colours on
	 * it so that it blinks.
	 */
	static int frameToggle = 0;
	/**
	 * When false, run stops asking for repaints. That also stops all screen logic, because the
	 * logic runs inside paint.
	 */
	static boolean repaintEnabled = true;
	static Player player;
	/**
	 * Song number last started by playMusic, -1 before any. playMusic builds a new Player only
	 * when it is asked for a different song.
	 */
	static int currentSong = -1;
	/**
	 * Set when a screen's background and buttons must be repainted. Each screen clears it after
	 * drawing, while the pointer and arrows are drawn on top every frame.
	 */
	static boolean redraw = true;
	/**
	 * Per-screen frame count. changeState and startStep set it to zero and each screen call raises
	 * it by one up to 10, so its low values stand for loading or setup steps.
	 */
	static int stepCounter = 0;
	/**
	 * Highlighted row of the current menu; changeState and startStep reset it to 0.
	 */
	static byte cursor = 0;
	/**
	 * -1 until initBounds reads the canvas size; initBounds does its setup only while both are -1.
	 */
	static short screenWidth = -1;
	static short screenHeight = -1;
	/**
	 * Top-left corner of the centred 176 by 208 play area on a larger screen, clamped to 0 on a
	 * smaller one. The drawing methods add it to their play-area coordinates.
	 */
	static short offsetX;
	static short offsetY;
	/**
	 * Visible world rectangle, widened by a 20 pixel margin, written by centerCamera and tested by
	 * isOnScreen.
	 */
	static short viewLeft;
	static short viewTop;
	static short viewRight;
	static short viewBottom;
	/**
	 * Duration in milliseconds of the previous frame, padding sleep included, normally at least
	 * 75. Animations and the match clock advance by it.
	 */
	static short frameTime;
	/**
	 * Milliseconds gathered by the current screen. The match clock keeps the part of a game second
	 * below 1000 here, and the message pauses compare it with 1500.
	 */
	static short elapsed;
	/**
	 * Number of places for each side and formation. The match loading step allocates it as [2][11]
	 * and loadFormations fills it.
	 */
	static byte[][] formationSizes;
	/**
	 * Two role bytes per place, indexed [side][formation][place].
	 */
	static byte[][][][] formationRoles;
	/**
	 * Two coordinates per place, [0] for x and [1] for y, read as 32-bit values and narrowed to
	 * short.
	 */
	static short[][][][] formationPlaces;
	static boolean loaded = false;
	static byte level;
	static byte round;
	static byte minutes;
	static byte seconds;
	/**
	 * Mode chosen by row in state 2: 0 plays a league, 2 a penalty shoot-out, 1 a single match.
	 * resetState sets it back to -1.
	 */
	static byte savedChoice = -1;
	/**
	 * Side, 0 or 1, that the human controls. It toggles at each swapSides, so it follows the
	 * human's team across half time and across shoot-out kicks.
	 */
	static byte humanSide = 0;
	/**
	 * Goals per side, [0] and [1]. swapSides exchanges them, so each count stays with its team
	 * rather than with a side.
	 */
	static byte[] goalsScored;
	static String pendingText = null;
	static byte cursorX;
	/**
	 * Team ids of side 0 and side 1, -1 when none is chosen. They index Texts.teamRatings, the
	 * team names and the p.bin squad entries.
	 */
	static byte firstTeam;
	static byte secondTeam;
	/**
	 * Formation indices into the formation tables for each side; the player may pick 4, 5 or 6 in
	 * matchStep 2.
	 */
	static byte leftFormation = 5;
	static byte rightFormation = 4;
	/**
	 * Kit patch ids loaded into images 12 and 13 by loadKits; kitAgainst may raise the second
	 * side's id by 20.
	 */
	static byte leftKit;
	static byte rightKit;
	/**
	 * Setting chosen on the screen of state 8 and saved as record 1.
	 */
	static boolean musicEnabled = true;
	/**
	 * Offset added to every formation place when resetPositions re-forms the sides with followBall
	 * set; both are zeroed when followBall is false.
	 */
	static int formationShiftX = 0;
	static int formationShiftY = 0;
	static cWorld world = null;
	static cObject ball;
	static byte heroTeam;
	static cObject activePlayer;
	static cObject activeShot;
	/**
	 * For each side, the player currently taking the ball or the input. kickOff and restartPlay
	 * set activePlayer from the entry at humanSide.
	 */
	static cObject[] controlledPlayers;
	static cObject[] leftPlayers;
	static cObject[] rightPlayers;
	/**
	 * Two slots: [0] is leftKeeper and [1] is rightKeeper. resetState keeps the array and clears
	 * only its entries.
	 */
	static cObject[] keepers;
	static cObject leftKeeper;
	static cObject rightKeeper;
	/**
	 * Number of filled rows in drawOrder. Each row holds a slot index, the y used for sorting and
	 * a side flag.
	 */
	static byte drawOrderCount;
	static short[][] drawOrder;
	/**
	 * For each side, [0] holds the shortest distance to the ball found so far; it is set to 10000
	 * before each re-forming.
	 */
	static short[][] nearestToBall;
	/**
	 * Flag read by the object updates. resetPositions runs one update pass with it false and a
	 * second with it true, and the boot screen briefly keeps flags[0] in it.
	 */
	static boolean active;
	/**
	 * Time counter that advances by one frameTime between the two update passes of resetPositions.
	 */
	static short elapsed2;
	/**
	 * Target point of a shot: the penalty aim marker, or in open play the ball position used as
	 * camera centre while the ball is in state 0.
	 */
	static Point2D aimPoint;
	static Point2D cameraTarget;
	/**
	 * Side taking the current penalty; updatePenaltyKick chooses the kicker and the keeper from
	 * it.
	 */
	static byte kickingSide;
	/**
	 * When it is 1, the play step clears it and starts the penalty step.
	 */
	static byte pendingAction = 0;
	/**
	 * Number of shoot-out kicks taken; half of it is the board row and its parity the column.
	 */
	static byte penaltyRound;
	/**
	 * Shoot-out board of 20 rows by two columns: -1 not yet kicked, 1 scored, 0 missed.
	 */
	static byte[][] shootoutResults;
	/**
	 * -1 when no league is saved; otherwise the number of matchdays played so far, from 0 to 38,
	 * saved as record 2.
	 */
	static byte saveSlot = -1;
	/**
	 * Team id for each of the 20 league slots; the league is built with the human's team in slot
	 * 0.
	 */
	static byte[] leagueTeams;
	/**
	 * Seven counts per slot: played, won, drawn, lost, goals for, goals against and points.
	 */
	static byte[][] leagueTable;
	static byte[][] savedBoard;
	/**
	 * True when the league screen's first row started a new league, so drawGameScreen asks for a
	 * team instead of resuming the saved matchday.
	 */
	static boolean newLeague;
	/**
	 * Text shown by the end screens: the winner's or the champion's name, or a message.
	 */
	static String currentText;
	static byte messageTimer;
	static byte messageType;
	/**
	 * Pointer animation: [0] frame, [1] frame count, [2] ms spent in the frame, [3] ms per frame,
	 * [4] loops done, [5] loop limit, [7] y of the highlighted row.
	 */
	static short[] pointerAnim;
	/**
	 * Side arrow animation with the same first four entries as pointerAnim; [4] and [5] hold the
	 * left arrow's position and [6] and [7] the right arrow's.
	 */
	static short[] arrowAnim;
	static byte menuCursor = -1;
	static byte listScroll = 0;
	static byte columnScroll = 0;
	static byte menuDepth;
	/**
	 * Offset table of tm.bin, which holds one text per state; changeState splits that text into
	 * names on each state change.
	 */
	static short tmCount;
	static short[] tmOffsets;
	/**
	 * Strings of the current state, split on '#'. getText kind 3 returns names[subIndex] whatever
	 * index it is given.
	 */
	static String[] names;
	/**
	 * Offset table of p.bin, which holds one squad spec per team id.
	 */
	static short pCount;
	static short[] pOffsets;
	/**
	 * Squad specs of side 0 and side 1 after replaceHashes: ten '%'-terminated outfield entries,
	 * then the keeper entry.
	 */
	static String leftSpec = "";
	static String rightSpec = "";
	/**
	 * Offset table of c.bin, which holds one fixture list per matchday modulo 19.
	 */
	static short cCount;
	static short[] cOffsets;
	/**
	 * Fixtures of the current matchday: [0] home slot and [1] away slot into leagueTeams, with [2]
	 * and [3] set to -1.
	 */
	static byte[][] fixtures;
	/**
	 * Nonzero only inside drawButton for a frame-0 button in font 0. It makes font 0 glyphs come
	 * from image 8 in a 14 pixel row.
	 */
	static byte tallFont = 0;
	/**
	 * Cached top-left corners of the sign images, -1 until the first successful draw reads the
	 * image sizes.
	 */
	static short continueSignY = -1;
	static short continueSignX = -1;
	static short selectSignY = -1;
	static short selectSignX = -1;
	static short backSignY = -1;
	static short backSignX = -1;
	/**
	 * 1 while a song plays; playerUpdate clears it when playback stops or ends. playMusic starts a
	 * song only when it is 0 or song 0 is current.
	 */
	static byte musicPlaying = 0;
	/**
	 * Loading bar state: filled width, width added per call and full width; resetProgress sets
	 * them to 0, -1 and -1.
	 */
	static short loadBarFill = 0;
	static short loadBarStep = -1;
	static short loadBarWidth = -1;
	/**
	 * Text of the last button drawn; updatePenaltyKick compares it so the same message is not
	 * drawn again.
	 */
	static String shownMessage = "";
	/**
	 * Left x that drawText returned for the highlighted row; the pointer is drawn 32 pixels to its
	 * left.
	 */
	static short pointerX = -1;
	/**
	 * League slots from best to worst, built by sortStandings.
	 */
	static Vector standings = null;

	/**
	 * Seeds the shared Random from the hash of the current time and records the MIDlet and this
	 * instance. Any exception is swallowed and leaves those fields unset.
	 */
	public cGame(Liga midlet)
	{
		try
		{
			Calendar now = Calendar.getInstance();
			random = new Random(now.getTime().hashCode());
			league = midlet;
			state = 0;
			instance = this;
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Needs the canvas size, so run calls it rather than the constructor. On a 240 by 320 screen
	 * offsetX is 32 and offsetY 56; on a 128 by 160 screen both come out negative and become 0.
	 */
	final void initBounds()
	{
		if(screenWidth == -1 && screenHeight == -1)
		{
			// The key queue is created here, so a key press handled before run starts fails inside
			// keyPressed's catch.
			keyBuffer = new int[4];
			keyIndex = -1;
			screenWidth = (short)this.getWidth();
			screenHeight = (short)this.getHeight();
			offsetX = (short)((screenWidth - 176) / 2);
			offsetY = (short)((screenHeight - 208) / 2);
			
			if(offsetX < 0)
			{
				offsetX = 0;
			}

			if(offsetY < 0)
			{
				offsetY = 0;
			}

		}
	}

	/**
	 * Frame loop: each pass requests one repaint, which runs all logic and drawing in paint, then
	 * pads the pass to 75 ms.
	 */
	public final void run()
	{
		this.initBounds();

		while(state != -1)
		{
			long frameStart = System.currentTimeMillis();
			
			if(repaintEnabled)
			{
				// repaint only queues a paint request, so the game logic runs on the UI thread
				// while this thread sleeps.
				this.repaint();
			}

			frameToggle++;
			
			if(frameToggle > 1)
			{
				frameToggle = 0;
			}

			long frameEnd;
			long delay;

			// pad short frames up to 75 ms
			if((delay = (frameEnd = System.currentTimeMillis()) - frameStart) < 75L)
			{
				delay = 75L - delay;
			}
			else
			{
				delay = 0L;
			}

			try
			{
				Thread.sleep(delay);
			}
			catch(Exception e)
			{
			}

			// For a 30 ms frame the sleep is 45 ms and frameTime becomes 75, the time the whole
			// frame took.
			frameTime = (short)(delay + frameEnd - frameStart);
		}

		// Reached once state becomes -1, which the exit question sets.
		try
		{
			league.destroyApp(false);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Shifting left and then unsigned right by one clears the sign bit, so the value lies in 0 to
	 * 2^31 - 1 and the result in 0 to bound - 1. A nextInt of -5 becomes 2147483643, and with
	 * bound 10 the result is 3. A bound of 0 throws ArithmeticException.
	 */
	final static int randomInt(int bound)
	{
		return ((random.nextInt() << 1) >>> 1) % bound;
	}

	/**
	 * Clamps the centre to the world limits, testing the requested x and y, then derives the
	 * visible rectangle from the clamped centre.
	 */
	final static void centerCamera(int x, int y)
	{
		viewCenter.set(x, y);
		
		if(x < world.minX)
		{
			viewCenter.x = world.minX;
		}

		if(y < world.minY)
		{
			viewCenter.y = world.minY;
		}

		if(x > world.maxX)
		{
			viewCenter.x = world.maxX;
		}

		if(y > world.maxY)
		{
			viewCenter.y = world.maxY;
		}

		// The view is 176 by 208 around viewCenter plus a 20 pixel margin. Centre (200, 300) gives
		// left 92, top 176, right 308, bottom 428.
		viewLeft = (short)(viewCenter.x - 88 - 20);
		viewTop = (short)(viewCenter.y - 104 - 20);
		viewRight = (short)(viewCenter.x + 88 + 20);
		viewBottom = (short)(viewCenter.y + 104 + 20);
	}

	final static boolean isOnScreen(Point2D point)
	{
		// Uses strict comparisons against the edges from the last centerCamera call, so centerCamera must
		// run first.
		return viewLeft < point.x && viewTop < point.y && viewRight > point.x && viewBottom > point.y;
	}

	final static Point2D toScreenPoint(Point2D point)
	{
		// Maps a world point into the 176 by 208 area with viewCenter at (88, 104); offsetX and
		// offsetY are not added. Point (250, 310) with centre (200, 300) gives (138, 114).
		Point2D screen = new Point2D(point);
		screen.x -= viewCenter.x;
		screen.y -= viewCenter.y;
		screen.x += 88;
		screen.y += 104;
		return screen;
	}

	/**
	 * Same mapping as toScreenPoint for raw coordinates. Callers add offsetX and offsetY to the
	 * input or to the result to reach canvas pixels.
	 */
	final static Point2D toScreenXY(int x, int y)
	{
		Point2D screen = new Point2D(x, y);
		screen.x -= viewCenter.x;
		screen.y -= viewCenter.y;
		screen.x += 88;
		screen.y += 104;
		return screen;
	}

	/**
	 * Loads saved settings and the saved league into the static fields. On first use flags is
	 * created false, with music on and level 6. A store with no records makes loadRecords throw,
	 * which keeps these defaults.
	 */
	static final void initRecords()
	{
		try
		{
			if(flags == null)
			{
				flags = new boolean[1];

				for(int index = 0; index < 1; ++index)
				{
					flags[index] = false;
				}

				musicEnabled = true;
				level = 6;
			}

			// openRecords creates the store when it is missing, so a first run gets an empty
			// store.
			openRecords();

			try
			{
				loadRecords();
			}
			catch(Exception e)
			{
			}

			closeRecords();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Opens the store named "Ligab", creating it if needed; on failure recordStore keeps its
	 * previous value.
	 */
	static final void openRecords() throws Exception
	{
		try
		{
			recordStore = RecordStore.openRecordStore("Ligab", true);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Any failure, a null recordStore included, is swallowed.
	 */
	static final void closeRecords() throws Exception
	{
		try
		{
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * listRecordStores returns null when the suite owns no stores, so the delete is tried only if
	 * some store exists.
	 */
	static final void deleteRecords() throws Exception
	{
		try
		{
			if(RecordStore.listRecordStores() != null)
			{
				RecordStore.deleteRecordStore("Ligab");
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Writes one piece of the save. loadRecords reads fixed record ids, so callers run type 1
	 * (recreate the store), then 2, 3, 4 and 5, and finally 6 (close). Type 0 and unknown types do
	 * nothing.
	 */
	static final void saveRecord(int recordType) throws Exception
	{
		byte[] bytes;
		String text = "";

		switch(recordType)
		{
		case 0:
		default:
			return;
		// Deleting and reopening gives a new store, so the next added record gets id 1.
		case 1:
			deleteRecords();
			openRecords();
			return;
		case 2:
			// Record 1: "1" or "0" for musicEnabled.
			bytes = (text = text + "" + (musicEnabled ? 1 : 0)).getBytes();
			recordStore.addRecord(bytes, 0, bytes.length);
			return;
		case 3:
			// Record 2: saveSlot as decimal text, "-1" when no league is saved.
			bytes = (text = text + "" + saveSlot).getBytes();
			recordStore.addRecord(bytes, 0, bytes.length);
			return;
		case 4:
			// Record 3, written only with a league saved: the 20 team ids, each followed by ';'.
			// With saveSlot -1 neither record 3 nor record 4 is written, and loadRecords then does
			// not read them.
			if(saveSlot != -1)
			{
				for(int row = 0; row < 20; ++row)
				{
					text = text + leagueTeams[row] + ";";
				}

				bytes = text.getBytes();
				recordStore.addRecord(bytes, 0, bytes.length);
				return;
			}
			else
			{
				return;
			}
		case 5:
			if(saveSlot != -1)
			{
				// Record 4: the 140 table counts row by row, each followed by ';'. At most 5 bytes
				// each, such as "-128;", gives 700 bytes, inside loadRecords' 1200 byte buffer.
				for(int row = 0; row < 20; ++row)
				{
					for(int column = 0; column < 7; ++column)
					{
						text = text + leagueTable[row][column] + ";";
					}
				}

				bytes = text.getBytes();
				recordStore.addRecord(bytes, 0, bytes.length);
				return;
			}
			else
			{
				return;
			}
		case 6:
			// Closes the store that type 1 opened; a save sequence ends here.
			closeRecords();
			return;
		}
	}

	/**
	 * Reads the records by fixed id in the order saveRecord writes them. A missing record or
	 * unparseable text throws to initRecords, which keeps whatever fields were set before the
	 * failure.
	 */
	static final void loadRecords() throws Exception
	{
		// getRecord fails if a record is longer than this buffer.
		byte[] buffer = new byte[1200];
		
		int length = recordStore.getRecord(1, buffer, 0);
		String text = new String(buffer, 0, length);
		musicEnabled = Integer.parseInt(text) != 0;
		length = recordStore.getRecord(2, buffer, 0);
		text = new String(buffer, 0, length);
		saveSlot = (byte)Integer.parseInt(text);
		
		if(saveSlot != -1)
		{
			length = recordStore.getRecord(3, buffer, 0);
			text = new String(buffer, 0, length);
			leagueTeams = new byte[20];

			for(int row = 0; row < 20; ++row)
			{
				// Each value is the text before the next ';', and the text is then cut past that
				// ';'. "3;0;7;" yields 3, then 0, then 7.
				leagueTeams[row] = (byte)Integer.parseInt(text.substring(0, text.indexOf(";")));
				if(row != 19)
				{
					text = text.substring(text.indexOf(";") + ";".length(), text.length());
				}
			}

			length = recordStore.getRecord(4, buffer, 0);
			text = new String(buffer, 0, length);
			leagueTable = new byte[20][7];

			for(int row = 0; row < 20; ++row)
			{
				for(int column = 0; column < 7; ++column)
				{
					leagueTable[row][column] = (byte)Integer.parseInt(text.substring(0, text.indexOf(";")));
					if(row != 20)
					{
						text = text.substring(text.indexOf(";") + ";".length(), text.length());
					}
				}
			}

		}
	}

	/**
	 * Takes the oldest queued key and shifts the rest forward, or returns -10000 when the queue is
	 * empty.
	 */
	public static final int pollKey()
	{
		if(keyIndex < 0)
		{
			return -10000;
		}

		int key = keyBuffer[0];
		System.arraycopy(keyBuffer, 1, keyBuffer, 0, 3);
		keyIndex--;
		return key;
	}

	/**
	 * Empties the queue and forgets the held key, so a press made before a screen change cannot
	 * act on the next screen.
	 */
	public static final void clearKeys()
	{
		for(int index = 0; index < 4; index++)
		{
			keyBuffer[index] = -10000;
		}

		lastKey = -10000;
		keyIndex = -1;
	}

	// on screens 8..14 directional game actions are turned into number key codes
	public static final int mapKey(int gameAction)
	{
		// Outside those steps the game action itself is returned, so menus receive UP, LEFT,
		// RIGHT, DOWN or FIRE and test for them next to the matching number key codes. A code
		// without a game action becomes 0, which no screen handles.
		if(matchStep >= 8 && matchStep <= 14)
		{
			switch(gameAction)
			{
			case UP:
				return KEY_NUM2;
			case LEFT:
				return KEY_NUM4;
			case RIGHT:
				return KEY_NUM6;
			case DOWN:
				return KEY_NUM8;
			case FIRE:
				return KEY_NUM5;
			default:
				break;
			}
		}

		return gameAction;
	}

	/**
	 * Normalises a press and adds it to the queue. Codes of 35 and above, such as the number, star
	 * and pound keys, pass unchanged; lower codes become -6, -7 or a mapped game action.
	 */
	public final void keyPressed(int key)
	{
		try
		{
			if(key < 35)
			{
				switch(key)
				{
				// 22 and -22 become -7 when they carry no game action, and -4 becomes -7 when it
				// carries FIRE. 21, -21 and -1 become -6 in the same way.
				case -22:
				case 22:
					if(this.getGameAction(key) == 0)
					{
						key = -7;
					}
					else
					{
						key = mapKey(this.getGameAction(key));
					}
					break;
				case -21:
				case 21:
					if(this.getGameAction(key) == 0)
					{
						key = -6;
					}
					else
					{
						key = mapKey(this.getGameAction(key));
					}
					break;
				// -6 and -7 are kept as they are; screens treat -7 as going back and -6 as a
				// confirm, like FIRE.
				case -7:
				case -6:
					break;
				case -4:
					if(this.getGameAction(key) == FIRE)
					{
						key = -7;
					}
					else
					{
						key = mapKey(this.getGameAction(key));
					}
					break;
				case -1:
					if(this.getGameAction(key) == FIRE)
					{
						key = -6;
					}
					else
					{
						key = mapKey(this.getGameAction(key));
					}
					break;
				// getGameAction throws IllegalArgumentException for a code that is not a key, and
				// the catch then drops the press.
				default:
					key = mapKey(this.getGameAction(key));
				}
			}

			// lastKey follows every press, even one the full queue cannot take.
			lastKey = key;
			
			// Room for four presses; a fifth press before any pollKey is dropped.
			if(keyIndex < 3)
			{
				++keyIndex;
				keyBuffer[keyIndex] = key;
			}

		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Any release clears the held key, whichever key is released.
	 */
	public final void keyReleased(int key)
	{
		lastKey = -10000;
	}

	// reads the offset table at the head of the resource; offsets are shifted past the header
	static final void loadPTable() throws Exception
	{
		Class resourceClass = cGame.class;
		InputStream stream;
		pCount = (short)readInt(stream = resourceClass.getResourceAsStream("/res/p.bin"));
		pOffsets = new short[pCount];

		for(int index = 0; index < pCount; ++index)
		{
			// Stored offsets count from the end of a header made of one count int and pCount
			// offset ints. With pCount 3 the header is 16 bytes, so a stored offset of 10 becomes
			// 26.
			pOffsets[index] = (short)(readInt(stream) + pCount * 4 + 4);
		}

		stream.close();
	}

	/**
	 * Returns entry index decoded as UTF-8. Its length is the gap to the next offset, so index
	 * must be below pCount - 1, the last offset marking the end of the data.
	 */
	static final String readPText(int index) throws Exception
	{
		Class resourceClass = cGame.class;
		InputStream stream;
		(stream = resourceClass.getResourceAsStream("/res/p.bin")).skip(pOffsets[index]);
		byte[] bytes = new byte[pOffsets[index + 1] - pOffsets[index]];
		new DataInputStream(stream).readFully(bytes);
		stream.close();
		return new String(bytes, "UTF-8");
	}

	/**
	 * Joins the '#'-terminated pieces of source with '%', so "a;1#b;2#" becomes "a;1%b;2". Text
	 * after the last '#' makes substring throw, which ends the loop and drops that tail; an empty
	 * source gives "".
	 */
	static final String replaceHashes(String source)
	{
		String result = "";
		Vector parts = new Vector();

		try
		{
			for(; !source.equals(""); source = source.substring(source.indexOf("#") + "#".length(), source.length()))
			{
				parts.addElement(new String(source.substring(0, source.indexOf("#"))));
			}
		}
		catch(Exception e)
		{
		}

		if(parts.size() > 0)
		{
			int count = parts.size();

			for(int index = 0; index < count; ++index)
			{
				result = result + (String)parts.elementAt(index);
				if(index != count - 1)
				{
					result = result + "%";
				}
			}
		}

		return result;
	}

	static final void loadTmTable() throws Exception
	{
		Class resourceClass = cGame.class;
		InputStream stream;
		tmCount = (short)readInt(stream = resourceClass.getResourceAsStream("/res/tm.bin"));
		tmOffsets = new short[tmCount];

		for(int index = 0; index < tmCount; ++index)
		{
			tmOffsets[index] = (short)(readInt(stream) + tmCount * 4 + 4);
		}

		stream.close();
	}

	/**
	 * Same layout as readPText; an entry whose length is zero or less returns "" without reading.
	 */
	static final String readTmText(int index) throws Exception
	{
		Class resourceClass = cGame.class;
		InputStream stream;
		(stream = resourceClass.getResourceAsStream("/res/tm.bin")).skip(tmOffsets[index]);
		int length;
		if((length = tmOffsets[index + 1] - tmOffsets[index]) > 0)
		{
			byte[] bytes = new byte[length];
			new DataInputStream(stream).readFully(bytes);
			stream.close();
			return new String(bytes, "UTF-8");
		}
		else
		{
			stream.close();
			return "";
		}
	}

	/**
	 * Replaces names with the '#'-terminated pieces of source. When there are none, names stays
	 * null and getText kind 3 returns "".
	 */
	static final void splitNames(String source)
	{
		Vector parts = new Vector();

		try
		{
			for(; !source.equals(""); source = source.substring(source.indexOf("#") + "#".length(), source.length()))
			{
				parts.addElement(new String(source.substring(0, source.indexOf("#"))));
			}
		}
		catch(Exception e)
		{
		}

		try
		{
			// The old array is dropped before the new one is built, so both are not held at the
			// same time.
			names = null;
			System.gc();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if(parts.size() > 0)
		{
			names = new String[parts.size()];
			int count = parts.size();

			for(int index = 0; index < count; ++index)
			{
				names[index] = new String((String)parts.elementAt(index));
			}
		}
	}

	static final void loadCTable() throws Exception
	{
		Class resourceClass = cGame.class;
		InputStream stream;
		cCount = (short)readInt(stream = resourceClass.getResourceAsStream("/res/c.bin"));
		cOffsets = new short[cCount];

		for(int index = 0; index < cCount; ++index)
		{
			cOffsets[index] = (short)(readInt(stream) + cCount * 4 + 4);
		}

		stream.close();
	}

	/**
	 * Fixture text is decoded with the platform's default encoding, unlike the UTF-8 decoding of
	 * p.bin and tm.bin.
	 */
	static final String readCText(int index) throws Exception
	{
		Class resourceClass = cGame.class;
		InputStream stream;
		(stream = resourceClass.getResourceAsStream("/res/c.bin")).skip(cOffsets[index]);
		byte[] bytes = new byte[cOffsets[index + 1] - cOffsets[index]];
		new DataInputStream(stream).readFully(bytes);
		stream.close();
		return new String(bytes);
	}

	// parses "a,b#a,b#..." pairs; from matchday 19 on the pair order is swapped
	final static void parseFixtures(String source, int matchday)
	{
		// Room for 10 fixtures. An eleventh throws inside the try and is dropped, keeping the
		// earlier ones. Slots 2 and 3 start at -1, and unused rows stay 0.
		fixtures = new byte[10][4];
		int fixture = 0;

		try
		{
			while(!source.equals(""))
			{
				String pair;
				// A piece "3,7#" gives first 3 and second 7. From matchday 19 on, the row becomes
				// home 7 and away 3, so the 19 lists serve both halves of a 38-matchday season.
				byte first = (byte)Integer.parseInt((pair = new String(source.substring(0, source.indexOf("#")))).substring(0, pair.indexOf(",")));
				byte second = (byte)Integer.parseInt(pair.substring(pair.indexOf(",") + ",".length(), pair.length()));
				if(matchday < 19)
				{
					fixtures[fixture][0] = first;
					fixtures[fixture][1] = second;
				}
				else
				{
					fixtures[fixture][0] = second;
					fixtures[fixture][1] = first;
				}

				fixtures[fixture][2] = -1;
				fixtures[fixture][3] = -1;
				source = source.substring(source.indexOf("#") + "#".length(), source.length());
				++fixture;
			}

		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Looks up a string by kind: 0 menu, 1 option, 2 grouped, 4 message, 5 title and 6 extra texts
	 * come from Texts decoded as UTF-8, and 3 gives the current state's names. A bad index yields
	 * "" through the catch.
	 */
	final static String getText(int kind, int index, int subIndex, int unused)
	{
		String text = "";

		try
		{
			switch(kind)
			{
			case 0:
				text = new String(Texts.menuTexts[index], "UTF-8");
				break;
			case 1:
				text = new String(Texts.optionTexts[index], "UTF-8");
				break;
			case 2:
				text = new String(Texts.groupedTexts[index][subIndex], "UTF-8");
				break;
			case 3:
				if(names != null)
				{
					text = names[subIndex];
				}
				break;
			case 4:
				text = new String(Texts.messageTexts[index], "UTF-8");
				break;
			case 5:
				text = new String(Texts.titleTexts[index], "UTF-8");
				break;
			case 6:
				text = new String(Texts.extraTexts[index], "UTF-8");
				break;
			}
		}
		catch(Exception e)
		{
		}

		return text;
	}

	/**
	 * Throws when names is null, which happens when the state's tm.bin text holds no '#'.
	 */
	static final byte getNameCount()
	{
		return (byte)names.length;
	}

	// big-endian 16-bit value, sign-extended
	static final int readShort(InputStream stream) throws IOException
	{
		// Two bytes, high first, cast through short so that 0xFF followed by 0xFE gives -2.
		return (short)(stream.read() << 8 | stream.read());
	}

	// big-endian 32-bit value
	static final int readInt(InputStream stream) throws IOException
	{
		// Four bytes, high first, with no end-of-stream check.
		return stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read();
	}

	/**
	 * Maps a character to a glyph index of the small font tables; letters start at index 0, with
	 * slot 14 kept for 'Ñ'.
	 */
	static final int charToFontIndex(char character)
	{
		int index = 0;
		switch(character)
		{
		case ' ':
			index = 48;
			break;
		case '!':
			index = 47;
			break;
		case ',':
			index = 29;
			break;
		case '-':
			index = 43;
			break;
		case '.':
			index = 31;
			break;
		case '0':
			index = 42;
			break;
		case '1':
			index = 33;
			break;
		case '2':
			index = 34;
			break;
		case '3':
			index = 35;
			break;
		case '4':
			index = 36;
			break;
		case '5':
			index = 37;
			break;
		case '6':
			index = 38;
			break;
		case '7':
			index = 39;
			break;
		case '8':
			index = 40;
			break;
		case '9':
			index = 41;
			break;
		case ':':
			index = 32;
			break;
		case ';':
			index = 30;
			break;
		case '<':
			index = 27;
			break;
		case '>':
			index = 28;
			break;
		case '?':
			index = 45;
			break;
		case 'Ñ':
			index = 14;
			break;
		case '¡':
			index = 46;
			break;
		case '¿':
			index = 44;
			break;
		default:
			// 'A' gives 0 and 'N' gives 13. From 'O' on, the index is raised by one, so 'O' gives
			// 15, after the 'Ñ' slot.
			if((index = character - 65) > 13)
			{
				++index;
			}
		}

		return index;
	}

	/**
	 * Glyph order of the image 6, 7 and 8 strips: letters at 0 to 25, '1' to '9' at 26 to 34, '0'
	 * at 35, then 'Ñ' and signs. Several signs share one glyph.
	 */
	static final int charToFontIndexAlt(char character)
	{
		int index = 0;
		switch(character)
		{
		case ' ':
			index = 44;
			break;
		case '!':
			index = 38;
			break;
		case ',':
		case '.':
		case '¡':
		case '¿':
			index = 41;
			break;
		case '-':
			index = 43;
			break;
		case '0':
			index = 35;
			break;
		case '1':
			index = 26;
			break;
		case '2':
			index = 27;
			break;
		case '3':
			index = 28;
			break;
		case '4':
			index = 29;
			break;
		case '5':
			index = 30;
			break;
		case '6':
			index = 31;
			break;
		case '7':
			index = 32;
			break;
		case '8':
			index = 33;
			break;
		case '9':
			index = 34;
			break;
		case ':':
		case ';':
			index = 42;
			break;
		case '<':
			index = 39;
			break;
		case '>':
			index = 40;
			break;
		case '?':
			index = 37;
			break;
		case 'Ñ':
			index = 36;
			break;
		default:
			index = character - 65;
		}

		return index;
	}

    // Metric ids: 4 and 5 read the small font tables, 6 the big font widths (image 6), 7 charWidths (image 7).
    static final int getCharMetric(char ch, int id)
    {
	try
	{
	    byte value;
	    switch (id)
	    {
		case 4: return smallFontHeights[charToFontIndex(ch)];
		case 5: return smallFontWidths[charToFontIndex(ch)];
		case 6:
		{
		    byte index;
		    // Indices above 39 reuse the width of glyph 39. Any exception, such as an index
		    // outside a table, makes the metric 0.
		    if ((index = (byte) charToFontIndexAlt(ch)) > 39) {
			index = 39;
		    }
		    return bigFontWidths[index];
		}
		case 7: value = charWidths[charToFontIndexAlt(ch)]; break;
		default: return 0;
	    }
	    return value;
	}
	catch (Exception e)
	{
	    return 0;
	}
    }

    // Sum of the metric over all glyphs before the glyph of the given char, i.e. its offset in the font strip.
    static final int sumCharMetrics(char ch, int id)
    {
	// Uses the glyph order of the strip images, so it suits metric ids 6 and 7, the ones drawText
	// passes. For 'C' with id 7 the index is 2, the sum is charWidths[0] + charWidths[1], and the
	// glyph is cut from that x in image 7.
	int sum = 0;
	int index = charToFontIndexAlt(ch);
	switch (id)
	{
	    case 4:
		for (int k = 0; k < index; k++) {
		    sum += smallFontHeights[k];
		}
		break;
	    case 5:
		for (int k = 0; k < index; k++) {
		    sum += smallFontWidths[k];
		}
		break;
	    case 6:
		for (int k = 0; k < index; k++) {
		    sum += bigFontWidths[k];
		}
		break;
	    case 7:
		for (int k = 0; k < index; k++) {
		    sum += charWidths[k];
		}
		break;
	    default:
		break;
	}
	return sum;
    }

    /**
     * Sums the per-character metric, spaces included, so the result equals the total advance
     * drawText uses for the same text and metric.
     */
    static final int measureText(String text, int metricId) {
		int j = 0;
		int i = text.length();
		for (int m = 0; m < i; m++) {
	    	j += getCharMetric(text.charAt(m), metricId);
		}
		
		return j;
    }

    /**
     * Measures with the platform small system font instead of the glyph tables and adds
     * letterSpacing for each character.
     */
    static final int stringWidth(String text, int letterSpacing) {
		int i = 0;
		int j = text.length();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		for (int k = 0; k < j; k++) {
			i += font.charWidth(text.charAt(k)) + letterSpacing;
		}
		return i;
    }

    /**
     * Like drawText, but aligns against a box of the given width instead of a single point.
     */
    final static void drawAlignedText(Graphics graphics, String text, int x, int y, int fontId, int alignment, int width)
    {
	int xOffset = 0;
	int tLen = 0;
	char character = 0;
	int metricId = 7;

	switch (fontId)
	{
	    case 0: metricId = 6; break;
	    case 1:
	    case 2: metricId = 7; break;
	    default: break;
	}
	int w = measureText(text, metricId);
	switch (alignment)
	{
	    case 1:
	    {
		int shift;
		// Centring moves x left by half the text, or by half the box when the text is wider. Box
		// 176 with text 100 moves it 49 pixels; text 200 moves it 87.
		if ((width >> 1) - (w >> 1) < 0) {
		    shift = (width >> 1) - 1;
		} else {
		    shift = (w >> 1) - 1;
		}
		x -= shift;
		break;
	    }
	    // Right alignment moves x left by the box width minus the text width: box 176 and text 60
	    // move it 116 pixels.
	    case 2: x -= width - w; break;
	    default: break;
	}
	tLen = text.length();
	for (int i = 0; i < tLen; i++)
	{
	    // Spaces draw nothing but still advance by their width.
	    int charW = getCharMetric(character = text.charAt(i), metricId);
	    if (character != ' ')
	    {
		drawClippedSprite(graphics, metricId, x + xOffset, y, charToFontIndexAlt(character), charW, sumCharMetrics(character, metricId));
	    }
	    xOffset += charW;
	}
    }

    /**
     * Draws text from the glyph strip chosen by fontId: font 0 from image 6, fonts 1 and 2 from
     * image 7. Any other fontId also uses metric 7.
     */
    static final short drawText(Graphics graphics, String text, int x, int y, int fontId, int alignment)
    {
	int xOffset = 0;
	int tLen = 0;
	char character = 0;
	int metricId = 7;

	switch (fontId)
	{
	    case 0: metricId = 6; break;
	    case 1:
	    case 2: metricId = 7; break;
	    default: break;
	}
	int w = measureText(text, metricId);
	switch (alignment)
	{
	    // Alignment 1 centres on x and alignment 2 right-aligns on it. The adjusted left x is
	    // returned.
	    case 1: x -= w >> 1; break;
	    case 2: x -= w; break;
	    default: break;
	}
	tLen = text.length();
	for (int i = 0; i < tLen; i++)
	{
	    // Each glyph is clipped to its width and the strip is shifted left by the glyph's start,
	    // so only that glyph shows.
	    int charW = getCharMetric(character = text.charAt(i), metricId);
	    if (character != ' ')
	    {
		drawClippedSprite(graphics, metricId, x + xOffset, y, charToFontIndexAlt(character), charW, sumCharMetrics(character, metricId));
	    }

	    xOffset += charW;
	}

	return (short)x;
    }

    // Draws text word-wrapped to width - 14 pixels and returns the y below the last line.
    static final short drawWrappedText(Graphics graphics, String text, int x, int y, int width, int fontId, int alignment)
    {
	// line collects the characters since the last drawn line, and fitText keeps line as it was
	// before its latest space, which is the longest prefix ending at a word boundary.
	char[] next = new char[1];
	String charStr = "";
	int characterCount = 0;
	int lineHeight = 11;
	int textWidth = 0;
	String line = "";
	String fitText = "";
	int metricId = 7;
	switch (fontId)
	{
	    case 0: metricId = 6; lineHeight = 11; break;
	    case 1:
	    case 2: metricId = 7; lineHeight = 7; break;
	    default: break;
	}
	// The 14 pixel margin applies to every alignment: with width 176 a line may hold 162 pixels.
	int maxWidth = width - 14;
	switch (alignment) {
	    // Centred text is always centred on the middle of the play area, whatever x is passed.
	    case 1:
		x = 88;
		break;
	    default:
		break;
	}
	while (true) {
	    textWidth = measureText(line, metricId);
	    // The first charAt call throws on an empty string, so text must be non-empty.
	    next[0] = text.charAt(characterCount++);
	    if (characterCount >= text.length())
	    {
		// At the last character the line is flushed. If it is too wide it breaks at fitText or at
		// its last space, so at most two lines are drawn here.
		if (textWidth > maxWidth)
		{
		    if (fitText.length() > 0)
		    {
			drawText(graphics, fitText, x, y, fontId, alignment);
			// Lines are lineHeight + 3 apart: 14 pixels for font 0 and 10 for fonts 1 and 2.
			y += lineHeight + 3;
			drawText(graphics, line.substring(fitText.length() + 1) + next[0] + " ", x, y, fontId, alignment);
		    } else {
			charStr = line + next[0];
			if (charStr.lastIndexOf(' ') != -1)
			{
			    drawText(graphics, charStr.substring(0, charStr.lastIndexOf(' ')), x, y, fontId, alignment);
			    y += lineHeight + 3;
			    drawText(graphics, charStr.substring(charStr.lastIndexOf(' ') + 1, charStr.length()), x, y, fontId, alignment);
			} else {
			    drawText(graphics, charStr, x, y, fontId, alignment);
			}
		    }
		} else {
		    drawText(graphics, line + next[0], x, y, fontId, alignment);
		}
		return (short)(y + (lineHeight + 3));
	    }
	    // Lines break only at spaces, and the width is measured before the space is added.
	    if (next[0] == ' ')
	    {
		if (measureText(line, metricId) > maxWidth)
		{
		    // When a fitting prefix exists it is drawn, and the rest after the separating space
		    // starts the next line.
		    if (fitText.length() > 0)
		    {
			drawText(graphics, fitText, x, y, fontId, alignment);
			y += lineHeight + 3;
			line = line.substring(fitText.length() + 1) + " ";
			fitText = "";
			continue;
		    }
		    if (line.lastIndexOf(' ') != -1)
		    {
			drawText(graphics, line.substring(0, line.lastIndexOf(' ')), x, y, fontId, alignment);
			y += lineHeight + 3;
			stringWidth(line = line.substring(line.lastIndexOf(' ') + 1, line.length()) + " ", 0);
			fitText = "";
			continue;
		    }
		    // A single word wider than the line is drawn whole and runs past the margin.
		    drawText(graphics, line, x, y, fontId, alignment);
		    y += lineHeight + 3;
		    line = "";
		    fitText = "";
		    continue;
		}
		// The line still fits, so it becomes the new fallback break point.
		fitText = line;
		line += " ";
		continue;
	    }
	    line += next[0];
	}
    }

    /**
     * Drops every image reference; only the first boot in state 0 calls this.
     */
    final static void resetImages()
    throws Exception
    {
	images = new Image[40];
	for (int i = 0; i < 40; i++) {
	    images[i] = null;
	}
    }

    /**
     * Images are named by id, so id 21 loads "/res/im21.png"; a missing file throws to the caller.
     */
    final static void loadImage(int id)
    throws Exception
    {
	images[id] = Image.createImage("/res/im" + id + ".png");
    }

    // Loads a PNG and overwrites the data after its PLTE chunk tag with a palette patch.
    final static void loadImageWithPatch(int id, int imageSize, int patchSize, String imgPath, String patchPath)
    {
	try {
	    InputStream is = cGame.class.getResourceAsStream(imgPath);
	    // A file longer than imageSize is cut to its first imageSize bytes.
	    byte[] fileData = new byte[imageSize];

	    // Reads until the end or imageSize bytes, so at most imageSize bytes are used. Any
	    // exception leaves images[id] unchanged.
	    int imageLen = 0, readLen;
	    while (imageLen < imageSize && (readLen = is.read(fileData, imageLen, imageSize - imageLen)) > 0) imageLen += readLen;
	    is.close();

	    if (imageLen > 0)
	    {
		// A missing patch resource leaves patchStream null, and the exception that follows keeps
		// the old image.
		InputStream patchStream = cGame.class.getResourceAsStream(patchPath);

		byte[] patchData = new byte[patchSize];
		int patchLen;

		if ((patchLen = patchStream.read(patchData)) > 0)
		{
		    int i;
		    // Scans for the chunk tag. The patch is then copied over the bytes right after it, so
		    // its patchLen bytes replace the start of that chunk before the image is decoded.
		    for (i = 0; i < imageLen - 4 && (fileData[i] != 80 || fileData[(i + 1)] != 76 || fileData[(i + 2)] != 84 || fileData[(i + 3)] != 69); i++);
		    i += 4;
		    System.arraycopy(patchData, 0, fileData, i, patchLen);
		}
		patchStream.close();
		images[id] = Image.createImage(fileData, 0, imageLen);
	    }
	}
	catch (Exception e) {
	}
    }

    /**
     * Returns kit unchanged, or kit + 20 when it is in the same group as otherKit, which selects
     * the alternative patch. kitAgainst(5, 14) gives 25 and kitAgainst(5, 2) gives 5; ids outside
     * the listed groups never change.
     */
    static final byte kitAgainst(byte kit, byte otherKit)
    {
	switch (kit)
	{
	case 0: if (otherKit == 1) { kit += 20; } break;
	case 1: if (otherKit == 0) { kit += 20; } break;
	case 5:
	case 6:
	case 14:
	case 15: if ((otherKit == 5) || (otherKit == 6) || (otherKit == 14) || (otherKit == 15)) { kit += 20; } break;
	case 2: if (otherKit == 9) { kit += 20; } break;
	case 9: if (otherKit == 2) { kit += 20; } break;
	case 8:
	case 10:
	case 11: if ((otherKit == 8) || (otherKit == 10) || (otherKit == 11)) { kit += 20; } break;
	case 12:
	case 13:
	case 16:
	case 17:
	case 19: if ((otherKit == 12) || (otherKit == 13) || (otherKit == 16) || (otherKit == 17) || (otherKit == 19)) { kit += 20; } break;
	default: break;
	}

	return kit;
    }

    final static void loadPatchedImage(int imageId, int patchId)
    throws Exception
    {
	// Every kit is the same base image with its own palette patch, pt<patchId>.bin, read up to
	// 9850 and 77 bytes.
	loadImageWithPatch(imageId, 9850, 77, "/res/im13.png", new StringBuffer().append("/res/pt").append(patchId).append(".bin").toString());
    }

    final static void loadImageIfMissing(int imageId)
    throws Exception
    {
	// Ids 4 and 5 stand for the font strips 6 and 7. A filled slot is not reloaded, and a failed
	// load is printed and leaves the slot null.
	if (imageId == 4) {imageId=6;}
	if (imageId == 5) {imageId=7;}
	if (images[imageId] == null) {
	    try {
		loadImage(imageId);
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
    }

    /**
     * Runs garbage collection only when a reference was actually released.
     */
    final static void unloadImage(int id)
    {
	if (images[id] != null)
	{
	    images[id] = null;
	    System.gc();
	}
    }


    // Draws one frame of the sprite sheet at imageIndex, clipped to the 176x208 play area.
    static final void drawFrame(Graphics g, int imageIndex, int x, int y, int frame) {
        // x and y are play-area coordinates. Each case knows its image's cell layout and clips to
        // one cell inside the play area, and the clip is left set for the caller.
        int x1 = x + offsetX;
        int y1 = y + offsetY;

        int width = 176;
        int height = 208;

        if (images[imageIndex] == null) {
            return;
        }
        switch (imageIndex) {
            // Whole images centred in the play area, shifted by x and y.
            case 0:
            case 1:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                g.setClip(offsetX, offsetY, width, height);
                g.drawImage(images[imageIndex], x1 + 88 - (images[imageIndex].getWidth() >> 1), y1 + 104 - (images[imageIndex].getHeight() >> 1), 0);
                break;

            // Centred horizontally and drawn from y down; drawBackground draws its backdrop with
            // this case.
            case 2:
                if (images[2] != null) {
                    g.setClip(offsetX, offsetY, width, height);
                    g.drawImage(images[2], x1 + 88 - (images[2].getWidth() >> 1), y1, 0);
                } else {
                    cGame.drawBackground(g);
                }
                break;

            // 32 by 32 cells in columns of four. Frame 14 is column 3, row 2, drawn by moving the
            // sheet 96 pixels left and 64 up.
            case 3: {
                int clipX = x1;
                int clipWidth = 32;
                int clipY = y1;
                int clipHeight = 32;
                if (x1 < offsetX) {
                    clipX = offsetX;
                    clipWidth = 32 - (offsetX - x1);
                }
                if (y1 < offsetY) {
                    clipY = offsetY;
                    clipHeight = 32 - (offsetY - y1);
                }
                if (clipX + clipWidth > offsetX + width) {
                    clipWidth = offsetX + width - clipX;
                }
                if (clipY + clipHeight > offsetY + height) {
                    clipHeight = offsetY + height - clipY;
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                int column = frame >> 2;
                int row = frame % 4;
                g.drawImage(images[imageIndex], x1 - (column * 32), y1 - (row * 32), 0);
                break;
            }

            // Horizontal strip 20 pixels tall per frame, centred. Callers pass frame 0 for titles,
            // 2 for the highlighted row and 1 for the other rows.
            case 9: {
                int imageX = x1 + (88 - (images[imageIndex].getWidth() >> 1));
                int clipX = imageX;
                int clipWidth = width;
                int clipY = y1;
                int clipHeight = 20;
                if (imageX < offsetX) {
                    clipX = offsetX;
                    clipWidth = width - (offsetX - imageX);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipHeight = 20 - (offsetY - y1);
                }
                if (clipX + clipWidth > offsetX + width) {
                    clipWidth = offsetX + width - clipX;
                }
                if (clipY + clipHeight > offsetY + height) {
                    clipHeight = offsetY + height - clipY;
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                g.drawImage(images[imageIndex], imageX, y1 - (frame * 20), 0);
                break;
            }

            // Same as image 9 with 17 pixel frames; the five-row main menu uses it.
            case 10: {
                int imageX = x1 + (88 - (images[imageIndex].getWidth() >> 1));
                int clipX = imageX;
                int clipWidth = width;
                int clipY = y1;
                int clipHeight = 17;
                if (imageX < offsetX) {
                    clipX = offsetX;
                    clipWidth = width - (offsetX - imageX);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipHeight = 17 - (offsetY - y1);
                }
                if (clipX + clipWidth > offsetX + width) {
                    clipWidth = offsetX + width - clipX;
                }
                if (clipY + clipHeight > offsetY + height) {
                    clipHeight = offsetY + height - clipY;
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                g.drawImage(images[imageIndex], imageX, y1 - (frame * 17), 0);
                break;
            }

            // 80 pixels wide: frame -1 shows the first 80 rows, and any other frame shows a 40
            // pixel band.
            case 11: {
                int clipX = x1;
                int clipWidth = 80;
                int clipY = y1;
                int clipHeight;
                if (frame == -1) {
                    clipHeight = 80;
                } else {
                    clipHeight = 40;
                }
                if (clipX < offsetX) {
                    clipX = offsetX;
                    clipWidth = 80 - (offsetX - x1);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipHeight -= offsetY - y1;
                }
                if (clipX + clipWidth > offsetX + width) {
                    clipWidth = offsetX + width - clipX;
                }
                if (clipY + clipHeight > offsetY + height) {
                    clipHeight = offsetY + height - clipY;
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                if (frame == -1) {
                    g.drawImage(images[imageIndex], x1, y1, 0);
                } else {
                    g.drawImage(images[imageIndex], x1, y1 - (frame * 40), 0);
                }
                break;
            }

            // Whole images drawn from their top-left corner.
            case 17:
            case 18:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
                g.setClip(offsetX, offsetY, width, height);
                g.drawImage(images[imageIndex], x1, y1, 0);
                break;

            // Five columns of 56 by 35 cells; frame 7 is column 2, row 1. The shoot-out board
            // passes team ids here.
            case 19: {
                int clipX = x1;
                int clipWidth = 56;
                int clipY = y1;
                int clipHeight = 35;
                if (clipX < offsetX) {
                    clipX = offsetX;
                    clipWidth = 56 - (offsetX - x1);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipHeight = 35 - (offsetY - y1);
                }
                if (clipX + clipWidth > offsetX + width) {
                    clipWidth = offsetX + width - clipX;
                }
                if (clipY + clipHeight > offsetY + height) {
                    clipHeight = offsetY + height - clipY;
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                int column = frame % 5;
                int row = frame / 5;
                g.drawImage(images[imageIndex], x1 - (column * 56), y1 - (row * 35), 0);
                break;
            }

            // Five columns of 16 by 10 cells, indexed by team id in the score panel; frame 12 is
            // column 2, row 2.
            case 20: {
                int clipX = x1;
                int clipWidth = 16;
                int clipY = y1;
                int clipHeight = 10;
                if (clipX < offsetX) {
                    clipX = offsetX;
                    clipWidth = 16 - (offsetX - x1);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipHeight = 10 - (offsetY - y1);
                }
                if (clipX + clipWidth > offsetX + width) {
                    clipWidth = offsetX + width - clipX;
                }
                if (clipY + clipHeight > offsetY + height) {
                    clipHeight = offsetY + height - clipY;
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                int column = frame % 5;
                int row = frame / 5;
                g.drawImage(images[imageIndex], x1 - (column * 16), y1 - (row * 10), 0);
                break;
            }

            // The frame argument is not read here: pointerAnim chooses the frame, and once [4]
            // reaches [5] the pointer stays on frame 0.
            case 25: {
                // advance the animation before choosing the frame
                if (cGame.pointerAnim[4] < cGame.pointerAnim[5]) {
                    cGame.pointerAnim[2] += cGame.frameTime;
                    if (cGame.pointerAnim[2] >= cGame.pointerAnim[3]) {
                        cGame.pointerAnim[2] = 0;
                        cGame.pointerAnim[0]++;
                        if (cGame.pointerAnim[0] >= cGame.pointerAnim[1]) {
                            cGame.pointerAnim[0] = 0;
                            cGame.pointerAnim[4]++;
                        }
                    }
                }
                short pointerFrame = cGame.pointerAnim[0];
                int clipX = x1;
                int clipWidth = 16;
                int clipY = y1;
                int clipHeight = 16;
                if (clipX < offsetX) {
                    clipX = offsetX;
                    clipWidth = 16 - (offsetX - x1);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipHeight = 16 - (offsetY - y1);
                }
                if (clipX + clipWidth > offsetX + width) {
                    clipWidth = offsetX + width - clipX;
                }
                if (clipY + clipHeight > offsetY + height) {
                    clipHeight = offsetY + height - clipY;
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                // Two cells per column: pointerFrame 3 gives column 1, row 1.
                int column = pointerFrame >> 1;
                int row = pointerFrame % 2;
                g.drawImage(images[imageIndex], x1 - (column * 16), y1 - (row * 16), 0);
                break;
            }

            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                g.setClip(offsetX, offsetY, width, height);
                g.drawImage(images[imageIndex], x1, y1, 0);
                break;

            // 10 pixel tall frames stacked vertically.
            case 32: {
                int clipX = x1;
                int clipWidth = 10;
                int clipY = y1;
                int clipHeight = 10;
                if (clipX < offsetX) {
                    clipX = offsetX;
                    clipWidth = 10 - (offsetX - x1);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipHeight = 10 - (offsetY - y1);
                }
                if (clipX + clipWidth > offsetX + width) {
                    clipWidth = offsetX + width - clipX;
                }
                if (clipY + clipHeight > offsetY + height) {
                    clipHeight = offsetY + height - clipY;
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                g.drawImage(images[imageIndex], x1, y1 - (frame * 10), 0);
                break;
            }

            // 14 pixel wide frames side by side; drawRatingBar uses frame 0 for a filled cell and
            // frame 1 for an empty one.
            case 33: {
                int clipX = x1;
                int clipWidth = 14;
                int clipY = y1;
                int clipHeight = 14;
                if (clipX < offsetX) {
                    clipX = offsetX;
                    clipWidth = 14 - (offsetX - x1);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipHeight = 14 - (offsetY - y1);
                }
                if (clipX + clipWidth > offsetX + width) {
                    clipWidth = offsetX + width - clipX;
                }
                if (clipY + clipHeight > offsetY + height) {
                    clipHeight = offsetY + height - clipY;
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                g.drawImage(images[imageIndex], x1 - (frame * 14), y1, 0);
                break;
            }

            // Five columns of 44 by 52 cells, indexed by team id on the team picker.
            case 34: {
                int clipX = x1;
                int clipWidth = 44;
                int clipY = y1;
                int clipHeight = 52;
                if (clipX < offsetX) {
                    clipX = offsetX;
                    clipWidth = 44 - (offsetX - x1);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipHeight = 52 - (offsetY - y1);
                }
                if (clipX + clipWidth > offsetX + width) {
                    clipWidth = offsetX + width - clipX;
                }
                if (clipY + clipHeight > offsetY + height) {
                    clipHeight = offsetY + height - clipY;
                }

                g.setClip(clipX, clipY, clipWidth, clipHeight);
                int column = frame % 5;
                int row = frame / 5;
                g.drawImage(images[imageIndex], x1 - (column * 44), y1 - (row * 52), 0);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Draws a size.x by size.y cell centred on a world point, with scroll picking the cell within
     * the sheet. It is skipped when the cell lies outside the play area and otherwise clipped to
     * it.
     */
    static final void drawSpriteAt(Graphics graphics, int index, int x, int y, Point2D size, Point2D scroll) {
        Point2D screenPos = cGame.toScreenXY(x, y);
        screenPos.x += offsetX;
        screenPos.y += offsetY;
        int screenX = screenPos.x - (size.x >> 1);
        int width = size.x;
        int screenY = screenPos.y - (size.y >> 1);
        int height = size.y;
        if (cGame.images[index] == null) {
            return;
        }
        if (screenX + width >= offsetX && screenX <= offsetX + 176
                && screenY + height >= offsetY && screenY <= offsetY + 208) {
            if (screenX < offsetX) {
                width = size.x - (offsetX - screenX);
                screenX = offsetX;
            }
            if (screenY < offsetY) {
                height = size.y - (offsetY - screenY);
                screenY = offsetY;
            }
            if (screenX + width > offsetX + 176) {
                width = offsetX + 176 - screenX;
            }
            if (screenY + height > offsetY + 208) {
                height = offsetY + 208 - screenY;
            }
            graphics.setClip(screenX, screenY, width, height);
            // Only the clip is trimmed. The image position uses the untrimmed corner, so the cell
            // does not shift at the edges.
            graphics.drawImage(cGame.images[index],
                    screenPos.x - (size.x >> 1) - scroll.x,
                    screenPos.y - (size.y >> 1) - scroll.y, 0);
        }
    }

    /**
     * Draws one glyph from strip image 6 or 7: stripOffset is the glyph's start in the strip and
     * clipWidth its width. Any other image index draws nothing.
     */
    static final void drawClippedSprite(Graphics graphics, int index, int x, int y, int glyph, int clipWidth, int stripOffset) {
        int screenX = x + offsetX;
        int screenY = y + offsetY;
        int clipX;
        int clipY;
        int clipW;
        int clipH;
        switch (index) {
            case 6:
                clipX = screenX;
                clipW = clipWidth;
                clipY = screenY;
                // While tallFont is non-zero the text row is 3 pixels taller and image 8 is drawn
                // in place of image 6.
                clipH = 11 + (cGame.tallFont == 0 ? 0 : 3);
                if (clipX < offsetX) {
                    clipX = offsetX;
                    clipW = clipWidth - (offsetX - screenX);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipH = 11 + (cGame.tallFont == 0 ? 0 : 3) - (offsetY - screenY);
                }
                if (clipX + clipW > offsetX + 176) {
                    clipW = offsetX + 176 - clipX;
                }
                if (clipY + clipH > offsetY + 208) {
                    clipH = offsetY + 208 - clipY;
                }
                graphics.setClip(clipX, clipY, clipW, clipH);
                graphics.drawImage(cGame.images[cGame.tallFont == 0 ? index : 8],
                        screenX - stripOffset, screenY, 0);
                break;
            case 7:
                clipX = screenX;
                clipW = clipWidth;
                clipY = screenY;
                clipH = 7;
                if (clipX < offsetX) {
                    clipX = offsetX;
                    clipW = clipWidth - (offsetX - screenX);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipH = 7 - (offsetY - screenY);
                }
                if (clipX + clipW > offsetX + 176) {
                    clipW = offsetX + 176 - clipX;
                }
                if (clipY + clipH > offsetY + 208) {
                    clipH = offsetY + 208 - clipY;
                }
                graphics.setClip(clipX, clipY, clipW, clipH);
                graphics.drawImage(cGame.images[index], screenX - stripOffset, screenY, 0);
                break;
            default:
                break;
        }
        // Afterwards the clip is the whole play area again, whichever case ran.
        graphics.setClip(offsetX, offsetY, 176, 208);
    }

    /**
     * Fills the whole canvas, not only the play area, so the borders on larger screens are painted
     * too, then adds image 2 on top when it is loaded.
     */
    static final void drawBackground(Graphics graphics) {
        if (cGame.images == null || cGame.images[2] == null) {
            graphics.setClip(0, 0, cGame.screenWidth, cGame.screenHeight);
            graphics.setColor(0x8AB9D0);
            graphics.fillRect(0, 0, cGame.screenWidth, cGame.screenHeight);
        } else {
            graphics.setClip(0, 0, cGame.screenWidth, cGame.screenHeight);
            graphics.setColor(0x8AB9D0);
            graphics.fillRect(0, 0, cGame.screenWidth, cGame.screenHeight);
            cGame.drawFrame(graphics, 2, 0, 0, 0);
        }
    }

    /**
     * Panel drawn when image 21 is missing, starting at band index of total equal bands. With
     * total 10 each band is 20 pixels, so index 2 starts at y 44 and is 163 tall.
     */
    static final void drawBar(Graphics graphics, int index, int total) {
        graphics.setClip(offsetX, offsetY, 176, 208);
        graphics.setColor(0x1A5C7B);
        graphics.fillRect(offsetX, index * (208 / total) + 4 + offsetY,
                175, 208 - (index * (208 / total) + 5));
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(offsetX, index * (208 / total) + 4 + offsetY,
                175, 208 - (index * (208 / total) + 5));
    }

    /**
     * The position is worked out on first use from the image size, one pixel from the bottom-left
     * of the play area. If the image is missing, the exception keeps it at -1 for a later try.
     */
    static final void drawContinueSign(Graphics graphics) {
        try {
            if (continueSignY == -1 && continueSignX == -1) {
                continueSignY = (short) (208 - images[29].getHeight() - 1);
                continueSignX = 1;
            }
            drawFrame(graphics, 29, continueSignX, continueSignY, -1);
        } catch (Exception e) {
        }
    }

    static final void drawSelectSign(Graphics graphics) {
        try {
            if (selectSignY == -1 && selectSignX == -1) {
                selectSignY = (short) (208 - images[27].getHeight() - 1);
                selectSignX = 1;
            }
            drawFrame(graphics, 27, selectSignX, selectSignY, -1);
        } catch (Exception e) {
        }
    }

    /**
     * Placed one pixel in from the bottom-right of the play area.
     */
    static final void drawBackSign(Graphics graphics) {
        try {
            if (backSignY == -1 && backSignX == -1) {
                backSignY = (short) (208 - images[28].getHeight() - 1);
                backSignX = (short) (176 - images[28].getWidth() - 1);
            }
            drawFrame(graphics, 28, backSignX, backSignY, -1);
        } catch (Exception e) {
        }
    }

    /**
     * The switch to state 12 happens only in state 11 with matchStep equal to 8. Keys are cleared so
     * no press held before hiding carries over.
     */
    public final void hideNotify() {
        try {
            if (cGame.state == 11) {
                if (cGame.matchStep == 8) {
                    cGame.redraw = true;
                    cGame.changeState((byte) 12);
                    cGame.clearKeys();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Exceptions from a frame's logic or drawing are swallowed here, so the next frame tries again
     * from the same state.
     */
    public final void paint(Graphics graphics) {
        try {
            cGame.drawScreen(graphics, repaintEnabled);
        } catch (Exception e) {
        }
    }

    /**
     * Creates and prefetches the Player, so start can begin without loading.
     */
    static final void loadMusic(int song)
            throws Exception {
        player = Manager.createPlayer(
                cGame.class.getResourceAsStream(
                new StringBuffer().append("/res/s").append(song).append(".mid").toString()), "audio/midi");
        // Plays once. The listener lets playerUpdate clear musicPlaying when playback stops or
        // ends.
        player.setLoopCount(1);
        player.prefetch();
        player.addPlayerListener(instance);
    }

    /**
     * Stops and closes whatever Player exists, whatever song is passed.
     */
    static final void stopMusic(int song)
            throws Exception {
        if (player != null) {
            player.stop();
            player.close();
            player = null;
            System.gc();
        }
    }

    static final void playMusic(int song, int playLoop) {
        try {
            // Starts only when nothing is marked as playing, or when song 0 is current, and only
            // if flags[0] is set. currentSong and musicPlaying change only after start() succeeds,
            // and any failure is swallowed.
            if ((cGame.musicPlaying == 0 || cGame.currentSong == 0) && cGame.flags[0]) {
                if (cGame.currentSong != song) {
                    cGame.stopMusic(-1);
                    cGame.loadMusic(song);
                } else {
                    player.stop();
                }
                player.start();
                cGame.currentSong = song;
                cGame.musicPlaying = 1;
            }
        } catch (Exception e) {
        }
    }

    public final void playerUpdate(Player p, String event, Object eventData) {
        // Compares by reference against the PlayerListener constants. Clearing musicPlaying lets
        // the next playMusic call start a song.
        if (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA) {
            cGame.musicPlaying = 0;
        }
    }

    static final void advanceAnim() {
        // arrowAnim uses the same [0]..[3] layout as pointerAnim but wraps forever. Resetting
        // [2] to 0 drops any overshoot: with frameTime 50 and threshold 500, the frame flips
        // every 10 calls.
        cGame.arrowAnim[2] += cGame.frameTime;
        if (cGame.arrowAnim[2] >= cGame.arrowAnim[3]) {
            cGame.arrowAnim[2] = 0;
            cGame.arrowAnim[0]++;
            if (cGame.arrowAnim[0] >= cGame.arrowAnim[1]) {
                cGame.arrowAnim[0] = 0;
            }
        }
    }

    /**
     * full also restarts the side arrows; menus pass false on cursor moves so that only the
     * pointer starts over.
     */
    static final void resetAnimations(boolean full) {
        cGame.pointerAnim[0] = 0;
        cGame.pointerAnim[1] = 4;
        cGame.pointerAnim[2] = 0;
        cGame.pointerAnim[3] = 120;
        cGame.pointerAnim[4] = 0;
        cGame.pointerAnim[5] = 2;
        cGame.pointerAnim[6] = 0;
        cGame.pointerAnim[7] = 0;
        if (full) {
            cGame.arrowAnim[0] = 0;
            cGame.arrowAnim[1] = 2;
            cGame.arrowAnim[2] = 0;
            // arrowAnim[4..7] hold the two arrow positions that drawButton writes.
            cGame.arrowAnim[3] = 500;
            cGame.arrowAnim[4] = 0;
            cGame.arrowAnim[5] = 0;
            cGame.arrowAnim[6] = 0;
            cGame.arrowAnim[7] = 0;
        }
    }

    /**
     * Leaves the current screen: stores it for revertState, zeroes the per-screen counters and
     * loads the new state's strings from tm.bin. States -1 and 0 load none.
     */
    static final void changeState(byte newState) {
        cGame.redraw = true;
        cGame.menuState = cGame.state;
        cGame.state = newState;
        cGame.stepCounter = 0;
        cGame.cursor = 0;
        cGame.elapsed = 0;
        cGame.resetAnimations(true);
        if (cGame.state == -1 || cGame.state == 0) {
            return;
        }
        try {
            cGame.splitNames(cGame.readTmText(cGame.state));
        } catch (Exception exception) {
        }
    }

    /**
     * Goes back to menuState with the same resets; screens reachable from both the main menu and
     * the pause menu use it.
     */
    static final void revertState() {
        cGame.redraw = true;
        cGame.state = cGame.menuState;
        cGame.stepCounter = 0;
        cGame.cursor = 0;
        cGame.elapsed = 0;
        cGame.resetAnimations(true);
        if (cGame.state == -1 || cGame.state == 0) {
            return;
        }
        try {
            cGame.splitNames(cGame.readTmText(cGame.state));
        } catch (Exception exception) {
        }
    }

    /**
     * Restores the -1 markers, so the next drawLoadingBar starts an empty bar.
     */
    static final void resetProgress() {
        cGame.loadBarFill = 0;
        cGame.loadBarStep = -1;
        cGame.loadBarWidth = -1;
    }

    /**
     * Each call adds one step to the bar, whatever index is passed.
     */
    static final void drawLoadingBar(Graphics g, int total, int index, boolean clearScreen, String label) {
        g.setClip(0, 0, cGame.screenWidth, cGame.screenHeight);
        // The -1 values set by resetProgress start a new bar. loadBarWidth is the bar width, and
        // loadBarStep is the step per call in integer division: total 12 gives step 13, and total 0
        // throws. total 10 gives step 15, filling 150 of 156 after 10 calls.
        if ((cGame.loadBarWidth == -1 && cGame.loadBarStep == -1) || cGame.loadBarWidth < 0) {
            cGame.loadBarFill = 0;
            cGame.loadBarWidth = 156;
            cGame.loadBarStep = (short) (cGame.loadBarWidth / total);
        }
        if (clearScreen) {
            g.setColor(0x8AB9D0);
            g.fillRect(0, 0, cGame.screenWidth, cGame.screenHeight);
        }
        if (cGame.state == 0 && cGame.stepCounter == 1) {
            cGame.menuCursor = 7;
            g.setColor(0xffffff);
            // In state 0 with stepCounter 1 the label uses the platform font, starting at x 68.
            // Otherwise it goes through drawText at x 88.
            g.drawString(label, 88 - 40 / 2 + offsetX, 168 + offsetY, Graphics.TOP | Graphics.LEFT);
        } else {
            cGame.drawText(g, label, 88, 168, 0, 1);
        }
        g.setColor(0x1A5C7B);
        g.drawRect(10 + offsetX, 188 + offsetY, 156,
                10);
        cGame.loadBarFill = (short) (cGame.loadBarFill + cGame.loadBarStep);
        // The fill sits inside the frame and is 3 pixels shorter than the accumulated width.
        g.fillRect(12 + offsetX, 191 + offsetY, cGame.loadBarFill - 3, 5);
    }

    /**
     * Draws a button image frame, or a filled and outlined rectangle when the image is missing,
     * then text aligned in the button. The returned vertical text offset lets callers draw their
     * own text at the same height.
     */
    static final int drawButton(Graphics g, String text, int fontId, int alignment, int imageIndex, int frame, int color, int width, int height, int x, int y, boolean arrows) {
        int textOffset = -1;
        cGame.shownMessage = text;
        g.setClip(offsetX, offsetY, 176, 208);
        // tallFont is 1 only for the duration of this call, to select the taller text row. It is
        // reset before returning.
        if (frame == 0 && fontId == 0) {
            cGame.tallFont = 1;
        }
        if (cGame.images[imageIndex] != null) {
            drawFrame(g, imageIndex, x, y, frame);
        } else {
            g.setColor(color);
            g.fillRect(offsetX + x, offsetY + y, width, height);
            g.setColor(0);
            g.drawRect(offsetX + x, offsetY + y, width, height);
        }
        // vertical offset that centres the text inside the button
        switch (fontId) {
            case 0:
                // Rounds the centring offset up: with height 21 and the 14-pixel row, 7/2 = 3
                // becomes 4. A fontId outside 0..2 leaves -1 as the return value.
                textOffset = (height - (11 + (cGame.tallFont == 0 ? 0 : 3))) / 2;
                if ((height - (11 + (cGame.tallFont == 0 ? 0 : 3))) % 2 == 1) {
                    ++textOffset;
                }
                break;
            case 1:
            case 2:
                textOffset = (height - 7) / 2;
                if ((height - 7) % 2 == 1) {
                    ++textOffset;
                }
                break;
            default:
                break;
        }
        if (arrows) {
            if (cGame.images[3] == null) {
                // Without the arrow image, '<' and '>' are drawn as text in place of the arrows.
                cGame.drawText(g, "<", x + 4, y + textOffset, fontId, -1);
                cGame.drawText(g, ">", x + width - 10, y + textOffset, fontId, -1);
            } else {
                // half is height/2 rounded up, and half-16 centres a 32-pixel arrow: height 40 gives y
                // + 4. The arrows are not drawn here, only their positions are stored.
                short half = (short) (height / 2);
                if (height % 2 == 1) {
                    ++half;
                }
                short arrowOffset = (short) (half - 16);
                cGame.arrowAnim[4] = (short) x;
                cGame.arrowAnim[5] = (short) (y + arrowOffset);
                cGame.arrowAnim[6] = (short) (x + width - 32);
                cGame.arrowAnim[7] = (short) (y + arrowOffset);
            }
        }
        // Alignment 0 draws from the left edge, 1 at the centre and 2 at the right edge of the
        // button.
        if (text.length() > 0) {
            switch (alignment) {
                case 0:
                    cGame.drawText(g, text, x, y + textOffset, fontId, alignment);
                    break;
                case 1:
                    cGame.drawText(g, text, x + width / 2, y + textOffset, fontId, alignment);
                    break;
                case 2:
                    cGame.drawText(g, text, x + width, y + textOffset, fontId, alignment);
                    break;
                default:
                    break;
            }
        }
        cGame.tallFont = 0;
        return textOffset;
    }

    /**
     * Called from paint on every frame, with full set to repaintEnabled.
     */
    public static final void drawScreen(Graphics graphics, boolean full) throws Exception {
        // State 11 has its own screen; every other state, including -1 and 0, goes through
        // paintScreen.
        if (cGame.state == 11) {
            cGame.drawGameScreen(graphics, full);
            return;
        }
        cGame.paintScreen(graphics, full);
    }


    /**
     * Runs one frame of a menu state: reads at most one queued key, changes the state or the
     * cursor, and redraws when paint is set. Most paths that change the state return at once and
     * skip drawing that frame.
     */
    public static final void paintScreen(Graphics graphics, boolean paint) throws Exception {
        int offset;
        int rowY;
        int key;
        // The count stops at 10, so each setup step from 1 to 9 runs only once per entry to a
        // screen.
        if (stepCounter < 10) {
            stepCounter++;
        }
        switch (state) {
            // State 0 loads over several frames, one step per frame, so the loading bar can show
            // progress; phase chooses between a first boot and a return from a match.
            case 0:
                switch (stepCounter) {
                    case 1:
                        resetProgress();
                        redraw = true;
                        break;
                    case 2:
                        redraw = true;
                        if (phase == 0) {
                            // Image 6 is the font strip. Loading it right after resetImages lets
                            // later frames draw the loading label with drawText.
                            resetImages();
                            loadImageIfMissing(4);
                            break;
                        }
                        break;
                    case 3:
                        if (phase == 0) {
                            loadImageIfMissing(5);
                            loadImageIfMissing(8);
                            loadTmTable();
                            splitNames(readTmText(state));
                        } else {
                            // On a return, step 3 frees the match and, with both flags set, the
                            // league and the current match choices.
                            resetState(true, true);
                        }
                        redraw = true;
                        break;
                    case 4:
                        if (phase == 0) {
                            loadPTable();
                        }
                        redraw = true;
                        break;
                    case 5:
                        if (phase == 0) {
                            try {
                                // The pauses keep each splash image on screen, about 1 second
                                // before the first and 2 seconds for each later one.
                                Thread.sleep(1000L);
                            } catch (Exception ignored) {
                            }
                            loadImageIfMissing(0);
                            loadImageIfMissing(27);
                            loadImageIfMissing(28);
                            loadImageIfMissing(29);
                        }
                        loadImageIfMissing(3);
                        if (phase == 0) {
                            loadImageIfMissing(9);
                            loadImageIfMissing(10);
                        }
                        loadImageIfMissing(25);
                        // Both arrays are allocated once and kept across later returns to state 0.
                        // The menus index pointerAnim[7] and arrowAnim[0] to [7], so both need
                        // eight entries.
                        if (pointerAnim == null) {
                            pointerAnim = new short[8];
                        }
                        if (arrowAnim == null) {
                            arrowAnim = new short[8];
                        }
                        resetAnimations(true);
                        redraw = true;
                        break;
                    case 6:
                        if (phase == 0) {
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception ignored) {
                            }
                            unloadImage(0);
                            loadImageIfMissing(1);
                        }
                        // flags[0] is kept in active across initRecords; on a return the next step
                        // writes it back.
                        if (flags != null) {
                            active = flags[0];
                        } else {
                            active = false;
                        }
                        initRecords();
                        redraw = true;
                        break;
                    case 7:
                        redraw = false;
                        if (!redraw) {
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception ignored) {
                            }
                            unloadImage(1);
                            loadImageIfMissing(2);
                            loadImageIfMissing(21);
                            // The boot question starts on its second choice.
                            cursor = 1;
                            // A return skips the question and goes straight to the main menu.
                            if (phase != 0) {
                                changeState((byte) 1);
                                phase = 0;
                                flags[0] = active;
                                active = false;
                                return;
                            }
                            redraw = true;
                            break;
                        }
                        break;
                    default:
                        // From step 8 on, the boot question runs: choice 0 sets flags[0] and
                        // choice 1 clears it before the main menu opens.
                        key = pollKey();
                        // The key sets repeat on every screen: -6, FIRE (8) and KEY_NUM5 (53)
                        // confirm; UP (1), LEFT (2), KEY_NUM2 (50) and KEY_NUM4 (52) move up;
                        // RIGHT (5), DOWN (6), KEY_NUM6 (54) and KEY_NUM8 (56) move down.
                        switch (key) {
                            case -6:
                            case 8:
                            case 53:
                                if (cursor == 0) {
                                    flags[0] = true;
                                } else {
                                    flags[0] = false;
                                }
                                changeState((byte) 1);
                                phase = 0;
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                cursor = 0;
                                redraw = true;
                                resetAnimations(false);
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                cursor = 1;
                                redraw = true;
                                resetAnimations(false);
                                break;
                        }
                        break;
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        switch (stepCounter) {
                            case 1:
                                // Steps 1 to 4 show the loading bar with eight steps of 19 pixels
                                // each.
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            case 2:
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            case 3:
                                if (phase == 0 && phase != 0) {
                                    break;
                                }
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            case 4:
                                if (phase == 0 && phase != 0) {
                                    break;
                                }
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            case 5:
                                if (phase == 0) {
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                    graphics.setColor(16777215);
                                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    drawFrame(graphics, 0, 0, 0, 0);
                                    break;
                                }
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            case 6:
                                if (phase == 0) {
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    drawFrame(graphics, 1, 0, 0, 0);
                                    break;
                                }
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            default:
                                if (phase == 0) {
                                    drawBackground(graphics);
                                    offset = 0;
                                    // Title, panel image 21 and two choice rows 20 pixels apart,
                                    // the highlighted one in frame 2. The highlighted row's y and
                                    // text x are stored for the animated pointer.
                                    drawButton(graphics, getText(3, 0, 0, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                                    drawFrame(graphics, 21, 0, 30, -1);
                                    // The rows start near the panel's middle: a 100 pixel panel
                                    // puts the first row at y 60.
                                    rowY = 30 + ((images[21] == null ? 84 : images[21].getHeight() / 2) - 20);
                                    offset = drawButton(graphics, "", 0, 1, 9, cursor == 0 ? 2 : 1, cursor == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                                    short textX1 = drawText(graphics, getText(3, 0, 1, -1), 88, rowY + offset, 0, 1);
                                    if (cursor == 0) {
                                        pointerAnim[7] = (short) rowY;
                                        pointerX = textX1;
                                    }
                                    rowY += 20;
                                    offset = drawButton(graphics, "", 0, 1, 9, cursor == 1 ? 2 : 1, cursor == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                                    short textX2 = drawText(graphics, getText(3, 0, 2, -1), 88, rowY + offset, 0, 1);
                                    if (cursor == 1) {
                                        pointerAnim[7] = (short) rowY;
                                        pointerX = textX2;
                                    }
                                }
                                break;
                        }
                    }
                    // The pointer and arrows are drawn every frame on top of the static screen;
                    // the pointer's y is the row's y plus 2.
                    if (stepCounter > 6) {
                        drawFrame(graphics, 25, pointerX - 32, pointerAnim[7] + 10 - 8, 5);
                        advanceAnim();
                        drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                        drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                    }
                }
                break;
            // Main menu: five rows that wrap around; -7 opens the exit question.
            case 1:
                if (stepCounter == 1) {
                    playMusic(0, 1);
                    loadImageIfMissing(2);
                    loadImageIfMissing(3);
                    loadImageIfMissing(9);
                    loadImageIfMissing(10);
                    matchStep = 0;
                    cursor = 0;
                    redraw = true;
                } else {
                    // The count above stops at 10, so from here on the counter advances only on this
                    // line and measures calls spent on the menu.
                    if (stepCounter >= 10) {
                        stepCounter++;
                    }
                    // After 70 idle calls past 10, about 5 seconds at 75 ms frames, the screen
                    // redraws every frame, and at 160 the song starts again. A key then only wakes
                    // the menu and is not acted on.
                    if (stepCounter >= 80) {
                        redraw = true;
                        if (stepCounter == 160) {
                            playMusic(0, 1);
                        }
                        key = pollKey();
                        if (key != -10000) {
                            stepCounter = 10;
                        }
                    } else {
                        key = pollKey();
                        switch (key) {
                            case -7:
                                changeState((byte) 10);
                                return;
                            case -6:
                            case 8:
                            case 53:
                                // Sounds: song 2 on confirm and song 1 on moves. A call is skipped
                                // while a song other than song 0 is still playing.
                                playMusic(2, 1);
                                switch (cursor) {
                                    case 0:
                                        changeState((byte) 2);
                                        return;
                                    case 1:
                                        changeState((byte) 6);
                                        return;
                                    case 2:
                                        changeState((byte) 5);
                                        return;
                                    case 3:
                                        changeState((byte) 9);
                                        return;
                                    case 4:
                                        changeState((byte) 10);
                                        return;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1, 1);
                                cursor = (byte) (cursor - 1);
                                if (cursor < 0) {
                                    cursor = 4;
                                }
                                resetAnimations(false);
                                redraw = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1, 1);
                                cursor = (byte) (cursor + 1);
                                if (cursor >= 5) {
                                    cursor = 0;
                                }
                                resetAnimations(false);
                                redraw = true;
                                break;
                        }
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 0;
                        drawButton(graphics, getText(3, 1, 0, -1), 0, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                        drawFrame(graphics, 21, 0, 30, -1);
                        // Five 17 pixel rows, the first 42 pixels above the panel's middle, so a
                        // 100 pixel panel puts the rows from y 38.
                        rowY = 30 + (images[21] == null ? 5 : images[21].getHeight() / 2 - 42);
                        offset = drawButton(graphics, "", 0, -1, 10, cursor == 0 ? 2 : 1, cursor == 0 ? 7039744 : 1917540, 176, 17, 0, rowY, false);
                        short textX1 = drawText(graphics, getText(3, 1, 1, -1), 88, rowY + offset, 0, 1);
                        if (cursor == 0) {
                            pointerAnim[7] = (short) rowY;
                            pointerX = textX1;
                        }
                        rowY += 17;
                        offset = drawButton(graphics, "", 0, -1, 10, cursor == 1 ? 2 : 1, cursor == 1 ? 7039744 : 1917540, 176, 17, 0, rowY, false);
                        short textX2 = drawText(graphics, getText(3, 1, 2, -1), 88, rowY + offset, 0, 1);
                        if (cursor == 1) {
                            pointerAnim[7] = (short) rowY;
                            pointerX = textX2;
                        }
                        rowY += 17;
                        offset = drawButton(graphics, "", 0, -1, 10, cursor == 2 ? 2 : 1, cursor == 2 ? 7039744 : 1917540, 176, 17, 0, rowY, false);
                        short textX3 = drawText(graphics, getText(3, 1, 3, -1), 88, rowY + offset, 0, 1);
                        if (cursor == 2) {
                            pointerAnim[7] = (short) rowY;
                            pointerX = textX3;
                        }
                        rowY += 17;
                        offset = drawButton(graphics, "", 0, -1, 10, cursor == 3 ? 2 : 1, cursor == 3 ? 7039744 : 1917540, 176, 17, 0, rowY, false);
                        short textX4 = drawText(graphics, getText(3, 1, 4, -1), 88, rowY + offset, 0, 1);
                        if (cursor == 3) {
                            pointerAnim[7] = (short) rowY;
                            pointerX = textX4;
                        }
                        rowY += 17;
                        offset = drawButton(graphics, "", 0, -1, 10, cursor == 4 ? 2 : 1, cursor == 4 ? 7039744 : 1917540, 176, 17, 0, rowY, false);
                        short textX5 = drawText(graphics, getText(3, 1, 5, -1), 88, rowY + offset, 0, 1);
                        if (cursor == 4) {
                            pointerAnim[7] = (short) rowY;
                            pointerX = textX5;
                        }
                        // Below the rows a second copy of the panel holds the highlighted row's
                        // description, names[6 + cursor].
                        rowY = 20 + images[21].getHeight() + 10 + 5;
                        drawFrame(graphics, 21, 0, rowY, -1);
                        rowY += 20;
                        drawWrappedText(graphics, getText(3, 1, 6 + cursor, -1), 20, rowY, 176, 2, 1);
                    }
                    drawFrame(graphics, 25, pointerX - 32, pointerAnim[7] + 10 - 8, 5);
                    advanceAnim();
                    drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;
            // Mode menu: three rows. The choice is stored in savedChoice; row 0 goes through the
            // league screen and the others go straight into the match.
            case 2:
                if (stepCounter == 1) {
                    cursor = 0;
                    matchStep = 0;
                    redraw = true;
                } else {
                    key = pollKey();
                    switch (key) {
                        case -7:
                            changeState((byte) 1);
                            return;
                        case -6:
                        case 8:
                        case 53:
                            playMusic(2, 1);
                            switch (cursor) {
                                case 0:
                                    savedChoice = cursor;
                                    changeState((byte) 3);
                                    return;
                                case 1:
                                    savedChoice = cursor;
                                    changeState((byte) 11);
                                    return;
                                case 2:
                                    savedChoice = cursor;
                                    changeState((byte) 11);
                                    return;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursor = (byte) (cursor - 1);
                            if (cursor < 0) {
                                cursor = 2;
                            }
                            resetAnimations(false);
                            redraw = true;
                            break;
                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1, 1);
                            cursor = (byte) (cursor + 1);
                            if (cursor >= 3) {
                                cursor = 0;
                            }
                            resetAnimations(false);
                            redraw = true;
                            break;
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 0;
                        drawButton(graphics, getText(3, 2, 0, -1), 0, 1, 10, 0, 0, 176, 17, 0, 5, true);
                        drawFrame(graphics, 21, 0, 30, -1);
                        rowY = 30 + (images[21] == null ? 5 : images[21].getHeight() / 2 - 30);
                        offset = drawButton(graphics, "", 0, -1, 9, cursor == 0 ? 2 : 1, cursor == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        short textX1 = drawText(graphics, getText(3, 2, 1, -1), 88, rowY + offset, 0, 1);
                        if (cursor == 0) {
                            pointerAnim[7] = (short) rowY;
                            pointerX = textX1;
                        }
                        rowY += 20;
                        offset = drawButton(graphics, "", 0, -1, 9, cursor == 1 ? 2 : 1, cursor == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        short textX2 = drawText(graphics, getText(3, 2, 2, -1), 88, rowY + offset, 0, 1);
                        if (cursor == 1) {
                            pointerAnim[7] = (short) rowY;
                            pointerX = textX2;
                        }
                        rowY += 20;
                        offset = drawButton(graphics, "", 0, -1, 9, cursor == 2 ? 2 : 1, cursor == 2 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        short textX3 = drawText(graphics, getText(3, 2, 3, -1), 88, rowY + offset, 0, 1);
                        if (cursor == 2) {
                            pointerAnim[7] = (short) rowY;
                            pointerX = textX3;
                        }
                        rowY = 20 + images[21].getHeight() + 10 + 5;
                        drawFrame(graphics, 21, 0, rowY, -1);
                        rowY += 20;
                        drawWrappedText(graphics, getText(3, 2, 4 + cursor, -1), 20, rowY, 176, 2, 1);
                    }
                    drawFrame(graphics, 25, pointerX - 32, pointerAnim[7] + 10 - 8, 5);
                    advanceAnim();
                    drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;
            // League screen: step 2 reads the store, so the resume row is offered only when a
            // league is saved.
            case 3:
                switch (stepCounter) {
                    case 1:
                        resetProgress();
                        matchStep = 0;
                        redraw = true;
                        break;
                    case 2:
                        initRecords();
                        if (saveSlot == -1) {
                            cursor = 0;
                        } else {
                            cursor = 1;
                        }
                        redraw = true;
                        break;
                    default:
                        key = pollKey();
                        switch (key) {
                            case -7:
                                changeState((byte) 1);
                                return;
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2, 1);
                                // Row 0 clears saveSlot and sets newLeague. Row 1 keeps
                                // saveSlot, sets phase to -2 and clears newLeague. Both go to
                                // state 11.
                                if (cursor == 0) {
                                    saveSlot = -1;
                                    newLeague = true;
                                    changeState((byte) 11);
                                    return;
                                }
                                phase = -2;
                                newLeague = false;
                                changeState((byte) 11);
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1, 1);
                                // Without a save only row 0 exists, so every move keeps the cursor
                                // there.
                                if (saveSlot == -1) {
                                    cursor = 0;
                                } else {
                                    cursor = (byte) (cursor - 1);
                                    if (cursor < 0) {
                                        cursor = 1;
                                    }
                                }
                                resetAnimations(false);
                                redraw = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1, 1);
                                if (saveSlot == -1) {
                                    cursor = 0;
                                } else {
                                    cursor = (byte) (cursor + 1);
                                    if (cursor > 1) {
                                        cursor = 0;
                                    }
                                }
                                resetAnimations(false);
                                redraw = true;
                                break;
                        }
                        break;
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        switch (stepCounter) {
                            case 1:
                                drawLoadingBar(graphics, 2, 0, true, getText(4, 2, -1, -1));
                                break;
                            default:
                                drawBackground(graphics);
                                offset = 0;
                                drawButton(graphics, getText(3, 3, 0, -1), 0, 1, 9, 0, 0, 176, 20, 0, 5, true);
                                drawFrame(graphics, 21, 0, 30, -1);
                                rowY = 30 + (images[21] == null ? 64 : images[21].getHeight() / 2 - 20);
                                offset = drawButton(graphics, "", 0, -1, 9, cursor == 0 ? 2 : 1, cursor == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                                short textX1 = drawText(graphics, getText(3, 3, 1, -1), 88, rowY + offset, 0, 1);
                                if (cursor == 0) {
                                    pointerAnim[7] = (short) rowY;
                                    pointerX = textX1;
                                }
                                if (saveSlot != -1) {
                                    rowY += 20;
                                    offset = drawButton(graphics, "", 0, -1, 9, cursor == 1 ? 2 : 1, cursor == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                                    short textX2 = drawText(graphics, getText(3, 3, 2, -1), 88, rowY + offset, 0, 1);
                                    if (cursor == 1) {
                                        pointerAnim[7] = (short) rowY;
                                        pointerX = textX2;
                                    }
                                }
                                rowY = 20 + images[21].getHeight() + 10 + 5;
                                drawFrame(graphics, 21, 0, rowY, -1);
                                rowY += 20;
                                drawWrappedText(graphics, getText(3, 3, 3 + cursor, -1), 20, rowY, 176, 2, 1);
                                break;
                        }
                    }
                    // The pointer appears from step 2, once the rows exist.
                    if (stepCounter > 1) {
                        drawFrame(graphics, 25, pointerX - 32, pointerAnim[7] + 10 - 8, 5);
                        advanceAnim();
                        drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                        drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                    }
                }
                break;
            // Text pages: cursor is the page, shown from names[cursor + 1], and moving past the
            // last page leaves the screen.
            case 5:
                if (stepCounter == 1) {
                    redraw = true;
                } else {
                    key = pollKey();
                    switch (key) {
                        case -7:
                            revertState();
                            return;
                        case -6:
                        case 5:
                        case 6:
                        case 8:
                        case 53:
                        case 54:
                        case 56:
                            cursor = (byte) (cursor + 1);
                            // With five names the pages show names 1 to 4, and a forward key on
                            // the last page leaves through revertState.
                            if (cursor >= getNameCount() - 1) {
                                playMusic(2, 1);
                                revertState();
                                return;
                            }
                            playMusic(1, 1);
                            redraw = true;
                            break;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursor = (byte) (cursor - 1);
                            if (cursor < 0) {
                                cursor = 0;
                            }
                            redraw = true;
                            break;
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 5;
                        drawButton(graphics, getText(3, 5, 0, -1), 0, 1, 9, 0, 0, 176, 20, 0, 0, true);
                        rowY = offset + 25;
                        if (images[21] != null) {
                            drawFrame(graphics, 21, 0, 30, -1);
                            rowY += 20;
                        } else {
                            drawBar(graphics, 2, 10);
                            rowY = 60;
                        }
                        String text;
                        // A page containing '&' is laid out as segments; any other page is wrapped
                        // as one block.
                        if ((text = getText(3, 5, cursor + 1, -1)).indexOf("&") == -1) {
                            drawWrappedText(graphics, text, 20, rowY, 176, 2, 1);
                        } else {
                            // segments of the form "<dy>%<x>$<text>&"; an x of -1 wraps the text
                            int lineY = rowY;
                            int end;
                            while ((end = text.indexOf("&")) != -1) {
                                // "12%30$Score&" moves down 12, draws "Score" at x 30, then moves
                                // down 8 more. An x of -1 wraps the text instead and goes on below
                                // the wrapped lines.
                                lineY += Integer.parseInt(text.substring(0, text.indexOf("%")));
                                int textX;
                                if ((textX = Integer.parseInt(text.substring(text.indexOf("%") + 1, text.indexOf("$")))) == -1) {
                                    lineY = drawWrappedText(graphics, text.substring(text.indexOf("$") + 1, end), 20, lineY, screenWidth, 2, 1);
                                } else {
                                    drawText(graphics, text.substring(text.indexOf("$") + 1, end), textX, lineY, 2, -1);
                                    lineY += 8;
                                }
                                text = text.substring(end + 1, text.length());
                            }
                        }
                    }
                    advanceAnim();
                    drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;
            // Options: row 0 toggles flags[0] in place and row 1 opens the state 8 screen.
            case 6:
                if (stepCounter == 1) {
                    redraw = true;
                } else {
                    key = pollKey();
                    switch (key) {
                        case -7:
                            // Going back leads to the pause menu while a match world exists,
                            // otherwise to the main menu.
                            if (world == null) {
                                changeState((byte) 1);
                                return;
                            }
                            changeState((byte) 12);
                            return;
                        case -6:
                        case 8:
                        case 53:
                            playMusic(2, 1);
                            redraw = true;
                            switch (cursor) {
                                case 0:
                                    flags[0] = (!flags[0]);
                                    return;
                                case 1:
                                    changeState((byte) 8);
                                    return;
                                default:
                                    return;
                            }
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursor = (byte) (cursor - 1);
                            if (cursor < 0) {
                                cursor = 1;
                            }
                            redraw = true;
                            resetAnimations(false);
                            break;
                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1, 1);
                            cursor = (byte) (cursor + 1);
                            if (cursor > 1) {
                                cursor = 0;
                            }
                            redraw = true;
                            resetAnimations(false);
                            break;
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 0;
                        drawButton(graphics, getText(3, 6, 0, -1), 0, 1, 9, 0, 0, 176, 20, 0, 5, true);
                        drawFrame(graphics, 21, 0, 30, -1);
                        rowY = 30 + (images[21] == null ? 64 : images[21].getHeight() / 2 - 20);
                        offset = drawButton(graphics, "", 0, -1, 9, cursor == 0 ? 2 : 1, cursor == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        drawText(graphics, getText(3, 6, 3, -1), 29, rowY + offset, 0, -1);
                        drawText(graphics, getText(3, 6, flags[0] ? 1 : 2, -1), 172, rowY + offset, 2, 2);
                        if (cursor == 0) {
                            pointerAnim[7] = (short) rowY;
                        }
                        rowY += 20;
                        offset = drawButton(graphics, "", 0, -1, 9, cursor == 1 ? 2 : 1, cursor == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        drawText(graphics, getText(3, 6, 5, -1), 29, rowY + offset, 0, -1);
                        if (musicEnabled) {
                            drawText(graphics, getText(2, 3, 1, -1), 172, rowY + offset, 2, 2);
                        } else {
                            drawText(graphics, getText(2, 3, 2, -1), 172, rowY + offset, 2, 2);
                        }
                        if (cursor == 1) {
                            pointerAnim[7] = (short) rowY;
                        }
                        rowY = 20 + images[21].getHeight() + 10 + 5;
                        drawFrame(graphics, 21, 0, rowY, -1);
                        rowY += 20;
                        drawWrappedText(graphics, getText(3, 6, 7 + cursor, -1), 20, rowY, 176, 2, 1);
                    }
                    // Labels on this screen are left-aligned at x 29 and pointerX is not updated
                    // here, so the pointer uses a fixed x of 4.
                    drawFrame(graphics, 25, 4, pointerAnim[7] + 10 - 8, 5);
                    advanceAnim();
                    drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;
            // Music setting with saving. Step 1 draws; step 2 reads keys and sets stepCounter back
            // to 1, so the next frame returns to step 2. A confirm sets it to 2, so the next
            // frames run the save steps 3 to 5, and step 6 leaves.
            case 8:
                if (stepCounter == 1) {
                    redraw = true;
                    cursor = (byte) (musicEnabled ? 0 : 1);
                } else if (stepCounter == 2) {
                    stepCounter = 1;
                    key = pollKey();
                    switch (key) {
                        case -7:
                            changeState((byte) 6);
                            return;
                        case -6:
                        case 8:
                        case 53:
                            playMusic(2, 1);
                            switch (cursor) {
                                case 0:
                                    musicEnabled = true;
                                    break;
                                case 1:
                                    musicEnabled = false;
                                    break;
                            }

                            stepCounter = 2;
                            resetProgress();
                            return;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursor = (byte) (cursor - 1);
                            if (cursor < 0) {
                                cursor = 1;
                            }
                            redraw = true;
                            resetAnimations(false);
                            break;
                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1, 1);
                            cursor = (byte) (cursor + 1);
                            if (cursor > 1) {
                                cursor = 0;
                            }
                            redraw = true;
                            resetAnimations(false);
                            break;
                    }

                } else {
                    redraw = true;
                    switch (stepCounter) {
                        // The whole save is rewritten two record writes per frame, in the order
                        // the record ids require.
                        case 3:
                            saveRecord(1);
                            saveRecord(2);
                            break;
                        case 4:
                            saveRecord(3);
                            saveRecord(4);
                            break;
                        case 5:
                            saveRecord(5);
                            saveRecord(6);
                            break;
                        default:
                            changeState((byte) 6);
                            return;
                    }

                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        if (stepCounter == 1) {
                            drawBackground(graphics);
                            offset = 0;
                            drawButton(graphics, getText(2, 3, 0, -1), 2, 1, 9, 0, 0, 176, 20, 0, 5, true);
                            drawFrame(graphics, 21, 0, 30, -1);
                            rowY = 30 + (images[21] == null ? 0 : images[21].getHeight() / 2 - 20);
                            offset = drawButton(graphics, "", 0, 1, 9, cursor == 0 ? 2 : 1, cursor == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                            short textX1 = drawText(graphics, getText(2, 3, 1, -1), 88, rowY + offset, 0, 1);
                            if (cursor == 0) {
                                pointerAnim[7] = (short) rowY;
                                pointerX = textX1;
                            }
                            rowY += 20;
                            offset = drawButton(graphics, "", 0, 1, 9, cursor == 1 ? 2 : 1, cursor == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                            short textX2 = drawText(graphics, getText(2, 3, 2, -1), 88, rowY + offset, 0, 1);
                            if (cursor == 1) {
                                pointerAnim[7] = (short) rowY;
                                pointerX = textX2;
                            }
                            if (images[21] == null) {
                                drawBar(graphics, 5, 10);
                                drawWrappedText(graphics, getText(2, 3, cursor == 0 ? 3 : 4, -1), 20, 120, 176, 2, 1);
                            } else {
                                rowY = 20 + images[21].getHeight() + 10 + 5;
                                drawFrame(graphics, 21, 0, rowY, -1);
                                rowY += 20;
                                drawWrappedText(graphics, getText(2, 3, cursor == 0 ? 3 : 4, -1), 20, rowY, 176, 2, 1);
                            }
                        } else {
                            // During the save steps a four-step loading bar is shown instead.
                            drawLoadingBar(graphics, 4, 0, true, getText(4, 3, -1, -1));
                        }
                    }
                    if (stepCounter == 1) {
                        drawFrame(graphics, 25, pointerX - 32, pointerAnim[7] + 10 - 8, 5);
                        advanceAnim();
                        drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                        drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                    }
                }
                break;
            // Pages like state 5, but every way out leads to the main menu.
            case 9:
                if (stepCounter == 1) {
                    redraw = true;
                } else {
                    key = pollKey();
                    switch (key) {
                        case -7:
                            changeState((byte) 1);
                            return;
                        case -6:
                        case 5:
                        case 6:
                        case 8:
                        case 53:
                        case 54:
                        case 56:
                            cursor = (byte) (cursor + 1);
                            if (cursor >= getNameCount() - 1) {
                                playMusic(2, 1);
                                changeState((byte) 1);
                                return;
                            }
                            playMusic(1, 1);
                            redraw = true;
                            break;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursor = (byte) (cursor - 1);
                            if (cursor < 0) {
                                cursor = 0;
                            }
                            redraw = true;
                            break;
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 5;
                        drawButton(graphics, getText(3, 9, 0, -1), 0, 1, 9, 0, 0, 176, 20, 0, 0, true);
                        rowY = offset + 25;
                        if (images[21] != null) {
                            drawFrame(graphics, 21, 0, 30, -1);
                            rowY += 20;
                        } else {
                            drawBar(graphics, 2, 10);
                            rowY = 60;
                        }
                        drawWrappedText(graphics, getText(3, 9, cursor + 1, -1), 20, rowY, 176, 2, 1);
                    }
                    advanceAnim();
                    drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;
            // Exit question: cursor 0 ends the game through state -1. The queue is cleared on
            // entry so the press that opened the question cannot answer it.
            case 10:
                if (stepCounter == 1) {
                    redraw = true;
                    clearKeys();
                } else {
                    key = pollKey();
                    switch (key) {

                        case -6:
                        case 8:
                        case 53:
                            playMusic(2, 1);
                            // A confirm on row 1 falls through into the -7 case and goes back the
                            // same way.
                            if (cursor == 0) {
                                changeState((byte) -1);
                                return;
                            }
                        case -7:
                            revertState();
                            return;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursor = 0;
                            redraw = true;
                            resetAnimations(false);
                            break;
                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1, 1);
                            cursor = 1;
                            redraw = true;
                            resetAnimations(false);
                            break;
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 0;
                        drawButton(graphics, getText(3, 10, 0, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                        drawFrame(graphics, 21, 0, 30, -1);
                        rowY = 30 + (images[21] == null ? 64 : images[21].getHeight() / 2 - 20);
                        offset = drawButton(graphics, "", 0, -1, 9, cursor == 0 ? 2 : 1, cursor == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        short textX1 = drawText(graphics, getText(3, 10, 1, -1), 88, rowY + offset, 0, 1);
                        if (cursor == 0) {
                            pointerAnim[7] = (short) rowY;
                            pointerX = textX1;
                        }
                        rowY += 20;
                        offset = drawButton(graphics, "", 0, -1, 9, cursor == 1 ? 2 : 1, cursor == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        short textX2 = drawText(graphics, getText(3, 10, 2, -1), 88, rowY + offset, 0, 1);
                        if (cursor == 1) {
                            pointerAnim[7] = (short) rowY;
                            pointerX = textX2;
                        }
                    }
                    drawFrame(graphics, 25, pointerX - 32, pointerAnim[7] + 10 - 8, 5);
                    advanceAnim();
                    drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;
            // Pause menu: there is no setup step, so keys act from the first frame. Resuming keeps
            // matchStep and the match goes on where it stopped; row 3 returns through state 0 with
            // phase -2, which frees the match.
            case 12:
                switch (pollKey()) {
                    case -6:
                    case 8:
                    case 53:
                        playMusic(2, 1);
                        switch (cursor) {
                            case 0:
                                redraw = true;
                                changeState((byte) 11);
                                clearKeys();
                                return;
                            case 1:
                                changeState((byte) 6);
                                return;
                            case 2:
                                changeState((byte) 5);
                                return;
                            case 3:
                                changeState((byte) 0);
                                phase = -2;
                                return;
                            case 4:
                                changeState((byte) 10);
                                return;
                        }
                        break;
                    case 1:
                    case 2:
                    case 50:
                    case 52:
                        redraw = true;
                        cursor = (byte) (cursor - 1);
                        if (cursor < 0) {
                            cursor = 4;
                        }
                        playMusic(1, 1);
                        break;
                    case 5:
                    case 6:
                    case 54:
                    case 56:
                        redraw = true;
                        cursor = (byte) (cursor + 1);
                        if (cursor >= 5) {
                            cursor = 0;
                        }
                        playMusic(1, 1);
                        break;
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 0;
                        // Only one button is drawn, at y 95, labelled with getText(1, cursor),
                        // so the label changes with the highlighted row.
                        drawButton(graphics, getText(1, cursor, -1, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 95, true);
                    }
                    advanceAnim();
                    drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;
        }
        // The soft key signs are drawn after the screen on every call, outside the paint test;
        // state 11 never reaches here.
        switch (state) {
            case 0:
                if (stepCounter > 7) {
                    drawSelectSign(graphics);
                }
                break;
            case 12:
                if (stepCounter > 0) {
                    drawSelectSign(graphics);
                }
                break;
            case 7:
                break;
            default:
                if (stepCounter > 0) {
                    drawSelectSign(graphics);
                    drawBackSign(graphics);
                }
                break;
        }
    }
  
  ////////////////////////////////////////////////  
  // DRAW METHODS
  ///////////////////////////////////////////// 
  
  static final void drawScoreDialog(Graphics g, boolean withPanel, byte leftTeam, byte leftGoals, byte rightTeam, byte rightGoals)
  {
    // Without the score panel image, the two teams are shown as two stacked buttons at y 164 and
    // 186, each with its score appended.
    if (!withPanel)
    {
      drawButton(g, getText(6, leftTeam, -1, -1) + " " + leftGoals, 2, 1, 9, 0, 0x1D4264, 11 * 16, 20, 0, 2 * 82, false);
      drawButton(g, getText(6, rightTeam, -1, -1) + " " + rightGoals, 2, 1, 9, 0, 0x1D4264, 11 * 16, 20, 0, 2 * 93, false);
    }
    else
    {
      // Panel centred in the play area; the team crests sit either side of its middle and the left
      // goals 48 pixels left of it.
      int x = 88 - images[26].getWidth() / 2;
      int y = 104 - images[26].getHeight() / 2;
    
      drawFrame(g, 26, x, y, 0);
      
      drawFrame(g, 20, x + images[26].getWidth() / 2 - 16 - 2, y + 26, leftTeam);
      drawFrame(g, 20, x + images[26].getWidth() / 2 + 2, y + 26, rightTeam);
            
      int width = measureText(leftGoals + "", 6);
      drawText(g, leftGoals + "", x + images[26].getWidth() / 2 - 48, y + 26, 0, -1);                
    
      width = measureText(rightGoals + "", 6);
      drawText(g, rightGoals + "", x + images[26].getWidth() / 2 + 32 + width / 2, y + 26, 0, -1);
            
      // Draw the message
      drawText(g, currentText, x + 2, y + images[26].getHeight() - 7 - 2, 2, -1);
          
      // The clock shows minutes and seconds without padding, right-aligned with a 2 pixel margin.
      String clock = (getText(4,6,-1,-1) + " " + minutes + " : " + seconds);
      width = measureText(clock, 7);
      
      width = (x + images[26].getWidth() - (width + 2));
      
      drawText(g, clock, width, y + images[26].getHeight() - 7 - 2, 2, -1);
    }

	// The score bar is drawn over whichever variant was used.
	drawHud(g);
  }

  /**
   * The formation arrays must already be allocated for this side with room for `count` formations
   * and the per-formation counts in the file; resetState sets them to null.
   */
  static final void loadFormations(String name, int side, int count) throws IOException
  {
    // File layout: one skipped byte, count size bytes, then for each formation and place two
    // big-endian ints for x and y and two role bytes. Sizes must not exceed 10, the length of the
    // place arrays.
    InputStream is = cGame.class.getResourceAsStream(name);

    // skip the header byte
    is.read();

    for(int i = 0; i < count; i++)
    {
      formationSizes[side][i] = (byte)(is.read() & 0xFF);
    }

    for(int j = 0; j < count; j++)
    {
      for(int k = 0; k < formationSizes[side][j]; k++)
      {
        formationPlaces[side][j][k][0] = (short)(readInt(is));
        formationPlaces[side][j][k][1] = (short)(readInt(is));

        formationRoles[side][j][k][0] = (byte)(is.read() & 0xFF);
        formationRoles[side][j][k][1] = (byte)(is.read() & 0xFF);
      }
    }
    is.close();
  }

  ////////////////////////////////////////////////  
  // MATCH STEP METHODS
  ///////////////////////////////////////////// 
   
  static final void startStep(byte step)
  {
    // Match counterpart of changeState: zeroes the counters for the new matchStep but keeps state
    // and names.
    redraw = true;
    
    cGame.matchStep = step;
    
    stepCounter = 0;
    cursor = 0;
    elapsed = 0;
    
    resetAnimations(true);
  }

  ////////////////////////////////////////////////  
  // RESET METHODS /////////////////////////////////////////////
  ///////////////////////////////////////////// 

  static final boolean resetState(boolean resetSave, boolean resetCurrentGame)
  {
    // Stays false unless a world or ball existed, so System.gc runs only when something sizeable
    // was released.
    boolean clean = false;
    
    // Frees the images loaded for a match and its kits; menu images stay loaded.
    unloadImage(24);
    unloadImage(20);
    
    unloadImage(11);
    unloadImage(30);
    unloadImage(31);
    
    unloadImage(12);
    unloadImage(13);
    unloadImage(14);
    unloadImage(15);
    unloadImage(16);
    unloadImage(17);
    unloadImage(18);

    formationSizes = null;
    formationRoles = null;
    formationPlaces = null;
     
    if(resetCurrentGame)
    {
      savedChoice = -1; 
      
      loaded = false;
      
      humanSide = 0;
      
      goalsScored = null;
      
      firstTeam = -1; 
      secondTeam = -1;
      leftFormation = 5;
      rightFormation = 4;     
      leftKit = -1;
      rightKit = -1;
      formationShiftX = 0;
      formationShiftY = 0;
    }
    
    if(resetSave)
    {
      saveSlot = -1;
      if(leagueTeams != null)
      {
        leagueTeams = null;
      }
      
      if(leagueTable != null)
      {
        leagueTable = null;
      }
      
      if(savedBoard != null)
      {
        savedBoard = null;
      }
     }
    
    if(shootoutResults != null)
    {
      // Expects at least 20 rows when shootoutResults is non-null.
      for(int i = 0; i < 20; i++)
      {
        shootoutResults[i][0] = -1;
        shootoutResults[i][1] = -1;
      }
      shootoutResults = null;
    }
    
    penaltyRound = 0;

    if(world != null)
    {
      clean = true;
      world.release();
      try
      {
        world = null;
      }
      catch (Exception e){}
    }
    if(ball != null)
    {
      clean = true;
      ball.release();
      try
      {
        ball = null;
      }
      catch (Exception e){}
    }
    if(controlledPlayers != null)
    {
      activePlayer = null;
      activeShot = null;
      for(int i = 0; i < controlledPlayers.length; i++)
      {
        controlledPlayers[i] = null;
      }
      try
      {
        controlledPlayers = null;
      }
      catch (Exception e){}
    }
    if(leftPlayers != null)
    {
      for(int i = 0; i < leftPlayers.length; i++)
      {
        leftPlayers[i] = null;
      }
      try
      {
        leftPlayers = null;
      }
      catch (Exception e){}
    }
    if(rightPlayers != null)
    {
      for(int i = 0; i < rightPlayers.length; i++)
      {
        rightPlayers[i] = null;
      }  
      try
      {
        rightPlayers = null;
      }
      catch (Exception e){}
    }
    // The keepers array itself is kept; only its entries and leftKeeper and rightKeeper are cleared.
    if(keepers != null)
    {
      leftKeeper = null;
      rightKeeper = null;
      for(int i = 0; i < keepers.length; i++)
      {
        keepers[i] = null;
      }
    }
    
    drawOrder = null;
    nearestToBall = null;
    aimPoint = null;
    cameraTarget = null;
    
    shootoutResults = null;
    
    if(clean)
    {
      System.gc();
    }
    
    return clean;
  }
  
  /**
   * Searches the ten outfield players of one side, skipping slot ignore (-1 skips none). Ties keep
   * the earlier slot, because only a strictly shorter distance replaces the best one.
   */
  static final cObject findNearestPlayer(byte ignore, byte team, Point2D point, int maxDistance)
  {
    // Returns null when nothing is strictly closer than maxDistance, or when team is neither 0 nor
    // 1.
    cObject result = null;
    int nearest = maxDistance;
    int distance;
    
    switch (team)
    {
      case 0 :
      {
        for(int i = 0; i < 10; i++)
        {
          if(i == ignore)
          {
            continue;
          }
         
         distance = leftPlayers[i].position.distance(point.x, point.y);
        
          if(distance < nearest)
          {
            nearest = distance;
            result = leftPlayers[i];        
          }
        }
      }
      break;

      case 1 :
      {
        for(int i = 0; i < 10; i++)
        {
          if(i == ignore)
          {
            continue;
          }        
          
          distance = rightPlayers[i].position.distance(point.x, point.y);
        
          if(distance < nearest)
          {
            nearest = distance;
            result = rightPlayers[i];        
          }
        }
      }
      break;
    }  
    return result;
  }

  /**
   * Exchanges every paired left/right value and toggles humanSide between 0 and 1, so calling it
   * twice restores the original state; goalsScored needs at least two entries.
   */
  static final void swapSides()
  {

    // swap the sides' teams, formations, kits, goals and squads
  	byte	s1,	s2;
    // w holds side 0's spec while the two specs trade places.
    String  w = new String(leftSpec);
    s1 = firstTeam;
    s2 = secondTeam;
    firstTeam = s2;
    secondTeam = s1;

    s1 = leftFormation;
    s2 = rightFormation;
    leftFormation = s2;
    rightFormation = s1;

    s1 = leftKit;
    s2 = rightKit;
    leftKit = s2;
    rightKit = s1;
    
    s1 = goalsScored[0];
    s2 = goalsScored[1];
    goalsScored[0] = s2;
    goalsScored[1] = s1;
    
    humanSide = (byte)((humanSide + 1) % 2);
    leftSpec = rightSpec;           
    rightSpec = w;               
    
    w = null;   
    
    System.gc();
  }
  
  static final void loadUnitSpecs(byte kickOffSide)
  {
    // Each side's spec string holds ten "text;number%" entries followed by one final "text;number"
    // for the keeper; fewer than ten '%' makes indexOf return -1 and substring throw.
    String specs1 = new String(leftSpec.substring(0, leftSpec.lastIndexOf('%') + 1));   
    String specs2 = new String(rightSpec.substring(0, rightSpec.lastIndexOf('%') + 1));
    String spec = null;
    
    for(int i = 0; i < 10; i++)
    {
      spec = new String(specs1.substring(0, specs1.indexOf("%")));
      specs1 = specs1.substring(specs1.indexOf("%") + 1, specs1.length());
      
      // Kick-off side 0 places the sides at formations 2 and 3, side 1 at 10 and 9, while home
      // positions always use leftFormation and rightFormation.
      if(kickOffSide == 0)
      {
        leftPlayers[i].position.set(world.getFormationPosition(0, 2, i));
      }
      else
      { 
        leftPlayers[i].position.set(world.getFormationPosition(0, 10, i));
      }
      
      // Each entry "name;value" gives init the name and a FloatInt parsed from the text after ';'.
      leftPlayers[i].init((byte)i, (byte)0, (byte)1, spec.substring(0, spec.indexOf(";")), new FloatInt(spec.substring(spec.indexOf(";") + 1, spec.length())), leftFormation);
      leftPlayers[i].kit = leftKit;
      leftPlayers[i].homePosition = world.getFormationPosition(0, leftFormation, i);
      
      spec = new String(specs2.substring(0, specs2.indexOf("%")));
      specs2 = specs2.substring(specs2.indexOf("%") + 1, specs2.length());      
      
      if(kickOffSide == 0)
      {
        rightPlayers[i].position.set(world.getFormationPosition(1, 3, i));
      }
      else
      {
        rightPlayers[i].position.set(world.getFormationPosition(1, 9, i));
      }
      
      rightPlayers[i].init((byte)i, (byte)1, (byte)1, spec.substring(0, spec.indexOf(";")), new FloatInt(spec.substring(spec.indexOf(";") + 1, spec.length())), rightFormation);
      rightPlayers[i].kit = rightKit;
      rightPlayers[i].homePosition = world.getFormationPosition(1, rightFormation, i);
    }
    
    specs1 = null;
    specs2 = null;
    spec = null;
    
    // The keeper entry is the text after the last '%'.
    specs1 = new String(leftSpec.substring(leftSpec.lastIndexOf('%') + 1, leftSpec.length()));   
    keepers[0].initKeeper((byte)-1, (byte)0, (byte)1, specs1.substring(0, specs1.indexOf(";")), new FloatInt(specs1.substring(specs1.indexOf(";") + 1, specs1.length())));
    
    specs2 = new String(rightSpec.substring(rightSpec.lastIndexOf('%') + 1, rightSpec.length()));   
    keepers[1].initKeeper((byte)-1, (byte)1, (byte)1, specs2.substring(0, specs2.indexOf(";")), new FloatInt(specs2.substring(specs2.indexOf(";") + 1, specs2.length())));

    specs1 = null;
    specs2 = null;

    System.gc();
  }
  
  /**
   * Re-forms both sides, except the object at `index` in leftPlayers (side 0) or
   * rightPlayers (side 1), which keeps its state.
   */
  static final void resetPositions(byte side, byte index, boolean followBall)
  {
    if(followBall)
    {
      ball.updateOffset();
    }
    else
    {
      formationShiftX = 0;
      formationShiftY = 0;
    }
    
    for(int i = 0; i < 10; i++)
    {
      // side -1 or index -1 exempts nobody, so every outfield player is re-formed.
      if((side != 0 || i != index))
      {       
        leftPlayers[i].position.set(world.getFormationPosition(0, leftFormation, i));
        leftPlayers[i].position.x += formationShiftX;
        leftPlayers[i].position.y += formationShiftY;
        leftPlayers[i].init((byte)i, (byte)0, (byte)1, "", null, leftFormation);
        leftPlayers[i].homePosition = world.getFormationPosition(0, leftFormation, i);
      }  
      
      if((side != 1 || i != index))
      {      
        rightPlayers[i].position.set(world.getFormationPosition(1, rightFormation, i));
        rightPlayers[i].position.x += formationShiftX;
        rightPlayers[i].position.y += formationShiftY;
        rightPlayers[i].init((byte)i, (byte)1, (byte)1, "", null, rightFormation);
        rightPlayers[i].homePosition = world.getFormationPosition(1, rightFormation, i);
      }
    }
    
    // Reset so the second update pass runs exactly one frameTime later.
    elapsed2 = 0;
    
    // Resets the nearest distances to a large value so the update passes that follow can record new
    // minimums.
    nearestToBall[0][0] = 10000;
    nearestToBall[1][0] = 10000;
    // First pass positions objects only; the second, after elapsed2 advances one frameTime, runs
    // with active set.
    active = false; // controls position only
    for(int k = 0; k < 10; k++)
    {
      leftPlayers[k].update(-1);
      rightPlayers[k].update(-1);
    } 
    active = true; 
    elapsed2 += frameTime;
    for(int k = 0; k < 10; k++)
    {
      leftPlayers[k].update(-1);
      rightPlayers[k].update(-1);
    } 
  }
  
  static final void resetPositionsExcept(byte side, byte index, byte side2, byte index2, boolean followBall)
  {
    try 
    {
    if(followBall)
    {
      ball.updateOffset();
    }
    else
    {
      formationShiftX = 0;
      formationShiftY = 0;
    }
    
    for(int i = 0; i < 10; i++)
    {
      if(((side != 0 || i != index) && (side2 != 0 || i != index2)))
      {       
        leftPlayers[i].position.set(world.getFormationPosition(0, leftFormation, i));
        leftPlayers[i].position.x += formationShiftX;
        leftPlayers[i].position.y += formationShiftY;
        leftPlayers[i].init((byte)i, (byte)0, (byte)1, "", null, leftFormation);
        leftPlayers[i].homePosition = world.getFormationPosition(0, leftFormation, i);
      }
      
      if((side != 1 || i != index) && (side2 != 1 || i != index2))
      {      
        rightPlayers[i].position.set(world.getFormationPosition(1, rightFormation, i));
        rightPlayers[i].position.x += formationShiftX;
        rightPlayers[i].position.y += formationShiftY;
        rightPlayers[i].init((byte)i, (byte)1, (byte)1, "", null, rightFormation);
        rightPlayers[i].homePosition = world.getFormationPosition(1, rightFormation, i);
      }
    }
    
    elapsed2 = 0;
    
    nearestToBall[0][0] = 10000;
    nearestToBall[1][0] = 10000;
    active = false; // controls position only
    
    for(int k = 0; k < 10; k++)
    {
      leftPlayers[k].update(-1);
      rightPlayers[k].update(-1);
    } 
    active = true; 
    elapsed2 += frameTime;
    for(int k = 0; k < 10; k++)
    {
      leftPlayers[k].update(-1);
      rightPlayers[k].update(-1);
    }
    }
    catch(Exception e){}
  } 
   
  ///////////////////////////////////////////////////////////
  // DRAWING FUNCTIONS
  ///////////////////////////////////////////////////////////
  
  static final void drawPitch(Graphics g)
  { 
    world.draw(g);
  }
  
	// Methods for sorting arrays of Points with a quick sort algorithm
	static final int partitionDrawOrder(int first, int last)
	{
		// Partitions drawOrder rows from first to last around the first row's y, moving each row's
		// three columns together, and returns the pivot's final row.
		short	pivotSlot = drawOrder[first][0];
		short	pivotY = drawOrder[first][1];
    short pivotSide = drawOrder[first][2];
		short	tempSlot, tempY, tempSide;
		int		low = first;
		int		high = last;
		while (true)
		{
      // Clamps low at drawOrderCount - 1, the last filled row, even though sortDrawOrder passes
      // drawOrderCount as `last`.
      if (++low >= drawOrderCount - 1)
      {
        low = drawOrderCount - 1;
      }
      if (drawOrder[low][1] <= pivotY && low != drawOrderCount - 1)
      {
        continue;
      }
      
      do
      {
        if (--high < 0)
        {
          high = 0;
        }
      } while (drawOrder[high][1] > pivotY && high != 0);

			if (low < high)
			{
				tempSlot = drawOrder[high][0];
        tempY = drawOrder[high][1];
        tempSide = drawOrder[high][2];
				drawOrder[high][0] = drawOrder[low][0];
        drawOrder[high][1] = drawOrder[low][1];
        drawOrder[high][2] = drawOrder[low][2];
				drawOrder[low][0] = tempSlot;
        drawOrder[low][1] = tempY;
        drawOrder[low][2] = tempSide;
			}
			else 
      {
			  drawOrder[first][0] = drawOrder[high][0];
        drawOrder[first][1] = drawOrder[high][1];
        drawOrder[first][2] = drawOrder[high][2];
			  drawOrder[high][0] = pivotSlot;
        drawOrder[high][1] = pivotY;
        drawOrder[high][2] = pivotSide;          
				return high;
      }
		}
	}
  
	/**
	 * Quick sort of drawOrder by y (column 1) ascending, so objects higher on screen are drawn
	 * first and lower ones cover them.
	 */
	static final void sortDrawOrder(int first, int last)
	{
		if (first < last)
		{
			int pivot = partitionDrawOrder(first, last);

    	if (first < pivot) sortDrawOrder(first, pivot);
			if (pivot + 1 < last)  sortDrawOrder(pivot + 1, last);
		}
	}
  
  /**
   * Outfield players are drawn in y order, each keeper only near its own goal or in state 4, then
   * the world overlay on top.
   */
  static final void drawPlayers(Graphics g)
  {
    
    // Sorting is skipped for zero or one entry; drawOrderCount is the number of filled drawOrder
    // rows.
    if(drawOrderCount > 1)
      sortDrawOrder(0, drawOrderCount);
      
    //----------------- Draw own stuff ------------------------
    for(int i = 0; i < drawOrderCount; i++)
    {
      // Column 2 selects the array: 0 means leftPlayers, anything else rightPlayers; column 0 is
      // the slot index.
      if(drawOrder[i][2] == 0)
      {
        leftPlayers[drawOrder[i][0]].draw(g);
      }
      else
      {
        rightPlayers[drawOrder[i][0]].draw(g);
      }
    }
    
    // leftKeeper is drawn when focusX is below -223800 or its state is 4; rightKeeper mirrors this past
    // +223800.
    if(world.focusX < -223800 || leftKeeper.state == 4)
    {
      leftKeeper.draw(g); 
    }
    if(world.focusX > 223800 || rightKeeper.state == 4)  
    {  
      rightKeeper.draw(g); 
    } 
      
    world.drawOverlay(g);
  }

    /**
     * Match result
     * - homeGoals > awayGoals  : home WIN
     * - homeGoals < awayGoals  : away WIN
     * - homeGoals == awayGoals : DRAW
     * @param homeGoals
     * @param awayGoals
     * @param home
     * @param away
     */
    static final void recordMatchResult( int homeGoals , int awayGoals, int home, int away ){
        // matches played
        leagueTable[ home ][0]++;
        leagueTable[ away ][0]++;
        // goals for
        leagueTable[ home ][4]+=homeGoals;
        // Column 4 collects each side's own goals and column 5 the other side's. A 2-1 result adds
        // 2 and 1 to the home row, and 1 and 2 to the away row.
        leagueTable[ away ][4]+=awayGoals;
        // goals against
        leagueTable[ home ][5]+=awayGoals;
        leagueTable[ away ][5]+=homeGoals;
        // At 3 points a win over 38 matchdays, a team reaches at most 114 points, inside the byte
        // range.
        if( homeGoals > awayGoals ){
            // winner gets 3 ranking points
            leagueTable[ home ][6] += 3;
            leagueTable[ home ][1]++;
            // who lost
            leagueTable[ away ][3]++;
            // finish match
            return;
        }
        if( homeGoals < awayGoals ){
            // winner gets 3 ranking points
            leagueTable[ away ][6] += 3;
            leagueTable[ home ][3]++;
            // who won
            leagueTable[ away ][1]++;
            // finish match
            return;
        }
        if( homeGoals == awayGoals ){
            // draw gives 1 ranking point each
            leagueTable[ home ][6] ++;
            leagueTable[ away ][6] ++;
            // nobody lost
            leagueTable[ home ][2]++;
            leagueTable[ away ][2]++;
            // finish match
            return;
        }
    }

    // orders the teams by points, goal difference, goals scored and name
    static final void sortStandings(){
        standings = new Vector();
        Vector remaining = new Vector();
        for(int team = 0; team < 20; team++){
            remaining.addElement(new Integer(team));
        }
        // Selection sort: each pass finds the best remaining slot and appends it. Ties on points
        // go to the larger goal difference, then to more goals scored, then to the name that sorts
        // earlier.
        while (remaining.size()>0){
            int bestIndex = 0;
            // set first
            byte best = (byte) ((Integer) remaining.elementAt(0)).intValue();
            byte points = leagueTable[best][6];
            byte goalsFor = leagueTable[best][4];
            byte goalsAgainst = leagueTable[best][5];
            String name = getText(6, leagueTeams[best], -1, -1);
            for(int index = 1; index < remaining.size(); index++){
                int candidate = ((Integer) remaining.elementAt(index)).intValue();
                byte candidatePoints = leagueTable[candidate][6];
                if (points < candidatePoints){
                    bestIndex = index;
                    best = (byte) ((Integer) remaining.elementAt(bestIndex)).intValue();
                    points = leagueTable[best][6];
                    goalsFor = leagueTable[best][4];
                    goalsAgainst = leagueTable[best][5];
                    name = getText(6, leagueTeams[best], -1, -1);
                } else if (points == candidatePoints){
                    // compare goal difference
                    int difference = goalsFor - goalsAgainst;
                    int candidateDifference = leagueTable[candidate][4] - leagueTable[candidate][5];
                    if (difference < candidateDifference){
                        bestIndex = index;
                        best = (byte) ((Integer) remaining.elementAt(bestIndex)).intValue();
                        points = leagueTable[best][6];
                        goalsFor = leagueTable[best][4];
                        goalsAgainst = leagueTable[best][5];
                        name = getText(6, leagueTeams[best], -1, -1);
                    } else if (difference == candidateDifference){
                        // compare goals scored
                        if (goalsFor < leagueTable[candidate][4]){
                            bestIndex = index;
                            best = (byte) ((Integer) remaining.elementAt(bestIndex)).intValue();
                            points = leagueTable[best][6];
                            goalsFor = leagueTable[best][4];
                            goalsAgainst = leagueTable[best][5];
                            name = getText(6, leagueTeams[best], -1, -1);
                        } else if (goalsFor == leagueTable[candidate][4]){
                            // compare names alphabetically
                            String candidateName = getText(6, leagueTeams[candidate], -1, -1);
                            // compareTo above 0 means the current best sorts after the candidate,
                            // so the candidate wins: "B" beats "C".
                            if (name.compareTo(candidateName) > 0){
                                bestIndex = index;
                                best = (byte) ((Integer) remaining.elementAt(bestIndex)).intValue();
                                points = leagueTable[best][6];
                                goalsFor = leagueTable[best][4];
                                goalsAgainst = leagueTable[best][5];
                                name = new String(candidateName);
                            }
                        }
                    }
                }
            }
            standings.addElement(new Integer(best));
            remaining.removeElementAt(bestIndex);
        }
    }

    /**
     * One frame of a penalty. stepCounter 1 waits for the fire key and sets up the kick, 2 lets
     * the aim sweep until someone owns the ball, and 3 onward follows the kick. Returns 1 once the
     * ball settles, otherwise 0.
     */
    static final int updatePenaltyKick( Graphics graphics, boolean draw ){
        switch( stepCounter ){
            case 1:
                {
                    redraw = true;
                    // An active player still following a route is released and the ball is freed,
                    // so the kick starts from a clean state.
                    if (activePlayer != null && activePlayer.route != null){
                        activePlayer.route = null;
                        activePlayer.routeStep = -1;
                        activePlayer.setState((byte) (activePlayer.state % 8));
                        activePlayer.controlled = false;
                        activePlayer = null;
                        ball.setState((byte) 0);
                        ball.timer = 20;
                        ball.owner = null;
                        lastKey = -10000;
                    }
                    centerCamera(cameraTarget.x, cameraTarget.y);
                    // Waits while the held key is not FIRE (8), -6 or KEY_NUM5 (53), or while an
                    // owned ball is on screen. stepCounter 0 makes the next frame run this step
                    // again, with the outfield players updated where they stand.
                    if (ball.owner != null && isOnScreen(ball.position) || lastKey != 8 && lastKey != -6 && lastKey != 53){
                        clearKeys();
                        stepCounter = 0;
                        ball.update(-1);
                        ball.timer = 20;
                        for (int index = 0; index < 10; index++){
                            leftPlayers[index].delay = 500;
                            leftPlayers[index].update(-1);
                            rightPlayers[index].delay = 500;
                            rightPlayers[index].update(-1);
                        }
                        break;
                    }
                    if (matchStep == 17){
                        playMusic(3, 1);
                    }
                    lastKey = -10000;
                    stepCounter = 1;
                    cObject kicker = null;
                    int kickerIndex = 0;
                    // Side 0 kicks at the right goal from 14 left of and 7 below its penalty spot;
                    // side 1 mirrors this at the left spot.
                    switch (kickingSide){
                        case 0:
                            {
                                cameraTarget.set(world.rightPenaltySpot.x - 14, world.rightPenaltySpot.y + 7);
                                ball.position.set(cameraTarget);
                                ball.setMotion(ball.position, new Point2D());
                                ball.setState((byte) 0);
                                ball.timer = 0;
                                resetPositions((byte) -1, (byte) -1, false);
                                (kicker = findNearestPlayer((byte) -1, (byte) 0, cameraTarget, 1000)).position.set(cameraTarget);
                                kicker.init(kicker.number, (byte) 0, (byte) 1, "", null, leftFormation);
                                kicker.target = ball.position;
                                kicker.setState((byte) 55);
                                rightKeeper.setState((byte) 5);
                                rightKeeper.update(-1);
                                // The aim starts up to 39 pixels to either side of the keeper's
                                // target, with equal chance, and half as far vertically.
                                int offset = randomInt(40);
                                if (randomInt(2) < 1){
                                    offset = -offset;
                                }
                                aimPoint.set(rightKeeper.target.x - offset, rightKeeper.target.y - (offset >> 1));
                                cameraTarget.set(rightKeeper.target.x + 40, rightKeeper.target.y - 20);
                                break;
                            }
                        case 1:
                            {
                                cameraTarget.set(world.leftPenaltySpot.x + 14, world.leftPenaltySpot.y - 7);
                                ball.position.set(cameraTarget);
                                ball.setMotion(ball.position, new Point2D());
                                ball.setState((byte) 0);
                                ball.timer = 0;
                                resetPositions((byte) -1, (byte) -1, false);
                                (kicker = findNearestPlayer((byte) -1, (byte) 1, cameraTarget, 1000)).position.set(cameraTarget);
                                kicker.init(kicker.number, (byte) 1, (byte) 1, "", null, rightFormation);
                                kicker.target = ball.position;
                                kicker.setState((byte) 54);
                                leftKeeper.setState((byte) 5);
                                leftKeeper.update(-1);
                                int offset = randomInt(40);
                                if (randomInt(2) < 1){
                                    offset = -offset;
                                }
                                aimPoint.set(leftKeeper.target.x - offset, leftKeeper.target.y - (offset >> 1));
                                cameraTarget.set(leftKeeper.target.x - 40, leftKeeper.target.y + 20);
                                break;
                            }
                        default:
                            break;
                    }
                    centerCamera(cameraTarget.x, cameraTarget.y);
                    // Re-forms everyone except the kicker, who keeps the spot set above.
                    resetPositions(kicker.team, kicker.number, false);
                    break;
                }
            case 2:
                {
                    redraw = true;
                    // stepCounter drops back to 1 every frame and returns to 2 only while someone
                    // owns the ball.
                    stepCounter = 1;
                    ball.update(-1);
                    if (kickingSide == humanSide){
                        // the aim marker sweeps faster in later rounds
                        aimPoint.x += 10 + (penaltyRound >> 1 << 1);
                        aimPoint.y += 5 + (penaltyRound >> 1);
                        // Only the keeper being approached is updated.
                        if (world.focusX < -223800 || leftKeeper.state == 4){
                            leftKeeper.update(lastKey);
                            if (aimPoint.x > leftKeeper.target.x + 40){
                                // Past 40 beyond the target the marker jumps back to 40 before it,
                                // so it sweeps an 80 pixel span. In round 5 it moves 14 right and
                                // 7 down each frame.
                                aimPoint.set(leftKeeper.target.x - 40, leftKeeper.target.y - 20);
                            }
                            centerCamera(leftKeeper.target.x + 10, leftKeeper.target.y);
                        }
                        if (world.focusX > 223800 || rightKeeper.state == 4){
                            rightKeeper.update(lastKey);
                            if (aimPoint.x > rightKeeper.target.x + 40){
                                aimPoint.set(rightKeeper.target.x - 40, rightKeeper.target.y - 20);
                            }
                            centerCamera(rightKeeper.target.x - 10, rightKeeper.target.y);
                        }
                    } else {
                        if (world.focusX < -223800 || leftKeeper.state == 4){
                            aimPoint.set(leftKeeper.target.x, leftKeeper.target.y);
                            centerCamera(leftKeeper.target.x + 10, leftKeeper.target.y);
                        }
                        if (world.focusX > 223800 || rightKeeper.state == 4){
                            aimPoint.set(rightKeeper.target.x, rightKeeper.target.y);
                            centerCamera(rightKeeper.target.x - 10, rightKeeper.target.y);
                        }
                    }
                    for (int index = 0; index < 10; index++){
                        leftPlayers[index].delay = 500;
                        leftPlayers[index].update(lastKey);
                        rightPlayers[index].delay = 500;
                        rightPlayers[index].update(lastKey);
                    }
                    // Ownership means the kick was taken: stepCounter 2 lets the next frame reach
                    // the follow phase at 3.
                    if (ball.owner != null){
                        stepCounter = 2;
                        cameraTarget.set(controlledPlayers[kickingSide].position);
                    }
                    break;
                }
            default:
                {
                    redraw = true;
                    centerCamera(cameraTarget.x, cameraTarget.y);
                    byte ballState = ball.update(-1);
                    if (world.focusX < -223800 || leftKeeper.state == 4){
                        leftKeeper.update(lastKey);
                    }
                    if (world.focusX > 223800 || rightKeeper.state == 4){
                        rightKeeper.update(lastKey);
                    }
                    for (int index = 0; index < 10; index++){
                        leftPlayers[index].update(lastKey);
                        rightPlayers[index].update(lastKey);
                    }
                    // A ballState of 0 ends the kick; shownMessage is cleared so the next kick
                    // shows its message again.
                    if (ballState == 0){
                        shownMessage = "";
                        return 1;
                    }
                    break;
                }
        }
        if( draw && redraw ){
            redraw = false;
            switch (stepCounter){
                // While waiting, the message button is drawn only once, because drawButton stores
                // its text in shownMessage.
                case 0:
                    if (ball.owner != null && isOnScreen(ball.position)){
                        drawPitch(graphics);
                        ball.draw(graphics);
                        drawPlayers(graphics);
                        break;
                    }
                    if (!getText(0, 5, -1, -1).equals(shownMessage)){
                        drawPitch(graphics);
                        ball.draw(graphics);
                        drawPlayers(graphics);
                        if (matchStep == 17){
                            drawShootoutBoard(graphics);
                        } else {
                            playMusic(3, 1);
                        }
                        drawButton(graphics, getText(0, 5, -1, -1), 0, 1, 9, 0, 268595, 176, 20, 0, 0, false);
                    }
                    break;
                case 1:
                    drawPitch(graphics);
                    if (kickingSide == humanSide){
                        // blinking ring around the ball spot
                        Point2D spot = toScreenXY(cameraTarget.x + offsetX, cameraTarget.y + offsetY);
                        graphics.setClip(spot.x - 10, spot.y - 5, 20, 10);
                        if (frameToggle == 1){
                            graphics.setColor(0);
                        } else {
                            graphics.setColor(16777215);
                        }
                        graphics.fillArc(spot.x - 10, spot.y - 5, 20, 10, 0, 360);
                        if (frameToggle == 0){
                            graphics.setColor(0);
                        } else {
                            graphics.setColor(16777215);
                        }
                        graphics.fillArc(spot.x - 4, spot.y - 2, 8, 4, 0, 360);
                    }
                    ball.draw(graphics);
                    drawPlayers(graphics);
                    if (kickingSide == humanSide){
                        graphics.setClip(offsetX, offsetY, 176, 208);
                        graphics.setColor(0);
                        Point2D aim = toScreenXY(aimPoint.x + offsetX, aimPoint.y + offsetY);
                        graphics.fillRect(aim.x - 2, aim.y - 5, 4, 10);
                        graphics.setColor(16777215);
                        graphics.drawRect(aim.x - 2, aim.y - 5, 4, 10);
                    }
                    drawHud(graphics);
                    break;
                default:
                    drawPitch(graphics);
                    ball.draw(graphics);
                    drawPlayers(graphics);
                    drawHud(graphics);
                    break;
            }
        }
        return 0;
    }

    /**
     * One frame of open play: updates the ball, the keepers and the players, moves the camera and
     * draws. Returns 0 to go on, 1 when the ball left play or a keeper held it, and 2 for a goal.
     */
    static final int updateShot( Graphics graphics, boolean draw ){
        int result = 0;
        switch (ball.update(-1)){
            case 0:
                aimPoint.set(ball.position);
                break;
            case 1:
            case 3:
            case 4:
                // Codes 1, 3 and 4 end play unless someone owns the ball on screen.
                if (ball.owner != null && (ball.owner == null || isOnScreen(ball.position))){
                    break;
                }
                result = 1;
                break;
            // Codes 6 and 7 count as a goal unless the ball is in state 2; the play step reads the
            // scoring side from ball.state.
            case 6:
                if (ball.state != 2){
                    result = 2;
                    playMusic(5, 1);
                }
                break;
            case 7:
                if (ball.state != 2){
                    result = 2;
                    playMusic(5, 1);
                }
                break;
            default:
                break;
        }
        if (ball.state == 0){
            centerCamera(aimPoint.x, aimPoint.y);
        } else {
            centerCamera(activePlayer.position.x, activePlayer.position.y);
        }
        if (world.focusX < -223800 || leftKeeper.state == 4){
            leftKeeper.update(lastKey);
            // A keeper in state 0 for over 500 ms while the ball is in state 2 also ends play.
            if (ball.state == 2 && leftKeeper.state == 0 && leftKeeper.stateTime > 500){
                result = 1;
            }
        }
        if (world.focusX > 223800 || rightKeeper.state == 4){
            rightKeeper.update(lastKey);
            if (ball.state == 2 && rightKeeper.state == 0 && rightKeeper.stateTime > 500){
                result = 1;
            }
        }
        active = false;
        for (int index = 0; index < 10; index++){
            leftPlayers[index].update(lastKey);
            rightPlayers[index].update(lastKey);
        }
        drawPitch(graphics);
        // a high ball is drawn over the players
        if (ball.height > 15){
            drawPlayers(graphics);
            ball.draw(graphics);
        } else {
            ball.draw(graphics);
            drawPlayers(graphics);
        }
        return result;
    }

    static final void drawShootoutBoard(Graphics graphics){
        // left and top include the screen offset for direct Graphics calls. drawText and
        // drawFrame are given the same points with the offset removed.
        int left = offsetX + 2;
        int top = offsetY + 60;
        int textX = 0;
        int textY = 0;
        graphics.setClip(offsetX, offsetY, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(left, top, 172, 100);
        graphics.setColor(16777215);
        graphics.drawRect(left, top, 172, 100);
        graphics.drawLine(left, top + 50, left + 172, top + 50);
        // The sides swap after every kick, so on odd rounds the names trade places and each team
        // stays on the same row.
        if (penaltyRound % 2 == 0){
            drawText(graphics, getText(6, firstTeam, -1, -1), left - offsetX + 2, top - offsetY + 50 - 7, 2, -1);
            drawText(graphics, getText(6, secondTeam, -1, -1), left - offsetX + 2, top - offsetY + 100 - 7, 2, -1);
            drawFrame(graphics, 19, left - offsetX + 1, top - offsetY + 7, firstTeam);
            drawFrame(graphics, 19, left - offsetX + 1, top - offsetY + 50 + 7, secondTeam);
        } else {
            drawText(graphics, getText(6, secondTeam, -1, -1), left - offsetX + 2, top - offsetY + 50 - 7, 2, -1);
            drawText(graphics, getText(6, firstTeam, -1, -1), left - offsetX + 2, top - offsetY + 100 - 7, 2, -1);
            drawFrame(graphics, 19, left - offsetX + 1, top - offsetY + 7, secondTeam);
            drawFrame(graphics, 19, left - offsetX + 1, top - offsetY + 50 + 7, firstTeam);
        }
        graphics.setClip(offsetX, offsetY, 176, 208);
        int lastShot = 0;
        int shotIndex = 0;
        // lastShot becomes the last kicked row. With rows 0 to 6 kicked the first -1 is at row 7,
        // lastShot is 6 and page 1 shows rows 5 to 9.
        for (int shot = 0; shot < 20; shot++){
            if (shootoutResults[shot][0] == -1){
                lastShot = shot;
                break;
            }
        }
        if (--lastShot < 0){
            lastShot = 0;
        }
        // five shots are shown per page
        int page = lastShot / 5;
        int cellX = left + 60;
        int drawn = 0;
        for (int shot = page * 5; shot < page * 5 + 5; shot++){
            switch (shootoutResults[shot][0]){
                case 0:
                    // A kicked cell shows frame 15 of image 3 for a goal and 14 for a miss, inside
                    // a 16 by 25 box; the cells are 22 pixels apart.
                    drawFrame(graphics, 3, cellX - offsetX + 1, top - offsetY + 12 + 1, 14);
                    break;
                case 1:
                    drawFrame(graphics, 3, cellX - offsetX + 1, top - offsetY + 12 + 1, 15);
                    break;
                default:
                    break;
            }
            graphics.setClip(offsetX, offsetY, 176, 208);
            graphics.setColor(16777215);
            graphics.drawRect(cellX, top + 12, 16, 25);
            switch (shootoutResults[shot][1]){
                case 0:
                    drawFrame(graphics, 3, cellX - offsetX + 1, top - offsetY + 50 + 12 + 1, 14);
                    break;
                case 1:
                    drawFrame(graphics, 3, cellX - offsetX + 1, top - offsetY + 50 + 12 + 1, 15);
                    break;
                default:
                    break;
            }
            graphics.setClip(offsetX, offsetY, 176, 208);
            graphics.setColor(16777215);
            graphics.drawRect(cellX, top + 50 + 12, 16, 25);
            cellX += 22;
        }
        drawSoftKeys(graphics);
    }

    /**
     * A filled strip count * step wide, then one image 33 cell per step: value 3 of 5 gives three
     * filled cells and two empty ones.
     */
    static final void drawRatingBar(Graphics graphics, int x, int y, int step, int height, int count, int value){
        graphics.setColor(0);
        graphics.fillRect(offsetX + x + 4, offsetY + y, step * count, height);
        for (int index = 0; index < count; index++){
            if (value > index){
                drawFrame(graphics, 33, x + index * step + 5, y + 1, 0);
            } else {
                drawFrame(graphics, 33, x + index * step + 5, y + 1, 1);
            }
        }
    }

    /**
     * Returns the chosen team index on confirm and -1 otherwise, also after going back, which
     * clears both teams. Confirming leaves stepCounter at 0, so the next frame restarts the
     * picker.
     */
    static final int updateTeamSelect( Graphics graphics, boolean draw ){
        // stepCounter 1 is the entry step: it picks a starting team and forces a full redraw. Any
        // failure loading image 33 is ignored.
        if (stepCounter == 1){
            try {
                loadImage(33);
            } catch (Exception e) {}
            if (firstTeam == -1){
                cursor = 0;
            } else {
                // The second pick starts just after the team already chosen; when that is the last
                // team the cursor wraps to 0.
                cursor = (byte) (firstTeam + 1);
                if (cursor >= Texts.teamRatings.length){
                    cursor = 0;
                }
            }
            redraw = true;
        } else {
            switch (pollKey()){
                case -7:
                    firstTeam = -1;
                    secondTeam = -1;
                    revertState();
                    return -1;
                case -6:
                case 8:
                case 53:
                    playMusic(2, 1);
                    stepCounter = 0;
                    // stepCounter is left at 0, so the caller must set 1 again to restart the
                    // selection.
                    return cursor;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1, 1);
                    // cursor is a byte, so teamRatings may hold at most 127 teams.
                    cursor--;
                    if (cursor < 0){
                        cursor = (byte) (Texts.teamRatings.length - 1);
                    }
                    // the team already picked is skipped
                    if (firstTeam == cursor){
                        // With firstTeam 0 and cursor 1, a move up lands on 0, steps past it to -1
                        // and wraps to the last team.
                        cursor--;
                    }
                    if (cursor < 0){
                        cursor = (byte) (Texts.teamRatings.length - 1);
                    }
                    redraw = true;
                    resetAnimations(false);
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1, 1);
                    cursor++;
                    if (cursor >= Texts.teamRatings.length){
                        cursor = 0;
                    }
                    if (firstTeam == cursor){
                        cursor++;
                    }
                    if (cursor >= Texts.teamRatings.length){
                        cursor = 0;
                    }
                    redraw = true;
                    resetAnimations(false);
                    break;
                default:
                    break;
            }
        }
        if (draw){
            if (redraw){
                redraw = false;
                drawBackground(graphics);
                if (firstTeam == -1){
                    drawButton(graphics, getText(2, 0, 0, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                } else {
                    drawButton(graphics, getText(2, 0, 1, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                }
                // The crest (image 34) and the rating rows are placed around the panel's
                // horizontal middle; the labels end 2 pixels before it and the bars start there.
                int centerX = images[21].getWidth() >> 1;
                drawFrame(graphics, 21, 0, 30, -1);
                drawText(graphics, getText(6, cursor, -1, -1), 88, 35, 2, 1);
                drawFrame(graphics, 34, centerX - 22, 55, cursor);
                int panelY = 20 + images[21].getHeight() + 10 + 5;
                drawFrame(graphics, 21, 0, panelY, -1);
                int rowsY = panelY + (images[21].getHeight() / 2 - 34);
                // widest of the three rating labels
                int labelWidth = measureText(getText(2, 0, 2, -1), 7);
                int secondWidth = measureText(getText(2, 0, 3, -1), 7);
                if (labelWidth < secondWidth){
                    labelWidth = secondWidth;
                }
                int thirdWidth = measureText(getText(2, 0, 4, -1), 7);
                if (labelWidth < thirdWidth){
                    labelWidth = thirdWidth;
                }
                drawText(graphics, getText(2, 0, 2, -1), centerX - labelWidth - 2, rowsY + 17, 2, -1);
                drawText(graphics, getText(2, 0, 3, -1), centerX - labelWidth - 2, rowsY + 34, 2, -1);
                drawText(graphics, getText(2, 0, 4, -1), centerX - labelWidth - 2, rowsY + 51, 2, -1);
                drawRatingBar(graphics, centerX, rowsY + 17 - 3, 14, 10, 5, Texts.teamRatings[cursor][0]);
                drawRatingBar(graphics, centerX, rowsY + 34 - 3, 14, 10, 5, Texts.teamRatings[cursor][1]);
                drawRatingBar(graphics, centerX, rowsY + 51 - 3, 14, 10, 5, Texts.teamRatings[cursor][2]);
            }
            advanceAnim();
            drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
            drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
        }
        return -1;
    }

    /**
     * Two discs with shadows one pixel lower right, left edges at width/3 - size and 2 * (width/3)
     * - size. With width 160 and size 8 they start at x + 45 and x + 98.
     */
    static final void drawTwoDots(Graphics graphics, int x, int y, short size, short width){
        graphics.setColor(0);
        graphics.fillArc(x + width / 3 - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 2 * (width / 3) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.setColor(16711680);
        graphics.fillArc(x + width / 3 - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 2 * (width / 3) - size, y - size, size, size, 0, 360);
    }

    /**
     * Three discs at quarter steps of width, each with the same one-pixel shadow.
     */
    static final void drawThreeDots(Graphics graphics, int x, int y, short size, short width){
        graphics.setColor(0);
        graphics.fillArc(x + width / 4 - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 2 * (width / 4) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 3 * (width / 4) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.setColor(16711680);
        graphics.fillArc(x + width / 4 - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 2 * (width / 4) - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 3 * (width / 4) - size, y - size, size, size, 0, 360);
    }

    /**
     * Four discs at eighths 1, 3, 5 and 7 of width, one centred in each quarter.
     */
    static final void drawFourDots(Graphics graphics, int x, int y, short size, short width){
        graphics.setColor(0);
        graphics.fillArc(x + width / 8 - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 3 * (width / 8) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 5 * (width / 8) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.fillArc(x + 7 * (width / 8) - size + 1, y - size + 1, size, size, 0, 360);
        graphics.setColor(16711680);
        graphics.fillArc(x + width / 8 - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 3 * (width / 8) - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 5 * (width / 8) - size, y - size, size, size, 0, 360);
        graphics.fillArc(x + 7 * (width / 8) - size, y - size, size, size, 0, 360);
    }

    /**
     * Lines of the three playing formations 4, 5 and 6 (4-4-2, 4-3-3, 3-4-3), forwards first.
     */
    static final byte[][] formationLines = new byte[][]{{2, 4, 4}, {3, 3, 4}, {3, 4, 3}};

    /**
     * The match, state 11. matchStep is its step: 0 a new match, 1 the team choice, 2 the formation
     * choice, 3 loading, 8 play, 9 a goal, 10 the ball out of play, 11 half time, 12 full time,
     * 13 a penalty, 17 the penalty shoot-out (savedChoice 2); the league (savedChoice 0): 16 a
     * matchday, 15 its table, 18 the champion.
     */
    static final void drawGameScreen(Graphics graphics, boolean paint) throws Exception {
        // Each call counts stepCounter up to 10 and then runs the current matchStep, which may
        // read keys, update the match and draw.
        int result;
        if (stepCounter < 10) {
            stepCounter++;
        }
        switch (matchStep) {
            case 0:
                // no team chosen yet; state 0 freed any earlier match
                firstTeam = -1;
                secondTeam = -1;
                // the saved league goes on with its next matchday
                if (savedChoice == 0 && !newLeague) {
                    phase = 0;
                    // one saved after its 38th matchday goes on to its champion
                    startStep((byte) (saveSlot == 38 ? 18 : 16));
                    // A saved league resumes at its next matchday, or at the champion when 38 have
                    // been played.
                    return;
                }
                startStep((byte) 1);
                break;
            case 1:
                loadImageIfMissing(34);
                // the human's team first, then the opponent
                result = updateTeamSelect(graphics, paint);
                if (result >= 0) {
                    if (firstTeam == -1) {
                        firstTeam = (byte) result;
                        // a new league: the human's team in slot 0, the others after it
                        if (savedChoice == 0) {
                            leagueTeams = new byte[20];
                            leagueTable = new byte[20][7];
                            // Slots 1 to 19 take the other teams in id order: firstTeam 3 gives 0,
                            // 1, 2, 4, and so on to 19.
                            for (int team = 0, slot = 1; team < 20; team++) {
                                if (team != firstTeam) {
                                    leagueTeams[slot++] = (byte) team;
                                }
                            }
                            leagueTeams[0] = firstTeam;
                            saveSlot = 0;
                            // In a league the opponent comes from the fixtures, so the second pick
                            // is skipped.
                            startStep((byte) 16);
                        }
                    } else {
                        secondTeam = (byte) result;
                        // a shoot-out needs no formation
                        startStep((byte) (savedChoice == 2 ? 3 : 2));
                    }
                }
                break;
            case 2:
                if (stepCounter == 1) {
                    // The cursor row is the formation minus 4, so the default formation 5 starts
                    // on row 1.
                    cursor = (byte) ((humanSide == 0 ? leftFormation : rightFormation) - 4);
                    redraw = true;
                } else {
                    switch (pollKey()) {
                        case -7:
                            if (savedChoice == 0) {
                                startStep((byte) 16);
                                return;
                            }
                            firstTeam = -1;
                            secondTeam = -1;
                            startStep((byte) 1);
                            return;
                        case -6:
                        case 8:
                        case 53:
                            playMusic(2, 1);
                            if (humanSide == 0) {
                                leftFormation = (byte) (cursor + 4);
                            } else {
                                rightFormation = (byte) (cursor + 4);
                            }
                            startStep((byte) 3);
                            return;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursor = (byte) (cursor == 0 ? 2 : cursor - 1);
                            redraw = true;
                            resetAnimations(false);
                            break;
                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1, 1);
                            cursor = (byte) (cursor == 2 ? 0 : cursor + 1);
                            redraw = true;
                            resetAnimations(false);
                            break;
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        drawButton(graphics, getText(2, 1, 0, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                        drawFrame(graphics, 21, 0, 30, -1);
                        drawText(graphics, getText(2, 1, cursor + 1, -1), 88, 35, 2, 1);
                        // the formation's lines, forwards at the top
                        int lineY = offsetY + 75;
                        for (int line = 0; line < 3; line++) {
                            switch (formationLines[cursor][line]) {
                                case 2:
                                    drawTwoDots(graphics, offsetX + 12, lineY, (short) 8, (short) 160);
                                    break;
                                case 3:
                                    drawThreeDots(graphics, offsetX + 12, lineY, (short) 8, (short) 160);
                                    break;
                                default:
                                    drawFourDots(graphics, offsetX + 12, lineY, (short) 8, (short) 160);
                                    break;
                            }
                            lineY += 28;
                        }
                    }
                    advanceAnim();
                    drawFrame(graphics, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;
            case 3:
                switch (stepCounter) {
                    case 1:
                        resetProgress();
                        // Squad specs of both teams from p.bin, with the '#' pieces joined by '%'
                        // for loadUnitSpecs.
                        leftSpec = replaceHashes(readPText(firstTeam));
                        rightSpec = replaceHashes(readPText(secondTeam));
                        break;
                    case 2:
                        // the second side wears its other kit when the two clash
                        leftKit = firstTeam;
                        rightKit = kitAgainst(secondTeam, firstTeam);
                        loadKits();
                        loadImageIfMissing(14);
                        loadImageIfMissing(15);
                        loadImageIfMissing(19);
                        loadImageIfMissing(20);
                        loadImageIfMissing(26);
                        break;
                    case 3:
                        // per side, 11 formations of 10 places
                        formationSizes = new byte[2][11];
                        formationRoles = new byte[2][11][10][2];
                        formationPlaces = new short[2][11][10][2];
                        loadFormations("/res/f0.bin", 0, 11);
                        loadFormations("/res/f1.bin", 1, 11);
                        world = new cWorld();
                        break;
                    case 4:
                        ball = new cObject();
                        leftPlayers = new cObject[10];
                        rightPlayers = new cObject[10];
                        for (int slot = 0; slot < 10; slot++) {
                            leftPlayers[slot] = new cObject();
                            rightPlayers[slot] = new cObject();
                        }
                        if (keepers == null) {
                            keepers = new cObject[2];
                        }
                        keepers[0] = leftKeeper = new cObject();
                        keepers[1] = rightKeeper = new cObject();
                        controlledPlayers = new cObject[2];
                        drawOrder = new short[20][3];
                        nearestToBall = new short[][]{{10000, 0}, {10000, 0}};
                        goalsScored = new byte[2];
                        viewCenter = new Point2D();
                        aimPoint = new Point2D();
                        cameraTarget = new Point2D();
                        minutes = 0;
                        seconds = 0;
                        // kickOff needs the world, the players and controlledPlayers created
                        // above.
                        kickOff((byte) 0);
                        // the shoot-out's board: a row a round, -1 until kicked
                        shootoutResults = new byte[20][2];
                        for (int round = 0; round < 20; round++) {
                            shootoutResults[round][0] = -1;
                            shootoutResults[round][1] = -1;
                        }
                        penaltyRound = 0;
                        kickingSide = 0;
                        break;
                    default:
                        // After loading, a shoot-out goes to step 17 and every other mode to play.
                        startStep((byte) (savedChoice == 2 ? 17 : 8));
                        return;
                }
                if (paint) {
                    drawLoadingBar(graphics, 4, 0, true, getText(4, 2, -1, -1));
                }
                break;
            case 8:
                result = updateShot(graphics, paint);
                drawHud(graphics);
                // the clock runs a minute a second
                elapsed = (short) (elapsed + frameTime * 60);
                // At 75 ms frames elapsed gains 4500 per frame: 4 game seconds with 500 kept, then
                // 5 with 0 kept. A half of 45 game minutes therefore takes about 45 real seconds.
                seconds = (byte) (seconds + elapsed / 1000);
                elapsed = (short) (elapsed % 1000);
                if (seconds >= 60) {
                    seconds = (byte) (seconds - 60);
                    minutes = (byte) (minutes + 1);
                    // Minute 45 leads to half time and minute 90 to full time.
                    if (minutes == 45 || minutes == 90) {
                        playMusic(3, 1);
                        startStep((byte) (minutes == 45 ? 11 : 12));
                        return;
                    }
                }
                if (result == 2) {
                    // the left goal is side 0's
                    goalsScored[ball.state == 6 ? 1 : 0]++;
                    startStep((byte) 9);
                } else if (pendingAction == 1) {
                    pendingAction = 0;
                    startStep((byte) 13);
                } else if (result == 1) {
                    // A held ball (state 2) restarts at once; any other out pauses first for its
                    // message.
                    if (ball.state == 2) {
                        restartPlay();
                    } else {
                        startStep((byte) 10);
                    }
                }
                break;
            case 9:
            case 10:
            case 11:
                // a pause over the pitch with its message: a goal, the ball out, half time
                elapsed = (short) (elapsed + frameTime);
                if (paint) {
                    drawPitch(graphics);
                    ball.draw(graphics);
                    drawPlayers(graphics);
                    drawHud(graphics);
                    // The message is menuTexts entry matchStep - 9, so steps 9, 10 and 11 show
                    // entries 0, 1 and 2.
                    drawButton(graphics, getText(0, matchStep - 9, -1, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 94, false);
                }
                // 1500 ms is 20 frames of 75 ms.
                if (elapsed > 1500) {
                    switch (matchStep) {
                        case 9:
                            // the side that conceded kicks off
                            kickOff((byte) (ball.state == 6 ? 0 : 1));
                            break;
                        case 10:
                            restartPlay();
                            break;
                        default:
                            // Half time swaps teams, kits and the human's side, then kicks off
                            // again with side 0.
                            swapSides();
                            loadKits();
                            kickOff((byte) 0);
                            break;
                    }
                    startStep((byte) 8);
                }
                break;
            case 13:
            case 17:
                // the kick is over once the ball lies still, or a keeper holds it
                if (updatePenaltyKick(graphics, paint) == 1 || stepCounter > 2 && ball.state == 2) {
                    // A goal means the ball ended beyond a goal line within the goal's half width;
                    // the end it crossed gives the scoring side.
                    boolean goal = Math.abs(ball.position.x) > cWorld.HALF_LENGTH && Math.abs(ball.position.y) < cWorld.GOAL_HALF_WIDTH;
                    // the right goal is side 1's
                    byte scorer = (byte) (ball.position.x > 0 ? 0 : 1);
                    leftKeeper.setState((byte) 0);
                    rightKeeper.setState((byte) 0);
                    if (goal) {
                        goalsScored[scorer]++;
                        playMusic(5, 1);
                    }
                    if (matchStep == 13) {
                        // a goal counts as in open play; otherwise play goes on
                        if (goal) {
                            ball.setState((byte) (7 - scorer));
                        }
                        startStep((byte) (goal ? 9 : 8));
                        return;
                    }
                    // the shoot-out: side 0 always kicks, and the sides change after each kick
                    shootoutResults[penaltyRound / 2][penaltyRound % 2] = (byte) (goal && scorer == 0 ? 1 : 0);
                    // Kick 5, for example, is stored in row 2, column 1.
                    ball.owner = null;
                    ball.setState((byte) 0);
                    penaltyRound++;
                    swapSides();
                    loadKits();
                    loadUnitSpecs((byte) 0);
                    // five kicks a side, then one each until a side leads, within the board's
                    // 20 rounds
                    if (penaltyRound % 2 == 0 && (penaltyRound >= 10 && goalsScored[0] != goalsScored[1] || penaltyRound == 40)) {
                        startStep((byte) 12);
                        return;
                    }
                    // stepCounter 0 makes the next frame set up the next kick.
                    stepCounter = 0;
                }
                break;
            case 16:
                // a matchday of the league: its fixtures, and the human's match in them
                if (stepCounter == 1) {
                    loadCTable();
                    // Matchday saveSlot uses list saveSlot % 19, reversed from matchday 19 on.
                    parseFixtures(readCText(saveSlot % 19), saveSlot);
                    for (int fixture = 0; fixture < 10; fixture++) {
                        // The human's fixture is the one containing slot 0; humanSide is 0 when
                        // the human plays at home.
                        if (fixtures[fixture][0] == 0 || fixtures[fixture][1] == 0) {
                            firstTeam = leagueTeams[fixtures[fixture][0]];
                            secondTeam = leagueTeams[fixtures[fixture][1]];
                            humanSide = (byte) (fixtures[fixture][0] == 0 ? 0 : 1);
                        }
                    }
                    redraw = true;
                } else {
                    switch (pollKey()) {
                        case -7:
                            // the last match is freed, as state 0 frees it on the other ways out
                            resetState(false, false);
                            revertState();
                            return;
                        case -6:
                        case 8:
                        case 53:
                            playMusic(2, 1);
                            startStep((byte) 2);
                            return;
                    }
                }
                if (paint && redraw) {
                    redraw = false;
                    drawBackground(graphics);
                    // The title numbers matchdays from 1.
                    drawButton(graphics, getText(3, 11, 0, -1) + " " + (saveSlot + 1), 2, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                    drawFrame(graphics, 21, 0, 30, -1);
                    drawText(graphics, getText(6, firstTeam, -1, -1), 88, 60, 0, 1);
                    drawText(graphics, "-", 88, 80, 0, 1);
                    drawText(graphics, getText(6, secondTeam, -1, -1), 88, 100, 0, 1);
                }
                break;
            case 15:
                // the matchday's results go into the table, which is saved and shown
                switch (stepCounter) {
                    case 1:
                        recordMatchday();
                        sortStandings();
                        // saveSlot counts matchdays played, so after matchday 38 it is 38 and the
                        // confirm below leads to the champion.
                        saveSlot++;
                        resetProgress();
                        break;
                    // The save steps write records 1 to 6, two per frame.
                    case 2:
                        saveRecord(1);
                        saveRecord(2);
                        break;
                    case 3:
                        saveRecord(3);
                        saveRecord(4);
                        break;
                    case 4:
                        saveRecord(5);
                        saveRecord(6);
                        redraw = true;
                        clearKeys();
                        break;
                    default:
                        switch (pollKey()) {
                            case -6:
                            case 8:
                            case 53:
                                // the season ends after 38 matchdays
                                playMusic(2, 1);
                                startStep((byte) (saveSlot == 38 ? 18 : 16));
                                return;
                        }
                        break;
                }
                if (paint) {
                    if (stepCounter < 5) {
                        drawLoadingBar(graphics, 4, 0, true, getText(4, 3, -1, -1));
                    } else if (redraw) {
                        redraw = false;
                        drawTable(graphics);
                    }
                }
                break;
            case 18:
                if (stepCounter == 1) {
                    // the champion, first in the table; the saved league is cleared
                    sortStandings();
                    currentText = getText(6, leagueTeams[((Integer) standings.elementAt(0)).intValue()], -1, -1);
                    saveSlot = -1;
                    // With saveSlot at -1 these writes leave only records 1 and 2, clearing the
                    // saved league.
                    for (int record = 1; record <= 6; record++) {
                        saveRecord(record);
                    }
                    redraw = true;
                    clearKeys();
                } else {
                    switch (pollKey()) {
                        case -7:
                        case -6:
                        case 8:
                        case 53:
                            changeState((byte) 0);
                            phase = -2;
                            return;
                    }
                }
                if (paint && redraw) {
                    redraw = false;
                    drawBackground(graphics);
                    drawButton(graphics, getText(3, 11, 2, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                    drawFrame(graphics, 21, 0, 30, -1);
                    drawText(graphics, currentText, 88, 80, 0, 1);
                }
                break;
            case 12:
                if (stepCounter == 1) {
                    // the shoot-out names its winner
                    currentText = savedChoice == 2 ? getText(6, goalsScored[0] > goalsScored[1] ? firstTeam : secondTeam, -1, -1) : getText(0, 3, -1, -1);
                    redraw = true;
                    clearKeys();
                } else {
                    switch (pollKey()) {
                        case -7:
                        case -6:
                        case 8:
                        case 53:
                            // In a league, full time leads to the results step; otherwise the game
                            // returns through state 0.
                            if (savedChoice == 0) {
                                startStep((byte) 15);
                                return;
                            }
                            // back to the main menu through state 0, which frees the match
                            changeState((byte) 0);
                            phase = -2;
                            return;
                    }
                }
                if (paint && redraw) {
                    redraw = false;
                    drawPitch(graphics);
                    drawPlayers(graphics);
                    drawScoreDialog(graphics, images[26] != null, firstTeam, goalsScored[0], secondTeam, goalsScored[1]);
                }
                break;
        }
    }

    /**
     * The kits of side 0 and side 1, images 12 and 13.
     */
    static final void loadKits() throws Exception {
        // Each side's kit patch is applied to its own image slot, so both must be reloaded after
        // any swapSides.
        loadPatchedImage(12, leftKit);
        loadPatchedImage(13, rightKit);
    }

    /**
     * Both sides at their kick-off places and the ball on the centre spot; kickOffSide kicks off.
     */
    static final void kickOff(byte kickOffSide) {
        // Sets both squads to their kick-off places before the ball is placed at the origin with
        // no motion.
        loadUnitSpecs(kickOffSide);
        ball.owner = null;
        ball.setMotion(new Point2D(), new Point2D());
        ball.setState((byte) 0);
        ball.timer = 0;
        // Each side controls its player nearest the ball, searched with a limit of 100000.
        controlledPlayers[0] = findNearestPlayer((byte) -1, (byte) 0, ball.position, 100000);
        controlledPlayers[1] = findNearestPlayer((byte) -1, (byte) 1, ball.position, 100000);
        // The human takes over whichever of the two belongs to humanSide.
        activePlayer = controlledPlayers[humanSide];
        playMusic(3, 1);
    }

    /**
     * The ball out of play, or held by a keeper, goes back into play: a throw-in, a corner or a
     * goal kick, taken by the nearest player of the side that did not touch it last.
     */
    static final void restartPlay() {
        int x = ball.position.x;
        int y = ball.position.y;
        // By default the restart goes to the side that did not touch the ball last.
        byte side = (byte) (1 - ball.team);
        switch (ball.state) {
            case 1:
                // State 1: x stays at least 10 inside each goal line and y goes 4 inside the
                // nearer touchline. With HALF_LENGTH as L, a ball at x = L + 3 is placed at L -
                // 10.
                x = Math.max(-cWorld.HALF_LENGTH + 10, Math.min(cWorld.HALF_LENGTH - 10, x));
                y = y < 0 ? 4 - cWorld.HALF_WIDTH : cWorld.HALF_WIDTH - 4;
                break;
            case 4:
                // State 4: the nearest corner, 4 in from both lines.
                x = x < 0 ? 4 - cWorld.HALF_LENGTH : cWorld.HALF_LENGTH - 4;
                y = y < 0 ? 4 - cWorld.HALF_WIDTH : cWorld.HALF_WIDTH - 4;
                break;
            default:
                // Any other state: the side is chosen by the half the ball is in (x below 0 gives
                // side 0), and the ball goes 50 in front of that goal line at y 0.
                side = (byte) (x < 0 ? 0 : 1);
                x = x < 0 ? 50 - cWorld.HALF_LENGTH : cWorld.HALF_LENGTH - 50;
                y = 0;
                break;
        }
        ball.owner = null;
        ball.setMotion(new Point2D(x, y), new Point2D());
        ball.setState((byte) 0);
        // kept for the taker, who runs to it, while the nearest opponent stays by it
        ball.timer = 3000;
        ball.updateOffset();
        cObject taker = findNearestPlayer((byte) -1, side, ball.position, 100000);
        cObject marker = findNearestPlayer((byte) -1, (byte) (1 - side), ball.position, 100000);
        // Everyone except the taker and the nearest opponent is re-formed around the ball.
        resetPositionsExcept(side, taker.number, (byte) (1 - side), marker.number, true);
        // The taker gets a one-point route to the ball.
        taker.route = new Point2D[]{new Point2D(ball.position)};
        taker.routeStep = 0;
        controlledPlayers[side] = taker;
        activePlayer = controlledPlayers[humanSide];
    }

    /**
     * The ten results of the matchday in fixtures: the human's match as played, the others from the
     * two teams' ratings.
     */
    static final void recordMatchday() {
        for (int fixture = 0; fixture < 10; fixture++) {
            int home = fixtures[fixture][0];
            int away = fixtures[fixture][1];
            byte[] homeRatings = Texts.teamRatings[leagueTeams[home]];
            byte[] awayRatings = Texts.teamRatings[leagueTeams[away]];
            // Other matches are drawn at random. A rating [0] of 4 against the opponent's rating
            // [2] of 2 gives randomInt(8), 0 to 7, halved to 0 to 3 goals.
            int homeGoals = randomInt(homeRatings[0] + 6 - awayRatings[2]) / 2;
            int awayGoals = randomInt(awayRatings[0] + 6 - homeRatings[2]) / 2;
            if (home == 0 || away == 0) {
                // the goals follow the teams when the sides change at half time
                homeGoals = goalsScored[leagueTeams[home] == firstTeam ? 0 : 1];
                awayGoals = goalsScored[leagueTeams[away] == firstTeam ? 0 : 1];
            }
            recordMatchResult(homeGoals, awayGoals, home, away);
        }
    }

    /**
     * The league table, best first: played, won, drawn, lost, goals for and against, points.
     */
    static final void drawTable(Graphics graphics) {
        drawBackground(graphics);
        drawButton(graphics, getText(3, 11, 1, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 2, false);
        int rowY = 26;
        for (int column = 0; column < 7; column++) {
            // Headers and rows are right-aligned at x 78 plus 14 per column; the 20 rows, 8 pixels
            // apart, run from y 34 to y 186.
            drawText(graphics, getText(3, 11, 3 + column, -1), 78 + 14 * column, rowY, 2, 2);
        }
        for (int place = 0; place < 20; place++) {
            rowY += 8;
            int slot = ((Integer) standings.elementAt(place)).intValue();
            drawText(graphics, (place + 1) + " " + getText(6, leagueTeams[slot], -1, -1).substring(0, 3), 2, rowY, 2, -1);
            for (int column = 0; column < 7; column++) {
                drawText(graphics, "" + leagueTable[slot][column], 78 + 14 * column, rowY, 2, 2);
            }
        }
    }

    /**
     * The clock and the score over the match.
     */
    static final void drawHud(Graphics graphics) {
        graphics.setClip(offsetX, offsetY, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(offsetX, offsetY, 176, 11);
        // Clock as mm:ss with zero padding: minute 5, second 7 reads 05:07.
        drawText(graphics, (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds, 2, 2, 2, -1);
        // Score centred across the play area: the first three letters of each team on either side
        // of the goals.
        drawAlignedText(graphics, getText(6, firstTeam, -1, -1).substring(0, 3) + " " + goalsScored[0] + " - " + goalsScored[1] + " " + getText(6, secondTeam, -1, -1).substring(0, 3), 88, 2, 2, 1, 176);
    }

    /**
     * The left soft key's sign: fire or that key goes on.
     */
    static final void drawSoftKeys(Graphics graphics) {
        drawContinueSign(graphics);
    }
}
