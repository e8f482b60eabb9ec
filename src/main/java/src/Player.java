/*
 * One fighter's movement, attacks, hit reactions, boxes and drawing. load copies the shared pose
 * lists into per-fighter frame tables, and enter switches actions and clears the per-action flags.
 * update advances the frame, sets ground speed, fires projectiles and calls next when a
 * non-looping action runs out. applyMotion then integrates velocity, and landing changes air
 * states. updateBoxes recomputes the hit rectangles from the current pose. The fighter shares
 * flags with GameState (charge screen, hit flash, special backdrop, blackout) and finds its
 * opponent through it.
 */
package src;

import engine.ScreenBuffer;
import engine.SpriteImage;

/**
 * One fighter: a per-action state machine driven by frame tables. GameState asks for moves with
 * requestAction (command codes, not action numbers), forces reactions with setAction and
 * knockBack, and calls update, trackOpponent, reactTo, applyMotion and updateBoxes once a tick
 * (10 ticks a second). An action shown for a table of n frames lasts n + 1 ticks: frame runs
 * 0..n and the last entry is held on frame n, so GameState's scripts can see frame == n.
 *
 * Actions: 0 stand, 1 walk forward, 2 walk back, -4 jump rising, -5 falling, 6 guard, 8/9/10 the
 * three-hit chain, 11/12/13 the specials of keys 7/8/9, 14 blocked hit, 15 knocked-down landing
 * (tech window), 16 recovery (neutral, holds the chain window), -17 knocked flying, -18 lying, 19
 * forward dash, 20 back dash (both also in the air), 22 stagger, 23 intro pose, 26 knocked out,
 * 27 lose pose, 28 win pose, 30/31 held/grabbing and 49 slammed (character 4, kind 12), -34 air
 * guard, 35/36 hurt, 37 jump attack, 38 air special, 40 hit by an exploding projectile, 41/42
 * rider/ridden (character 4, kind 15), 45 weapon skill, 56/57 chain pulled/chain (character 4,
 * kind 17; GameState rebuilds both tables per hit).
 */
public class Player {
   /**
    * Feet y on the floor; y grows downward, so y < GROUND means the fighter is above the floor.
    */
   static final int GROUND = 275;
   /**
    * Added to velocityY each airborne tick, except during an air dash.
    */
   static final int GRAVITY = 3;

   /**
    * Poses {body width, body height, body x offset, weapon x, weapon height above the feet, weapon
    * width, weapon height}. The body is drawn standing on the feet; the weapon rectangle is also
    * the attack box. Numbers 13-16, 20, 21, 23, 24, 28 and 29 are hurt poses and 49-57 the chain
    * poses, because GameState's rebuilt tables for actions 56 and 57 name them.
    */
   static final byte[][] POSES = {
      {40, 80, 0, 18, 46, 8, 40}, {40, 78, 0, 18, 45, 8, 40}, {40, 78, 3, 20, 46, 8, 40}, {40, 80, -3, 15, 46, 8, 40},
      {36, 66, 0, 12, 50, 8, 40}, {40, 72, 0, 16, 46, 8, 40}, {42, 72, -4, 22, 44, 10, 48}, {42, 78, -4, -14, 58, 8, 40},
      {44, 78, 4, 40, 48, 44, 8}, {44, 76, 4, 36, 66, 40, 12}, {48, 70, 8, 46, 34, 52, 10}, {44, 80, -4, -2, 88, 10, 44},
      {50, 74, 8, 50, 42, 60, 14}, {40, 74, -6, 6, 42, 8, 40}, {38, 70, -9, 2, 40, 8, 40}, {40, 74, -6, 6, 42, 8, 40},
      {38, 70, -9, 2, 40, 8, 40}, {64, 32, -4, -24, 30, 40, 8}, {80, 20, 0, 26, 8, 44, 8}, {54, 62, 6, 6, 38, 40, 8},
      {40, 74, -6, 6, 42, 8, 40}, {38, 70, -9, 2, 40, 8, 40}, {40, 74, -8, -10, 66, 8, 40}, {40, 74, -6, 6, 42, 8, 40},
      {38, 70, -9, 2, 40, 8, 40}, {50, 50, 0, 20, 20, 40, 8}, {80, 20, 0, 26, 8, 44, 8}, {44, 56, 0, 26, 8, 44, 8},
      {40, 74, -6, 6, 42, 8, 40}, {38, 70, -9, 2, 40, 8, 40}, {40, 86, 0, 8, 92, 8, 48}, {40, 86, 4, 26, 82, 10, 54},
      {40, 62, 2, 28, 22, 40, 8}, {52, 54, 6, 34, 14, 48, 12}, {42, 64, -4, 20, 40, 10, 44}, {40, 80, 0, -18, 62, 8, 44},
      {44, 86, 0, 0, 96, 12, 60}, {48, 78, 6, 30, 48, 30, 10}, {44, 84, 0, 8, 94, 30, 10}, {44, 64, 0, 18, 36, 8, 40},
      null, null, null, null, null, null, null, null,
      null, {42, 76, 0, 24, 40, 30, 8}, {40, 78, 0, 20, 44, 16, 8}, null,
      {44, 78, 6, 46, 48, 60, 8}, {44, 78, 6, 62, 48, 60, 8}, {44, 78, 6, 78, 48, 60, 8}, {44, 78, 6, 94, 48, 60, 8},
      {42, 78, -4, 30, 48, 50, 8}, {46, 70, 6, 40, 20, 50, 10}};

   /** Pose lists by |action|, shared by the five characters; null for numbers no move uses. */
   static final byte[][] SEQUENCES = {
      {0, 0, 1, 1}, {2, 3}, {3, 2}, null, {4}, {5}, {6}, null,
      {7, 8, 8, 8}, {7, 9, 9, 9}, {7, 7, 10, 10, 10, 10}, {11, 11, 12, 12, 12, 12, 12, 0},
      {11, 12, 12, 12, 12, 12, 0}, {7, 7, 31, 31, 31, 31, 5, 0}, {6, 6, 6}, {18, 18},
      {39, 39, 0}, {17}, {18, 18, 25, 25}, {19, 19, 19, 19}, {19, 19, 19, 19}, null, {22, 22, 22, 22, 22, 22}, {35},
      null, null, {26}, {27}, {30}, null, {13, 13, 14, 14, 17, 17, 17, 17, 17, 17, 17},
      {37, 37, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 57, 57}, null, null, {34}, {13, 13, 14, 14, 14, 13},
      {14, 14, 13, 13, 13, 14}, {32, 32, 32, 32, 32, 32}, {33, 33, 33, 33, 33, 33, 33, 33}, null, {17},
      {4, 4, 4, 4, 32, 33, 32, 33, 32, 33, 32, 33, 32, 33, 32, 33, 32, 33, 4, 5},
      {13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 13, 14}, null, null,
      {35, 35, 36, 36, 36, 36, 36, 36, 36, 0}, null, null, null, {18, 18}, null, null, null, null, null, null,
      {13, 14, 14, 14, 14, 14, 14}, {52, 56, 57, 49, 49, 50, 50}};

   /** Character 4's specials 11, 12, 13: a grab (kind 12), a lunging grab (kind 15), the chain (kind 17). */
   static final byte[][] GRAB_SEQUENCES = {{37, 37, 37, 37, 0}, {7, 37, 37, 37, 37, 0}, {7, 7, 7, 52, 53, 54, 55, 49, 50}};

   /**
    * Back reference used to find the opponent and to set the shared screen flags.
    */
   GameState game;
   public byte characterId;
   public byte costume;
   public byte weaponLevel;
   public int hp;
   public int maxHp = 400;
   public int rage;
   public int rageTimer;
   public int weaponGauge;
   public int weaponDrain;
   public boolean weaponSkillActive;
   public int weaponSkillUses;
   public int guardBreaks;
   public int parryCount;
   public boolean humanControlled;
   public boolean controllable;
   public int x;
   public int y = GROUND;
   public boolean facingRight;
   public int velocityX;
   public int velocityY;
   public boolean airborne;
   public boolean landed;
   public int lastX;
   public int grabbedX;
   public int grabbedY;
   public int targetX;
   public int targetY;
   public byte action;
   public int frame;
   public byte[][][] actionFrames;
   /**
    * Counts ticks during a jump (set to 20 at take-off) and adds extra ticks to the lying action
    * -18; it is zeroed when a jump ends and when -18 ends.
    */
   public int stunFrames;
   public int dashCount;
   public int aiWait;
   public int lastAiAction;
   public int bodyLeft;
   public int bodyTop;
   public int bodyRight;
   public int bodyBottom;
   public int attackLeft;
   public int attackTop;
   public int attackRight;
   public int attackBottom;
   public boolean attackActive;
   public boolean hurtActive = true;
   /**
    * Counts up once per update and stops at 99; the end of -18 resets it to 0.
    */
   public int hitCooldown = 99;
   public boolean solid = true;
   public boolean drawnOnTop;
   public int attackType;
   public int attackKind;
   public int damage;
   public int rageGain;
   public byte sparkStyle;
   public int sparkType;
   public int pushDistance;
   public int pinFrames;
   public boolean multiHit;
   public int multiHitCount;
   public boolean multiHitPending;
   public boolean hitLanded;
   public boolean attackEffects;
   public boolean effectSpawned;
   public boolean spinning;
   public int chainLength;
   public boolean throwing;
   public boolean beingHit;
   public int hitKind = -1;
   public boolean held;
   public boolean pinned;
   public boolean guardHit;
   public boolean counterHit;
   public boolean guarding;
   public int guardRecovery = 10;
   public boolean recovering;
   public int combo;
   public int comboShown;
   public int comboTimer;
   public boolean comboBlink;
   public boolean projectileActive;
   public boolean projectileFlying;
   public boolean projectileFacingRight;
   public int projectileLeft;
   public int projectileTop;
   public int projectileRight;
   public int projectileBottom;
   public int projectileX;
   public int projectileY;
   public int projectileFrame;
   public int projectileType;
   public int jumpHeight;
   public boolean showShadow = true;
   /** Always 1: the canvas blanks the stage behind both fighters when either reads 0. */
   public int lifeState = 1;
   public boolean superMove;
   public int hitX;
   public int hitY;
   public int dustFrame = 99;
   public boolean chargeStart;
   /** Past the end of GameData.CHARGE_FRAMES unless this fighter's own charge is showing. */
   public int chargeFrame = 1000;
   public boolean specialActive;
   public boolean specialHit;
   public int specialFrame;
   public int rageLevel;
   public int rageFlash;
   public SpriteImage bodyImage;
   public SpriteImage weaponImage;
   public SpriteImage extraImage;
   public SpriteImage[] imageSet;
   /** Chain step request 8 starts while in 16 (9 or 10), or 0. */
   int chainNext;
   int projectileKind;
   boolean charging;
   int chargeTicks;
   /** Ticks until this fighter clears the red hit flash. */
   int flashTimer;
   boolean koPending;
   boolean dodging;
   boolean jumping;
   boolean airAttackUsed;
   boolean airSpecialUsed;
   boolean superDone;
   boolean flashDone;

   /**
    * load must run before update, pose or draw, because actionFrames stays null until then.
    */
   public Player(GameState game) {
      this.game = game;
   }

   /**
    * Per-round reset. The first flag marks the player's side, the second the left start facing
    * right. Meters kept across rounds (rage, weaponGauge, the goal counters) are left alone.
    */
   public void load(byte characterId, boolean playerSide, boolean leftSide) {
      this.characterId = characterId;
      this.humanControlled = playerSide;
      this.facingRight = leftSide;
      // The two start positions are 100 px apart, 50 px either side of x 176.
      this.x = leftSide ? 126 : 226;
      this.y = GROUND;
      this.hp = this.maxHp;
      // 58 slots cover every |action| up to 57.
      this.actionFrames = new byte[58][][];
      for(int i = 0; i < 58; i++) {
         // Character 4 takes its grab moves in slots 11 to 13 instead of the shared specials.
         byte[] poses = characterId == 4 && i >= 11 && i <= 13 ? GRAB_SEQUENCES[i - 11] : SEQUENCES[i];
         if(poses != null) {
            this.actionFrames[i] = new byte[poses.length][];
            for(int j = 0; j < poses.length; j++) {
               // Each entry is its own array, so a table can later carry {pose, dx, dy} entries
               // (read in update) without touching the shared lists.
               this.actionFrames[i][j] = new byte[]{poses[j]};
            }
         }
      }
      this.velocityX = this.velocityY = this.stunFrames = this.dashCount = this.combo = this.comboShown = this.attackType = 0;
      this.airborne = this.landed = this.jumping = this.koPending = this.beingHit = this.held = this.pinned = false;
      this.guardHit = this.counterHit = this.projectileFlying = this.projectileActive = this.superMove = false;
      this.chargeStart = this.charging = this.drawnOnTop = this.specialActive = false;
      this.hitCooldown = 99;
      this.guardRecovery = 10;
      this.chargeFrame = 1000;
      this.flashTimer = 0;
      this.controllable = true;
      // Assigned directly, so enter's weapon-skill cleanup does not run on a round reset.
      this.action = 0;
      // enter(0) clears the hit, guard and paired flags, and updateBoxes makes the boxes valid
      // before the first tick.
      enter(0);
      updateBoxes();
   }

   public void startIntro() {
      // 23 loops with a single pose, so the intro pose holds until something else changes the
      // action.
      enter(23);
   }

   /**
    * Forced action from GameState; it does not restart the action the fighter is already in.
    * effects becomes attackEffects (GameState's dust patterns), and a false moving stops any
    * motion because GameState places the fighter itself.
    */
   public void setAction(byte newAction, boolean effects, boolean moving) {
      if(newAction != this.action) {
         enter(newAction);
      }
      // Set even when the action did not change, so a repeated request can switch the dust effects
      // on or off.
      this.attackEffects = effects;
      if(!moving) {
         this.velocityX = this.velocityY = 0;
      }
   }

   /**
    * The common way to change action: it restarts at frame 0 and resets the flags that belong to
    * the old action, so every state change should go through here.
    */
   void enter(int newAction) {
      // Leaving the weapon skill always switches off its backdrop and blackout, whatever action
      // follows.
      if(this.action == 45) {
         this.specialActive = false;
         game.specialBackdrop = false;
         game.blackout = false;
      }
      // A jump survives through the air actions (rise, fall, air guard, air attacks, air dashes);
      // any other action ends it and zeroes the tick counter it used.
      if(this.jumping && newAction != -4 && newAction != -5 && newAction != -34 && newAction != 37 && newAction != 38 && newAction != 19 && newAction != 20) {
         this.jumping = false;
         this.stunFrames = 0;
      }
      this.action = (byte)newAction;
      this.frame = 0;
      this.attackActive = this.attackEffects = this.spinning = false;
      this.chainNext = 0;
      // Paired actions keep whatever solid and throwing were set to; every other action makes the
      // fighter solid again.
      if(!paired(newAction)) {
         this.solid = true;
         this.throwing = false;
      }
      // Neutral states and lying down end any hit, hold or hit kind.
      if(newAction == 0 || newAction == 1 || newAction == 2 || newAction == 6 || newAction == 16 || newAction == 19 || newAction == 20 || newAction == -18) {
         this.beingHit = this.held = false;
         this.hitKind = -1;
      }
      // These actions always happen on the floor, so the fighter is snapped down and stopped.
      if(newAction == 15 || newAction == -18 || newAction == 26 || newAction == 49) {
         this.y = GROUND;
         this.airborne = false;
         this.velocityX = this.velocityY = 0;
      }
      // Only dashes keep dodging, so a tech's invulnerability lasts exactly one dash.
      if(newAction != 19 && newAction != 20) {
         this.dodging = false;
      }
      this.guarding = newAction == -34;
      this.recovering = newAction == 15 || newAction == -18;
   }

   /**
    * Actions where two fighters are locked together: applyMotion skips them, update sets no ground
    * speed and the KO launch waits for them to end.
    */
   static boolean paired(int action) {
      return action >= 49 || action == 29 || action == 30 || action == 31 || action == 41 || action == 42;
   }

   /**
    * Looping actions cycle their pose list by frame % length and never end through next. All
    * others end once frame passes the table length: a 4-entry chain step shows frames 0 to 4, then
    * enters 16 on the tick frame reaches 5.
    */
   static boolean loops(int action) {
      return action == 0 || action == 1 || action == 2 || action == -4 || action == -5 || action == 6 || action == -17 || action == 23 || action == 26 || action == 27 || action == 28 || action == -34 || action == 40;
   }

   /**
    * The states that count as threatening and may carry a live attack box.
    */
   boolean attacking() {
      return this.action >= 8 && this.action <= 13 || this.action == 37 || this.action == 38 || this.action == 45;
   }

   Player opponent() {
      return this == game.player ? game.enemy : game.player;
   }

   int forward(int d) {
      return this.facingRight ? d : -d;
   }

   /**
    * Negative actions share the table of their absolute number, so -4 uses slot 4; a missing table
    * falls back to standing.
    */
   byte[][] frames() {
      byte[][] f = this.actionFrames[this.action < 0 ? -this.action : this.action];
      return f != null ? f : this.actionFrames[0];
   }

   /**
    * Looping actions wrap, so walking at frame 5 shows entry 5 % 2 = 1 (pose 3). Other actions
    * clamp to the last entry, and frame -1 (a restarted block) reads entry 0. A null pose draws as
    * pose 0.
    */
   byte[] pose() {
      byte[][] f = frames();
      int i = loops(this.action) ? this.frame % f.length : Math.min(this.frame, f.length - 1);
      byte[] p = POSES[f[i < 0 ? 0 : i][0]];
      return p != null ? p : POSES[0];
   }

   /**
    * A special costs 100: rage 150 becomes 50 and returns true, while 99 returns false and is left
    * unchanged.
    */
   boolean spendRage() {
      if(this.rage < 100) {
         return false;
      }
      this.rage -= 100;
      return true;
   }

   /**
    * Commands: 0 stop, 3/4/5 jump forward/up/back, 6/7 dash forward/back (also the tech out of
    * 15), 8 ground chain, 9 jump attack, 10 air guard (only against a threat), 11/12/13 ground
    * specials, 15 air special, 16/17 air dash forward/back, 45 weapon skill. A request the current
    * state does not allow does nothing, so a later request in the same pass cannot undo one.
    */
   public void requestAction(byte code) {
      if(this.koPending || this.action == 26) {
         return;
      }
      // Ground-ready states include recovery 16 and a forward dash 19, but not a back dash 20.
      boolean ground = !this.airborne && (this.action == 0 || this.action == 1 || this.action == 2 || this.action == 6 || this.action == 16 || this.action == 19);
      // Only rising and falling count, so air attacks, air dashes and air guard cannot start
      // another air move.
      boolean air = this.action == -4 || this.action == -5;
      switch(code) {
      case 0:
         if(this.action == 1 || this.action == 2 || this.action == 6 || this.action == 16) {
            enter(0);
         }
         break;
      case 3:
      case 4:
      case 5:
         if(ground) {
            // Jump speeds are 5 px a tick forward or back and -16 up. With gravity 3 the rise is
            // 16+13+10+7+4+1 = 51 px over 6 ticks, and the fall takes another 6 ticks, so a
            // forward jump travels about 60 px.
            this.velocityX = code == 4 ? 0 : forward(code == 3 ? 5 : -5);
            this.velocityY = -16;
            this.airborne = true;
            this.airAttackUsed = this.airSpecialUsed = false;
            enter(-4);
            this.jumping = true;
            // Set after enter, because enter(-4) from the ground would otherwise clear a jump
            // still flagged from earlier.
            this.stunFrames = 20;
         }
         break;
      case 6:
      case 7:
         if(ground || this.action == 15) {
            // Read before enter changes the action. dodging is set after enter, because enter
            // clears it for everything but dashes.
            boolean tech = this.action == 15;
            enter(code == 6 ? 19 : 20);
            if(tech) {
               this.dodging = true;
               this.dashCount++;
            }
         }
         break;
      case 8:
         if(ground) {
            // After step 8 or 9, recovery holds the next step, so 8 ends, then 16 with chainNext
            // 9, and the next command starts 9. After step 10 nothing is held, and the chain
            // restarts at 8.
            startAttack(this.action == 16 && this.chainNext != 0 ? this.chainNext : 8);
         }
         break;
      case 9:
         if(air && !this.airAttackUsed) {
            this.airAttackUsed = true;
            startAttack(37);
         }
         break;
      case 10:
         if(air && opponent().threatens(this)) {
            enter(-34);
         }
         break;
      case 11:
      case 12:
      case 13:
         // Rage is checked only when the fighter can act, so a refused request spends nothing.
         if(ground && spendRage()) {
            startAttack(code);
         }
         break;
      case 15:
         if(air && !this.airSpecialUsed && spendRage()) {
            this.airSpecialUsed = true;
            startAttack(38);
            // The air special dives at 8 px a tick forward and 8 down, and then gravity still
            // applies.
            this.velocityX = forward(8);
            this.velocityY = 8;
         }
         break;
      case 16:
      case 17:
         if(air) {
            enter(code == 16 ? 19 : 20);
            // With velocityY 0, and no gravity during 19 and 20 in applyMotion, the air dash flies
            // level at 12 px a tick until next ends it.
            this.velocityX = forward(code == 16 ? 12 : -12);
            this.velocityY = 0;
         }
         break;
      case 45:
         // The gauge is only checked here, not reduced.
         if(ground && this.weaponGauge >= 100 && !this.weaponSkillActive) {
            this.weaponSkillActive = true;
            startAttack(45);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Loads the attack from GameData.attackData[characterId][attackType]: columns 0 damage, 1 hit
    * kind, 2 spark effect, 3 rage/gauge gain, 4 stun per held tick, 5 projectile type plus 8 for
    * multi-hit; 6..8 are GameState's dust pattern and the hit window (col 7, col 8]. Specials
    * (types 4..7) start the charge effect; the weapon skill (45) is a type-2 burst.
    */
   void startAttack(int action) {
      // Action to attack type: chain 8, 9, 10 give 0, 1, 2; specials 11, 12, 13 give 4, 5, 6; jump
      // attack 37 gives 3, air special 38 gives 7, weapon skill 45 gives 2. For example, 12 - 7 =
      // 5.
      int type = action == 37 ? 3 : action == 38 ? 7 : action == 45 ? 2 : action >= 11 ? action - 7 : action - 8;
      byte[] row = GameData.attackData[this.characterId][type];
      this.attackType = type;
      this.damage = row[0];
      this.attackKind = row[1];
      this.sparkStyle = row[2];
      this.sparkType = row[2];
      this.rageGain = row[3];
      this.pinFrames = row[4];
      // The low three bits are the projectile type and bit 3 flags multi-hit, so a value of 9
      // means projectile type 1 with multi-hit.
      this.projectileType = row[5] & 7;
      this.multiHit = (row[5] & 8) != 0;
      // Only kind-3 holds push the opponent, 3 px.
      this.pushDistance = this.attackKind == 3 ? 3 : 0;
      this.multiHitCount = 0;
      this.hitLanded = this.multiHitPending = this.effectSpawned = this.superDone = this.flashDone = false;
      // The stats are loaded before enter, which leaves them alone. attackEffects and spinning are
      // set after, because enter clears them.
      enter(action);
      this.attackEffects = true;
      this.spinning = this.multiHit;
      if(action == 45) {
         // The weapon skill hits as kind 2 for double damage (a row value of 30 becomes 60), which
         // also triggers the red flash in takeHit.
         this.damage *= 2;
         this.attackKind = 2;
         this.sparkStyle = 11;
         this.projectileType = 0;
         this.multiHit = this.spinning = false;
         this.specialActive = true;
         this.specialHit = false;
         game.specialBackdrop = true;
      }
      if(type < 4) {
         this.chargeFrame = 1000;
      } else {
         this.chargeStart = this.charging = true;
         // Starting at -1, the first update makes it 0 and keeps phase 0. The next eight updates
         // set phases 1 to 8, and the tenth (9 > 8) ends the charge, so the charge screen lasts
         // nine ticks.
         this.chargeTicks = -1;
         // Only one charge shows at a time: starting a special cancels the opponent's.
         opponent().charging = false;
         opponent().chargeFrame = 1000;
         game.chargeScreen = true;
         game.chargeScreenPhase = 0;
         if(this.humanControlled) {
            game.noSpecialUsed = false;
         }
      }
   }

   /** One tick of the fighter's own state machine; nothing moves while the fighters are frozen. */
   public void update() {
      if(game.freezeFighters) {
         // Returning before the frame advances means timers, animations and projectiles all pause
         // while frozen.
         return;
      }
      if(this.guardHit) {
         this.guardHit = false;
         if(this.action == 14) {
            // A new guard hit restarts the blocked-hit animation: the increment below brings frame
            // to 0, so each blocked hit lasts the full table again.
            this.frame = -1;
         }
      }
      // counterHit and multiHitPending last one tick: they are cleared at the start of the next
      // update.
      this.counterHit = false;
      if(this.hitCooldown < 99) {
         this.hitCooldown++;
      }
      if(this.multiHitPending) {
         this.multiHitPending = false;
         // Clearing hitLanded one tick after a multi-hit connects lets the same attack connect
         // again.
         this.hitLanded = false;
      }
      // takeHit sets the timer to 1, so the red flash clears on the next update.
      if(this.flashTimer > 0 && --this.flashTimer == 0) {
         game.hitFlash = false;
      }
      if(this.charging) {
         if(++this.chargeTicks > 8) {
            this.charging = false;
            this.chargeFrame = 1000;
            game.chargeScreen = false;
         } else if(this.chargeTicks > 0) {
            game.chargeScreenPhase = this.chargeTicks;
         }
      }
      if(this.superMove && !game.superFlash) {
         this.superMove = false;
      }
      if(this.jumping) {
         this.stunFrames++;
      }
      // The frame advances before the table is read, so the dx and dy of entry 0 are never
      // applied.
      this.frame++;
      byte[][] f = frames();
      // A frame entry {pose, dx, dy} moves the fighter dx forward when it is reached (GameState's
      // chain-pull tables for action 56).
      if(this.frame < f.length && f[this.frame].length > 2) {
         this.x += forward(f[this.frame][1]);
         this.y += f[this.frame][2];
      }
      // Read even outside an attack; it is the row of the last attack started.
      byte[] row = GameData.attackData[this.characterId][this.attackType];
      // Ground speed is set fresh every tick, and any action not listed stands still; air velocity
      // is kept between ticks.
      if(!this.airborne && !paired(this.action)) {
         switch(this.action) {
         case 1:
            this.velocityX = forward(6);
            break;
         case 2:
            this.velocityX = forward(-5);
            break;
         case 10:
            // frame is at least 1 here, so step 10 lunges 6 px on frames 1 and 2 only.
            this.velocityX = forward(this.frame <= 2 ? 6 : 0);
            break;
         case 12:
            // Special 12 keeps lunging 8 px until the end of its hit window, column 8.
            this.velocityX = forward(this.frame <= row[8] ? 8 : 0);
            break;
         case 19:
            this.velocityX = forward(14);
            break;
         case 20:
            this.velocityX = forward(-14);
            break;
         default:
            this.velocityX = 0;
            break;
         }
      }
      if(attacking()) {
         // Fires on the first frame of the hit window, 36 px ahead. Character 1's shot travels
         // near the floor, and the others' start 50 px above the feet.
         if(this.projectileType != 0 && this.frame == row[7] + 1) {
            fireProjectile(this.attackType, this.x + forward(36), this.characterId == 1 ? GROUND - 12 : this.y - 50, this.facingRight);
         }
         // GameState clears hitLanded again for a kind-3 hold, so the held opponent counts too.
         boolean connected = this.hitLanded || this.attackKind == 3 && opponent().hitKind == 3;
         // The white flash comes once per special, on its first connect.
         if(connected && this.attackType >= 4 && !this.flashDone) {
            this.flashDone = true;
            game.flashWhite = true;
         }
         if((this.action == 38 || this.action == 45) && connected && !this.superDone) {
            this.superDone = this.superMove = true;
            this.dustFrame = 0;
            game.superFrame = 0;
         }
      }
      if(this.action == 45) {
         this.specialFrame = this.frame;
         this.specialHit = this.hitLanded;
         // After the increment, the backdrop shows on frame 1, the blackout on frames 2 to 5, and
         // updateBoxes makes the box live on frames 6 to 8.
         game.specialBackdrop = this.frame < 2;
         game.blackout = this.frame >= 2 && this.frame < 6;
      }
      // Lying lasts stunFrames extra ticks. With stunFrames 0, the 4-entry table for -18 ends when
      // frame reaches 5.
      if(!loops(this.action) && this.frame > f.length + (this.action == -18 ? this.stunFrames : 0)) {
         next();
      }
      if(this.projectileFlying) {
         this.projectileFrame++;
         if(this.projectileKind == 16) {
            // The explosion halves its distance to the target each tick (100 px becomes 50, 25, …)
            // and stops after frame 5.
            this.projectileX += (this.targetX - this.projectileX) / 2;
            this.projectileY += (this.targetY - this.projectileY) / 2;
            this.projectileFlying = this.projectileFrame < 5;
         } else {
            this.projectileX += this.projectileFacingRight ? 14 : -14;
            // Other projectiles move 14 px a tick and vanish once 30 px past either end of the
            // world width.
            if(this.projectileX < -30 || this.projectileX > game.screen.worldWidth + 30) {
               this.projectileFlying = this.projectileActive = false;
            }
         }
      }
      // The knock-out waits until the fighter is grounded and not paired. From a downed state it
      // goes straight to 26. Otherwise the fighter is launched into -17, and applyMotion lands it
      // in 26 because koPending is still set.
      if(this.koPending && this.action != 26 && !this.airborne && !paired(this.action)) {
         if(this.action == 15 || this.action == -18) {
            enter(26);
         } else if(this.action != -17 && this.action != 40) {
            enter(-17);
            knockBack(14, 4, -4);
         }
      }
      updateBoxes();
   }

   /** The transition at the end of a non-looping action. */
   void next() {
      int ended = this.action;
      // Ending step 8 or 9 opens the chain window in recovery. Steps 10 to 13 end in recovery with
      // no chain held.
      if(ended == 8 || ended == 9) {
         enter(16);
         this.chainNext = ended + 1;
      } else if(ended >= 10 && ended <= 13) {
         enter(16);
      } else if(ended == 14) {
         enter(6);
      } else if(ended == 15 || ended == 49) {
         enter(-18);
      } else if(ended == -18) {
         enter(16);
         // Getting up clears the hit cooldown, the lying extension and the tech count.
         this.hitCooldown = this.stunFrames = this.dashCount = 0;
      } else if(ended == 30) {
         // The grab's slam: GameState's kind-12 script itself deals no damage.
         enter(49);
         if(opponent().action == 31) {
            // The slam only lands if the opponent is still in the held action 31.
            game.applyMeleeHit(opponent(), this);
         }
      } else if(this.airborne || this.y < GROUND) {
         this.airborne = true;
         if(ended == 19 || ended == 20) {
            // An air dash that runs out keeps a third of its speed into the fall, so 12 becomes 4.
            this.velocityX /= 3;
         }
         // The ridden (42) and chain-pulled (56) actions end knocked flying, and everything else
         // falls.
         enter(ended == 42 || ended == 56 ? -17 : -5);
      } else {
         enter(0);
      }
   }

   /**
    * Opponent-dependent logic: walking back turns into guard while the opponent threatens, and
    * guard (ground or air) ends with the threat.
    */
   public void trackOpponent(Player opponent) {
      boolean threat = opponent.threatens(this);
      // Guard starts only on the ground; guard and air guard both drop as soon as the threat ends.
      if(this.action == 2 && threat && !this.airborne) {
         enter(6);
      } else if(this.action == 6 && !threat) {
         enter(2);
      } else if(this.action == -34 && !threat) {
         enter(-5);
      }
   }

   boolean threatens(Player target) {
      // A threat is a live projectile within 140 px moving toward the target, or an attack within
      // 130 px while facing the target. An attacker at x 100 facing right threatens a target at
      // 200.
      if(this.projectileActive && Math.abs(this.projectileX - target.x) < 140 && this.projectileFacingRight == target.x > this.projectileX) {
         return true;
      }
      return attacking() && Math.abs(this.x - target.x) < 130 && this.facingRight == target.x > this.x;
   }

   /** Starts the knock-out once health is gone; update lands the fighter in 26. */
   public void reactTo(Player opponent) {
      if(this.hp <= 0 && this.action != 26) {
         // Only sets the flag; update performs the launch or the fall into 26 once the fighter can
         // react.
         this.koPending = true;
      }
   }

   /** Takes the end-of-round pose once the fighter is back in a neutral state on the ground. */
   public boolean settleInto(byte pose) {
      if(this.action == pose || this.action == 26) {
         return true;
      }
      // Returns false without changing anything while airborne, while a KO is pending or in any
      // non-neutral action, so the caller can ask again on a later tick.
      if(this.airborne || this.koPending || this.action != 0 && this.action != 1 && this.action != 2 && this.action != 6 && this.action != 16) {
         return false;
      }
      setAction(pose, false, false);
      return true;
   }

   public void walkForward() {
      // Forward walking can start from guard, but backward walking cannot (walkBackward omits 6),
      // so a guarding fighter stays in guard until trackOpponent drops it.
      if(!this.airborne && (this.action == 0 || this.action == 16 || this.action == 2 || this.action == 6)) {
         enter(1);
      }
   }

   public void walkBackward() {
      if(!this.airborne && (this.action == 0 || this.action == 16 || this.action == 1)) {
         enter(2);
      }
   }

   /**
    * Launches away from the facing: x speed push * 3 / 2, y speed (rise - lift) * 2 / 3, so the
    * standard (14, 4, -4) flies about 30 px high and 55 px back. (0, 0, 0) stops all motion.
    */
   public void knockBack(int lift, int push, int rise) {
      // Integer division truncates toward zero, so a push of 3 gives 4 px a tick backward.
      this.velocityX = forward(-push * 3 / 2);
      this.velocityY = (rise - lift) * 2 / 3;
      // A launch with no upward speed leaves a grounded fighter on the ground.
      this.airborne = this.velocityY < 0 || this.y < GROUND;
   }

   /** Melee damage, with the same weapon bonus and skill factors as GameState.applyRangedHit. */
   public void takeHit(Player attacker) {
      int d = attacker.damage;
      if(attacker.weaponLevel > 0) {
         // Weapon bonuses have four rows per character, one per level 1 to 4. Column 0 serves
         // attack types 0 to 3, and types 4 to 7 use columns 1 to 4. Character 1 at level 2 with
         // type 5 reads row 5, column 2.
         d += GameData.weaponDamage[attacker.characterId * 4 + attacker.weaponLevel - 1][attacker.attackType > 3 ? attacker.attackType - 3 : 0];
      }
      // The defender's level-2 skill halves the damage and takes precedence: when both skills
      // apply, only the halving happens.
      if(this.weaponSkillActive && this.weaponLevel == 2) {
         d /= 2;
      } else if(attacker.weaponSkillActive && attacker.weaponLevel == 4) {
         d = d * 3 / 2;
      }
      this.hp -= d;
      if(attacker.attackKind == 2) {
         game.hitFlash = true;
         this.flashTimer = 1;
      }
   }

   /** Kind 16 is the explosion GameState starts after a type-1 hit: no box, it drifts to target. */
   public void fireProjectile(int kind, int x, int y, boolean facingRight) {
      this.projectileKind = kind;
      this.projectileX = x;
      this.projectileY = y;
      this.projectileFacingRight = facingRight;
      this.projectileFrame = 0;
      this.projectileFlying = true;
      // The explosion is not marked active, so threatens ignores it.
      this.projectileActive = kind != 16;
      if(kind == 16) {
         game.flashWhite = true;
      }
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
      this.velocityX = this.velocityY = 0;
      // The fighter counts as airborne exactly when placed above the floor.
      this.airborne = y < GROUND;
   }

   /** Moves by the velocities (gravity in the air, none during an air dash) and lands. */
   public void applyMotion() {
      // Frozen or paired fighters are not moved here.
      if(game.freezeFighters || paired(this.action)) {
         return;
      }
      this.x += this.velocityX;
      boolean touched = false;
      if(this.airborne) {
         // Position moves before gravity is added, which gives the 51 px rise traced in
         // requestAction.
         this.y += this.velocityY;
         if(this.action != 19 && this.action != 20) {
            this.velocityY += GRAVITY;
         }
         // At the apex, a rising jump turns into a fall.
         if(this.action == -4 && this.velocityY >= 0) {
            enter(-5);
         }
         if(this.y >= GROUND) {
            this.y = GROUND;
            this.airborne = false;
            this.landed = touched = true;
            this.velocityX = this.velocityY = 0;
         }
      }
      // Air states end on the ground (a ground dash only when it was an air dash that landed).
      if(!this.airborne && (touched || this.action != 19 && this.action != 20)) {
         // Knocked-flying fighters land downed (15), or knocked out if a KO is pending. The other
         // air states land in recovery.
         if(this.action == -17 || this.action == 40) {
            enter(this.koPending ? 26 : 15);
         } else if(this.action == -4 || this.action == -5 || this.action == -34 || this.action == 37 || this.action == 38 || this.action == 19 || this.action == 20) {
            enter(16);
         }
      }
      // Keeps x within 15 px of each side of the visible world. With worldX 0 and width 360, x
      // stays in 15 to 345.
      int edge = game.screen.worldX + 15;
      if(this.x < edge) {
         this.x = edge;
      } else if(this.x > edge + game.screen.worldWidth - 30) {
         this.x = edge + game.screen.worldWidth - 30;
      }
   }

   /** Body, attack and projectile boxes and the values the canvas reads, from the current pose. */
   public void updateBoxes() {
      byte[] p = pose();
      // Body width is capped at 48. Pose 18 is 80 wide, but its box is 48 wide (half 24), centred
      // on the mirrored x offset.
      int half = (p[0] > 48 ? 48 : p[0]) / 2;
      this.bodyLeft = this.x + forward(p[2]) - half;
      this.bodyRight = this.bodyLeft + half * 2;
      this.bodyTop = this.y - p[1];
      this.bodyBottom = this.y;
      if(this.action == 45) {
         // The weapon skill uses a fixed 160 x 100 box around the fighter.
         this.attackLeft = this.x - 80;
         this.attackRight = this.x + 80;
         this.attackTop = this.y - 100;
         this.attackBottom = this.y;
         this.attackActive = this.frame > 5 && this.frame <= 8;
      } else {
         // The weapon rectangle is padded 6 px on every side. Pose 8 facing right at x 100 gives
         // wx 140, so the box spans 140 - 22 - 6 = 112 to 168 across and y - 58 to y - 38 down.
         int wx = this.x + forward(p[3]);
         this.attackLeft = wx - p[5] / 2 - 6;
         this.attackRight = wx + p[5] / 2 + 6;
         this.attackTop = this.y - p[4] - p[6] / 2 - 6;
         this.attackBottom = this.y - p[4] + p[6] / 2 + 6;
         byte[] row = GameData.attackData[this.characterId][this.attackType];
         // Melee boxes are live only inside the hit window (col 7, col 8] and never for attacks
         // that fire a projectile.
         this.attackActive = attacking() && this.projectileType == 0 && this.frame > row[7] && this.frame <= row[8];
      }
      // A 28 x 24 box around the projectile, recomputed every tick whether or not one is flying.
      this.projectileLeft = this.projectileX - 14;
      this.projectileRight = this.projectileX + 14;
      this.projectileTop = this.projectileY - 12;
      this.projectileBottom = this.projectileY + 12;
      // No hurt box while dodging, downed, lying, knocked out, in the weapon skill or slammed.
      this.hurtActive = !this.dodging && this.action != 15 && this.action != -18 && this.action != 26 && this.action != 45 && this.action != 49;
      this.jumpHeight = this.y < GROUND ? GROUND - this.y : 0;
      this.hitX = this.x;
      // The hit point is the body's mid-height.
      this.hitY = this.y - p[1] / 2;
   }

   /** Body, character 2's extra part and the weapon, mirrored by facing like GameCanvas.drawSprite. */
   public void draw(ScreenBuffer buffer) {
      byte[] p = pose();
      if(this.characterId == 2) {
         // Character 2's extra part is drawn first, so the body covers it: 16 px wide and half the
         // body's height, set left of the body and two thirds up.
         drawRect(buffer, this.extraImage, 16, p[1] / 2, 0, this.x, p[2] - p[0] / 2 - 6, this.y - p[1] * 2 / 3, this.facingRight);
      }
      // The body is centred half its height above the feet, and the weapon is centred at the
      // pose's weapon height above them.
      drawRect(buffer, this.bodyImage, p[0], p[1], 0, this.x, p[2], this.y - p[1] / 2, this.facingRight);
      drawRect(buffer, this.weaponImage, p[5], p[6], 0, this.x, p[3], this.y - p[4], this.facingRight);
   }

   /** The projectile, or the growing explosion after a hit. */
   public void drawEffects(ScreenBuffer buffer) {
      if(this.projectileFlying) {
         if(this.projectileKind == 16) {
            // The explosion grows 8 px a tick from 16, so at frame 4 it is 48 px square, drawn
            // unmirrored.
            int size = 16 + this.projectileFrame * 8;
            drawRect(buffer, this.weaponImage, size, size, 0, this.projectileX, 0, this.projectileY, true);
         } else {
            drawRect(buffer, this.weaponImage, 28, 20, 0, this.projectileX, 0, this.projectileY, this.projectileFacingRight);
         }
      }
   }

   /** The super's overlay at the target point: a cross of weapon bars. */
   public void drawSuper(ScreenBuffer buffer, int targetX, int targetY) {
      // Two bars crossing at the target, one 64 x 12 and one 12 x 64.
      drawRect(buffer, this.weaponImage, 64, 12, 0, targetX, 0, targetY, true);
      drawRect(buffer, this.weaponImage, 12, 64, 0, targetX, 0, targetY, true);
   }

   /** One whole image of a canvas animation at x + offsetX (mirrored when facing left), y. */
   public void drawPart(ScreenBuffer buffer, int imageIndex, int transform, int x, int offsetX, int y, boolean facingRight, SpriteImage[] images) {
      SpriteImage img = images[imageIndex];
      if(img != null) {
         // The whole image is drawn, at its own width and height.
         drawRect(buffer, img, img.getWidth(), img.getHeight(), transform, x, offsetX, y, facingRight);
      }
   }

   /**
    * A w x h region from the image's top left, centred on world (x ± dx, y), with GameCanvas's
    * mirror rule: facing left negates dx and swaps the transform (below 4 toggle bit 1, else bit 0).
    */
   static void drawRect(ScreenBuffer buffer, SpriteImage img, int w, int h, int transform, int x, int dx, int y, boolean facingRight) {
      if(img == null) {
         return;
      }
      // A request larger than the image is cut to the image size.
      w = Math.min(w, img.getWidth());
      h = Math.min(h, img.getHeight());
      if(!facingRight) {
         dx = -dx;
         // Facing left mirrors the transform: 0 becomes 2, 2 becomes 0, 5 becomes 4.
         transform = transform < 4 ? transform ^ 2 : transform ^ 1;
      }
      // Off-screen regions are skipped before any drawing.
      if(buffer.isVisible(x + dx, y, w, h, transform)) {
         buffer.painter.drawClipped(img, 0, 0, w, h, transform, buffer.toScreenX(x + dx), buffer.toScreenY(y));
      }
   }

   /** Images from the canvas: body, weapon and (character 2) the extra image. */
   public void setImages(SpriteImage[] images) {
      this.imageSet = images;
      this.bodyImage = images[0];
      this.weaponImage = images[1];
      // The array needs at least two entries; a third, if present, is the extra image.
      this.extraImage = images.length > 2 ? images[2] : null;
   }

   public void resetImages() {
      this.imageSet = null;
      // With all images null, draw and drawEffects draw nothing, because drawRect returns on a
      // null image.
      this.bodyImage = this.weaponImage = this.extraImage = null;
   }
}
