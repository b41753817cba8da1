/**
 * Holds one shot slot: typ 0 marks it free, plus position.
 */
public class Bullet
{
	public int typ;
	public int x;
	public int y;
}
