/*
 * Animates one item on the board. Depending on its fields, the item is a brick that collapses over
 * three frames, a spot that grows through three stages, a power-up that falls and can be caught by
 * the paddle, or a bonus tile that expires after a time. GameTimerTask calls update on every
 * element of the GameCanvas vectors objects, fallingItems and bonuses. update advances this
 * object's counters, changes shared GameCanvas flags, and removes the object from those vectors
 * when it is finished. paint chooses a drawing path from spriteId, animFrame, growth and kind, and
 * may change spriteId, points and the game score as it draws.
 */
import javax.microedition.lcdui.Graphics;

public final class GameObject  {
   private GameCanvas game;
   public int x;
   public int y;
   /**
    * animFrame counts updates for the collapse animation; paint draws frames 0, 1 and 2 with
    * shrinking clips.
    */
   public int animFrame;
   /**
    * spriteId indexes game.sprites. Some values are also read as markers: 2 selects the growth
    * animation, and 23, 24 and 54 are replaced by paint.
    */
   public int spriteId;
   /**
    * Only moving objects fall, are tested against the paddle and draw a power-up image by kind.
    */
   public boolean moving;
   /**
    * growth advances only while game.growing is set, and paintGrowth maps it to three image
    * stages.
    */
   public int growth;
   public int blinkPhase;
   /**
    * points times 100 is the floating score text, so 1 shows "100" and 5 shows "500".
    */
   public int points;
   public int lifeTimer;
   public int tileCol;
   public int tileRow;
   /**
    * kind selects the power-up effect on a catch, and the falling image, for values 7 to 11.
    */
   public int kind;

   public GameObject(GameCanvas game, int x, int y, int animFrame) {
      this.game = game;
      this.x = x;
      this.y = y;
      this.animFrame = animFrame;
   }

   public final void update() {
      // An object is removed from objects once animFrame reaches 3, after frames 0, 1 and 2 have
      // been painted. Sprite 2 is exempt because its removal depends on growth instead.
      ++this.animFrame;
      if(this.animFrame >= 3 && this.spriteId != 2) {
         this.game.objects.removeElement(this);
         this.animFrame = 0;
      }

      // lifeTimer counts only while game.timerRunning is set. On the 101st counted update it
      // exceeds 100, the tile at tileCol/tileRow is cleared and the object leaves bonuses.
      if(this.game.timerRunning) {
         ++this.lifeTimer;
      }

      if(this.lifeTimer > 100) {
         this.game.clearTile(this.tileCol, this.tileRow);
         this.lifeTimer = 0;
         this.game.bonuses.removeElement(this);
      }

      // blinkPhase alternates 0, 1, 0, 1 on each update, and paint uses it to swap the two kind 9
      // images.
      ++this.blinkPhase;
      if(this.blinkPhase >= 2) {
         this.blinkPhase = 0;
      }

      if(this.game.growing) {
         ++this.growth;
      }

      // At growth 9 the value is held at 9, so paintGrowth draws nothing. The object leaves
      // objects and, if respawnEnabled is set, asks the game to respawn at respawnX/respawnY.
      if(this.growth >= 9) {
         this.game.objects.removeElement(this);
         this.growth = 9;
         if(this.game.respawnEnabled) {
            this.game.respawnAt(this.game.respawnX, this.game.respawnY);
         }
      }

      // Objects that are not moving stop here, so only falling items move or collect power-ups.
      if(!this.moving) {
         return;
      }

      // Items fall 3 pixels per update. A 10x10 box at x,y is tested against the paddle rectangle,
      // and any nonzero result counts as a catch.
      this.y += 3;
      // falling item caught by the paddle
      if(GameCanvas.checkCollision(this.x, this.y, 10, 10, this.game.paddle.x, this.game.paddle.y, this.game.paddle.width, this.game.paddle.height) != 0) {
         // Kinds 7, 8, 10 and 11 each clear the other three of wideMode, stickyMode, narrowMode
         // and multiBall and set their own, so exactly one of the four is left set after such a
         // catch. Width becomes 25 for narrow and 54 for wide, and powerUpChanged starts the timer
         // in GameTimerTask that clears multiBall after 10 ticks.
         switch(this.kind) {
            case 7:
               this.game.wideMode = false;
               this.game.stickyMode = false;
               this.game.multiBall = false;
               this.game.narrowMode = true;
               this.game.paddle.width = 25;
               this.game.powerUpChanged = true;
               this.game.fallingItems.removeElement(this);
               break;
            case 8:
               this.game.wideMode = false;
               this.game.narrowMode = false;
               this.game.multiBall = false;
               this.game.stickyMode = true;
               this.game.powerUpChanged = true;
               this.game.fallingItems.removeElement(this);
               break;
            case 9:
               // Kind 9 advances progress, sets frozen, which stops GameTimerTask from running any
               // further game updates, and marks the first enemyCount enemies as not alive.
               ++this.game.progress;
               this.game.frozen = true;

               for(int i = 0; i < this.game.enemyCount; ++i) {
                  this.game.enemies[i].alive = false;
               }

               this.game.fallingItems.removeElement(this);
               break;
            case 10:
               this.game.stickyMode = false;
               this.game.narrowMode = false;
               this.game.multiBall = false;
               this.game.wideMode = true;
               this.game.paddle.width = 54;
               this.game.powerUpChanged = true;
               this.game.fallingItems.removeElement(this);
               break;
            case 11:
               this.game.wideMode = false;
               this.game.stickyMode = false;
               this.game.narrowMode = false;
               ++this.game.lives;
               this.game.multiBall = true;
               this.game.powerUpChanged = true;
               this.game.fallingItems.removeElement(this);
               break;
            default:
               break;
         }
      }

      // Items that reach 26 pixels above the bottom of the canvas are removed, whether or not they
      // were caught. For an item already removed by a catch, Vector.removeElement just returns
      // false.
      if(this.y >= this.game.canvasHeight - 26) {
         this.game.fallingItems.removeElement(this);
      }

   }

   public final void paint(Graphics graphics) {
      // This branch handles every spriteId except 0 and the listed ids, and only while hideSprites
      // is false. Sprites 24 and 54 are converted on their first paint: 24 becomes 1 and adds 100
      // to the score with points 1, and 54 becomes 20 and adds 500 with points 5. Because the id
      // changes, each award happens once.
      if(this.spriteId != 0 && !this.game.hideSprites && this.spriteId != 17 && this.spriteId != 14 && this.spriteId != 23 && this.spriteId != 25 && this.spriteId != 2 && this.spriteId != 53 && this.spriteId != 41 && this.spriteId != 55 && this.spriteId != 56 && this.spriteId != 20 && this.spriteId != 21 && this.spriteId != 22 && this.spriteId != 34 && this.spriteId != 36 && this.spriteId != 35 && this.spriteId != 47) {
         if(this.spriteId == 24) {
            this.spriteId = 1;
            this.points = 1;
            this.game.score += 100;
         } else if(this.spriteId == 54) {
            this.spriteId = 20;
            this.points = 5;
            this.game.score += 500;
         }

         // Frames 0 to 2 shrink the clip: 18x13, then 16x11, then 12x9. This makes the block look
         // like it is collapsing. The clip is reset to the full canvas so later drawing is not cut
         // off.
         if(this.animFrame == 0) {
            graphics.setClip(this.x + 2, this.y + 2, 18, 13);
            graphics.drawImage(this.game.sprites[this.spriteId], this.x + 2, this.y + 2, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
         } else if(this.animFrame == 1) {
            graphics.setClip(this.x + 3, this.y + 3, 16, 11);
            graphics.drawImage(this.game.sprites[this.spriteId], this.x + 2, this.y + 2, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
         } else {
            graphics.setClip(this.x + 5, this.y + 4, 12, 9);
            graphics.drawImage(this.game.sprites[this.spriteId], this.x + 5, this.y + 4, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
         }
      } else if(this.spriteId == 25 && (this.game.levelId == 1 || this.game.levelId == 6 || this.game.levelId == 5)) {
         if(this.animFrame == 0) {
            graphics.setClip(this.x + 2, this.y + 2, 18, 13);
            graphics.drawImage(this.game.sprites[this.spriteId], this.x + 2, this.y + 2, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
         } else if(this.animFrame == 1) {
            graphics.setClip(this.x + 3, this.y + 3, 16, 11);
            graphics.drawImage(this.game.sprites[this.spriteId], this.x + 2, this.y + 2, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
         } else {
            graphics.setClip(this.x + 5, this.y + 4, 12, 9);
            graphics.drawImage(this.game.sprites[this.spriteId], this.x + 5, this.y + 4, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
         }
      } else if(this.spriteId == 34 && this.game.levelId == 2 || this.spriteId == 35 && this.game.levelId == 4 || this.spriteId == 36 && this.game.levelId == 4) {
         if(this.animFrame == 0) {
            graphics.setClip(this.x + 2, this.y + 2, 18, 13);
            graphics.drawImage(this.game.sprites[this.spriteId], this.x + 2, this.y + 2, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
         } else if(this.animFrame == 1) {
            graphics.setClip(this.x + 3, this.y + 3, 16, 11);
            graphics.drawImage(this.game.sprites[this.spriteId], this.x + 2, this.y + 2, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
         } else {
            graphics.setClip(this.x + 5, this.y + 4, 12, 9);
            graphics.drawImage(this.game.sprites[this.spriteId], this.x + 5, this.y + 4, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
         }
      } else if(this.spriteId == 23) {
         // Sprite 23 is permanently replaced by spriteWhenOff or spriteWhenOn according to
         // blinkState, so on later paints the new id picks its branch. A replacement of 14 is not
         // drawn this time.
         if(this.game.blinkState == 0) {
            this.spriteId = this.game.spriteWhenOff;
         } else {
            this.spriteId = this.game.spriteWhenOn;
         }

         if(this.spriteId != 14) {
            if(this.animFrame == 0) {
               graphics.setClip(this.x + 2, this.y + 2, 18, 13);
               graphics.drawImage(this.game.sprites[this.spriteId], this.x + 2, this.y + 2, Graphics.TOP | Graphics.LEFT);
               graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
            } else if(this.animFrame == 1) {
               graphics.setClip(this.x + 3, this.y + 3, 16, 11);
               graphics.drawImage(this.game.sprites[this.spriteId], this.x + 2, this.y + 2, Graphics.TOP | Graphics.LEFT);
               graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
            } else {
               graphics.setClip(this.x + 5, this.y + 4, 12, 9);
               graphics.drawImage(this.game.sprites[this.spriteId], this.x + 5, this.y + 4, Graphics.TOP | Graphics.LEFT);
               graphics.setClip(0, 0, this.game.canvasWidth, this.game.canvasHeight);
            }
         }
      } else if(this.spriteId == 2) {
         // Sprite 2 is drawn from growth, not animFrame.
         this.paintGrowth(graphics, this.x, this.y);
      }

      // The floating text rises from y-5 on frame 0 to y-11 afterwards. It is drawn in black
      // offset by one pixel, then in white on top, to give a drop shadow. When there are no
      // points, game.message is shown the same way, but only while messageTimer is negative.
      if(!this.moving && this.points > 0) {
         if(this.animFrame == 0) {
            graphics.setColor(0, 0, 0);
            graphics.drawString(Integer.toString(this.points * 100), this.x + 1, this.y - 5 + 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(255, 255, 255);
            graphics.drawString(Integer.toString(this.points * 100), this.x, this.y - 5, Graphics.TOP | Graphics.LEFT);
         } else if(this.animFrame == 1) {
            graphics.setColor(0, 0, 0);
            graphics.drawString(Integer.toString(this.points * 100), this.x + 1, this.y - 11 + 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(255, 255, 255);
            graphics.drawString(Integer.toString(this.points * 100), this.x, this.y - 11, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.setColor(0, 0, 0);
            graphics.drawString(Integer.toString(this.points * 100), this.x + 1, this.y - 11 + 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(255, 255, 255);
            graphics.drawString(Integer.toString(this.points * 100), this.x, this.y - 11, Graphics.TOP | Graphics.LEFT);
         }
      } else if(this.game.messageTimer < 0) {
         if(this.animFrame == 0) {
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.game.message, this.x + 1, this.y - 5 + 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.game.message, this.x, this.y - 5, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.game.message, this.x + 1, this.y - 11 + 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.game.message, this.x, this.y - 11, Graphics.TOP | Graphics.LEFT);
         }
      }

      if(this.moving) {
         // Falling items draw one image per kind at x,y, with kind 9 alternating between image9a
         // and image9b by blinkPhase. Any other kind draws nothing.
         switch(this.kind) {
            case 7:
               graphics.drawImage(this.game.image7, this.x, this.y, Graphics.TOP | Graphics.LEFT);
               return;
            case 8:
               graphics.drawImage(this.game.image8, this.x, this.y, Graphics.TOP | Graphics.LEFT);
               return;
            case 9:
               if(this.blinkPhase == 0) {
                  graphics.drawImage(this.game.image9a, this.x, this.y, Graphics.TOP | Graphics.LEFT);
                  return;
               }

               graphics.drawImage(this.game.image9b, this.x, this.y, Graphics.TOP | Graphics.LEFT);
               return;
            case 10:
               graphics.drawImage(this.game.image10, this.x, this.y, Graphics.TOP | Graphics.LEFT);
               return;
            case 11:
               graphics.drawImage(this.game.image11, this.x, this.y, Graphics.TOP | Graphics.LEFT);
            default:
               return;
         }
      }

   }

   /**
    * growth 0 to 1 draws growImage1 at the given point, 2 to 5 draws growImage2 shifted 8 pixels
    * up and left, and 6 to 8 draws growImage3 shifted 12 pixels. Any other value draws nothing.
    */
   private void paintGrowth(Graphics graphics, int drawX, int drawY) {
      if(this.growth >= 0 && this.growth < 2) {
         graphics.drawImage(this.game.growImage1, drawX, drawY, Graphics.TOP | Graphics.LEFT);
      } else if(this.growth >= 2 && this.growth < 6) {
         graphics.drawImage(this.game.growImage2, drawX - 8, drawY - 8, Graphics.TOP | Graphics.LEFT);
      } else if(this.growth >= 6 && this.growth < 9) {
         graphics.drawImage(this.game.growImage3, drawX - 12, drawY - 12, Graphics.TOP | Graphics.LEFT);
      }

   }
}
