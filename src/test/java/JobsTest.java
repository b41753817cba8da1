/*
 * Runs the MIDlet once for the whole class and drives it from the test thread, reading and setting
 * GameScreen's static fields while the game thread keeps running. All tests share that one game,
 * so name order matters: each job starts from where the last one left off, and job8 ends the app.
 * waitFor polls a Cond every 5 ms until it holds or its deadline fails the test, playing restarts
 * a lost game, and press and hold feed keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// One test for each thing that the game does, in the order of play, with FW started in MicroEmulator's headless host.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
	interface Cond { boolean holds(); }

	static void waitFor(String what, int seconds, Cond c) throws Exception
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!c.holds())
		{
			// A condition that is true on the first check returns without sleeping.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	// As a player would, the key starts a new game when the last one is over.
	static Cond playing(int key, Cond c)
	{
		return () ->
		{
			// Life below zero is game over, as job7 checks.
			if (GameScreen.life < 0) GameScreen.instance.keyPressed(key);
			return c.holds();
		};
	}

	static void press(int key)
	{
		// Nothing stays held, so one call counts as a single fire, as RulesTest's keyAction case
		// shows.
		GameScreen.instance.keyPressed(key);
		GameScreen.instance.keyReleased(key);
	}

	static void hold(int key, String what, Cond c) throws Exception
	{
		GameScreen.instance.keyPressed(key);
		// The same key goes to playing, which presses it again if the game ends meanwhile.
		waitFor(what, 30, playing(key, c));
		// held on past it
		Thread.sleep(100);
		GameScreen.instance.keyReleased(key);
	}

	static int count(int typ)
	{
		int n = 0;
		for (int i = 0; i < 256; i++)
		{
			if (GameScreen.bull[i].typ == typ) n++;
		}
		return n;
	}

	@BeforeClass
	public static void startHost() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "FW"});
		// fps above zero shows the game loop has run.
		waitFor("the game to run", 60, () -> GameScreen.fps > 0 && GameScreen.instance.isShown());
	}

	@Test
	public void job1Start() throws Exception
	{
		assertEquals(GameScreen.instance.getWidth(), GameScreen.scrx);
		assertEquals(GameScreen.instance.getHeight(), GameScreen.scry);
		// A 16-pixel ship centred at the bottom: on 176 by 208 that is x 80 and y 192.
		assertEquals(GameScreen.scrx / 2 - 8, GameScreen.x);
		assertEquals(GameScreen.scry - 16, GameScreen.y);
		assertEquals(3, GameScreen.life);
		assertEquals(0, GameScreen.score);
		int[] px = new int[1];
		waitFor("the ship drawn", 10, () ->
		{
			GameScreen.bgImage.getRGB(px, 0, 1, GameScreen.x + 8, GameScreen.y + 1, 1, 1);
			return (px[0] & 0xffffff) == 0x40a0ff;
		});
		int i = 0;
		while (GameScreen.stars[i].y > GameScreen.scry / 2) i++;
		long t0 = System.currentTimeMillis();
		int y0 = GameScreen.stars[i].y;
		Thread.sleep(300);
		// The star's drop counts frames at one pixel each; 300 ms at 30 ms a frame allows at most
		// 300 / 30 + 1 = 11.
		int frames = GameScreen.stars[i].y - y0;
		assertTrue("the stars scroll down", frames > 0);
		assertTrue("a frame lasts at least 30 ms", frames <= (System.currentTimeMillis() - t0) / 30 + 1);
	}

	@Test
	public void job2Steer() throws Exception
	{
		// Holding 100 ms past the edge shows x is clamped, not just reached.
		hold(-3, "the ship at the left edge", () -> GameScreen.x == 0);
		assertEquals("the ship stays on the screen", 0, GameScreen.x);
		hold(-4, "the ship at the right edge", () -> GameScreen.x == GameScreen.scrx - 16);
		assertEquals("the ship stays on the screen", GameScreen.scrx - 16, GameScreen.x);
		hold(-3, "the ship back at the centre", () -> GameScreen.x <= GameScreen.scrx / 2 - 8);
	}

	@Test
	public void job3Fire() throws Exception
	{
		waitFor("a game", 10, playing(-5, () -> GameScreen.life >= 0));
		int x = GameScreen.x;
		int y = GameScreen.y;
		press(-5);
		waitFor("two shots moving up", 10, () ->
		{
			int n = 0;
			for (int i = 0; i < 256; i++)
			{
				Bullet b = GameScreen.bull[i];
				// Shots start at y + 6, so a smaller y means they moved up.
				if (b.typ == 1 && b.y < y + 6 && (b.x == x + 2 || b.x == x + 13)) n++;
			}
			return n == 2;
		});
	}

	@Test
	public void job4Enemies() throws Exception
	{
		waitFor("an enemy", 30, playing(-5, () ->
		{
			for (int i = 0; i < 24; i++)
			{
				if (GameScreen.en[i].typ == 1) return true;
			}
			return false;
		}));
		waitFor("an enemy shot", 60, playing(-5, () -> count(2) > 0));
	}

	@Test
	public void job5ShootDown() throws Exception
	{
		waitFor("an enemy shot down", 120, () ->
		{
			// Fires about every 100 ms; life >= 0 rejects a score from a game that has already
			// ended.
			press(-5);
			try { Thread.sleep(100); } catch (InterruptedException e) {}
			return GameScreen.score > 0 && GameScreen.life >= 0;
		});
	}

	@Test
	public void job6GetHit() throws Exception
	{
		int life = GameScreen.life;
		waitFor("a life lost", 120, () -> GameScreen.life < life);
	}

	@Test
	public void job7GameOverAndRestart() throws Exception
	{
		waitFor("game over", 180, () -> GameScreen.life < 0);
		Thread.sleep(200);
		assertTrue("the game over screen waits for a key", GameScreen.life < 0);
		press(-1);
		waitFor("a new game", 10, () -> GameScreen.life == 3);
		assertEquals(0, GameScreen.score);
		assertEquals(GameScreen.scrx / 2 - 8, GameScreen.x);
		assertEquals(GameScreen.scry - 16, GameScreen.y);
		// No shot of either kind survives the restart.
		assertEquals(0, count(1) + count(2));
	}

	@Test
	public void job8Exit() throws Exception
	{
		FW.fw.destroyApp(true);
		// destroyApp calls notifyDestroyed, after which the host must hold no context.
		assertNull("the host holds no context for the game", MIDletBridge.getMIDletContext(FW.fw));
	}
}
