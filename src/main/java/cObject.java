import javax.microedition.lcdui.Graphics;

/**
 * A player, a keeper or the ball.
 */
public class cObject
{
	Point2D position = new Point2D();
	Point2D homePosition = new Point2D();
	Point2D target = new Point2D();
	byte state;
	int stateTime;
	int timer;
	int delay;
	int height;
	cObject owner;
	Point2D[] route;
	int routeStep = -1;
	boolean controlled;
	byte number;
	byte team;
	byte label;

	final void init(byte number, byte team, byte kind, String name, FloatInt rating, byte formation)
	{
	}

	final void initGoal(byte number, byte team, byte kind, String name, FloatInt rating)
	{
	}

	final void setState(byte state)
	{
		this.state = state;
	}

	final void setMotion(Point2D from, Point2D velocity)
	{
	}

	final byte update(int key)
	{
		return state;
	}

	final void updateOffset()
	{
	}

	final void draw(Graphics g)
	{
	}

	final void release()
	{
	}
}
