/*
 * Runs a vertical space shooter on a MIDP game canvas. gameLoop builds fixed pools of bullets,
 * stars and enemies, start_prog reads the screen size from bgImage and loads the sprites, and then
 * each frame reads keys, moves everything, tests hits, draws into G and repaints. All state is
 * static and shared, and a pool slot is freed by setting its typ to 0 rather than releasing the
 * object. The key callbacks write keyAction and keyHeld, and key_handler reads them once per
 * frame. When life drops below zero, game_over takes over the loop until a key restarts the game.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable
{
	public static Random RNG;
	public static Image bgImage;
	
	public static GameScreen instance;
	public static Graphics G;
	
	/**
	 * One-shot key code: set on press and cleared by whichever loop reads it, so each press fires
	 * or restarts only once.
	 */
	public static int keyAction;
	/**
	 * Key code still held down, or 0 after release; drives continuous movement every frame.
	 */
	public static int keyHeld;
	/**
	 * Only slot 0 is used, as the index for the pool-filling loops in gameLoop.
	 */
	public static int[] initCounter;

	public static int x;
	public static int y;
	public static int scrx;
	public static int scry;
	public static int score;
	public static int life;

	public static Image pl;
	/**
	 * 256 reusable slots, where typ 0 is free, 1 is a player shot moving up and 2 is an enemy shot
	 * moving down.
	 */
	public static Bullet[] bull;
	
	public static Image en_1;
	/**
	 * 24 reusable enemy slots, where typ 0 is free and typ 1 is drawn with en_1.
	 */
	public static Enemy[] en;
	
	public static int del1;
	public static int del2;
	public static int dt;
	public static int time;
	public static int fps;
	public static Star[] stars;

	public GameScreen() 
	{
		super(false);

		// Set full screen mode
		this.setFullScreenMode(true);
	}

	// Only used by background graphics
	public void paint(Graphics g) 
	{
		// Paint graphics 
		g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	// Call the main game loop
	public void run() 
	{
		try 
		{
			gameLoop(); 
		} 
		catch (Exception e) {}
	}

	// Key event handlers for buttons
	public void keyPressed(int keyCode) 
	{ 
		keyAction = keyCode; 
		keyHeld = keyCode; 
	}
 
	public void keyReleased(int keyCode) 
	{ 
		keyHeld = 0; 
	}
 
    //------ STARTING --------------------------------------
    public static void new_game() throws Exception
    {
    	int i = 0;
    	
    	// Initial player X position
    	x = scrx / 2 - 8;
    	// Initial player Y position
		y = scry - 16;
		
		// Set scores to zero
		score = 0;
		// Game over starts only when life goes below zero, so the player survives three hits and
		// dies on the fourth.
		life = 3;
		
		// 256 stars on the background
		i = 0;
		while(i <= 255)
		{
			// Masking the sign bit keeps nextInt non-negative, so the modulo stays within
			// 0..scrx-1.
			stars[i].x = (RNG.nextInt() & 0x7fffffff) % scrx;
			stars[i].y = (RNG.nextInt() & 0x7fffffff) % scry;
			
			// The star loop also frees all 256 bullet slots, since both pools have the same size.
			bull[i].typ = 0;
			bull[i].x = 0;
			bull[i].y = 0;	
			
			i = i +1;
		}
		
		// 24 enemies in the game
		i = 0;
		while(i <= 23)
		{
			en[i].typ = 0;
			en[i].x = 0;
			en[i].y = 0;	
			
			i = i +1;
		}
    }
    
    /**
     * bgImage must already be set, because its size defines the play area that every clamp and
     * wrap uses.
     */
    public static void start_prog() throws Exception
    {
    	int i = 0;
    	
    	// Start frame count in milliseconds
    	del1 = (int)System.currentTimeMillis();
    	
		// Get image width
		scrx = bgImage.getWidth();
		
		// Get image height
		scry = bgImage.getHeight();
    	
    	// Load player spaceship artwork
    	pl = Image.createImage("/pl.png");
    	
    	// Load enemy spaceship artwork
    	en_1 = Image.createImage("/e1.png");
    	
    	new_game();
    }
    
    public static void proc_fps() throws Exception
    {
        // Milliseconds since the previous call; with the 30 ms cap, a 33 ms frame gives fps =
        // 1000/33 = 30.
        dt = (int)System.currentTimeMillis() - time;
        
        time = (int)System.currentTimeMillis();
        
        fps = 1000/dt;
    }
    
    /**
     * Busy-waits until at least 30 ms have passed since the last call, which caps the loop near 33
     * frames per second.
     */
    public static void maxfps() throws Exception
    {
    	do 
    	{ 
    		del2 = (int)System.currentTimeMillis();
    	} 
    	while (del2 - del1 < 30);
    	
    	del1 = (int)System.currentTimeMillis();
    }
    
    /**
     * Takes the first free slot; if all 256 are in use, the shot is silently dropped.
     */
    public static void create_bullet(int typ, int x,int y) throws Exception
    {
    	int i = 0;
    	
		i = 0;
		while(i <= 255)
		{
			if(bull[i].typ == 0)
			{
				bull[i].typ = typ;
				bull[i].x = x;
				bull[i].y = y;
				break;
			}

			i = i +1;
		}
    }
    
    public static void upd_bullet() throws Exception
    {
    	int i = 0;
    	
		i = 0;
		while(i <= 255)
		{
			if(bull[i].typ == 1)
			{
				bull[i].y = bull[i].y - 3;
			}
			else if(bull[i].typ == 2)
			{
				bull[i].y = bull[i].y + 3;
			}

			if(bull[i].typ != 0)
			{
				// Any shot leaving the play area frees its slot, so it can be reused.
				if(bull[i].x < 0 || bull[i].x > scrx || bull[i].y < 0 || bull[i].y > scry)
				{
					bull[i].typ = 0;
				}
			}
			
			i = i +1;
		}
    }
    
    public static void draw_bullet() throws Exception
    {
    	int i = 0;

		i = 0;
		while(i <= 255)
		{
			if(bull[i].typ != 0)
			{
				if(bull[i].typ == 1)
				{
					// Yellow
					G.setColor(255,255,0);
				}
				else if(bull[i].typ == 2)
				{
					// Red
					G.setColor(255,0,0);
				}
				
				G.fillRect(bull[i].x, bull[i].y, 1, 1);
			}
			
			i = i +1;
		}    
    }
    
    /**
     * Like create_bullet, but over the 24 enemy slots, and it drops the spawn when they are full.
     */
    public static void create_enemy(int typ, int x,int y) throws Exception
    {
    	int i = 0;
    	
		i = 0;
		while(i <= 23)
		{
			if(en[i].typ == 0)
			{
				en[i].typ = typ;
				en[i].x = x;
				en[i].y = y;
				break;
			}

			i = i +1;
		}
    }
    
    public static void destroyed_enemy(int i) throws Exception
    {
    	// Set the enemy type to zero and recycle
		en[i].typ = 0;
    }

    public static void draw_enemy() throws Exception
    {
    	int i = 0;
    	
    	i = 0;
    	
		while(i <= 23)
		{
			if(en[i].typ == 1)
			{
				G.drawImage(en_1, en[i].x, en[i].y, Graphics.TOP | Graphics.LEFT);
			}
			
			i = i +1;
		}	
    }
    
    public static void en_ai() throws Exception
    {
    	int i = 0;
    	
		i = 0;
		while(i <= 23)
		{
			if(en[i].typ == 1)
			{
				en[i].y = en[i].y + 1;
				
				// Both tests apply in turn, so an enemy inside x-16..x+16 ends where it started,
				// while one outside steps one pixel toward the player. For example, with x = 50
				// and en.x = 70, the first test moves it to 69 and the second does not fire.
				if(x - 16 < en[i].x)
				{
					en[i].x = en[i].x - 1;
				}
				
				if(x + 16 > en[i].x)
				{
					en[i].x = en[i].x + 1;
				}
				
				// Enemies roughly above the player fire on about 1 frame in 30, and others on
				// about 1 in 45. Shots leave from the enemy's bottom centre.
				if(x - 16 < en[i].x && x + 16 > en[i].x)
				{
					// Fire more shots
					if((RNG.nextInt() & 0x7fffffff) % 30 == 1)
					{
						// 1 out of 30 times
						create_bullet(2, en[i].x + 8, en[i].y + 16);
					}
				}
				else
				{
					// Fire less shots
					if((RNG.nextInt() & 0x7fffffff) % 45 == 1)
					{
						// 1 out of 45 times
						create_bullet(2, en[i].x + 8, en[i].y + 16);
					}
				}
			}

			// The clamps run for free slots too, which only touches unused coordinates.
			if(en[i].x < 0)
			{
				en[i].x = 0;
			}
			
			// Keep enemy inside the screen
			if(en[i].x > (scrx - 16))
			{
				en[i].x = (scrx - 16);
			}		
			
			// Enemies that fall past the bottom edge free their slot without scoring.
			if(en[i].y > scry)
			{
				destroyed_enemy(i);
			}
			
			i = i +1;
		}
    }
    
    public static void upd_stars() throws Exception
    {
    	int i = 0;
    	
		while(i <= 255)
		{
			stars[i].y = stars[i].y + 1;
			
			if(stars[i].y > scry)
			{
				// Wraps to just above the top with a new random column, so the star field keeps
				// scrolling.
				stars[i].y = -1;
				stars[i].x = (RNG.nextInt() & 0x7fffffff) % scrx;
			}

			i = i +1;
		}
		
    }
    
    public static void draw_stars() throws Exception
    {
    	int i = 0;
    	
		i = 0;
		while(i <= 255)
		{
			G.setColor(255,255,255);
			G.fillRect(stars[i].x,stars[i].y,1,1);
			i = i +1;
		}
    }
    
    /**
     * Draw order sets layering: stars first, then shots, the player, and enemies on top.
     */
    public static void draw() throws Exception
    {
		// Set color to Black
		G.setColor(0,0,0);
		
		// Clear the screen
		G.fillRect(0, 0, scrx, scry);
		
		draw_stars();
		draw_bullet();
		
		G.drawImage(pl, x, y, Graphics.TOP | Graphics.LEFT);
		
		draw_enemy();
    }

    public static void key_handler() throws Exception
    {
    	int i = 0;
    	
    	// Codes -1 to -4 are the directions tested below; up moves 2 pixels per frame and down
    	// only 1.
    	i = keyHeld;

    	// Key "up" button
		if(i == -1)
		{
			y = y - 2;
			if(y < 0)
			{
				y = 0;
			}
		}
		
		// Key "down" button
		if(i == -2)
		{
			y = y + 1;
			if(y > (scry - 16))
			{
				// Keep player inside the screen
				y = (scry - 16);
			}
		}
		
		// Key "left" button
		if(i == -3)
		{
			x = x - 2;
			if(x < 0)
			{
				// Keep player inside the screen
				x = 0;
			}
		}

		// Key "right" button
		if(i == -4)
		{
			x = x + 2;
			if(x > (scrx - 16))
			{
				// Keep player inside the screen
				x = (scrx - 16);
			}
		}
		
    	// Get key pressed
		i = keyAction;
		
		// Clear first key
		keyAction = 0;

		// Key "fire" button
		if(i == -5)
		{
			// Two shots per press, offset to the two sides of the 16-pixel player sprite.
			create_bullet(1, x + 2, y + 6);
			create_bullet(1, x + 13, y + 6);
		}
    }  
    
    public static void coll() throws Exception
    {
    	int i = 0;
    	int j = 0;    	
    	
		i = 0;
		while(i <= 255)
		{
			if(bull[i].typ != 0)
			{
				if(bull[i].typ == 1)
				{
					j = 0;
					while(j <= 23)
					{
						if(en[j].typ != 0)
						{
							// A hit needs the shot strictly inside the enemy's 16x16 box; the
							// score rises by the enemy's typ, so a type-1 enemy gives 1 point.
							if(bull[i].x > en[j].x && bull[i].x < en[j].x + 16 && bull[i].y > en[j].y && bull[i].y < en[j].y + 16)
							{
								score = score + en[j].typ;
								destroyed_enemy(j);
								bull[i].typ = 0;
								// One player shot can destroy at most one enemy.
								break;
							}
						}
						
						j = j +1;
					}
				}
				else if(bull[i].typ == 2)
				{
					// Uses the same strict 16x16 box test against the player's position.
					if(bull[i].x > x && bull[i].x < x + 16 && bull[i].y > y && bull[i].y < y + 16)
					{
						// !!!AUTSCH!!!
						life = life - 1;
						
						// Recycle bullet
						bull[i].typ = 0;
						break;
					}
				}
			}
			
			i = i +1;
		}  	
    }
    
    public static void game_over() throws Exception
    {
    	int i = 0;
    	
		// Keeps the stars scrolling behind the message and redraws every frame until a key
		// arrives.
		while(true)
		{
			// Set color to Black
			G.setColor(0,0,0);
			
			// Clear the screen
			G.fillRect(0, 0, scrx, scry);
			
			draw_stars();
			upd_stars();
			
	    	// Press any key to restart
			i = keyAction;
			
			// Clear any key data
			keyAction = 0;
			
			if(i != 0)
			{
		    	// new_game restores life to 3, so the main loop's life check no longer fails after
		    	// this returns.
		    	new_game();
		    	break;		
			}

			// Set color to Yellow
			G.setColor(255,255,0);
			
			// Print game over string
			G.drawString("Game Over!", (scrx / 2) - (G.getFont().stringWidth("Game Over!") / 2), scry / 2, Graphics.TOP | Graphics.LEFT);
			
			// Print the score string
			G.drawString("Score:" + score, (scrx / 2) - (G.getFont().stringWidth("Score:" + score) / 2), (scry / 2) + (G.getFont().getHeight() / 2), Graphics.TOP | Graphics.LEFT);
			
			proc_fps();
			maxfps();
			
			// Repaint
			instance.repaint();instance.serviceRepaints();Thread.sleep(1);
			
			if(0 != 0) break;
		}
    }
    
    public static void game() throws Exception
    {
    	upd_stars();
    	upd_bullet();
    	en_ai();
    	coll();
    	
    	// Randomly create a new enemy
    	if((RNG.nextInt() & 0x7fffffff) % 30 == 13)
    	{
    		create_enemy(1, (RNG.nextInt() & 0x7fffffff) % (scrx - 16), -16);
    	}
    }
    
    public static void gameLoop() throws Exception 
    {
		RNG = new Random();
    	// Pools are allocated and filled before start_prog, because new_game indexes every slot.
    	initCounter = new int[25];
    	keyAction = 0;
    	keyHeld = 0;
    	x = 0;
    	y = 0;
    	scrx = 0;
    	scry = 0;
    	score = 0;
    	life = 0;
		// 1x1 placeholders, which start_prog replaces with the real sprites.
		pl = Image.createImage(1,1);	
    	bull = new Bullet[256];
    	initCounter[0] = 0;
    	do
    	{
    		bull[initCounter[0]] = new Bullet();
    		initCounter[0] = initCounter[0] + 1;
    	}
    	while(initCounter[0] <= 255);
    	
    	stars = new Star[256];
    	initCounter[0] = 0;
    	do
    	{
    		stars[initCounter[0]] = new Star();
    		initCounter[0] = initCounter[0] + 1;
    	}
    	while(initCounter[0] <= 255);
    	
		en_1 = Image.createImage(1,1);	
    	en = new Enemy[24];
    	initCounter[0] = 0;
    	do
    	{
    		en[initCounter[0]] = new Enemy();
    		initCounter[0] = initCounter[0] + 1;
    	}
    	while(initCounter[0] <= 23);
    	
    	del1 = 0;
    	del2 = 0;
    	dt = 0;
    	time = 0;
    	fps = 0;

		start_prog();
		
		while(true) 
		{ 	
			key_handler();
	
			game();
			
			draw();
			
			proc_fps();				
			maxfps();
			
			// Game over is checked after drawing, so its screen replaces this frame's scene before
			// the HUD text below is drawn.
			if(life < 0)
			{
				game_over();
			}
							    	
			// Set color to Yellow
			G.setColor(255,255,0);

			// Print FPS
			G.drawString("FPS:" + fps, scrx - G.getFont().stringWidth("FPS:" + fps), scry - G.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);

			// Print score and life
			G.drawString("Score:" + score + " Life:" + life, 0, scry - G.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
			
			// Print version string
			G.drawString("V1", scrx - G.getFont().stringWidth("V1"), 0, Graphics.TOP | Graphics.LEFT);

			// Repaint
			instance.repaint();instance.serviceRepaints();Thread.sleep(1);
			
			if(0 != 0)
			{
				// Exit game
				FW.fw.destroyApp(true);
				return;
			}
		}
	}
}
