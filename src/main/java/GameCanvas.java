/*
 * Holds the play state and draws and controls every screen. initialize cuts the sprite sheet,
 * sizes the field and starts a Timer that runs GameTimerTask every 50 ms. keyPressed routes each
 * key by the current screen number, and paint draws that screen over a black background. The brick
 * grid, score and lives are static and so shared across instances, and only columns 1 to 10 and
 * rows 1 to 11 are scanned or drawn. startLevel loads rows 1 to 8 from levels.txt, and checkBricks
 * breaks at most one brick per call, adds bonus tiles and items, and advances the level once only
 * bonus tiles remain.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's full-screen canvas: it holds the play state that GameTimerTask, Enemy, GameObject and
 * Paddle work on, paints the screen named by setScreen and turns keys into moves and menu choices.
 */
public final class GameCanvas extends Canvas {
   /**
    * Menu positions are fixed by keyPressed: index 2 opens the registration form, index 6 is
    * passed to select as 7, and the others are passed unchanged.
    */
   static final String[] MENU_ITEMS = {"New Game", "Password", "Register", "Instructions", "About", "High Scores", "Controls"};
   static final String[] GAME_MENU_ITEMS = {"High Scores", "Options", "Controls"};
   /**
    * Indexed by item kind minus 7, so kinds 7 to 11 map to these five names.
    */
   static final String[] ITEM_NAMES = {"Narrow", "Sticky", "Freeze", "Wide", "Extra life"};
   static final String[] HELP_LINES = {"Left/Right: move", "Fire: launch", "*: game menu", "Any key: back"};

   /**
    * Indexed [column][row]. A value of 0 is empty, and any other value is used as the sprite index
    * when drawn, except tile 23.
    */
   public static int[][] bricks = new int[12][13];
   public static int score;
   public static int lives;

   public Smashing midlet;
   public Connection connection;
   public Paddle paddle;
   public Enemy[] enemies;
   public Enemy[] animators;
   public int enemyCount = 1;
   public Vector objects;
   public Vector fallingItems;
   public Vector bonuses;
   public Image[] sprites = new Image[57];
   public Image image7, image8, image9a, image9b, image10, image11;
   public Image growImage1, growImage2, growImage3;
   private Random random = new Random();

   public int canvasWidth, canvasHeight, screenWidth, screenHeight, fieldWidth;
   /**
    * Cell size of the grid: column c starts at x = (c - 1) * 22 and row r at y = 24 + (r - 1) *
    * 15, leaving the top 24 pixels for the status text.
    */
   public int brickWidth = 22;
   public int brickHeight = 15;
   public int brickColumn, brickRow, brickX, brickY;
   public int screen;
   public int tick, frameCounter, animStep, blinkState, brickTick;
   public int currentLevel = 1;
   public int levelId;
   public int highestLevel;
   public int progress;
   public int rowTop, rowLow, colFrom, colTo, rowTopB, rowLowB, colFromB, colToB;
   public boolean topShifting, bottomShifting;
   public int powerUpTimer;
   public boolean powerUpChanged, multiBall, narrowMode, wideMode, stickyMode;
   public int waitCounter;
   public boolean waiting, running, paused, frozen, gameOver, growing, timerRunning, loseBall;
   public boolean respawnEnabled;
   public int respawnX, respawnY;
   public boolean hideSprites, ballAttached, hitPaddleLeft, hitPaddleRight, levelStarted, loaded;
   public int ballX, ballY;
   /**
    * Sprite indices that stand in for tile 23 while blinkState is 0 and otherwise. startLevel sets
    * 14 and 13, and 14 is never drawn, so the tile disappears during the off phase.
    */
   public int spriteWhenOff, spriteWhenOn;
   public String message = "";
   /**
    * A negative value counts up by one on each play-screen paint until it reaches 0.
    */
   public int messageTimer;
   public int soundLevel;
   public boolean showMenu, showHelp, showHighScores, showOptions;
   public int menuIndex;
   public Vector textLines = new Vector();
   public int textX, textWidth, textHeight, textGap, textOffset;
   public boolean textCentred;
   public String date = "";

   public GameCanvas(Smashing midlet) {
      this.midlet = midlet;
      this.paddle = new Paddle(this);
      this.objects = new Vector();
      this.fallingItems = new Vector();
      this.bonuses = new Vector();
      this.enemies = new Enemy[]{new Enemy(this)};
      this.animators = new Enemy[]{new Enemy(this), new Enemy(this)};
      this.connection = new Connection(midlet);
   }

   public final void initialize() {
      this.setFullScreenMode(true);
      this.canvasWidth = this.screenWidth = this.fieldWidth = this.getWidth();
      this.canvasHeight = this.screenHeight = this.getHeight();
      try {
         // The sheet holds 57 frames of 18 × 13 pixels side by side, and frame i is cut from x = i
         // * 18.
         Image sheet = Image.createImage("/sprites.png");
         for(int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i] = Image.createImage(sheet, i * 18, 0, 18, 13, Sprite.TRANS_NONE);
         }

         this.image7 = Image.createImage("/item7.png");
         this.image8 = Image.createImage("/item8.png");
         this.image9a = Image.createImage("/item9a.png");
         this.image9b = Image.createImage("/item9b.png");
         this.image10 = Image.createImage("/item10.png");
         this.image11 = Image.createImage("/item11.png");
         this.growImage1 = Image.createImage("/grow1.png");
         this.growImage2 = Image.createImage("/grow2.png");
         this.growImage3 = Image.createImage("/grow3.png");
      } catch (IOException e) {
         System.out.println("Error in images " + e);
      }

      if(this.midlet.prefs != null) {
         this.highestLevel = this.midlet.prefs.highestLevel;
      }

      this.soundLevel = 3;
      this.midlet.soundActive = true;
      this.animators[0].reset(this.screenWidth / 4, this.screenHeight / 3, true);
      this.animators[1].reset(this.screenWidth / 2, this.screenHeight / 2, true);
      this.setScreen(11);
      // The first run comes after 50 ms and then every 50 ms, and the canvas itself is handed to
      // the task, which works on its state.
      new Timer().schedule(new GameTimerTask(this), 50L, 50L);
   }

   /**
    * Returns 0 when the boxes don't overlap. It returns 1 or 2 when the overlap is shallower
    * vertically, 1 if the first box's centre is lower. It returns 3 or 4 when the overlap is
    * shallower horizontally, 3 if the first box's centre is further right, and 5 or 6 on a tie.
    * Example: a 6 × 6 box at (0, 10) against a 22 × 15 box at (0, 0) overlaps 6 wide and 5 high.
    * Its centre y of 13 is below 7, so the result is 1.
    */
   public static byte checkCollision(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      int overlapX = Math.min(x1 + w1, x2 + w2) - Math.max(x1, x2);
      int overlapY = Math.min(y1 + h1, y2 + h2) - Math.max(y1, y2);
      if(overlapX <= 0 || overlapY <= 0) {
         return 0;
      } else if(overlapY < overlapX) {
         return (byte)(y1 + h1 / 2 > y2 + h2 / 2 ? 1 : 2);
      } else if(overlapX < overlapY) {
         return (byte)(x1 + w1 / 2 > x2 + w2 / 2 ? 3 : 4);
      } else {
         return (byte)(y1 > y2 + h2 / 2 ? 5 : 6);
      }
   }

   /**
    * Scans columns, then rows, and stops at the first brick the ball overlaps, so one call breaks
    * at most one brick.
    */
   public final void checkBricks() {
      Enemy ball = this.enemies[0];
      for(int c = 1; c <= 10; ++c) {
         for(int r = 1; r <= 11; ++r) {
            int tile = bricks[c][r];
            int x = (c - 1) * this.brickWidth;
            int y = 24 + (r - 1) * this.brickHeight;
            byte code;
            if(tile != 0 && (code = checkCollision(ball.positionX, ball.positionY, ball.width, ball.height, x, y, this.brickWidth, this.brickHeight)) != 0) {
               this.brickColumn = c;
               this.brickRow = r;
               this.brickX = x;
               this.brickY = y;
               ball.bounceOffBrick(code);
               // The pop object takes the tile value as its sprite, so it shows the brick that was
               // broken.
               GameObject pop = new GameObject(this, this.brickX, this.brickY, 0);
               pop.spriteId = tile;
               this.objects.addElement(pop);
               this.clearTile(c, r);
               score += 10;
               ++this.progress;
               // progress counts bricks broken this level: the 11th adds a tile 24, and the 22nd
               // and 43rd each add a tile 54.
               if(this.progress == 11) {
                  this.addBonusTile(24);
               } else if(this.progress == 22 || this.progress == 43) {
                  this.addBonusTile(54);
               }

               // roll(6) returns 0 to 6, so an item drops one time in seven, and its kind, 7 +
               // roll(4), falls between 7 and 11.
               if(this.roll(6) == 0) {
                  GameObject item = new GameObject(this, this.brickX + 6, this.brickY, 0);
                  item.moving = true;
                  item.kind = 7 + this.roll(4);
                  this.message = ITEM_NAMES[item.kind - 7];
                  // Starts the countdown that paintPlay advances back to 0.
                  this.messageTimer = -20;
                  this.fallingItems.addElement(item);
               }

               // Tiles 24 and 54 don't count, so a level is cleared once only bonus tiles are
               // left.
               if(this.levelCleared()) {
                  ++this.currentLevel;
                  // Past level 50 the game ends; otherwise leftover objects are cleared before the
                  // next level loads.
                  if(this.currentLevel > 50) {
                     this.gameOver = true;
                  } else {
                     this.clearSprites();
                     this.startLevel();
                  }
               }
               return;
            }
         }
      }
   }

   /**
    * Tries up to 100 random cells in columns 1 to 10 and rows 1 to 8 and fills the first empty
    * one. When every try lands on a filled cell, nothing is added. The chosen cell is kept on a
    * GameObject in bonuses.
    */
   private void addBonusTile(int tile) {
      for(int tries = 0; tries < 100; ++tries) {
         int c = 1 + this.roll(9);
         int r = 1 + this.roll(7);
         if(bricks[c][r] == 0) {
            bricks[c][r] = tile;
            GameObject bonus = new GameObject(this, 0, 0, 0);
            bonus.tileCol = c;
            bonus.tileRow = r;
            this.bonuses.addElement(bonus);
            return;
         }
      }
   }

   private boolean levelCleared() {
      for(int c = 1; c <= 10; ++c) {
         for(int r = 1; r <= 11; ++r) {
            if(bricks[c][r] != 0 && bricks[c][r] != 24 && bricks[c][r] != 54) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Marks the ball as lost, clears timerRunning and leaves sprite 2 at the ball's position. The
    * waiting flag also stops fire from relaunching.
    */
   public final void loseBall() {
      this.loseBall = true;
      this.waiting = true;
      this.timerRunning = false;
      GameObject explosion = new GameObject(this, this.enemies[0].positionX, this.enemies[0].positionY, 0);
      explosion.spriteId = 2;
      this.objects.addElement(explosion);
   }

   public final void respawnAt(int x, int y) {
      this.enemies[0].reset(x, y, false);
   }

   public final void clearTile(int c, int r) {
      bricks[c][r] = 0;
   }

   public final void clearSprites() {
      this.objects.removeAllElements();
      this.fallingItems.removeAllElements();
      this.bonuses.removeAllElements();
   }

   /**
    * Returns a value from 0 to n inclusive, n + 1 possibilities, so n must be 0 or more.
    */
   public final int roll(int n) {
      return this.random.nextInt(n + 1);
   }

   public static void resetGame() {
      score = 0;
      lives = 3;
   }

   /**
    * Clears the whole grid, including the edges that are never scanned, so no tile from the last
    * level survives.
    */
   public final void startLevel() {
      for(int c = 0; c < 12; ++c) {
         for(int r = 0; r < 13; ++r) {
            bricks[c][r] = 0;
         }
      }

      String level = this.readResource("/levels.txt");
      int start = 0;
      // Each level occupies nine lines of levels.txt, eight of tiles and one more, so level 3
      // starts after 18 newlines.
      for(int i = 1; i < this.currentLevel; ++i) {
         for(int line = 0; line < 9; ++line) {
            start = level.indexOf('\n', start) + 1;
         }
      }

      for(int r = 1; r <= 8; ++r) {
         for(int c = 1; c <= 10; ++c) {
            char ch = level.charAt(start + c - 1);
            // '.' is empty, and letters map to tiles with 'A' = 1, 'B' = 2 and so on. Each row
            // reads ten characters.
            bricks[c][r] = ch == '.' ? 0 : ch - 'A' + 1;
         }
         start = level.indexOf('\n', start) + 1;
      }

      this.levelId = this.currentLevel;
      if(this.currentLevel > this.highestLevel) {
         this.highestLevel = this.currentLevel;
      }

      this.progress = 0;
      // The shifting bounds start at the full loaded area, rows 1 to 8 and columns 1 to 10.
      this.rowTop = this.rowTopB = 8;
      this.rowLow = this.rowLowB = 1;
      this.colFrom = this.colFromB = 1;
      this.colTo = this.colToB = 10;
      this.topShifting = this.bottomShifting = false;
      this.frozen = false;
      this.gameOver = false;
      // The paddle is centred as if 40 wide, and the ball is placed 17 pixels right of its left
      // edge and 6 above it.
      this.paddle.setPosition((this.fieldWidth - 40) / 2, this.screenHeight - 40);
      this.enemies[0].reset(this.paddle.x + 17, this.paddle.y - 6, false);
      // Clearing waiting lets the next fire launch the ball.
      this.waiting = false;
      this.timerRunning = false;
      this.running = true;
      this.growing = true;
      this.spriteWhenOff = 14;
      this.spriteWhenOn = 13;
   }

   public final void setScreen(int n) {
      this.screen = n;
   }

   /**
    * Unlike setScreen, this also updates Smashing.screenState so the two agree.
    */
   private void changeScreen(int n) {
      this.setScreen(n);
      Smashing.screenState = (byte)n;
   }

   /**
    * Reads the whole resource a byte at a time and decodes it as UTF-8. An IOException yields an
    * empty string.
    */
   private String readResource(String name) {
      try {
         InputStream in = this.getClass().getResourceAsStream(name);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         int b;
         while((b = in.read()) != -1) {
            bytes.write(b);
         }
         in.close();
         return new String(bytes.toByteArray(), "UTF-8");
      } catch (IOException e) {
         return "";
      }
   }

   /**
    * Greedy word wrap: text splits at separator or newline, words join while the line fits width,
    * and a newline always ends a line. Example with separator " ": if "ab cd" fits but "ab cd ef"
    * doesn't, the text "ab cd ef" gives the lines "ab cd" and "ef".
    */
   public final void loadFile(String name, int width, int height, int x, String separator, boolean centred, int gap) {
      this.textLines.removeAllElements();
      this.textX = x;
      this.textWidth = width;
      this.textHeight = height;
      this.textCentred = centred;
      this.textGap = gap;
      this.textOffset = 0;
      String text = this.readResource("/" + name);
      Font font = Font.getDefaultFont();
      String line = "";
      int i = 0;
      while(i < text.length()) {
         int end = i;
         while(end < text.length() && text.charAt(end) != '\n' && !text.startsWith(separator, end)) {
            ++end;
         }

         String word = text.substring(i, end);
         String joined = line.length() == 0 ? word : line + separator + word;
         // A word wider than width still lands alone on its own line, because an empty line always
         // accepts it.
         if(line.length() > 0 && font.stringWidth(joined) > width) {
            this.textLines.addElement(line);
            line = word;
         } else {
            line = joined;
         }

         if(end < text.length() && text.charAt(end) == '\n') {
            this.textLines.addElement(line);
            line = "";
            i = end + 1;
         } else {
            i = end + separator.length();
         }
      }

      if(line.length() > 0) {
         this.textLines.addElement(line);
      }
   }

   /**
    * Number of whole lines that fit in textHeight, each taking the font height plus textGap.
    */
   public final int visibleLines() {
      return this.textHeight / (Font.getDefaultFont().getHeight() + this.textGap);
   }

   /**
    * Only the canvas's screen changes here, and Smashing.screenState is left as it was.
    */
   public final void recordDate(String date) {
      this.date = date;
      this.setScreen(15);
   }

   /**
    * Falls back to "guest" when no user name is stored or when reading the store throws.
    */
   public static String loadNickName() {
      try {
         String name = HighScoreStore.getInstance(null).userName;
         if(name != null) {
            return name;
         }
      } catch (Exception e) {
         System.out.println("Error in prefs " + e);
      }
      return "guest";
   }

   protected final void showNotify() {
      this.paused = false;
   }

   /**
    * Hiding the canvas, for instance under an alert, sets paused.
    */
   protected final void hideNotify() {
      this.paused = true;
   }

   /**
    * Releasing left or right stops only that direction.
    */
   protected final void keyReleased(int keyCode) {
      int action = this.getGameAction(keyCode);
      if(action == LEFT) {
         this.paddle.movingLeft = false;
      } else if(action == RIGHT) {
         this.paddle.movingRight = false;
      }
   }

   /**
    * Dispatches by screen number and repaints after every key, whether it was handled or not.
    */
   protected final void keyPressed(int keyCode) {
      int action = this.getGameAction(keyCode);
      switch(this.screen) {
         case 11:
            this.changeScreen(5);
            if(this.midlet.soundActive) {
               this.midlet.startSound((byte)0);
            }
            break;
         case 5:
            if(this.showHelp) {
               this.showHelp = false;
            } else if(action == UP) {
               // Adding the length before the modulo keeps the index non-negative, so UP from 0
               // gives 6.
               this.menuIndex = (this.menuIndex + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
            } else if(action == DOWN) {
               this.menuIndex = (this.menuIndex + 1) % MENU_ITEMS.length;
            } else if(action == FIRE) {
               if(this.menuIndex == 2) {
                  this.midlet.display.setCurrent(this.midlet.registrationForm);
               } else {
                  this.midlet.select(this.menuIndex == 6 ? 7 : this.menuIndex);
               }
            }
            break;
         case 6:
            this.playKey(keyCode, action);
            break;
         case 8:
            if(action == UP) {
               this.textOffset = Math.max(0, this.textOffset - 1);
            } else if(action == DOWN) {
               // Clamps to the last full window: with 12 lines and 5 visible the offset stops at
               // 7, and it never goes below 0.
               this.textOffset = Math.max(0, Math.min(this.textOffset + 1, this.textLines.size() - this.visibleLines()));
            } else {
               this.changeScreen(5);
            }
            break;
         case 13:
            this.changeScreen(5);
            break;
         case 15:
            this.changeScreen(13);
            break;
      }
      this.repaint();
   }

   /**
    * Checks run in priority order: options keys, closing an overlay, the game menu, star, game
    * over, then paddle moves and launch.
    */
   private void playKey(int keyCode, int action) {
      if(this.showOptions && (action == LEFT || action == RIGHT)) {
         // Volume stays within 0 to 3.
         this.soundLevel = Math.max(0, Math.min(3, this.soundLevel + (action == LEFT ? -1 : 1)));
         if(this.midlet.soundActive) {
            this.midlet.startSound((byte)0);
         }
      } else if(this.showOptions && action == FIRE) {
         this.midlet.soundActive = !this.midlet.soundActive;
         if(this.midlet.soundActive) {
            this.midlet.startSound((byte)0);
         } else {
            this.midlet.stopsounds();
         }
      } else if(this.showHighScores || this.showOptions || this.showHelp) {
         // Any other key closes whichever overlay is open and resumes play.
         this.showHighScores = this.showOptions = this.showHelp = false;
         this.running = true;
      } else if(this.showMenu) {
         if(action == UP || action == DOWN) {
            // With three items, adding 2 modulo 3 steps back one place.
            this.menuIndex = (this.menuIndex + (action == UP ? 2 : 1)) % 3;
         } else if(action == FIRE) {
            this.midlet.selectsubmenu(this.menuIndex);
         } else {
            this.showMenu = false;
            this.running = true;
         }
      } else if(keyCode == KEY_STAR) {
         this.running = false;
         this.showMenu = true;
         this.menuIndex = 0;
      } else if(this.gameOver) {
         if(action == FIRE) {
            this.midlet.submit();
         }
      } else if(action == LEFT) {
         this.paddle.movingLeft = true;
      } else if(action == RIGHT) {
         this.paddle.movingRight = true;
      } else if(action == FIRE) {
         // Fire always unfreezes, but it launches only when the ball isn't in play and no
         // lost-ball wait is running.
         this.frozen = false;
         if(!this.enemies[0].alive && !this.waiting) {
            this.enemies[0].alive = true;
            this.timerRunning = true;
         }
      }
   }

   protected final void paint(Graphics g) {
      Font font = Font.getDefaultFont();
      int lineHeight = font.getHeight() + 2;
      g.setFont(font);
      // The frame is cleared to black on each paint, so every screen draws from scratch.
      g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
      g.setColor(255, 255, 255);
      int centre = this.canvasWidth / 2;
      switch(this.screen) {
         case 11:
            g.drawString("Smashing", centre, this.canvasHeight / 3, Graphics.TOP | Graphics.HCENTER);
            // The prompt shows during 10 of every 20 ticks.
            if(this.tick % 20 < 10) {
               g.drawString("press a key", centre, this.canvasHeight * 2 / 3, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         case 5:
            this.paintAnimators(g);
            g.setColor(255, 255, 255);
            this.paintList(g, MENU_ITEMS, this.menuIndex, 40, lineHeight);
            if(this.midlet.wrongPassword) {
               g.drawString("Wrong password", centre, 40 + 8 * lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
            if(this.showHelp) {
               this.paintBox(g, HELP_LINES, lineHeight);
            }
            break;
         case 6:
            this.paintPlay(g, lineHeight);
            break;
         case 8:
            // Draws only the window that starts at textOffset, stopping early when the list runs
            // out.
            for(int i = 0; i < this.visibleLines() && this.textOffset + i < this.textLines.size(); ++i) {
               String line = (String)this.textLines.elementAt(this.textOffset + i);
               int y = this.textGap + i * (font.getHeight() + this.textGap);
               if(this.textCentred) {
                  g.drawString(line, this.textX + this.textWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
               } else {
                  g.drawString(line, this.textX, y, Graphics.TOP | Graphics.LEFT);
               }
            }
            break;
         case 13:
            this.paintHighScores(g, 4, lineHeight);
            break;
         case 15:
            g.drawString("Game over", centre, this.canvasHeight / 3, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Score " + score, centre, this.canvasHeight / 3 + lineHeight, Graphics.TOP | Graphics.HCENTER);
            g.drawString(this.date, centre, this.canvasHeight / 3 + 2 * lineHeight, Graphics.TOP | Graphics.HCENTER);
            break;
         case 17:
            this.paintAnimators(g);
            g.setColor(255, 255, 255);
            g.drawString("Connecting...", centre, this.canvasHeight / 2, Graphics.TOP | Graphics.HCENTER);
            break;
      }
   }

   private void paintPlay(Graphics g, int lineHeight) {
      g.drawString("Score " + score, 2, 2, Graphics.TOP | Graphics.LEFT);
      g.drawString("Lives " + lives, this.canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
      g.drawString("Level " + this.levelId, this.canvasWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
      for(int c = 1; c <= 10; ++c) {
         for(int r = 1; r <= 11; ++r) {
            int tile = bricks[c][r];
            // Tile 23 blinks between spriteWhenOff and spriteWhenOn, and tile 14 is never drawn.
            if(tile == 23) {
               tile = this.blinkState == 0 ? this.spriteWhenOff : this.spriteWhenOn;
            }
            if(tile != 0 && tile != 14) {
               // Each 18 × 13 frame sits 2 pixels right and 1 down inside its 22 × 15 cell.
               g.drawImage(this.sprites[tile], (c - 1) * this.brickWidth + 2, 24 + (r - 1) * this.brickHeight + 1, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

      g.setColor(200, 200, 255);
      g.fillRect(this.paddle.x, this.paddle.y, this.paddle.width, this.paddle.height);
      Enemy ball = this.enemies[0];
      if(ball.visible) {
         g.setColor(255, 255, 255);
         g.fillArc(ball.positionX, ball.positionY, ball.width, ball.height, 0, 360);
      }

      // Advances the countdown set by checkBricks once per paint.
      if(this.messageTimer < 0) {
         ++this.messageTimer;
      }

      Enumeration elements = this.objects.elements();
      while(elements.hasMoreElements()) {
         ((GameObject)elements.nextElement()).paint(g);
      }
      elements = this.fallingItems.elements();
      while(elements.hasMoreElements()) {
         ((GameObject)elements.nextElement()).paint(g);
      }

      g.setColor(255, 255, 255);
      int middle = this.canvasHeight / 2;
      if(this.gameOver) {
         g.drawString("Game over: fire", this.canvasWidth / 2, middle, Graphics.TOP | Graphics.HCENTER);
      } else if(this.frozen) {
         g.drawString("Frozen: fire", this.canvasWidth / 2, middle, Graphics.TOP | Graphics.HCENTER);
      }

      // At most one overlay is drawn, in this order of precedence.
      if(this.showMenu) {
         this.paintList(g, GAME_MENU_ITEMS, this.menuIndex, middle - lineHeight, lineHeight);
      } else if(this.showHighScores) {
         this.paintHighScores(g, 24, lineHeight);
      } else if(this.showOptions) {
         this.paintBox(g, new String[]{"Volume " + this.soundLevel + " (left/right)", "Sound " + (this.midlet.soundActive ? "on" : "off") + " (fire)"}, lineHeight);
      } else if(this.showHelp) {
         this.paintBox(g, HELP_LINES, lineHeight);
      }
   }

   private void paintAnimators(Graphics g) {
      g.setColor(255, 160, 0);
      for(int i = 0; i < 2; ++i) {
         g.fillArc(this.animators[i].positionX, this.animators[i].positionY, 6, 6, 0, 360);
      }
   }

   private void paintList(Graphics g, String[] items, int selected, int top, int lineHeight) {
      for(int i = 0; i < items.length; ++i) {
         // The selected item is yellow and the rest are grey.
         g.setColor(i == selected ? 255 : 160, i == selected ? 255 : 160, i == selected ? 0 : 160);
         g.drawString(items[i], this.canvasWidth / 2, top + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
      }
      g.setColor(255, 255, 255);
   }

   private void paintBox(Graphics g, String[] lines, int lineHeight) {
      // Centres the box's lines vertically on the canvas.
      int top = this.canvasHeight / 2 - lines.length * lineHeight / 2;
      g.setColor(0, 0, 96);
      g.fillRect(4, top - 4, this.canvasWidth - 8, lines.length * lineHeight + 8);
      g.setColor(255, 255, 255);
      for(int i = 0; i < lines.length; ++i) {
         g.drawString(lines[i], this.canvasWidth / 2, top + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
      }
   }

   private void paintHighScores(Graphics g, int top, int lineHeight) {
      g.setColor(0, 0, 0);
      g.fillRect(0, top, this.canvasWidth, this.canvasHeight - top);
      g.setColor(255, 255, 255);
      // Lists up to 25 entries, stopping at the first empty name or at the first row that would
      // fall below the canvas.
      for(int i = 0; i < 25 && this.midlet.prefs.names[i] != null && top + (i + 1) * lineHeight <= this.canvasHeight; ++i) {
         g.drawString(this.midlet.prefs.names[i], 8, top + i * lineHeight, Graphics.TOP | Graphics.LEFT);
         g.drawString("" + this.midlet.prefs.scores[i], this.canvasWidth - 8, top + i * lineHeight, Graphics.TOP | Graphics.RIGHT);
      }
   }
}
