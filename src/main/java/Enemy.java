/**
 * Moves a small box around a GameCanvas. The four STATE_ values give its diagonal heading, and
 * velocityX and velocityY hold unsigned step sizes. After reset places it and sets its limits,
 * update runs each tick. While alive, update steps along the heading, bounces off the side walls
 * and the minY ceiling, tests the eight paddle strips and then calls level.checkBricks. While not
 * alive, it rides on the paddle or advances the level's wait counter. bounceOffBrick turns the
 * heading for a brick hit, setSpeed clamps each paddle speed, and falling past maxY calls kill,
 * which hides the box and calls level.loseBall.
 */
public final class Enemy {

   /**
    * X grows rightward and Y downward, since the BOTTOM states add velocityY and the TOP states
    * subtract it.
    */
   final static int STATE_TOPRIGHT = 1;
   final static int STATE_TOPLEFT = 2;
   final static int STATE_BOTTOMLEFT = 3;
   final static int STATE_BOTTOMRIGHT = 4;
   /**
    * Shared game state this object reads and writes: screen size, paddle, wait flag and counter,
    * the hit brick's rectangle and grid cell, and the two paddle hit flags.
    */
   private GameCanvas level;
   /**
    * Top-left corner in pixels; the box spans width by height from here, so its right edge is
    * positionX + width.
    */
   public int positionX;
   public int positionY;
   public int width = 6;
   public int height = 6;
   /**
    * Each of the four STATE_ values names one direction pair. move, update and bounceOffBrick switch
    * on them, so a new value would also need a case in each switch.
    */
   public int state = STATE_TOPRIGHT;
   /**
    * Kept as magnitudes: the heading in state supplies the sign, so move and update add or
    * subtract them as they are.
    */
   public int velocityX;
   public int velocityY;
   /**
    * Ceiling and kill line for update, set by reset to 24 and screenHeight - 27; with a 240-pixel
    * screen the box dies once positionY exceeds 213.
    */
   public int minY;
   public int maxY;
   /**
    * alive selects the moving branch of update; visible is cleared by kill and set again by reset.
    */
   public boolean alive;
   public boolean visible;
   public boolean grounded;
   public boolean jumped;

   public Enemy(GameCanvas level) {
      this.level = level;
   }

   /**
    * Restores every per-life value: speed 4 on both axes, heading top-right, and limits computed
    * from the current level.screenHeight, which must already hold the screen size when this runs.
    */
   public final void reset(int x, int y, boolean moving) {
      positionX = x;
      positionY = y;
      velocityX = 4;
      velocityY = 4;
      // A ball reset with moving false starts on the paddle and does not move until alive is set.
      alive = moving;
      state = STATE_TOPRIGHT;
      minY = 24;
      maxY = level.screenHeight - 27;
      grounded = false;
      jumped = false;
      visible = true;
   }

   /**
    * Steps one tick inside the whole screen, with no alive test, no paddle or brick checks and no
    * kill. Side walls and the top edge clamp the position and mirror the heading, while passing
    * the bottom edge only switches to the matching TOP state without clamping Y.
    */
   public final void move() {
      switch (state) {
         case STATE_BOTTOMLEFT:
            // moving bottom-left
            positionX -= velocityX;
            // A wall hit clamps X and changes state, but the Y step below still runs under this
            // case; the new heading takes effect on the next call.
            if (positionX < 0) {
               positionX = 0;
               state = STATE_BOTTOMRIGHT;
            }
            positionY += velocityY;
            // Compares the top-left Y with screenHeight - height, i.e. the box's bottom with the
            // screen's bottom. If a wall and the floor are both reached in one tick, this later
            // check overwrites the wall's state change, and the next tick's X step meets the wall
            // again and turns it.
            if (positionY > level.screenHeight - height) {
               state = STATE_TOPLEFT;
               return;
            }
            break;

         case STATE_BOTTOMRIGHT:
            // moving bottom-right
            positionX += velocityX;
            if (positionX + width > level.screenWidth) {
               positionX = level.screenWidth - width;
               state = STATE_BOTTOMLEFT;
            }
            positionY += velocityY;
            if (positionY > level.screenHeight - height) {
               state = STATE_TOPRIGHT;
            }
            return;

         case STATE_TOPLEFT:
            // moving top-left
            positionX -= velocityX;
            if (positionX < 0) {
               positionX = 0;
               state = STATE_TOPRIGHT;
            }
            positionY -= velocityY;
            // The top edge here is 0, whereas update stops at minY.
            if (positionY < 0) {
               positionY = 0;
               state = STATE_BOTTOMLEFT;
               return;
            }
            break;

         case STATE_TOPRIGHT:
            // moving top-right
            positionX += velocityX;
            if (positionX + width > level.screenWidth) {
               positionX = level.screenWidth - width;
               state = STATE_TOPLEFT;
            }
            positionY -= velocityY;
            if (positionY < 0) {
               positionY = 0;
               state = STATE_BOTTOMRIGHT;
               return;
            }
            break;

         // An unknown state leaves the box where it is.
         default:
            return;
      }
   }

   /**
    * Runs once per tick. When alive, it moves the box, then handles the paddle, then calls
    * level.checkBricks, so brick handling sees the position the paddle step already adjusted. When
    * not alive, it either advances level.waitCounter while level.waiting or pins the box on top of
    * the paddle.
    */
   public final void update() {
      if (alive) {

         // Same stepping as move, but the ceiling is minY and the floor is the kill line maxY; an
         // unknown state skips movement and still runs the collision checks.
         switch (state) {
            case STATE_BOTTOMLEFT:
               // moving bottom-left
               positionX -= velocityX;
               if (positionX < 0) {
                  positionX = 0;
                  state = STATE_BOTTOMRIGHT;
               }
               positionY += velocityY;
               // Crossing maxY calls kill without leaving the method, so this tick still runs
               // checkCollisions and checkBricks with alive already false.
               if (positionY > maxY) {
                  kill();
               }
               break;

            case STATE_BOTTOMRIGHT:
               // moving bottom-right
               positionX += velocityX;
               if (positionX + width > level.screenWidth) {
                  positionX = level.screenWidth - width;
                  state = STATE_BOTTOMLEFT;
               }
               positionY += velocityY;
               if (positionY > maxY) {
                  kill();
               }
               break;

            case STATE_TOPLEFT:
               // moving top-left
               positionX -= velocityX;
               if (positionX < 0) {
                  positionX = 0;
                  state = STATE_TOPRIGHT;
               }
               positionY -= velocityY;
               // Clamping to minY rather than 0 keeps the box out of the top 24 pixels after
               // reset.
               if (positionY < minY) {
                  positionY = minY;
                  state = STATE_BOTTOMLEFT;
               }
               break;

            case STATE_TOPRIGHT:
               // moving top-right
               positionX += velocityX;
               if (positionX + width > level.screenWidth) {
                  positionX = level.screenWidth - width;
                  state = STATE_TOPLEFT;
               }
               positionY -= velocityY;
               if (positionY < minY) {
                  positionY = minY;
                  state = STATE_BOTTOMRIGHT;
               }
               break;
         }

         checkCollisions();

         level.checkBricks();
      } else {
         if (level.waiting) {
            level.waitCounter++;
         } else {
            // Centres the box on the paddle and rests its bottom on the paddle's top: with
            // paddle.x 40, paddle.width 32 and width 6, X = 40 + 16 - 3 = 53.
            positionX = level.paddle.x + level.paddle.width / 2 - width / 2;
            positionY = level.paddle.y - height;
         }
      }

      // Runs on every call, alive or not. After 15 waiting calls the counter reaches 15, waiting
      // is cleared and the counter restarts at 0, so the next non-alive call snaps the box to the
      // paddle.
      if (level.waitCounter >= 15) {
         level.waiting = false;
         level.waitCounter = 0;
      }
   }

   // bounces off the brick at level.brickColumn / level.brickRow; direction is the hit code
   public final void bounceOffBrick(byte direction) {
      // Codes 5 and 6 also read the four cells around level.brickColumn and level.brickRow in
      // GameCanvas.bricks, where nonzero means a brick is there, so column ± 1 and row ± 1 must be
      // valid indexes.
      switch (state) {
         // Falling left: code 1 turns to BOTTOMRIGHT, because its state test names states other
         // than the current one. Code 2 bounces up to TOPLEFT and code 3 turns right. Code 4 only
         // moves X, as neither of its state tests matches.
         case STATE_BOTTOMLEFT:
            if (direction == 1) {
               positionY = level.brickY + level.brickHeight;
               if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                  state = STATE_BOTTOMLEFT;
               } else {
                  state = STATE_BOTTOMRIGHT;
               }
            }
            // With bricks on both sides, an empty cell below plus a filled cell below-left lifts
            // the box above the brick heading TOPLEFT; otherwise it is pushed right heading
            // BOTTOMRIGHT. The other two layouts only move it below the brick and keep BOTTOMLEFT.
            if (direction == 6) {
               if (GameCanvas.bricks[level.brickColumn - 1][level.brickRow] != 0 && GameCanvas.bricks[level.brickColumn + 1][level.brickRow] != 0) {
                  if (GameCanvas.bricks[level.brickColumn][level.brickRow + 1] == 0 && GameCanvas.bricks[level.brickColumn - 1][level.brickRow + 1] != 0) {
                     positionY = level.brickY - height;
                     if (state == STATE_BOTTOMRIGHT) {
                        state = STATE_TOPRIGHT;
                     } else {
                        state = STATE_TOPLEFT;
                     }
                  } else {
                     positionX = level.brickX + level.brickWidth;
                     if (state == STATE_BOTTOMLEFT) {
                        state = STATE_BOTTOMRIGHT;
                     } else if (state == STATE_TOPLEFT) {
                        state = STATE_TOPRIGHT;
                     }
                  }
               } else if (GameCanvas.bricks[level.brickColumn][level.brickRow - 1] != 0 && GameCanvas.bricks[level.brickColumn][level.brickRow + 1] != 0) {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               } else {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               }
            }
            // A brick on both sides, or only on the right, pushes the box right heading
            // BOTTOMRIGHT; any other layout puts it below the brick and keeps BOTTOMLEFT.
            if (direction == 5) {
               if (GameCanvas.bricks[level.brickColumn - 1][level.brickRow] != 0 && GameCanvas.bricks[level.brickColumn + 1][level.brickRow] != 0) {
                  positionX = level.brickX + level.brickWidth;
                  if (state == STATE_BOTTOMLEFT) {
                     state = STATE_BOTTOMRIGHT;
                  } else if (state == STATE_TOPLEFT) {
                     state = STATE_TOPRIGHT;
                  }
               } else if (GameCanvas.bricks[level.brickColumn][level.brickRow - 1] != 0 && GameCanvas.bricks[level.brickColumn][level.brickRow + 1] != 0) {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               } else if (GameCanvas.bricks[level.brickColumn - 1][level.brickRow] == 0 && GameCanvas.bricks[level.brickColumn + 1][level.brickRow] != 0) {
                  positionX = level.brickX + level.brickWidth;
                  if (state == STATE_BOTTOMLEFT) {
                     state = STATE_BOTTOMRIGHT;
                  } else if (state == STATE_TOPLEFT) {
                     state = STATE_TOPRIGHT;
                  }
               } else {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               }
            }
            if (direction == 2) {
               positionY = level.brickY - height;
               if (state == STATE_BOTTOMRIGHT) {
                  state = STATE_TOPRIGHT;
               } else {
                  state = STATE_TOPLEFT;
               }
            }
            if (direction == 4) {
               positionX = level.brickX - width;
               if (state == STATE_BOTTOMRIGHT) {
                  state = STATE_BOTTOMLEFT;
               } else if (state == STATE_TOPRIGHT) {
                  state = STATE_TOPLEFT;
               }
            }
            if (direction == 3) {
               positionX = level.brickX + level.brickWidth;
               if (state == STATE_BOTTOMLEFT) {
                  state = STATE_BOTTOMRIGHT;
               } else if (state == STATE_TOPLEFT) {
                  state = STATE_TOPRIGHT;
               }
            }
            break;

         // Falling right: codes 1, 5 and 6 mostly push the box below the brick heading BOTTOMLEFT.
         // Code 2 lifts it heading TOPRIGHT and code 4 moves it left heading BOTTOMLEFT. Code 3
         // moves X only.
         case STATE_BOTTOMRIGHT:
            if (direction == 1) {
               positionY = level.brickY + level.brickHeight;
               if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                  state = STATE_BOTTOMLEFT;
               } else {
                  state = STATE_BOTTOMRIGHT;
               }
            }
            if (direction == 6) {
               // Bricks on both sides, with an empty cell above and a filled cell above-left, lift
               // the box above the brick heading TOPRIGHT; this case reads row - 1 where the
               // falling-left case reads row + 1.
               if (GameCanvas.bricks[level.brickColumn - 1][level.brickRow] != 0 && GameCanvas.bricks[level.brickColumn + 1][level.brickRow] != 0) {
                  if (GameCanvas.bricks[level.brickColumn][level.brickRow - 1] == 0 && GameCanvas.bricks[level.brickColumn - 1][level.brickRow - 1] != 0) {
                     positionY = level.brickY - height;
                     if (state == STATE_BOTTOMRIGHT) {
                        state = STATE_TOPRIGHT;
                     } else {
                        state = STATE_TOPLEFT;
                     }
                  } else {
                     positionY = level.brickY + level.brickHeight;
                     if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                        state = STATE_BOTTOMLEFT;
                     } else if (state == STATE_TOPRIGHT) {
                        state = STATE_BOTTOMRIGHT;
                     }
                  }
               } else if (GameCanvas.bricks[level.brickColumn][level.brickRow - 1] != 0 && GameCanvas.bricks[level.brickColumn][level.brickRow + 1] != 0) {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               } else {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               }
            }
            if (direction == 5) {
               // Bricks on both sides push the box left of the brick heading BOTTOMLEFT; every
               // other layout puts it below, still heading BOTTOMLEFT.
               if (GameCanvas.bricks[level.brickColumn - 1][level.brickRow] != 0 && GameCanvas.bricks[level.brickColumn + 1][level.brickRow] != 0) {
                  positionX = level.brickX - width;
                  if (state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_TOPLEFT;
                  }
               } else if (GameCanvas.bricks[level.brickColumn][level.brickRow - 1] != 0 && GameCanvas.bricks[level.brickColumn][level.brickRow + 1] != 0) {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               } else {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               }
            }
            if (direction == 2) {
               positionY = level.brickY - height;
               if (state == STATE_BOTTOMRIGHT) {
                  state = STATE_TOPRIGHT;
               } else if (state == STATE_TOPRIGHT) {
                  state = STATE_TOPLEFT;
               }
            }
            if (direction == 4) {
               positionX = level.brickX - width;
               if (state == STATE_BOTTOMRIGHT) {
                  state = STATE_BOTTOMLEFT;
               } else if (state == STATE_TOPRIGHT) {
                  state = STATE_TOPLEFT;
               }
            }
            if (direction == 3) {
               positionX = level.brickX + level.brickWidth;
               if (state == STATE_BOTTOMLEFT) {
                  state = STATE_BOTTOMRIGHT;
               } else if (state == STATE_TOPLEFT) {
                  state = STATE_TOPRIGHT;
               }
            }
            break;

         // Rising left has no branch for codes 2 and 4, so those leave position and heading as
         // they are. Code 1 drops the box below heading BOTTOMLEFT, and code 3 sends it right
         // heading TOPRIGHT.
         case STATE_TOPLEFT:
            if (direction == 1) {
               positionY = level.brickY + level.brickHeight;
               if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                  state = STATE_BOTTOMLEFT;
               } else if (state == STATE_TOPRIGHT) {
                  state = STATE_BOTTOMRIGHT;
               }
            }
            // Bricks on both sides push the box right heading TOPRIGHT; any other layout puts it
            // below heading BOTTOMLEFT.
            if (direction == 6) {
               if (GameCanvas.bricks[level.brickColumn - 1][level.brickRow] != 0 && GameCanvas.bricks[level.brickColumn + 1][level.brickRow] != 0) {
                  positionX = level.brickX + level.brickWidth;
                  if (state == STATE_BOTTOMLEFT) {
                     state = STATE_BOTTOMRIGHT;
                  } else if (state == STATE_TOPLEFT) {
                     state = STATE_TOPRIGHT;
                  }
               } else if (GameCanvas.bricks[level.brickColumn][level.brickRow - 1] != 0 && GameCanvas.bricks[level.brickColumn][level.brickRow + 1] != 0) {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               } else {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               }
            }
            // Mirrors the falling-left code 5: both sides filled, or only the right, push the box
            // right heading TOPRIGHT; otherwise it goes below heading BOTTOMLEFT.
            if (direction == 5) {
               if (GameCanvas.bricks[level.brickColumn - 1][level.brickRow] != 0 && GameCanvas.bricks[level.brickColumn + 1][level.brickRow] != 0) {
                  positionX = level.brickX + level.brickWidth;
                  if (state == STATE_BOTTOMLEFT) {
                     state = STATE_BOTTOMRIGHT;
                  } else if (state == STATE_TOPLEFT) {
                     state = STATE_TOPRIGHT;
                  }
               } else if (GameCanvas.bricks[level.brickColumn][level.brickRow - 1] != 0 && GameCanvas.bricks[level.brickColumn][level.brickRow + 1] != 0) {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               } else if (GameCanvas.bricks[level.brickColumn - 1][level.brickRow] == 0 && GameCanvas.bricks[level.brickColumn + 1][level.brickRow] != 0) {
                  positionX = level.brickX + level.brickWidth;
                  if (state == STATE_BOTTOMLEFT) {
                     state = STATE_BOTTOMRIGHT;
                  } else if (state == STATE_TOPLEFT) {
                     state = STATE_TOPRIGHT;
                  }
               } else {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               }
            }
            if (direction == 3) {
               positionX = level.brickX + level.brickWidth;
               if (state == STATE_BOTTOMLEFT) {
                  state = STATE_BOTTOMRIGHT;
               } else if (state == STATE_TOPLEFT) {
                  state = STATE_TOPRIGHT;
               }
            }
            break;

         // Rising right has no branch for code 2. Code 1 sends the box below heading BOTTOMRIGHT
         // and code 4 left heading TOPLEFT. Code 3 moves X only, since neither state test matches.
         case STATE_TOPRIGHT:
            if (direction == 1) {
               positionY = level.brickY + level.brickHeight;
               if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                  state = STATE_BOTTOMLEFT;
               } else if (state == STATE_TOPRIGHT) {
                  state = STATE_BOTTOMRIGHT;
               }
            }
            // Both sides filled, or only the right filled, put the box left of the brick heading
            // TOPLEFT; otherwise it goes below heading BOTTOMRIGHT.
            if (direction == 6) {
               if (GameCanvas.bricks[level.brickColumn - 1][level.brickRow] != 0 && GameCanvas.bricks[level.brickColumn + 1][level.brickRow] != 0) {
                  positionX = level.brickX - width;
                  if (state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_TOPLEFT;
                  }
               } else if (GameCanvas.bricks[level.brickColumn][level.brickRow - 1] != 0 && GameCanvas.bricks[level.brickColumn][level.brickRow + 1] != 0) {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               } else if (GameCanvas.bricks[level.brickColumn - 1][level.brickRow] == 0 && GameCanvas.bricks[level.brickColumn + 1][level.brickRow] != 0) {
                  positionX = level.brickX - width;
                  if (state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_TOPLEFT;
                  }
               } else {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               }
            }
            // Only the both-sides layout moves the box left; the rest fall back to below the brick
            // heading BOTTOMRIGHT.
            if (direction == 5) {
               if (GameCanvas.bricks[level.brickColumn - 1][level.brickRow] != 0 && GameCanvas.bricks[level.brickColumn + 1][level.brickRow] != 0) {
                  positionX = level.brickX - width;
                  if (state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_TOPLEFT;
                  }
               } else if (GameCanvas.bricks[level.brickColumn][level.brickRow - 1] != 0 && GameCanvas.bricks[level.brickColumn][level.brickRow + 1] != 0) {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               } else {
                  positionY = level.brickY + level.brickHeight;
                  if (state == STATE_TOPLEFT || state == STATE_BOTTOMRIGHT) {
                     state = STATE_BOTTOMLEFT;
                  } else if (state == STATE_TOPRIGHT) {
                     state = STATE_BOTTOMRIGHT;
                  }
               }
            }
            if (direction == 4) {
               positionX = level.brickX - width;
               if (state == STATE_BOTTOMRIGHT) {
                  state = STATE_BOTTOMLEFT;
               } else if (state == STATE_TOPRIGHT) {
                  state = STATE_TOPLEFT;
               }
            }
            if (direction == 3) {
               positionX = level.brickX + level.brickWidth;
               if (state == STATE_BOTTOMLEFT) {
                  state = STATE_BOTTOMRIGHT;
               } else if (state == STATE_TOPLEFT) {
                  state = STATE_TOPRIGHT;
               }
            }
            break;
      }
   }

   /**
    * Splits the paddle into eight strips and tests the box against each in turn. The end strips
    * force a heading away from the centre and raise a hit flag on the level, while the inner ones
    * keep more of the current heading and set a slower horizontal speed. The tests are not
    * else-linked, so a box overlapping two strips runs both branches, the later one winning, and
    * each branch's Y change feeds the tests after it.
    */
   private void checkCollisions() {
      // Integer strip starts: with paddle.x 40 and paddle.width 32 they are 40, 44, ..., 68, and
      // segmentWidth is 4.
      int segmentX0 = level.paddle.x + level.paddle.width * 0 / 8;
      int segmentX1 = level.paddle.x + level.paddle.width * 1 / 8;
      int segmentX2 = level.paddle.x + level.paddle.width * 2 / 8;
      int segmentX3 = level.paddle.x + level.paddle.width * 3 / 8;
      int segmentX4 = level.paddle.x + level.paddle.width * 4 / 8;
      int segmentX5 = level.paddle.x + level.paddle.width * 5 / 8;
      int segmentX6 = level.paddle.x + level.paddle.width * 6 / 8;
      int segmentX7 = level.paddle.x + level.paddle.width * 7 / 8;
      int segmentWidth = level.paddle.width / 8;

      byte collision;

      // The box rectangle is passed first, then the strip, each as x, y, width, height; any
      // nonzero result counts as a hit.
      collision = GameCanvas.checkCollision(
            positionX,
            positionY,
            width,
            height,
            segmentX0,
            level.paddle.y,
            segmentWidth,
            level.paddle.height);

      // The left end strip heads the box up-left whatever its state and sinks it half its height
      // into the paddle. It asks for (6, 7), which setSpeed clamps to 5 on both axes.
      if (collision != 0) {
         state = STATE_TOPLEFT;
         positionY = level.paddle.y - height / 2;
         level.hitPaddleLeft = true;
         setSpeed(6, 7);
      }

      collision = GameCanvas.checkCollision(
            positionX,
            positionY,
            width,
            height,
            segmentX1,
            level.paddle.y,
            segmentWidth,
            level.paddle.height);

      if (collision != 0) {
         // Inner-left strips flip BOTTOMRIGHT to TOPRIGHT and every other state to TOPLEFT, so a
         // rising right-moving box is turned left here.
         if (state == STATE_BOTTOMRIGHT) {
            state = STATE_TOPRIGHT;
         } else {
            state = STATE_TOPLEFT;
         }

         positionY = level.paddle.y - height;
         // Horizontal speed falls toward the centre, 5, then 4, then 3, while vertical stays at
         // the clamp value 5.
         setSpeed(5, 7);
      }

      collision = GameCanvas.checkCollision(
            positionX,
            positionY,
            width,
            height,
            segmentX2,
            level.paddle.y,
            segmentWidth,
            level.paddle.height);

      if (collision != 0) {
         if (state == STATE_BOTTOMRIGHT) {
            state = STATE_TOPRIGHT;
         } else {
            state = STATE_TOPLEFT;
         }

         positionY = level.paddle.y - height;
         setSpeed(4, 7);
      }

      collision = GameCanvas.checkCollision(
            positionX,
            positionY,
            width,
            height,
            segmentX3,
            level.paddle.y,
            segmentWidth,
            level.paddle.height);

      if (collision != 0) {
         if (state == STATE_BOTTOMRIGHT) {
            state = STATE_TOPRIGHT;
         } else {
            state = STATE_TOPLEFT;
         }

         positionY = level.paddle.y - height;
         setSpeed(3, 7);
      }

      collision = GameCanvas.checkCollision(
            positionX,
            positionY,
            width,
            height,
            segmentX4,
            level.paddle.y,
            segmentWidth,
            level.paddle.height);

      if (collision != 0) {
         // Right-half strips set the speed first and flip only the two falling states, so a box
         // already rising keeps its heading; speeds climb back to 4 and 5 toward the right end.
         setSpeed(3, 7);

         if (state == STATE_BOTTOMRIGHT) {
            state = STATE_TOPRIGHT;
         } else {
            if (state == STATE_BOTTOMLEFT) {
               state = STATE_TOPLEFT;
            }
         }
         positionY = level.paddle.y - height;
      }

      collision = GameCanvas.checkCollision(
            positionX,
            positionY,
            width,
            height,
            segmentX5,
            level.paddle.y,
            segmentWidth,
            level.paddle.height);

      if (collision != 0) {
         setSpeed(4, 7);

         if (state == STATE_BOTTOMRIGHT) {
            state = STATE_TOPRIGHT;
         } else {
            if (state == STATE_BOTTOMLEFT) {
               state = STATE_TOPLEFT;
            }
         }
         positionY = level.paddle.y - height;
      }

      collision = GameCanvas.checkCollision(
            positionX,
            positionY,
            width,
            height,
            segmentX6,
            level.paddle.y,
            segmentWidth,
            level.paddle.height);

      if (collision != 0) {
         setSpeed(5, 7);

         if (state == STATE_BOTTOMRIGHT) {
            state = STATE_TOPRIGHT;
         } else {
            if (state == STATE_BOTTOMLEFT) {
               state = STATE_TOPLEFT;
            }
         }
         positionY = level.paddle.y - height;
      }

      collision = GameCanvas.checkCollision(
            positionX,
            positionY,
            width,
            height,
            segmentX7,
            level.paddle.y,
            segmentWidth,
            level.paddle.height);

      // Mirrors the left end: heads up-right, raises hitPaddleRight and gets speed 5, 5 after
      // clamping.
      if (collision != 0) {
         level.hitPaddleRight = true;
         state = STATE_TOPRIGHT;
         positionY = level.paddle.y - height / 2;
         setSpeed(6, 7);
      }
   }

   /**
    * Hides and stops the box before notifying the level; from then on update keeps it on the
    * paddle or waiting until alive is set again, and visible stays false until reset.
    */
   private void kill() {
      visible = false;
      alive = false;
      level.loseBall();
   }

   /**
    * Clamps each component by magnitude: above 5 becomes 5 and below 2 becomes 2, so setSpeed(6,
    * 7) gives (5, 5) and setSpeed(0, 1) gives (2, 2). Either clamp turns a negative value
    * positive, while -3 passes unchanged, so callers pass magnitudes and state supplies the sign.
    */
   public final void setSpeed(int vx, int vy) {
      if (Math.abs(vx) > 5) {
         vx = 5;
      }

      if (Math.abs(vy) > 5) {
         vy = 5;
      }

      if (Math.abs(vx) < 2) {
         vx = 2;
      }

      if (Math.abs(vy) < 2) {
         vy = 2;
      }

      velocityX = vx;
      velocityY = vy;
   }
}
