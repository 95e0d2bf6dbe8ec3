/**
 * A fixed-point number with three decimals, read from text such as "0.85" (850).
 */
public class FloatInt
{
	int value;

	FloatInt(String text)
	{
		int point = text.indexOf('.');
		String decimals = point == -1 ? "" : text.substring(point + 1);
		while(decimals.length() < 3)
		{
			decimals = decimals + "0";
		}
		value = Integer.parseInt(point == -1 ? text : text.substring(0, point)) * 1000 + Integer.parseInt(decimals.substring(0, 3));
	}
}
