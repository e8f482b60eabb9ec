/*
 * Runs the whole game as a frame-stepped state machine: updateInput reads keys and tick advances
 * timers, and both switch on the byte state, which setState changes while also resetting counter
 * and scrollX, refreshing music and collecting garbage. Menu handlers move between screens and set
 * purchaseType and returnState before opening the buy dialog (state 12); onSmsResult then grants
 * the purchase through applyPendingAction. A fight is prepared through state 9 and the asset
 * script of state 32, then runs in state 5, where runBattleFrame updates the AI, both fighters,
 * hit resolution and the camera, and updateBattlePhase steps the round until winMatch or loseMatch
 * routes onward. Money, experience, stage clears, unlocks and records live in fields that are
 * mirrored to one record store through paired openSaveStore and closeSaveStore calls. Tutorial
 * lessons reuse the same battle loop with battlePhase 7, driven by tutorialStep.
 */
package src;

import engine.GameEvents;
import engine.KeyDispatcher;
import engine.ProgressTracker;
import engine.ResourceLoader;
import engine.ScreenBuffer;
import payment.sms.client.core.SmsListener;
import payment.sms.client.core.SmsSender;

/**
 * Constants and tables are read as GameData.x. The SmsSender is built with this object, and
 * onSmsResult turns each reported send result into smsState and, on success, into the purchase.
 */
public class GameState implements GameEvents, GameData, SmsListener {

   GameCanvas canvas;
   ScreenBuffer screen;
   /**
    * Plays the background tracks. refreshMusic chooses the file by state, handleMusicMenu sets
    * volume in the range 0..4, and updateMusicPlayback pauses or resumes it each frame.
    */
   ProgressTracker music = new ProgressTracker();
   /**
    * Frame count of the super flash. runBattleFrame keeps superFlash on while it is below
    * GameData.flashFrames.length + 5; initRound sets it to 10000 so a new round starts without a
    * flash.
    */
   public int superFrame;
   public boolean superFlash = false;
   public boolean reservedFlag = false;
   /**
    * Cleared by clampFighter whenever either fighter returns to action 0, 16, 19, 20, 26 or 27.
    */
   public boolean hitFlash = false;
   public boolean reservedSwitch = false;
   public boolean blackout = false;
   public Player player = new Player(this);
   public Player enemy = new Player(this);
   /**
    * Track number used in states 4 and 5; endLoadingSequence sets it to the enemy's characterId,
    * so each opponent has its own track.
    */
   public int battleTrack;
   /**
    * Screen id read by both updateInput and tick. It starts at 1, the first step of the load chain
    * 1, 2, 3, 21, 8, 22.
    */
   byte state = 1;
   /**
    * 0 is the ten-opponent run, 1 practice with the options screen and no clock, 2 the idle demo
    * where the AI plays both sides, 3 the stage list with goals, and 4 the match started from
    * state 22 that ends in the buy dialog.
    */
   byte gameMode;
   /**
    * First index into aiWeights and GameData.aiChances; every menu path in this class sets it to
    * 2.
    */
   byte aiLevel;
   /**
    * Opponent index 0..9 in the ten-fight run; it selects the opponent in opponentOrder and the
    * health bonus rows in initRound.
    */
   int storyStage;
   /**
    * Five shuffled character ids followed by the same five again; see shuffleOpponents.
    */
   byte[] opponentOrder = new byte[10];
   /**
    * Round stage: 0 intros, 1 short pause, 2 fighting, 3 knockout settle, 4 pause before endRound,
    * 5 pause before finishRound, 6 time-out poses, 7 tutorial control.
    */
   byte battlePhase;
   /**
    * Frame counter for the timed battle phases 0, 1, 4 and 5; reset to 0 at each phase change.
    */
   int phaseTimer;
   /**
    * General frame counter reset to 0 by every setState. Callers that set it to -1 right after
    * setState(9) make endLoadingSequence wait one frame longer.
    */
   int counter;
   /**
    * Frame target for the splash wait: updateLoading sets it to 20 and updateLoadingWait compares
    * counter against it.
    */
   int loadTarget;
   /**
    * Seconds left in the round; updateTimer takes one off every 11 frames, and goal type 11 can
    * set its start value.
    */
   int timeLeft;
   /**
    * Counts 0..10 frames between clock ticks in updateTimer.
    */
   int timeTick;
   /**
    * Rounds won in the current match; story and practice need 2, modes 3 and 4 need 1 (see
    * finishRound).
    */
   byte playerWins;
   byte enemyWins;
   /**
    * True while hitStopFrames is counting down; runBattleFrame then skips all fighter updates but
    * still advances updateBattlePhase.
    */
   boolean hitStop;
   /**
    * Set by tutorial steps to hold both fighters still; while true, runBattleFrame skips tracking
    * and hit resolution.
    */
   boolean freezeFighters;
   /**
    * Frames of hit stop still to run; a guard break sets 3.
    */
   int hitStopFrames = 0;
   /**
    * Blocked hits the human side can still take before its guard breaks. Each block takes one, and
    * at 0 the guard breaks and the count refills to 12.
    */
   public int playerGuardPoints;
   public int enemyGuardPoints;
   /**
    * Per-character bit set of owned weapon levels: bit n set means level n is owned. The default 1
    * owns only level 0.
    */
   byte[] weaponLevels = new byte[5];
   /**
    * Shared currency, capped at 99999 by countUpRewards; stage entry prices and weapon prices come
    * out of it.
    */
   int money;
   /**
    * Per-character experience, capped at 99999; getRankTier turns it into a tier with thresholds
    * 400, 1000, 2000 and 3500.
    */
   int[] experience = new int[5];
   /**
    * Per-character bit set of usable costumes checked by hasCostumeFlag. The default 1 allows
    * costume 0; a character purchase sets 3 for both.
    */
   byte[] colorFlags = new byte[5];
   /**
    * stageClear[character][stage] is 1 once that character has cleared that stage; stages run
    * 0..71 and rows are saved to slots 20..24.
    */
   public byte[][] stageClear = new byte[5][72];
   /**
    * Per-character ability bits: bit 0 dash out of action 15, bit 1 double-tap dash, bit 2 air
    * dash, bit 3 key 128 ground special, bits 4 and 5 keys 256 and 512, bit 6 air special. The
    * default 11 sets bits 0, 1 and 3; a purchase sets 123, which sets every bit but 2, and
    * clearing stage 45 adds bit 2.
    */
   byte[] abilityFlags = new byte[5];
   /**
    * Hold point next to a grabbed defender, set each frame of hit kind 12 from
    * GameData.grabOffsetX and grabOffsetY.
    */
   int grabX;
   int grabY;
   boolean chargeScreen = false;
   int chargeScreenPhase;
   boolean flashWhite;
   boolean specialBackdrop;
   /**
    * Set once the jump in tutorial step 31 has been done, so the freeze in that step happens only
    * the first time.
    */
   boolean tutorialJumpDone;
   /**
    * Per-character flag saved in slot 6; set the first time the reward screen closes with stage 71
    * cleared.
    */
   byte[] bonusShown = new byte[5];
   /**
    * 0 shows the help text of the group list, 1 shows the list. 2 is set once tutorial stages 0..2
    * are all cleared, and the group list then skips the help text.
    */
   byte storyProgress;
   /**
    * Vertical scroll of the group list help text, in steps of 2 pixels.
    */
   int scrollY;
   /**
    * Best five combos, kept sorted from highest to lowest by insertRankEntry, with the owning
    * character in highScoreOwners.
    */
   int[] highScores = new int[5];
   byte[] highScoreOwners = new byte[5];
   /**
    * 1 or 2. updateRoundFlags sets 2 in stage mode when the goals include type 14 or 15, doubling
    * the player's weapon gauge gain from specials and the attacker's gain when the enemy blocks.
    */
   int rageMultiplier = 1;
   SmsSender smsSender = null;
   /**
    * 0 idle, 1 message sent and waiting, 2 send failed, 3 purchase applied. Purchase screens
    * ignore confirm and back while it is 1.
    */
   byte smsState = 0;
   /**
    * Selects what the buy dialog sends and what applyPendingAction grants: 0 full version, 1 a
    * character's abilities, 2 one character, 3 all characters, 4 a weapon level, 5 one stage
    * group, 6 all stage groups, 7 clearing the current stage.
    */
   byte purchaseType;
   /**
    * Bit 0 marks the one-time exit of state 14; bit 1 opens main menu item 3 and group 8; bits
    * 1..5 also open stage groups 2..6 (group g uses bit g-1). Buying all groups sets 63, bits
    * 0..5.
    */
   byte unlockFlags;
   /**
    * Successful messages sent for the full version; the unlock happens at 2. allStagesCount and
    * allCharsCount work the same way for their purchases.
    */
   byte fullVersionCount;
   byte allStagesCount;
   byte allCharsCount;
   /**
    * Bit 0 is the full version; bits 1..5 record an ability purchase for characters 0..4.
    */
   byte purchaseFlags;
   /**
    * State to return to after the buy dialog, the promo screen or a purchase screen. The value 12
    * is a marker left by a full version purchase and cleared in runTransitionScript.
    */
   byte returnState;
   /**
    * Bit 0 marks the reward tip as seen; bits 2..6 mark the rank tip as seen for characters 0..4.
    */
   byte tipFlags;
   /**
    * Track now loaded; -1 forces the next loadMusicTrack call to load again.
    */
   int currentTrack;
   /**
    * Cursor of the three-item menu in state 22, wrapped to 0..2.
    */
   byte menuIndex;
   /**
    * Character 0..4 highlighted in the ability purchase menu (state 42).
    */
   byte weaponMenuIndex;
   boolean weaponInfoShown;
   /**
    * Frames spent in the main menu without moving the cursor; at 100, tick starts the demo.
    */
   int idleTimer;
   /**
    * Where runTransitionScript goes after its asset script: 0 main menu, 1 stage rewards, 2
    * quitToMainMenu, 3 intro state 8.
    */
   byte nextAction;
   /**
    * Main menu cursor 0..7. Later screens read it to know where they were opened from: 3 record
    * menu, 4 info, 5 music.
    */
   public int mainMenuIndex = 0;
   public int menuRows = 10;
   boolean unusedToggle;
   boolean unusedSwitch;
   /**
    * 0 until stage 66 is first cleared, then 1, and 2 after a second clear of it; any nonzero
    * value lets the practice key open the options screen.
    */
   public byte trainingUnlock;
   /**
    * Each purchase picks index 0 or 1 here; the message body is the matching smsCodes entry, then
    * channelCode, a two-digit item number and canvas.deviceCode().
    */
   String[] smsNumbers = {"10600000", "10600001"};
   String[] smsCodes = {"SERVICE_CODE_1", "SERVICE_CODE_2"};
   String channelCode = "000";
   /**
    * Cursor of the buy dialog, wrapped to 0..1 and reset to 0 when the dialog is left.
    */
   int buyChoice;
   /**
    * When true, character select first shows the story intro until a 196608 press.
    */
   boolean showStoryIntro;
   /**
    * Set when a locked main menu item is chosen; while true, only 196608 is read and the idle
    * timer stops.
    */
   boolean lockedNotice;
   int recordMenuIndex;
   public int pauseListIndex;
   /**
    * In state 11, true after the first confirm; a second confirm restarts the round.
    */
   boolean confirmRetry;
   public int optionIndex;
   /**
    * Practice settings: options 0..2 wrap in 0..1 and option 3 in 0..3; handleOptionsMenu copies
    * them into the four fields below.
    */
   public int[] options = new int[4];
   /**
    * When false, runBattleFrame pins the player's rage at 500 every frame; limitEnemyRage does the
    * same for the enemy.
    */
   public boolean limitPlayerRage;
   public boolean aiControlsPlayer;
   public boolean limitEnemyRage;
   /**
    * Practice enemy behaviour: 1 normal AI, 2 keeps it in action 2, 3 requests command 4 whenever
    * it is idle, 0 leaves it idle.
    */
   public int trainingAiMode;
   /**
    * In practice without the options unlock, set by the 65536 key and cleared by confirm; while
    * set, the state 11 check is skipped.
    */
   boolean pauseConfirm;
   byte infoCharacter;
   /**
    * Reward screen step: 0 waiting for a press, 1 counting up one point per frame, 2 count
    * finished, 3 skipped with the remainder added at once.
    */
   int rewardStep;
   /**
    * Rank tier before the rewards were added; countUpRewards compares against it to raise
    * rankUpNotice.
    */
   int oldRank;
   boolean rankUpNotice;
   /**
    * When set, closing the reward screen returns to the group list instead of the stage list.
    */
   boolean returnToStageList;
   /**
    * On the reward screen, offers to start the story run; set from tutorialComplete.
    */
   boolean storyOffer;
   /**
    * Three slots of {x, y, x speed, y speed, animation frame, active}, used by the credits screen
    * in state 13.
    */
   int[][] floatingSprites = new int[3][6];
   /**
    * Eight-step animation cycle that floatingSprites[i][4] indexes into.
    */
   int[] spriteFrames = {0, 0, 1, 1, 2, 2, 1, 1};
   /**
    * Rewards still to add on the reward screen; filled from stageInfo columns 2 and 1 by
    * runTransitionScript or a stage purchase.
    */
   int pendingMoney;
   int pendingExp;
   boolean moneyDone;
   boolean expDone;
   /**
    * Set to -1 when stages 67..70 are cleared again.
    */
   int unlockResult;
   int spareStep;
   /**
    * 1 when the tutorial stages are done and the story offer should show; read at the start of
    * handleStageResult.
    */
   int tutorialComplete;
   /**
    * Stage id 0..71 that the stage list, goals and rewards refer to.
    */
   int currentStage;
   /**
    * Stage group 0..8: group 0 holds stages 0..5, group g from 1 to 6 holds stages 6 + (g-1)*10 to
    * 15 + (g-1)*10, group 7 holds 66..71, and 8 is the record menu entry.
    */
   int stageGroup;
   /**
    * Horizontal scroll of the mission text in the stage list; setState resets it.
    */
   int scrollX;
   /**
    * 33 when the record menu or weapon shop was reached from the group list or a rank-up, which
    * changes where back goes.
    */
   int menuOrigin;
   /**
    * First stage of the group chosen in the group list; the stage list wraps back to it.
    */
   int selectedGroupBase;
   /**
    * First stage of the highlighted group, recomputed each frame in the group list.
    */
   int groupBase;
   boolean lockedGroupNotice;
   int unlockOption;
   /**
    * Position of currentStage inside its group; 0..groupSize.
    */
   int stageOffset;
   /**
    * Highest offset in the current group: 9 for the ten-stage groups, 5 for groups 0 and 7.
    */
   int groupSize;
   /**
    * Shown in the result menu after a failed attempt at a stage that was never cleared; offers
    * clearing it by purchase.
    */
   boolean retryOffer;
   /**
    * Count shown with the last goal popup; -1 after startRound.
    */
   public int goalValue;
   public int reservedValue;
   /**
    * Set by the canvas once a one-time popup has shown; indices 0..6 belong to goals 5, 20, 21, 8,
    * 22, 23 and 9 in checkGoalNotice.
    */
   public boolean[] goalDone = new boolean[7];
   private int goalState = 0;
   int infoIndex;
   /**
    * Weapon shop page 0..3; with weaponCursor 0..1, (weaponPage + weaponCursor) % 4 + 1 gives the
    * weapon level 1..4 in view.
    */
   int weaponPage;
   int weaponCursor;
   boolean weaponSelected;
   boolean weaponBought;
   boolean weaponConfirm;
   byte weaponOption;
   int spareCount;
   int timeLimit;
   int selectedCharacter;
   /**
    * Bit set of characters the player may pick; 31 means all five.
    */
   byte ownedCharacters;
   byte extraFlag = 0;
   int characterScroll;
   boolean characterChosen;
   boolean buyCharacterPrompt;
   int buyOption;
   /**
    * Costume 0..1 chosen in state 7; weaponLevel holds the level 0..4 chosen next.
    */
   public int costumeIndex;
   public int weaponLevel;
   boolean levelSelected;
   /**
    * Direction key of the last single tap and frames since it; keyTimer stops at 5, which closes
    * the double-tap window.
    */
   int lastKey;
   int keyTimer;
   /**
    * Consecutive frames the player pressed 262176 while the enemy was in action 6; above 4 the
    * enemy is given an AI action.
    */
   int blockCount;
   /**
    * Goal id whose popup is showing; 0 for none. goalTimer counts its frames.
    */
   int activeGoal = 0;
   int goalTimer = 0;
   /**
    * goalTypes and goalTargets are the current goal set split out of the flat type, target pairs
    * by copyGoalSet.
    */
   byte[] goalTypes;
   byte[] goalTargets;
   public int tutorialStep;
   // asset ids; a negative id releases that asset
   byte[] introAssets = {52, 54, 51, 53, 3, 5, 6, 7, 8, 9, 10, 50, 48, 47, 45, 43, 42, 41, 40, 30, 31};
   /**
    * Played one entry per frame by runTransitionScript before it routes onward.
    */
   byte[] exitAssets = {-11, -1, -4, -52, 48, 42};
   /**
    * Played one entry per frame by runStartScript before a round is set up.
    */
   byte[] battleAssets = {-42, -52, -4, -1, -11, 11, 1, 4, 3, 6, 51};
   boolean rewardTip;
   boolean rankTip;
   boolean tutorialKeyPressed;
   byte nextTutorialStep;
   boolean stepDone;
   boolean stepConfirmed;
   /**
    * Value saved when a tutorial step begins, so the step can tell when guard points or the weapon
    * gauge change.
    */
   int tutorialBaseline;
   /**
    * Set while a tutorial step sees progress toward its goal; cleared when the step ends.
    */
   boolean tutorialProgress;
   boolean tutorialShown;
   /**
    * Longest player combo this round; goal type 12, the high scores and the records read it.
    */
   int maxCombo;
   int storyClears;
   int elapsedSeconds;
   /**
    * playerWon and enemyWon mark who took the round; both stay false on a time-out draw.
    */
   boolean playerWon;
   boolean enemyWon;
   boolean transitionFlag;
   /**
    * Set to 1 when tutorial stages 0..2 are all cleared and to 0 by a full version purchase; while
    * 0, locked main menu items show a notice instead of the buy dialog.
    */
   byte tutorialPending;
   int spareCounter;
   int spareTimer;
   int spareIndex;
   int spareValue;
   int spareOffset;
   int storyRound;
   /**
    * Index of the goal set being played within GameData.stageGoals[currentStage]; a stage can
    * chain several sets.
    */
   int goalSet;
   boolean[] goalResults;
   /**
    * Indexed by attackType - 4: set when the player's specials of type 4..7 hit, read by goal
    * types 5 and 6.
    */
   boolean[] specialHits = new boolean[4];
   /**
    * Reset to true by startRound; goal type 7 reads it.
    */
   boolean noSpecialUsed;
   int jumpHits;
   int airDashes;
   /**
    * Result grade: 0..3 from the winner's combo on a knockout, 6 for a time-out draw, 7 for a
    * time-out win.
    */
   byte resultRank;
   /**
    * False only in practice, where updateTimer stops the clock and saveRecords adds no play time.
    */
   boolean timerRunning;
   /**
    * Combo count before the current special hit; fillWeaponGauge turns it into the combo step.
    */
   int comboBase;
   int aiDistance;
   /**
    * Thirty effect slots of {x, y, active, frame, mirrored, type}; addEffect fills the first slot
    * whose active flag is 0 and advanceEffects frees it after the last frame.
    */
   public int[][] effects = new int[30][6];
   /**
    * Indexed [aiLevel][range][situation][choice]; loaded by loadIntroAssets.
    */
   byte[][][][] aiWeights;
   /**
    * Each character keeps recordFields ints from slot recordBase + 4 * character: plays, wins,
    * seconds played and best combo.
    */
   byte recordFields = 4;
   byte recordBase = 30;
   byte[] bitValues = {1, 2, 4, 8, 16};
   int[][] records = new int[5][recordFields];
   /**
    * 30 + 4 * 5 = 50, the slot after the last record; openSaveStore clears slots 30..50.
    */
   int recordLimit = recordBase + recordFields * 5;
   int slotBase = 15;
   int slotMultiplier = 3;
   /**
    * 17, so the store is opened with 50 + 17 * 3 = 101 slots.
    */
   int slotCount = slotBase + 2;

   public GameState(GameCanvas canvas, ScreenBuffer screen) {
      // The SMS sender is built first; when its class cannot be found, the constructor returns
      // before any screen or save setup.
      try {
         smsSender = new SmsSender(this);
         smsSender.open("sms://");
      } catch (ClassNotFoundException e) {
         return;
      }
      this.canvas = canvas;
      this.screen = screen;
      // The world is 352 wide and the view 240, so the centred viewX used by initRound is (352 -
      // 240) / 2 = 56.
      screen.setWorld(0, 0, 352, 300);
      screen.setOffset(56, -12);
      screen.setShake(0, 0);
      screen.setSize(240, 320);
      screen.scroll(0, 0);
      // State 1 starts the load chain; loadAllFlags then reads the save, creating it with defaults
      // on the first run.
      setState((byte)1);
      loadAsset(32);
      loadAllFlags();
   }

   public void setState(byte newState) {
      // Every change resets the shared counter and scrollX, so each screen's timers start from 0.
      this.state = newState;
      counter = 0;
      scrollX = 0;
      // When both fighters are the same character, the enemy takes the other costume: costume 0
      // gives 1, 1 gives 0.
      if(player.characterId == enemy.characterId && newState == 9) {
         enemy.costume = (byte)((player.costume + 1) % 2);
      }
      if(newState == 31) {
         canvas.tipIndex = ResourceLoader.random(GameData.tips.length);
      }
      // Each state change rechecks music, and garbage is collected between screens.
      refreshMusic();
      ResourceLoader.collectGarbage();
   }

   void refreshMusic() {
      // Only states 0, 4, 5, 8, 9 and 22 change music; every other state leaves the current track
      // playing.
      switch(state) {
      case 0:
      case 8:
      case 22:
         loadMusicTrack(6);
         break;
      case 4:
         // The music menu keeps the menu track when it was opened from the main menu (item 5) and
         // the battle track when opened from the pause list.
         if(mainMenuIndex == 5) {
            loadMusicTrack(6);
            break;
         }
         loadMusicTrack(battleTrack);
         break;
      case 5:
         loadMusicTrack(battleTrack);
         break;
      case 9:
         music.stop();
         break;
      default:
         break;
      }
   }

   void loadMusicTrack(int track) {
      // Loads when the track changes or when the same track has no player yet; handleMusicMenu
      // sets currentTrack to -1 at volume 0 so raising the volume loads again. Track 6 loads
      // "/datas/06.mid".
      if(track != this.currentTrack || track == this.currentTrack && music.player == null) {
         this.currentTrack = track;
         music.load("/datas/0" + track + ".mid");
      }
   }

   public void updateInput() {
      // Queued key events are drained first; otherwise the key state is read fresh, before any
      // handler below checks presses.
      if(KeyDispatcher.queued) {
         KeyDispatcher.flushQueue();
      } else {
         KeyDispatcher.update();
      }
      switch(state) {
      case 0:
         handleMainMenu();
         break;
      case 4:
         handleMusicMenu();
         break;
      case 5:
         // In the demo, key mask 1 leaves at once.
         if(gameMode == 2 && KeyDispatcher.pressed(1)) {
            quitToMainMenu();
         }
         // Outside practice, 131072 opens the pause list, except in mode 4.
         if(gameMode != 1) {
            if(KeyDispatcher.pressed(131072) && gameMode != 4) {
               pauseListIndex = 0;
               setState((byte)10);
            }
         } else if(!pauseConfirm) {
            // In practice, 65536 opens the options screen once stage 66 has unlocked it; before
            // that it only sets pauseConfirm, which blocks the state 11 check below.
            if(KeyDispatcher.pressed(65536)) {
               if(trainingUnlock != 0) {
                  optionIndex = 0;
                  setState((byte)18);
                  break;
               }
               pauseConfirm = true;
            } else if(KeyDispatcher.pressed(131072)) {
               pauseListIndex = 0;
               setState((byte)10);
            }
         } else if(KeyDispatcher.pressed(327712)) {
            pauseConfirm = false;
            break;
         }
         // Key 65536 or a paused canvas opens the restart prompt of state 11 in any mode, unless
         // pauseConfirm is showing.
         if((KeyDispatcher.pressed(65536) || canvas.isPaused()) && !pauseConfirm) {
            setState((byte)11);
         }
         // The player's keys drive the fighter only during live fighting, when the AI is not
         // playing the player and no hit stop runs.
         if(battlePhase == 2 && !aiControlsPlayer && !hitStop) {
            handleFightInput();
         }
         break;
      case 6:
         handleCharacterSelect();
         break;
      case 7:
         handleWeaponMenu();
         break;
      case 8:
         // Key 32 skips the logo intro straight to the state 22 menu.
         if(KeyDispatcher.pressed(32)) {
            setState((byte)22);
         }
         break;
      case 10:
         handlePauseList();
         break;
      case 11:
         handleConfirmStart();
         break;
      case 12:
         handleBuyDialog();
         break;
      case 13:
         if(!canvas.creditsDone) {
            // Holding the key adds 2 per frame on top of the 2 added in tick, doubling the scroll
            // speed. After the credits, canvas.chapterScroll runs to 170 the same way, and then a
            // press goes to state 26.
            if(counter < canvas.bioHeight * GameData.lineHeight + 230 && KeyDispatcher.held(327712)) {
               counter += 2;
            }
            break;
         }
         if(canvas.chapterScroll < 170) {
            if(KeyDispatcher.held(327712)) {
               canvas.chapterScroll += 2;
            }
            break;
         }
         if(KeyDispatcher.pressed(327712)) {
            setState((byte)26);
         }
         break;
      case 14:
         // State 14 follows a lost story run. The first time this is seen with tutorial stages
         // 0..2 cleared, either key returns to the main menu and sets bit 0 so this branch does
         // not repeat.
         if((unlockFlags & 1) == 0) {
            if(stageClear[0][0] == 1 && stageClear[0][1] == 1 && stageClear[0][2] == 1) {
               if(KeyDispatcher.pressed(65536)) {
                  quitToMainMenu();
                  unlockFlags |= 1;
                  saveUnlockFlags();
                  break;
               }
               if(KeyDispatcher.pressed(131072)) {
                  quitToMainMenu();
                  unlockFlags |= 1;
                  saveUnlockFlags();
               }
               break;
            }
            // Key 65536 refights the same story opponent: state 9 reloads the battle without
            // changing storyStage.
            if(KeyDispatcher.pressed(65536)) {
               setState((byte)9);
               counter = -1;
               break;
            }
            if(KeyDispatcher.pressed(131072)) {
               quitToMainMenu();
            }
            break;
         }
         if(KeyDispatcher.pressed(65536)) {
            setState((byte)9);
            counter = -1;
            break;
         }
         if(KeyDispatcher.pressed(131072)) {
            quitToMainMenu();
         }
         break;
      case 15:
         // Only a press of 131072 with neither 4100 nor 8448 pressed that frame returns to the
         // record menu.
         if(KeyDispatcher.pressed(4100) || KeyDispatcher.pressed(8448) || !KeyDispatcher.pressed(131072)) {
            break;
         }
         recordMenuIndex = 0;
         setState((byte)34);
         break;
      case 16:
         handlePurchaseOne();
         break;
      case 17:
         handlePurchaseTwo();
         break;
      case 18:
         handleOptionsMenu();
         break;
      case 19:
         handleCharacterInfo();
         break;
      case 20:
         handlePurchaseThree();
         break;
      case 21:
         // The sound prompt: 65536 starts with volume 2, 131072 with volume 0; both continue to
         // the intro.
         if(KeyDispatcher.pressed(65536)) {
            music.volume = 2;
            music.applyVolume();
            setState((byte)8);
            break;
         }
         if(KeyDispatcher.pressed(131072)) {
            music.volume = 0;
            music.applyVolume();
            setState((byte)8);
         }
         break;
      case 22:
         // Masks 16400 and 4100 move the cursor up, 32832 and 8448 down; the byte index then wraps
         // in 0..2, so -1 becomes 2.
         if(!KeyDispatcher.pressed(16400) && !KeyDispatcher.pressed(4100)) {
            if(KeyDispatcher.pressed(32832) || KeyDispatcher.pressed(8448)) {
               menuIndex++;
            }
         } else {
            menuIndex--;
         }
         menuIndex = (byte)((menuIndex + 3) % 3);
         if(KeyDispatcher.pressed(327712)) {
            if(menuIndex == 0) {
               setState((byte)44);
               break;
            }
            if(menuIndex == 1) {
               // With the full version, item 1 goes to the main menu; without it, it starts the
               // mode 4 match below.
               if((purchaseFlags & 1) != 0) {
                  mainMenuIndex = 0;
                  idleTimer = 0;
                  setState((byte)0);
                  break;
               }
               // Mode 4 sets up a fixed match: both sides character 0 with weapon level 2 and
               // random costumes.
               gameMode = 4;
               releaseAsset(54);
               loadAsset(55);
               playerWins = 0;
               enemyWins = 0;
               player.weaponGauge = 0;
               enemy.weaponGauge = 0;
               player.weaponSkillActive = false;
               enemy.weaponSkillActive = false;
               player.characterId = 0;
               enemy.characterId = 0;
               player.costume = (byte)ResourceLoader.random(2);
               enemy.costume = (byte)ResourceLoader.random(2);
               player.weaponLevel = 2;
               enemy.weaponLevel = 2;
               setState((byte)9);
               break;
            }
            // Item 2 opens the promo screen, whose back key returns here.
            returnState = 22;
            setState((byte)45);
         }
         break;
      case 23:
         if(KeyDispatcher.pressed(131072)) {
            quitToMainMenu();
         }
         break;
      case 27:
         handleStageResult();
         break;
      case 33:
         handleGroupList();
         break;
      case 34:
         handleRecordMenu();
         break;
      case 35:
         handleWeaponShop();
         break;
      case 39:
         handleInfoMenu();
         break;
      case 40:
         handleResultMenu();
         break;
      case 41:
         handleStageList();
         break;
      case 42:
         handleMenuNav();
         break;
      case 44:
         if(KeyDispatcher.pressed(65536)) {
            canvas.openLink("");
            break;
         }
         if(KeyDispatcher.pressed(131072)) {
            setState((byte)22);
         }
         break;
      case 45:
         if(KeyDispatcher.pressed(65536)) {
            // Confirm loads the promo image and moves to state 46, whose back key exits the game.
            canvas.promoImage = canvas.loadThumb("xuanchuan.thumb");
            setState((byte)46);
            break;
         }
         if(KeyDispatcher.pressed(131072)) {
            setState(returnState);
         }
         break;
      case 46:
         if(KeyDispatcher.pressed(65536)) {
            canvas.openLink("");
            break;
         }
         if(KeyDispatcher.pressed(131072)) {
            exitGame();
         }
         break;
      default:
         break;
      }
   }

   private void handleMenuNav() {
      // Masks 4100 and 8448 move between the five characters; the index wraps after the key
      // checks.
      if(KeyDispatcher.pressed(4100)) {
         weaponMenuIndex--;
      } else if(KeyDispatcher.pressed(8448)) {
         weaponMenuIndex++;
      } else if(KeyDispatcher.pressed(327712)) {
         // 123 is the value an ability purchase stores, so a bought character toggles its info
         // panel and any other starts purchase type 1; returnState 42 tells applyPendingAction to
         // grant weaponMenuIndex rather than the fighter.
         if(abilityFlags[weaponMenuIndex] == 123) {
            weaponInfoShown = !weaponInfoShown;
         } else {
            smsState = 0;
            purchaseType = 1;
            returnState = 42;
            setState((byte)12);
         }
      } else if(KeyDispatcher.pressed(131072)) {
         if(weaponInfoShown) {
            weaponInfoShown = false;
         } else {
            recordMenuIndex = 0;
            setState((byte)34);
         }
      }
      weaponMenuIndex = (byte)((weaponMenuIndex + 5) % 5);
   }

   void quitToMainMenu() {
      // Clears stage selection state so the next visit to the group list starts fresh.
      tutorialComplete = 0;
      stageGroup = 0;
      currentStage = 0;
      stageOffset = 0;
      goalSet = 0;
      groupSize = 0;
      scrollX = 0;
      canvas.marqueeStep = 240;
      weaponLevel = 0;
      tutorialShown = false;
      nextAction = 0;
      // Goes through the transition script; nextAction 0 sends it to state 0 afterwards.
      setState((byte)31);
      refreshMusic();
   }

   /**
    * Full version screen. While fullVersionCount is 0 or 1, confirm sends one more message and
    * back returns to the buy dialog. At 2, back leaves through quitToMainMenu.
    */
   void handlePurchaseOne() {
      // Confirm and back are both ignored while a message is in flight (smsState 1).
      if(KeyDispatcher.pressed(327712) && smsState != 1) {
         switch(fullVersionCount) {
         case 0:
            {
               // Item 01 on number index 1; applyPendingAction counts each success, and two unlock
               // the full version.
               smsSender.send(smsNumbers[1], smsCodes[1] + channelCode + "01" + canvas.deviceCode(), null);
               smsState = 1;
               break;
            }
         case 1:
            {
               smsSender.send(smsNumbers[1], smsCodes[1] + channelCode + "01" + canvas.deviceCode(), null);
               smsState = 1;
               break;
            }
         default:
            break;
         }
      } else if(KeyDispatcher.pressed(131072) && smsState != 1) {
         switch(fullVersionCount) {
         case 0:
            smsState = 0;
            setState((byte)12);
            break;
         case 1:
            smsState = 0;
            setState((byte)12);
            break;
         case 2:
            quitToMainMenu();
            break;
         default:
            break;
         }
      }
   }

   /**
    * All-characters screen (state 17), reached from purchase type 3; two successful messages
    * unlock every character.
    */
   void handlePurchaseTwo() {
      if(KeyDispatcher.pressed(327712) && smsState != 1) {
         switch(allCharsCount) {
         case 0:
            {
               // Item 05 on number index 1.
               smsSender.send(smsNumbers[1], smsCodes[1] + channelCode + "05" + canvas.deviceCode(), null);
               smsState = 1;
               break;
            }
         case 1:
            {
               smsSender.send(smsNumbers[1], smsCodes[1] + channelCode + "05" + canvas.deviceCode(), null);
               smsState = 1;
               break;
            }
         default:
            break;
         }
      } else if(KeyDispatcher.pressed(131072) && smsState != 1) {
         switch(allCharsCount) {
         case 0:
            smsState = 0;
            setState((byte)12);
            break;
         case 1:
            smsState = 0;
            setState((byte)12);
            break;
         // After the second purchase, back returns to the screen that opened the buy dialog.
         case 2:
            setState(returnState);
            break;
         default:
            break;
         }
      }
   }

   /**
    * All-stages screen (state 20), reached from purchase type 6; two successful messages set every
    * group unlock bit.
    */
   void handlePurchaseThree() {
      if(KeyDispatcher.pressed(327712) && smsState != 1) {
         switch(allStagesCount) {
         case 0:
            {
               // Item 03 on number index 1.
               smsSender.send(smsNumbers[1], smsCodes[1] + channelCode + "03" + canvas.deviceCode(), null);
               smsState = 1;
               break;
            }
         case 1:
            {
               smsSender.send(smsNumbers[1], smsCodes[1] + channelCode + "03" + canvas.deviceCode(), null);
               smsState = 1;
               break;
            }
         default:
            break;
         }
      } else if(KeyDispatcher.pressed(131072) && smsState != 1) {
         switch(allStagesCount) {
         case 0:
            smsState = 0;
            setState((byte)12);
            break;
         case 1:
            smsState = 0;
            setState((byte)12);
            break;
         case 2:
            // Picks the first playable stage of the highlighted group before returning, since the
            // unlock may change which stage that is.
            currentStage = pickGroupStage(stageGroup);
            setState(returnState);
            break;
         default:
            break;
         }
      }
   }

   void handleBuyDialog() {
      if(KeyDispatcher.pressed(4100)) {
         buyChoice--;
      }
      if(KeyDispatcher.pressed(8448)) {
         buyChoice++;
      }
      // Two choices wrap: -1 becomes 1 and 2 becomes 0.
      buyChoice = (buyChoice + 2) % 2;
      // For the full version offer before any message is sent, a frame where 16400 or 32832 is
      // pressed skips confirm and back; for every other case they are read.
      if((!KeyDispatcher.pressed(16400) || purchaseType != 0 || smsState != 0) && (!KeyDispatcher.pressed(32832) || purchaseType != 0 || smsState != 0)) {
         // Confirm is also ignored after success (smsState 3), so one dialog sends at most one
         // message between failures.
         if(KeyDispatcher.pressed(327712) && smsState != 1 && smsState != 3) {
            buyChoice = 0;
            // Types 0, 3 and 6 need two messages and open their own screens (16, 17, 20); the
            // others send a single message here.
            switch(purchaseType) {
            case 0:
               setState((byte)16);
               break;
            case 1:
               {
                  smsSender.send(smsNumbers[0], smsCodes[0] + channelCode + "08" + canvas.deviceCode(), null);
                  smsState = 1;
                  break;
               }
            case 2:
               {
                  smsSender.send(smsNumbers[1], smsCodes[1] + channelCode + "04" + canvas.deviceCode(), null);
                  smsState = 1;
                  break;
               }
            case 3:
               setState((byte)17);
               break;
            case 4:
               // Weapon levels 1..3 use number index 0 and level 4 uses index 1; e.g. page 2,
               // cursor 1 gives (3 % 4) + 1 = 4, so index 1.
               if((weaponPage + weaponCursor) % 4 + 1 < 4) {
                  smsSender.send(smsNumbers[0], smsCodes[0] + channelCode + "07" + canvas.deviceCode(), null);
               } else {
                  smsSender.send(smsNumbers[1], smsCodes[1] + channelCode + "07" + canvas.deviceCode(), null);
               }
               smsState = 1;
               break;
            case 5:
               {
                  smsSender.send(smsNumbers[1], smsCodes[1] + channelCode + "02" + canvas.deviceCode(), null);
                  smsState = 1;
                  break;
               }
            case 6:
               setState((byte)20);
               break;
            case 7:
               {
                  smsSender.send(smsNumbers[0], smsCodes[0] + channelCode + "06" + canvas.deviceCode(), null);
                  smsState = 1;
                  break;
               }
            default:
               break;
            }
         } else if(KeyDispatcher.pressed(131072) && smsState != 1) {
            buyChoice = 0;
            // A stage unlock purchase may open a new stage, so the group's stage is picked again
            // before leaving.
            if(purchaseType == 6 || purchaseType == 7) {
               currentStage = pickGroupStage(stageGroup);
            }
            // From the state 22 menu the way back runs through the transition script with
            // nextAction 3, which replays the logo intro.
            if(returnState == 22) {
               nextAction = 3;
               setState((byte)31);
            } else {
               setState(returnState);
            }
         }
      }
   }

   void handleMainMenu() {
      // While the locked notice shows, only 196608 is read, to close it.
      if(!lockedNotice) {
         if(KeyDispatcher.pressed(4100)) {
            mainMenuIndex--;
            idleTimer = 0;
            canvas.marqueeStep = 0;
         } else if(KeyDispatcher.pressed(8448)) {
            mainMenuIndex++;
            idleTimer = 0;
            canvas.marqueeStep = 0;
         } else if(KeyDispatcher.pressed(327712)) {
            // Items: 0 stage mode, 1 story, 2 practice, 3 record menu, 4 info, 5 music, 6 state
            // 23, 7 promo.
            switch(mainMenuIndex) {
            case 0:
               gameMode = 3;
               openCharacterSelect();
               aiLevel = 2;
               showStoryIntro = false;
               break;
            case 1:
               // Story and practice need the full version. Without it, tutorialPending decides: 0
               // shows the locked notice, 1 opens the full version offer.
               if((purchaseFlags & 1) != 0) {
                  storyRound = 0;
                  gameMode = 0;
                  storyStage = 0;
                  // A new story run shuffles opponents and sets the first one before character
                  // select opens.
                  shuffleOpponents();
                  enemy.characterId = opponentOrder[0];
                  openCharacterSelect();
                  aiLevel = 2;
                  showStoryIntro = true;
                  break;
               }
               if(tutorialPending == 0) {
                  lockedNotice = true;
                  break;
               }
               smsState = 0;
               purchaseType = 0;
               returnState = 0;
               setState((byte)12);
               break;
            case 2:
               if((purchaseFlags & 1) != 0) {
                  gameMode = 1;
                  enemy.characterId = (byte)ResourceLoader.random(5);
                  openCharacterSelect();
                  aiLevel = 2;
                  showStoryIntro = false;
                  break;
               }
               if(tutorialPending == 0) {
                  lockedNotice = true;
                  break;
               }
               smsState = 0;
               purchaseType = 0;
               returnState = 0;
               setState((byte)12);
               break;
            case 3:
               // The record menu needs unlockFlags bit 1.
               if((unlockFlags & 2) != 0) {
                  canvas.marqueeStep = 0;
                  setState((byte)34);
                  break;
               }
               lockedNotice = true;
               break;
            case 4:
               setState((byte)39);
               break;
            case 5:
               setState((byte)4);
               break;
            case 6:
               setState((byte)23);
               break;
            case 7:
               returnState = 0;
               setState((byte)45);
               break;
            default:
               break;
            }
         }
      } else if(KeyDispatcher.pressed(196608)) {
         lockedNotice = false;
      }
      // Eight items wrap: -1 becomes 7.
      mainMenuIndex = (mainMenuIndex + 8) % 8;
   }

   void handleRecordMenu() {
      if(KeyDispatcher.pressed(4100)) {
         recordMenuIndex--;
         canvas.marqueeStep = 0;
      } else if(KeyDispatcher.pressed(8448)) {
         recordMenuIndex++;
         canvas.marqueeStep = 0;
      } else if(KeyDispatcher.pressed(327712)) {
         // Items: 0 info, 1 weapon shop or character select, 2 character records, 3 state 15, 4
         // ability purchase.
         switch(recordMenuIndex) {
         case 0:
            setState((byte)39);
            break;
         case 1:
            if(menuOrigin == 33) {
               // The rank tip shows while the tier is at most 3 and the character's bit 2 + id in
               // tipFlags is clear; character 3 uses bit 5 (value 32).
               if(getRankTier(player.characterId) <= 3 && (tipFlags & 1 << 2 + player.characterId) == 0) {
                  rankTip = true;
               } else {
                  rankTip = false;
               }
               setState((byte)35);
               break;
            }
            // Opened from the main menu, weapons go through character select first, and its
            // confirm opens the shop because mainMenuIndex is 3.
            selectedCharacter = 0;
            characterChosen = false;
            characterScroll = 0;
            setState((byte)6);
            break;
         case 2:
            infoCharacter = 0;
            // Records are read fresh from the store before the records screen (state 19) draws
            // them.
            loadRecords();
            setState((byte)19);
            break;
         case 3:
            setState((byte)15);
            break;
         case 4:
            weaponMenuIndex = 0;
            setState((byte)42);
            break;
         default:
            break;
         }
      } else if(KeyDispatcher.pressed(131072)) {
         // Back returns to the group list when the menu was opened from there, showing its help
         // text again unless storyProgress is 2.
         if(menuOrigin == 33) {
            menuOrigin = 0;
            if(storyProgress != 2) {
               storyProgress = 0;
               scrollY = 0;
            }
            setState((byte)33);
         } else {
            quitToMainMenu();
         }
         recordMenuIndex = 0;
      }
      recordMenuIndex = (recordMenuIndex + 5) % 5;
   }

   /**
    * Must run after currentStage and goalSet are chosen, because getGoalTarget reads the current
    * goal set. gameMode 1 gives both sides unlimited rage, stops the clock and fills the player's
    * gauge; gameMode 2 hands the player to the AI.
    */
   void updateRoundFlags() {
      // Goal types 14 and 15 are weapon skill goals, so stage mode doubles the gauge gain when the
      // set contains either.
      if(gameMode == 3 && (getGoalTarget(14) != -1 || getGoalTarget(15) != -1)) {
         rageMultiplier = 2;
      } else {
         rageMultiplier = 1;
      }
      switch(gameMode) {
      case 0:
         limitPlayerRage = true;
         aiControlsPlayer = false;
         limitEnemyRage = true;
         trainingAiMode = 0;
         timerRunning = true;
         break;
      case 1:
         limitPlayerRage = false;
         aiControlsPlayer = false;
         limitEnemyRage = false;
         trainingAiMode = 0;
         timerRunning = false;
         player.weaponGauge = 100;
         break;
      case 2:
         limitPlayerRage = true;
         aiControlsPlayer = true;
         limitEnemyRage = true;
         trainingAiMode = 0;
         timerRunning = true;
         break;
      case 3:
         limitPlayerRage = true;
         aiControlsPlayer = false;
         limitEnemyRage = true;
         trainingAiMode = 0;
         timerRunning = true;
         break;
      case 4:
         limitPlayerRage = false;
         aiControlsPlayer = false;
         limitEnemyRage = true;
         trainingAiMode = 0;
         timerRunning = true;
         break;
      default:
         break;
      }
   }

   // random order of the five opponents, repeated for the second half
   void shuffleOpponents() {
      int i = 0;
      while(i < 5) {
         int candidate = ResourceLoader.random(5);
         int i1;
         // Compares the candidate with each id already placed; a match sets i1 to -1 so the test
         // below fails and the draw is repeated. E.g. with {3, 1} placed, drawing 1 stops at i1 =
         // 1, sets -1, and i stays 2.
         for(i1 = 0; i1 < i; i1++) {
            if(candidate == opponentOrder[i1]) {
               i1 = -1;
               break;
            }
         }
         if(i1 == i) {
            opponentOrder[i] = (byte)candidate;
            i++;
         }
      }
      // The copy lets storyStage 5..9 face the same five characters again, with the costume and
      // weapon level set in openCharacterSelect.
      for(int i1 = 0; i1 < 5; i1++) {
         opponentOrder[5 + i1] = opponentOrder[i1];
      }
   }

   void handlePauseList() {
      if(KeyDispatcher.pressed(4100)) {
         pauseListIndex--;
      } else if(KeyDispatcher.pressed(8448)) {
         pauseListIndex++;
      } else if(KeyDispatcher.pressed(327712)) {
         // Items: 0 resume, 1 music menu, 2 info, 3 quit to main menu.
         switch(pauseListIndex) {
         case 0:
            setState((byte)5);
            break;
         case 1:
            setState((byte)4);
            break;
         case 2:
            setState((byte)39);
            break;
         case 3:
            quitToMainMenu();
            break;
         default:
            break;
         }
      } else if(KeyDispatcher.pressed(131072)) {
         setState((byte)5);
      }
      // Four items wrap: -1 becomes 3.
      pauseListIndex = (pauseListIndex + 4) % 4;
   }

   void handleConfirmStart() {
      // The restart option exists only for stage mode outside group 0; elsewhere this screen only
      // goes back to the fight.
      if(gameMode == 3 && stageGroup != 0) {
         if(!confirmRetry) {
            if(KeyDispatcher.pressed(327712)) {
               confirmRetry = true;
            } else if(KeyDispatcher.pressed(131072)) {
               setState((byte)5);
            }
         } else if(KeyDispatcher.pressed(327712)) {
            confirmRetry = false;
            // Restarts the same goal set through startRound.
            startRound();
         } else if(KeyDispatcher.pressed(131072)) {
            confirmRetry = false;
         }
      } else if(KeyDispatcher.pressed(131072)) {
         setState((byte)5);
      }
   }

   void handleOptionsMenu() {
      if(KeyDispatcher.pressed(4100)) {
         optionIndex--;
      } else if(KeyDispatcher.pressed(8448)) {
         optionIndex++;
      }
      // Rows 0..3 are settings changed by 16400 and 32832; rows 4 and 5 are actions run by
      // confirm.
      optionIndex = (optionIndex + 6) % 6;
      if(optionIndex < 4) {
         if(KeyDispatcher.pressed(16400)) {
            options[optionIndex]--;
         } else if(KeyDispatcher.pressed(32832)) {
            options[optionIndex]++;
         }
      }
      // Options 0 and 2 at 1 free that side's rage, option 1 at 1 lets the AI play the player, and
      // option 3 picks the enemy's practice behaviour.
      limitPlayerRage = options[0] == 0;
      aiControlsPlayer = options[1] != 0;
      limitEnemyRage = options[2] == 0;
      trainingAiMode = options[3];
      // Option 3 wraps in 0..3 and the others in 0..1.
      for(int i = 0; i < 4; i++) {
         if(i == 3) {
            options[i] = (options[i] + 4) % 4;
         } else {
            options[i] = (options[i] + 2) % 2;
         }
      }
      if(KeyDispatcher.pressed(131072) || KeyDispatcher.pressed(1)) {
         setState((byte)5);
      }
      if(KeyDispatcher.pressed(65536) || KeyDispatcher.pressed(262176)) {
         // Row 4 reloads asset 42 and returns to character select for a new practice setup; row 5
         // leaves to the main menu.
         if(optionIndex == 4) {
            loadAsset(42);
            openCharacterSelect();
         }
         if(optionIndex == 5) {
            quitToMainMenu();
         }
      }
   }

   /**
    * Character info (state 19): the five characters' pages, wrapping.
    */
   void handleCharacterInfo() {
      if(KeyDispatcher.pressed(16400)) {
         infoCharacter--;
      } else if(KeyDispatcher.pressed(32832)) {
         infoCharacter++;
      } else if(KeyDispatcher.pressed(131072)) {
         recordMenuIndex = 0;
         setState((byte)34);
      }
      infoCharacter = (byte)((infoCharacter + 5) % 5);
   }

   void exitGame() {
      canvas.requestExit();
   }

   /**
    * Only rule 9 is checked: it reads the stage offset places after stage - 9, so for stage 15
    * offsets 0..8 cover stages 6..14. Any other rule returns false.
    */
   boolean isPriorStageCleared(int rule, int character, int stage, int offset) {
      boolean result = false;
      if(rule == 9) {
         if(stageClear[player.characterId][stage - rule + offset] == 1) {
            result = true;
         } else {
            result = false;
         }
      }
      return result;
   }

   boolean isStagePlayable(int stage) {
      boolean flag = false;
      // Column 4 is the requirement: a positive value other than 9 names one stage that must be
      // cleared, 9 means the nine stages before this one, 0 means none, and a negative value needs
      // tutorial stages 0..2.
      if(GameData.stageInfo[stage][4] > 0) {
         if(GameData.stageInfo[stage][4] != 9 && stageClear[player.characterId][GameData.stageInfo[stage][4]] == 1) {
            flag = true;
         }
         if(GameData.stageInfo[stage][4] == 9) {
            flag = isPriorStageCleared(GameData.stageInfo[stage][4], player.characterId, stage, 0) & isPriorStageCleared(GameData.stageInfo[stage][4], player.characterId, stage, 1) & isPriorStageCleared(GameData.stageInfo[stage][4], player.characterId, stage, 2)
                  & isPriorStageCleared(GameData.stageInfo[stage][4], player.characterId, stage, 3) & isPriorStageCleared(GameData.stageInfo[stage][4], player.characterId, stage, 4)
                  & isPriorStageCleared(GameData.stageInfo[stage][4], player.characterId, stage, 5) & isPriorStageCleared(GameData.stageInfo[stage][4], player.characterId, stage, 6)
                  & isPriorStageCleared(GameData.stageInfo[stage][4], player.characterId, stage, 7) & isPriorStageCleared(GameData.stageInfo[stage][4], player.characterId, stage, 8);
         }
      } else if(GameData.stageInfo[stage][4] == 0) {
         flag = true;
      } else if(stageClear[player.characterId][0] == 1 && stageClear[player.characterId][1] == 1 && stageClear[player.characterId][2] == 1) {
         flag = true;
      }
      // A stage that is otherwise open still counts as unplayable while money is below its price
      // in column 0.
      if(money >= GameData.stageInfo[stage][0] && flag) {
         return true;
      }
      return false;
   }

   /**
    * Tiers 0..4: below 400 is 0, below 1000 is 1, below 2000 is 2, below 3500 is 3, else 4.
    */
   int getRankTier(int character) {
      if(experience[character] < 400) {
         return 0;
      }
      if(experience[character] < 1000) {
         return 1;
      }
      if(experience[character] < 2000) {
         return 2;
      }
      if(experience[character] < 3500) {
         return 3;
      }
      return 4;
   }

   /**
    * Scales progress inside the tier to 0..60; e.g. 700 experience is tier 1 and gives (700 - 400)
    * * 60 / 600 = 30. Tier 4 always returns 60.
    */
   int getRankProgress(int character) {
      if(getRankTier(character) == 0) {
         return (experience[character] - 0) * 60 / 400;
      }
      if(getRankTier(character) == 1) {
         return (experience[character] - 400) * 60 / 600;
      }
      if(getRankTier(character) == 2) {
         return (experience[character] - 1000) * 60 / 1000;
      }
      if(getRankTier(character) == 3) {
         return (experience[character] - 2000) * 60 / 1500;
      }
      return 60;
   }

   void handleStageResult() {
      // The reward screen is layered: count-up, then story offer, reward tip and rank-up notice in
      // that order, and finally the exit key.
      switch(rewardStep) {
      case 0:
         oldRank = getRankTier(player.characterId);
         if(rewardStep == 0) {
            if(tutorialComplete == 1) {
               storyOffer = true;
            } else {
               storyOffer = false;
            }
         }
         // A press starts the count-up. Skipping (step 1) jumps to step 3 with both done flags set,
         // so countUpRewards adds the remainder and still checks for a rank-up.
         if(KeyDispatcher.pressed(458784)) {
            rewardStep = 1;
         }
         break;
      case 1:
         if(KeyDispatcher.pressed(458784)) {
            rewardStep = 3;
            expDone = true;
            moneyDone = true;
         }
         break;
      case 2:
      case 3:
         if(storyOffer) {
            if(KeyDispatcher.pressed(327712)) {
               storyRound = 0;
               gameMode = 0;
               storyStage = 0;
               shuffleOpponents();
               enemy.characterId = opponentOrder[0];
               openCharacterSelect();
               aiLevel = 2;
               showStoryIntro = true;
               break;
            }
            if(KeyDispatcher.pressed(131072)) {
               storyOffer = false;
            }
            break;
         }
         // The reward tip shows once; dismissing it sets tipFlags bit 0 and saves it.
         if(rewardTip) {
            if(KeyDispatcher.pressed(196608)) {
               rewardTip = false;
               tipFlags |= 1;
               saveTipFlags();
            }
            break;
         }
         // At a rank-up notice, 65536 opens the weapon shop for the fighter with menuOrigin 33, so
         // its back key returns to the record menu.
         if(rankUpNotice) {
            if(KeyDispatcher.pressed(65536)) {
               rankUpNotice = false;
               menuOrigin = 33;
               if(getRankTier(player.characterId) <= 3 && (tipFlags & 1 << 2 + player.characterId) == 0) {
                  rankTip = true;
               } else {
                  rankTip = false;
               }
               loadAsset(42);
               setState((byte)35);
               break;
            }
            if(KeyDispatcher.pressed(131072)) {
               rankUpNotice = false;
            }
            break;
         }
         if(KeyDispatcher.pressed(196608)) {
            // Clearing the last tutorial stages with storyProgress 2, or stages 15 or 25, returns
            // to the group list rather than the stage list.
            switch(currentStage) {
            case 0:
            case 1:
            case 2:
               if(storyProgress == 2) {
                  returnToStageList = true;
               }
               break;
            case 15:
               returnToStageList = true;
               break;
            case 25:
               returnToStageList = true;
               break;
            default:
               break;
            }
            // Resets the count-up state so the next stage starts at step 0.
            rewardStep = 0;
            moneyDone = false;
            expDone = false;
            // With stage 71 cleared, the first time shows the bonus and leaves through
            // quitToMainMenu; later times go to the stage list.
            if(stageClear[player.characterId][71] == 1) {
               if(bonusShown[player.characterId] == 0) {
                  bonusShown[player.characterId] = 1;
                  saveBonusShown();
                  nextAction = 2;
                  setState((byte)31);
               } else {
                  currentStage = pickGroupStage(stageGroup);
                  setState((byte)41);
               }
            } else if(returnToStageList) {
               stageGroup = pickListGroup();
               setState((byte)33);
            } else if(currentStage > 65 && currentStage < 71) {
               stageGroup = pickListGroup();
               setState((byte)33);
            } else {
               currentStage = pickGroupStage(stageGroup);
               setState((byte)41);
            }
            // Saves money and experience whichever way the screen is left.
            saveMoneyAndExperience();
         }
         break;
      default:
         break;
      }
   }

   void addFloatingSprite(int x, int y) {
      int i = 0;
      // Fills the first inactive slot; when all three are busy the sprite is dropped.
      while(i < floatingSprites.length) {
         if(floatingSprites[i][5] != 0) {
            i++;
            continue;
         }
         floatingSprites[i][0] = x;
         floatingSprites[i][1] = y;
         // Speed 1..2 pixels per frame leftwards and 1 upward; the start frame i * 2 keeps the
         // three animations out of step.
         floatingSprites[i][2] = ResourceLoader.randomBetween(1, 2);
         floatingSprites[i][3] = 1;
         floatingSprites[i][4] = i * 2;
         floatingSprites[i][5] = 1;
         break;
      }
   }

   void spawnFloatingSprites() {
      // Called every frame in state 13, so each slot is refilled as soon as it goes inactive; new
      // sprites start 5..30 pixels right of the 240-wide view.
      int[] rows = {ResourceLoader.randomBetween(155, 160), ResourceLoader.randomBetween(135, 140), ResourceLoader.randomBetween(175, 180)};
      for(int i = 0; i < floatingSprites.length; i++) {
         addFloatingSprite(240 + ResourceLoader.randomBetween(5, 30), rows[i]);
      }
   }

   void countUpRewards(int stage) {
      // Step 1 adds one experience point and one coin per frame, each capped at 99999, and marks
      // each side done when its pending amount reaches 0.
      if(rewardStep == 1) {
         if(pendingExp > 0) {
            pendingExp--;
            experience[player.characterId]++;
            if(experience[player.characterId] >= 99999) {
               experience[player.characterId] = 99999;
            }
         } else {
            expDone = true;
         }
         if(pendingMoney > 0) {
            money++;
            pendingMoney--;
            if(money >= 99999) {
               money = 99999;
            }
         } else {
            moneyDone = true;
         }
         // When both are done the count stops at step 2 and saves; a rank-up notice is raised only
         // while unlockFlags bit 1 is set.
         if(expDone && moneyDone) {
            expDone = false;
            moneyDone = false;
            rewardStep = 2;
            saveMoneyAndExperience();
            if(getRankTier(player.characterId) > oldRank && (unlockFlags & 2) != 0) {
               oldRank = getRankTier(player.characterId);
               rankUpNotice = true;
            }
         }
      } else if(rewardStep == 3) {
         experience[player.characterId] += pendingExp;
         money += pendingMoney;
         if(money >= 99999) {
            money = 99999;
         }
         if(experience[player.characterId] >= 99999) {
            experience[player.characterId] = 99999;
         }
         pendingExp = 0;
         pendingMoney = 0;
         if(expDone && moneyDone) {
            expDone = false;
            moneyDone = false;
            saveMoneyAndExperience();
            if(getRankTier(player.characterId) > oldRank && (unlockFlags & 2) != 0) {
               oldRank = getRankTier(player.characterId);
               rankUpNotice = true;
            }
         }
      }
   }

   void recordStageClear(int stage) {
      // Only a first clear grants rewards and is saved: stage 45 grants air dash (ability bit 2)
      // and stage 66 raises trainingUnlock.
      if(stageClear[player.characterId][stage] == 0) {
         switch(stage) {
         case 45:
            abilityFlags[player.characterId] |= 4;
            break;
         case 66:
            if(trainingUnlock == 0) {
               trainingUnlock = 1;
               break;
            }
            trainingUnlock = 2;
            break;
         default:
            break;
         }
         stageClear[player.characterId][stage] = 1;
         saveStageClears();
         saveAbilityFlags();
         saveOwnedCharacters();
         saveUnlocks();
      } else {
         // A repeat clear of stage 66 still sets trainingUnlock to 2; repeat clears of 67..70 set
         // unlockResult to -1.
         switch(stage) {
         case 66:
            trainingUnlock = 2;
            break;
         case 67:
            unlockResult = -1;
            break;
         case 68:
            unlockResult = -1;
            break;
         case 69:
            unlockResult = -1;
            break;
         case 70:
            unlockResult = -1;
            break;
         default:
            break;
         }
      }
   }

   public int pickNewCharacter(int stage, int unused) {
      int candidate = ResourceLoader.random(5);
      int available = 1;
      int searching = 1;
      // If any character has cleared the stage, no character is given and -1 is returned.
      for(int i = 0; i < 5; i++) {
         if(stageClear[i][stage] == 1) {
            available = 0;
            searching = 0;
            break;
         }
      }
      // Draws until it finds a character whose owned bit is clear, then sets that bit.
      while(searching != 0) {
         if((ownedCharacters & 1 << candidate) == 0) {
            ownedCharacters |= 1 << candidate;
            searching = 0;
            continue;
         }
         candidate = ResourceLoader.random(5);
      }
      if(available == 0) {
         candidate = -1;
      }
      return candidate;
   }

   boolean ownsWeapon(int character, int level) {
      // Level n is bit n; e.g. weaponLevels 5 (binary 101) owns levels 0 and 2.
      return (weaponLevels[character] >> level & 1) != 0;
   }

   boolean hasCostumeFlag(int character, int costume) {
      return (colorFlags[character] >> costume & 1) != 0;
   }

   boolean isGroupOpen(int group) {
      boolean flag = false;
      // A group is open when its first stage is playable, so price and unlock rules of that stage
      // decide; group 8 is always open.
      switch(group) {
      case 0:
         if(isStagePlayable(0)) {
            flag = true;
         }
         break;
      case 1:
         if(isStagePlayable(6)) {
            flag = true;
         }
         break;
      case 2:
         if(isStagePlayable(16)) {
            flag = true;
         }
         break;
      case 3:
         if(isStagePlayable(26)) {
            flag = true;
         }
         break;
      case 4:
         if(isStagePlayable(36)) {
            flag = true;
         }
         break;
      case 5:
         if(isStagePlayable(46)) {
            flag = true;
         }
         break;
      case 6:
         if(isStagePlayable(56)) {
            flag = true;
         }
         break;
      case 7:
         if(isStagePlayable(66)) {
            flag = true;
         }
         break;
      case 8:
         flag = true;
         break;
      default:
         break;
      }
      return flag;
   }

   void handleGroupList() {
      // First the help text scrolls 2 pixels per frame while held, up to starHelpHeight *
      // lineHeight - 20; a 196608 press moves on to the list.
      if(storyProgress == 0) {
         if(KeyDispatcher.pressed(196608)) {
            storyProgress = 1;
            scrollY = 0;
         } else if(KeyDispatcher.held(4100)) {
            if(scrollY > 0) {
               scrollY -= 2;
            }
         } else if(KeyDispatcher.held(8448) && scrollY < canvas.starHelpHeight * GameData.lineHeight - 20) {
            scrollY += 2;
         }
      } else if(!lockedGroupNotice) {
         // Recomputes the first stage and the stage to enter for the highlighted group each frame;
         // group 8 has none.
         if(stageGroup != 8) {
            if(stageGroup == 0) {
               groupBase = 0;
            } else {
               groupBase = 6 + (stageGroup - 1) * 10;
            }
            currentStage = pickGroupStage(stageGroup);
         }
         if(KeyDispatcher.pressed(4100)) {
            // When the group to the left is closed, jumps to the group before the first closed
            // group in 0..7; e.g. with groups 0..2 open and 3 closed, left from group 8 lands on
            // group 2.
            if(!isGroupOpen((stageGroup - 1 + 9) % 9)) {
               for(int i = 0; i < 8; i++) {
                  if(!isGroupOpen(i)) {
                     stageGroup = i - 1;
                     break;
                  }
               }
            } else {
               stageGroup--;
            }
         } else if(KeyDispatcher.pressed(8448)) {
            // When the group to the right is closed, jumps to group 7 if stage 66 is playable,
            // else to group 8.
            if(isGroupOpen((stageGroup + 1 + 9) % 9)) {
               stageGroup++;
            } else if(isStagePlayable(66)) {
               stageGroup = 7;
            } else {
               stageGroup = 8;
            }
         } else if(KeyDispatcher.pressed(327712)) {
            if(stageGroup != 8) {
               // Groups 2..6 also need their bought unlock bit g-1; without it confirm opens the
               // locked notice instead.
               if(stageGroup > 1 && stageGroup < 7) {
                  if((unlockFlags >> stageGroup - 1 & 1) == 0) {
                     lockedGroupNotice = true;
                  } else if(isStagePlayable(currentStage)) {
                     scrollX = 0;
                     selectedGroupBase = groupBase;
                     returnToStageList = false;
                     setState((byte)41);
                  }
               } else if(isStagePlayable(currentStage)) {
                  scrollX = 0;
                  selectedGroupBase = groupBase;
                  returnToStageList = false;
                  setState((byte)41);
               }
            } else if((unlockFlags & 2) != 0) {
               menuOrigin = 33;
               setState((byte)34);
            } else {
               lockedGroupNotice = true;
            }
         } else if(KeyDispatcher.pressed(131072)) {
            currentStage = 0;
            scrollX = 0;
            setState((byte)6);
         }
         // Nine groups wrap: -1 becomes 8.
         stageGroup = (stageGroup + 9) % 9;
      } else {
         if(KeyDispatcher.pressed(4100)) {
            unlockOption--;
         } else if(KeyDispatcher.pressed(8448)) {
            unlockOption++;
         } else if(KeyDispatcher.pressed(327712)) {
            // In the locked notice, group 7 always buys its own unlock, group 8 just closes, and
            // other groups offer this group (option 0) or all groups (option 1).
            if(stageGroup == 7) {
               smsState = 0;
               purchaseType = 5;
               returnState = 33;
               setState((byte)12);
            } else if(stageGroup == 8) {
               lockedGroupNotice = false;
            } else {
               smsState = 0;
               switch(unlockOption) {
               case 0:
                  purchaseType = 5;
                  break;
               case 1:
                  purchaseType = 6;
                  break;
               default:
                  break;
               }
               returnState = 33;
               setState((byte)12);
            }
         } else if(KeyDispatcher.pressed(131072)) {
            unlockOption = 0;
            lockedGroupNotice = false;
         }
         unlockOption = (unlockOption + 2) % 2;
      }
   }

   int pickListGroup() {
      int group = 0;
      // Starts from the highest open group among 1..7, or 0 when none is open.
      for(int g = 7; g > 0; g--) {
         if(isGroupOpen(g)) {
            group = g;
            break;
         }
      }
      if(group == 7) {
         // For group 7, any playable stage in 66..71 that is not cleared keeps group 7. A playable
         // cleared one sets the highest open group of 6..2, or group 1 if open, else 0; a later
         // uncleared stage can still return 7. If none is playable, 7 stays.
         for(int stage = 66; stage < 72; stage++) {
            if(isStagePlayable(stage)) {
               if(stageClear[player.characterId][stage] == 0) {
                  return 7;
               }
               for(int g = 6; g > 0; g--) {
                  if(g != 1) {
                     if(isGroupOpen(g)) {
                        group = g;
                        break;
                     }
                  } else if(isGroupOpen(g)) {
                     group = g;
                  } else {
                     group = 0;
                  }
               }
            }
         }
         return group;
      }
      return group;
   }

   /**
    * Returns the first uncleared stage of the group when playable, the group's first stage when
    * that uncleared stage is not playable or all are cleared, and 0 for group 8. E.g. group 2
    * (stages 16..25) with 16..18 cleared and 19 playable gives 19 and stageOffset 3.
    */
   int pickGroupStage(int group) {
      int stage = 0;
      if(group != 8) {
         if(group == 0) {
            for(int i = 0; i < 6; i++) {
               if(stageClear[player.characterId][i] == 0) {
                  if(isStagePlayable(i)) {
                     stage = i;
                     stageOffset = i;
                     return stage;
                  }
                  stage = 0;
                  stageOffset = 0;
                  return stage;
               }
               stage = 0;
               stageOffset = 0;
            }
            return stage;
         }
         if(group == 7) {
            for(int i = 66; i < 72; i++) {
               if(stageClear[player.characterId][i] == 0) {
                  if(isStagePlayable(i)) {
                     stage = i;
                     stageOffset = i - 66;
                     return stage;
                  }
                  stage = 66;
                  stageOffset = 0;
                  return stage;
               }
               stage = 66;
               stageOffset = 0;
            }
            return stage;
         }
         for(int i = 6 + (group - 1) * 10; i < 6 + (group - 1) * 10 + 10; i++) {
            if(stageClear[player.characterId][i] == 0) {
               if(isStagePlayable(i)) {
                  stage = i;
                  stageOffset = i - (6 + (group - 1) * 10);
                  return stage;
               }
               stage = 6 + (group - 1) * 10;
               stageOffset = 0;
               return stage;
            }
            stage = 6 + (group - 1) * 10;
            stageOffset = 0;
         }
         return stage;
      }
      return stage;
   }

   byte highestWeaponLevel(int character) {
      byte highest = 0;
      // Scans from level 4 down, so the highest owned level wins; 0 when only level 0 or none is
      // owned.
      for(byte level = 4; level >= 0; level--) {
         if(ownsWeapon(character, level)) {
            highest = level;
            break;
         }
      }
      return highest;
   }

   void handleStageList() {
      if(isStagePlayable(currentStage)) {
         if(KeyDispatcher.pressed(327712)) {
            // A first pair of type 100 marks a tutorial stage, played through startTutorialBattle
            // instead of a goal round.
            if(GameData.stageGoals[currentStage][0][0] == 100) {
               startTutorialBattle();
            } else if(stageGroup == 1) {
               // In group 1, stages above 8 need the full version; the offer returns here and the
               // price is not taken.
               if(currentStage > 8 && (purchaseFlags & 1) == 0) {
                  smsState = 0;
                  purchaseType = 0;
                  returnState = 41;
                  setState((byte)12);
                  return;
               } else {
                  startRound();
               }
            } else {
               startRound();
            }
            // The stage price is taken and saved once a round or lesson has started.
            money -= GameData.stageInfo[currentStage][0];
            saveMoneyAndExperience();
         } else if(KeyDispatcher.pressed(16400)) {
            scrollX = 0;
            // Left at offset 0 wraps to the highest playable stage above groupBase, scanning down
            // from groupBase + groupSize.
            if(stageOffset <= 0) {
               for(int i = groupBase + groupSize; i > groupBase; i--) {
                  if(isStagePlayable(i)) {
                     currentStage = i;
                     stageOffset = i - selectedGroupBase;
                     break;
                  }
               }
            } else {
               stageOffset--;
               currentStage--;
            }
         } else if(KeyDispatcher.pressed(32832)) {
            scrollX = 0;
            // Right moves on only when the next stage is playable; otherwise it wraps to the
            // group's first stage.
            if(stageOffset < groupSize) {
               if(isStagePlayable(currentStage + 1)) {
                  stageOffset++;
                  currentStage++;
               } else {
                  stageOffset = 0;
                  currentStage = selectedGroupBase;
               }
            } else {
               stageOffset = 0;
               currentStage = selectedGroupBase;
            }
         } else if(KeyDispatcher.held(4100)) {
            if(scrollX > 0) {
               scrollX -= 2;
            }
         } else if(KeyDispatcher.held(8448) && scrollX < canvas.missionTextHeight - 20) {
            scrollX += 2;
         }
      }
      // Back is read even when the stage is not playable, and picks the group to show again.
      if(KeyDispatcher.pressed(131072)) {
         stageGroup = pickListGroup();
         currentStage = 0;
         stageOffset = 0;
         groupSize = 0;
         scrollX = 0;
         if(storyProgress != 2) {
            storyProgress = 0;
            scrollY = 0;
         }
         setState((byte)33);
      }
      // Set after the keys each frame, so the first frame in the list uses the value left from
      // before.
      if(stageGroup != 0 && stageGroup != 7) {
         groupSize = 9;
      } else {
         groupSize = 5;
      }
   }

   void handleResultMenu() {
      // With the retry offer up, 65536 opens purchase type 7, which marks the stage cleared; back
      // only closes the offer.
      if(retryOffer) {
         if(KeyDispatcher.pressed(65536)) {
            smsState = 0;
            purchaseType = 7;
            returnState = 40;
            loadAsset(42);
            setState((byte)12);
         } else if(KeyDispatcher.pressed(131072)) {
            retryOffer = false;
         }
      } else if(KeyDispatcher.pressed(327712)) {
         // Replays the same goal set; back starts the stage again from set 0 via the stage list.
         startRound();
      } else if(KeyDispatcher.pressed(131072)) {
         goalSet = 0;
         loadAsset(42);
         setState((byte)41);
      }
   }

   /**
    * Called by the canvas when a goal popup has run its 21 frames. activeGoal keeps its id, since
    * the canvas reads it next to mark the goal done.
    */
   public void setGoalNotice(int value) {
      goalState = value;
   }

   public int checkGoalNotice(int goal) {
      // Returns the goal id when its popup should show and 0 otherwise. Count goals (1..4, 24, 25)
      // fire on each new count up to the target, e.g. target 3 fires at 1, 2 and 3 but not 4;
      // goals 5, 8, 9 and 20..23 fire once, guarded by their goalDone flag.
      switch(goal) {
      case 1:
         if(enemy.guardBreaks <= getGoalTarget(goal) && enemy.guardBreaks != 0) {
            goalState = 1;
         } else {
            goalState = 0;
         }
         goalValue = enemy.guardBreaks;
         break;
      case 2:
         if(player.guardBreaks <= getGoalTarget(goal) && player.guardBreaks != 0) {
            goalState = 2;
         } else {
            goalState = 0;
         }
         goalValue = player.guardBreaks;
         break;
      case 3:
         if(jumpHits <= getGoalTarget(goal) && jumpHits != 0) {
            goalState = 3;
         } else {
            goalState = 0;
         }
         goalValue = jumpHits;
         break;
      case 4:
         if(airDashes <= getGoalTarget(goal) && airDashes != 0) {
            goalState = 4;
         } else {
            goalState = 0;
         }
         goalValue = airDashes;
         break;
      case 5:
         if(specialHits[3] && !goalDone[0]) {
            goalState = 5;
            break;
         }
         goalState = 0;
         break;
      case 8:
         // Fires when health drops below the goal percent; e.g. target 30 with maxHp 400 fires
         // below 120.
         if(player.hp < player.maxHp * getGoalTarget(goal) / 100 && !goalDone[3]) {
            goalState = 8;
            break;
         }
         goalState = 0;
         break;
      case 9:
         // Fires when health is below 80 percent of maxHp; with maxHp 400 that is below 320.
         if(player.hp * 100 < player.maxHp * 80 / 100 * 100 && !goalDone[6]) {
            goalState = 9;
            break;
         }
         goalState = 0;
         break;
      case 20:
         if(specialHits[0] && !goalDone[1]) {
            goalState = 20;
            break;
         }
         goalState = 0;
         break;
      case 21:
         if(specialHits[1] && !goalDone[2]) {
            goalState = 21;
            break;
         }
         goalState = 0;
         break;
      case 22:
         if(specialHits[2] && !goalDone[4]) {
            goalState = 22;
            break;
         }
         goalState = 0;
         break;
      case 23:
         // Goals 23, 24 and 25 read the targets of types 12, 13 and 14.
         if(maxCombo >= getGoalTarget(12) && !goalDone[5]) {
            goalState = 23;
            break;
         }
         goalState = 0;
         break;
      case 24:
         if(player.parryCount <= getGoalTarget(13) && player.parryCount != 0) {
            goalState = 24;
            break;
         }
         goalState = 0;
         break;
      case 25:
         if(player.weaponSkillUses <= getGoalTarget(14) && player.weaponSkillUses != 0) {
            goalState = 25;
            break;
         }
         goalState = 0;
         break;
      default:
         goalState = 0;
         break;
      }
      return goalState;
   }

   void handleInfoMenu() {
      if(KeyDispatcher.pressed(4100)) {
         infoIndex--;
      }
      if(KeyDispatcher.pressed(8448)) {
         infoIndex++;
      }
      // Wraps over GameData.infoPages in both directions.
      infoIndex = (infoIndex + GameData.infoPages.length) % GameData.infoPages.length;
      if(KeyDispatcher.pressed(131072)) {
         // Back returns to the record menu when reached from it, to the main menu from item 4, and
         // otherwise to the pause list.
         if(mainMenuIndex != 3 && menuOrigin != 33) {
            if(mainMenuIndex == 4) {
               quitToMainMenu();
            } else {
               setState((byte)10);
            }
         } else {
            setState((byte)34);
         }
      }
   }

   /**
    * Weapon shop (state 35), handled in layers: rank tip, weapon list, option, purchase confirm,
    * bought notice.
    */
   void handleWeaponShop() {
      if(rankTip) {
         // Dismissing the tip saves its bit only at tier 3, so at lower tiers it shows again on
         // the next visit.
         if(KeyDispatcher.pressed(196608)) {
            rankTip = false;
            if(getRankTier(player.characterId) == 3) {
               tipFlags |= 1 << 2 + player.characterId;
               saveTipFlags();
            }
         }
      } else if(!weaponSelected) {
         if(KeyDispatcher.pressed(4100)) {
            canvas.marqueeStep = 0;
            // Two cursor rows per page: moving past row 0 or row 1 turns the page instead, and the
            // page wraps in 0..3 at the end.
            if(weaponCursor > 0) {
               weaponCursor--;
            } else {
               weaponCursor = 0;
               weaponPage--;
            }
         } else if(KeyDispatcher.pressed(8448)) {
            canvas.marqueeStep = 0;
            if(weaponCursor < 1) {
               weaponCursor++;
            } else {
               weaponCursor = 1;
               weaponPage++;
            }
         } else if(KeyDispatcher.held(16400)) {
            canvas.marqueeStep++;
         } else if(KeyDispatcher.held(32832)) {
            canvas.marqueeStep -= 3;
         } else if(KeyDispatcher.pressed(327712)) {
            weaponSelected = true;
         } else if(KeyDispatcher.pressed(131072)) {
            weaponPage = 0;
            weaponCursor = 0;
            canvas.marqueeStep = 0;
            characterScroll = 0;
            characterChosen = false;
            // Back returns to where the shop was opened from, and from the record menu also resets
            // weaponLevel to the highest owned level.
            if(menuOrigin == 33) {
               weaponLevel = highestWeaponLevel(player.characterId);
               setState((byte)34);
            } else if(menuOrigin == 27) {
               setState((byte)33);
            } else {
               setState((byte)6);
            }
         }
      } else if(!weaponConfirm) {
         if(KeyDispatcher.pressed(4100)) {
            weaponOption--;
         } else if(KeyDispatcher.pressed(8448)) {
            weaponOption++;
         } else if(KeyDispatcher.pressed(327712)) {
            // Option 0 asks to buy with money; option 1 buys by message, unless the level is
            // already owned, when it falls back to the money prompt.
            switch(weaponOption) {
            case 0:
               weaponConfirm = true;
               break;
            case 1:
               if(!ownsWeapon(selectedCharacter, (weaponPage + weaponCursor) % 4 + 1)) {
                  smsState = 0;
                  purchaseType = 4;
                  returnState = 35;
                  weaponConfirm = false;
                  weaponSelected = false;
                  setState((byte)12);
                  break;
               }
               weaponConfirm = true;
               break;
            default:
               break;
            }
         } else if(KeyDispatcher.pressed(131072)) {
            weaponSelected = false;
         }
         weaponOption = (byte)((weaponOption + 2) % 2);
      } else if(!weaponBought) {
         if(KeyDispatcher.pressed(327712)) {
            // Buying needs money for the price, a rank tier at least the level and the level not
            // yet owned; e.g. level 2 needs tier 2, at least 1000 experience.
            if(money >= GameData.weaponPrices[(weaponPage + weaponCursor) % 4] && getRankTier(selectedCharacter) >= (weaponPage + weaponCursor) % 4 + 1 && !ownsWeapon(selectedCharacter, (weaponPage + weaponCursor) % 4 + 1)) {
               weaponLevels[selectedCharacter] |= 1 << (weaponPage + weaponCursor) % 4 + 1;
               money -= GameData.weaponPrices[(weaponPage + weaponCursor) % 4];
               saveWeaponLevels();
               saveMoneyAndExperience();
               // The bought level is also equipped on the player at once.
               player.weaponLevel = (byte)((weaponPage + weaponCursor) % 4 + 1);
               weaponBought = true;
            }
         } else if(KeyDispatcher.pressed(131072)) {
            weaponConfirm = false;
         }
      } else if(KeyDispatcher.pressed(458784)) {
         weaponSelected = false;
         weaponConfirm = false;
         weaponBought = false;
      }
      weaponPage = (weaponPage + 4) % 4;
   }

   void handleMusicMenu() {
      // At volume 0 the track is marked unloaded, so raising the volume loads it again.
      if(music.volume <= 0) {
         currentTrack = -1;
      }
      if(KeyDispatcher.pressed(16400)) {
         if(music.volume > 0) {
            music.volume--;
         }
         refreshMusic();
      } else if(KeyDispatcher.pressed(32832)) {
         if(music.volume < 4) {
            music.volume++;
         }
         refreshMusic();
      }
      // Applied every frame so each change is heard at once.
      music.applyVolume();
      // 65536 leaves: to the main menu when opened from item 5, otherwise back to the pause list.
      if(KeyDispatcher.pressed(65536)) {
         if(mainMenuIndex == 5) {
            quitToMainMenu();
         } else {
            setState((byte)10);
         }
      }
   }

   void initRound() {
      if(gameMode == 3) {
         // Stage groups 1..6 scale health with the group: 400 - (6 - g) * 40, e.g. group 2 gives
         // 240 and group 6 gives 400. Goal type 11 sets the round time.
         if(stageGroup > 0 && stageGroup < 7) {
            player.maxHp = 400 - (6 - stageGroup) * 40;
            enemy.maxHp = 400 - (6 - stageGroup) * 40;
         } else {
            player.maxHp = 400;
            enemy.maxHp = 400;
         }
         if(getGoalTarget(11) != -1) {
            timeLeft = getGoalTarget(11);
         } else {
            timeLeft = 99;
         }
      } else {
         if(gameMode == 0) {
            // Story fights add the per-opponent bonuses from the tables; mode 4 gives the player
            // 4000.
            player.maxHp = 400 + GameData.storyPlayerHp[storyStage];
            enemy.maxHp = 400 + GameData.storyEnemyHp[storyStage];
         } else if(gameMode == 4) {
            enemy.maxHp = 400;
            player.maxHp = 4000;
         } else {
            enemy.maxHp = 400;
            player.maxHp = 400;
         }
         timeLeft = 99;
      }
      // timeLimit keeps the start value for the rest of the round.
      timeLimit = timeLeft;
      player.hp = player.maxHp;
      // Frees every effect slot by clearing its active flag.
      for(int i = 0; i < effects.length; i++) {
         effects[i][2] = 0;
      }
      chargeScreen = false;
      chargeScreenPhase = 0;
      flashWhite = false;
      player.weaponSkillActive = false;
      enemy.weaponSkillActive = false;
      specialBackdrop = false;
      hitStop = false;
      freezeFighters = false;
      playerWon = false;
      enemyWon = false;
      phaseTimer = 0;
      elapsedSeconds = 0;
      superFrame = 10000;
      superFlash = false;
      hitFlash = false;
      hitStopFrames = 0;
      maxCombo = 0;
      blackout = false;
      // Twelve blocked hits break a guard; see applyBlockedHit.
      playerGuardPoints = 12;
      enemyGuardPoints = 12;
      // Loads both fighters' data for the chosen characters; only the player is loaded with both
      // flags set.
      player.load(player.characterId, true, true);
      enemy.load(enemy.characterId, false, false);
      // Between rounds finishRound calls this directly, so the next round starts at phase 1, the
      // short pause before control, without intros; runStartScript changes the phase after a fresh
      // load.
      battlePhase = 1;
      // Centres the 240-wide view in the 352-wide world.
      screen.viewX = 56;
   }

   void openCharacterSelect() {
      selectedCharacter = 0;
      characterScroll = 0;
      setState((byte)6);
      player.costume = 0;
      // Story opponents use costume 0 and weapon level 3 for the first five and costume 1 with
      // level 4 for the repeat half; all other modes use costume 0 and level 4.
      if(gameMode != 0) {
         enemy.costume = 0;
         enemy.weaponLevel = 4;
      } else if(storyStage < 5) {
         enemy.costume = 0;
         enemy.weaponLevel = 3;
      } else {
         enemy.costume = 1;
         enemy.weaponLevel = 4;
      }
      player.weaponLevel = 0;
   }

   void handleCharacterSelect() {
      // The story intro must be dismissed before the cursor moves.
      if(showStoryIntro) {
         if(KeyDispatcher.pressed(196608)) {
            showStoryIntro = false;
         }
      } else if(!characterChosen) {
         if(!buyCharacterPrompt) {
            // Masks 36932 and 24848 step through the five characters with wrap; the player's
            // characterId follows the cursor so it can be shown.
            if(KeyDispatcher.pressed(36932)) {
               selectedCharacter = (selectedCharacter - 1 + 5) % 5;
               player.characterId = (byte)selectedCharacter;
               // With the full version, an unowned character opens the buy prompt; without it,
               // unowned characters can be viewed but not chosen.
               if(!isFlagSet(selectedCharacter) && (purchaseFlags & 1) != 0) {
                  buyCharacterPrompt = true;
               } else {
                  buyCharacterPrompt = false;
               }
               characterScroll = 0;
            } else if(KeyDispatcher.pressed(24848)) {
               selectedCharacter = (selectedCharacter + 1 + 5) % 5;
               player.characterId = (byte)selectedCharacter;
               if(!isFlagSet(selectedCharacter) && (purchaseFlags & 1) != 0) {
                  buyCharacterPrompt = true;
               } else {
                  buyCharacterPrompt = false;
               }
               characterScroll = 0;
            } else if(KeyDispatcher.pressed(327712)) {
               if(isFlagSet(selectedCharacter)) {
                  characterChosen = true;
               }
            } else if(KeyDispatcher.pressed(131072)) {
               if(mainMenuIndex == 3) {
                  recordMenuIndex = 0;
                  setState((byte)34);
               } else {
                  quitToMainMenu();
               }
            }
         } else {
            if(KeyDispatcher.pressed(4100)) {
               buyOption--;
            } else if(KeyDispatcher.pressed(8448)) {
               buyOption++;
            } else if(KeyDispatcher.pressed(327712)) {
               // Option 0 buys this character (type 2), option 1 all characters (type 3); both
               // return to character select.
               switch(buyOption) {
               case 0:
                  smsState = 0;
                  purchaseType = 2;
                  break;
               case 1:
                  smsState = 0;
                  purchaseType = 3;
                  break;
               default:
                  break;
               }
               returnState = 6;
               buyOption = 0;
               setState((byte)12);
            } else if(KeyDispatcher.pressed(131072)) {
               buyOption = 0;
               buyCharacterPrompt = false;
            }
            buyOption = (buyOption + 2) % 2;
         }
      } else if(KeyDispatcher.pressed(327712)) {
         // From main menu item 3 this opens the weapon shop; otherwise it opens costume and weapon
         // choice.
         if(mainMenuIndex == 3) {
            // From main menu item 3 the chosen character goes to the weapon shop with the same
            // rank tip check as the record menu.
            if(getRankTier(player.characterId) <= 3 && (tipFlags & 1 << 2 + player.characterId) == 0) {
               rankTip = true;
            } else {
               rankTip = false;
            }
            setState((byte)35);
         } else {
            characterChosen = false;
            // Costume choice starts at 0 and weapon choice at the highest owned level.
            costumeIndex = 0;
            weaponLevel = highestWeaponLevel(selectedCharacter);
            levelSelected = false;
            setState((byte)7);
         }
      } else if(KeyDispatcher.pressed(131072)) {
         characterChosen = false;
      }
   }

   void handleWeaponMenu() {
      if(!levelSelected) {
         if(KeyDispatcher.pressed(16400)) {
            costumeIndex--;
         } else if(KeyDispatcher.pressed(32832)) {
            costumeIndex++;
         } else if(KeyDispatcher.pressed(327712)) {
            // A costume can be picked only when its bit is set in colorFlags.
            if(hasCostumeFlag(selectedCharacter, costumeIndex)) {
               canvas.marqueeStep = 0;
               levelSelected = true;
            }
         } else if(KeyDispatcher.pressed(131072)) {
            selectedCharacter = 0;
            characterScroll = 0;
            if(gameMode == 0) {
               showStoryIntro = true;
            } else {
               showStoryIntro = false;
            }
            setState((byte)6);
         }
         // Costumes wrap in 0..1; weapon levels below wrap in 0..4.
         costumeIndex = (costumeIndex + 2) % 2;
      } else {
         if(KeyDispatcher.pressed(16400)) {
            canvas.marqueeStep = 0;
            weaponLevel--;
         } else if(KeyDispatcher.pressed(32832)) {
            canvas.marqueeStep = 0;
            weaponLevel++;
         } else if(KeyDispatcher.pressed(327712)) {
            // Only owned levels start a fight. Stage mode goes on to the group list; other modes
            // load the battle at once.
            if(ownsWeapon(selectedCharacter, weaponLevel)) {
               player.weaponLevel = (byte)weaponLevel;
               player.costume = (byte)costumeIndex;
               player.characterId = (byte)selectedCharacter;
               if(gameMode == 3) {
                  if(storyProgress != 2) {
                     storyProgress = 0;
                     scrollY = 0;
                  }
                  stageGroup = pickListGroup();
                  setState((byte)33);
               } else {
                  setState((byte)9);
                  counter = -1;
               }
            }
         } else if(KeyDispatcher.pressed(131072)) {
            levelSelected = false;
         }
         weaponLevel = (weaponLevel + 5) % 5;
      }
   }

   void startBattle() {
      setState((byte)5);
      // Both sides start each battle with 300 rage; runBattleFrame then pins a side at 500 when
      // its limit is off.
      player.rage = 300;
      player.rageTimer = 0;
      enemy.rage = 300;
      enemy.rageTimer = 0;
   }

   boolean isFlagSet(int character) {
      return (ownedCharacters >> character & 1) != 0;
   }

   void updateDashInput() {
      // Double-tap dashes need ability bit 1. The first tap is recorded; a second tap of the same
      // key within five frames picks command 6 or 7 by facing, so the same key dashes differently
      // when the fighter faces the other way.
      if((abilityFlags[player.characterId] >> 1 & 1) == 1) {
         if(KeyDispatcher.pressed(16400)) {
            if(isDoubleTap(16400)) {
               if(player.facingRight) {
                  player.requestAction((byte)7);
               } else {
                  player.requestAction((byte)6);
               }
            } else {
               recordTap(16400);
            }
            // A press also starts a walk, forward or back by facing.
            if(!player.facingRight) {
               player.walkForward();
            }
            if(player.facingRight) {
               player.walkBackward();
            }
         }
         if(KeyDispatcher.pressed(32832)) {
            if(isDoubleTap(32832)) {
               if(player.facingRight) {
                  player.requestAction((byte)6);
               } else {
                  player.requestAction((byte)7);
               }
            } else {
               recordTap(32832);
            }
            if(!player.facingRight) {
               player.walkBackward();
            }
            if(player.facingRight) {
               player.walkForward();
            }
         }
      }
      // Releasing both direction keys returns walking and dashing (actions 1, 2, 6) to idle.
      if((player.action == 1 || player.action == 2 || player.action == 6) && !KeyDispatcher.held(16400) && !KeyDispatcher.held(32832)) {
         player.requestAction((byte)0);
      }
   }

   /**
    * Finds where a popup goal id appears in the current set and returns -1 if it is absent. Ids
    * 20, 21 and 22 stand for stage type 6 with target 7, 8 or 9, and ids 23, 24 and 25 stand for
    * types 12, 13 and 14. Those ids return 0 rather than their real index.
    */
   int findGoalIndex(int goal) {
      // Goal sets are flat type, target pairs, so pair p is at 2p and 2p + 1.
      for(int pair = 0; pair < GameData.stageGoals[currentStage][goalSet].length / 2; pair++) {
         if(goal == GameData.stageGoals[currentStage][goalSet][2 * pair]) {
            return pair;
         }
         if(goal == 20 && GameData.stageGoals[currentStage][goalSet][2 * pair] == 6 && GameData.stageGoals[currentStage][goalSet][2 * pair + 1] == 7) {
            return 0;
         }
         if(goal == 21 && GameData.stageGoals[currentStage][goalSet][2 * pair] == 6 && GameData.stageGoals[currentStage][goalSet][2 * pair + 1] == 8) {
            return 0;
         }
         // Type 8 in the set also answers id 8 with index 0.
         if(goal == 8 && GameData.stageGoals[currentStage][goalSet][2 * pair] == 8) {
            return 0;
         }
         if(goal == 22 && GameData.stageGoals[currentStage][goalSet][2 * pair] == 6 && GameData.stageGoals[currentStage][goalSet][2 * pair + 1] == 9) {
            return 0;
         }
         if(goal == 23 && GameData.stageGoals[currentStage][goalSet][2 * pair] == 12) {
            return 0;
         }
         if(goal == 24 && GameData.stageGoals[currentStage][goalSet][2 * pair] == 13) {
            return 0;
         }
         if(goal == 25 && GameData.stageGoals[currentStage][goalSet][2 * pair] == 14) {
            return 0;
         }
      }
      return -1;
   }

   void triggerGoalNotice(int goal) {
      if(findGoalIndex(goal) != -1) {
         activeGoal = checkGoalNotice(goal);
         goalTimer = 0;
      }
   }

   int getGoalTarget(int type) {
      // Returns the target of the first pair with this type, or -1 when the set has none; e.g. set
      // {11, 60, 12, 20} gives 20 for type 12.
      for(int pair = 0; pair < GameData.stageGoals[currentStage][goalSet].length / 2; pair++) {
         if(GameData.stageGoals[currentStage][goalSet][pair * 2] == type) {
            return GameData.stageGoals[currentStage][goalSet][pair * 2 + 1];
         }
      }
      return -1;
   }

   void copyGoalSet() {
      // Splits the flat pairs so the display code can index types and targets directly.
      goalTypes = new byte[GameData.stageGoals[currentStage][goalSet].length / 2];
      goalTargets = new byte[GameData.stageGoals[currentStage][goalSet].length / 2];
      for(int i = 0; i < GameData.stageGoals[currentStage][goalSet].length / 2; i++) {
         goalTypes[i] = GameData.stageGoals[currentStage][goalSet][i * 2];
         goalTargets[i] = GameData.stageGoals[currentStage][goalSet][i * 2 + 1];
      }
   }

   int goalColor(byte type, byte target) {
      // Returns 0x00FF00 while the goal is met, otherwise alternates between 16776089 and 0xFF0000
      // every two ticks, and writes the matching progress text to canvas.hintText.
      int color = 16776089;
      switch(type) {
      case 1:
         if(enemy.guardBreaks >= target) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         // The shown count stops at the target, so a count past it reads as target/target.
         if(enemy.guardBreaks <= target) {
            canvas.hintText = "破坏对手防御数" + enemy.guardBreaks + "/" + target;
            break;
         }
         canvas.hintText = "破坏对手防御数" + target + "/" + target;
         break;
      case 2:
         if(player.guardBreaks >= target) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         if(player.guardBreaks <= target) {
            canvas.hintText = "被对手破防御数" + player.guardBreaks + "/" + target;
            break;
         }
         canvas.hintText = "被对手破防御数" + target + "/" + target;
         break;
      case 3:
         if(jumpHits >= target) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         if(jumpHits <= target) {
            canvas.hintText = "成功跳跃攻击数" + jumpHits + "/" + target;
            break;
         }
         canvas.hintText = "成功跳跃攻击数" + target + "/" + target;
         break;
      case 4:
         if(airDashes >= target) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         if(airDashes <= target) {
            canvas.hintText = "空中滑行次数" + airDashes + "/" + target;
            break;
         }
         canvas.hintText = "空中滑行次数" + target + "/" + target;
         break;
      case 5:
         if(specialHits[3]) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         canvas.hintText = "空中必杀击中对手";
         break;
      case 6:
         // Type 6 targets 7, 8 and 9 map to specialHits 0, 1 and 2.
         if(specialHits[target - 7]) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         canvas.hintText = "" + target + "键必杀击中对手";
         break;
      case 7:
         if(noSpecialUsed) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         canvas.hintText = "全局不使用必杀技";
         break;
      case 8:
         if(player.hp < player.maxHp * target / 100) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         canvas.hintText = "体力少于" + target + "%" + "以下";
         break;
      case 9:
         if(player.hp * 100 >= player.maxHp * 80 / 100 * 100) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         canvas.hintText = "体力多于80%以上";
         break;
      case 10:
         if(player.rage == 500) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         canvas.hintText = "满怒气状态";
         break;
      case 11:
         // Type 11 counts as met while timeLeft has not gone below 0.
         if(timeLeft >= 0) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         canvas.hintText = "限使用时间少于" + target + "秒";
         break;
      case 12:
         if(maxCombo >= target) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         canvas.hintText = "连击次数" + target + "斩";
         break;
      case 13:
         if(player.parryCount >= target) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         if(player.parryCount <= target) {
            canvas.hintText = "弹开武器次数" + player.parryCount + "/" + target;
            break;
         }
         canvas.hintText = "弹开武器次数" + target + "/" + target;
         break;
      case 14:
         if(player.weaponSkillUses >= target) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         if(player.weaponSkillUses <= target) {
            canvas.hintText = "武器技能使用数" + player.weaponSkillUses + "/" + target;
            break;
         }
         canvas.hintText = "武器技能使用数" + target + "/" + target;
         break;
      case 15:
         if(player.weaponSkillActive) {
            color = 65280;
         } else if(canvas.tick % 4 < 2) {
            color = 16776089;
         } else {
            color = 16711680;
         }
         canvas.hintText = "武器技能状态下获胜";
         break;
      default:
         break;
      }
      return color;
   }

   /**
    * Mask 1 at a full gauge while standing starts the weapon skill. Level 1 adds 100 health, which
    * tickWeaponSkill takes back when the gauge empties.
    */
   void handleFightInput() {
      // The skill needs a full gauge, an idle stance and no skill running; starting it counts
      // toward goal 25.
      if(player.action == 0 && player.weaponGauge >= 100 && !player.weaponSkillActive && KeyDispatcher.pressed(1)) {
         player.weaponSkillUses++;
         triggerGoalNotice(25);
         player.requestAction((byte)45);
         if(player.weaponLevel == 1) {
            player.hp += 100;
         }
      }
      // Outside idle, walking, action 16 or a grounded action 19, only the jump states -4 and -5
      // take input here: 262176 requests command 9.
      if(player.action != 1 && player.action != 2 && player.action != 0 && player.action != 16 && (player.action != 19 || player.airborne)) {
         if(player.action == -4) {
            if(KeyDispatcher.pressed(262176)) {
               player.requestAction((byte)9);
            }
         } else if(player.action == -5 && KeyDispatcher.pressed(262176)) {
            player.requestAction((byte)9);
         }
      } else {
         // Key 8, or 4100 with 32832 held, requests 3 when facing right and 5 when facing left;
         // key 2 or 4100 with 16400 held does the mirror, so the two commands follow the direction
         // held relative to facing.
         if(KeyDispatcher.pressed(8) || KeyDispatcher.held(32832) && KeyDispatcher.pressed(4100)) {
            if(player.facingRight) {
               player.requestAction((byte)3);
            } else {
               player.requestAction((byte)5);
            }
         }
         if(KeyDispatcher.pressed(2) || KeyDispatcher.held(16400) && KeyDispatcher.pressed(4100)) {
            if(!player.facingRight) {
               player.requestAction((byte)3);
            } else {
               player.requestAction((byte)5);
            }
         }
         if(KeyDispatcher.pressed(4100)) {
            player.requestAction((byte)4);
         }
         updateDashInput();
         // 262176 requests command 8 while pressed or held; if the enemy stays in action 6 through
         // more than four such frames, the enemy gets an AI action.
         if(KeyDispatcher.pressed(262176) || KeyDispatcher.held(262176)) {
            player.requestAction((byte)8);
            if(enemy.action == 6) {
               blockCount++;
               if(blockCount > 4) {
                  tryAiAction(enemy, player);
               }
            } else {
               blockCount = 0;
            }
         }
      }
      // Air dashes need ability bit 2, or mode 4; a double tap in the jump states picks 16 or 17
      // by facing and counts toward goal 4.
      if((player.action == -4 || player.action == -5) && ((abilityFlags[player.characterId] >> 2 & 1) == 1 || gameMode == 4)) {
         if(KeyDispatcher.pressed(16400)) {
            if(isDoubleTap(16400)) {
               if(player.facingRight) {
                  player.requestAction((byte)17);
               } else {
                  player.requestAction((byte)16);
               }
               airDashes++;
               triggerGoalNotice(4);
            } else {
               recordTap(16400);
            }
         }
         if(KeyDispatcher.pressed(32832)) {
            if(isDoubleTap(32832)) {
               if(player.facingRight) {
                  player.requestAction((byte)16);
               } else {
                  player.requestAction((byte)17);
               }
               airDashes++;
               triggerGoalNotice(4);
            } else {
               recordTap(32832);
            }
         }
      }
      if(KeyDispatcher.held(16400) || KeyDispatcher.pressed(16400)) {
         // Pressing 16400 in the air while left of the enemy requests command 10 (air guard)
         // instead of moving.
         // Pressing 32832 does the same when right of the enemy.
         if(player.action != -4 && player.action != -5 || player.x >= enemy.x) {
            walkByKey(16400);
         } else {
            player.requestAction((byte)10);
         }
      }
      if(KeyDispatcher.held(32832) || KeyDispatcher.pressed(32832)) {
         if(player.action != -4 && player.action != -5 || player.x <= enemy.x) {
            walkByKey(32832);
         } else {
            player.requestAction((byte)10);
         }
      }
      // Counted up to 5 every frame, which closes the double-tap window five frames after a tap.
      if(keyTimer < 5) {
         keyTimer++;
      }
      // During action 15, ability bit 0 lets a direction press request a dash out of it while
      // dashCount is below 2, ending the stun.
      if(player.action == 15 && player.dashCount < 2 && (abilityFlags[player.characterId] & 1) == 1) {
         if(KeyDispatcher.pressed(16400)) {
            if(player.facingRight) {
               player.requestAction((byte)7);
            } else {
               player.requestAction((byte)6);
            }
            player.stunFrames = 0;
         }
         if(KeyDispatcher.pressed(32832)) {
            if(player.facingRight) {
               player.requestAction((byte)6);
            } else {
               player.requestAction((byte)7);
            }
            player.stunFrames = 0;
         }
      }
      if(player.action == 1 || player.action == 2 || player.action == 0 || player.action == 16 || player.action == 6 || player.action == -4 || player.action == -5
            || player.action == 19 && !player.airborne) {
         // On the ground key 128 needs ability bit 3; in the air it gives command 15 when this
         // character's special key in GameData.specialKeys is 7 and bit 6 is set or the mode is 4.
         if(KeyDispatcher.pressed(128)) {
            if(player.action != -4 && player.action != -5) {
               if((abilityFlags[player.characterId] >> 3 & 1) == 1) {
                  player.requestAction((byte)11);
               }
            } else if(GameData.specialKeys[player.characterId] == 7 && (abilityFlags[player.characterId] >> 6 & 1) == 1 || GameData.specialKeys[player.characterId] == 7 && gameMode == 4) {
               player.requestAction((byte)15);
            } else if((abilityFlags[player.characterId] >> 6 & 1) != 1 && GameData.specialKeys[player.characterId] == 7) {
               smsState = 0;
               purchaseType = 1;
               returnState = 5;
               setState((byte)12);
            }
         }
         if(KeyDispatcher.pressed(256)) {
            if(player.action != -4 && player.action != -5) {
               // Ground keys 256 and 512 need bits 4 and 5 outside mode 4; without them the
               // ability purchase opens instead.
               if((abilityFlags[player.characterId] >> 4 & 1) != 1 && gameMode != 4) {
                  smsState = 0;
                  purchaseType = 1;
                  returnState = 5;
                  setState((byte)12);
               } else {
                  player.requestAction((byte)12);
               }
            } else if(GameData.specialKeys[player.characterId] == 8 && (abilityFlags[player.characterId] >> 6 & 1) == 1 || GameData.specialKeys[player.characterId] == 8 && gameMode == 4) {
               player.requestAction((byte)15);
            } else if((abilityFlags[player.characterId] >> 6 & 1) != 1 && GameData.specialKeys[player.characterId] == 8) {
               smsState = 0;
               purchaseType = 1;
               returnState = 5;
               setState((byte)12);
            }
         }
         if(KeyDispatcher.pressed(512)) {
            if(player.action != -4 && player.action != -5) {
               if((abilityFlags[player.characterId] >> 5 & 1) != 1 && gameMode != 4) {
                  smsState = 0;
                  purchaseType = 1;
                  returnState = 5;
                  setState((byte)12);
               } else {
                  player.requestAction((byte)13);
               }
            } else if(GameData.specialKeys[player.characterId] == 9 && (abilityFlags[player.characterId] >> 6 & 1) == 1 || GameData.specialKeys[player.characterId] == 9 && gameMode == 4) {
               player.requestAction((byte)15);
            } else if((abilityFlags[player.characterId] >> 6 & 1) != 1 && GameData.specialKeys[player.characterId] == 9) {
               smsState = 0;
               purchaseType = 1;
               returnState = 5;
               setState((byte)12);
            }
         }
      }
   }

   // true when the same key was pressed again within five frames
   boolean isDoubleTap(int key) {
      return keyTimer < 5 && lastKey == key;
   }

   void recordTap(int key) {
      keyTimer = 0;
      this.lastKey = key;
   }

   void walkByKey(int key) {
      // Only standing, walking and action 16 walk; the key maps to forward or back by facing.
      if(player.action == 0 || player.action == 16 || player.action == 1 || player.action == 2) {
         if(key == 16400 && !player.facingRight) {
            player.walkForward();
         }
         if(key == 16400 && player.facingRight) {
            player.walkBackward();
         }
         if(key == 32832 && !player.facingRight) {
            player.walkBackward();
         }
         if(key == 32832 && player.facingRight) {
            player.walkForward();
         }
      }
   }

   public void updateMusicPlayback() {
      if(canvas.isPaused()) {
         music.pause();
      } else {
         music.resume();
         music.play();
      }
   }

   public void tick() {
      updateMusicPlayback();
      switch(state) {
      // After 100 idle frames the demo starts with random characters, costumes and weapon levels;
      // the idle count stops while the locked notice shows.
      case 0:
         if(idleTimer < 100) {
            if(!lockedNotice) {
               idleTimer++;
            }
            break;
         }
         idleTimer = 0;
         gameMode = 2;
         player.characterId = (byte)ResourceLoader.random(5);
         enemy.characterId = (byte)ResourceLoader.random(5);
         player.costume = (byte)ResourceLoader.random(2);
         enemy.costume = (byte)ResourceLoader.random(2);
         player.weaponLevel = (byte)ResourceLoader.random(5);
         enemy.weaponLevel = (byte)ResourceLoader.random(5);
         setState((byte)9);
         break;
      case 1:
         updateLoading();
         break;
      case 2:
         updateLoadingWait();
         break;
      case 3:
         loadIntroAssets();
         break;
      case 5:
         runBattleFrame();
         break;
      case 8:
         // Waits 16 frames, slides the logo left until logoX is 80, then waits 12 more frames
         // before state 22. The background x wraps at 240.
         if(counter < 16) {
            counter++;
         } else {
            if(canvas.logoX < 80) {
               canvas.logoX++;
            }
            if(canvas.logoX == 80) {
               if(canvas.introFrame < 12) {
                  canvas.introFrame++;
               } else {
                  setState((byte)22);
               }
            }
         }
         if(canvas.backgroundX < 240) {
            canvas.backgroundX++;
            break;
         }
         canvas.backgroundX = 0;
         break;
      case 9:
         endLoadingSequence();
         break;
      case 13:
         spawnFloatingSprites();
         // Each active sprite moves left by its speed every frame, up by its y speed on one frame
         // in four, and loops its animation; it goes inactive past x -50 or above y 50.
         for(int i = 0; i < floatingSprites.length; i++) {
            if(floatingSprites[i][5] != 0) {
               floatingSprites[i][0] -= floatingSprites[i][2];
               if(canvas.tick % 4 < 1) {
                  floatingSprites[i][1] -= floatingSprites[i][3];
               }
               if(floatingSprites[i][4] < spriteFrames.length - 1) {
                  floatingSprites[i][4]++;
               } else {
                  floatingSprites[i][4] = 0;
               }
               if(floatingSprites[i][0] < -50 || floatingSprites[i][1] < 50) {
                  floatingSprites[i][5] = 0;
               }
            }
         }
         // The credits scroll 2 per frame until bioHeight * lineHeight + 230, then creditsDone
         // lets canvas.chapterScroll run up to 170.
         if(!canvas.creditsDone) {
            if(counter < canvas.bioHeight * GameData.lineHeight + 230) {
               counter += 2;
               break;
            }
            canvas.creditsDone = true;
            break;
         }
         if(canvas.chapterScroll < 170) {
            canvas.chapterScroll += 2;
         }
         break;
      case 22:
         if(canvas.backgroundX < 240) {
            canvas.backgroundX++;
            break;
         }
         canvas.backgroundX = 0;
         break;
      case 26:
         if(counter < 30) {
            counter++;
            break;
         }
         // Assets 44 and 46 were loaded by winMatch for the ending.
         releaseAsset(44);
         releaseAsset(46);
         quitToMainMenu();
         break;
      case 27:
         // Rewards change only while counting (step 1) or just after a skip (step 3).
         if(rewardStep != 1 && rewardStep != 3) {
            break;
         }
         countUpRewards(currentStage);
         break;
      case 31:
         runTransitionScript();
         break;
      case 32:
         runStartScript();
         break;
      default:
         break;
      }
   }

   void loadIntroAssets() {
      // Loads one asset per frame so no single frame takes the whole load, then the AI table, then
      // the sound prompt.
      if(counter < introAssets.length) {
         loadAsset(introAssets[counter]);
         counter++;
      } else {
         loadAiData("/datas/ai.dat");
         setState((byte)21);
      }
   }

   /**
    * Then routes by nextAction: 0 main menu, 1 stage rewards, 2 quitToMainMenu (which returns here
    * with 0), 3 state 8.
    */
   void runTransitionScript() {
      // Plays exitAssets one per frame; a negative id releases the asset with that positive id.
      if(counter < exitAssets.length) {
         if(exitAssets[counter] < 0) {
            releaseAsset(-exitAssets[counter]);
         } else {
            loadAsset(exitAssets[counter]);
         }
         counter++;
      } else {
         // The marker 12 left by a full version purchase is cleared here.
         if(returnState == 12) {
            mainMenuIndex = 0;
            returnState = 0;
         } else {
            mainMenuIndex = 0;
         }
         idleTimer = 0;
         scrollY = 0;
         if(nextAction == 0) {
            setState((byte)0);
         } else if(nextAction == 1) {
            // Rewards come from stageInfo column 2 (money) and column 1 (experience); the reward
            // tip shows only when experience is given and tipFlags bit 0 is clear.
            pendingMoney = GameData.stageInfo[currentStage][2];
            pendingExp = GameData.stageInfo[currentStage][1];
            if(pendingExp != 0 && (tipFlags & 1) == 0) {
               rewardTip = true;
            } else if(pendingExp == 0 || (tipFlags & 1) == 1) {
               rewardTip = false;
            }
            rewardStep = 0;
            setState((byte)27);
         } else if(nextAction == 2) {
            quitToMainMenu();
         } else if(nextAction == 3) {
            loadAsset(52);
            setState((byte)8);
         }
         aiControlsPlayer = false;
         transitionFlag = false;
      }
   }

   void updateLoading() {
      // Loads asset 101 on the first frame; setState(2) resets counter, and the increment below
      // leaves it at 1, so the wait state runs 19 more frames.
      loadTarget = 0;
      if(counter >= loadTarget) {
         loadAsset(101);
         loadTarget = 20;
         setState((byte)2);
      }
      counter++;
   }

   void updateLoadingWait() {
      counter++;
      // Releases the splash asset once counter reaches loadTarget.
      if(counter >= loadTarget) {
         releaseAsset(101);
         setState((byte)3);
      }
   }

   void endLoadingSequence() {
      // Waits until counter reaches 7: eight frames when callers set counter to -1.
      if(counter < 7) {
         counter++;
      } else {
         playerWins = 0;
         enemyWins = 0;
         // The enemy's characterId picks the battle music.
         battleTrack = enemy.characterId;
         player.weaponGauge = 0;
         enemy.weaponGauge = 0;
         player.weaponSkillActive = false;
         enemy.weaponSkillActive = false;
         setState((byte)32);
      }
   }

   void runStartScript() {
      // Plays battleAssets one per frame, negative ids releasing, before the round is set up.
      if(counter < battleAssets.length) {
         if(battleAssets[counter] < 0) {
            releaseAsset(-battleAssets[counter]);
         } else {
            loadAsset(battleAssets[counter]);
         }
         counter++;
      } else {
         // Flags first, since initRound reads the goal targets and startBattle resets the state
         // counter.
         updateRoundFlags();
         initRound();
         startBattle();
         // initRound leaves battlePhase at 1, so the phase is set again here: 7 for a tutorial
         // stage, 2 at once in practice, otherwise 0 with both intros.
         if(gameMode == 3 && GameData.stageGoals[currentStage][0][0] == 100) {
            battlePhase = 7;
         } else {
            if(gameMode != 1) {
               player.startIntro();
               enemy.startIntro();
               battlePhase = 0;
            } else {
               player.setAction((byte)0, false, true);
               enemy.setAction((byte)0, false, true);
            }
            if(gameMode == 1) {
               battlePhase = 2;
            }
         }
      }
   }

   void runBattleFrame() {
      if(!limitPlayerRage) {
         player.rage = 500;
      }
      if(!limitEnemyRage) {
         enemy.rage = 500;
      }
      // Practice regenerates both fighters' health each frame.
      if(gameMode == 1) {
         regenHealth(player);
         regenHealth(enemy);
      }
      // The demo lasts 300 frames of state 5 (setState(5) reset counter), then returns to the main
      // menu.
      if(gameMode == 2) {
         aiControlsPlayer = true;
         if(counter < 300) {
            counter++;
         } else {
            quitToMainMenu();
         }
      }
      if(!hitStop) {
         runTutorialStep();
         // AI runs only while fighting: practice follows trainingAiMode, other modes always drive
         // the enemy, and aiControlsPlayer also drives the player.
         if(battlePhase == 2) {
            if(gameMode == 1) {
               switch(trainingAiMode) {
               case 1:
                  tryAiAttack(enemy, player);
                  break;
               case 2:
                  if(enemy.action == 0) {
                     changeAction(enemy, (byte)2, false, true);
                  }
                  break;
               case 3:
                  if(enemy.action == 0) {
                     enemy.requestAction((byte)4);
                  }
                  break;
               default:
                  break;
               }
            } else {
               tryAiAttack(enemy, player);
            }
            if(aiControlsPlayer) {
               tryAiAttack(player, enemy);
            }
         }
         // Order matters: fighters update, then track each other, then hits resolve, then
         // reactions, overlap, facing and clamping, so clamping sees the final positions of the
         // frame.
         player.update();
         enemy.update();
         if(!freezeFighters) {
            enemy.trackOpponent(player);
            player.trackOpponent(enemy);
         }
         if((battlePhase == 2 || battlePhase == 7) && !freezeFighters) {
            resolveHits();
         }
         if(battlePhase == 2 && gameMode != 1) {
            player.reactTo(enemy);
            enemy.reactTo(player);
         }
         if(battlePhase == 2 || battlePhase == 7) {
            checkOverlap();
         }
         faceEachOther();
         clampFighter(player, enemy);
         clampFighter(enemy, player);
         addDustEffects(player);
         addDustEffects(enemy);
         advanceEffects();
         if(battlePhase != 0) {
            updateCamera();
         }
      }
      // hitStopFrames 3 gives three frames of hit stop, during which the block above is skipped.
      if(hitStopFrames > 0) {
         hitStop = true;
         hitStopFrames--;
      } else {
         hitStop = false;
      }
      // The phase advances even during hit stop, so timers and knockout checks keep running.
      updateBattlePhase();
      // Rage is pinned again after the update, since hits may have changed it.
      if(!limitPlayerRage) {
         player.rage = 500;
      }
      if(superFrame < GameData.flashFrames.length + 5) {
         superFlash = true;
         superFrame++;
      } else {
         superFlash = false;
      }
   }

   void addDustEffects(Player fighter) {
      // Steps in actions 19 and 20 leave dust on their first frame, behind the fighter.
      if(fighter.action == 19 && fighter.stunFrames == 0 && fighter.frame == 1) {
         addEffect(7, fighter.x + (fighter.facingRight ? -25 : 25), fighter.y, fighter.facingRight);
      }
      if(fighter.action == 20 && fighter.stunFrames == 0 && fighter.frame == 1) {
         addEffect(7, fighter.x + (fighter.facingRight ? 25 : -25), fighter.y, !fighter.facingRight);
      }
      if(fighter.attackEffects) {
         // attackData column 6 picks a dust pattern, with columns 7 and 8 as the frame window: 1
         // and 6 repeat on even frames inside the window, the others fire once on the frame after
         // column 7, and 7 places both puffs at ground level.
         switch(GameData.attackData[fighter.characterId][fighter.attackType][6]) {
         case 1:
            if(fighter.action != 31 && fighter.frame > GameData.attackData[fighter.characterId][fighter.attackType][7] && fighter.frame <= GameData.attackData[fighter.characterId][fighter.attackType][8] && !fighter.effectSpawned
                  && fighter.frame % 2 == 0) {
               addEffect(7, fighter.x + (fighter.facingRight ? -25 : 25), fighter.y, fighter.facingRight);
            }
            break;
         case 2:
            if(fighter.frame == GameData.attackData[fighter.characterId][fighter.attackType][7] + 1) {
               addEffect(7, fighter.x + (fighter.facingRight ? -25 : 25), fighter.y, fighter.facingRight);
            }
            break;
         case 3:
            if(fighter.frame == GameData.attackData[fighter.characterId][fighter.attackType][7] + 1) {
               addEffect(7, fighter.x + (fighter.facingRight ? -25 : 25), fighter.y, fighter.facingRight);
               addEffect(7, fighter.x + (fighter.facingRight ? 25 : -25), fighter.y, !fighter.facingRight);
            }
            break;
         case 4:
            if(fighter.frame == GameData.attackData[fighter.characterId][fighter.attackType][7] + 1) {
               addEffect(7, fighter.x + (fighter.facingRight ? 65 : -65) - 5, fighter.y, fighter.facingRight);
               addEffect(7, fighter.x + (fighter.facingRight ? 65 : -65) + 5, fighter.y, !fighter.facingRight);
            }
            break;
         case 5:
            if(fighter.action == 31 && fighter.frame == GameData.attackData[fighter.characterId][fighter.attackType][7] + 1) {
               addEffect(7, fighter.x + (fighter.facingRight ? -25 : 25), fighter.y, fighter.facingRight);
            }
            break;
         case 6:
            if(fighter.action == 31 && fighter.frame > GameData.attackData[fighter.characterId][fighter.attackType][7] && fighter.frame <= GameData.attackData[fighter.characterId][fighter.attackType][8]
                  && fighter.frame % 2 == 0) {
               addEffect(7, fighter.x + (fighter.facingRight ? -25 : 25), fighter.y, fighter.facingRight);
               addEffect(7, fighter.x + (fighter.facingRight ? 25 : -25), fighter.y, !fighter.facingRight);
            }
            break;
         case 7:
            if(fighter.frame == GameData.attackData[fighter.characterId][fighter.attackType][7] + 1) {
               addEffect(7, fighter.x + (fighter.facingRight ? -25 : 25), Player.GROUND, fighter.facingRight);
               addEffect(7, fighter.x + (fighter.facingRight ? 25 : -25), Player.GROUND, !fighter.facingRight);
            }
            break;
         default:
            break;
         }
      }
      if(fighter.spinning && fighter.frame == 3) {
         addEffect(7, fighter.x + (fighter.facingRight ? -25 : 25), fighter.y, fighter.facingRight);
         addEffect(7, fighter.x + (fighter.facingRight ? 25 : -25), fighter.y, !fighter.facingRight);
      }
      // A flying projectile of pattern 10 trails dust at ground level on even frames after column
      // 7; character 1's trail sits on the projectile, the others 25 pixels behind it.
      if(fighter.projectileFlying && !fighter.effectSpawned && GameData.attackData[fighter.characterId][fighter.attackType][6] == 10 && fighter.projectileFrame > GameData.attackData[fighter.characterId][fighter.attackType][7] && fighter.projectileFrame % 2 == 0) {
         if(fighter.characterId == 1) {
            addEffect(7, fighter.projectileX, Player.GROUND, fighter.projectileFacingRight);
         } else {
            addEffect(7, fighter.projectileX + (fighter.projectileFacingRight ? -25 : 25), Player.GROUND, fighter.projectileFacingRight);
         }
      }
   }

   /**
    * The step change is applied at the end of runTutorialStep, after the switch.
    */
   void finishTutorialStep() {
      stepDone = true;
   }

   // tutorial battle: each step waits for the move it teaches
   void runTutorialStep() {
      if(battlePhase == 7) {
         // Each step waits for the move it teaches, sets nextTutorialStep and calls
         // finishTutorialStep; steps 30 and 38 are the gaps between lessons and step 20 ends the
         // lesson.
         switch(tutorialStep) {
         case 0:
            if(KeyDispatcher.held(16400)) {
               tutorialKeyPressed = true;
            }
            if(player.action == 2 && tutorialKeyPressed) {
               tutorialKeyPressed = false;
               nextTutorialStep = 1;
               finishTutorialStep();
            }
            break;
         case 1:
            if(KeyDispatcher.pressed(32832)) {
               tutorialKeyPressed = true;
            }
            if(player.action == 1 && tutorialKeyPressed) {
               tutorialKeyPressed = false;
               nextTutorialStep = 2;
               finishTutorialStep();
            }
            break;
         case 2:
            if(player.action == 20) {
               nextTutorialStep = 3;
               finishTutorialStep();
            }
            break;
         case 3:
            if(player.action == 19) {
               nextTutorialStep = 4;
               finishTutorialStep();
            }
            break;
         case 4:
            // Steps 4, 8, 11, 13 and 16 show a message: input is ignored for 30 frames, then
            // 262176 moves on with stepConfirmed set.
            if(counter < 30) {
               counter++;
               break;
            }
            if(KeyDispatcher.pressed(262176)) {
               nextTutorialStep = 5;
               stepConfirmed = true;
               finishTutorialStep();
            }
            break;
         case 5:
            if(KeyDispatcher.pressed(262176) || KeyDispatcher.held(262176)) {
               handleFightInput();
            }
            if(enemy.action == 0) {
               changeAction(enemy, (byte)1, false, true);
            }
            if(enemy.action == -18) {
               nextTutorialStep = 6;
               finishTutorialStep();
            }
            break;
         case 6:
            if(KeyDispatcher.pressed(4100) || KeyDispatcher.pressed(8) || KeyDispatcher.pressed(2)) {
               handleFightInput();
            }
            if(player.action == -5) {
               // Steps that switch to a follow-up step directly, as here, skip the gap of step 30.
               tutorialStep = 7;
               freezeFighters = true;
            }
            break;
         case 7:
            if(KeyDispatcher.pressed(262176)) {
               handleFightInput();
               freezeFighters = false;
            }
            if(player.action == 0) {
               nextTutorialStep = 20;
               finishTutorialStep();
            }
            break;
         case 8:
            if(counter < 30) {
               counter++;
               break;
            }
            if(KeyDispatcher.pressed(262176)) {
               nextTutorialStep = 9;
               stepConfirmed = true;
               enemy.setPosition(354, Player.GROUND);
               player.setPosition(236, Player.GROUND);
               finishTutorialStep();
            }
            break;
         case 9:
            if(KeyDispatcher.pressed(262176) || KeyDispatcher.held(262176)) {
               handleFightInput();
            }
            if(enemy.action == 0) {
               changeAction(enemy, (byte)2, false, true);
            }
            if(player.action == 22) {
               nextTutorialStep = 10;
               tutorialBaseline = enemyGuardPoints;
               finishTutorialStep();
            }
            break;
         case 10:
            if(KeyDispatcher.pressed(262176) || KeyDispatcher.held(262176)) {
               handleFightInput();
            }
            if(enemy.action == 0) {
               changeAction(enemy, (byte)2, false, true);
            }
            // Progress is shown once the enemy's guard points drop below the value saved at the
            // start of the step.
            if(enemyGuardPoints < tutorialBaseline) {
               tutorialProgress = true;
            }
            if(enemy.action == 22) {
               freezeFighters = true;
            }
            // Once the enemy's guard breaks, the fighters freeze for 20 frames before the lesson
            // ends.
            if(freezeFighters) {
               if(counter < 20) {
                  counter++;
                  break;
               }
               nextTutorialStep = 20;
               tutorialProgress = false;
               finishTutorialStep();
            }
            break;
         case 11:
            if(counter < 30) {
               counter++;
               break;
            }
            if(KeyDispatcher.pressed(262176)) {
               nextTutorialStep = 12;
               player.rage = 500;
               stepConfirmed = true;
               finishTutorialStep();
            }
            break;
         case 12:
            if(KeyDispatcher.pressed(128)) {
               handleFightInput();
            }
            if(player.action == 11) {
               nextTutorialStep = 13;
               finishTutorialStep();
               enemy.beingHit = false;
            }
            break;
         case 13:
            if(counter < 30) {
               counter++;
               break;
            }
            if(KeyDispatcher.pressed(262176)) {
               tutorialBaseline = player.weaponGauge;
               nextTutorialStep = 14;
               stepConfirmed = true;
               finishTutorialStep();
            }
            break;
         case 14:
            if(KeyDispatcher.pressed(128)) {
               handleFightInput();
            }
            if(player.weaponGauge > tutorialBaseline) {
               tutorialProgress = true;
            }
            // Rage below 100 is topped back to 300 so the special can be repeated until the gauge
            // fills.
            if(player.rage / 100 <= 0) {
               player.rage = 300;
            }
            if(player.weaponGauge == 100) {
               nextTutorialStep = 15;
               tutorialProgress = false;
               finishTutorialStep();
            }
            break;
         case 15:
            if(KeyDispatcher.pressed(1)) {
               handleFightInput();
            }
            if(player.action == 45) {
               nextTutorialStep = 16;
               finishTutorialStep();
            }
            break;
         case 16:
            // Keeps the gauge full so the weapon skill stays available during the message.
            if(player.weaponGauge <= 1) {
               player.weaponGauge = 100;
            }
            if(counter < 30) {
               counter++;
               break;
            }
            if(KeyDispatcher.pressed(262176)) {
               nextTutorialStep = 20;
               player.rage = 500;
               finishTutorialStep();
            }
            break;
         case 17:
            if(KeyDispatcher.pressed(256)) {
               handleFightInput();
            }
            if(player.action == 12) {
               nextTutorialStep = 20;
               finishTutorialStep();
               enemy.beingHit = false;
            }
            break;
         case 18:
            if(KeyDispatcher.pressed(4100) || KeyDispatcher.pressed(8) || KeyDispatcher.pressed(2)) {
               handleFightInput();
            }
            if(player.action == -5) {
               tutorialStep = 19;
               freezeFighters = true;
            }
            break;
         case 19:
            if(KeyDispatcher.pressed(16400)) {
               handleFightInput();
            }
            if(player.action == 20) {
               freezeFighters = false;
               tutorialStep = 31;
            }
            break;
         case 20:
            // The lesson ends 50 frames after its last step; step 21 then clears the stage.
            if(counter < 50) {
               counter++;
               break;
            }
            tutorialStep = 21;
            enterTutorialStep();
            break;
         case 30:
            // Between lessons: frames 10..19 freeze the fighters, and at frame 20 the next step
            // begins.
            if(counter >= 10) {
               if(counter < 20) {
                  freezeFighters = true;
               } else {
                  freezeFighters = false;
                  tutorialStep = nextTutorialStep;
                  enterTutorialStep();
               }
            }
            counter++;
            break;
         case 31:
            if(player.action == -5 && !tutorialJumpDone) {
               freezeFighters = true;
            }
            if(KeyDispatcher.pressed(32832)) {
               handleFightInput();
            }
            if(player.action == 19) {
               freezeFighters = false;
               tutorialJumpDone = true;
            }
            if(player.action == 0) {
               nextTutorialStep = 32;
               player.rage = 500;
               finishTutorialStep();
            }
            break;
         case 32:
            if(KeyDispatcher.pressed(512)) {
               handleFightInput();
            }
            if(player.action == 13) {
               nextTutorialStep = 20;
               finishTutorialStep();
               enemy.beingHit = false;
            }
            break;
         case 33:
            if(KeyDispatcher.pressed(4100) || KeyDispatcher.pressed(8) || KeyDispatcher.pressed(2)) {
               handleFightInput();
            }
            if(player.action == -5) {
               tutorialStep = 34;
               player.rage = 500;
               freezeFighters = true;
            }
            break;
         case 34:
            if(KeyDispatcher.pressed(128) || KeyDispatcher.pressed(256) || KeyDispatcher.pressed(512)) {
               handleFightInput();
            }
            if(player.action == 38) {
               freezeFighters = false;
               nextTutorialStep = 20;
               finishTutorialStep();
               enemy.beingHit = false;
            }
            break;
         case 35:
            if(player.action == 0) {
               knockDown(enemy, player, 6);
            }
            if(player.action == 15 && player.frame == 0) {
               freezeFighters = true;
               tutorialStep = 36;
            }
            break;
         case 36:
            if(KeyDispatcher.pressed(16400) || KeyDispatcher.pressed(32832)) {
               handleFightInput();
            }
            if(player.action != 19 && player.action != 20) {
               break;
            }
            freezeFighters = false;
            nextTutorialStep = 8;
            finishTutorialStep();
            break;
         case 37:
            if(counter < 20) {
               counter++;
               break;
            }
            if(KeyDispatcher.pressed(262176)) {
               // Stage 0..5 pick the first lesson of that tutorial stage.
               switch(currentStage) {
               case 0:
                  nextTutorialStep = 0;
                  break;
               case 1:
                  nextTutorialStep = 8;
                  break;
               case 2:
                  nextTutorialStep = 11;
                  break;
               case 3:
                  nextTutorialStep = 17;
                  break;
               case 4:
                  nextTutorialStep = 18;
                  break;
               case 5:
                  nextTutorialStep = 33;
                  break;
               default:
                  break;
               }
               stepConfirmed = true;
               finishTutorialStep();
            }
            break;
         case 38:
            // Used after a confirmed message: the next step starts at once with no freeze gap.
            freezeFighters = false;
            tutorialStep = nextTutorialStep;
            enterTutorialStep();
            break;
         default:
            break;
         }
         // Dash input runs here during most steps, except message steps 4 and 8, steps 35 and 36,
         // and while frozen.
         if(tutorialStep != 4 && tutorialStep != 8 && !freezeFighters && tutorialStep != 35 && tutorialStep != 36) {
            updateDashInput();
         }
         if(keyTimer < 5) {
            keyTimer++;
         }
         // A finished step refills enemy health and goes to gap 30, or to 38 when the player
         // confirmed a message.
         if(stepDone) {
            if(!stepConfirmed) {
               tutorialStep = 30;
               counter = 0;
               enemy.hp = enemy.maxHp;
               stepDone = false;
            } else {
               tutorialStep = 38;
               counter = 0;
               enemy.hp = enemy.maxHp;
               stepConfirmed = false;
               stepDone = false;
            }
         }
      }
   }

   void updateBattlePhase() {
      switch(battlePhase) {
      case 0:
         // Intros run 30 frames, then both fighters go idle.
         if(phaseTimer < 30) {
            phaseTimer++;
            break;
         }
         phaseTimer = 0;
         battlePhase = 1;
         player.setAction((byte)0, false, true);
         enemy.setAction((byte)0, false, true);
         break;
      case 1:
         // A 15-frame pause, then both sides take input.
         if(phaseTimer < 15) {
            phaseTimer++;
            break;
         }
         phaseTimer = 0;
         battlePhase = 2;
         player.controllable = true;
         enemy.controllable = true;
         break;
      case 2:
         updateTimer();
         if(player.hp <= 0) {
            // A knockout is ignored in practice, where health regenerates instead.
            if(gameMode != 1) {
               player.reactTo(enemy);
               enemyWins++;
               enemyWon = true;
               phaseTimer = 0;
               battlePhase = 3;
               player.controllable = false;
               enemy.controllable = false;
            }
            break;
         }
         if(enemy.hp <= 0) {
            if(gameMode != 1) {
               enemy.reactTo(player);
               playerWins++;
               playerWon = true;
               phaseTimer = 0;
               battlePhase = 3;
               player.controllable = false;
               enemy.controllable = false;
            }
            break;
         }
         if(timeLeft <= 0) {
            // On time-out the story run counts it as a loss; other modes compare health scaled to
            // 1200. E.g. 200 of 400 and 150 of 300 both give 600, a draw with no round awarded.
            if(gameMode == 0) {
               enemyWins++;
               enemyWon = true;
            } else if(player.hp * 1200 / player.maxHp > enemy.hp * 1200 / enemy.maxHp) {
               playerWins++;
               playerWon = true;
            } else if(player.hp * 1200 / player.maxHp < enemy.hp * 1200 / enemy.maxHp) {
               enemyWins++;
               enemyWon = true;
            }
            phaseTimer = 0;
            battlePhase = 6;
            player.controllable = false;
            enemy.controllable = false;
         }
         break;
      case 3:
         // Waits for the loser to reach action 26, then for the winner to settle into 28, before
         // grading the knockout.
         if(player.action == 26) {
            if(enemy.settleInto((byte)28)) {
               onKnockout(enemy);
            }
            break;
         }
         if(enemy.action == 26 && player.settleInto((byte)28)) {
            onKnockout(player);
         }
         break;
      case 4:
         if(phaseTimer < 15) {
            phaseTimer++;
            break;
         }
         endRound();
         phaseTimer = 0;
         break;
      case 5:
         if(phaseTimer < 30) {
            phaseTimer++;
            break;
         }
         finishRound();
         break;
      case 6:
         // Time-out poses: the winner takes 28 and the loser 27, or both 27 on a draw, with
         // resultRank 7 or 6.
         if(playerWon) {
            if(player.settleInto((byte)28) && enemy.settleInto((byte)27)) {
               resultRank = 7;
               battlePhase = 4;
            }
            break;
         }
         if(enemyWon) {
            if(player.settleInto((byte)27) && enemy.settleInto((byte)28)) {
               resultRank = 7;
               battlePhase = 4;
            }
            break;
         }
         if(player.settleInto((byte)27) && enemy.settleInto((byte)27)) {
            resultRank = 6;
            battlePhase = 4;
         }
         break;
      default:
         break;
      }
   }

   void regenHealth(Player fighter) {
      if(!fighter.beingHit) {
         // Adds 4 health per frame while not being hit, capped at maxHp.
         fighter.hp += 4;
      }
      if(fighter.hp >= fighter.maxHp) {
         fighter.hp = fighter.maxHp;
      }
   }

   void enterTutorialStep() {
      // Step 30 keeps its own counter running; every other step starts from 0.
      if(tutorialStep != 30) {
         counter = 0;
         switch(tutorialStep) {
         case 21:
            clearTutorialStage();
            break;
         default:
            break;
         }
      }
   }

   void clearTutorialStage() {
      if(stageClear[player.characterId][currentStage] == 0) {
         stageClear[player.characterId][currentStage] = 1;
         saveStageClears();
         switch(currentStage) {
         case 0:
         case 1:
         case 2:
            // The bytes are ANDed, so the result is 1 only when stages 0, 1 and 2 are all cleared;
            // that completes the tutorial and saves storyProgress and tutorialPending.
            if((stageClear[player.characterId][0] & stageClear[player.characterId][1] & stageClear[player.characterId][2]) != 1) {
               tutorialComplete = 0;
               break;
            }
            tutorialComplete = 1;
            storyProgress = 2;
            tutorialPending = 1;
            saveUnlocks();
            break;
         default:
            break;
         }
      } else if((purchaseFlags & 1) != 0) {
         tutorialComplete = 0;
      } else {
         tutorialComplete = 1;
      }
      // Goes to the reward screen through the transition script.
      nextAction = 1;
      setState((byte)31);
   }

   void endRound() {
      if(playerWon) {
         // A story win pauses 30 frames in phase 5 before finishRound; every other result finishes
         // now.
         if(gameMode == 0) {
            storyClears++;
            if(storyClears >= 999) {
               storyClears = 999;
            }
            battlePhase = 5;
         } else {
            finishRound();
         }
      } else {
         finishRound();
      }
      // Each round ends by offering its best combo to the high scores and saving.
      insertRankEntry(maxCombo, player.characterId);
      saveHighScores();
      saveUnlocks();
   }

   void finishRound() {
      saveRecords(player.characterId);
      // Story and practice play best of three; modes 3 and 4 end after one round won. With no
      // winner yet, another round starts in place.
      if(gameMode != 3 && gameMode != 4) {
         if(playerWins >= 2) {
            winMatch();
         } else if(enemyWins >= 2) {
            loseMatch();
         } else {
            initRound();
         }
      } else if(playerWins >= 1) {
         winMatch();
      } else if(enemyWins >= 1) {
         loseMatch();
      } else {
         initRound();
      }
   }

   void startRound() {
      // Resets every goal counter before the round, since the goals are checked only for this
      // attempt.
      for(int i = 0; i < specialHits.length; i++) {
         specialHits[i] = false;
      }
      noSpecialUsed = true;
      jumpHits = 0;
      airDashes = 0;
      player.guardBreaks = 0;
      enemy.guardBreaks = 0;
      player.parryCount = 0;
      player.weaponSkillUses = 0;
      goalValue = -1;
      activeGoal = 0;
      goalState = 0;
      for(int i = 0; i < goalDone.length; i++) {
         goalDone[i] = false;
      }
      enemy.characterId = (byte)ResourceLoader.random(5);
      // The random opponent's weapon level follows the stage group: 0 for groups 0 and 1, up to 4
      // for groups 6 and 7.
      switch(stageGroup) {
      case 0:
      case 1:
         enemy.weaponLevel = 0;
         break;
      case 2:
         enemy.weaponLevel = 1;
         break;
      case 3:
      case 4:
         enemy.weaponLevel = 2;
         break;
      case 5:
         enemy.weaponLevel = 3;
         break;
      case 6:
      case 7:
         enemy.weaponLevel = 4;
         break;
      default:
         break;
      }
      copyGoalSet();
      setState((byte)9);
      counter = -1;
   }

   void startTutorialBattle() {
      enemy.characterId = (byte)ResourceLoader.random(5);
      // Draws until the opponent is a character the player owns.
      while(!isFlagSet(enemy.characterId)) {
         enemy.characterId = (byte)ResourceLoader.random(5);
      }
      enemy.costume = 0;
      enemy.weaponLevel = 0;
      setState((byte)9);
      battlePhase = 7;
      // The lesson's first step is the target of the first goal pair, next to the marker 100.
      tutorialStep = GameData.stageGoals[currentStage][0][1];
      limitPlayerRage = false;
      counter = -1;
   }

   void winMatch() {
      switch(gameMode) {
      case 0:
         // The ten-fight run goes to the next shuffled opponent; after storyStage 9 the ending
         // loads and the credits play.
         if(storyStage < 9) {
            storyStage++;
            enemy.characterId = opponentOrder[storyStage];
            counter = -1;
            setState((byte)9);
            break;
         }
         loadAsset(44);
         loadAsset(46);
         setState((byte)13);
         break;
      case 3:
         // All goals of the set met: the next set plays at once, and after the last set the stage
         // is cleared and rewards follow. Otherwise the result menu shows, with the retry offer if
         // the stage was never cleared.
         if(allGoalsMet(goalSet)) {
            if(goalSet < GameData.stageGoals[currentStage].length - 1) {
               goalSet++;
               startRound();
               break;
            }
            goalSet = 0;
            nextAction = 1;
            recordStageClear(currentStage);
            setState((byte)31);
            break;
         }
         if(stageClear[player.characterId][currentStage] == 0) {
            retryOffer = true;
         }
         setState((byte)40);
         break;
      case 4:
         // Mode 4 ends in the full version offer whether won or lost.
         smsState = 0;
         purchaseType = 0;
         returnState = 22;
         setState((byte)12);
         break;
      default:
         break;
      }
   }

   void loseMatch() {
      switch(gameMode) {
      case 0:
         // A story loss goes to the retry or quit screen of state 14.
         setState((byte)14);
         break;
      case 3:
         if(stageClear[player.characterId][currentStage] == 0) {
            retryOffer = true;
         }
         setState((byte)40);
         break;
      case 4:
         smsState = 0;
         purchaseType = 0;
         returnState = 22;
         setState((byte)12);
         break;
      default:
         break;
      }
   }

   boolean allGoalsMet(int set) {
      boolean result = true;
      int length = GameData.stageGoals[currentStage][set].length;
      goalResults = new boolean[length / 2];
      // Every pair must pass; one failed goal makes the set fail.
      for(int pair = 0; pair < length / 2; pair++) {
         result &= isGoalMet(GameData.stageGoals[currentStage][set][2 * pair], GameData.stageGoals[currentStage][set][2 * pair + 1]);
      }
      return result;
   }

   boolean isGoalMet(int type, int target) {
      boolean result = false;
      switch(type) {
      case 1:
         result = enemy.guardBreaks >= target;
         break;
      case 2:
         result = player.guardBreaks >= target;
         break;
      case 3:
         result = jumpHits >= target;
         break;
      case 4:
         result = airDashes >= target;
         break;
      case 5:
         result = specialHits[3];
         break;
      case 6:
         result = specialHits[target - 7];
         break;
      case 7:
         result = noSpecialUsed;
         break;
      case 8:
         // Type 8 needs health below the target percent; e.g. target 30 with maxHp 400 needs under
         // 120.
         result = player.hp < player.maxHp * target / 100;
         break;
      case 9:
         // Type 9 needs at least 80 percent health; 320 for maxHp 400.
         result = player.hp * 100 >= player.maxHp * 80 / 100 * 100;
         break;
      case 10:
         result = player.rage == 500;
         break;
      case 11:
         result = timeLeft >= 0;
         break;
      case 12:
         result = maxCombo >= target;
         break;
      case 13:
         result = player.parryCount >= target;
         break;
      case 14:
         result = player.weaponSkillUses >= target;
         break;
      case 15:
         result = player.weaponSkillActive;
         break;
      default:
         break;
      }
      return result;
   }

   void onKnockout(Player winner) {
      // Grades the knockout by the winner's shown combo: 50 or more gives 3, 25 gives 2, 8 gives
      // 1, else 0.
      if(winner.comboShown >= 50) {
         resultRank = 3;
      } else if(winner.comboShown >= 25) {
         resultRank = 2;
      } else if(winner.comboShown >= 8) {
         resultRank = 1;
      } else {
         resultRank = 0;
      }
      // In stage mode a knockout without the goals puts the player into action 27.
      if(gameMode == 3 && !allGoalsMet(goalSet)) {
         player.setAction((byte)27, false, false);
      }
      battlePhase = 4;
   }

   int getHealthGoal() {
      int index = 0;
      // Returns the target of the first type 8 pair; with none, the target of pair 0 is returned,
      // e.g. 60 for {11, 60, 12, 20}.
      for(int pair = 0; pair < GameData.stageGoals[currentStage][goalSet].length / 2; pair++) {
         if(GameData.stageGoals[currentStage][goalSet][pair * 2] == 8) {
            index = pair;
            break;
         }
      }
      return GameData.stageGoals[currentStage][goalSet][index * 2 + 1];
   }

   void updateTimer() {
      if(timeLeft > 0) {
         // In stage mode the health goal popups are checked every frame while time remains.
         if(player.hp < player.maxHp * getHealthGoal() / 100 && gameMode == 3 && activeGoal != 8) {
            triggerGoalNotice(8);
         }
         if(player.hp * 100 < player.maxHp * 80 / 100 * 100 && gameMode == 3 && activeGoal != 9 && !goalDone[6]) {
            triggerGoalNotice(9);
         }
         if(timerRunning) {
            // One second passes every 11 frames: timeTick counts 0..10 and the eleventh frame
            // takes a second off.
            if(timeTick < 10) {
               timeTick++;
            } else {
               elapsedSeconds++;
               timeLeft--;
               timeTick = 0;
            }
         }
      }
   }

   void tickWeaponSkill(Player fighter) {
      if(fighter.weaponSkillActive) {
         if(fighter.weaponGauge > 0) {
            // The gauge drains 1 per frame, or 2 once weaponDrain reaches 200; level 3 gains 1
            // health each frame of the skill.
            if(fighter.weaponDrain >= 200) {
               fighter.weaponGauge -= 2;
            } else {
               fighter.weaponGauge--;
            }
            if(fighter.weaponLevel == 3) {
               fighter.hp++;
            }
         } else {
            fighter.weaponGauge = 0;
            fighter.weaponSkillActive = false;
            // Level 1 takes back the 100 health it added, leaving at least 1; e.g. 150 becomes 50,
            // 80 becomes 1.
            if(fighter.weaponLevel == 1) {
               if(fighter.hp > 100) {
                  fighter.hp -= 100;
               } else {
                  fighter.hp = 1;
               }
            }
         }
      }
   }

   void resolveHits() {
      // Both directions are checked before reactions, then both skills tick.
      checkHit(player, enemy);
      checkHit(enemy, player);
      updateHitReaction(player, enemy);
      updateHitReaction(enemy, player);
      tickWeaponSkill(player);
      tickWeaponSkill(enemy);
   }

   int pickAttackTiming(Player attacker, Player defender, int i, int i1, int i2) {
      int i3 = i2;
      if(i - i1 < 20) {
         i3 = i2;
      } else if(i - i1 < 40) {
         i3 = i2 - 1;
      } else if(i - i1 < 60) {
         i3 = i2 - 2;
      }
      return i3;
   }

   void checkHit(Player attacker, Player defender) {
      // A melee hit needs an active attack box, a hurtable defender with hitCooldown of at least
      // 6, and overlapping boxes.
      if(attacker.attackActive && defender.hurtActive && defender.hitCooldown >= 6 && ResourceLoader.intersects(attacker.attackLeft, attacker.attackTop, attacker.attackRight, attacker.attackBottom, defender.bodyLeft, defender.bodyTop, defender.bodyRight, defender.bodyBottom)) {
         attacker.drawnOnTop = false;
         defender.drawnOnTop = true;
         // hitLanded lets one attack connect once; multi-hit attacks count up to 2 extra hits
         // through multiHitPending.
         if(!attacker.hitLanded) {
            if(attacker.multiHit) {
               if(attacker.multiHitCount < 2) {
                  attacker.multiHitCount++;
                  attacker.multiHitPending = true;
               } else {
                  attacker.multiHitCount = 0;
                  attacker.multiHit = false;
               }
            }
            // Actions 6 and 14 block the hit and -34 counters it; everything else takes the hit.
            if(defender.action != 6 && defender.action != 14) {
               if(defender.action == -34) {
                  applyCounter(attacker, defender, true, 0, 0, 0, 0);
               } else {
                  // The player's jump attacks (type 3) count toward goal 3, and specials of type
                  // 4..7 mark specialHits for goals 5 and 20..22.
                  if(attacker.humanControlled && attacker.attackType == 3) {
                     jumpHits++;
                     triggerGoalNotice(3);
                  }
                  if(attacker.humanControlled && attacker.attackType > 3 && attacker.attackType < 8) {
                     specialHits[attacker.attackType - 4] = true;
                     switch(attacker.attackType - 4) {
                     case 0:
                        triggerGoalNotice(20);
                        break;
                     case 1:
                        triggerGoalNotice(21);
                        break;
                     case 2:
                        triggerGoalNotice(22);
                        break;
                     case 3:
                        triggerGoalNotice(5);
                        break;
                     default:
                        break;
                     }
                  }
                  attacker.hitLanded = true;
                  // The defender turns to face the attacker.
                  if(defender.x < attacker.x) {
                     defender.facingRight = true;
                  } else {
                     defender.facingRight = false;
                  }
                  defender.beingHit = true;
                  defender.hitKind = attacker.attackKind;
                  // Character 4's chain length comes from the frame on which action 13 connected;
                  // lengths 3..6 replace the attacker's action 57 and the defender's action 56
                  // frame tables with versions one entry longer per step, each defender table
                  // specific to its character.
                  if(attacker.characterId == 4) {
                     if(attacker.action == 13) {
                        attacker.chainLength = attacker.frame;
                     }
                     switch(attacker.chainLength) {
                     case 3:
                        attacker.actionFrames[57] = new byte[][]{{52}, {56}, {57}, {49}, {49}, {50}, {50}};
                        switch(defender.characterId) {
                        case 0:
                           defender.actionFrames[56] = new byte[][]{{13}, {14, 30, 0}, {14}, {14}, {14}, {14}, {14}};
                           break;
                        case 1:
                           defender.actionFrames[56] = new byte[][]{{23}, {24, 30, 0}, {24}, {24}, {24}, {24}, {24}};
                           break;
                        case 2:
                           defender.actionFrames[56] = new byte[][]{{28}, {29, 30, 0}, {29}, {29}, {29}, {29}, {29}};
                           break;
                        case 3:
                           defender.actionFrames[56] = new byte[][]{{15}, {16, 30, 0}, {16}, {16}, {16}, {16}, {16}};
                           break;
                        case 4:
                           defender.actionFrames[56] = new byte[][]{{20}, {21, 30, 0}, {21}, {21}, {21}, {21}, {21}};
                           break;
                        default:
                           break;
                        }
                        break;
                     case 4:
                        attacker.actionFrames[57] = new byte[][]{{53}, {52}, {56}, {57}, {49}, {49}, {50}, {50}};
                        switch(defender.characterId) {
                        case 0:
                           defender.actionFrames[56] = new byte[][]{{13}, {14, 20, 0}, {14, 30, 0}, {14}, {14}, {14},
                                 {14}, {14}};
                           break;
                        case 1:
                           defender.actionFrames[56] = new byte[][]{{23}, {24, 20, 0}, {24, 30, 0}, {24}, {24}, {24},
                                 {24}, {24}};
                           break;
                        case 2:
                           defender.actionFrames[56] = new byte[][]{{28}, {29, 20, 0}, {29, 30, 0}, {29}, {29}, {29},
                                 {29}, {29}};
                           break;
                        case 3:
                           defender.actionFrames[56] = new byte[][]{{15}, {16, 20, 0}, {16, 30, 0}, {16}, {16}, {16},
                                 {16}, {16}};
                           break;
                        case 4:
                           defender.actionFrames[56] = new byte[][]{{20}, {21, 20, 0}, {21, 30, 0}, {21}, {21}, {21},
                                 {21}, {21}};
                           break;
                        default:
                           break;
                        }
                        break;
                     case 5:
                        attacker.actionFrames[57] = new byte[][]{{54}, {53}, {52}, {56}, {57}, {49}, {49}, {50}, {50}};
                        switch(defender.characterId) {
                        case 0:
                           defender.actionFrames[56] = new byte[][]{{13}, {14, 20, 0}, {14, 20, 0}, {14, 30, 0}, {14},
                                 {14}, {14}, {14}, {14}};
                           break;
                        case 1:
                           defender.actionFrames[56] = new byte[][]{{23}, {24, 20, 0}, {24, 20, 0}, {24, 30, 0}, {24},
                                 {24}, {24}, {24}, {24}};
                           break;
                        case 2:
                           defender.actionFrames[56] = new byte[][]{{28}, {29, 20, 0}, {29, 20, 0}, {29, 30, 0}, {29},
                                 {29}, {29}, {29}, {29}};
                           break;
                        case 3:
                           defender.actionFrames[56] = new byte[][]{{15}, {16, 20, 0}, {16, 20, 0}, {16, 30, 0}, {16},
                                 {16}, {16}, {16}, {16}};
                           break;
                        case 4:
                           defender.actionFrames[56] = new byte[][]{{20}, {21, 20, 0}, {21, 20, 0}, {21, 30, 0}, {21},
                                 {21}, {21}, {21}, {21}};
                           break;
                        default:
                           break;
                        }
                        break;
                     case 6:
                        attacker.actionFrames[57] = new byte[][]{{55}, {54}, {53}, {52}, {56}, {57}, {49}, {49}, {50}, {50}};
                        switch(defender.characterId) {
                        case 0:
                           defender.actionFrames[56] = new byte[][]{{13}, {14, 20, 0}, {14, 20, 0}, {14, 20, 0},
                                 {14, 30, 0}, {14}, {14}, {14}, {14}, {14}};
                           break;
                        case 1:
                           defender.actionFrames[56] = new byte[][]{{23}, {24, 20, 0}, {24, 20, 0}, {24, 20, 0},
                                 {24, 30, 0}, {24}, {24}, {24}, {24}, {24}};
                           break;
                        case 2:
                           defender.actionFrames[56] = new byte[][]{{28}, {29, 20, 0}, {29, 20, 0}, {29, 20, 0},
                                 {29, 30, 0}, {29}, {29}, {29}, {29}, {29}};
                           break;
                        case 3:
                           defender.actionFrames[56] = new byte[][]{{15}, {16, 20, 0}, {16, 20, 0}, {16, 20, 0},
                                 {16, 30, 0}, {16}, {16}, {16}, {16}, {16}};
                           break;
                        case 4:
                           defender.actionFrames[56] = new byte[][]{{20}, {21, 20, 0}, {21, 20, 0}, {21, 20, 0},
                                 {21, 30, 0}, {21}, {21}, {21}, {21}, {21}};
                           break;
                        default:
                           break;
                        }
                        break;
                     default:
                        break;
                     }
                  }
                  switch(defender.hitKind) {
                  // Kind 0: a grounded, unstunned defender plays the hurt animation; otherwise it
                  // is knocked into action -17.
                  case 0:
                     applyMeleeHit(attacker, defender);
                     if(!defender.airborne && defender.stunFrames <= 0) {
                        playHurtAnim(defender);
                        pushFighter(defender, attacker, 14);
                        break;
                     }
                     defender.setAction((byte)-17, false, true);
                     defender.knockBack(14, 4, -4);
                     pushFighter(defender, attacker, 14);
                     break;
                  case 2:
                     applyMeleeHit(attacker, defender);
                     knockDown(attacker, defender, 6);
                     pushFighter(defender, attacker, 14);
                     break;
                  // Kind 3 resets hitLanded so it keeps hitting on later frames; updateHitReaction
                  // applies its damage.
                  case 3:
                     playHurtAnim(defender);
                     attacker.hitLanded = false;
                     pushFighter(defender, attacker, 3);
                     if(attacker.characterId == 4 && attacker.attackType == 7) {
                        attacker.solid = false;
                        defender.solid = false;
                     }
                     break;
                  // Kinds 10, 12, 13, 14 and 15 lock both fighters into paired grab actions,
                  // placed by placeDefender and then fixed at a set distance.
                  case 10:
                     attacker.drawnOnTop = false;
                     defender.drawnOnTop = true;
                     attacker.solid = false;
                     defender.facingRight = !attacker.facingRight;
                     attacker.setAction((byte)52, true, false);
                     defender.setAction((byte)53, false, false);
                     placeDefender(attacker, defender, 30);
                     defender.x = attacker.facingRight ? attacker.x + 50 : attacker.x - 50;
                     defender.airborne = false;
                     defender.stunFrames = 0;
                     attacker.effectSpawned = true;
                     break;
                  case 12:
                     attacker.drawnOnTop = false;
                     defender.drawnOnTop = true;
                     attacker.solid = false;
                     attacker.setAction((byte)31, true, false);
                     defender.setAction((byte)30, false, false);
                     defender.facingRight = !attacker.facingRight;
                     placeDefender(attacker, defender, 36);
                     break;
                  case 13:
                     attacker.drawnOnTop = false;
                     defender.drawnOnTop = true;
                     attacker.solid = false;
                     defender.facingRight = !attacker.facingRight;
                     attacker.setAction((byte)54, true, false);
                     defender.setAction((byte)55, false, false);
                     defender.knockBack(0, 0, 0);
                     placeDefender(attacker, defender, 30);
                     defender.x = attacker.facingRight ? attacker.x + 50 : attacker.x - 50;
                     defender.airborne = false;
                     defender.recovering = false;
                     defender.stunFrames = 0;
                     attacker.effectSpawned = true;
                     break;
                  case 14:
                     attacker.drawnOnTop = false;
                     defender.drawnOnTop = true;
                     attacker.solid = false;
                     defender.facingRight = !attacker.facingRight;
                     attacker.throwing = true;
                     attacker.setAction((byte)50, true, false);
                     defender.setAction((byte)29, false, false);
                     placeDefender(attacker, defender, 30);
                     defender.x = attacker.facingRight ? attacker.x + 10 : attacker.x - 10;
                     defender.airborne = false;
                     defender.stunFrames = 0;
                     break;
                  case 15:
                     attacker.drawnOnTop = false;
                     defender.drawnOnTop = true;
                     attacker.solid = false;
                     defender.solid = false;
                     defender.facingRight = !attacker.facingRight;
                     attacker.setAction((byte)41, true, false);
                     defender.setAction((byte)42, false, false);
                     defender.knockBack(0, 0, 0);
                     placeDefender(attacker, defender, 30);
                     defender.x = attacker.facingRight ? attacker.x + 50 : attacker.x - 50;
                     defender.airborne = false;
                     defender.recovering = false;
                     defender.stunFrames = 0;
                     break;
                  // Kind 17 is character 4's chain, paired with the frame tables set above.
                  case 17:
                     attacker.drawnOnTop = false;
                     defender.drawnOnTop = true;
                     attacker.solid = true;
                     attacker.setAction((byte)57, true, false);
                     defender.setAction((byte)56, true, false);
                     defender.airborne = false;
                     defender.stunFrames = 0;
                     break;
                  default:
                     break;
                  }
               }
            } else {
               applyBlockedHit(attacker, defender, true, 0, 0, 0, 0);
            }
         }
      } else if(ResourceLoader.intersects(attacker.projectileLeft, attacker.projectileTop, attacker.projectileRight, attacker.projectileBottom, defender.bodyLeft, defender.bodyTop, defender.bodyRight, defender.bodyBottom) && attacker.projectileActive && defender.hurtActive) {
         // The overlap of the projectile and body boxes bounds where the spark appears.
         int left = attacker.projectileLeft > defender.bodyLeft ? attacker.projectileLeft : defender.bodyLeft;
         int right = attacker.projectileRight < defender.bodyRight ? attacker.projectileRight : defender.bodyRight;
         int top = attacker.projectileTop > defender.bodyTop ? attacker.projectileTop : defender.bodyTop;
         int bottom = attacker.projectileBottom < defender.bodyBottom ? attacker.projectileBottom : defender.bodyBottom;
         if(defender.action != 6 && defender.action != 14) {
            if(defender.action == -34) {
               applyCounter(attacker, defender, false, left, right, top, bottom);
            } else {
               defender.beingHit = true;
               defender.held = true;
               if(attacker.humanControlled && attacker.attackType > 3 && attacker.attackType < 8) {
                  specialHits[attacker.attackType - 4] = true;
                  switch(attacker.attackType - 4) {
                  case 0:
                     triggerGoalNotice(20);
                     break;
                  case 1:
                     triggerGoalNotice(21);
                     break;
                  case 2:
                     triggerGoalNotice(22);
                     break;
                  case 3:
                     triggerGoalNotice(5);
                     break;
                  default:
                     break;
                  }
               }
               switch(attacker.projectileType) {
               // Projectile type 1 stops and fires follow-up projectile 16 from where it hit,
               // knocking the defender into action 40.
               case 1:
                  attacker.projectileActive = false;
                  if(attacker.facingRight) {
                     attacker.targetX = defender.x;
                  } else {
                     attacker.targetX = defender.x;
                  }
                  attacker.targetY = defender.y - 10;
                  attacker.effectSpawned = true;
                  attacker.fireProjectile(16, attacker.projectileX, attacker.projectileY, attacker.facingRight);
                  defender.setAction((byte)40, false, true);
                  defender.knockBack(14, 4, -4);
                  applyRangedHit(attacker, defender, ResourceLoader.randomBetween(left, right), ResourceLoader.randomBetween(top, bottom));
                  break;
               // Projectile type 4 pins the defender, adding the attacker's pinFrames to its stun.
               case 4:
                  playHurtAnim(defender);
                  applyRangedHit(attacker, defender, ResourceLoader.randomBetween(left, right), ResourceLoader.randomBetween(top, bottom));
                  defender.pinned = true;
                  defender.stunFrames += attacker.pinFrames;
                  break;
               default:
                  break;
               }
            }
         } else {
            applyBlockedHit(attacker, defender, false, left, right, top, bottom);
         }
      } else {
         // Without contact, a defender still held by kind 3 or pinned is released into action -17
         // with knock-back.
         if(defender.hitKind == 3) {
            defender.beingHit = true;
            defender.setAction((byte)-17, false, true);
            defender.hitKind = -1;
            defender.knockBack(14, 4, -4);
            defender.stunFrames += 6;
         }
         if(defender.pinned) {
            defender.pinned = false;
            defender.setAction((byte)-17, false, true);
            defender.knockBack(14, 4, -4);
         }
      }
   }

   void placeDefender(Player attacker, Player defender, int distance) {
      // At the right or left edge of the view the defender is held 15 pixels inside and the
      // attacker placed distance away; elsewhere the defender goes 30 pixels ahead of the
      // attacker.
      if(attacker.facingRight && attacker.x + distance > screen.viewX + screen.viewWidth - 15) {
         defender.x = screen.viewX + screen.viewWidth - 15;
         attacker.x = defender.x - distance;
      } else if(!attacker.facingRight && attacker.x - 30 < screen.viewX + 15) {
         defender.x = screen.viewX + 15;
         attacker.x = defender.x + distance;
      } else {
         defender.x = attacker.facingRight ? attacker.x + 30 : attacker.x - 30;
      }
   }

   // blocked hit: wears down the guard and gives rage
   void applyBlockedHit(Player attacker, Player defender, boolean melee, int left, int right, int top, int bottom) {
      // Each side has its own guard count; a special blocked by the player feeds the attacker's
      // gauge by 1, one blocked by the enemy by rageMultiplier.
      if(defender.humanControlled) {
         playerGuardPoints--;
         if(attacker.attackType > 3 && attacker.attackType < 8 && !attacker.weaponSkillActive) {
            if(attacker.weaponGauge >= 100) {
               attacker.weaponGauge = 100;
            } else {
               attacker.weaponGauge++;
            }
         }
         // At 0 the guard breaks: action 22, a counted break, a goal popup, 3 frames of hit stop
         // and a refill to 12. guardRecovery -1 also keeps the parry below from firing on this
         // hit.
         if(playerGuardPoints == 0) {
            defender.setAction((byte)22, false, true);
            defender.guardBreaks++;
            triggerGoalNotice(2);
            defender.guardRecovery = -1;
            playerGuardPoints = 12;
            hitStopFrames = 3;
         }
      } else {
         enemyGuardPoints--;
         if(attacker.attackType > 3 && attacker.attackType < 8 && !attacker.weaponSkillActive) {
            if(attacker.weaponGauge >= 100) {
               attacker.weaponGauge = 100;
            } else {
               attacker.weaponGauge += rageMultiplier;
            }
         }
         if(enemyGuardPoints == 0) {
            defender.setAction((byte)22, false, true);
            defender.guardBreaks++;
            triggerGoalNotice(1);
            defender.guardRecovery = -1;
            enemyGuardPoints = 12;
            hitStopFrames = 3;
         }
      }
      defender.guardHit = true;
      pushFighter(defender, attacker, 8);
      // A guarding defender moves into blocked action 14.
      if(defender.action == 6) {
         defender.setAction((byte)14, false, true);
      }
      // A type 2 attack into a guard that has not just broken bounces off: the attacker staggers
      // into action 22, is pushed back 22 and counts a parry for goal 24.
      if(attacker.attackType == 2 && defender.guardRecovery != -1 && attacker.action != 45) {
         if(attacker.humanControlled) {
            attacker.parryCount++;
            triggerGoalNotice(24);
         }
         attacker.setAction((byte)22, false, true);
         pushFighter(defender, attacker, 22);
         addHitSpark(attacker, defender, 8);
      } else if(melee) {
         addHitSpark(attacker, defender, 4);
      } else {
         addEffect(4, ResourceLoader.randomBetween(left, right), ResourceLoader.randomBetween(top, bottom), attacker.facingRight);
      }
      // Kind 3 attacks keep hitting through a guard; other kinds connect once.
      if(attacker.attackKind != 3) {
         attacker.hitLanded = true;
      }
      int attackerRage = 0;
      int defenderRage = 0;
      // Blocked normals give both sides 4..6 rage; blocked specials give only the defender 4.
      switch(attacker.attackType) {
      case 0:
         attackerRage = 4;
         defenderRage = 4;
         break;
      case 1:
         attackerRage = 5;
         defenderRage = 5;
         break;
      case 2:
         attackerRage = 6;
         defenderRage = 6;
         break;
      case 3:
         attackerRage = 4;
         defenderRage = 4;
         break;
      case 4:
      case 5:
      case 6:
      case 7:
         attackerRage = 0;
         defenderRage = 4;
         break;
      default:
         break;
      }
      // A level-0 weapon skill doubles that side's share and the other side gets nothing.
      if(attacker.weaponSkillActive && attacker.weaponLevel == 0) {
         attacker.rage += attackerRage * 2;
      } else if(defender.weaponSkillActive && defender.weaponLevel == 0) {
         defender.rage += defenderRage * 2;
      } else {
         attacker.rage += attackerRage;
         defender.rage += defenderRage;
      }
   }

   /**
    * Guard cost works as in applyBlockedHit, but a break knocks the defender down and clears
    * guarding. Both fighters are turned to face each other before the knock-back.
    */
   void applyCounter(Player attacker, Player defender, boolean melee, int left, int right, int top, int bottom) {
      if(melee) {
         addHitSpark(attacker, defender, 4);
      } else {
         addEffect(4, ResourceLoader.randomBetween(left, right), ResourceLoader.randomBetween(top, bottom), attacker.facingRight);
      }
      if(defender.humanControlled) {
         playerGuardPoints--;
         if(attacker.attackType > 3 && attacker.attackType < 8 && !attacker.weaponSkillActive) {
            if(attacker.weaponGauge >= 100) {
               attacker.weaponGauge = 100;
            } else {
               attacker.weaponGauge++;
            }
         }
         if(playerGuardPoints == 0) {
            defender.guardBreaks++;
            triggerGoalNotice(2);
            knockDown(attacker, defender, 6);
            defender.guarding = false;
            defender.guardRecovery = -1;
            playerGuardPoints = 12;
            hitStopFrames = 3;
         }
      } else {
         enemyGuardPoints--;
         if(attacker.attackType > 3 && attacker.attackType < 8 && !attacker.weaponSkillActive) {
            if(attacker.weaponGauge >= 100) {
               attacker.weaponGauge = 100;
            } else {
               attacker.weaponGauge += rageMultiplier;
            }
         }
         if(enemyGuardPoints == 0) {
            defender.guardBreaks++;
            triggerGoalNotice(1);
            knockDown(attacker, defender, 6);
            defender.guarding = false;
            defender.guardRecovery = -1;
            enemyGuardPoints = 12;
            hitStopFrames = 3;
         }
      }
      // The defender takes counterHit and is knocked back upward by knockBack(0, 5, -15).
      if(defender.action == -34) {
         if(player.x > enemy.x) {
            player.facingRight = false;
         } else {
            player.facingRight = true;
         }
         if(enemy.x > player.x) {
            enemy.facingRight = false;
         } else {
            enemy.facingRight = true;
         }
         defender.counterHit = true;
         defender.guardHit = true;
         defender.knockBack(0, 5, -15);
      }
   }

   void knockDown(Player attacker, Player defender, int frames) {
      // Puts the defender into action -17 with knock-back and adds frames of stun.
      defender.setAction((byte)-17, false, true);
      defender.stunFrames += frames;
      defender.knockBack(14, 4, -4);
   }

   void updateHitReaction(Player attacker, Player defender) {
      if(defender.beingHit) {
         defender.attackEffects = false;
         switch(defender.hitKind) {
         // Kind 3 deals damage every frame it is held, pushing the defender by the attacker's
         // pushDistance and adding pinFrames of stun.
         case 3:
            applyMeleeHit(attacker, defender);
            pushFighter(defender, attacker, attacker.pushDistance);
            defender.stunFrames += attacker.pinFrames;
            break;
         case 10:
            // Kind 10 holds the defender 10 pixels ahead during frames 4..9, hits on frames 8, 13
            // and 22 with a screen quake of 2 (6 on frame 22), and releases at frame 28.
            if(attacker.frame > 3) {
               if(attacker.frame < 10) {
                  if(attacker.facingRight) {
                     defender.x = attacker.x + 10;
                  } else {
                     defender.x = attacker.x - 10;
                  }
                  defender.y = attacker.y;
               }
               if(attacker.frame != 8 && attacker.frame != 13 && attacker.frame != 22 && attacker.frame != 24 && attacker.frame != 26) {
                  screen.quakeLevel = 0;
               } else {
                  if(attacker.frame != 22) {
                     screen.quakeLevel = 2;
                  } else {
                     screen.quakeLevel = 6;
                  }
                  if(attacker.frame == 8 || attacker.frame == 13 || attacker.frame == 22) {
                     applyMeleeHit(attacker, defender);
                  }
               }
               if(attacker.frame == 28) {
                  defender.hitKind = -1;
                  defender.held = false;
               }
            }
            break;
         case 12:
            // Kind 12 keeps the grab point on the defender, adds rage on frames 0 and 12, shakes
            // the screen on frame 12 when the defender is in action 49, and releases at frame 13.
            if(defender.facingRight) {
               grabX = defender.x + GameData.grabOffsetX[defender.characterId];
            } else {
               grabX = defender.x - GameData.grabOffsetX[defender.characterId];
            }
            grabY = defender.y - GameData.grabOffsetY[defender.characterId];
            if(attacker.frame == 0 || attacker.frame == 12) {
               if(attacker.frame == 8) {
                  applyMeleeHit(attacker, defender);
               }
               addHitRage(attacker, defender);
               defender.held = true;
            }
            if(attacker.frame == 12 && defender.action == 49) {
               screen.setShake(0, 2);
            } else {
               screen.setShake(0, 0);
            }
            if(attacker.frame == 13) {
               defender.hitKind = -1;
            }
            break;
         case 13:
            // Kind 13 quakes on frames 4 and 7, hits on 7 and releases at 12.
            if(attacker.frame > 2) {
               if(attacker.frame != 4 && attacker.frame != 7) {
                  screen.quakeLevel = 0;
               } else {
                  screen.quakeLevel = 2;
                  if(attacker.frame == 7) {
                     applyMeleeHit(attacker, defender);
                  }
               }
               if(attacker.frame == 12) {
                  defender.hitKind = -1;
               }
            }
            break;
         case 14:
            // Kind 14 stores the grab start on frame 0, hits on every frame 3..8 and releases at
            // 9.
            if(attacker.frame == 0) {
               defender.grabbedX = defender.x;
               defender.grabbedY = defender.y;
            }
            if(attacker.frame > 2 && attacker.frame < 9) {
               applyMeleeHit(attacker, defender);
            }
            if(attacker.frame == 9) {
               defender.hitKind = -1;
            }
            break;
         case 15:
            // Kind 15 keeps the attacker on the defender with the throw offsets during frames
            // 4..18, hits on the even frames 6..16, turns the defender and knocks it down on 18,
            // and releases at 19.
            if(attacker.frame > 1) {
               if(attacker.frame >= 4 && attacker.frame <= 18) {
                  if(attacker.facingRight) {
                     defender.facingRight = false;
                     attacker.x = defender.x + GameData.throwOffsetX[defender.characterId];
                  } else {
                     defender.facingRight = true;
                     attacker.x = defender.x - GameData.throwOffsetX[defender.characterId];
                  }
                  attacker.y = defender.y - GameData.throwOffsetY[defender.characterId];
               }
               if(attacker.frame == 1 || attacker.frame == 6 || attacker.frame == 8 || attacker.frame == 10 || attacker.frame == 12 || attacker.frame == 14
                     || attacker.frame == 16) {
                  applyMeleeHit(attacker, defender);
               }
               if(attacker.frame == 18) {
                  if(defender.facingRight) {
                     defender.facingRight = false;
                  } else {
                     defender.facingRight = true;
                  }
                  knockDown(attacker, defender, 6);
               }
               if(attacker.frame == 19) {
                  defender.hitKind = -1;
               }
            }
            break;
         case 17:
            // Kind 17 hits on frame 0 and on the frame equal to chainLength + 3, which uses spark
            // style 2, then releases one frame later with 5 stun frames and knock-back; e.g.
            // length 4 hits on frames 0 and 7 and releases on 8.
            switch(attacker.chainLength) {
            case 3:
               if(attacker.frame != 0 && attacker.frame != 6) {
                  if(attacker.frame == 7) {
                     defender.hitKind = -1;
                     defender.stunFrames += 5;
                     defender.knockBack(14, 4, -4);
                  }
                  break;
               }
               if(attacker.frame == 6) {
                  attacker.sparkStyle = 2;
               }
               applyMeleeHit(attacker, defender);
               break;
            case 4:
               if(attacker.frame != 0 && attacker.frame != 7) {
                  if(attacker.frame == 8) {
                     defender.hitKind = -1;
                     defender.stunFrames += 5;
                     defender.knockBack(14, 4, -4);
                  }
                  break;
               }
               if(attacker.frame == 7) {
                  attacker.sparkStyle = 2;
               }
               applyMeleeHit(attacker, defender);
               break;
            case 5:
               if(attacker.frame != 0 && attacker.frame != 8) {
                  if(attacker.frame == 9) {
                     defender.hitKind = -1;
                     defender.stunFrames += 5;
                     defender.knockBack(14, 4, -4);
                  }
                  break;
               }
               if(attacker.frame == 8) {
                  attacker.sparkStyle = 2;
               }
               applyMeleeHit(attacker, defender);
               break;
            case 6:
               if(attacker.frame != 0 && attacker.frame != 9) {
                  if(attacker.frame == 10) {
                     defender.hitKind = -1;
                     defender.stunFrames += 5;
                     defender.knockBack(14, 4, -4);
                  }
                  break;
               }
               if(attacker.frame == 9) {
                  attacker.sparkStyle = 2;
               }
               applyMeleeHit(attacker, defender);
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
      }
   }

   void playHurtAnim(Player fighter) {
      // Alternating between actions 35 and 36 restarts the hurt animation on each new hit.
      if(fighter.action == 35) {
         fighter.setAction((byte)36, false, true);
      } else {
         fighter.setAction((byte)35, false, true);
      }
   }

   void applyRangedHit(Player attacker, Player defender, int x, int y) {
      // Damage is the attacker's base damage plus, with a weapon, the weaponDamage row characterId
      // * 4 + level - 1, column attackType - 3 for specials or 0 otherwise. A defender in the
      // level-2 skill takes half, and an attacker in the level-4 skill deals 3/2; e.g. 20 + 10
      // becomes 15 or 45.
      if(defender.weaponSkillActive && defender.weaponLevel == 2) {
         if(attacker.attackType > 3 && attacker.attackType < 8 && attacker.weaponLevel > 0) {
            defender.hp -= (attacker.damage + GameData.weaponDamage[attacker.characterId * 4 + (attacker.weaponLevel - 1)][attacker.attackType - 3]) / 2;
         } else if(attacker.attackType <= 3 && attacker.weaponLevel > 0) {
            defender.hp -= (attacker.damage + GameData.weaponDamage[attacker.characterId * 4 + (attacker.weaponLevel - 1)][0]) / 2;
         } else if(attacker.weaponLevel <= 0) {
            defender.hp -= attacker.damage / 2;
         }
      } else if(attacker.weaponSkillActive && attacker.weaponLevel == 4) {
         if(attacker.attackType > 3 && attacker.attackType < 8 && attacker.weaponLevel > 0) {
            defender.hp -= (attacker.damage + GameData.weaponDamage[attacker.characterId * 4 + (attacker.weaponLevel - 1)][attacker.attackType - 3]) * 3 / 2;
         } else if(attacker.attackType <= 3 && attacker.weaponLevel > 0) {
            defender.hp -= (attacker.damage + GameData.weaponDamage[attacker.characterId * 4 + (attacker.weaponLevel - 1)][0]) * 3 / 2;
         } else if(attacker.weaponLevel <= 0) {
            defender.hp -= attacker.damage * 3 / 2;
         }
      } else if(attacker.attackType > 3 && attacker.attackType < 8 && attacker.weaponLevel > 0) {
         defender.hp -= attacker.damage + GameData.weaponDamage[attacker.characterId * 4 + (attacker.weaponLevel - 1)][attacker.attackType - 3];
      } else if(attacker.attackType <= 3 && attacker.weaponLevel > 0) {
         defender.hp -= attacker.damage + GameData.weaponDamage[attacker.characterId * 4 + (attacker.weaponLevel - 1)][0];
      } else if(attacker.weaponLevel <= 0) {
         defender.hp -= attacker.damage;
      }
      // The combo is counted before the gauge is filled, since fillWeaponGauge uses the step it
      // records.
      beginHitCount(attacker);
      fillWeaponGauge(attacker);
      addEffect(attacker.sparkType, x, y, attacker.facingRight);
      // Spark types below 3 also add a type 3 spark at the same point.
      if(attacker.sparkType < 3) {
         addEffect(3, x, y, attacker.facingRight);
      }
      addHitRage(attacker, defender);
   }

   void applyMeleeHit(Player attacker, Player defender) {
      // Same order as applyRangedHit: count the combo, fill the gauge, then apply the hit, sparks
      // and rage.
      beginHitCount(attacker);
      fillWeaponGauge(attacker);
      defender.takeHit(attacker);
      addAttackSparks(attacker, defender);
      addHitRage(attacker, defender);
   }

   /**
    * Rage per landed hit. Specials give the defender attacker.rageGain * 3 and the attacker
    * nothing. The level-0 weapon skill doubles one side's share, as in applyBlockedHit.
    */
   void addHitRage(Player attacker, Player defender) {
      int attackerRage = 0;
      int defenderRage = 0;
      switch(attacker.attackType) {
      case 0:
         attackerRage = 8;
         defenderRage = 12;
         break;
      case 1:
         attackerRage = 10;
         defenderRage = 15;
         break;
      case 2:
         attackerRage = 13;
         defenderRage = 19;
         break;
      case 3:
         attackerRage = 8;
         defenderRage = 12;
         break;
      case 4:
      case 5:
      case 6:
      case 7:
         attackerRage = 0;
         defenderRage = attacker.rageGain * 3;
         break;
      default:
         break;
      }
      if(attacker.weaponSkillActive && attacker.weaponLevel == 0) {
         attacker.rage += attackerRage * 2;
      } else if(defender.weaponSkillActive && defender.weaponLevel == 0) {
         defender.rage += defenderRage * 2;
      } else {
         attacker.rage += attackerRage;
         defender.rage += defenderRage;
      }
   }

   /**
    * comboBase keeps the combo count from before this hit so that fillWeaponGauge can measure the
    * step. A new best combo for the human side can trigger goal 23.
    */
   void beginHitCount(Player attacker) {
      // Normals set comboBase to 0; specials keep the previous combo, so the step fillWeaponGauge
      // measures is 1.
      if(attacker.attackType > 3 && attacker.attackType < 8) {
         comboBase = attacker.combo;
      } else {
         comboBase = 0;
      }
      attacker.combo++;
      if(attacker.humanControlled && attacker.combo > maxCombo) {
         maxCombo = attacker.combo;
         // Goal 23 is offered on each new best combo that reaches the type 12 target.
         if(maxCombo >= getGoalTarget(12) && activeGoal != 10) {
            triggerGoalNotice(23);
         }
      }
      attacker.comboShown = attacker.combo;
      attacker.comboTimer = 0;
   }

   void fillWeaponGauge(Player attacker) {
      // Only specials (types 4..7) outside a running skill fill the gauge, by the combo step times
      // rageGain, and for the player also times rageMultiplier; e.g. step 1, rageGain 5 and
      // multiplier 2 add 10.
      if(attacker == player) {
         if(!attacker.weaponSkillActive) {
            switch(attacker.attackType) {
            case 4:
               comboBase = attacker.combo - comboBase;
               if(attacker.weaponGauge >= 100) {
                  attacker.weaponGauge = 100;
                  break;
               }
               attacker.weaponGauge += comboBase * attacker.rageGain * rageMultiplier;
               break;
            case 5:
               comboBase = attacker.combo - comboBase;
               if(attacker.weaponGauge >= 100) {
                  attacker.weaponGauge = 100;
                  break;
               }
               attacker.weaponGauge += comboBase * attacker.rageGain * rageMultiplier;
               break;
            case 6:
               comboBase = attacker.combo - comboBase;
               if(attacker.weaponGauge >= 100) {
                  attacker.weaponGauge = 100;
                  break;
               }
               attacker.weaponGauge += comboBase * attacker.rageGain * rageMultiplier;
               break;
            case 7:
               comboBase = attacker.combo - comboBase;
               if(attacker.weaponGauge >= 100) {
                  attacker.weaponGauge = 100;
                  break;
               }
               attacker.weaponGauge += comboBase * attacker.rageGain * rageMultiplier;
               break;
            default:
               break;
            }
         }
      } else if(!attacker.weaponSkillActive) {
         switch(attacker.attackType) {
         case 4:
            comboBase = attacker.combo - comboBase;
            if(attacker.weaponGauge >= 100) {
               attacker.weaponGauge = 100;
               break;
            }
            attacker.weaponGauge += comboBase * attacker.rageGain;
            break;
         case 5:
            comboBase = attacker.combo - comboBase;
            if(attacker.weaponGauge >= 100) {
               attacker.weaponGauge = 100;
               break;
            }
            attacker.weaponGauge += comboBase * attacker.rageGain;
            break;
         case 6:
            comboBase = attacker.combo - comboBase;
            if(attacker.weaponGauge >= 100) {
               attacker.weaponGauge = 100;
               break;
            }
            attacker.weaponGauge += comboBase * attacker.rageGain;
            break;
         case 7:
            comboBase = attacker.combo - comboBase;
            if(attacker.weaponGauge >= 100) {
               attacker.weaponGauge = 100;
               break;
            }
            attacker.weaponGauge += comboBase * attacker.rageGain;
            break;
         default:
            break;
         }
      }
   }

   void faceEachOther() {
      // Only standing, walking and action 16 turn toward the other fighter, so attacks keep their
      // direction.
      if(player.action == 0 || player.action == 16 || player.action == 1 || player.action == 2) {
         if(player.x > enemy.x) {
            player.facingRight = false;
         } else {
            player.facingRight = true;
         }
      }
      if(enemy.action == 0 || enemy.action == 16 || enemy.action == 1 || enemy.action == 2) {
         if(enemy.x > player.x) {
            enemy.facingRight = false;
         } else {
            enemy.facingRight = true;
         }
      }
   }

   // moves the fighter away; at the stage edge the other one is moved instead
   void pushFighter(Player fighter, Player other, int distance) {
      // While the other fighter's projectile flies, the push ignores the stage edges.
      if(other.projectileFlying) {
         if(fighter.x > other.x) {
            fighter.x += distance;
         } else {
            fighter.x -= distance;
         }
      } else if(fighter.x > other.x) {
         // A fighter already within 15 pixels of the right world edge, or at x 15 or less on the
         // left, stays put and the other fighter is pushed instead.
         if(fighter.x >= screen.worldWidth - 15) {
            other.x -= distance;
         } else {
            fighter.x += distance;
         }
      } else if(fighter.x <= 15) {
         other.x += distance;
      } else {
         fighter.x -= distance;
      }
   }

   void checkOverlap() {
      // Overlap is resolved only when both fighters are solid; grabs clear solid to let them pass.
      if(player.solid && enemy.solid) {
         if(ResourceLoader.intersects(enemy.bodyLeft, enemy.bodyTop, enemy.bodyRight, enemy.bodyBottom, player.bodyLeft, player.bodyTop, player.bodyRight, player.bodyBottom)) {
            separateFighters();
         }
         player.lastX = player.x;
         enemy.lastX = enemy.x;
      }
   }

   void separateFighters() {
      if(player.x <= enemy.x) {
         // Each fighter is pushed half the overlap; e.g. boxes overlapping by 10 push each by 5.
         pushFighter(enemy, player, (player.bodyRight - enemy.bodyLeft) / 2);
         pushFighter(player, enemy, (player.bodyRight - enemy.bodyLeft) / 2);
      } else {
         pushFighter(player, enemy, (enemy.bodyRight - player.bodyLeft) / 2);
         pushFighter(enemy, player, (enemy.bodyRight - player.bodyLeft) / 2);
      }
   }

   void updateCamera() {
      // The view centres on the midpoint. For an odd sum such as 501 the centre is 250, giving
      // viewX 130 with a 240-wide view, or 131 when the player faces left.
      if((player.x + enemy.x) % 2 == 0) {
         screen.viewX = (player.x + enemy.x) / 2 - screen.viewWidth / 2;
      } else if((player.x + enemy.x) % 2 == 1) {
         if(player.facingRight) {
            screen.viewX = (player.x + enemy.x) / 2 - screen.viewWidth / 2;
         } else {
            screen.viewX = (player.x + enemy.x) / 2 - screen.viewWidth / 2 + 1;
         }
      }
      screen.scroll(0, 0);
   }

   void clampFighter(Player fighter, Player other) {
      if(battlePhase != 0) {
         // When the fighters are at least viewWidth - 30 apart, 210 for a 240-wide view, each is
         // held 15 pixels inside the view edge so both stay on screen.
         if(fighter.x <= screen.viewX + 15 && Math.abs(other.x - fighter.x) >= screen.viewWidth - 30) {
            fighter.x = screen.viewX + 15;
         } else if(fighter.x >= screen.viewX + screen.viewWidth - 15 && Math.abs(other.x - fighter.x) >= screen.viewWidth - 30) {
            fighter.x = screen.viewX + screen.viewWidth - 15;
         }
         // Always keeps both 15 pixels inside the world.
         if(fighter.x < screen.worldX + 15) {
            fighter.x = screen.worldX + 15;
         }
         if(fighter.x > screen.worldX + screen.worldWidth - 15) {
            fighter.x = screen.worldX + screen.worldWidth - 15;
         }
      }
      fighter.applyMotion();
      fighter.updateBoxes();
      // A landing adds two mirrored dust puffs 4 pixels below the fighter.
      if(fighter.landed) {
         addLandingDust(fighter.x, fighter.y + 4);
         fighter.landed = false;
      }
      if(fighter.hp <= 0) {
         fighter.hp = 0;
      }
      // guardRecovery climbs back to 10 after a break set it to -1.
      if(fighter.guardRecovery < 10) {
         fighter.guardRecovery++;
      }
      // A fighter back in a neutral, step or down action ends the other side's combo.
      if(fighter.action == 0 || fighter.action == 16 || fighter.action == 26 || fighter.action == 27 || fighter.action == 19 || fighter.action == 20) {
         hitFlash = false;
         other.combo = 0;
      }
      if(fighter.rage >= 500) {
         fighter.rage = 500;
      }
      if(fighter.combo >= 999) {
         fighter.combo = 999;
      }
   }

   void tryAiAttack(Player fighter, Player target) {
      int roll = ResourceLoader.randomPercent();
      switch(fighter.action) {
      case -5:
      case -4:
         // In the air, after more than 21 stun frames, the roll picks command 10, 9, 16, 17 or 15
         // from cumulative chances; here a distance above 100 is range 0 and 50 or less is range
         // 2.
         if(fighter.stunFrames > 21) {
            int range;
            if(aiDistance > 100) {
               range = 0;
            } else if(aiDistance > 50) {
               range = 1;
            } else {
               range = 2;
            }
            if(roll < GameData.aiChances[aiLevel][1]) {
               fighter.requestAction((byte)10);
               break;
            }
            if(roll < GameData.aiChances[aiLevel][1] + GameData.aiAirChances[aiLevel][range][0]) {
               if(fighter.action != -5 && fighter.action != -4) {
                  break;
               }
               fighter.requestAction((byte)9);
               break;
            }
            if(roll < GameData.aiChances[aiLevel][1] + GameData.aiAirChances[aiLevel][range][0] + GameData.aiAirChances[aiLevel][range][1]) {
               fighter.requestAction((byte)16);
               break;
            }
            if(roll < GameData.aiChances[aiLevel][1] + GameData.aiAirChances[aiLevel][range][0] + GameData.aiAirChances[aiLevel][range][1] + GameData.aiAirChances[aiLevel][range][2]) {
               fighter.requestAction((byte)17);
               break;
            }
            if(roll
                  < GameData.aiChances[aiLevel][1] + GameData.aiAirChances[aiLevel][range][0] + GameData.aiAirChances[aiLevel][range][1] + GameData.aiAirChances[aiLevel][range][2] + GameData.aiAirChances[aiLevel][range][3]) {
               fighter.requestAction((byte)15);
            }
         }
         break;
      case 0:
      case 16:
         // Idle fighters wait 4 frames and walking ones 6 between decisions; the wait restarts
         // only when the chosen action resets aiWait.
         if(fighter.aiWait < 4) {
            fighter.aiWait++;
            break;
         }
         tryAiAction(fighter, target);
         break;
      case 1:
      case 2:
         if(fighter.aiWait < 6) {
            fighter.aiWait++;
            break;
         }
         tryAiAction(fighter, target);
         break;
      case 15:
         // During action 15 the AI may dash out of it: command 6 one time in four, else 7.
         if(fighter.dashCount < 2 && roll < GameData.aiChances[aiLevel][0]) {
            if(ResourceLoader.randomPercent() < 25) {
               fighter.requestAction((byte)6);
            } else {
               fighter.requestAction((byte)7);
            }
            fighter.stunFrames = 0;
         }
         break;
      default:
         break;
      }
   }

   /**
    * After a ground-chain attack (last action 8 or 9), if the target is being hit, the AI presses
    * the chain again (command 8) 70 percent of the time.
    */
   void tryAiAction(Player fighter, Player target) {
      aiDistance = Math.abs(fighter.x - target.x);
      int roll = ResourceLoader.randomPercent();
      if(fighter.lastAiAction != 9 && fighter.lastAiAction != 8) {
         chooseAiByDistance(fighter, target);
      } else if(target.beingHit) {
         if(roll < 70) {
            fighter.requestAction((byte)8);
            fighter.lastAiAction = fighter.action;
         } else {
            chooseAiByDistance(fighter, target);
         }
      } else {
         chooseAiByDistance(fighter, target);
      }
   }

   void chooseAiByDistance(Player fighter, Player target) {
      // Unlike the air choice in tryAiAttack, on the ground a distance above 100 is range 2 and 50
      // or less is range 0.
      if(aiDistance > 100) {
         chooseAiActionByType(fighter, target, 2);
      } else if(aiDistance > 50) {
         chooseAiActionByType(fighter, target, 1);
      } else {
         chooseAiActionByType(fighter, target, 0);
      }
   }

   void chooseAiActionByType(Player fighter, Player target, int range) {
      // Situation from the target's action: 1 when walking (1), stepping (19) or jumping toward
      // its facing, 2 for 2, 6, 20 or jumping away, 3 when down (-17, -18) or jumping straight up,
      // 4 for 8, 9 or 10, 5 for 11, 6 for 12 or 13, and 0 otherwise.
      if(target.action != 1 && (target.action != -4 && target.action != -5 || (!target.facingRight || target.velocityX <= 0) && (target.facingRight || target.velocityX >= 0)) && target.action != 19) {
         if(target.action != 2 && target.action != 6
               && (target.action != -4 && target.action != -5 || (!target.facingRight || target.velocityX >= 0) && (target.facingRight || target.velocityX <= 0)) && target.action != 20) {
            if(target.action != -17 && target.action != -18 && (target.action != -4 && target.action != -5 || target.velocityX != 0)) {
               if(target.action != 8 && target.action != 9 && target.action != 10) {
                  if(target.action == 11) {
                     pickAiAnimation(fighter, range, 5);
                  } else if(target.action != 12 && target.action != 13) {
                     pickAiAnimation(fighter, range, 0);
                  } else {
                     pickAiAnimation(fighter, range, 6);
                  }
               } else {
                  pickAiAnimation(fighter, range, 4);
               }
            } else {
               pickAiAnimation(fighter, range, 3);
            }
         } else {
            pickAiAnimation(fighter, range, 2);
         }
      } else {
         pickAiAnimation(fighter, range, 1);
      }
   }

   void pickAiAnimation(Player fighter, int range, int situation) {
      int roll = ResourceLoader.randomPercent();
      // The roll is compared with cumulative weights of eleven choices in order; e.g. weights 10,
      // 5, ... send a roll of 12 to the second choice, walking back.
      if(roll < sumAiWeights(range, situation, 0)) {
         fighter.walkForward();
         fighter.aiWait = 0;
      } else if(roll < sumAiWeights(range, situation, 1)) {
         fighter.walkBackward();
         fighter.aiWait = 0;
      } else if(roll < sumAiWeights(range, situation, 2)) {
         fighter.requestAction((byte)6);
      } else if(roll < sumAiWeights(range, situation, 3)) {
         fighter.requestAction((byte)7);
      } else if(roll < sumAiWeights(range, situation, 4)) {
         fighter.requestAction((byte)3);
      } else if(roll < sumAiWeights(range, situation, 5)) {
         fighter.requestAction((byte)4);
      } else if(roll < sumAiWeights(range, situation, 6)) {
         fighter.requestAction((byte)5);
      } else if(roll < sumAiWeights(range, situation, 7)) {
         fighter.requestAction((byte)8);
      } else if(roll < sumAiWeights(range, situation, 8)) {
         fighter.requestAction((byte)11);
      } else if(roll < sumAiWeights(range, situation, 9)) {
         fighter.requestAction((byte)12);
      } else if(roll < sumAiWeights(range, situation, 10)) {
         fighter.requestAction((byte)13);
      } else {
         // Past every weight, the AI starts its weapon skill at a full gauge, with level 1's extra
         // 100 health, or idles.
         if(fighter.weaponGauge == 100) {
            fighter.requestAction((byte)45);
            fighter.weaponSkillActive = true;
            if(fighter.weaponLevel == 1) {
               fighter.hp += 100;
            }
         } else {
            fighter.requestAction((byte)0);
         }
         fighter.aiWait = 0;
      }
      // Remembered so tryAiAction can follow a chain attack (8 or 9).
      fighter.lastAiAction = fighter.action;
   }

   // cumulative weight of the first count+1 choices
   int sumAiWeights(int range, int situation, int count) {
      int sum = 0;
      for(int i = 0; i < count + 1; i++) {
         sum += aiWeights[aiLevel][range][situation][i];
      }
      return sum;
   }

   void changeAction(Player fighter, byte action, boolean effects, boolean moving) {
      // Setting only on change keeps a repeated request from restarting the action.
      if(fighter.action != action) {
         fighter.setAction(action, effects, moving);
         fighter.attackEffects = effects;
      }
   }

   public void loadAsset(int id) {
      canvas.loadResource(id);
   }

   public void releaseAsset(int id) {
      canvas.releaseResource(id);
   }

   void advanceEffects() {
      for(int i = 0; i < effects.length; i++) {
         if(effects[i][2] == 1) {
            // Each active effect advances one frame until the last frame of GameData.effectFrames
            // for its type, then frees its slot.
            if(effects[i][3] < GameData.effectFrames[effects[i][5]].length - 1) {
               effects[i][3]++;
            } else {
               effects[i][2] = 0;
               effects[i][3] = 0;
            }
         }
      }
   }

   void addAttackSparks(Player attacker, Player defender) {
      byte style = attacker.sparkStyle;
      addHitSpark(attacker, defender, style);
      // Styles below 3 add a type 3 spark, except during action 50.
      if(style < 3 && attacker.action != 50) {
         addHitSpark(attacker, defender, 3);
      }
   }

   void addHitSpark(Player attacker, Player defender, int type) {
      int left;
      int right;
      int top;
      int bottom;
      // Character 4's grabs kinds 15 and 17 spark anywhere on the defender's body; types 4 and 8
      // spark at a point 8 pixels inside the defender's front edge, 20..30 below its top; other
      // types spark in the overlap of the attack and body boxes.
      if(attacker.characterId == 4 && (attacker.attackKind == 15 || attacker.attackKind == 17)) {
         left = defender.bodyLeft;
         right = defender.bodyRight;
         top = defender.bodyTop;
         bottom = defender.bodyBottom;
      } else if(type != 4 && type != 8) {
         left = attacker.attackLeft > defender.bodyLeft ? attacker.attackLeft : defender.bodyLeft;
         right = attacker.attackRight < defender.bodyRight ? attacker.attackRight : defender.bodyRight;
         top = attacker.attackTop > defender.bodyTop ? attacker.attackTop : defender.bodyTop;
         bottom = attacker.attackBottom < defender.bodyBottom ? attacker.attackBottom : defender.bodyBottom;
      } else {
         left = defender.facingRight ? defender.bodyRight - 8 : defender.bodyLeft + 8;
         right = defender.facingRight ? defender.bodyRight - 8 : defender.bodyLeft + 8;
         top = defender.bodyTop + 20;
         bottom = defender.bodyTop + 30;
      }
      addEffect(type, ResourceLoader.randomBetween(left, right), ResourceLoader.randomBetween(top, bottom), attacker.facingRight);
   }

   void addEffect(int type, int x, int y, boolean facingRight) {
      int slot = 0;
      // Takes the first free slot; when all 30 are busy the effect is dropped.
      while(slot < effects.length) {
         if(effects[slot][2] != 0) {
            slot++;
            continue;
         }
         effects[slot][0] = x;
         effects[slot][1] = y;
         effects[slot][2] = 1;
         // Starts at frame -1, so the next advanceEffects step shows frame 0.
         effects[slot][3] = -1;
         effects[slot][4] = facingRight ? 0 : 1;
         effects[slot][5] = type;
         break;
      }
   }

   void addLandingDust(int x, int y) {
      addEffect(6, x, y, false);
      addEffect(6, x, y, true);
   }

   void loadAiData(String path) {
      aiWeights = ResourceLoader.loadAiTable(path);
   }

   // keeps the high score table sorted from highest to lowest
   void insertRankEntry(int score, byte owner) {
      int pos = -1;
      // Scans from the last entry up to find the first place whose score is not above the new one.
      // With {70, 65, 60, 55, 50}, 62 lands at index 2 and the table becomes {70, 65, 62, 60, 55};
      // a tie goes above the old entry.
      for(int i = highScores.length - 1; i >= 0; i--) {
         if(score < highScores[i]) {
            pos = i + 1;
            break;
         }
         pos = i;
      }
      // A score below the last entry gives position 5, so the shift loop does not run and nothing
      // changes.
      if(pos != -1) {
         for(int i = highScores.length - 1; i >= pos; i--) {
            if(i != pos) {
               highScores[i] = highScores[i - 1];
               highScoreOwners[i] = highScoreOwners[i - 1];
            } else {
               highScores[i] = score;
               highScoreOwners[i] = owner;
            }
         }
         return;
      }
   }

   /**
    * Opens store "SH11" with 101 slots. It stays open until closeSaveStore closes it, so every
    * reader and writer pairs the two calls.
    */
   void openSaveStore() {
      // a freshly created store gets its default values
      if(ResourceLoader.openStore("SH11", recordLimit + slotCount * slotMultiplier) == 1) {
         // Slot map: 1 storyProgress, 2 ownedCharacters (character 0 owned), 3 colorFlags, 4
         // extraFlag, 5 trainingUnlock, 6 bonusShown, 7 abilityFlags, 8 money (500), 9 experience,
         // 10 weaponLevels, 11 and 12 high scores and owners, 13..19 purchase and unlock bytes,
         // 20..24 stage clears.
         ResourceLoader.writeByte((byte)0, 1);
         ResourceLoader.writeByte(bitValues[0], 2);
         // The defaults are also stored into the fields, before loadAllFlags reads them back.
         ResourceLoader.writeBytes(colorFlags = new byte[]{1, 1, 1, 1, 1}, 3);
         ResourceLoader.writeByte((byte)0, 4);
         ResourceLoader.writeByte((byte)0, 5);
         ResourceLoader.writeBytes(new byte[5], 6);
         ResourceLoader.writeBytes(abilityFlags = new byte[]{11, 11, 11, 11, 11}, 7);
         ResourceLoader.writeInt(500, 8);
         ResourceLoader.writeInts(new int[5], 9, 5);
         ResourceLoader.writeBytes(weaponLevels = new byte[]{1, 1, 1, 1, 1}, 10);
         ResourceLoader.writeInts(highScores = new int[]{70, 65, 60, 55, 50}, 11, 5);
         ResourceLoader.writeBytes(highScoreOwners = new byte[]{0, 1, 4, 2, 3}, 12);
         ResourceLoader.writeByte((byte)0, 13);
         ResourceLoader.writeByte((byte)0, 14);
         ResourceLoader.writeByte((byte)0, 15);
         ResourceLoader.writeByte((byte)0, 16);
         ResourceLoader.writeByte((byte)0, 17);
         ResourceLoader.writeByte((byte)0, 18);
         ResourceLoader.writeByte((byte)0, 19);
         for(int i = 0; i < 5; i++) {
            ResourceLoader.writeBytes(new byte[72], 20 + i);
         }
         // Clears the record slots from 30 through 50.
         for(int slot = this.recordBase; slot <= recordLimit; slot++) {
            ResourceLoader.writeInt(0, slot);
         }
         return;
      }
   }

   void closeSaveStore() {
      ResourceLoader.closeStore();
   }

   void saveTipFlags() {
      openSaveStore();
      // Each saver writes only its own slots between one open and one close.
      ResourceLoader.writeByte(tipFlags, 15);
      closeSaveStore();
   }

   void saveFullVersionCount() {
      openSaveStore();
      ResourceLoader.writeByte(fullVersionCount, 14);
      closeSaveStore();
   }

   void saveAllCharsCount() {
      openSaveStore();
      ResourceLoader.writeByte(allCharsCount, 16);
      closeSaveStore();
   }

   void saveAllStagesCount() {
      openSaveStore();
      ResourceLoader.writeByte(allStagesCount, 17);
      closeSaveStore();
   }

   void saveUnlockFlags() {
      openSaveStore();
      ResourceLoader.writeByte(unlockFlags, 18);
      closeSaveStore();
   }

   void savePurchaseFlags() {
      openSaveStore();
      ResourceLoader.writeByte(purchaseFlags, 13);
      closeSaveStore();
   }

   void saveHighScores() {
      openSaveStore();
      ResourceLoader.writeInts(highScores, 11, 5);
      ResourceLoader.writeBytes(highScoreOwners, 12);
      closeSaveStore();
   }

   void saveUnlocks() {
      openSaveStore();
      ResourceLoader.writeByte(storyProgress, 1);
      ResourceLoader.writeByte(extraFlag, 4);
      ResourceLoader.writeByte(trainingUnlock, 5);
      closeSaveStore();
   }

   void saveBonusShown() {
      openSaveStore();
      ResourceLoader.writeBytes(bonusShown, 6);
      closeSaveStore();
   }

   void saveWeaponLevels() {
      openSaveStore();
      ResourceLoader.writeBytes(weaponLevels, 10);
      closeSaveStore();
   }

   void saveStageClears() {
      openSaveStore();
      for(int i = 0; i < 5; i++) {
         ResourceLoader.writeBytes(stageClear[i], 20 + i);
      }
      closeSaveStore();
   }

   void saveAbilityFlags() {
      openSaveStore();
      ResourceLoader.writeBytes(abilityFlags, 7);
      closeSaveStore();
   }

   void saveOwnedCharacters() {
      openSaveStore();
      ResourceLoader.writeByte(ownedCharacters, 2);
      ResourceLoader.writeBytes(colorFlags, 3);
      closeSaveStore();
   }

   void saveMoneyAndExperience() {
      openSaveStore();
      ResourceLoader.writeInt(money, 8);
      ResourceLoader.writeInts(experience, 9, 5);
      closeSaveStore();
   }

   void loadAllFlags() {
      openSaveStore();
      // Reads every saved field back; the same slot numbers are used by the savers above.
      storyProgress = ResourceLoader.readByte(1);
      ownedCharacters = ResourceLoader.readByte(2);
      colorFlags = ResourceLoader.readBytes(3);
      extraFlag = ResourceLoader.readByte(4);
      trainingUnlock = ResourceLoader.readByte(5);
      bonusShown = ResourceLoader.readBytes(6);
      abilityFlags = ResourceLoader.readBytes(7);
      money = ResourceLoader.readInt(8);
      experience = ResourceLoader.readInts(9, 5);
      weaponLevels = ResourceLoader.readBytes(10);
      highScores = ResourceLoader.readInts(11, 5);
      highScoreOwners = ResourceLoader.readBytes(12);
      purchaseFlags = ResourceLoader.readByte(13);
      fullVersionCount = ResourceLoader.readByte(14);
      tipFlags = ResourceLoader.readByte(15);
      allCharsCount = ResourceLoader.readByte(16);
      allStagesCount = ResourceLoader.readByte(17);
      unlockFlags = ResourceLoader.readByte(18);
      tutorialPending = ResourceLoader.readByte(19);
      for(int i = 0; i < 5; i++) {
         stageClear[i] = ResourceLoader.readBytes(20 + i);
      }
      closeSaveStore();
   }

   void saveRecords(byte owner) {
      openSaveStore();
      // Slot base 30 + 4 * owner; e.g. character 2 uses slots 38..41.
      int slot = recordBase + recordFields * owner;
      // Plays always rise by one; wins only when the player won this round.
      ResourceLoader.writeInt(ResourceLoader.readInt(slot) + 1, slot);
      if(playerWon) {
         ResourceLoader.writeInt(ResourceLoader.readInt(slot + 1) + 1, slot + 1);
      }
      // Play time is added only when the clock ran, and the best combo is kept outside practice.
      if(timerRunning) {
         ResourceLoader.writeInt(ResourceLoader.readInt(slot + 2) + elapsedSeconds, slot + 2);
      }
      if(gameMode != 1 && maxCombo > ResourceLoader.readInt(slot + 3)) {
         ResourceLoader.writeInt(maxCombo, slot + 3);
      }
      closeSaveStore();
   }

   void loadRecords() {
      openSaveStore();
      for(int i = 0; i < 5; i++) {
         for(int field = 0; field < recordFields; field++) {
            // Loads the four fields of each of the five characters into records.
            records[i][field] = ResourceLoader.readInt(recordBase + i * recordFields + field);
         }
      }
      closeSaveStore();
   }

   void clearRecords(int character) {
      openSaveStore();
      for(int field = 0; field < recordFields; field++) {
         records[character][field] = 0;
      }
      // Clears only this character's four record slots and its row in records.
      for(int slot = recordBase + character * recordFields; slot < recordBase + character * recordFields + recordFields; slot++) {
         ResourceLoader.writeInt(0, slot);
      }
      closeSaveStore();
   }

   public void onSmsResult(String s, String smsNumber, String smsText, boolean success) {
      // Success applies the purchase and marks it done; failure sets 2, which lets the dialogs
      // send again.
      if(success) {
         applyPendingAction();
         smsState = 3;
      } else {
         smsState = 2;
      }
   }

   void applyPendingAction() {
      switch(purchaseType) {
      case 0:
         // The full version needs two successful messages; the second sets purchaseFlags bit 0,
         // closes the story offer and clears tutorialPending.
         fullVersionCount++;
         if(fullVersionCount >= 2) {
            purchaseFlags |= 1;
            storyOffer = false;
            returnState = 12;
            tutorialPending = 0;
         }
         saveFullVersionCount();
         savePurchaseFlags();
         saveUnlocks();
         break;
      case 1:
         // returnState tells where the ability purchase came from: 5 from a fight grants the
         // fighter, 42 from the menu grants the highlighted character.
         if(returnState == 5) {
            abilityFlags[player.characterId] = 123;
            purchaseFlags |= 1 << player.characterId + 1;
         } else if(returnState == 42) {
            abilityFlags[weaponMenuIndex] = 123;
            purchaseFlags |= 1 << weaponMenuIndex + 1;
         }
         saveAbilityFlags();
         savePurchaseFlags();
         break;
      case 2:
         // One character becomes owned with both costumes.
         ownedCharacters |= 1 << selectedCharacter;
         colorFlags[selectedCharacter] = 3;
         buyCharacterPrompt = false;
         saveOwnedCharacters();
         break;
      case 3:
         allCharsCount++;
         if(allCharsCount >= 2) {
            // After the second message all five characters and both costumes of each are owned.
            ownedCharacters = 31;
            for(int i = 0; i < 5; i++) {
               colorFlags[i] = 3;
            }
            buyCharacterPrompt = false;
         }
         saveAllCharsCount();
         saveOwnedCharacters();
         break;
      case 4:
         // Grants the weapon level shown in the shop and equips it.
         weaponLevels[selectedCharacter] |= 1 << (weaponPage + weaponCursor) % 4 + 1;
         saveWeaponLevels();
         player.weaponLevel = (byte)((weaponPage + weaponCursor) % 4 + 1);
         break;
      case 5:
         // Unlocks the highlighted group; e.g. group 3 sets bit 2 (value 4).
         unlockFlags |= 1 << stageGroup - 1;
         lockedGroupNotice = false;
         saveUnlockFlags();
         break;
      case 6:
         allStagesCount++;
         if(allStagesCount >= 2) {
            unlockFlags = 63;
         }
         lockedGroupNotice = false;
         saveAllStagesCount();
         saveUnlockFlags();
         break;
      case 7:
         retryOffer = false;
         // Clearing by purchase gives the stage's normal rewards and marks it cleared; returnState
         // 27 makes the dialog's back key open the reward screen.
         pendingMoney = GameData.stageInfo[currentStage][2];
         pendingExp = GameData.stageInfo[currentStage][1];
         scrollY = 0;
         rewardStep = 0;
         recordStageClear(currentStage);
         goalSet = 0;
         returnState = 27;
         saveStageClears();
         break;
      default:
         break;
      }
      // Also set by onSmsResult after this returns.
      smsState = 3;
   }
}
