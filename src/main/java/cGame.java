import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class cGame extends Canvas implements Runnable, PlayerListener
{
	static Liga league;
	static cGame instance;
	static byte state;
	static byte menuState;
	static byte level2;
	static byte phase = 0;
	static Point2D touchPoint;
	static Random random = null;
	static RecordStore recordStore = null;
	static boolean[] flags;
	static int lastKey;
	static int[] keyBuffer;
	static int keyIndex;
	/**
	 * Has 49 entries, one per index charToFontIndex returns (0 to 48); lineSpacings has the same
	 * length.
	 */
	static final byte[] letterWidths = new byte[]
	{
		6, 5, 6, 5, 5, 4, 6, 5, 4, 5, 6, 4, 6, 5, 5, 7,
		5, 7, 5, 6, 6, 5, 6, 6, 6, 6, 6, 5, 5, 4, 4, 4, 4, 6, 6, 6,
		6, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 6
	};
	static final byte[] lineSpacings = new byte[]
	{
		9, 8, 9, 9, 9, 8, 9, 10, 7, 8, 9, 8, 12, 10,
		10, 9, 8, 9, 9, 7, 9, 9, 9, 13, 10, 9, 7, 7, 7, 5, 5, 5, 5,
		7, 8, 7, 8, 7, 7, 8, 7, 7, 8, 5, 7, 7, 7, 5, 8
	};
	/**
	 * Has 45 entries, covering the 0 to 44 range charToFontIndexAlt returns.
	 */
	static final byte[] charWidths = new byte[]
	{
		8, 8, 7, 8, 7, 7, 8, 7, 2, 8, 8, 7, 8, 8, 8,
		8, 8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 5, 7, 7, 6, 8, 7, 7, 7, 7,
		7, 6, 5, 3, 7, 7, 3, 3, 8, 6
	};
	static final byte[] charHeights = new byte[]
	{
		14, 15, 14, 14, 14, 14, 15, 14, 5, 14, 15, 14,
		18, 14, 14, 15, 14, 14, 15, 14, 14, 15, 17, 15, 13, 15, 14,
		15, 15, 14, 15, 14, 15, 14, 14, 14, 10, 10, 6, 12, 12, 12, 12
	};
	static Image[] spriteSheet;
	static int frameToggle = 0;
	static boolean repaintEnabled = true;
	static Player player;
	static int currentSong = -1;
	static boolean soundEnabled = true;
	static byte soundState = 0;
	static byte soundRepeat = 0;
	static short screenWidth = -1;
	static short screenHeight = -1;
	static short offsetX;
	static short offsetY;
	static short viewLeft;
	static short homeX;
	static short homeY;
	static short viewBottom;
	static short scrollStep;
	static short elapsed;
	static byte[][] mapTiles;
	static byte[][][][] mapLayers;
	static short[][][][] mapData;
	static boolean loaded = false;
	static byte level;
	static byte round;
	static byte minutes;
	static byte rowCount;
	static byte selectedItem = -1;
	static byte humanSide = 0;
	static byte[] saveData;
	static String pendingText = null;
	static byte cursorX;
	static byte cursorY;
	static byte cursorMax;
	static byte leftStrength = 5;
	static byte maxLives = 4;
	static byte labelLeft;
	static byte labelRight;
	static boolean musicEnabled = true;
	static int offsetX2 = 0;
	static int offsetY2 = 0;
	static cWorld world = null;
	static cObject hero;
	static byte heroTeam;
	static cObject activePlayer;
	static cObject activeShot;
	static cObject[] enemies;
	static cObject[] items;
	static cObject[] extraObjects;
	static cObject[] goals;
	static cObject boss;
	static cObject pickup;
	static byte difficultyLevel;
	static short[][] drawOrder;
	static short[][] bestShots;
	static boolean active;
	static short elapsed2;
	static Point2D camera;
	static Point2D aimPoint;
	static byte attacker;
	static byte pendingAction = 0;
	static byte chapter;
	static byte[][] levelGrid;
	static byte saveSlot = -1;
	static byte[] savedRow;
	static byte[][] playerStats;
	static byte[][] savedBoard;
	static boolean continueFlag;
	static String currentText;
	static byte messageTimer;
	static byte messageType;
	static short[] menuPositions;
	static short[] animTimer;
	static byte menuCursor = -1;
	static byte listScroll = 0;
	static byte columnScroll = 0;
	static byte menuDepth;
	static short tmCount;
	static short[] tmOffsets;
	static String[] names;
	static short pCount;
	static short[] pOffsets;
	static String leftSpec = "";
	static String levelDataB = "";
	static short cCount;
	static short[] cOffsets;
	static byte[][] links;
	static byte linkCount = 0;
	static short spawnId = -1;
	static short exitId = -1;
	static short keyId = -1;
	static short doorId = -1;
	static short itemId = -1;
	static short enemyId = -1;
	static byte spawnCount = 0;
	static short coinCount = 0;
	static short bestScore = -1;
	static short bestTime = -1;
	static String lastHint = "";
	static short cursorX2 = -1;
	static Vector levelOrder = null;

	public cGame(Liga midlet)
	{
		try
		{
			Calendar now = Calendar.getInstance();
			// Seeded from the hash of the current time. Any failure is swallowed and leaves the
			// later fields unset.
			random = new Random((long)now.getTime().hashCode());
			league = midlet;
			state = 0;
			instance = this;
		}
		catch(Exception e)
		{
		}
	}

	final void initBounds()
	{
		// The -1 sentinels make this run only once.
		if(screenWidth == -1 && screenHeight == -1)
		{
			keyBuffer = new int[4];
			keyIndex = -1;
			screenWidth = (short)this.getWidth();
			screenHeight = (short)this.getHeight();
			// Centres a 176 by 208 area: a 240 by 320 screen gives offsets 32 and 56, and smaller
			// screens clamp to 0.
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

	public final void run()
	{
		this.initBounds();

		// The loop ends when state becomes -1, and the MIDlet is then destroyed.
		while(state != -1)
		{
			long frameStart = System.currentTimeMillis();
			
			if(repaintEnabled)
			{
				this.repaint();
			}

			// Alternates between 0 and 1 each frame.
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

			try
			{
				Thread.sleep(delay);
			}
			catch(Exception e)
			{
			}

			// For a 30 ms frame the sleep is 45 ms and scrollStep becomes 75, the time the whole
			// frame took.
			scrollStep = (short)((int)(delay + frameEnd - frameStart));
		}

		try
		{
			league.destroyApp(false);
		}
		catch(Exception e)
		{
		}
	}

	final static int randomInt(int bound)
	{
		// Shifting left and then unsigned-right clears the sign bit, so the result is 0..bound-1.
		// bound must be positive, or the modulo throws. Example: nextInt() of -6 becomes
		// 2147483642, and with bound 10 the result is 2.
		return ((random.nextInt() << 1) >>> 1) % bound;
	}

	final static void moveView(int x, int y)
	{
		touchPoint.set(x, y);
		
		if(x < world.minX)
		{
			touchPoint.x = world.minX;
		}

		if(y < world.minY)
		{
			touchPoint.y = world.minY;
		}

		if(x > world.maxX)
		{
			touchPoint.x = world.maxX;
		}

		if(y > world.maxY)
		{
			touchPoint.y = world.maxY;
		}

		// The view is 176 by 208 around touchPoint plus a 20 pixel margin; homeX holds the top
		// edge and homeY the right edge. Centre (200, 300) gives left 92, top 176, right 308,
		// bottom 428.
		viewLeft = (short)(touchPoint.x - 88 - 20);
		homeX = (short)(touchPoint.y - 104 - 20);
		homeY = (short)(touchPoint.x + 88 + 20);
		viewBottom = (short)(touchPoint.y + 104 + 20);
	}

	final static boolean isPointVisible(Point2D point)
	{
		// Uses strict comparisons against the edges from the last moveView call, so moveView must
		// run first.
		return viewLeft < point.x && homeX < point.y && homeY > point.x && viewBottom > point.y;
	}

	final static Point2D toScreenPoint(Point2D point)
	{
		// Maps a world point into the 176 by 208 area with touchPoint at (88, 104); offsetX and
		// offsetY are not added. Point (250, 310) with centre (200, 300) gives (138, 114).
		Point2D screen = new Point2D(point);
		int centerX = touchPoint.x;
		int centerY = touchPoint.y;
		screen.x -= centerX;
		screen.y -= centerY;
		screen.x += 88;
		screen.y += 104;
		return screen;
	}

	final static Point2D toScreenXY(int x, int y)
	{
		Point2D screen = new Point2D(x, y);
		int centerX = touchPoint.x;
		int centerY = touchPoint.y;
		screen.x -= centerX;
		screen.y -= centerY;
		screen.x += 88;
		screen.y += 104;
		return screen;
	}

	static final void initRecords()
	{
		try
		{
			// Defaults apply only on the first call; a failed load keeps them.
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

	static final void openRecords() throws Exception
	{
		try
		{
			// Creates the store when it does not exist.
			recordStore = RecordStore.openRecordStore("Ligab", true);
		}
		catch(Exception e)
		{
		}
	}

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

	static final void deleteRecords() throws Exception
	{
		try
		{
			// Deleting a store that does not exist throws; that and any other exception are
			// swallowed.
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
	 * Record ids follow the order records are added. After case 1 recreates the store, calling
	 * cases 2, 3, 4 and 5 in turn gives ids 1 to 4, which loadRecords reads by number, so that
	 * order must not change.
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
		case 1:
			// Deleting and reopening the store restarts record ids at 1.
			deleteRecords();
			openRecords();
			return;
		case 2:
			bytes = (text = text + "" + (musicEnabled ? 1 : 0)).getBytes();
			recordStore.addRecord(bytes, 0, bytes.length);
			return;
		case 3:
			bytes = (text = text + "" + saveSlot).getBytes();
			recordStore.addRecord(bytes, 0, bytes.length);
			return;
		case 4:
			// Skipped when there is no save slot, matching loadRecords, which reads records 3 and
			// 4 only when saveSlot is not -1.
			if(saveSlot != -1)
			{
				for(int row = 0; row < 20; ++row)
				{
					text = text + savedRow[row] + ";";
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
				for(int row = 0; row < 20; ++row)
				{
					for(int column = 0; column < 7; ++column)
					{
						text = text + playerStats[row][column] + ";";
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
			closeRecords();
			return;
		}
	}

	static final void loadRecords() throws Exception
	{
		// The largest record is 140 values of at most five characters each ("-128;"), 700 bytes,
		// which fits here; getRecord throws if a record does not fit.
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
			savedRow = new byte[20];

			// Each of the 20 values ends in ';', matching saveRecord case 4.
			for(int row = 0; row < 20; ++row)
			{
				savedRow[row] = (byte)Integer.parseInt(text.substring(0, text.indexOf(";")));
				if(row != 19)
				{
					text = text.substring(text.indexOf(";") + ";".length(), text.length());
				}
			}

			length = recordStore.getRecord(4, buffer, 0);
			text = new String(buffer, 0, length);
			playerStats = new byte[20][7];

			for(int row = 0; row < 20; ++row)
			{
				for(int column = 0; column < 7; ++column)
				{
					playerStats[row][column] = (byte)Integer.parseInt(text.substring(0, text.indexOf(";")));
					if(row != 20)
					{
						text = text.substring(text.indexOf(";") + ";".length(), text.length());
					}
				}
			}

		}
	}

	public static final int popKey()
	{
		// -10000 is the "no key" value used throughout the key handling.
		if(keyIndex < 0)
		{
			return -10000;
		}

		int key = keyBuffer[0];
		keyIndex--;
		return key;
	}

	public static final void clearKeys()
	{
		for(int index = 0; index < 4; index++)
		{
			keyBuffer[index] = -10000;
		}

		lastKey = -10000;
		keyIndex = 0;
	}

	// on screens 8..14 directional game actions are turned into number key codes
	public static final int mapKey(int gameAction)
	{
		if(level2 >= 8 && level2 <= 14)
		{
			// UP, LEFT, RIGHT, DOWN and FIRE become KEY_NUM2, KEY_NUM4, KEY_NUM6, KEY_NUM8 and
			// KEY_NUM5.
			switch(gameAction)
			{
			case 1:
				return 50;
			case 2:
				return 52;
			case 5:
				return 54;
			case 6:
				return 56;
			case 8:
				return 53;
			default:
				break;
			}
		}

		return gameAction;
	}

	public final void keyPressed(int key)
	{
		try
		{
			// Codes 35 and above, such as '#', '*' and the digits, pass through unchanged. Lower
			// codes, including negative soft key codes, become -6, -7 or a mapped game action.
			if(key < 35)
			{
				switch(key)
				{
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
				case -7:
				case -6:
					break;
				case -4:
					if(this.getGameAction(key) == 8)
					{
						key = -7;
					}
					else
					{
						key = mapKey(this.getGameAction(key));
					}
					break;
				case -1:
					if(this.getGameAction(key) == 8)
					{
						key = -6;
					}
					else
					{
						key = mapKey(this.getGameAction(key));
					}
					break;
				default:
					key = mapKey(this.getGameAction(key));
				}
			}

			lastKey = key;
			
			// Up to four presses are queued; further presses only update lastKey.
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

	public final void keyReleased(int key)
	{
		lastKey = -10000;
	}

	// reads the offset table at the head of the resource; offsets are shifted past the header
	static final void loadPTable() throws Exception
	{
		Class resourceClass = "/res/p.bin".getClass();
		InputStream stream;
		pCount = (short)readInt(stream = resourceClass.getResourceAsStream("/res/p.bin"));
		pOffsets = new short[pCount];

		for(int index = 0; index < pCount; ++index)
		{
			// Stored offsets count from the end of the header, which is a 4 byte count plus 4
			// bytes per entry; with 10 entries each offset grows by 44.
			pOffsets[index] = (short)(readInt(stream) + pCount * 4 + 4);
		}

		stream.close();
	}

	static final String readPText(int index) throws Exception
	{
		Class resourceClass = "/res/p.bin".getClass();
		InputStream stream;
		(stream = resourceClass.getResourceAsStream("/res/p.bin")).skip((long)pOffsets[index]);
		// Reads up to the next entry's offset, so valid indexes are 0 to pCount-2.
		byte[] bytes = new byte[pOffsets[index + 1] - pOffsets[index]];
		stream.read(bytes);
		stream.close();
		return new String(bytes, "UTF-8");
	}

	/**
	 * Splits on '#' and joins with '%': "a#b#" becomes "a%b", and "" stays "".
	 */
	static final String replaceHashes(String source)
	{
		String result = "";
		Vector parts = new Vector();

		try
		{
			// Each part must end in '#'. Text after the last '#' makes substring throw, which ends
			// the loop and drops that text.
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
		Class resourceClass = "/res/tm.bin".getClass();
		InputStream stream;
		tmCount = (short)readInt(stream = resourceClass.getResourceAsStream("/res/tm.bin"));
		tmOffsets = new short[tmCount];

		for(int index = 0; index < tmCount; ++index)
		{
			tmOffsets[index] = (short)(readInt(stream) + tmCount * 4 + 4);
		}

		stream.close();
	}

	static final String readTmText(int index) throws Exception
	{
		Class resourceClass = "/res/tm.bin".getClass();
		InputStream stream;
		(stream = resourceClass.getResourceAsStream("/res/tm.bin")).skip((long)tmOffsets[index]);
		int length;
		if((length = tmOffsets[index + 1] - tmOffsets[index]) > 0)
		{
			byte[] bytes = new byte[length];
			stream.read(bytes);
			stream.close();
			return new String(bytes, "UTF-8");
		}
		else
		{
			return "";
		}
	}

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
			names = null;
			System.gc();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// When no part is found, names stays null and getText kind 3 returns "".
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
		Class resourceClass = "/res/c.bin".getClass();
		InputStream stream;
		cCount = (short)readInt(stream = resourceClass.getResourceAsStream("/res/c.bin"));
		cOffsets = new short[cCount];

		for(int index = 0; index < cCount; ++index)
		{
			cOffsets[index] = (short)(readInt(stream) + cCount * 4 + 4);
		}

		stream.close();
	}

	static final String readCText(int index) throws Exception
	{
		Class resourceClass = "/res/c.bin".getClass();
		InputStream stream;
		(stream = resourceClass.getResourceAsStream("/res/c.bin")).skip((long)cOffsets[index]);
		byte[] bytes = new byte[cOffsets[index + 1] - cOffsets[index]];
		stream.read(bytes);
		stream.close();
		// Decoded with the platform default encoding, unlike the UTF-8 p and tm tables.
		return new String(bytes);
	}

	// parses "a,b#a,b#..." pairs; from side 19 on the pair order is swapped
	final static void parseLinks(String source, int side)
	{
		// Room for 10 links. An eleventh throws inside the try and is dropped, keeping the earlier
		// ones. Slots 2 and 3 start at -1, and unused rows stay 0.
		links = new byte[10][4];
		int linkIndex = 0;

		try
		{
			while(!source.equals(""))
			{
				String pair;
				byte first = (byte)Integer.parseInt((pair = new String(source.substring(0, source.indexOf("#")))).substring(0, pair.indexOf(",")));
				byte second = (byte)Integer.parseInt(pair.substring(pair.indexOf(",") + ",".length(), pair.length()));
				if(side < 19)
				{
					links[linkIndex][0] = first;
					links[linkIndex][1] = second;
				}
				else
				{
					links[linkIndex][0] = second;
					links[linkIndex][1] = first;
				}

				links[linkIndex][2] = -1;
				links[linkIndex][3] = -1;
				source = source.substring(source.indexOf("#") + "#".length(), source.length());
				++linkIndex;
			}

		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Any failure yields "". Kind 3 reads names by subIndex and ignores index.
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

	static final byte getNameCount()
	{
		return (byte)names.length;
	}

	// big-endian 16-bit value, sign-extended
	static final int readShort(InputStream stream) throws IOException
	{
		short high;
		// Bytes 0xFF 0x38 give -200.
		return (short)((high = (short)(stream.read() << 8)) | stream.read());
	}

	// big-endian 32-bit value
	static final int readInt(InputStream stream) throws IOException
	{
		// Bytes 0x00 0x00 0x01 0x2C give 300.
		return stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read();
	}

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
			// Letters count from 'A' = 0. From 'O' on they move up one to leave 14 for 'Ñ', so 'O'
			// is 15 and 'Z' is 26.
			if((index = character - 65) > 13)
			{
				++index;
			}
		}

		return index;
	}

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
			// Here 'A' to 'Z' map to 0 to 25 with no gap; 'Ñ' has its own index, 36.
			index = character - 65;
		}

		return index;
	}
}
