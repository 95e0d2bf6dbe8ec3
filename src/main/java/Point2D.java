/**
 * A point in world or screen pixels.
 */
public class Point2D
{
	int x;
	int y;

	Point2D()
	{
	}

	Point2D(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	Point2D(Point2D point)
	{
		x = point.x;
		y = point.y;
	}

	final void set(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	final void set(Point2D point)
	{
		x = point.x;
		y = point.y;
	}

	// straight-line distance, rounded down
	final int distance(int x, int y)
	{
		int dx = this.x - x;
		int dy = this.y - y;
		return (int)Math.sqrt(dx * dx + dy * dy);
	}
}
