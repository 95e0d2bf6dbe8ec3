import javax.microedition.lcdui.Graphics;

/**
 * The pitch, centred on (0, 0): goal lines at x -300 and 300, touch lines at y -190 and 190.
 * Side 0 defends the left goal. focusX is the view's centre x in thousandths.
 */
public class cWorld
{
	static final int HALF_LENGTH = 300;
	static final int HALF_WIDTH = 190;
	static final int GOAL_HALF_WIDTH = 28;
	static final int AREA_DEPTH = 70;
	static final int AREA_HALF_WIDTH = 90;

	// the view's centre stays within 30 pixels of the pitch
	int minX = -HALF_LENGTH - 30 + 88;
	int minY = -HALF_WIDTH - 30 + 104;
	int maxX = HALF_LENGTH + 30 - 88;
	int maxY = HALF_WIDTH + 30 - 104;
	int focusX;
	Point2D leftPenaltySpot = new Point2D(-HALF_LENGTH + 50, 0);
	Point2D rightPenaltySpot = new Point2D(HALF_LENGTH - 50, 0);

	// the formation table that cGame.loadFormations read for each side
	final Point2D getFormationPosition(int side, int formation, int slot)
	{
		return new Point2D(cGame.formationPlaces[side][formation][slot][0], cGame.formationPlaces[side][formation][slot][1]);
	}

	final void draw(Graphics g)
	{
		focusX = cGame.viewCenter.x * 1000;
		g.setClip(cGame.offsetX, cGame.offsetY, 176, 208);
		g.setColor(0x2E8B3A);
		g.fillRect(cGame.offsetX, cGame.offsetY, 176, 208);
		g.setColor(0xFFFFFF);
		Point2D corner = screen(-HALF_LENGTH, -HALF_WIDTH);
		g.drawRect(corner.x, corner.y, 2 * HALF_LENGTH, 2 * HALF_WIDTH);
		Point2D centre = screen(0, 0);
		g.drawLine(centre.x, corner.y, centre.x, corner.y + 2 * HALF_WIDTH);
		g.drawArc(centre.x - 50, centre.y - 50, 100, 100, 0, 360);
		g.drawRect(corner.x, centre.y - AREA_HALF_WIDTH, AREA_DEPTH, 2 * AREA_HALF_WIDTH);
		g.drawRect(corner.x + 2 * HALF_LENGTH - AREA_DEPTH, centre.y - AREA_HALF_WIDTH, AREA_DEPTH, 2 * AREA_HALF_WIDTH);
		Point2D spot = cGame.toScreenPoint(leftPenaltySpot);
		g.fillRect(spot.x + cGame.offsetX - 1, spot.y + cGame.offsetY - 1, 3, 3);
		spot = cGame.toScreenPoint(rightPenaltySpot);
		g.fillRect(spot.x + cGame.offsetX - 1, spot.y + cGame.offsetY - 1, 3, 3);
		// every outfield player is a row of the draw order, sorted by y in cGame.drawPlayers
		cGame.drawOrderCount = 0;
		for(int side = 0; side < 2; side++)
		{
			for(int slot = 0; slot < 10; slot++)
			{
				short[] row = cGame.drawOrder[cGame.drawOrderCount++];
				row[0] = (short)slot;
				row[1] = (short)(side == 0 ? cGame.leftPlayers : cGame.rightPlayers)[slot].position.y;
				row[2] = (short)side;
			}
		}
	}

	// the goal frames, over the players
	final void drawOverlay(Graphics g)
	{
		g.setClip(cGame.offsetX, cGame.offsetY, 176, 208);
		g.setColor(0xFFFFFF);
		Point2D left = screen(-HALF_LENGTH - 10, -GOAL_HALF_WIDTH);
		Point2D right = screen(HALF_LENGTH, -GOAL_HALF_WIDTH);
		g.drawRect(left.x, left.y, 10, 2 * GOAL_HALF_WIDTH);
		g.drawRect(right.x, right.y, 10, 2 * GOAL_HALF_WIDTH);
	}

	final void release()
	{
		leftPenaltySpot = null;
		rightPenaltySpot = null;
	}

	private static Point2D screen(int x, int y)
	{
		Point2D point = cGame.toScreenXY(x, y);
		point.x += cGame.offsetX;
		point.y += cGame.offsetY;
		return point;
	}
}
