/*
 * Timer task that advances the game on each run and then always requests a repaint. On the running
 * game screen it updates every item in the three GameCanvas vectors, then the power-up timer and
 * the animation counters, then the moving trap bricks in the static GameCanvas.bricks grid, then
 * the enemies and paddle. Last it handles a lost ball. All state is shared through GameCanvas
 * fields. The frozen and gameOver flags, which this task and GameObject set, stop the game
 * updates.
 */
import java.util.Enumeration;
import java.util.TimerTask;

public final class GameTimerTask extends TimerTask {
   private GameCanvas game;
   /**
    * Counts runs since the last random change to the enemies' speed.
    */
   public int moveCounter = 0;

   public GameTimerTask(GameCanvas game) {
      this.game = game;
   }

   public final void run() {
      ++this.game.tick;
      if(this.game.tick >= 100) {
         this.game.tick = 0;
      }

      // attempts counts runs while passwordPrompted is set, and the flag is cleared on the run
      // where attempts equals 25.
      if(this.game.midlet.passwordPrompted) {
         ++this.game.midlet.attempts;
         if(this.game.midlet.attempts == 25) {
            this.game.midlet.passwordPrompted = false;
         }
      }

      int i;
      // With && binding tighter than ||, the two animators move on screen 5 unless paused, and on
      // screen 17 always.
      if(Smashing.screenState == 5 && !this.game.paused || Smashing.screenState == 17) {
         for(i = 0; i < 2; ++i) {
            this.game.animators[i].move();
         }
      }

      if(Smashing.screenState == 6 && this.game.running) {
         // frameCounter wraps at 100, which divides evenly by 4 and 20, so the % 4 and % 20 cycles
         // below stay regular across the wrap.
         ++this.game.frameCounter;
         if(this.game.frameCounter >= 100) {
            this.game.frameCounter = 0;
         }

         Enumeration elements;
         GameObject object;
         // When gameOver or frozen is set, nothing below runs and only the repaint happens.
         if(!this.game.gameOver && !this.game.frozen) {
            // The vectors are updated in this order: objects, fallingItems, bonuses. Items may
            // remove themselves from their own vector during update.
            elements = this.game.objects.elements();

            while(elements.hasMoreElements()) {
               object = (GameObject)elements.nextElement();
               if(object != null) {
                  object.update();
               }
            }

            elements = this.game.fallingItems.elements();

            while(elements.hasMoreElements()) {
               object = (GameObject)elements.nextElement();
               if(object != null) {
                  object.update();
               }
            }

            elements = this.game.bonuses.elements();

            while(elements.hasMoreElements()) {
               object = (GameObject)elements.nextElement();
               if(object != null) {
                  object.update();
               }
            }

            // powerUpTimer counts while powerUpChanged is set. At 10 both are reset and multiBall
            // is cleared, so a multiBall catch lasts about 10 runs.
            if(this.game.powerUpChanged) {
               ++this.game.powerUpTimer;
            }

            if(this.game.powerUpTimer >= 10) {
               this.game.powerUpTimer = 0;
               this.game.powerUpChanged = false;
               if(this.game.multiBall) {
                  this.game.multiBall = false;
               }
            }

            // animStep advances every 4 frames and cycles 0 to 3, while blinkState flips every 20
            // frames between 0 and 1.
            if(this.game.frameCounter % 4 == 0) {
               ++this.game.animStep;
            }

            if(this.game.animStep >= 4) {
               this.game.animStep = 0;
            }

            if(this.game.frameCounter % 20 == 0) {
               ++this.game.blinkState;
            }

            if(this.game.blinkState >= 2) {
               this.game.blinkState = 0;
            }

            // brickTick wraps at 100, and the trap animations move only when it is a multiple of
            // 10, so on every tenth run.
            ++this.game.brickTick;
            if(this.game.brickTick >= 100) {
               this.game.brickTick = 0;
            }

            // progress 11 runs only the trap A animation, while 22 and 43 run B and then A.
            if(this.game.progress == 11) {
               this.animateTrapsA();
            }

            if(this.game.progress == 43 || this.game.progress == 22) {
               this.animateTrapsB();
               this.animateTrapsA();
            }

            // every 150 ticks nudge all enemies left or right at random
            ++this.moveCounter;
            if(this.moveCounter > 150) {
               this.moveCounter = 0;
               // A direction of 0 lowers every enemy's velocityX by one, and any other value
               // raises it by one. velocityY is kept.
               int direction = this.game.roll(1);

               for(i = 0; i < this.game.enemyCount; ++i) {
                  if(direction == 0) {
                     this.game.enemies[i].setSpeed(this.game.enemies[i].velocityX - 1, this.game.enemies[i].velocityY);
                  } else {
                     this.game.enemies[i].setSpeed(this.game.enemies[i].velocityX + 1, this.game.enemies[i].velocityY);
                  }
               }
            }

            this.game.paddle.update();

            for(i = 0; i < this.game.enemyCount; ++i) {
               this.game.enemies[i].update();
            }

            // A lost ball is handled once per flag. Lives drop by one, and if any remain,
            // enemies[0] is reset at its own positionX/positionY. At zero lives gameOver is set,
            // which halts the update branch on later runs.
            if(this.game.loseBall) {
               this.game.loseBall = false;
               --this.game.lives;
               if(this.game.lives > 0) {
                  this.game.enemies[0].reset(this.game.enemies[0].positionX, this.game.enemies[0].positionY, false);
               } else {
                  this.game.gameOver = true;
               }
            }
         }
      }

      this.game.repaint();
   }

   /**
    * Moves every brick of value 24 in columns colFrom to colTo down one row per step, then back
    * up. The rowLow..rowTop window slides along with the bricks. Starting from 8/1, two down steps
    * move bricks while rowLow is 1 and 2, leaving the window at 10/3. The next step makes no
    * downward move, sets topShifting and moves the bricks up. The step after moves them up again
    * and resets the window to 8/1, for a net trip of two rows down and two back.
    */
   private void animateTrapsA() {
      if(this.game.brickTick % 10 == 0) {
         if(!this.game.topShifting) {
            int row;
            int col;
            // Scanning from rowTop downward means a brick just moved into row+1 is not met again
            // in the same pass.
            for(row = this.game.rowTop; row >= this.game.rowLow; --row) {
               for(col = this.game.colFrom; col <= this.game.colTo; ++col) {
                  if(GameCanvas.bricks[col][row] == 24 && this.game.rowLow < 3) {
                     GameCanvas.bricks[col][row] = 0;
                     GameCanvas.bricks[col][row + 1] = 24;
                  }
               }
            }

            if(this.game.rowTop < 10) {
               ++this.game.rowTop;
               ++this.game.rowLow;
            } else {
               this.game.topShifting = true;
            }
         }

         if(this.game.topShifting) {
            int row;
            int col;
            // Scanning from rowLow upward means a brick just moved into row-1 is not met again in
            // the same pass.
            for(row = this.game.rowLow; row <= this.game.rowTop; ++row) {
               for(col = this.game.colFrom; col <= this.game.colTo; ++col) {
                  if(GameCanvas.bricks[col][row] == 24) {
                     GameCanvas.bricks[col][row] = 0;
                     GameCanvas.bricks[col][row - 1] = 24;
                  }
               }
            }

            if(this.game.rowLow > 2) {
               --this.game.rowTop;
               --this.game.rowLow;
               return;
            }

            this.game.topShifting = false;
            this.game.rowTop = 8;
            this.game.rowLow = 1;
            return;
         }
      }

   }

   /**
    * Same bounce as animateTrapsA, for bricks of value 54, using the B window fields and
    * bottomShifting.
    */
   private void animateTrapsB() {
      if(this.game.brickTick % 10 == 0) {
         int row;
         int col;
         if(!this.game.bottomShifting) {
            for(row = this.game.rowTopB; row >= this.game.rowLowB; --row) {
               for(col = this.game.colFromB; col <= this.game.colToB; ++col) {
                  if(GameCanvas.bricks[col][row] == 54 && this.game.rowLowB < 3) {
                     GameCanvas.bricks[col][row] = 0;
                     GameCanvas.bricks[col][row + 1] = 54;
                  }
               }
            }

            if(this.game.rowTopB < 10) {
               ++this.game.rowTopB;
               ++this.game.rowLowB;
            } else {
               this.game.bottomShifting = true;
            }
         }

         if(this.game.bottomShifting) {
            for(row = this.game.rowLowB; row <= this.game.rowTopB; ++row) {
               for(col = this.game.colFromB; col <= this.game.colToB; ++col) {
                  if(GameCanvas.bricks[col][row] == 54) {
                     GameCanvas.bricks[col][row] = 0;
                     GameCanvas.bricks[col][row - 1] = 54;
                  }
               }
            }

            if(this.game.rowLowB > 2) {
               --this.game.rowTopB;
               --this.game.rowLowB;
               return;
            }

            this.game.bottomShifting = false;
            this.game.rowTopB = 8;
            this.game.rowLowB = 1;
            return;
         }
      }

   }
}
