/*
 * Drives one playable character through a round: a power-bar pose before launch, a spinning flight
 * moved by the inherited SpinMotion physics, and a short explosion sequence. Each update()
 * advances frameCounter and copies the inherited position into the Obstacle hit box and screen
 * coordinates. On frames divisible by 25 a spike-ball combo can start the explosion. paint() draws
 * by mode, and several paint branches set the next mode, so drawing also moves the state machine
 * forward. Particles are int arrays in the effects Vector, created by spawnEffect and moved and
 * drawn by drawEffects; launch() seeds the shared generator so replays repeat a run.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player2 extends SpinMotion {
   /**
    * Effect kind codes; spawnEffect and drawEffects compare effect[4] against the same literal
    * values, and a non-negative kind is an index into bodySprites instead.
    */
   public final int KIND_NONE = -1;
   public static final int KIND_SPIN = -5;
   public final int KIND_HIT = -2;
   public final int KIND_BURST = -3;
   public final int KIND_PUKE = -4;
   /**
    * Indices into bodySprites: 0 to 5 are copied from the game screen's sprites in loadSprites, 6
    * to 8 are loaded there separately.
    */
   public static final int spriteCuddles = 0;
   public static final int spriteGiggles = 1;
   public static final int spriteToothy = 2;
   public static final int spriteFlower = 3;
   public static final int spritePharynx = 4;
   public static final int spriteTongue = 5;
   public static final int spriteArm = 6;
   public final int spriteEar = 7;
   public final int spriteLeg = 8;
   /**
    * Index into level.items that is set to null when the explosion starts.
    */
   public int slot = -1;
   /**
    * Sprites 0 to 5 are drawn as scattered parts in STATE_BURST_C; any of the nine can be a
    * body-part effect.
    */
   public Sprite[] bodySprites = new Sprite[9];
   /**
    * One row per bodySprites entry 0 to 5: columns 0 and 1 are the current x and y, columns 2 and
    * 3 the start point; column 1 grows by one per STATE_BURST_C paint, so the trails lengthen.
    */
   public int[][] targets = new int[6][4];
   /**
    * update() reads these on the active character and compares them with its frameCounter, using a
    * 20-frame window.
    */
   public int lastHitFrame = -1;
   public int lastBounceFrame = -1;
   public boolean finished = false;
   /**
    * While either is set, update() skips physics until the active character is 20 frames past its
    * last hit and bounce.
    */
   public boolean stunned = false;
   public boolean dizzy = false;
   public int level = 0;
   public boolean shaking = false;
   /**
    * Item in level.items that bounceOff uses once the stun ends.
    */
   public int targetIndex = -1;
   /**
    * Moves forward in 20-frame steps; shaking is cleared whenever more than 20 frames have passed
    * since it, or the level is not ready.
    */
   public int sweepTimer = 0;
   public static final int STATE_NORMAL = 1;
   public static final int STATE_FLIGHT = 2;
   public static final int STATE_FLASH = 3;
   public static final int STATE_BURST_A = 4;
   public static final int STATE_BURST_B = 5;
   public static final int STATE_BURST_C = 6;
   /**
    * Selects the paint branch; the explosion runs STATE_FLASH, then BURST_A, BURST_B and BURST_C.
    */
   public int mode = STATE_NORMAL;
   public int frameCounter;
   public Vector effects = new Vector();
   public int[] position;
   /**
    * Fixed point with 8 fractional bits; the shown score is (rawScore >> 8) * 10, so 2560 shows as
    * 100.
    */
   public int rawScore = 0;
   public String name;
   public Sprite pukeSprite;
   public Sprite bodySprite;
   public Sprite headSprite;
   /**
    * Indexed by level, 0 to 3; each level has its own flight animation and hit box size.
    */
   public Sprite[] flyFrames = new Sprite[4];
   public Obstacle physics = new Obstacle();
   /**
    * Pairs of x and y offsets, one pair per frame number passed to placeSprite.
    */
   public int[] offsets;
   /**
    * Scratch reference to the effect being processed by drawEffects or clearBurstEffects.
    */
   public int[] currentEffect;
   /**
    * True only after the addScore call that changed level.
    */
   public boolean levelUp;
   public int lastFlashFrame = -1;
   /**
    * When set, flight painting also draws the beehive at targetSlot.
    */
   public boolean hasTarget = false;
   public int targetSlot = -1;
   public Image badgeImage;
   /**
    * Bar width is velocity * 65536 / ((385 * 65536) / barScale); with 103 the divisor is 244964,
    * so velocity 385 fills 103 pixels.
    */
   public int barScale = 103;

   /**
    * Needs menuCanvas.powerBar to be loaded already, because the badge width fixes the HUD x
    * position: the badge is centred, then shifted left by a third of the head width.
    */
   public Player2(String name, int[] offsets) {
      this.name = name;
      this.offsets = offsets;
      this.bodySprite = ResourceLoader.getSprite(name + ".kspr");
      this.headSprite = ResourceLoader.getSprite(name + "_head.kspr");
      this.pukeSprite = ResourceLoader.getSprite("puke.kspr");
      this.flyFrames[0] = ResourceLoader.loadBitmap(name + "_fly.psp", SpinFun.rotationFrames);
      this.flyFrames[1] = ResourceLoader.loadBitmap(name + "_fly2.psp", SpinFun.rotationFrames);
      this.flyFrames[2] = ResourceLoader.loadBitmap(name + "_fly3.psp", SpinFun.rotationFrames);
      this.flyFrames[3] = ResourceLoader.loadBitmap(name + "_fly4.psp", SpinFun.rotationFrames);
      this.badgeImage = SpinFun.menuCanvas.powerBar;
      this.position = new int[]{SpinFun.screenWidth / 2 - this.badgeImage.getWidth() / 2 - this.headSprite.width / 3, 15};
   }

   /**
    * gameScreen.sprites must be filled before this call, since its first six entries are shared
    * and not loaded here. Only the three character names shown load a sprite group; any other name
    * loads none.
    */
   public void loadSprites(String character) {
      for (int i = 0; i < 6; ++i) {
         this.bodySprites[i] = SpinFun.gameScreen.sprites[i];
      }

      if (character.equals("cuddles")) {
         ResourceLoader.loadSpriteGroup(2);
      }

      if (character.equals("giggles")) {
         ResourceLoader.loadSpriteGroup(3);
      }

      if (character.equals("toothy")) {
         ResourceLoader.loadSpriteGroup(4);
      }

      this.bodySprites[6] = ResourceLoader.getSprite("arm.kspr");
      this.bodySprites[7] = ResourceLoader.getSprite("ear.kspr");
      this.bodySprites[8] = ResourceLoader.getSprite("leg.kspr");
   }

   /**
    * Only the first launch, while launched is false, reseeds the shared generator; later launches
    * keep the seed and the frame count.
    */
   public void launch(int x, int y, int speed, int spin) {
      if (!super.launched) {
         int seed = SpinFun.random.nextInt();
         // Outside replays a fresh seed is stored in runSeed. The unlock flags are cleared and
         // then set again from seven SaveData keys, so each run starts from the saved state.
         if (SpinFun.gameScreen.gameState != SpinGameCanvas.MODE_REPLAY) {
            SpinFun.seededRandom.setSeed(seed);
            SpinFun.runSeed = seed;

            for(int i = 0; i < SpinFun.unlockedAtLaunch.length; ++i) {
               SpinFun.unlockedAtLaunch[i] = false;
            }

            if (SaveData.getInt("obstacle6") == 1) {
               SpinFun.unlockedAtLaunch[0] = true;
            }

            if (SaveData.getInt("obstacle0") == 1) {
               SpinFun.unlockedAtLaunch[1] = true;
            }

            if (SaveData.getInt("obstacle7") == 1) {
               SpinFun.unlockedAtLaunch[2] = true;
            }

            if (SaveData.getInt("obstacle2") == 1) {
               SpinFun.unlockedAtLaunch[3] = true;
            }

            if (SaveData.getInt("obstacle9") == 1) {
               SpinFun.unlockedAtLaunch[4] = true;
            }

            if (SaveData.getInt("obstacle8") == 1) {
               SpinFun.unlockedAtLaunch[5] = true;
            }

            if (SaveData.getInt("obstacle12") == 1) {
               SpinFun.unlockedAtLaunch[6] = true;
            }
         } else {
            // replays reuse the seed of the previous run
            SpinFun.seededRandom.setSeed(SpinFun.runSeed);
         }

         // Restarts frameCounter at 50; later launches keep counting from where it stands.
         this.frameCounter = 50;
      }

      // Each launch enters flight and resizes the hit box after super.launch, so it matches the
      // flight sprite for the current level.
      this.setMode(STATE_FLIGHT);
      super.launch(x, y, speed, spin);
      this.updateHitBox();
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   /**
    * Offsets are read at frame * 2, but the sprite image is frame / 4, so four frame numbers share
    * one image with separate offsets; frame 5 uses offsets[10] and offsets[11] and image 1.
    */
   public void placeSprite(int x, int y, int frame) {
      bodySprite.setPosition(x + SpinFun.gameScreen.charOffset + this.offsets[frame * 2], y + this.offsets[frame * 2 + 1]);
      this.bodySprite.setFrame(frame / 4);
   }

   public void update() {
      ++this.frameCounter;
      // The windows are measured on the active character, not on this one. Inside them the phone
      // vibrates and the whole update returns, physics included. After them the target item is
      // bounced off once and both flags are cleared.
      if (this.stunned || this.dizzy) {
         if (SpinFun.gameScreen.activeChar.frameCounter - SpinFun.gameScreen.activeChar.lastHitFrame < 20) {
            ResourceLoader.vibrate(200, 100);
            return;
         }

         if (SpinFun.gameScreen.activeChar.frameCounter - SpinFun.gameScreen.activeChar.lastBounceFrame < 20) {
            ResourceLoader.vibrate(200, 100);
            return;
         }

         SpinFun.gameScreen.level.bounceOff(this.targetIndex);
         SpinFun.gameScreen.level.items[this.targetIndex].falling = false;
         this.stunned = false;
         this.dizzy = false;
      }

      // sweepTimer gains at most 20 per update, so a large gap closes over several frames.
      if (this.frameCounter - this.sweepTimer <= 20 && SpinFun.gameScreen.level.ready) {
         ;
      } else {
         this.shaking = false;
         if (this.frameCounter - this.sweepTimer > 20) {
            this.sweepTimer += 20;
         }
      }

      // After the inherited motion step, the hit box top is the flight sprite's top, while screenY
      // is its vertical centre plus scroll.
      super.update();
      this.physics.x = super.pos;
      this.physics.y = super.height - this.flyFrames[this.level].height;
      super.screenX = super.pos + LevelRenderer.scrollX;
      super.screenY = super.height - this.flyFrames[this.level].height / 2 + LevelRenderer.scrollY;
      // The block below runs unless there is no combo and the character is still moving sideways.
      if (super.comboKind == -1 && super.horizVel != 0) {
         ;
      } else {
         // For a spike-ball combo, the first three checks set power to 50 and spawn four blood
         // effects each. A later check outside the explosion modes starts it.
         if (this.frameCounter % 25 == 0) {
            switch(super.comboKind) {
            case LevelRenderer.KIND_SPIKEBALL:
               if (this.counter < 3) {
                  super.power = 50;
                  this.spawnEffect(-1);
                  this.spawnEffect(-1);
                  this.spawnEffect(-1);
                  this.spawnEffect(-1);
                  ++this.counter;
                  break;
               } else if (this.mode != STATE_FLASH && this.mode != STATE_BURST_A && this.mode != STATE_BURST_B && this.mode != STATE_BURST_C) {
                  // Targets are drawn from seededRandom so a replay scatters the parts the same
                  // way; each point lies within the screen.
                  for(int i = 0; i < this.targets.length; ++i) {
                     this.targets[i][0] = Math.abs(SpinFun.seededRandom.nextInt()) % SpinFun.screenWidth;
                     this.targets[i][1] = Math.abs(SpinFun.seededRandom.nextInt()) % SpinFun.screenHeight;
                     this.targets[i][2] = this.targets[i][0];
                     this.targets[i][3] = this.targets[i][1];
                  }

                  this.setMode(STATE_FLASH);
                  SpinFun.sounds.playTrack(SpinFun.sounds.sfxExplosion);
                  this.lastFlashFrame = this.frameCounter;
                  SpinFun.gameScreen.level.items[slot] = null;
                  break;
               }
            default:
               break;
            }
         }

         // The run ends only once the character has landed, both speeds are zero and no combo is
         // active.
         if (super.landed && super.horizVel == 0 && super.vertVel == 0 && super.comboKind == -1) {
            this.finished = true;
         }

      }
   }

   /**
    * The flight and explosion branches below step animations on each call, so their timing follows
    * the paint rate together with frameCounter.
    */
   public void paint(Graphics g) {
      if (this.mode == STATE_NORMAL) {
         this.bodySprite.draw(g);
         if (SpinFun.gameScreen.gameState != SpinGameCanvas.STATE_MAIN_MENU) {
            int velocity = SpinFun.gameScreen.spinVelocity;
            g.drawImage(badgeImage, this.position[0], this.position[1], 0);
            // With velocity 200: 13107200 / 244964 = 53 pixels.
            int barWidth = (velocity << 16) / ((385 << 16) / this.barScale);
            if (this.name.equals("cuddles")) {
               g.setColor(0xFFFE6F);
            }

            if (this.name.equals("giggles")) {
               g.setColor(0xFFC1C1);
            }

            if (this.name.equals("toothy")) {
               g.setColor(0xEBA7FC);
            }

            g.fillRect(this.position[0] + 6, this.position[1] + 6, barWidth, 7);
            this.headSprite.setPosition(this.position[0] + badgeImage.getWidth() - 9, this.position[1] - this.headSprite.height / 2 + badgeImage.getHeight() / 2);
            int headFrame = 0;
            // Head frame is 0 up to 130, 2 from 131 to 259, and 4 from 260. Non-zero frames step
            // up by one on three of every six frames; frame 0 steps up only on frames divisible by
            // 13.
            if (velocity > 130 && velocity < 260) {
               headFrame = 2;
            }

            if (velocity >= 260) {
               headFrame = 4;
            }

            // Above 380 three puke effects are added on every paint, not once.
            if (velocity > 380) {
               this.spawnEffect(-2);
               this.spawnEffect(-3);
               this.spawnEffect(-4);
            }

            if (headFrame != 0) {
               if (this.frameCounter % 6 > 2) {
                  ++headFrame;
               }
            } else if (this.frameCounter % 13 == 0) {
               ++headFrame;
            }

            this.headSprite.setFrame(headFrame);
            this.headSprite.draw(g);
            this.drawEffects(g);
         }
      } else if (this.mode == STATE_FLIGHT) {
         // Centred on pos with horizontal scroll only; the sprite bottom sits at the inherited
         // height.
         this.flyFrames[this.level].setPosition(super.pos + LevelRenderer.scrollX - this.flyFrames[this.level].width / 2, super.height - this.flyFrames[this.level].height);
         int spinStep;
         int frameStep;
         // In the air the sprite stays on frame 0. On the ground it turns by power /
         // (rotationFrames * 3) frames per paint in the travel direction, at least one on even
         // frames, and not while the pause screen shows.
         if (!super.landed && super.horizVel != 0) {
            super.lastBounce = 0;
            this.flyFrames[this.level].setFrame(super.lastBounce);
         } else if (super.horizVel != 0 && !SpinFun.gameScreen.pauseShown) {
            spinStep = super.power / (SpinFun.rotationFrames * 3);
            if (spinStep == 0 && this.frameCounter % 2 == 0) {
               spinStep = 1;
            }

            frameStep = spinStep * super.direction;
            // Adding rotationFrames first keeps a negative step in range: with 16 frames, frame 0
            // stepping -1 gives (0 + 16 - 1) % 16 = 15.
            this.flyFrames[this.level].setFrame((this.flyFrames[this.level].getFrame() + SpinFun.rotationFrames + frameStep) % SpinFun.rotationFrames);
         }

         this.flyFrames[this.level].draw(g);
         if (this.hasTarget) {
            SpinFun.gameScreen.level.renderBeehive(this.targetSlot, g);
         }

         this.drawEffects(g);
         // Alternates the dark and white burst each frame while stunned.
         if (this.stunned) {
            if (this.frameCounter % 2 == 0) {
               this.drawDarkBurst(g);
            } else {
               this.drawFlyBurst(g);
            }
         }
      } else if (this.mode == STATE_FLASH) {
         // One full white frame, then the burst sequence starts.
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, SpinFun.screenWidth, SpinFun.screenHeight);
         this.setMode(STATE_BURST_A);
      } else if (this.mode == STATE_BURST_A) {
         this.drawEffects(g);
         this.drawSmallBurst(g);
         // BURST_A lasts until frameCounter is more than one past the flash, and BURST_B until
         // more than two; frameCounter only advances in update().
         if (this.frameCounter - this.lastFlashFrame > 1) {
            this.setMode(STATE_BURST_B);
         }
      } else if (this.mode == STATE_BURST_B) {
         this.drawEffects(g);
         this.drawSpinBurst(g);
         if (this.frameCounter - this.lastFlashFrame > 2) {
            this.setMode(STATE_BURST_C);
         }
      } else if (this.mode == STATE_BURST_C) {
         this.drawEffects(g);
         int angle;
         // The extra white and yellow flash shows only while fewer than four frames have passed
         // since the flash.
         if (this.frameCounter - this.lastFlashFrame < 4) {
            g.setColor(255, 255, 255);
            g.fillArc(super.screenX - 50, super.screenY - 50, 60, 60, 0, 360);
            g.fillArc(super.screenX, super.screenY, 60, 60, 0, 360);
            g.setColor(255, 255, 0);
            g.fillArc(super.screenX - 70, super.screenY - 70, 140, 140, 0, 360);
         }

         g.setColor(0xCA0303);

         for(int i = 0; i < this.targets.length; ++i) {
            angle = 0;
            // Target x modulo 4 picks the splat orientation: 0 draws mirrored, 2 draws rotated,
            // and 1 or 3 draw unchanged, since 270 has no branch of its own.
            if (this.targets[i][0] % 4 == 0) {
               angle = 180;
            }

            if (this.targets[i][0] % 4 == 1) {
               angle = 270;
            }

            if (this.targets[i][0] % 4 == 2) {
               angle = 90;
            }

            // The splat is centred on the body sprite that starts at the target point.
            SpinFun.gameScreen.splatSprite.setPosition(this.targets[i][2] - SpinFun.gameScreen.splatSprite.getWidth() / 2 + this.bodySprites[i].getWidth() / 2, this.targets[i][3] - SpinFun.gameScreen.splatSprite.getHeight() / 2 + this.bodySprites[i].getHeight() / 2);
            if (angle == 90) {
               SpinFun.gameScreen.splatSprite.drawRotated(g);
            } else if (angle == 180) {
               SpinFun.gameScreen.splatSprite.drawMirrored(g);
            } else {
               SpinFun.gameScreen.splatSprite.draw(g);
            }

            // blood trails running down from each falling body part
            g.fillRect(this.targets[i][2], this.targets[i][3] + this.bodySprites[i].getHeight() / 2, this.bodySprites[i].getWidth() / 4, this.targets[i][1] - this.targets[i][3]);
            // Three bars per part span from the start y to the current y; each grows by one pixel
            // per paint as column 1 increases.
            g.fillRect(this.targets[i][2] + this.bodySprites[i].getWidth() / 3, this.targets[i][3] + this.bodySprites[i].getHeight() / 2, this.bodySprites[i].getWidth() / 3, this.targets[i][1] - this.targets[i][3]);
            g.fillRect(this.targets[i][2] + this.bodySprites[i].getWidth() / 2 + this.bodySprites[i].getWidth() / 3, this.targets[i][3] + this.bodySprites[i].getHeight() / 2, this.bodySprites[i].getWidth() / 4, this.targets[i][1] - this.targets[i][3]);
            this.targets[i][1]++;
         }

         for(int i = 0; i < this.targets.length; ++i) {
            this.bodySprites[i].setPosition(this.targets[i][0], this.targets[i][1]);
            this.bodySprites[i].draw(g);
         }

         // Set on every BURST_C paint; the mode stays BURST_C, so parts keep falling while
         // painting continues.
         this.finished = true;
      }

      // The score shows only in states after MODE_SPIN, outside replays and while no high-score
      // view is shown.
      if (SpinFun.gameScreen.gameState - SpinGameCanvas.MODE_SPIN > 0 && SpinFun.gameScreen.gameState != SpinGameCanvas.MODE_REPLAY && !SpinFun.gameScreen.highscoreShown) {
         int score = (this.rawScore >> 8) * 10;
         this.drawNumber(g, "" + score, SpinFun.screenWidth / 2 - SpinFun.gameScreen.scoreSprite.getWidth() * 5 / 2, 6);
      }

   }

   /**
    * Flashes the screen white every fifth frame, draws four black rays from the screen point, then
    * centres the shock sprites on it. The flag passed as lowLevel is true at levels 0 and 1.
    */
   private void drawFlyBurst(Graphics g) {
      g.setColor(255, 255, 255);
      if (this.frameCounter % 5 == 0) {
         g.fillRect(0, 0, SpinFun.screenWidth, SpinFun.screenHeight);
      }

      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      // DirectGraphics colours are ARGB, so the leading FF makes the triangles opaque.
      dg.fillTriangle(super.screenX - 10, super.screenY, super.screenX + 60, super.screenY - 70, super.screenX + 10, super.screenY, 0xFF000000);
      dg.fillTriangle(super.screenX - 10, super.screenY, super.screenX + 20, super.screenY + 70, super.screenX + 10, super.screenY, 0xFF000000);
      dg.fillTriangle(super.screenX - 70, super.screenY - 30, super.screenX, super.screenY - 10, super.screenX, super.screenY + 10, 0xFF000000);
      dg.fillTriangle(super.screenX + 70, super.screenY - 20, super.screenX, super.screenY - 10, super.screenX, super.screenY + 10, 0xFF000000);
      boolean extra = false;
      boolean lowLevel = true;
      if (level > 1) {
         lowLevel = false;
      }

      SpinFun.gameScreen.drawShockSprites(g, super.screenX - SpinFun.gameScreen.shockImages[0].getWidth() / 2, super.screenY - (SpinFun.gameScreen.shockImages[0].getHeight() + SpinFun.gameScreen.shockImages[1].getHeight() + SpinFun.gameScreen.shockImages[2].getHeight() - 7) / 2, lowLevel, extra);
   }

   /**
    * Black version of the flash: the screen blanks every third frame, with yellow rays over it.
    */
   private void drawDarkBurst(Graphics g) {
      g.setColor(0, 0, 0);
      if (this.frameCounter % 3 == 0) {
         g.fillRect(0, 0, SpinFun.screenWidth, SpinFun.screenHeight);
      }

      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      dg.fillTriangle(super.screenX - 10, super.screenY, super.screenX + 60, super.screenY - 70, super.screenX + 10, super.screenY, 0xFFFFFF00);
      dg.fillTriangle(super.screenX - 10, super.screenY, super.screenX + 20, super.screenY + 70, super.screenX + 10, super.screenY, 0xFFFFFF00);
      dg.fillTriangle(super.screenX - 70, super.screenY - 30, super.screenX, super.screenY - 10, super.screenX, super.screenY + 10, 0xFFFFFF00);
      dg.fillTriangle(super.screenX + 70, super.screenY - 20, super.screenX, super.screenY - 10, super.screenX, super.screenY + 10, 0xFFFFFF00);
   }

   /**
    * Larger burst used in BURST_B: two white circles, three yellow rays, then a yellow disc 140
    * pixels wide over the centre.
    */
   public void drawSpinBurst(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillArc(super.screenX - 80, super.screenY - 80, 90, 90, 0, 360);
      g.fillArc(super.screenX + 10, super.screenY + 10, 90, 90, 0, 360);
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      dg.fillTriangle(super.screenX - 20, super.screenY, super.screenX + 60, super.screenY - 110, super.screenX + 20, super.screenY, 0xFFFFFF00);
      dg.fillTriangle(super.screenX - 110, super.screenY - 60, super.screenX, super.screenY - 20, super.screenX, super.screenY + 20, 0xFFFFFF00);
      dg.fillTriangle(super.screenX + 110, super.screenY - 40, super.screenX, super.screenY - 20, super.screenX, super.screenY + 20, 0xFFFFFF00);
      g.setColor(255, 255, 0);
      g.fillArc(super.screenX - 70, super.screenY - 70, 140, 140, 0, 360);
   }

   /**
    * Smaller burst used in BURST_A; it has the same layout with shorter rays and an 80-pixel disc.
    */
   public void drawSmallBurst(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillArc(super.screenX - 50, super.screenY - 50, 60, 60, 0, 360);
      g.fillArc(super.screenX, super.screenY, 60, 60, 0, 360);
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      dg.fillTriangle(super.screenX - 14, super.screenY, super.screenX + 50, super.screenY - 80, super.screenX + 14, super.screenY, 0xFFFFFF00);
      dg.fillTriangle(super.screenX - 80, super.screenY - 50, super.screenX, super.screenY - 10, super.screenX, super.screenY + 10, 0xFFFFFF00);
      dg.fillTriangle(super.screenX + 80, super.screenY - 30, super.screenX, super.screenY - 10, super.screenX, super.screenY + 10, 0xFFFFFF00);
      g.setColor(255, 255, 0);
      g.fillArc(super.screenX - 40, super.screenY - 40, 80, 80, 0, 360);
   }

   /**
    * Effect layout is given in spawnEffect. Motion runs only while not paused, but drawing and
    * removal always run.
    */
   public void drawEffects(Graphics g) {
      for(int i = 0; i < this.effects.size(); i++) {
         this.currentEffect = (int[])this.effects.elementAt(i);
         if (!SpinFun.gameScreen.pauseShown) {
            if (this.currentEffect[2] != 0) {
               // Speeds are fixed point with 8 fractional bits. A positive direction moves the
               // effect left, any other moves it right.
               if (this.currentEffect[6] > 0) {
                  this.currentEffect[0] -= this.currentEffect[2] >> 8;
               } else {
                  this.currentEffect[0] += this.currentEffect[2] >> 8;
               }

               // While rising, each step moves up by speed >> 8 and loses a quarter of the speed:
               // 1024 moves 4, then 768 moves 3, 576 moves 2, then 432, 324 and 243 move 1, and
               // 183 turns to falling. Falling gains a quarter each step until the ground line at
               // groundY + 70, where both speeds are zeroed.
               if (this.currentEffect[3] >= 200 && this.currentEffect[5] == -1) {
                  this.currentEffect[1] -= this.currentEffect[3] >> 8;
                  this.currentEffect[3] -= this.currentEffect[3] / 4;
               } else if (this.currentEffect[3] < 200 && this.currentEffect[5] == -1) {
                  this.currentEffect[5] = 1;
               } else if (this.currentEffect[1] < SpinFun.gameScreen.level.groundY + 40 + 30) {
                  this.currentEffect[1] += this.currentEffect[3] >> 8;
                  this.currentEffect[3] += this.currentEffect[3] / 4;
               } else {
                  this.currentEffect[2] = 0;
                  this.currentEffect[3] = 0;
               }
            } else {
               this.currentEffect[2] = 0;
               this.currentEffect[3] = 0;
            }
         }

         // Applies only to body parts; speeds drop to a third vertically and a half sideways, and
         // y is snapped to the ground line.
         if (this.currentEffect[1] >= SpinFun.gameScreen.level.groundY + 40 + 30 && this.currentEffect[5] == 1 && this.currentEffect[4] != -1 && this.currentEffect[4] != -2 && this.currentEffect[4] != -3 && this.currentEffect[4] != -4 && this.currentEffect[4] != -5) {
            // body parts bounce once on the ground
            this.currentEffect[5] = -1;
            this.currentEffect[3] /= 3;
            this.currentEffect[2] /= 2;
            this.currentEffect[1] = SpinFun.gameScreen.level.groundY + 40 + 30;
         }

         // A stopped effect on the ground grows to size 40 and slides one pixel left every other
         // frame; above ground it falls 3 pixels per paint.
         if (this.currentEffect[2] == 0) {
            if (this.currentEffect[1] >= SpinFun.gameScreen.level.groundY + 40 + 30) {
               if (this.currentEffect[8] < 40 && !SpinFun.gameScreen.pauseShown) {
                  ++this.currentEffect[8];
                  if (this.frameCounter % 2 == 0) {
                     this.currentEffect[0]--;
                  }
               }
            } else {
               this.currentEffect[1] += 3;
            }
         }

         // Body parts are drawn in world space with their bottom at y. Blood is an ellipse of size
         // by half size. Puke uses frames 2, 1 and 0 for kinds -2, -3 and -4 in screen space. In
         // name entry only kind -5 is drawn.
         if (this.currentEffect[4] != -1 && this.currentEffect[4] != -2 && this.currentEffect[4] != -3 && this.currentEffect[4] != -4 && this.currentEffect[4] != -5 && SpinFun.gameScreen.gameState != SpinGameCanvas.MODE_NAME_ENTRY) {
            this.bodySprites[this.currentEffect[4]].setPosition(this.currentEffect[0] + LevelRenderer.scrollX, this.currentEffect[1] + LevelRenderer.scrollY - this.bodySprites[this.currentEffect[4]].height);
            this.bodySprites[this.currentEffect[4]].draw(g);
         } else if (this.currentEffect[4] != -2 && this.currentEffect[4] != -3 && this.currentEffect[4] != -4 && this.currentEffect[4] != -5) {
            if (SpinFun.gameScreen.gameState != SpinGameCanvas.MODE_NAME_ENTRY) {
               g.setColor(0xCA0303);
               g.fillArc(this.currentEffect[0] + LevelRenderer.scrollX, this.currentEffect[1] + LevelRenderer.scrollY, this.currentEffect[8], this.currentEffect[8] >> 1, 0, 360);
            }
         } else if (this.currentEffect[4] != -5 && SpinFun.gameScreen.gameState != SpinGameCanvas.MODE_NAME_ENTRY) {
            this.pukeSprite.setPosition(this.currentEffect[0], this.currentEffect[1]);
            this.pukeSprite.setFrame(this.currentEffect[4] + 4);
            this.pukeSprite.draw(g);
            if (this.currentEffect[1] > 80) {
               // Stepping i back keeps the loop on the element that removeElementAt shifted into
               // this index.
               this.effects.removeElementAt(i);
               --i;
            }
         } else {
            g.setColor(0xCA0303);
            g.fillArc(this.currentEffect[0], this.currentEffect[1], this.currentEffect[8] >> 1, this.currentEffect[8] >> 1, 0, 360);
            // Kind -5 circles go once they fall more than 15 pixels below their start y.
            if (this.currentEffect[1] - this.currentEffect[9] > 15) {
               this.effects.removeElementAt(i);
               --i;
            }
         }
      }

   }

   /**
    * Plain-text score drawn at the top-left corner, using the same scaling as paint.
    */
   public void drawScore(Graphics g) {
      g.setColor(0, 0, 0);
      int score = (this.rawScore >> 8) * 10;
      g.drawString("Score: " + score, 2, 2, 0);
   }

   /**
    * Left-pads the text with zeros until it is at least five characters, so "120" becomes "00120".
    * Each digit is clipped to a 12 by 17 cell, and the strip sprite is raised 17 pixels per digit
    * value so that glyph shows; the clip is then reset to the full screen.
    */
   public void drawNumber(Graphics g, String text, int x, int y) {
      while(true) {
         if (text.length() >= 5) {
            for(int i = 0; i < text.length(); ++i) {
               g.setClip(x + 12 * i, y, 12, 17);
               SpinFun.gameScreen.scoreSprite.setPosition(x + 12 * i, y - 17 * (text.charAt(i) - 48));
               SpinFun.gameScreen.scoreSprite.draw(g);
            }

            g.setClip(0, 0, SpinFun.screenWidth, SpinFun.screenHeight);
            return;
         }

         text = 0 + text;
      }
   }

   public void spawnEffect(int kind) {
      // layout: x, y, horizontal speed, vertical speed, kind, rising (-1) or falling (1), direction, initial vertical speed, size, start y
      int[] effect = new int[10];
      // Starts at the character, but never below the ground line.
      effect[0] = super.pos;
      effect[1] = super.height - this.physics.height;
      if (effect[1] > SpinFun.gameScreen.level.groundY + 40 + 30) {
         effect[1] = SpinFun.gameScreen.level.groundY + 40 + 30;
      }

      // Addition binds tighter than the shifts, so this is (random 0..99 + power * 2) * 4: power
      // 50 and random 30 give 520, rising 2 pixels on the first step.
      effect[3] = Math.abs(SpinFun.seededRandom.nextInt()) % 100 + super.power * 2 << 8 >> 6;
      effect[4] = kind;
      effect[5] = -1;
      effect[6] = super.direction;
      effect[7] = effect[3];
      effect[8] = Math.abs(SpinFun.seededRandom.nextInt()) % 10;
      if (kind != -1 && kind != -2 && kind != -3 && kind != -4 && kind != -5) {
         // Body parts get horizontal speed (power + random + power / 2) * 8 and size 40, so they
         // do not grow once stopped.
         effect[2] = super.power + (Math.abs(SpinFun.seededRandom.nextInt()) % 100 + super.power / 2) << 8 >> 5;
         effect[8] = 40;
      } else if (kind != -2 && kind != -3 && kind != -4) {
         if (kind == -5) {
            // Kind -5 starts at the cursor in screen space and moves right at a speed of 281 to
            // 319.
            effect[0] = SpinFun.gameScreen.cursorRight;
            effect[1] = SpinFun.gameScreen.cursorBottom;
            effect[2] = Math.abs(300 + SpinFun.seededRandom.nextInt() % 20);
            effect[3] += 80;
            effect[6] = -1;
         } else {
            effect[2] = super.power - Math.abs(SpinFun.seededRandom.nextInt()) % 50 + super.power / 2 << 8 >> 5;
         }
      } else {
         // Puke starts at the HUD head, shifted slightly per character, with a horizontal speed
         // under 256, which moves less than a pixel per step.
         effect[0] = this.position[0] + badgeImage.getWidth() - 15 + this.headSprite.width / 2 - SpinFun.seededRandom.nextInt() % 5;
         effect[1] = this.position[1] + this.headSprite.height / 2;
         if (this.name.equals("cuddles") || this.name.equals("giggles")) {
            effect[1] += 3;
            if (this.name.equals("giggles")) {
               effect[0] += 3;
            }
         }

         effect[2] = 10 + Math.abs(SpinFun.seededRandom.nextInt()) % 10;
         effect[3] += 50;
      }

      // Start y, used only for removing kind -5.
      effect[9] = effect[1];
      this.effects.addElement(effect);
   }

   /**
    * Clears the stun flags and returns to the pose before the inherited reset runs.
    */
   public void resetFlight() {
      this.mode = STATE_NORMAL;
      this.stunned = false;
      this.dizzy = false;
      reset();
   }

   public void addScore(int multiplier) {
      int oldLevel = this.level;
      // Speeds are summed and scaled down by 8 bits for the hit mark, but added unscaled times the
      // multiplier to rawScore.
      SpinFun.gameScreen.level.addHitMark(super.horizVel + super.vertVel >> 8);
      this.rawScore += (super.horizVel + super.vertVel) * multiplier;
      int score = this.rawScore >> 8;
      // The checks run in order, so the highest threshold passed wins: a score of 625 gives level
      // 2. A score of 150 or less leaves level unchanged.
      if (score > 150) {
         this.level = 1;
      }

      if (score > 600) {
         this.level = 2;
      }

      if (score > 950) {
         this.level = 3;
      }

      if (oldLevel != this.level) {
         this.levelUp = true;
         this.updateHitBox();
      } else {
         this.levelUp = false;
      }

   }

   /**
    * The box is half the flight frame, and the radius is 3/8 of its width: width 64 gives 32 - 8 =
    * 24.
    */
   private void updateHitBox() {
      this.physics.width = this.flyFrames[this.level].width / 2;
      this.physics.height = this.flyFrames[this.level].height / 2;
      this.physics.radius = this.flyFrames[this.level].width / 2 - this.flyFrames[this.level].width / 8;
   }

   /**
    * Removes only kind -5 effects and keeps the other effects.
    */
   public void clearBurstEffects() {
      for(int i = 0; i < this.effects.size(); i++) {
         this.currentEffect = (int[])this.effects.elementAt(i);
         if (this.currentEffect[4] == -5) {
            this.effects.removeElementAt(i);
            --i;
         }
      }

   }
}
