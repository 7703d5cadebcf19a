/*
 * Plays the midlet through its player-facing features after starting it once through Phone. The
 * tests run in name order, so each picks up the shared midlet and canvas where the last left them,
 * and job01 relies on running while the title screen is still up. Helpers set play state directly:
 * hold stops play and waits out a tick, hit breaks a chosen tile with the resting ball, and drop
 * sends an item toward the paddle. Results are awaited with Phone.waitFor because the game's Timer
 * changes state on its own thread.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Issue 3's jobs, played on Smashing as MicroEmulator starts it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
   static Smashing midlet;
   static GameCanvas game;

   @BeforeClass
   public static void start() throws Exception {
      midlet = Phone.start();
      game = midlet.game;
   }

   /** Starts a new game from the menu, the way the player does. */
   static void newGame() throws Exception {
      // Index 0 is New Game, and screen 5 is set in both places so FIRE reaches the menu branch of
      // keyPressed.
      game.menuIndex = 0;
      game.setScreen(5);
      Smashing.screenState = 5;
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> Smashing.screenState == 6 && game.running);
   }

   /** Holds play, and waits out a tick that may be under way. */
   static void hold() throws Exception {
      game.running = false;
      // 120 ms covers more than two 50 ms timer periods, so no tick is midway once this returns.
      Thread.sleep(120);
   }

   /** Puts the resting ball over tile (c, r) and lets it break that tile. */
   static void hit(int c, int r) {
      // Places the ball inside the cell; for (1, 1) that is (8, 36), within the brick spanning x 0
      // to 22 and y 24 to 39.
      game.enemies[0].positionX = (c - 1) * 22 + 8;
      game.enemies[0].positionY = 24 + (r - 1) * 15 + 12;
      game.checkBricks();
   }

   /**
    * Scans in the same order as checkBricks and returns the first [column, row] holding tile, or
    * null.
    */
   static int[] find(int tile) {
      for (int c = 1; c <= 10; c++) {
         for (int r = 1; r <= 11; r++) {
            if (GameCanvas.bricks[c][r] == tile) {
               return new int[]{c, r};
            }
         }
      }
      return null;
   }

   @Test
   public void job01TitleKeyOpensMenuWithMovingAnimators() throws Exception {
      assertEquals(11, Smashing.screenState);
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> Smashing.screenState == 5);
      int x = game.animators[0].positionX;
      Phone.waitFor(() -> game.animators[0].positionX != x);
   }

   @Test
   public void job02PaddleMovesAndBallBreaksBricks() throws Exception {
      newGame();
      int x = game.paddle.x;
      Phone.key(game.getKeyCode(Canvas.LEFT), true);
      Phone.waitFor(() -> game.paddle.x < x);
      Phone.key(game.getKeyCode(Canvas.LEFT), false);
      Phone.waitFor(() -> !game.paddle.movingLeft);
      assertEquals(3, GameCanvas.lives);
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> GameCanvas.score > 0);
      assertTrue(game.timerRunning);
      assertTrue(game.progress > 0);
      // Assumes the first level starts with 50 non-empty tiles, each break removing one.
      assertEquals(50 - game.progress, count());
   }

   static int count() {
      int n = 0;
      for (int c = 1; c <= 10; c++) {
         for (int r = 1; r <= 11; r++) {
            n += GameCanvas.bricks[c][r] != 0 ? 1 : 0;
         }
      }
      return n;
   }

   static void drop(int kind) throws Exception {
      // Starts the item just above the paddle and waits until it leaves fallingItems.
      GameObject item = new GameObject(game, game.paddle.x + 10, game.paddle.y - 12, 0);
      item.moving = true;
      item.kind = kind;
      game.fallingItems.addElement(item);
      Phone.waitFor(() -> !game.fallingItems.contains(item));
   }

   @Test
   public void job03CaughtItemsChangeThePaddleAndPlay() throws Exception {
      newGame();
      // Kinds 7 to 11 are checked one by one. Kind 7 narrows the paddle to 25, 10 widens it to 54
      // and ends narrow mode, 8 turns on sticky and ends wide mode, 11 adds a life, and 9 freezes
      // play until fire.
      drop(7);
      assertEquals(25, game.paddle.width);
      assertTrue(game.narrowMode);
      drop(10);
      assertEquals(54, game.paddle.width);
      assertTrue(game.wideMode && !game.narrowMode);
      drop(8);
      assertTrue(game.stickyMode && !game.wideMode);
      drop(11);
      assertEquals(4, GameCanvas.lives);
      drop(9);
      assertTrue(game.frozen);
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> !game.frozen && game.enemies[0].alive);
   }

   @Test
   public void job04BonusTilesAppearMoveAndPay() throws Exception {
      newGame();
      hold();
      // Setting progress to 10 makes this break the 11th, which adds a tile 24 within rows 1 to 8.
      game.progress = 10;
      hit(1, 1);
      int[] at = find(24);
      assertNotNull(at);
      assertTrue(at[1] <= 8);
      assertEquals(1, game.bonuses.size());
      game.running = true;
      // Resuming play lets the tile leave its first cell.
      Phone.waitFor(() -> GameCanvas.bricks[at[0]][at[1]] != 24);
      hold();
      int[] moved = find(24);
      int score = GameCanvas.score;
      hit(moved[0], moved[1]);
      GameObject pop = (GameObject) game.objects.lastElement();
      pop.paint(Image.createImage(240, 320).getGraphics());
      // Expects 110 in all: 10 for the brick broken plus 100 once the pop object is painted.
      assertEquals(score + 110, GameCanvas.score);

      // The 22nd break adds a tile 54, and progress 23 with a running timer then lets it clear
      // from its cell.
      game.progress = 21;
      hit(2, 1);
      int[] bonus = find(54);
      assertNotNull(bonus);
      game.progress = 23;
      game.timerRunning = true;
      game.running = true;
      Phone.waitFor(() -> GameCanvas.bricks[bonus[0]][bonus[1]] == 0);
   }

   @Test
   public void job05LostBallsEndTheGameAndRecordTheScore() throws Exception {
      newGame();
      Enemy ball = game.enemies[0];
      hold();
      // A ball at the bottom limit moving down-right is lost on a following tick, costing a life.
      ball.reset(10, ball.maxY, true);
      ball.state = Enemy.STATE_BOTTOMRIGHT;
      game.running = true;
      Phone.waitFor(() -> GameCanvas.lives == 2);
      assertEquals(2, ((GameObject) game.objects.lastElement()).spriteId);
      assertTrue(game.waiting);
      Phone.waitFor(() -> !game.waiting && ball.positionY == game.paddle.y - ball.height);

      hold();
      // With one life left and a known score, the next loss ends the game.
      GameCanvas.lives = 1;
      GameCanvas.score = 1230;
      ball.reset(10, ball.maxY, true);
      ball.state = Enemy.STATE_BOTTOMRIGHT;
      game.running = true;
      Phone.waitFor(() -> game.gameOver);
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> Smashing.screenState == 15);
      Calendar c = Calendar.getInstance();
      // Day, month counted from 1, then year, without zero padding.
      String date = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
      assertEquals(date, game.date);
      HighScoreStore saved = Phone.reloadStore();
      assertEquals(date, saved.names[0]);
      assertEquals(1230, saved.scores[0]);
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> Smashing.screenState == 13);
   }

   @Test
   public void job06ClearedLevelStartsTheNextAndIsSaved() throws Exception {
      newGame();
      hold();
      // A fresh grid holds one ordinary brick and one tile 24, which levelCleared ignores, so
      // breaking the brick clears the level.
      GameCanvas.bricks = new int[12][13];
      GameCanvas.bricks[3][2] = 1;
      GameCanvas.bricks[4][2] = 24;
      hit(3, 2);
      assertEquals(2, game.currentLevel);
      assertEquals(2, game.levelId);
      assertTrue(count() > 0);
      assertFalse(game.enemies[0].alive);
      // destroyApp is expected to save highestLevel, which is checked by reloading the store.
      midlet.destroyApp(true);
      assertEquals(2, Phone.reloadStore().highestLevel);

      // Clearing level 50 raises currentLevel to 51, which ends the game instead of loading a
      // level.
      game.currentLevel = 50;
      GameCanvas.bricks = new int[12][13];
      GameCanvas.bricks[3][2] = 1;
      hit(3, 2);
      assertTrue(game.gameOver);
   }

   static void submitPassword(String password) {
      midlet.passwordField.setString(password);
      midlet.commandAction(midlet.submitCommand, midlet.passwordForm);
   }

   @Test
   public void job07PasswordsStartLevelsOrWarn() throws Exception {
      midlet.select(1);
      Phone.waitFor(() -> midlet.display.getCurrent() == midlet.passwordForm);
      midlet.commandAction(midlet.cancelCommand, midlet.passwordForm);
      // Input is checked in order: blank, digits, then an unknown password, which leaves the menu
      // up with wrongPassword set. "Flames" starts level 3 with three lives.
      submitPassword("");
      Phone.waitFor(() -> Phone.alert().equals("Your Name is blank."));
      submitPassword("fl4mes");
      Phone.waitFor(() -> Phone.alert().equals("Numeric values are not Allowed."));
      submitPassword("nope");
      assertEquals(5, Smashing.screenState);
      assertTrue(midlet.wrongPassword);
      submitPassword("Flames");
      assertEquals(6, Smashing.screenState);
      assertEquals(3, game.levelId);
      assertEquals(3, GameCanvas.lives);
      assertFalse(midlet.wrongPassword);
      Phone.waitFor(() -> midlet.display.getCurrent() == game);

      // Cancelling during a game keeps screen 6, and once attempts reaches 25 a cancel returns to
      // the menu.
      midlet.select(1);
      Phone.waitFor(() -> midlet.display.getCurrent() == midlet.passwordForm);
      midlet.commandAction(midlet.cancelCommand, midlet.passwordForm);
      assertEquals(6, Smashing.screenState);
      Phone.waitFor(() -> midlet.attempts >= 25);
      midlet.commandAction(midlet.cancelCommand, midlet.passwordForm);
      assertEquals(5, Smashing.screenState);
      Phone.waitFor(() -> midlet.display.getCurrent() == game);
   }

   @Test
   public void job08TextScreensWrapAndScroll() throws Exception {
      // Index 3 is Instructions, which opens text screen 8, and every wrapped line must fit within
      // 215 pixels.
      game.menuIndex = 3;
      game.setScreen(5);
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> game.screen == 8);
      assertEquals(8, Smashing.screenState);
      assertTrue(game.textLines.size() > game.visibleLines());
      for (int i = 0; i < game.textLines.size(); i++) {
         assertTrue(javax.microedition.lcdui.Font.getDefaultFont().stringWidth((String) game.textLines.elementAt(i)) <= 215);
      }
      assertTrue(((String) game.textLines.elementAt(0)).startsWith("Smash every brick"));
      Phone.press(Canvas.DOWN);
      Phone.waitFor(() -> game.textOffset == 1);
      Phone.press(Canvas.UP);
      Phone.waitFor(() -> game.textOffset == 0);
      Phone.press(Canvas.LEFT);
      Phone.waitFor(() -> Smashing.screenState == 5);

      midlet.select(4);
      assertEquals(10, Smashing.screenState);
      assertEquals("Smashing", game.textLines.elementAt(0));
   }

   @Test
   public void job09HighScoresAndControls() throws Exception {
      midlet.select(5);
      assertEquals(13, game.screen);
      game.paint(Image.createImage(240, 320).getGraphics());
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> Smashing.screenState == 5);
      // Index 6 shows the help overlay, and the next key only closes it, so the menu index stays
      // 6.
      game.menuIndex = 6;
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> game.showHelp);
      Phone.press(Canvas.DOWN);
      Phone.waitFor(() -> !game.showHelp);
      assertEquals(6, game.menuIndex);
   }

   @Test
   public void job10InGameMenu() throws Exception {
      newGame();
      // Star opens the game menu at index 0, High Scores, and any non-fire key then closes that
      // overlay and resumes play.
      Phone.key(Canvas.KEY_STAR, true);
      Phone.waitFor(() -> game.showMenu && !game.running);
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> game.showHighScores && !game.showMenu);
      Phone.press(Canvas.LEFT);
      Phone.waitFor(() -> !game.showHighScores && game.running);

      Phone.key(Canvas.KEY_STAR, true);
      // DOWN moves to 1, Options. LEFT then drops the volume from 3 to 2, and each FIRE toggles
      // sound.
      Phone.press(Canvas.DOWN);
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> game.showOptions);
      Phone.press(Canvas.LEFT);
      Phone.waitFor(() -> game.soundLevel == 2);
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> !midlet.soundActive);
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> midlet.soundActive);
      Phone.key(Canvas.KEY_NUM0, true);
      Phone.waitFor(() -> !game.showOptions && game.running);

      Phone.key(Canvas.KEY_STAR, true);
      // Star resets the index to 0, so UP wraps to 2, Controls.
      Phone.press(Canvas.UP);
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> game.showHelp);
      game.paint(Image.createImage(240, 320).getGraphics());
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> !game.showHelp && game.running);
   }
}
