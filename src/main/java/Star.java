/**
 * A background star's position; its y grows as stars scroll down.
 */
public class Star
{
	public int x;
	public int y;
}
