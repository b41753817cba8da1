/*
 * Each test builds fresh static state in newGame (a 176 by 208 screen, 256 shot and star slots, 24
 * enemy slots), then calls single frame steps directly, so results are exact and untimed.
 * create_bullet and create_enemy take the first free slot in index order, which is why asserts
 * name bull[0], en[1] and so on. typ 0 marks a free slot, 1 a player shot, 2 an enemy shot.
 */
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

// The rules that the jobs rest on, through GameScreen's static methods; no game thread runs here.
public class RulesTest
{
	@Before
	public void newGame() throws Exception
	{
		// All state is static, so every field is rebuilt before each test.
		GameScreen.RNG = new Random();
		GameScreen.scrx = 176;
		GameScreen.scry = 208;
		GameScreen.bull = new Bullet[256];
		GameScreen.stars = new Star[256];
		for (int i = 0; i < 256; i++)
		{
			GameScreen.bull[i] = new Bullet();
			GameScreen.stars[i] = new Star();
		}
		GameScreen.en = new Enemy[24];
		for (int i = 0; i < 24; i++)
		{
			GameScreen.en[i] = new Enemy();
		}
		GameScreen.new_game();
	}

	@Test
	public void shotsHitOnlyInsideOneEnemyAndTheShipLosesOneLifeAFrame() throws Exception
	{
		GameScreen.create_enemy(1, 50, 50);
		GameScreen.create_enemy(1, 50, 50);
		GameScreen.create_bullet(1, 50, 58);
		GameScreen.coll();
		assertEquals("a shot on the edge misses", 1, GameScreen.bull[0].typ);

		GameScreen.bull[0].x = 51;
		// x 50 equals the enemy's x and misses; 51 lies inside and hits.
		GameScreen.coll();
		assertEquals(0, GameScreen.bull[0].typ);
		assertEquals("one shot destroys one enemy", 1, GameScreen.en[0].typ + GameScreen.en[1].typ);
		assertEquals(1, GameScreen.score);

		GameScreen.create_bullet(2, GameScreen.x + 8, GameScreen.y + 8);
		GameScreen.create_bullet(2, GameScreen.x + 8, GameScreen.y + 8);
		// Both shots sit on the ship's centre, yet one coll costs only one life, 3 to 2.
		GameScreen.coll();
		assertEquals(2, GameScreen.life);
		assertEquals("the second shot waits for the next frame", 2, GameScreen.bull[1].typ);
	}

	@Test
	public void fullSlotsDropNewShotsAndEnemies() throws Exception
	{
		for (int i = 0; i < 256; i++)
		{
			GameScreen.create_bullet(1, i, 10);
		}
		// Every slot is full, so this typ 2 shot, and the extra enemy below, must be dropped
		// without overwriting.
		GameScreen.create_bullet(2, 0, 0);
		for (int i = 0; i < 24; i++)
		{
			GameScreen.create_enemy(1, i, 10);
		}
		GameScreen.create_enemy(2, 0, 0);
		for (int i = 0; i < 256; i++)
		{
			assertEquals(1, GameScreen.bull[i].typ);
			assertEquals(i, GameScreen.bull[i].x);
		}
		for (int i = 0; i < 24; i++)
		{
			assertEquals(1, GameScreen.en[i].typ);
			assertEquals(i, GameScreen.en[i].x);
		}
	}

	@Test
	public void shotsPastAnEdgeAreFreed() throws Exception
	{
		GameScreen.create_bullet(1, 10, 2);
		GameScreen.create_bullet(1, 10, 3);
		GameScreen.create_bullet(2, 10, GameScreen.scry - 2);
		GameScreen.create_bullet(2, 10, GameScreen.scry - 3);
		GameScreen.create_bullet(1, -1, 50);
		GameScreen.create_bullet(1, GameScreen.scrx + 1, 50);
		// Shots move 3 a step and are freed once past an edge: y 2 goes to -1 and is freed, while
		// y 3 stops at 0; going down, 205 reaches 208 and stays, but 206 would pass it.
		GameScreen.upd_bullet();
		int[] kept = {0, 1, 0, 2, 0, 0};
		for (int i = 0; i < kept.length; i++)
		{
			assertEquals("shot " + i, kept[i], GameScreen.bull[i].typ);
		}
		assertEquals(0, GameScreen.bull[1].y);
		assertEquals(GameScreen.scry, GameScreen.bull[3].y);
	}

	@Test
	public void enemiesFallAndDriftTowardTheShipUntilPastTheBottom() throws Exception
	{
		GameScreen.x = 50;
		GameScreen.create_enemy(1, 30, 10);
		GameScreen.create_enemy(1, 70, 10);
		GameScreen.create_enemy(1, 40, 10);
		GameScreen.create_enemy(1, 0, GameScreen.scry);
		// With the ship at x 50, the enemies at 30 and 70 each step one toward it, and the one at
		// 40 keeps its x and falls from 10 to 11.
		GameScreen.en_ai();
		assertEquals(31, GameScreen.en[0].x);
		assertEquals(69, GameScreen.en[1].x);
		assertEquals(40, GameScreen.en[2].x);
		assertEquals(11, GameScreen.en[2].y);
		assertEquals("freed past the bottom", 0, GameScreen.en[3].typ);
	}

	@Test
	public void keysMoveTheShipInsideTheScreenAndFireOncePerPress() throws Exception
	{
		int w = GameScreen.scrx - 16;
		// The largest ship positions, 160 and 192 here.
		int h = GameScreen.scry - 16;
		// key, x and y before, x and y after
		int[][] moves = {{-1, 50, 50, 50, 48}, {-2, 50, 50, 50, 51}, {-3, 50, 50, 48, 50}, {-4, 50, 50, 52, 50},
				{-1, 50, 1, 50, 0}, {-2, 50, h, 50, h}, {-3, 1, 50, 0, 50}, {-4, w - 1, 50, w, 50}};
		// Up and sideways move 2, down moves 1, each clamped to 0..w and 0..h.
		for (int[] m : moves)
		{
			GameScreen.x = m[1];
			GameScreen.y = m[2];
			GameScreen.keyHeld = m[0];
			GameScreen.key_handler();
			assertEquals("x, key " + m[0], m[3], GameScreen.x);
			assertEquals("y, key " + m[0], m[4], GameScreen.y);
		}

		GameScreen.keyHeld = 0;
		GameScreen.keyAction = -5;
		GameScreen.key_handler();
		// The second call fires nothing, so the press is used up by the first.
		GameScreen.key_handler();
		assertEquals(1, GameScreen.bull[0].typ);
		assertEquals(GameScreen.x + 2, GameScreen.bull[0].x);
		assertEquals(GameScreen.x + 13, GameScreen.bull[1].x);
		assertEquals(GameScreen.y + 6, GameScreen.bull[1].y);
		assertEquals("one press fires once", 0, GameScreen.bull[2].typ);
	}
}
