/*
 * Checks mission mode both through the menus and through direct GameState calls. It covers entry
 * fees, goal sets shown and judged, clearing and failing stages, free retries, the rules that open
 * groups and stages, and rank tiers. Menu tests fight with the MissionHarness helpers and restart
 * on the same store to prove that rewards and clears were saved. Other tests set gameMode,
 * currentStage and the goal counters by hand and call winMatch, isGoalMet, goalColor or
 * getRankTier directly. The goal-table sweep checks that every mission stage's goal set can be met
 * in one round and that the HUD colour agrees with the check.
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionTest extends MissionHarness {
   @Test
   public void aStageCostsItsFeeAndAWonRoundWithItsGoalsClearsItWithRewardsSaved() throws Exception {
      this.buyFullVersion();
      this.cleared(3);
      this.toGroupList();
      assertEquals("the lessons open the urgent group, shown first", 7, this.game.stageGroup);
      // UP from the urgent group 7 lands on group 1, whose first stage, 6, the OK opens at state
      // 41.
      this.tap(UP);
      assertEquals(1, this.game.stageGroup);
      this.tap(LEFT_SOFT);
      assertEquals(41, this.game.state);
      assertEquals(6, this.game.currentStage);
      this.tap(LEFT_SOFT);
      // Money starts at 500 on a new store (see the test below), so 480 means a fee of 20.
      assertEquals("fee", 480, this.game.money);
      this.until(5, 200);
      assertArrayEquals("the goals shown", new byte[]{11}, this.game.goalTypes);
      assertEquals(99, this.game.timeLeft);
      this.fight();
      assertTrue(this.until(27, 300));
      this.tap(LEFT_SOFT);
      this.frames(200);
      // The win adds 100 money and 40 experience, counted up over the 200 frames.
      assertEquals("money counted up", 580, this.game.money);
      assertEquals(40, this.game.experience[0]);
      // The restart rereads the store, proving the clear and the counted rewards were written.
      this.restart();
      assertEquals(1, this.game.stageClear[0][6]);
      assertEquals("rewards saved once counted", 580, this.game.money);
      assertEquals(40, this.game.experience[0]);
   }

   @Test
   public void aGroupOneStagePastEightWithoutTheFullVersionOffersItAndTakesNoFee() throws Exception {
      this.buyFullVersion();
      this.cleared(9);
      this.toGroupList();
      this.tap(UP);
      this.tap(LEFT_SOFT);
      // Zeroing purchaseFlags in memory drops the bought full version, and stage 9 is chosen
      // directly so the check lands past stage eight.
      this.game.purchaseFlags = 0;
      this.game.currentStage = 9;
      this.tap(LEFT_SOFT);
      assertEquals("the full-version offer", 12, this.game.state);
      // After the restart 500 remains, so the fee was neither taken nor saved.
      this.restart();
      assertEquals("no fee taken or saved", 500, this.game.money);
   }

   @Test
   public void unmetGoalsFailTheStageAndTheRetryIsFree() throws Exception {
      this.buyFullVersion();
      this.failStage7();
      assertEquals(40, this.game.state);
      assertEquals(0, this.game.stageClear[0][7]);
      assertTrue("pass-by-purchase offer", this.game.retryOffer);
      int money = this.game.money;
      // Right soft declines the pass-by-purchase offer; left soft then retries straight into state
      // 9 with the money unchanged.
      this.tap(RIGHT_SOFT);
      this.tap(LEFT_SOFT);
      assertEquals(9, this.game.state);
      assertEquals("free retry", money, this.game.money);
      this.until(5, 200);
      assertArrayEquals(new byte[]{3}, this.game.goalTypes);
      // Up to 80 attempts: step toward the enemy until within 110, jump with '3', wait for action
      // -5, then FIRE while in the air.
      for(int i = 0; i < 80 && this.game.jumpHits == 0; i++) {
         // Kept alive, so a strong random enemy cannot end the fight before a jump attack lands.
         this.game.player.hp = this.game.player.maxHp;
         for(int k = 0; k < 40 && Math.abs(this.game.player.x - this.game.enemy.x) > 110; k++) {
            this.hold(RIGHT, 1);
         }
         this.tap('3');
         for(int k = 0; k < 20 && this.game.player.action != -5; k++) {
            this.frames(1);
         }
         this.tap(FIRE);
         this.frames(8);
      }
      assertEquals(1, this.game.jumpHits);
      assertEquals("the goal's popup", 3, this.game.activeGoal);
   }

   @Test
   public void theCostumeScreenPaintsAfterTrainingOptionsAndAFailedMission() throws Exception {
      // Every frame also paints, so reaching state 7 and stepping on runs its drawing from both
      // routes, training options and a failed mission.
      TrainingTest.startTraining(this);
      this.game.trainingUnlock = 1;
      this.tap(LEFT_SOFT);
      this.taps(DOWN, 4);
      this.tap(LEFT_SOFT);
      this.taps(LEFT_SOFT, 2);
      assertEquals("from training options row 4", 7, this.game.state);
      this.taps(RIGHT_SOFT, 2);
      assertTrue(this.until(0, 50));
      this.failStage7();
      this.taps(RIGHT_SOFT, 5);
      this.taps(LEFT_SOFT, 2);
      assertEquals("from a failed mission", 7, this.game.state);
   }

   @Test
   public void metGoalsLeadToTheNextGoalSetThenClearTheStage() {
      GameState g = this.game;
      // Set directly, with no menus: maxCombo 4 meets stage 15's first set, so winMatch moves to
      // set 1 (types 6 and 11) and returns to state 9; after a special hit the second win clears
      // the stage (31) and resets goalSet to 0.
      g.gameMode = 3;
      g.currentStage = 15;
      g.maxCombo = 4;
      g.winMatch();
      assertEquals(1, g.goalSet);
      assertEquals(9, g.state);
      assertArrayEquals(new byte[]{6, 11}, g.goalTypes);
      g.specialHits[0] = true;
      g.winMatch();
      assertEquals(0, g.goalSet);
      assertEquals(31, g.state);
      assertEquals(1, g.stageClear[0][15]);
   }

   @Test
   public void groupsOpenOneAfterAnotherAndStagesNeedPrerequisiteAndMoney() {
      // On a new store only group 0 is open; three cleared lessons open group 1.
      assertTrue(this.game.isGroupOpen(0));
      assertFalse(this.game.isGroupOpen(1));
      this.cleared(3);
      assertFalse("lesson 4 needs the air dash of stage 45", this.game.isStagePlayable(4));
      for(int g = 1; g < 7; g++) {
         assertTrue("group " + g, this.game.isGroupOpen(g));
         // Group g starts at stage 6 + 10(g − 1), so group 3 starts at 26. Its tenth stage, first
         // + 9, needs the nine before it, and the next group needs that tenth stage too.
         int first = 6 + (g - 1) * 10;
         this.cleared(first + 8);
         assertFalse("the special needs all nine", this.game.isStagePlayable(first + 9));
         this.cleared(first + 9);
         assertTrue(this.game.isStagePlayable(first + 9));
         assertFalse("the next group waits for the special", g < 6 && this.game.isGroupOpen(g + 1));
         this.cleared(first + 10);
      }
      // Stage 45 is cleared by now, so lesson 4 opens; 19 money is below stage 7's fee.
      assertTrue(this.game.isStagePlayable(4));
      this.game.money = 19;
      assertFalse("too little money for the fee", this.game.isStagePlayable(7));
   }

   @Test
   public void everyGoalSetCanBeMetInOneRoundAndTheHudAgreesWithTheCheck() {
      GameState g = this.game;
      g.gameMode = 3;
      // Stages 6 to 71 are the mission stages; each goal set is stored as type,target byte pairs.
      for(int s = 6; s < 72; s++) {
         for(int set = 0; set < GameData.stageGoals[s].length; set++) {
            byte[] goals = GameData.stageGoals[s][set];
            String at = "stage " + s + " set " + set;
            for(int i = 0; i < goals.length; i += 2) {
               int type = goals[i], target = goals[i + 1];
               assertTrue(at, type >= 1 && type <= 15 && type != 5);
               assertTrue(at + ": 7 is the only special owned by default", type != 6 || target == 7);
               assertTrue(at + ": the air dash comes with stage 45", type != 4 || s > 45);
               assertTrue(at, type != 11 || target > 0 && target < 100);
               assertTrue(at + ": longest combo of the default moves", type != 12 || target <= 7);
            }
            boolean low = contains(goals, 8), special = contains(goals, 6);
            assertFalse(at + ": low health with high health", low && contains(goals, 9));
            assertFalse(at + ": a special with no special", special && contains(goals, 7));
            g.currentStage = s;
            g.goalSet = set;
            for(int best = 0; best < 2; best++) {
               // Each set runs twice: best 0 zeroes every counter, while best 1 sets them to 99,
               // with rage 500, weapon skill active and a special hit. goalColor must be 65280
               // exactly when isGoalMet holds in both passes, and the best pass must meet the
               // whole set.
               int n = best * 99;
               g.jumpHits = g.airDashes = g.maxCombo = g.enemy.guardBreaks = g.player.guardBreaks = n;
               g.player.parryCount = g.player.weaponSkillUses = n;
               g.player.weaponSkillActive = best == 1;
               g.specialHits = new boolean[]{best == 1, false, false, false};
               g.noSpecialUsed = !special;
               g.player.maxHp = 400;
               // Health follows the set: 1 of 400 when it asks for low health, full otherwise;
               // timeLeft 5 is the same for every set.
               g.player.hp = low ? 1 : 400;
               g.player.rage = best * 500;
               g.timeLeft = 5;
               for(int i = 0; i < goals.length; i += 2) {
                  assertEquals(at + " type " + goals[i], g.isGoalMet(goals[i], goals[i + 1]), g.goalColor(goals[i], goals[i + 1]) == 65280);
               }
               if(best == 1) {
                  assertTrue(at, g.allGoalsMet(set));
               }
            }
         }
      }
   }

   /**
    * Looks only at even indexes, the types, so a target equal to the type is never mistaken for
    * it.
    */
   static boolean contains(byte[] goals, int type) {
      for(int i = 0; i < goals.length; i += 2) {
         if(goals[i] == type) {
            return true;
         }
      }
      return false;
   }

   @Test
   public void rankTiersAndProgress() {
      // Each row holds experience, expected tier and progress. 399 is tier 0 at 59, 400 starts
      // tier 1 at 0, and from 3500 on (99999 too) the tier stays 4 with progress 60.
      int[][] cases = {{399, 0, 59}, {400, 1, 0}, {700, 1, 30}, {1999, 2, 59}, {2000, 3, 0}, {3500, 4, 60}, {99999, 4, 60}};
      for(int[] c : cases) {
         this.game.experience[0] = c[0];
         assertEquals("tier at " + c[0], c[1], this.game.getRankTier(0));
         assertEquals("progress at " + c[0], c[2], this.game.getRankProgress(0));
      }
   }
}
