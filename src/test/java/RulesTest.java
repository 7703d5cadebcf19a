/*
 * Checks the game rules on a GameCanvas built by hand over the shared midlet, with no timer, so
 * each test calls checkCollision, bounceOffBrick, update, paint or startLevel itself and reads the
 * fields they change. The canvas and the static GameCanvas.bricks grid are shared by all tests,
 * which run in no fixed order, so each test sets the state it depends on. The store test works on
 * the same record store that OnlineTest uses.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules under issue 3's jobs, on a canvas that no timer drives. */
public class RulesTest {
   static GameCanvas game;

   @BeforeClass
   public static void start() throws Exception {
      game = new GameCanvas(Phone.start());
      // Set by hand to match the 240x320 device that Phone starts.
      game.screenWidth = game.fieldWidth = 240;
      game.screenHeight = 320;
   }

   @Test
   public void checkCollisionNamesTheFaceThatWasHit() {
      // The arguments are a 6x6 ball at (x, y) and a 22x15 box at the origin (at (6,0) here). A
      // ball at x 0 to 6 only shares the box's left edge, which counts as no hit. The other cases
      // map each overlap to a code: 1 below, 2 above, 3 right, 4 left, 5 bottom-right corner, 6
      // top-left corner.
      assertEquals(0, GameCanvas.checkCollision(0, 0, 6, 6, 6, 0, 22, 15));
      assertEquals(1, GameCanvas.checkCollision(10, 13, 6, 6, 0, 0, 22, 15));
      assertEquals(2, GameCanvas.checkCollision(10, -4, 6, 6, 0, 0, 22, 15));
      assertEquals(3, GameCanvas.checkCollision(20, 5, 6, 6, 0, 0, 22, 15));
      assertEquals(4, GameCanvas.checkCollision(-4, 5, 6, 6, 0, 0, 22, 15));
      assertEquals(5, GameCanvas.checkCollision(19, 12, 6, 6, 0, 0, 22, 15));
      assertEquals(6, GameCanvas.checkCollision(-3, -3, 6, 6, 0, 0, 22, 15));
   }

   static Enemy ballAt(int x, int y, int state) {
      Enemy ball = new Enemy(game);
      // reset with true, then the state is forced so each case starts with a known direction.
      ball.reset(x, y, true);
      ball.state = state;
      return ball;
   }

   @Test
   public void bounceOffBrickTakesTheFaceItIsGiven() {
      // A fresh 12x13 grid, so bricks left by levelsLoadIntoTheInnerGrid cannot count as
      // neighbours.
      GameCanvas.bricks = new int[12][13];
      game.brickColumn = 2;
      game.brickRow = 2;
      game.brickX = 22;
      game.brickY = 39;
      Enemy ball = ballAt(30, 50, Enemy.STATE_TOPRIGHT);
      ball.bounceOffBrick((byte) 1);
      assertEquals(Enemy.STATE_BOTTOMRIGHT, ball.state);
      // The results fit a 22x15 brick at (22,39) and a 6x6 ball: face 1 puts the ball below, at 39
      // + 15 = 54. Face 2 puts it above, at 39 - 6 = 33. Face 3 puts it right, at 22 + 22 = 44.
      // Face 4 puts it left, at 22 - 6 = 16.
      assertEquals(54, ball.positionY);
      ball = ballAt(30, 35, Enemy.STATE_BOTTOMLEFT);
      ball.bounceOffBrick((byte) 2);
      assertEquals(Enemy.STATE_TOPLEFT, ball.state);
      assertEquals(33, ball.positionY);
      ball = ballAt(40, 45, Enemy.STATE_TOPLEFT);
      ball.bounceOffBrick((byte) 3);
      assertEquals(Enemy.STATE_TOPRIGHT, ball.state);
      assertEquals(44, ball.positionX);
      ball = ballAt(20, 45, Enemy.STATE_BOTTOMRIGHT);
      ball.bounceOffBrick((byte) 4);
      assertEquals(Enemy.STATE_BOTTOMLEFT, ball.state);
      assertEquals(16, ball.positionX);

      // a corner hit between two neighbours is taken on the side
      GameCanvas.bricks[1][2] = GameCanvas.bricks[3][2] = 1;
      // Bricks at columns 1 and 3 of row 2 flank the hit brick. Corner face 5 is then resolved as
      // the right face: TOPLEFT becomes TOPRIGHT and x becomes 44.
      ball = ballAt(40, 50, Enemy.STATE_TOPLEFT);
      ball.bounceOffBrick((byte) 5);
      assertEquals(Enemy.STATE_TOPRIGHT, ball.state);
      assertEquals(44, ball.positionX);
      // and so is one with only the right neighbour
      GameCanvas.bricks[1][2] = 0;
      ball = ballAt(40, 50, Enemy.STATE_TOPLEFT);
      ball.bounceOffBrick((byte) 5);
      assertEquals(Enemy.STATE_TOPRIGHT, ball.state);
      assertEquals(44, ball.positionX);
   }

   @Test
   public void poppingTilesArePaintedOnTheirLevels() {
      // An 18x13 all-red tile put in sprite slot 36 makes any drawn pixel easy to recognise.
      Image tile = Image.createImage(18, 13);
      Graphics red = tile.getGraphics();
      red.setColor(0xff0000);
      red.fillRect(0, 0, 18, 13);
      game.sprites[36] = tile;
      Image screen = Image.createImage(30, 30);
      GameObject pop = new GameObject(game, 0, 0, 0);
      pop.spriteId = 36;
      game.levelId = 4;
      pop.paint(screen.getGraphics());
      int[] pixel = new int[1];
      screen.getRGB(pixel, 0, 1, 5, 5, 1, 1);
      // Drawing on level 4 must leave the tile red at (5,5) of the 30x30 image.
      assertEquals(0xff0000, pixel[0] & 0xffffff);
   }

   @Test
   public void paddleSegmentsSetTheBounce() {
      // The paddle sits at (100,280). The three balls start at x 97, 118 and 139 to hit its left,
      // middle and right parts.
      game.paddle.setPosition(100, 280);
      Enemy left = ballAt(97, 273, Enemy.STATE_BOTTOMRIGHT);
      // update is run with the ball held in enemies slot 0.
      game.enemies[0] = left;
      left.update();
      assertEquals(Enemy.STATE_TOPLEFT, left.state);
      assertTrue(game.hitPaddleLeft);
      // A left-part hit sends the ball up-left at velocityX 5, whichever way it came in.
      assertEquals(5, left.velocityX);
      Enemy middle = ballAt(118, 273, Enemy.STATE_BOTTOMLEFT);
      game.enemies[0] = middle;
      middle.update();
      assertEquals(Enemy.STATE_TOPLEFT, middle.state);
      assertEquals(4, middle.velocityX);
      // A middle hit gives velocityX 4 and lifts the ball to 280 - 6 = 274, on top of the paddle.
      assertEquals(274, middle.positionY);
      Enemy right = ballAt(139, 273, Enemy.STATE_BOTTOMLEFT);
      game.enemies[0] = right;
      right.update();
      assertEquals(Enemy.STATE_TOPRIGHT, right.state);
      assertTrue(game.hitPaddleRight);
   }

   @Test
   public void storeKeepsTheBest25InOrderAndTheUser() throws Exception {
      HighScoreStore store = Phone.reloadStore();
      store.addScore("a", 100);
      store.addScore("b", 300);
      store.addScore("c", 200);
      // A repeated name and score is not stored twice, so count stays 3.
      store.addScore("c", 200);
      assertEquals(3, store.count);
      store = Phone.reloadStore();
      // After a reload the names come back ordered by score: 300, 200, 100.
      assertArrayEquals(new String[]{"b", "c", "a"}, new String[]{store.names[0], store.names[1], store.names[2]});
      // Adds 22 more scores, 1003 to 1024, filling the table to 25 with 100 as its lowest.
      for (int i = 3; i < 25; i++) {
         store.addScore("n" + i, 1000 + i);
      }
      store.addScore("low", 100);
      assertEquals(25, store.count);
      // At 25 entries a score equal to the lowest does not qualify, so "low" was dropped.
      assertFalse(store.qualifiesForScore(100));
      store.addScore("top", 5000);
      store = Phone.reloadStore();
      assertEquals("top", store.names[0]);
      assertEquals(25, store.count);
      // Adding 5000 pushes 100 out, leaving 200 as the 25th score.
      assertEquals(200, store.scores[24]);

      store.registerUser("ann", "ann@example.com", "secret", 7);
      // registerUser alone is not relied on to persist, so save is called before reloading.
      store.save();
      store = Phone.reloadStore();
      assertEquals("secret", store.password);
      assertEquals(7, store.level);
   }

   @Test
   public void levelsLoadIntoTheInnerGrid() throws Exception {
      BufferedReader levels = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/levels.txt"), "UTF-8"));
      String[] lines = levels.lines().toArray(String[]::new);
      // Each level takes 8 grid rows plus a separator line, and the last level has no separator:
      // 50 * 9 - 1 = 449 lines.
      assertEquals(50 * 9 - 1, lines.length);
      for (int level : new int[]{1, 2, 50}) {
         game.currentLevel = level;
         game.startLevel();
         for (int c = 0; c < 12; c++) {
            for (int r = 0; r < 13; r++) {
               int expected = 0;
               // Only columns 1 to 10 and rows 1 to 8 come from the file, and the border stays 0.
               if (c >= 1 && c <= 10 && r >= 1 && r <= 8) {
                  char ch = lines[(level - 1) * 9 + r - 1].charAt(c - 1);
                  // '.' stands for an empty cell. A letter gives its 1-based index, so 'C' is 3.
                  expected = ch == '.' ? 0 : ch - 'A' + 1;
               }
               assertEquals(expected, GameCanvas.bricks[c][r]);
            }
         }
      }
      // levelId follows the level last loaded, 50.
      assertEquals(50, game.levelId);
   }
}
