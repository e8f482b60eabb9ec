/*
 * Helpers shared by the mission and purchase tests. They write clear marks straight into
 * stageClear instead of playing lessons, walk the menus to the group list, and play a round with
 * scripted keys until the fight state ends. failStage7 chains these into a failed mission, whose
 * retry screen the tests then use.
 */
package src;

/** Helpers for the mission-mode tests: the way into the group list, cleared stages and a plain fighter. */
public abstract class MissionHarness extends GameHarness {
   /** Main menu item 0 (mission mode) with character 0, costume 0 and weapon 0, to the group list (33), help closed. */
   void toGroupList() {
      // Item 0, then four OKs: two for the character, one for the costume, one for the weapon. The
      // help appears only while storyProgress is 0, so the extra tap closes it only then.
      this.tap(LEFT_SOFT);
      this.taps(LEFT_SOFT, 4);
      if(this.game.storyProgress == 0) {
         this.tap(LEFT_SOFT);
      }
   }

   /**
    * Stages 0..n-1 cleared by character 0, as clearTutorialStage and recordStageClear mark them.
    */
   void cleared(int n) {
      for(int i = 0; i < n; i++) {
         this.game.stageClear[0][i] = 1;
      }
   }

   /** Fights with the 7-key special while rage lasts and the attack chain otherwise, until the round is over. */
   void fight() {
      this.until(5, 200);
      for(int i = 0; i < 3000 && this.game.state == 5; i++) {
         // With rage at 100 or more the special fires on '7'; otherwise RIGHT stays down while
         // FIRE is tapped, so the player closes in as it attacks. The 3000-frame cap bounds a
         // round that never ends.
         if(this.game.player.rage >= 100) {
            this.tap('7');
         } else {
            this.canvas.keyPressed(RIGHT);
            this.tap(FIRE);
            this.canvas.keyReleased(RIGHT);
         }
         this.frames(1);
      }
   }

   /** From the main menu, stage 7 (two jump hits) won without a jump hit: ends on the retry screen 40. */
   void failStage7() {
      // fight() never jumps, so stage 7's jump-hit goal stays unmet even when the round is won.
      this.cleared(7);
      this.toGroupList();
      this.tap(UP);
      this.tap(LEFT_SOFT);
      this.tap(LEFT_SOFT);
      this.fight();
      this.until(40, 300);
   }
}
