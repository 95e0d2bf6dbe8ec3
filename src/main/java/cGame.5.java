import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class cGame extends Canvas implements Runnable, PlayerListener
{
  static Liga league;
  static cGame instance;
  
  static final byte[] charHeights = {14,15,14,14,14,14,15,14,5,14,15,14,18,14,14,15,14,14,15,14,14,15,17,15,13,15,14,15,15,14,15,14,15,14,14,14,10,10,6,12,12,12,12};
   
  static byte state;
  static byte level2;
  
  static byte phase = 0;

  static RecordStore recordStore = null;

  static Image[] images;
  static int frame = 0;
	
  static boolean redraw = true;

  static byte cursorX3 = 0;
  static byte cursorY2 = 0;

  static short scrollStep;
  static short elapsed;

  static byte[][] mapTiles;
  static byte[][][][] mapLayers;
  static short[][][][] mapData;

  static boolean loaded = false;
   
  static byte minutes, rowCount, lastIndex = (byte) -1;

  static byte humanSide = 0;
  static byte[] saveData;
  static byte cursorY, cursorMax;
  static byte leftStrength = 5;
  static byte maxLives = 4;
  static byte labelLeft, labelRight;
  static int offsetX2 = 0, offsetY2 = 0;

  static cWorld world = null;
  static cObject hero;
    
  static cObject activePlayer, activeShot;  
  
  static cObject[] enemies;
  static cObject[] items;
  static cObject[] bullets;
  static cObject[] goals;
  static cObject   boss;  
  static cObject   pickup;
   
  static byte difficultyLevel;
  
  static short[][] drawOrder;
  static short[][] bestShots;
  
  static boolean active;
  
  static short elapsed2;
  static Point2D camera, aimPoint;
  
  static byte chapter;
  static byte[][] levelGrid;
  
  static byte saveSlot = -1;
  
  static byte[] savedRow;
  static byte[][] playerStats;
  static byte[][] savedBoard;
  
  static String currentText;
  static String leftSpec = "";
  static String levelDataB = "";
  
  ////////////////////////////////////////////////  
  // DRAW METHODS
  ///////////////////////////////////////////// 
  
  static final void drawScoreDialog(Graphics g, boolean isPlayer, byte left, byte zero, byte right, byte zero2)
  {
    // Without player art, the two teams are shown as two stacked buttons at y 164 and 186, each
    // with its score appended.
    if (!isPlayer)
    {
      drawButton(g, getText(6, left, -1, -1) + " " + zero, 2, 1, 9, 0, 0x1D4264, 11 * 16, 20, 0, 2 * 82, false);
      drawButton(g, getText(6, right, -1, -1) + " " + zero2, 2, 1, 9, 0, 0x1D4264, 11 * 16, 20, 0, 2 * 93, false);
    }
    else
    {
      // Image 26 is centred on (88, 104); e.g. a 120x80 image gives x = 28, y = 64.
      int x = 88 - images[26].getWidth() / 2;
      int y = 104 - images[26].getHeight() / 2;
    
      drawFrame(g, 26, x, y, 0);
      
      // Image 20 frames are placed just left and right of the panel's centre line, with a 2 pixel
      // gap on each side.
      drawFrame(g, 20, x + images[26].getWidth() / 2 - 16 - 2, y + 26, left);
      drawFrame(g, 20, x + images[26].getWidth() / 2 + 2, y + 26, right);
            
      int width = measureText(zero + "", 6);
      drawText(g, zero + "", x + images[26].getWidth() / 2 - 48, y + 26, 0, -1);                
    
      width = measureText(zero2 + "", 6);
      drawText(g, zero2 + "", x + images[26].getWidth() / 2 + 32 + width / 2, y + 26, 0, -1);
            
      // Draw level and map
      drawText(g, currentText, x + 2, y + images[26].getHeight() - 7 - 2, 2, -1);
          
      String levelTime = (getText(4,(int)6,-1,-1) + " " + minutes + " : " + rowCount);
      width = measureText(levelTime, 7);
      
      // Right-aligns the time text with a 2 pixel margin: a 40 pixel string in that 120 pixel
      // panel at x = 28 starts at 28 + 120 - 42 = 106.
      width = (x + images[26].getWidth() - (width + 2));
      
      drawText(g, levelTime, width, y + images[26].getHeight() - 7 - 2, 2, -1);
    }

	// The HUD is drawn in both branches, after the dialog, so it stays on top.
	drawHud(g);
  }

  /**
   * The map arrays must already be allocated for this index with room for `length` rows and the
   * per-row counts in the file; resetState sets them to null.
   */
  static final void loadMapData(String name, int index, int length) throws IOException
  {
    InputStream is = name.getClass().getResourceAsStream(name);

    // skip the header byte
    is.read();

    for(int i = 0; i < length; i++)
    {
      mapTiles[index][i] = (byte)(is.read() & 0xFF);
    }

    for(int j = 0; j < length; j++)
    {
      // The inner count comes from the byte just read, so rows and entries must match the file
      // exactly or later reads fall out of step.
      for(int k = 0; k < mapTiles[index][j]; k++)
      {
        mapData[index][j][k][0] = (short)(readInt(is));
        mapData[index][j][k][1] = (short)(readInt(is));

        mapLayers[index][j][k][0] = (byte)(is.read() & 0xFF);
        mapLayers[index][j][k][1] = (byte)(is.read() & 0xFF);
      }
    }
    is.close();
  }

  ////////////////////////////////////////////////  
  // LEVEL METHODS
  ///////////////////////////////////////////// 
   
  static final void startLevel(byte levelID)
  {
    redraw = true;
    
    cGame.level2 = levelID;
    
    cursorX3 = 0;
    cursorY2 = 0;
    elapsed = 0;
    
    resetAnimations(true);
  }

  ////////////////////////////////////////////////  
  // RESET METHODS /////////////////////////////////////////////
  ///////////////////////////////////////////// 

  static final boolean resetState(boolean resetSave, boolean resetCurrentGame)
  {
    // Stays false unless a world or hero existed, so System.gc runs only when something sizeable
    // was released.
    boolean clean = false;
    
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

    mapTiles = null;
    mapLayers = null;
    mapData = null;
     
    // resetCurrentGame restores the per-match side values that swapSides exchanges.
    if(resetCurrentGame)
    {
      lastIndex = -1; 
      
      loaded = false;
      
      humanSide = 0;
      
      saveData = null;
      
      cursorY = -1; 
      cursorMax = -1;
      leftStrength = 5;
      maxLives = 4;     
      labelLeft = -1;
      labelRight = -1;
      offsetX2 = 0;
      offsetY2 = 0;
    }
    
    if(resetSave)
    {
      saveSlot = -1;
      if(savedRow != null)
      {
        savedRow = null;
      }
      
      if(playerStats != null)
      {
        playerStats = null;
      }
      
      if(savedBoard != null)
      {
        savedBoard = null;
      }
     }
    
    if(levelGrid != null)
    {
      // Expects at least 20 rows when levelGrid is non-null.
      for(int i = 0; i < 20; i++)
      {
        levelGrid[i][0] = -1;
        levelGrid[i][1] = -1;
      }
      levelGrid = null;
    }
    
    chapter = 0;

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
    if(hero != null)
    {
      clean = true;
      hero.release();
      try
      {
        hero = null;
      }
      catch (Exception e){}
    }
    if(enemies != null)
    {
      activePlayer = null;
      activeShot = null;
      for(int i = 0; i < enemies.length; i++)
      {
        enemies[i] = null;
      }
      try
      {
        enemies = null;
      }
      catch (Exception e){}
    }
    if(items != null)
    {
      for(int i = 0; i < items.length; i++)
      {
        items[i] = null;
      }
      try
      {
        items = null;
      }
      catch (Exception e){}
    }
    if(bullets != null)
    {
      for(int i = 0; i < bullets.length; i++)
      {
        bullets[i] = null;
      }  
      try
      {
        bullets = null;
      }
      catch (Exception e){}
    }
    // The goals array itself is kept; only its entries and boss and pickup are cleared.
    if(goals != null)
    {
      boss = null;
      pickup = null;
      for(int i = 0; i < goals.length; i++)
      {
        goals[i] = null;
      }
    }
    
    drawOrder = null;
    bestShots = null;
    camera = null;
    aimPoint = null;
    
    levelGrid = null;
    
    if(clean)
    {
      System.gc();
    }
    
    return clean;
  }
  
  static final cObject findNearestObject(byte ignore, byte team, Point2D point, int bestScore)
  {
    // Returns null when nothing is strictly closer than bestScore, or when team is neither 0 nor
    // 1.
    cObject result = null;
    int score = bestScore;
    int lastScore;
    
    switch (team)
    {
      case 0 :
      {
        // Only the first 10 slots are searched; `ignore` skips one slot, and a value outside 0 to
        // 9 skips none.
        for(int i = 0; i < 10; i++)
        {
          if(i == ignore)
          {
            continue;
          }
         
         lastScore = items[i].position.distance(point.x, point.y);
        
          if(lastScore < score)
          {
            score = lastScore;
            result = items[i];        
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
          
          lastScore = bullets[i].position.distance(point.x, point.y);
        
          if(lastScore < score)
          {
            score = lastScore;
            result = bullets[i];        
          }
        }
      }
      break;
    }  
    return result;
  }

  /**
   * Exchanges every paired left/right value and toggles humanSide between 0 and 1, so calling it
   * twice restores the original state; saveData needs at least two entries.
   */
  static final void swapSides()
  {

    // SWAP LOGICAL VALUES AND label
  	byte	s1,	s2;
    String  w = new String(leftSpec);
    s1 = cursorY;
    s2 = cursorMax;
    cursorY = s2;
    cursorMax = s1;

    s1 = leftStrength;
    s2 = maxLives;
    leftStrength = s2;
    maxLives = s1;

    s1 = labelLeft;
    s2 = labelRight;
    labelLeft = s2;
    labelRight = s1;
    
    s1 = saveData[0];
    s2 = saveData[1];
    saveData[0] = s2;
    saveData[1] = s1;
    
    humanSide = (byte)((humanSide + 1) % 2);
    leftSpec = levelDataB;           
    levelDataB = w;               
    
    w = null;   
    
    System.gc();
  }
  
  static final void loadUnitSpecs(byte stage)
  {
    // Each side's spec string holds ten "text;number%" entries followed by one final "text;number"
    // for the goal; fewer than ten '%' makes indexOf return -1 and substring throw.
    String specs1 = new String(leftSpec.substring(0, leftSpec.lastIndexOf('%') + 1));   
    String specs2 = new String(levelDataB.substring(0, levelDataB.lastIndexOf('%') + 1));
    String spec = null;
    
    for(int i = 0; i < 10; i++)
    {
      spec = new String(specs1.substring(0, specs1.indexOf("%")));
      specs1 = specs1.substring(specs1.indexOf("%") + 1, specs1.length());
      
      // Stage 0 places the sides at formations 2 and 3, any other stage at 10 and 9, while home
      // positions always use leftStrength and maxLives.
      if(stage == 0)
      {
        items[i].position.set(world.getFormationPosition(0, 2, i));
      }
      else
      { 
        items[i].position.set(world.getFormationPosition(0, 10, i));
      }
      
      items[i].init((byte)i, (byte)0, (byte)1, spec.substring(0, spec.indexOf(";")), new FloatInt(spec.substring(spec.indexOf(";") + 1, spec.length())), leftStrength);
      items[i].label = labelLeft;
      items[i].homePosition = world.getFormationPosition(0, leftStrength, i);
      
      spec = new String(specs2.substring(0, specs2.indexOf("%")));
      specs2 = specs2.substring(specs2.indexOf("%") + 1, specs2.length());      
      
      if(stage == 0)
      {
        bullets[i].position.set(world.getFormationPosition(1, 3, i));
      }
      else
      {
        bullets[i].position.set(world.getFormationPosition(1, 9, i));
      }
      
      bullets[i].init((byte)i, (byte)1, (byte)1, spec.substring(0, spec.indexOf(";")), new FloatInt(spec.substring(spec.indexOf(";") + 1, spec.length())), maxLives);
      bullets[i].label = labelRight;
      bullets[i].homePosition = world.getFormationPosition(1, maxLives, i);
    }
    
    specs1 = null;
    specs2 = null;
    spec = null;
    
    specs1 = new String(leftSpec.substring(leftSpec.lastIndexOf('%') + 1, leftSpec.length()));   
    goals[0].initGoal((byte)-1, (byte)0, (byte)1, specs1.substring(0, specs1.indexOf(";")), new FloatInt(specs1.substring(specs1.indexOf(";") + 1, specs1.length())));
    
    specs2 = new String(levelDataB.substring(levelDataB.lastIndexOf('%') + 1, levelDataB.length()));   
    goals[1].initGoal((byte)-1, (byte)1, (byte)1, specs2.substring(0, specs2.indexOf(";")), new FloatInt(specs2.substring(specs2.indexOf(";") + 1, specs2.length())));

    specs1 = null;
    specs2 = null;

    System.gc();
  }
  
  /**
   * Re-forms both sides, except the object at `index` in items (stage 0) or bullets (stage 1),
   * which keeps its state.
   */
  static final void resetPositions(byte stage, byte index, boolean echo)
  {
    if(echo)
    {
      hero.updateOffset();
    }
    else
    {
      offsetX2 = 0;
      offsetY2 = 0;
    }
    
    for(int i = 0; i < 10; i++)
    {
      if((stage != 0 || i != index))
      {       
        items[i].position.set(world.getFormationPosition(0, leftStrength, i));
        items[i].position.x += offsetX2;
        items[i].position.y += offsetY2;
        items[i].init((byte)i, (byte)0, (byte)1, "", null, leftStrength);
        items[i].homePosition = world.getFormationPosition(0, leftStrength, i);
      }  
      
      if((stage != 1 || i != index))
      {      
        bullets[i].position.set(world.getFormationPosition(1, maxLives, i));
        bullets[i].position.x += offsetX2;
        bullets[i].position.y += offsetY2;
        bullets[i].init((byte)i, (byte)1, (byte)1, "", null, maxLives);
        bullets[i].homePosition = world.getFormationPosition(1, maxLives, i);
      }
    }
    
    elapsed2 = 0;
    
    // Resets the best-score slots to a large value so the update passes that follow can record new
    // minimums.
    bestShots[0][0] = 10000;
    bestShots[1][0] = 10000;
    // First pass positions objects only; the second, after elapsed2 advances one scrollStep, runs
    // with active set.
    active = false; // controls position only
    for(int k = 0; k < 10; k++)
    {
      items[k].update(-1);
      bullets[k].update(-1);
    } 
    active = true; 
    elapsed2 += scrollStep;
    for(int k = 0; k < 10; k++)
    {
      items[k].update(-1);
      bullets[k].update(-1);
    } 
  }
  
  /**
   * Same as resetPositions but keeps two objects; any exception thrown while rebuilding is
   * swallowed, which can leave the formation partly reset.
   */
  static final void resetPositionsExcept(byte stage, byte index, byte stage2, byte index2, boolean echo)
  {
    try 
    {
    if(echo)
    {
      hero.updateOffset();
    }
    else
    {
      offsetX2 = 0;
      offsetY2 = 0;
    }
    
    for(int i = 0; i < 10; i++)
    {
      if(((stage != 0 || i != index) && (stage2 != 0 || i != index2)))
      {       
        items[i].position.set(world.getFormationPosition(0, leftStrength, i));
        items[i].position.x += offsetX2;
        items[i].position.y += offsetY2;
        items[i].init((byte)i, (byte)0, (byte)1, "", null, leftStrength);
        items[i].homePosition = world.getFormationPosition(0, leftStrength, i);
      }
      
      if((stage != 1 || i != index) && (stage2 != 1 || i != index2))
      {      
        bullets[i].position.set(world.getFormationPosition(1, maxLives, i));
        bullets[i].position.x += offsetX2;
        bullets[i].position.y += offsetY2;
        bullets[i].init((byte)i, (byte)1, (byte)1, "", null, maxLives);
        bullets[i].homePosition = world.getFormationPosition(1, maxLives, i);
      }
    }
    
    elapsed2 = 0;
    
    bestShots[0][0] = 10000;
    bestShots[1][0] = 10000;
    active = false; // controls position only
    
    for(int k = 0; k < 10; k++)
    {
      items[k].update(-1);
      bullets[k].update(-1);
    } 
    active = true; 
    elapsed2 += scrollStep;
    for(int k = 0; k < 10; k++)
    {
      items[k].update(-1);
      bullets[k].update(-1);
    }
    }
    catch(Exception e){}
  } 
   
  ///////////////////////////////////////////////////////////
  // DRAWING FUNCTIONS
  ///////////////////////////////////////////////////////////
  
  static final void drawWorld(Graphics g)
  { 
    world.draw(g);
  }
  
	// Methods for sorting arrays of Points with a quick sort algorithm
	static final int partitionDrawOrder(int first, int last)
	{
		short	pivotX = drawOrder[first][0];
		short	pivotY = drawOrder[first][1];
    short pivotZ = drawOrder[first][2];
		short	tempX, tempY, tempZ;
		int		low = first;
		int		high = last;
		while (true)
		{
      // Clamps low at difficultyLevel - 1, the last filled row, even though sortDrawOrder passes
      // difficultyLevel as `last`.
      if (++low >= difficultyLevel - 1)
      {
        low = difficultyLevel - 1;
      }
      if (drawOrder[low][1] <= pivotY && low != difficultyLevel - 1)
      {
        continue;
      }
      
      do
      {
        // high starts at `last` and is decremented before use, so the row at `last` itself is
        // never read.
        if (--high < 0)
        {
          high = 0;
        }
      } while (drawOrder[high][1] > pivotY && high != 0);

			if (low < high)
			{
				tempX = drawOrder[high][0];
        tempY = drawOrder[high][1];
        tempZ = drawOrder[high][2];
				drawOrder[high][0] = drawOrder[low][0];
        drawOrder[high][1] = drawOrder[low][1];
        drawOrder[high][2] = drawOrder[low][2];
				drawOrder[low][0] = tempX;
        drawOrder[low][1] = tempY;
        drawOrder[low][2] = tempZ;
			}
			else 
      {
			  drawOrder[first][0] = drawOrder[high][0];
        drawOrder[first][1] = drawOrder[high][1];
        drawOrder[first][2] = drawOrder[high][2];
			  drawOrder[high][0] = pivotX;
        drawOrder[high][1] = pivotY;
        drawOrder[high][2] = pivotZ;          
				return high;
      }
		}
	}
  
	static final void sortDrawOrder(int first, int last)
	{
		if (first < last)
		{
			int pivot = partitionDrawOrder(first, last);

    	if (first < pivot) sortDrawOrder(first, pivot);
			if (pivot + 1 < last)  sortDrawOrder(pivot + 1, last);
		}
	}
  
  static final void drawSprites(Graphics g)
  {
    
    // Sorting is skipped for zero or one entry; difficultyLevel is the number of filled drawOrder
    // rows.
    if(difficultyLevel > 1)
      sortDrawOrder(0, difficultyLevel);
      
    //----------------- Draw own stuff ------------------------
    for(int i = 0; i < difficultyLevel; i++)
    {
      // Column 2 selects the array: 0 means items, anything else bullets; column 0 is the slot
      // index.
      if(drawOrder[i][2] == 0)
      {
        items[drawOrder[i][0]].draw(g);
      }
      else
      {
        bullets[drawOrder[i][0]].draw(g);
      }
    }
    
    // boss is drawn when scrollX is below -223800 or its animation is 4; pickup mirrors this past
    // +223800.
    if(world.scrollX < -223800 || boss.animation == 4)
    {
      boss.draw(g); 
    }
    if(world.scrollX > 223800 || pickup.animation == 4)  
    {  
      pickup.draw(g); 
    } 
      
    // The overlay is drawn last so it covers every sprite.
    world.drawOverlay(g);
  }
}
