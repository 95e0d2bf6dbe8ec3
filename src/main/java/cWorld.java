import javax.microedition.lcdui.Graphics;

/**
 * The pitch: its bounds, penalty spots and formation places.
 */
public class cWorld
{
	int minX;
	int minY;
	int maxX;
	int maxY;
	int focusX;
	Point2D leftPenaltySpot = new Point2D();
	Point2D rightPenaltySpot = new Point2D();

	final Point2D getFormationPosition(int side, int formation, int slot)
	{
		return new Point2D();
	}

	final void draw(Graphics g)
	{
	}

	final void drawOverlay(Graphics g)
	{
	}

	final void release()
	{
	}
}
