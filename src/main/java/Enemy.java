/**
 * One enemy slot: typ 0 marks it free, plus position.
 */
public class Enemy
{
	public int typ;
	public int x;
	public int y;
}
