/*
 * Exercises the fight through simulated key presses and frame steps. The trial from the title
 * checks every move, chains, guarding, hits, rage, the weapon gauge, KO and time-out. Training and
 * story fights check guard breaks, the weapon skill and the rage cost of specials. Helpers wait
 * for a standing player before tapping and retry when the opponent interrupts.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** The fight: moves through the keys, hits, KO, time-out, HUD values and the battle rules. */
public class FightTest extends GameHarness {
   /** The trial battle from the title (gameMode 4 opens every move), stepped to the fighting phase. */
   void startTrial() {
      this.toTitle();
      this.tap(RIGHT);
      this.tap(LEFT_SOFT);
      this.toFightPhase();
   }

   /**
    * A marker value that move turns into RIGHT or LEFT from facingRight at tap time, so a forward
    * double tap works from either side.
    */
   static final int FORWARD = 1000;

   /**
    * Counts the player as standing only on the ground in action 0 or 16; keys are pressed only
    * then.
    */
   boolean standing() {
      Player p = this.game.player;
      return !p.airborne && (p.action == 0 || p.action == 16);
   }

   /**
    * Taps the keys (one frame each, FORWARD being the direction faced) once the player stands;
    * retried when the opponent interrupts.
    */
   boolean move(int action, int... keys) {
      // Each try waits up to 100 frames for a standing player, taps the keys and succeeds if the
      // player's action then matches; 20 failed tries return false.
      for(int tries = 0; tries < 20; tries++) {
         for(int i = 0; i < 100 && !standing(); i++) {
            this.frames(1);
         }
         for(int k : keys) {
            this.tap(k != FORWARD ? k : this.game.player.facingRight ? RIGHT : LEFT);
         }
         if(this.game.player.action == action) {
            return true;
         }
      }
      return false;
   }

   /**
    * Sums the third entry of every effect row, so any nonzero total counts as effects showing for
    * the sparks check.
    */
   int activeEffects() {
      int n = 0;
      for(int[] e : this.game.effects) {
         n += e[2];
      }
      return n;
   }

   @Test
   public void trialFightTakesEveryMoveAndEndsInAKnockOut() throws Exception {
      startTrial();
      Player p = this.game.player;
      Player e = this.game.enemy;
      DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/datas/ai.dat"));
      // 693 bytes are 3 × 3 × 7 × 11 weights in row-major order: [a][b][c][d] sits at a·231 + b·77
      // + c·11 + d, so [2][2][6][10] is the last byte, 692, and [1][1][2][3] is 231 + 77 + 22 + 3
      // = 333.
      byte[] ai = new byte[693];
      in.readFully(ai);
      in.close();
      assertEquals("the AI weights come from ai.dat", ai[692], this.game.aiWeights[2][2][6][10]);
      assertEquals(ai[11 * 7 * 3 + 11 * 7 + 11 * 2 + 3], this.game.aiWeights[1][1][2][3]);
      int x = p.x;
      this.canvas.keyPressed(RIGHT);
      this.frames(3);
      assertEquals("walk", 1, p.action);
      assertTrue(p.x > x);
      this.canvas.keyReleased(RIGHT);
      assertTrue("double tap dashes", move(19, FORWARD, FORWARD));
      // Jump velocity is checked relative to facing: jumping back is -5 when facing right and 5
      // when facing left.
      assertTrue("key 1 jumps back", move(-4, '1') && p.velocityX == (p.facingRight ? -5 : 5));
      assertTrue("key 3 jumps forward", move(-4, '3') && p.velocityX == (p.facingRight ? 5 : -5));
      assertTrue("key 2 jumps up", move(-4, '2') && p.velocityX == 0);
      assertTrue("up jumps up", move(-4, UP) && p.velocityX == 0);
      assertTrue("jump attack", move(37, UP, '5'));
      assertTrue("air special", move(38, UP, '0' + GameData.specialKeys[0]));
      assertTrue("air dash", move(19, UP, FORWARD, FORWARD) && p.airborne);
      assertTrue("specials 8 and 9", move(12, '8') && move(13, '9'));
      // The trial starts with the gauge under 100, so key 0 must not start action 45.
      assertTrue("a weapon skill needs a full gauge", p.weaponGauge < 100 && !move(45, '0'));
      boolean chain = false;
      // Up to 20 attempts: 5 starts action 8. For each next link, the loop waits up to 20 frames
      // while the previous action runs, then taps FIRE for 9 or 5 for 10. A link that does not
      // follow ends the attempt.
      for(int tries = 0; tries < 20 && !chain; tries++) {
         chain = move(8, '5');
         for(int a = 9; a <= 10 && chain; a++) {
            for(int i = 0; i < 20 && p.action == a - 1; i++) {
               this.frames(1);
            }
            this.tap(a == 9 ? FIRE : '5');
            chain = p.action == a;
         }
      }
      assertTrue("5, FIRE, 5 in the recovery windows chain 8, 9, 10", chain);
      boolean guarded = false;
      int back = 0;
      // For up to 600 frames, holds the key opposite the facing side, re-pressing it whenever
      // facing flips. The loop stops once the player is in action 14 with under 12 guard points.
      for(int i = 0; i < 600 && !guarded; i++) {
         if(back != (p.facingRight ? LEFT : RIGHT)) {
            this.canvas.keyReleased(back);
            back = p.facingRight ? LEFT : RIGHT;
            this.canvas.keyPressed(back);
         }
         this.frames(1);
         guarded = p.action == 14 && this.game.playerGuardPoints < 12;
      }
      this.canvas.keyReleased(back);
      assertTrue("walking back guards and a blocked hit costs a guard point", guarded);
      // Now fight: approach, attack, special 7 (a projectile) every fourth time.
      boolean knockedDown = false, projectile = false, sparks = false, damage = false;
      boolean rageUp = false;
      int time = this.game.timeLeft;
      // Up to 3000 frames while battlePhase stays 2: the loop walks in when more than 50 apart,
      // otherwise taps 5, with key 7 on every fourth tap.
      for(int f = 0, n = 0; f < 3000 && this.game.battlePhase == 2; f++) {
         int hp = e.hp, rage = e.rage;
         if(standing() && Math.abs(p.x - e.x) > 50) {
            this.hold(p.x < e.x ? RIGHT : LEFT, 1);
         } else if(standing()) {
            this.tap(++n % 4 == 0 ? '7' : '5');
         } else {
            this.frames(1);
         }
         // Only a non-fatal hit during action 8, with the enemy's weapon skill off, is compared
         // with the table damage, so other moves and the skill don't change the expected amount.
         if(e.hp < hp && e.hp > 0 && p.action == 8 && !e.weaponSkillActive) {
            damage = true;
            // A rage already at 500 before the hit also passes.
            rageUp = e.rage > rage || rage == 500;
            assertEquals("chain hit: table damage plus the level-2 weapon bonus", GameData.attackData[0][0][0] + GameData.weaponDamage[1][0], hp - e.hp);
         }
         knockedDown |= e.action == -18;
         projectile |= p.projectileFlying;
         sparks |= e.hp < hp && activeEffects() > 0;
      }
      assertTrue("damage", damage);
      assertTrue("knock-down", knockedDown);
      assertTrue("projectile", projectile);
      assertTrue("sparks", sparks);
      assertTrue("hits counted as a combo and gave rage", this.game.maxCombo >= 1 && rageUp);
      assertTrue("the clock runs", this.game.timeLeft < time);
      assertTrue("landed specials fill the weapon gauge", p.weaponGauge > 0);
      assertEquals("KO", 0, e.hp);
      assertEquals(1, this.game.playerWins);
      this.until(12, 200);
      assertEquals("win pose", 28, p.action);
      assertEquals("knocked out", 26, e.action);
      assertEquals("the trial's single round ends in the offer", 0, this.game.purchaseType);
   }

   @Test
   public void timeOutGoesToTheHealthierSideWithPoses() {
      startTrial();
      // The player presses nothing, so the clock runs out and remaining health decides the round.
      this.until(12, 1300);
      assertEquals(12, this.game.state);
      assertEquals(0, this.game.timeLeft);
      assertTrue("the idle player was hit", this.game.player.hp < this.game.player.maxHp);
      assertEquals("the untouched enemy has the larger share", 1, this.game.enemyWins);
      assertEquals("lose pose", 27, this.game.player.action);
      assertEquals("win pose", 28, this.game.enemy.action);
   }

   @Test
   public void twelveBlockedHitsBreakTheGuard() throws Exception {
      TrainingTest.startTraining(this);
      // With trainingUnlock set to 1, the menu keys below reach the enemy behaviour setting and
      // leave it at guard, mode 2.
      this.game.trainingUnlock = 1;
      this.tap(LEFT_SOFT);
      this.taps(DOWN, 3);
      this.taps(RIGHT, 2);
      assertEquals("enemy behaviour: guard", 2, this.game.trainingAiMode);
      this.tap(RIGHT_SOFT);
      Player p = this.game.player;
      Player e = this.game.enemy;
      int blocked = 0;
      // Walks right and taps 5 until the enemy's guard breaks, counting each frame where the
      // enemy's guard points drop by exactly one.
      for(int f = 0; f < 3000 && e.guardBreaks == 0; f++) {
         int points = this.game.enemyGuardPoints;
         if(standing() && Math.abs(p.x - e.x) > 50) {
            this.hold(RIGHT, 1);
         } else if(standing()) {
            this.tap('5');
         } else {
            this.frames(1);
         }
         if(this.game.enemyGuardPoints == points - 1) {
            blocked++;
            assertEquals("a blocked hit does no damage", 400, e.hp);
         }
      }
      assertEquals(1, e.guardBreaks);
      assertEquals("eleven points went one by one, the twelfth hit broke the guard", 11, blocked);
      assertEquals("guard refilled", 12, this.game.enemyGuardPoints);
      assertEquals("staggered", 22, e.action);
   }

   @Test
   public void weaponSkillNeedsAFullGaugeAndDrainsIt() throws Exception {
      TrainingTest.startTraining(this);
      Player p = this.game.player;
      assertEquals("training starts with a full gauge", 100, p.weaponGauge);
      this.tap('0');
      assertEquals(45, p.action);
      assertTrue(p.weaponSkillActive);
      // The tap takes one frame and ten more follow, so 11 frames at one point each leave 100 - 11
      // = 89.
      this.frames(10);
      assertEquals("drains one a frame", 89, p.weaponGauge);
      // A hundred more frames exceed the remaining 89, so the skill ends with the gauge at 0.
      this.frames(100);
      assertFalse(p.weaponSkillActive);
      assertEquals(0, p.weaponGauge);
      this.tap('0');
      assertTrue("not again with an empty gauge", p.action != 45);
   }

   @Test
   public void specialsSpendRageAndNeedIt() throws Exception {
      this.buyFullVersion();
      this.startStoryFight();
      // The opponent's AI waits, so no hit interrupts a special in the frame it starts.
      this.game.enemy.aiWait = -100000;
      Player p = this.game.player;
      assertEquals("story fights start with 300 rage", 300, p.rage);
      int specials = 0;
      boolean refused = false;
      // Taps 7 while standing, and each special, action 11, must cost 100. So 300 rage allows
      // three, and then a tap made with under 100 rage is refused and ends the loop.
      for(int tries = 0; tries < 30 && !refused; tries++) {
         for(int i = 0; i < 100 && !standing(); i++) {
            this.frames(1);
         }
         int rage = p.rage;
         this.tap('7');
         if(p.action == 11) {
            specials++;
            assertEquals("a special costs 100", rage - 100, p.rage);
         }
         refused = rage < 100;
      }
      assertTrue("refused below 100", refused && p.action != 11);
      assertTrue("300 rage: three specials", specials >= 3);
   }
}
