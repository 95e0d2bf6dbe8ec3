/**
 * A fixed-point number with three decimals, read from text such as "0.85".
 */
public class FloatInt
{
	int value;

	FloatInt(String text)
	{
	}
}
