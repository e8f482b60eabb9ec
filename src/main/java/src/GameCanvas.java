/*
 * Draws every screen of a 240 by 320 fighting game on a MIDP Canvas and runs the loop that drives
 * it. run() on its own thread calls game.updateInput() and game.tick(), then repaint() and
 * serviceRepaints(), and sleeps out the rest of a 100 ms pass. paint() copies game.state, counter
 * and loadTarget into screenState, stateTimer and stateDuration, and drawScreen() hands the frame
 * to one draw method chosen by screenState. The draw methods read GameState and the two Player
 * objects, and several of them also advance per-frame counters such as characterScroll, scrollY,
 * goalTimer, comboTimer and chargeFrame, so drawing is part of the animation timing.
 * loadResource() and releaseResource() fill and clear the image arrays by numeric id, and the draw
 * methods index those arrays without null checks, so each screen's images must be loaded before
 * its state is shown.
 */
package src;

import engine.GameEvents;
import engine.KeyDispatcher;
import engine.ResourceLoader;
import engine.SpriteImage;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames come from run() on the thread the constructor starts; the platform callbacks paint(),
 * keyPressed(), keyReleased(), hideNotify() and showNotify() are the other entry points.
 */
public class GameCanvas extends Canvas implements Runnable, GameData, GameEvents {
   /**
    * Holds the game state every draw method reads; built in the constructor with this canvas and
    * the shared screen buffer.
    */
   GameState game;
   GameMIDlet midlet;
   /**
    * Same objects as game.player and game.enemy, read once in the constructor, so a later
    * reassignment of those fields inside game would not be seen here.
    */
   public Player player;
   public Player opponent;
   /**
    * Monospace face, plain style, small size.
    */
   Font font = Font.getFont(32, 0, 8);
   /**
    * Set by requestStop() and requestExit(); run() checks it once per pass, so the loop stops
    * after the frame in progress.
    */
   private boolean stopped;
   long frameStartTime;
   long frameEndTime;
   /**
    * Blink and animation clock, raised by one on each paint() and wrapping after 119; tests such
    * as tick % 4 < 2 give two frames on and two frames off.
    */
   int tick = 0;
   /**
    * screenState, stateTimer and stateDuration are copies of game.state, game.counter and
    * game.loadTarget made at the start of each paint(). setBarValues() can write the last two, but
    * the next paint() overwrites them from game.
    */
   public byte screenState;
   public int stateTimer;
   public int stateDuration;
   /**
    * Graphics passed to the current paint(); MIDP only guarantees it during that call, so it is
    * reassigned every frame and is not meant for use from the game thread.
    */
   Graphics g;
   /**
    * painter does the image drawing and screen is the buffer holding size, clip, scroll and the x
    * and offsetY shifts; drawScreen() links the two every frame and paint() gives painter the
    * current Graphics.
    */
   engine.Painter painter = new engine.Painter();
   engine.ScreenBuffer screen = new engine.ScreenBuffer();
   SpriteImage[] playerImages;
   SpriteImage[] opponentImages;
   SpriteImage[] effectImages;
   SpriteImage mapImage;
   SpriteImage[] numberImages;
   SpriteImage[] hitImages;
   SpriteImage[] hudImages;
   SpriteImage[] headImages;
   /**
    * Index 0 is the player's HUD portrait and index 1 the opponent's; loadPlayerImages() and
    * loadEnemyImages() point them into headImages, and releaseResource() ids 11 and 1 clear them.
    */
   SpriteImage[] hudHeads = new SpriteImage[2];
   SpriteImage chargeImage;
   SpriteImage[] cloudImages;
   SpriteImage[] danderImages;
   SpriteImage[] wordImages;
   SpriteImage[] introImages;
   SpriteImage[] menuTextImages;
   SpriteImage vsImage;
   SpriteImage smallDigitImage;
   SpriteImage digitImage;
   SpriteImage[] keyImages;
   SpriteImage muzhiImage;
   SpriteImage[] iconImages;
   SpriteImage[] overImages;
   SpriteImage[] missionImages;
   SpriteImage[] rimImages;
   SpriteImage shadowImage;
   SpriteImage[] tipImages;
   SpriteImage promoImage;
   /**
    * Taken from game.battleTrack when resource 4 loads and used to build the map file name, so 3
    * gives map/03.thumb.
    */
   int mapIndex;
   engine.ProgressTracker music;
   /**
    * Combo banner state for gameMode 4 in drawBattle(): comboTier is the last threshold tier shown
    * (3 to 8, or 0 after the combo falls under 5), comboBannerVisible is true while a banner is
    * up, and comboBannerTime is the System.currentTimeMillis() value when it started.
    */
   byte comboTier;
   boolean comboBannerVisible;
   long comboBannerTime;
   /**
    * Extra vertical offset added only to the purchaseType 0 offer text in drawUnlockDialog().
    */
   int unlockTextOffset;
   /**
    * Index into GameData.tips for drawTipScreen().
    */
   int tipIndex;
   int menuOffset;
   /**
    * Clip height in pixels for the paged help text, which starts at y 100.
    */
   int helpClipHeight = 160;
   int lineHeight = GameData.FONT_HEIGHT + 2;
   /**
    * Receives drawWrappedText()'s return in drawEnding(), which is the last row index rather than
    * a pixel height.
    */
   int bioHeight;
   /**
    * Read by drawEnding(): with creditsDone true, three closing lines rise as chapterScroll grows,
    * and the continue prompt appears from chapterScroll 170.
    */
   boolean creditsDone;
   int chapterScroll;
   /**
    * Pixel height estimate from drawTextBlock() for the mission text; above 50 the detail screen
    * shows scroll arrows.
    */
   int missionTextHeight;
   /**
    * Last row index of the star help text, as returned by drawWrappedText() in drawStageSelect().
    */
   int starHelpHeight;
   /**
    * introFrame picks the intro artwork step, logoX and backgroundX are scroll offsets, and the
    * two head x values are moved 40 px per frame by drawStageStart() and then reused unchanged by
    * drawVs().
    */
   int introFrame;
   int logoX;
   int backgroundX;
   int opponentHeadX;
   int playerHeadX;
   /**
    * Line drawn for each goal row in drawMissionFailed() and drawMissionStatus(); every row shows
    * this same string, in a colour chosen per goal.
    */
   String hintText;
   /**
    * Thirty cloud rows of five columns, filled in drawChargeScreen.
    */
   int[][] clouds = new int[30][5];
   int defaultLives = 3;
   int defaultRounds = 3;
   /**
    * Index into GameData.AURA_SEQUENCE; drawWeaponSkillAura() advances it and wraps it to 0 after
    * the last entry.
    */
   int auraFrame;
   SpriteImage logoImage;
   final int targetFps;
   /**
    * savedCounter holds game.counter from hideNotify() until showNotify() puts it back; paused is
    * true between those two calls.
    */
   int savedCounter;
   boolean paused;
   /**
    * Step counter shared by drawScrollingText() and drawScrollingShadowed(). Its start value of
    * 240 is above every maxSteps passed in this class (80 to 150), so the first marquee call
    * resets it to 0 and draws nothing that frame.
    */
   int marqueeStep;

   /**
    * The fields and GameState must all exist before the thread starts, because run() calls game
    * methods on its very first pass.
    */
   public GameCanvas(GameMIDlet midlet) {
      this.targetFps = 60;
      this.paused = false;
      this.marqueeStep = 240;
      this.midlet = midlet;
      // GameState receives this canvas and the screen buffer; music, player and opponent are read
      // from it right after, so these fields keep whatever it holds at that moment.
      this.game = new GameState(this, this.screen);
      this.music = this.game.music;
      this.player = this.game.player;
      this.opponent = this.game.enemy;
      // Started last so run() finds every field above already set.
      this.startThread();
   }

   /**
    * Called by loadEncodedImage() after each decode: asks the VM to collect garbage, then lets
    * other threads run.
    */
   void collectMemory() {
      System.gc();
      Thread.yield();
   }

   /**
    * Each pass reads input, advances the game one step, then repaint() with serviceRepaints()
    * makes the platform finish paint() before the pass goes on, so game updates and drawing
    * alternate instead of overlapping.
    */
   public void run() {
      try {
         while(!this.stopped) {
            long start = this.currentTime();
            this.game.updateInput();
            this.game.tick();
            this.repaint();
            this.serviceRepaints();
            long end = this.currentTime();
            // Pads each pass to 100 ms, about 10 frames per second: a 30 ms pass sleeps 70 ms, and
            // a pass of 100 ms or more does not sleep at all, so slow frames just lower the rate.
            if(end - start < 100L) {
               Thread.sleep(100L - (end - start));
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Reached on both exits; destroyApp(true) is called from this game thread.
      this.midlet.destroyApp(true);
   }

   public void paint(Graphics graphics) {
      this.g = graphics;
      // painter must receive the new Graphics before anything draws through it this frame.
      this.painter.setGraphics(this.g);
      this.g.setFont(this.font);
      // Black fill of the whole screen; states with nothing more to draw show only this.
      this.clearScreen();
      this.screenState = this.game.state;
      this.stateTimer = this.game.counter;
      this.stateDuration = this.game.loadTarget;
      // tick runs 0 to 119, and since 120 is a multiple of 2, 3 and 4, the tick % 2, % 3 and % 4
      // cycles stay even across the wrap.
      if(this.tick < 119) {
         ++this.tick;
      } else {
         this.tick = 0;
      }

      this.drawScreen();
   }

   public void drawScreen() {
      // Sets the buffer to 240 by 320, binds painter and buffer to each other and opens the buffer
      // clip to the full screen before the selected draw method runs.
      this.screen.setPainter(this.painter);
      this.screen.setSize(240, 320);
      this.painter.setBuffer(this.screen);
      this.screen.setClip(0, 0, 240, 320);
      // States with no case (24, 25, 28 to 30, 36 to 38, 43, and any value below 0 or above 46)
      // draw nothing more, so only the black fill from clearScreen() shows.
      switch(this.screenState) {
      case 0:
         this.drawMainMenu();
         break;
      case 1:
         this.drawBlank();
         break;
      case 2:
         this.drawLogoWipe();
         break;
      case 3:
         this.drawProgress();
         break;
      case 4:
         this.drawSoundMenu();
         break;
      case 5:
         this.drawBattle();
         break;
      case 6:
         this.drawCharacterSelect();
         break;
      case 7:
         this.drawCostumeSelect();
         break;
      case 8:
         this.drawIntro();
         break;
      case 9:
         this.drawStageStart();
         break;
      case 10:
         this.drawPauseList();
         break;
      case 11:
         this.drawPauseDialog();
         break;
      case 12:
         this.drawUnlockDialog();
         break;
      case 13:
         this.drawEnding();
         break;
      case 14:
         this.drawLoseDialog();
         break;
      case 15:
         this.drawHighScores();
         break;
      case 16:
         this.drawSmsSend();
         break;
      case 17:
         this.drawSmsPurchase();
         break;
      case 18:
         this.drawSettings();
         break;
      case 19:
         this.drawCharacterInfo();
         break;
      case 20:
         this.drawSmsStage();
         break;
      case 21:
         this.drawSoundPrompt();
         break;
      case 22:
         this.drawTitle();
         break;
      case 23:
         this.drawServicePhone();
         break;
      case 26:
         this.drawFlash();
         break;
      case 27:
         this.drawBountyScreen();
         break;
      case 31:
         this.drawTipScreen();
         break;
      case 32:
         this.drawVs();
         break;
      case 33:
         this.drawStageSelect();
         break;
      case 34:
         this.drawRecordMenu();
         break;
      case 35:
         this.drawWeaponBuy();
         break;
      case 39:
         this.drawPagedText();
         break;
      case 40:
         this.drawMissionFailed();
         break;
      case 41:
         this.drawTaskScreen();
         break;
      case 42:
         this.drawSkillBuy();
         break;
      case 44:
         this.drawPromoScreen();
         break;
      case 45:
         this.drawExitConfirm();
         break;
      case 46:
         this.drawPromoDetail();
         break;
      default:
         break;
      }

   }

   private void drawPromoScreen() {
      // Draws only the background rows from index 30 on, a centred title, a wrapped text block and
      // two soft-key labels.
      this.drawBackgroundTail();
      this.g.setColor(16776089);
      this.g.drawString("\u7279\u522b\u63a8\u8350", 120, 60, 17);
      this.drawTextBlock("\u8bbf\u95ee\u5382\u5546\u4e13\u533a\uff0c\u4eab\u53d7\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\uff01", 25, 90, 190, 16776089);
      // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) put the two labels in the bottom corners,
      // with their lower edges at y 313.
      this.g.drawString("\u4e0b\u8f7d", 7, 313, 36);
      this.g.drawString("\u9000\u51fa", 233, 313, 40);
   }

   private void drawExitConfirm() {
      // Confirmation screen with one centred question and the back and OK buttons.
      this.drawBackground();
      this.g.setColor(16776089);
      this.g.drawString("\u60a8\u786e\u5b9a\u8981\u79bb\u5f00\uff1f", 120, 106, 17);
      this.drawBackButton();
      this.drawOkButton();
   }

   private void drawPromoDetail() {
      // Shows promoImage above a 190 by 90 box of rising text. The text goes through g's clip, so
      // the clip is opened again before the corner labels are drawn.
      this.drawBackgroundTail();
      this.g.setColor(16776089);
      this.g.drawString("\u7279\u522b\u63a8\u8350", 120, 45, 17);
      this.painter.drawImage(this.promoImage, 120, 68, 0, 17);
      int x = 25;
      int width = 190;
      int y = 190;
      int height = 90;
      // Clips g to the text box, so the rising text only shows between y 190 and 280.
      this.g.setClip(x, y, width, height);
      // The text enters at the bottom of the 90 px box and rises 1 px per frame. characterScroll
      // restarts once it passes five text rows plus the box height.
      this.drawTextBlock("\u767e\u4e07\u7528\u6237\u52a8\u4f5c\u5de8\u7247|\u6c34\u6d52\u65e0\u53cc\u6731\u96c0\u4f20|\u953b\u9020\u795e\u5175\u5229\u5668|\u6311\u6218\u4e30\u5bcc\u591a\u5f69\u7684\u4efb\u52a1|\u514d\u8d39\u4e0b\u8f7d(\u4e0d\u542b\u901a\u8baf\u8d39)", x, y + height - this.game.characterScroll, width, 16776089);
      // characterScroll is the same GameState counter drawCharacterSelect() advances, so moving
      // between the two screens resumes from wherever the other left it. The limit here uses a
      // fixed five rows, not a value returned by drawTextBlock().
      if(this.game.characterScroll < 5 * GameData.FONT_HEIGHT + height) {
         ++this.game.characterScroll;
      } else {
         this.game.characterScroll = 0;
      }

      this.g.setClip(0, 0, 240, 320);
      this.g.setColor(16776089);
      this.g.drawString("\u4e0b\u8f7d", 7, 313, 36);
      this.g.drawString("\u9000\u51fa", 233, 313, 40);
   }

   private void drawSkillBuy() {
      // Lists one skill line per entry of CHARACTER_NAMES, 30 px apart from y 100, with a bracket
      // round the row at weaponMenuIndex; abilityFlags is indexed in the same order as the names.
      this.drawBackground();

      for(int i = 0; i < GameData.CHARACTER_NAMES.length; ++i) {
         // An abilityFlags value of 123 marks a bought skill, which is drawn in green.
         if(this.game.abilityFlags[i] == 123) {
            this.g.setColor(65280);
         } else {
            this.g.setColor(16776089);
         }

         this.g.drawString(GameData.CHARACTER_NAMES[i] + "\u5fc5\u6740\u6280", 120, 100 + 30 * i, 17);
      }

      // Four rimImages[3] pieces with transforms 0, 6, 2 and 7 form the row bracket, as in
      // drawPanelFrame() but with its sides at x 45 and 183, 138 px apart instead of 98.
      this.painter.drawImage(this.rimImages[3], 45, 98 + this.game.weaponMenuIndex * 30, 0, 20);
      this.painter.drawImage(this.rimImages[3], 45, 110 + this.game.weaponMenuIndex * 30, 6, 20);
      this.painter.drawImage(this.rimImages[3], 183, 98 + this.game.weaponMenuIndex * 30, 2, 20);
      this.painter.drawImage(this.rimImages[3], 183, 110 + this.game.weaponMenuIndex * 30, 7, 20);
      // The confirm band at y 120 with a 26 px body covers the list rows beneath it.
      if(this.game.weaponInfoShown) {
         this.drawConfirmBox(120, 2, 26);
         this.g.setColor(16776089);
         this.g.drawString("\u5fc5\u6740\u6280\u5df2\u8d2d\u4e70", 120, 125, 17);
      }

      this.drawBackButton();
      this.drawOkButton();
   }

   /**
    * Wraps text by character count, not measured width: each row holds width / CHAR_WIDTH
    * characters and rows sit GameData.lineHeight apart. Returns the index of the last row, which
    * callers use to size their scroll loops.
    */
   int drawWrappedText(String text, int x, int y, int width, int color) {
      this.g.setColor(color);
      // width must be at least CHAR_WIDTH; a narrower box makes perLine 0 and the division on the
      // next line throws ArithmeticException.
      int perLine = width / GameData.CHAR_WIDTH;
      int lines = text.length() / perLine;

      for(int line = 0; line <= lines; ++line) {
         int count = line == lines ? text.length() % perLine : perLine;
         if(count != 0) {
            // Half the spare width centres the rows: with width 200 and a CHAR_WIDTH of 12,
            // perLine is 16 and the 8 spare pixels move the text 4 px right. screen.x and
            // screen.offsetY are added as well, so a buffer shake that sets offsetY moves this
            // text, which drawTextBlock() does not do.
            this.g.drawSubstring(text, line * perLine, count, x + width % GameData.CHAR_WIDTH / 2 + this.screen.x, y + line * GameData.lineHeight + this.screen.offsetY, 20);
         }
      }

      return lines;
   }

   /**
    * Lays text on a grid of width / CHAR_WIDTH columns with rows FONT_HEIGHT + 2 apart, drawing
    * one character at a time with drawChar. Returns an estimated pixel height, not a row index as
    * drawWrappedText() does.
    */
   int drawTextBlock(String text, int x, int y, int width, int color) {
      int spacing = 2;
      int perLine = width / GameData.CHAR_WIDTH;
      // Half of the spare width, so the grid sits centred in the box.
      int margin = width % GameData.CHAR_WIDTH / 2;
      StringBuffer buffer = new StringBuffer(text);

      try {
         this.g.setColor(color);
         // shift is added to each character's index to get its grid slot; '|' characters change it
         // so the rest of a row is skipped.
         int shift = 0;

         for(int i = 0; i < buffer.length(); ++i) {
            char ch = buffer.charAt(i);
            // '|' forces a line break
            if(ch == '|') {
               // Trace with perLine 11 and the text ab|c: the '|' sits in slot 2, shift becomes 0
               // + 11 - 2 - 1 = 8, and c at index 3 takes slot 3 + 8 = 11, which is column 0 of
               // row 1.
               if((i + shift) % perLine != 0) {
                  shift += perLine - (i + shift) % perLine - 1;
               } else {
                  // A '|' at the very start of a row would otherwise leave that row blank; shift
                  // drops by one so the next character reuses the slot the '|' occupied.
                  --shift;
               }
            } else {
               // Slot shift + i gives the column as slot % perLine and the row as slot / perLine;
               // anchor 20 is TOP|LEFT.
               this.g.drawChar(ch, x + margin + (shift + i) % perLine * GameData.CHAR_WIDTH, y + (GameData.FONT_HEIGHT + spacing) * ((shift + i) / perLine), 20);
            }
         }
      } catch (Exception e) {
         // Any exception while drawing is ignored, and the height below is still returned.
         ;
      }

      // The estimate counts every character, '|' included, and adds one row; rows opened by forced
      // breaks are not counted. Example: 30 characters with perLine 12 return 3 * (FONT_HEIGHT +
      // 2).
      return (buffer.length() / perLine + 1) * (GameData.FONT_HEIGHT + spacing);
   }

   public void keyPressed(int keyCode) {
      // Key codes go straight to the static KeyDispatcher; the canvas keeps no key state of its
      // own.
      KeyDispatcher.keyPressed(keyCode);
   }

   public void keyReleased(int keyCode) {
      KeyDispatcher.keyReleased(keyCode);
   }

   /**
    * State 1 draws nothing, leaving the black frame from clearScreen().
    */
   public void drawBlank() {
   }

   public void drawLogoWipe() {
      // Reveals the centred logo from left to right by widening g's clip as stateTimer grows.
      int width = this.logoImage.getWidth();
      int height = this.logoImage.getHeight();
      // Parsed as (240 - width) >> 1 because shift binds looser than minus, which is the centring
      // offset.
      int x = 240 - width >> 1;
      int y = 320 - height >> 1;
      // The clip reaches the full logo width at half of stateDuration. Example: width 100 and
      // stateDuration 20 give 50 px at stateTimer 5 and 100 px at 10; later values only widen the
      // clip past the logo. A stateDuration of 0 would divide by zero.
      this.g.setClip(x, y, this.stateTimer * 2 * width / this.stateDuration, height);
      this.painter.drawImage(this.logoImage, x, y, 0, 20);
   }

   public void drawProgress() {
      // Percent is game.counter * 100 / introAssets.length: 3 of 12 assets give 25, which
      // drawProgressBar() turns into 40 px of fill.
      this.drawProgressBar(240, this.game.counter * 100 / this.game.introAssets.length);
   }

   /**
    * smsState 0 shows a prompt with both buttons. State 1 shows one line with no buttons. State 2
    * shows three lines with both buttons. State 3 shows a result keyed by fullVersionCount, with
    * the back button only at step 1. drawSmsPurchase and drawSmsStage repeat this layout, keyed by
    * allCharsCount and allStagesCount.
    */
   void drawSmsSend() {
      this.drawBackground();
      this.g.setColor(16776089);
      // Only fullVersionCount 0 and 1 have prompt text in state 0, and only 1 and 2 have text in
      // state 3; any other count shows just the buttons over the background.
      switch(this.game.smsState) {
      case 0:
         switch(this.game.fullVersionCount) {
         case 0:
            this.g.drawString("\u73b0\u5728\u53d1\u9001\u7b2c", 120, 145, 33);
            this.g.drawString("\u4e00\u6761\u77ed\u4fe1,\u6536\u8d39\uff12\u5143.", 120, 175, 33);
            break;
         case 1:
            this.g.drawString("\u73b0\u5728\u53d1\u9001\u7b2c", 120, 145, 33);
            this.g.drawString("\u4e8c\u6761\u77ed\u4fe1,\u6536\u8d39\uff12\u5143.", 120, 175, 33);
            break;
         default:
            break;
         }

         this.drawBackButton();
         this.drawOkButton();
         break;
      case 1:
         this.g.drawString("\u77ed\u4fe1\u53d1\u9001\u4e2d", 120, 160, 33);
         break;
      case 2:
         this.g.drawString("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", 120, 130, 33);
         this.g.drawString("\u4e0d\u4ea7\u751f\u4efb\u4f55\u8d39\u7528", 120, 160, 33);
         this.g.drawString("\u8bf7\u91cd\u65b0\u53d1\u9001\u77ed\u4fe1.", 120, 190, 33);
         this.drawBackButton();
         this.drawOkButton();
         break;
      case 3:
         switch(this.game.fullVersionCount) {
         case 1:
            this.g.drawString("\u7b2c\u4e00\u6761\u77ed\u4fe1\u53d1\u9001\u6210\u529f", 120, 145, 33);
            this.g.drawString("\u662f\u5426\u53d1\u9001\u7b2c\u4e8c\u6761\u77ed\u4fe1?", 120, 175, 33);
            this.drawBackButton();
            break;
         case 2:
            this.g.drawString("\u77ed\u4fe1\u53d1\u9001\u6210\u529f", 120, 130, 33);
            this.g.drawString("\u6e38\u620f\u5df2\u7ecf\u6b63\u5f0f\u6fc0\u6d3b", 120, 160, 33);
            this.g.drawString("\u5f00\u59cb\u8fdb\u884c\u723d\u5feb\u7684\u6218\u6597\u5427!", 120, 190, 33);
            break;
         default:
            break;
         }

         this.drawOkButton();
         break;
      default:
         break;
      }

   }

   void drawSmsPurchase() {
      this.drawBackground();
      this.g.setColor(16776089);
      switch(this.game.smsState) {
      case 0:
         // Same layout as drawSmsSend(), keyed by allCharsCount; only the second line of the final
         // success text differs.
         switch(this.game.allCharsCount) {
         case 0:
            this.g.drawString("\u73b0\u5728\u53d1\u9001\u7b2c", 120, 145, 33);
            this.g.drawString("\u4e00\u6761\u77ed\u4fe1,\u6536\u8d39\uff12\u5143.", 120, 175, 33);
            break;
         case 1:
            this.g.drawString("\u73b0\u5728\u53d1\u9001\u7b2c", 120, 145, 33);
            this.g.drawString("\u4e8c\u6761\u77ed\u4fe1,\u6536\u8d39\uff12\u5143.", 120, 175, 33);
            break;
         default:
            break;
         }

         this.drawBackButton();
         this.drawOkButton();
         break;
      case 1:
         this.g.drawString("\u77ed\u4fe1\u53d1\u9001\u4e2d", 120, 160, 33);
         break;
      case 2:
         this.g.drawString("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", 120, 130, 33);
         this.g.drawString("\u4e0d\u4ea7\u751f\u4efb\u4f55\u8d39\u7528", 120, 160, 33);
         this.g.drawString("\u8bf7\u91cd\u65b0\u53d1\u9001\u77ed\u4fe1.", 120, 190, 33);
         this.drawBackButton();
         this.drawOkButton();
         break;
      case 3:
         switch(this.game.allCharsCount) {
         case 1:
            this.g.drawString("\u7b2c\u4e00\u6761\u77ed\u4fe1\u53d1\u9001\u6210\u529f", 120, 145, 33);
            this.g.drawString("\u662f\u5426\u53d1\u9001\u7b2c\u4e8c\u6761\u77ed\u4fe1?", 120, 175, 33);
            this.drawBackButton();
            break;
         case 2:
            this.g.drawString("\u77ed\u4fe1\u53d1\u9001\u6210\u529f", 120, 130, 33);
            this.g.drawString("\u6240\u6709\u4eba\u7269\u5168\u90e8\u6fc0\u6d3b", 120, 160, 33);
            this.g.drawString("\u5f00\u59cb\u8fdb\u884c\u723d\u5feb\u7684\u6218\u6597\u5427!", 120, 190, 33);
            break;
         default:
            break;
         }

         this.drawOkButton();
         break;
      default:
         break;
      }

   }

   void drawSmsStage() {
      this.drawBackground();
      this.g.setColor(16776089);
      switch(this.game.smsState) {
      case 0:
         // Same layout again, keyed by allStagesCount; only the second line of the final success
         // text differs.
         switch(this.game.allStagesCount) {
         case 0:
            this.g.drawString("\u73b0\u5728\u53d1\u9001\u7b2c", 120, 145, 33);
            this.g.drawString("\u4e00\u6761\u77ed\u4fe1,\u6536\u8d39\uff12\u5143.", 120, 175, 33);
            break;
         case 1:
            this.g.drawString("\u73b0\u5728\u53d1\u9001\u7b2c", 120, 145, 33);
            this.g.drawString("\u4e8c\u6761\u77ed\u4fe1,\u6536\u8d39\uff12\u5143.", 120, 175, 33);
            break;
         default:
            break;
         }

         this.drawBackButton();
         this.drawOkButton();
         break;
      case 1:
         this.g.drawString("\u77ed\u4fe1\u53d1\u9001\u4e2d", 120, 160, 33);
         break;
      case 2:
         this.g.drawString("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", 120, 130, 33);
         this.g.drawString("\u4e0d\u4ea7\u751f\u4efb\u4f55\u8d39\u7528", 120, 160, 33);
         this.g.drawString("\u8bf7\u91cd\u65b0\u53d1\u9001\u77ed\u4fe1.", 120, 190, 33);
         this.drawBackButton();
         this.drawOkButton();
         break;
      case 3:
         switch(this.game.allStagesCount) {
         case 1:
            this.g.drawString("\u7b2c\u4e00\u6761\u77ed\u4fe1\u53d1\u9001\u6210\u529f", 120, 145, 33);
            this.g.drawString("\u662f\u5426\u53d1\u9001\u7b2c\u4e8c\u6761\u77ed\u4fe1?", 120, 175, 33);
            this.drawBackButton();
            break;
         case 2:
            this.g.drawString("\u77ed\u4fe1\u53d1\u9001\u6210\u529f", 120, 130, 33);
            this.g.drawString("\u6240\u6709\u4eba\u7269\u5168\u90e8\u4efb\u52a1\u5df2\u6fc0\u6d3b", 120, 160, 33);
            this.g.drawString("\u5f00\u59cb\u8fdb\u884c\u723d\u5feb\u7684\u6218\u6597\u5427!", 120, 190, 33);
            break;
         default:
            break;
         }

         this.drawOkButton();
         break;
      default:
         break;
      }

   }

   void drawUnlockDialog() {
      // smsState steps through offer (0), sending (1), failure (2) and success (3), and
      // purchaseType 0 to 7 picks the text in states 0 and 3. States 1 and 2 show one shared line
      // for every listed type.
      this.drawBackground();
      this.g.setColor(16776089);
      switch(this.game.smsState) {
      case 0:
         switch(this.game.purchaseType) {
         case 0:
            // purchaseType 0 has two pages chosen by buyChoice, both shifted down by
            // unlockTextOffset; the other types use one block at a fixed y of 60.
            if(this.game.buyChoice == 0) {
               this.drawTextBlock("\u8bd5\u73a9\u7ed3\u675f\uff0c\u53d1\u9001\u77ed\u4fe1\u5c31\u53ef\u4ee5:|\uff11\u3001\u6c38\u4e45\u5f00\u542f\u6240\u6709\u6e38\u620f\u6a21\u5f0f\uff0c\u81ea\u7531\u6311\u6218\u6240\u6709\u597d\u6c49|\uff12\u3001\u6c38\u4e45\u4f7f\u7528\u6b66\u677e\u3002", 20, 60 + this.unlockTextOffset, 200, 16776089);
            } else {
               this.drawTextBlock("\u8bf7\u5c3d\u60c5\u9886\u7565\u723d\u5feb\u7684\u6218\u6597\u3001\u534e\u4e3d\u7684\u5fc5\u6740\u548c\u65e0\u5c3d\u7684\u4efb\u52a1\u5427\uff01\u8d44\u8d39\uff14\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002", 20, 60 + this.unlockTextOffset, 200, 16776089);
            }

            this.g.setColor(16776089);
            // buyChoice + 1 is added as integers before the string join, so buyChoice 0 shows 1/2
            // and not 01/2.
            this.g.drawString(this.game.buyChoice + 1 + "/" + 2, 120, 310, 33);
            break;
         case 1:
            this.drawTextBlock("\u597d\u6c49\uff0c\u60a8\u662f\u5426\u60f3\u7528\u66f4\u534e\u4e3d\u7684\u5fc5\u6740\u53bb\u6218\u80dc\u5bf9\u624b\uff1f\u53ea\u8981\u53d1\u9001\u77ed\u4fe1\uff0c\u53ef\u4ee5\u83b7\u5f97\u8be5\u4eba\u7269\u7684\u5168\u90e8\uff13\u4e2a\u5fc5\u6740\u3002\u8d44\u8d39\uff11\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002", 20, 60, 200, 16776089);
            break;
         case 2:
            this.drawTextBlock("\u60f3\u4f7f\u7528\u8be5\u597d\u6c49\u6765\u6218\u6597\u4e48\uff1f\u53d1\u9001\u77ed\u4fe1\uff0c\u5c31\u53ef\u4ee5\u5f00\u542f\u8be5\u4eba\u7269\u3002\u8d44\u8d39\uff12\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002", 20, 60, 200, 16776089);
            break;
         case 3:
            this.drawTextBlock("\u60f3\u8981\u4f7f\u7528\u5168\u90e8\u7684\u597d\u6c49\u6765\u6218\u6597\u4e48\uff1f\u53d1\u9001\u77ed\u4fe1\uff0c\u5c31\u53ef\u4ee5\u5f00\u542f\u5168\u90e8\uff15\u4f4d\u4eba\u7269\u3002\u8d44\u8d39\uff14\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002", 20, 60, 200, 16776089);
            break;
         case 4:
            // The weapon slot is (weaponPage + weaponCursor) % 4 and WEAPON_NAMES is read at slot
            // + 1. The price is slot / 3 + 1, so slots 0 to 2 show 1 and slot 3 shows 2.
            this.drawTextBlock(new StringBuffer().append("\u60f3\u4f7f\u7528\u5f3a\u5927\u7684\u6b66\u5668\u723d\u5feb\u7684\u538b\u5236\u5bf9\u624b\u4e48\uff1f\u53ea\u8981\u53d1\u9001\u77ed\u4fe1\uff0c\u60a8\u5c31\u53ef\u4ee5\u5f97\u5230").append(GameData.WEAPON_NAMES[this.player.characterId][(this.game.weaponPage + this.game.weaponCursor) % 4 + 1]).append("\u8d44\u8d39").append((this.game.weaponPage + this.game.weaponCursor) % 4 / 3 + 1).append("\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002").toString(), 20, 60, 200, 16776089);
            break;
         case 5:
            this.drawTextBlock("\u597d\u6c49\uff0c\u63a5\u4e0b\u6765\u8fd8\u6709\u66f4\u4e30\u5bcc\u591a\u5f69\u7684\u4efb\u52a1\uff01.\u53d1\u9001\u77ed\u4fe1\uff0c\u5c31\u53ef\u6c38\u4e45\u5f00\u542f\u6240\u6709\u4eba\u7269\u6b64\u661f\u7ea7\u7684\uff15\uff10\u4e2a\u4efb\u52a1\uff01\u8d44\u8d39\uff12\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002", 20, 60, 200, 16776089);
            break;
         case 6:
            this.drawTextBlock("\u597d\u6c49\uff0c\u63a5\u4e0b\u6765\u8fd8\u6709\u66f4\u4e30\u5bcc\u591a\u5f69\u7684\u4efb\u52a1\uff01.\u53d1\u9001\u77ed\u4fe1\uff0c\u5c31\u53ef\u6c38\u4e45\u5f00\u542f\u6240\u6709\u4eba\u7269\uff17\u4e2a\u661f\u7ea7\u7684\u5168\u90e8\uff13\uff16\uff10\u4e2a\u4efb\u52a1\uff01\u8d44\u8d39\uff14\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002", 20, 60, 200, 16776089);
            break;
         case 7:
            this.drawTextBlock("\u597d\u6c49\uff0c\u5931\u8d25\u7b97\u5f97\u4e86\u4ec0\u4e48\u3002\u53ea\u8981\u53d1\u9001\u77ed\u4fe1\uff0c\u5c31\u53ef\u4ee5\u76f4\u63a5\u901a\u8fc7\u8be5\u4efb\u52a1\uff0c\u7ee7\u7eed\u6311\u6218\u540e\u9762\u66f4\u4e30\u5bcc\u7684\u4efb\u52a1\u3002\u8d44\u8d39\uff11\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002", 20, 60, 200, 16776089);
            break;
         default:
            break;
         }

         // Opens g's clip to the full screen before the buttons are drawn.
         this.g.setClip(0, 0, 240, 320);
         this.drawBackButton();
         this.drawOkButton();
         break;
      case 1:
         switch(this.game.purchaseType) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            // Returns straight away, so the sending step shows no back or OK button.
            this.g.drawString("\u5f00\u542f\u4e2d", 120, 160, 33);
            return;
         default:
            return;
         }
      case 2:
         switch(this.game.purchaseType) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            this.g.drawString("\u5f00\u542f\u5931\u8d25", 120, 160, 33);
            break;
         default:
            break;
         }

         this.drawBackButton();
         this.drawOkButton();
         break;
      case 3:
         switch(this.game.purchaseType) {
         case 0:
            this.drawTextBlock("\u6210\u529f\u6fc0\u6d3b\u6b63\u5f0f\u7248", 30, 60, 180, 16776089);
            break;
         case 1:
            this.drawTextBlock("\u6210\u529f\u5f00\u542f\u6b64\u89d2\u8272\u7684\u6240\u6709\u5fc5\u6740", 30, 60, 180, 16776089);
            break;
         case 2:
            // Appends the selected character's name to the success text.
            this.drawTextBlock(new StringBuffer().append("\u6210\u529f\u5f00\u542f").append(GameData.CHARACTER_NAMES[this.game.selectedCharacter]).toString(), 30, 60, 180, 16776089);
            break;
         case 3:
            this.drawTextBlock("\u6210\u529f\u5f00\u542f\u6240\u6709\u89d2\u8272", 30, 60, 180, 16776089);
            break;
         case 4:
            this.drawTextBlock(new StringBuffer().append(GameData.WEAPON_NAMES[this.player.characterId][(this.game.weaponPage + this.game.weaponCursor) % 4 + 1]).append("\u5df2\u83b7\u5f97").toString(), 30, 60, 180, 16776089);
            break;
         case 5:
            this.drawTextBlock("\u6210\u529f\u5f00\u542f\u6240\u6709\u89d2\u8272\u6b64\u661f\u7ea7\u4efb\u52a1", 30, 60, 180, 16776089);
            break;
         case 6:
            this.drawTextBlock("\u6210\u529f\u5f00\u542f\u6240\u6709\u89d2\u8272\u5269\u4f59\u6240\u6709\u4efb\u52a1", 30, 60, 180, 16776089);
            break;
         case 7:
            this.drawTextBlock("\u6b64\u4efb\u52a1\u5df2\u5b8c\u6210", 30, 60, 180, 16776089);
            break;
         default:
            break;
         }

         this.drawOkButton();
         break;
      default:
         break;
      }

   }

   public void drawTipScreen() {
      // Loading screen for exitAssets, with the tip GameData.tips[tipIndex] under a label.
      this.drawBackground();
      // Bar at y 240 showing game.counter out of exitAssets.length.
      this.drawProgressBar(240, this.game.counter * 100 / this.game.exitAssets.length);
      this.g.setColor(16776089);
      this.g.drawString("\u5434\u7528\u5c0f\u63d0\u793a:", 20, 60, 0);
      this.drawTextBlock(GameData.tips[this.tipIndex], 20, 84, 200, 16776089);
   }

   void drawProgressBar(int y, int percent) {
      // Fill bar from x 40 to 200 at row y: six rimImages[20] tiles 30 px apart are clipped to
      // percent * 160 / 100 px, so 50 percent shows the first 80 px. percent is expected in 0 to
      // 100.
      int x = 40;
      this.g.setClip(x, y + 2, percent * 160 / 100, 6);

      for(int i = 0; i < 6; ++i) {
         this.painter.drawImage(this.rimImages[20], x + i * 30, y + 2, 0, 20);
      }

      // The clip is opened again before the two rimImages[21] frame pieces, so the frame is never
      // cut by the fill width.
      this.g.setClip(0, 0, 240, 320);
      this.painter.drawImage(this.rimImages[21], 120, y, 0, 24);
      this.painter.drawImage(this.rimImages[21], 120, y - 9, 3, 20);
   }

   public void drawSoundPrompt() {
      // Yes-or-no question with both soft-key buttons.
      this.drawBackground();
      this.g.setColor(16776089);
      this.g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", 120, 160, 33);
      this.drawBackButton();
      this.drawOkButton();
   }

   void drawHighScores() {
      this.drawBackground();
      this.painter.drawImage(this.menuTextImages[44], 120, 55, 0, 17);
      this.drawFrame(80, 0, 0, 2);
      this.painter.drawImage(this.menuTextImages[38], 185, 115, 0, 36);
      this.painter.drawImage(this.menuTextImages[22], 80, 115, 0, 36);
      this.painter.drawImage(this.menuTextImages[37], 20, 114, 0, 36);

      // Five ranks, 30 px apart from y 129; the rank number sits at x 192 and the score is placed
      // near x 120.
      for(int i = 0; i < 5; ++i) {
         this.drawSmallDigit(i + 1, 192, 129 + i * 30);
         // Scores are split into digits by hand: 7 draws one glyph at 118; 57 draws 5 at 110 and 7
         // at 125; 305 draws 3, 0 and 5 at 104, 116 and 131.
         if(this.game.highScores[i] < 10) {
            this.drawSmallDigit(this.game.highScores[i], 118, 129 + i * 30);
         } else if(this.game.highScores[i] < 100) {
            this.drawSmallDigit(this.game.highScores[i] / 10, 110, 129 + i * 30);
            this.drawSmallDigit(this.game.highScores[i] % 10, 125, 129 + i * 30);
         } else {
            this.drawSmallDigit(this.game.highScores[i] / 100, 104, 129 + i * 30);
            this.drawSmallDigit(this.game.highScores[i] % 100 / 10, 116, 129 + i * 30);
            this.drawSmallDigit(this.game.highScores[i] % 10, 131, 129 + i * 30);
         }

         // highScoreOwners holds a character index; 27 + index * 2 is the same name image drawVs()
         // uses for that character.
         this.painter.drawImage(this.menuTextImages[27 + this.game.highScoreOwners[i] * 2], 36, 125 + i * 30, 0, 17);
      }

      this.drawOkButton();
   }

   void drawRecordMenu() {
      // Five entries: three image labels from menuTextImages[8] to [10], then menuTextImages[44],
      // then a text line, 30 px apart from y 100.
      this.drawBackground();
      // One description per entry, indexed by recordMenuIndex 0 to 4 and shown as a marquee under
      // the frame.
      String[] descriptions = new String[]{"\u67e5\u770b\u6e38\u620f\u7684\u5404\u79cd\u5e2e\u52a9\u4fe1\u606f", "\u8d2d\u4e70\u5404\u4e2a\u89d2\u8272\u7684\u6b66\u5668", "\u67e5\u770b\u60a8\u53d6\u5f97\u7684\u6700\u597d\u6210\u7ee9", "\u60a8\u6240\u4f7f\u7528\u5404\u4e2a\u89d2\u8272\u7684\u6392\u540d", "\u8d2d\u4e70\u65e0\u9650\u6012\u6c14\uff0b\u5168\u5fc5\u6740"};
      this.painter.drawImage(this.rimImages[10], 55, 40, 0, 20);
      this.painter.drawImage(this.menuTextImages[3], 90, 55, 0, 20);
      this.drawFrame(80, 0, 0, 2);

      for(int i = 0; i < 3; ++i) {
         this.painter.drawImage(this.menuTextImages[8 + i], 120, 100 + i * 30, 0, 17);
      }

      this.painter.drawImage(this.menuTextImages[44], 120, 190, 0, 17);
      // Switches the last entry's colour every two frames so it blinks.
      if(this.tick % 4 < 2) {
         this.g.setColor(16776089);
      } else {
         this.g.setColor(16711680);
      }

      this.g.drawString("\u8d2d\u4e70\u5fc5\u6740", 120, 220, 17);
      // Bracket round row recordMenuIndex, 30 px per row from y 98.
      this.drawPanelFrame(65, 98, this.game.recordMenuIndex * 30);
      // The marquee is clipped to x 10 to 230 so it slides in and out inside the frame.
      this.g.setClip(10, 0, 220, 320);
      this.drawScrollingText(descriptions[this.game.recordMenuIndex], 80, 5, 0, 260, 16777215, 255, 240);
      this.g.setClip(0, 0, 240, 320);
      this.drawBackButton();
      this.drawOkButton();
   }

   void drawPagedText() {
      // Shows GameData.infoPages[infoIndex] clipped to 220 by helpClipHeight at y 100, with a page
      // counter and two bobbing arrows.
      this.drawBackground();
      this.drawFrame(80, 0, 0, 2);
      this.g.setClip(10, 100, 220, this.helpClipHeight);
      this.drawTextBlock(GameData.infoPages[this.game.infoIndex], 10, 100, 220, 16776089);
      this.g.setClip(0, 0, 240, 320);
      this.g.setColor(16776089);
      // Page counter such as 2/5: infoIndex + 1 is added as an integer before the join.
      this.g.drawString(this.game.infoIndex + 1 + "/" + GameData.infoPages.length, 120, 315, 33);
      this.drawFrame(260, 9, 1, 7);
      // The two arrows move 1 px on alternate frames, in opposite directions.
      this.painter.drawImage(this.rimImages[4], 120, 75 - this.tick % 2, 0, 33);
      this.painter.drawImage(this.rimImages[4], 120, 274 + this.tick % 2, 3, 17);
      this.drawOkButton();
   }

   void drawConfirmBox(int y, int border, int height) {
      // Full-width band at y: a border strip above and below a filled body that is height +
      // FONT_HEIGHT tall, with the two soft-key labels on its lower edge. The body always starts
      // at y + 2, whatever border is. Example: y 120, border 2 and height 26 give strips at 120
      // and 148 + FONT_HEIGHT and the body from 122.
      this.painter.drawImage(this.rimImages[10], 0, y, 0, 36);
      this.g.setColor(16032864);
      this.g.fillRect(0, y, 240, border);
      this.g.fillRect(0, y + 2 + height + GameData.FONT_HEIGHT, 240, border);
      this.g.setColor(8388608);
      this.g.fillRect(0, y + 2, 240, height + GameData.FONT_HEIGHT);
      this.g.setColor(16776089);
      // Anchors 36 and 40 (BOTTOM|LEFT and BOTTOM|RIGHT) put the two labels at the band's lower
      // corners.
      this.g.drawString("\u786e\u5b9a", 5, y + 2 + height + GameData.FONT_HEIGHT, 36);
      this.g.drawString("\u8fd4\u56de", 235, y + 2 + height + GameData.FONT_HEIGHT, 40);
   }

   void drawWeaponBuy() {
      // Shop for one character's four weapons, two visible at a time. weaponPage scrolls the
      // window and wraps with % 4; weaponCursor, 0 or 1, picks the visible row. At most one
      // overlay follows: rankTip, then the payment choice, then the purchase result.
      this.drawBackground();
      this.painter.drawImage(this.menuTextImages[9], 120, 55, 0, 17);
      this.drawFrame(75, 0, 0, 2);
      this.painter.drawImage(this.rimImages[4], 120, 80 + this.tick % 2, 0, 17);
      // Clips g to the 110 px list area while the two rows draw.
      this.g.setClip(0, 95, 240, 110);

      for(int i = 0; i < 2; ++i) {
         // Row i shows slot (weaponPage + i) % 4. Icon index selectedCharacter * 5 + 2 + slot
         // skips icon selectedCharacter * 5 + 1, which drawCostumeSelect() uses for weapon 0.
         this.painter.drawImage(this.iconImages[this.game.selectedCharacter * 5 + 2 + (this.game.weaponPage + i) % 4], 20, 95 + i * 55, 0, 20);
         // Bit (index + 1) of weaponLevels marks an owned weapon, matching the 1-based WEAPON_NAMES
         // column.
         if((this.game.weaponLevels[this.game.selectedCharacter] >> (this.game.weaponPage + i) % 4 + 1 & 1) == 1) {
            // Owned weapons use one colour pair and unowned ones another; in each pair the row
            // under weaponCursor gets the first colour.
            if(this.game.weaponCursor == i) {
               this.g.setColor(65280);
            } else {
               this.g.setColor(3329330);
            }

            this.g.drawString(GameData.WEAPON_NAMES[this.game.selectedCharacter][(this.game.weaponPage + i) % 4 + 1], 165, 100 + i * 55, 17);
            this.g.drawString("\u5df2\u8d2d\u4e70", 165, 127 + i * 55, 17);
         } else {
            if(this.game.weaponCursor == i) {
               this.g.setColor(16776089);
            } else {
               this.g.setColor(10196789);
            }

            this.g.drawString(GameData.WEAPON_NAMES[this.game.selectedCharacter][(this.game.weaponPage + i) % 4 + 1], 165, 100 + i * 55, 17);
            this.painter.drawImage(this.rimImages[6], 130, 130 + i * 55, 0, 20);
            // Unowned rows show the price from weaponPrices[slot] after the rimImages[6] icon; +
            // "" turns the int into a String.
            this.g.drawString(GameData.weaponPrices[(this.game.weaponPage + i) % 4] + "", 150, 127 + i * 55, 0);
         }
      }

      // The selector blinks while browsing and holds still once weaponSelected is true.
      if(this.game.weaponSelected) {
         this.drawSelector(20, 95 + this.game.weaponCursor * 55, false);
      } else {
         this.drawSelector(20, 95 + this.game.weaponCursor * 55, true);
      }

      this.g.setClip(0, 0, 240, 320);
      this.painter.drawImage(this.rimImages[4], 120, 205 - this.tick % 2, 3, 17);
      this.drawFrame(210, 9, 1, 7);
      this.painter.drawImage(this.rimImages[4], 10 + this.tick % 2, 225, 6, 20);
      this.g.setClip(22, 0, 196, 320);
      // The marquee joins the weapon name (column slot + 1), its title (slot + 1) and its
      // description (slot).
      this.drawScrollingText(new StringBuffer().append(GameData.WEAPON_NAMES[this.game.selectedCharacter][(this.game.weaponPage + this.game.weaponCursor) % 4 + 1]).append(GameData.WEAPON_TITLES[(this.game.weaponPage + this.game.weaponCursor) % 4 + 1]).append(GameData.WEAPON_DESCRIPTIONS[(this.game.weaponPage + this.game.weaponCursor) % 4]).toString(), 140, 4, 10, 223, 16776089, 16776089, 240);
      this.g.setClip(0, 0, 240, 320);
      this.painter.drawImage(this.rimImages[4], 230 - this.tick % 2, 225, 5, 24);
      this.drawFrame(240, 9, 1, 7);
      this.drawCurrencyRow(40, 255, this.game.selectedCharacter);
      // Only one overlay is drawn; rankTip wins over any purchase dialog.
      if(this.game.rankTip) {
         this.drawConfirmBox(60, 2, 52);
         this.drawWrappedText("\u60a8\u7684\u58f0\u671b\u6bcf\u63d0\u9ad8\u4e00\u7ea7\u5c31\u53ef\u4ee5\u9009\u62e9\u4e00\u628a\u65b0\u7684\u6b66\u5668", 10, 62, 220, 16776089);
      } else if(this.game.weaponSelected) {
         // Before weaponConfirm, two payment choices are listed with the one at weaponOption
         // highlighted.
         if(!this.game.weaponConfirm) {
            this.drawConfirmBox(120, 2, 78);
            String[] options = new String[]{"1.\u5143\u5b9d\u8d2d\u4e70", "2.\u77ed\u4fe1\u8d2d\u4e70"};

            for(int i = 0; i < 2; ++i) {
               if(this.game.weaponOption == i) {
                  this.g.setColor(16776089);
               } else {
                  this.g.setColor(10196789);
               }

               this.g.drawString(options[i], 120, 125 + i * 26, 17);
            }
         } else {
            this.drawConfirmBox(120, 2, 26);
            this.g.setColor(16776089);
            // Checks in order: already owned, rank tier below slot + 1, money below the price, and
            // otherwise the buy question. Example: slot 2 needs getRankTier() of at least 3.
            if(this.game.ownsWeapon(this.game.selectedCharacter, (this.game.weaponPage + this.game.weaponCursor) % 4 + 1)) {
               this.g.drawString("\u6b64\u6b66\u5668\u5df2\u8d2d\u4e70", 120, 125, 17);
            } else if(this.game.getRankTier(this.game.selectedCharacter) < (this.game.weaponPage + this.game.weaponCursor) % 4 + 1) {
               this.g.drawString("\u4eba\u7269\u58f0\u671b\u4e0d\u8db3", 120, 125, 17);
            } else if(this.game.money < GameData.weaponPrices[(this.game.weaponPage + this.game.weaponCursor) % 4]) {
               this.g.drawString("\u6ca1\u6709\u8db3\u591f\u91d1\u94b1", 120, 125, 17);
            } else {
               this.g.drawString("\u662f\u5426\u8d2d\u4e70\u6b66\u5668", 120, 125, 17);
            }

            // A finished purchase draws a new band over the same spot, hiding the message above
            // it.
            if(this.game.weaponBought) {
               this.drawConfirmBox(120, 2, 26);
               this.g.setColor(16776089);
               this.g.drawString("\u8d2d\u4e70\u6210\u529f,\u6b66\u5668\u5df2\u88c5\u5907", 120, 125, 17);
            }
         }
      }

      this.drawBackButton();
      this.drawOkButton();
   }

   void drawPauseList() {
      // Four entries from menuTextImages[11] to [14], 30 px apart, with the bracket on
      // pauseListIndex.
      this.drawBackground();

      for(int i = 0; i < 4; ++i) {
         this.painter.drawImage(this.menuTextImages[11 + i], 120, 100 + i * 30, 0, 17);
      }

      this.drawPanelFrame(65, 98, this.game.pauseListIndex * 30);
      this.drawBackButton();
      this.drawOkButton();
   }

   void drawPauseDialog() {
      this.drawBackground();
      this.g.setColor(16776089);
      // In mission mode (gameMode 3) outside stageGroup 0 the pause screen lists the mission
      // goals; otherwise it shows a plain pause line.
      if(this.game.gameMode == 3 && this.game.stageGroup != 0) {
         // drawMissionStatus() draws the background again along with its own bottom key graphics.
         this.drawMissionStatus();
         // The retry question is drawn over the goal list while confirmRetry is set.
         if(this.game.confirmRetry) {
            this.drawConfirmBox(132, 2, 52);
            this.g.setColor(16776089);
            this.g.drawString("\u662f\u5426\u91cd\u65b0\u5f00\u59cb\u5f53\u524d\u4efb\u52a1", 120, 140, 17);
         }
      } else {
         this.g.drawString("\u6682    \u505c", 120, 154, 33);
         this.drawOkButton();
      }

   }

   void drawEnding() {
      // The character bio scrolls up from y 280 as stateTimer grows, over the art and overlay
      // sprites, and closing lines follow once creditsDone is set.
      this.drawBackground();
      this.g.setClip(5, 0, 230, 320);
      this.painter.drawImage(this.overImages[3], 120, 65, 0, 17);
      // Overlay sprites are clipped to a band from y 70 to 190.
      this.g.setClip(5, 70, 230, 120);
      this.drawOverlays();
      this.g.setClip(0, 0, 240, 320);
      this.painter.drawImage(this.shadowImage, 65, 205, 0, 36);
      int x = 40;
      int width = 160;
      int y = 280;
      this.g.setClip(0, 50, 240, 230);
      // The bio is drawn twice: first 2 px right and down in another colour as a shadow, then in
      // place. Both rise 1 px per stateTimer step.
      this.drawWrappedText(GameData.CHARACTER_BIOS[this.game.selectedCharacter], x + 2, y + 2 - this.stateTimer, width, 2298379);
      this.bioHeight = this.drawWrappedText(GameData.CHARACTER_BIOS[this.game.selectedCharacter], x, y - this.stateTimer, width, 16776089);
      this.g.setClip(0, 0, 240, 310);
      // The three closing lines sit 20 px apart and rise with chapterScroll; the clip set above
      // cuts them off at y 310.
      if(this.creditsDone) {
         this.screen.drawOutlinedString(GameData.CHARACTER_NAMES[this.player.characterId] + "\u7ae0\u5b8c\u6210", 120, 320 - this.chapterScroll, 17, 16777215, 255);
         this.screen.drawOutlinedString("\u8bf7\u9009\u62e9\u65b0\u7684", 120, 340 - this.chapterScroll, 17, 16777215, 255);
         this.screen.drawOutlinedString("\u82f1\u96c4\u8fdb\u884c\u6311\u6218", 120, 360 - this.chapterScroll, 17, 16777215, 255);
         // The continue prompt blinks only after the lines have risen 170 px.
         if(this.chapterScroll >= 170 && this.tick % 4 < 2) {
            this.screen.drawOutlinedString("\u8bf7\u6309\u786e\u8ba4\u952e\u7ee7\u7eed\u6e38\u620f", 120, 250, 33, 16777215, 255);
         }
      }

      this.g.setClip(0, 0, 240, 320);
   }

   /**
    * Each floatingSprites row gives x at [0], y at [1], and at [4] an index into spriteFrames,
    * whose value picks the overImages entry.
    */
   void drawOverlays() {
      for(int i = 0; i < this.game.floatingSprites.length; ++i) {
         this.painter.drawImage(this.overImages[this.game.spriteFrames[this.game.floatingSprites[i][4]]], this.game.floatingSprites[i][0], this.game.floatingSprites[i][1], 0, 20);
      }

   }

   void drawFlash() {
      // White screen with muzhiImage revealed through a square clip centred at (120, 160) that
      // grows 4 px per stateTimer step. Example: stateTimer 10 gives a 40 by 40 clip from (100,
      // 140).
      this.g.setColor(16777215);
      this.g.fillRect(0, 0, 240, 320);
      this.g.setClip(120 - this.stateTimer * 2, 160 - this.stateTimer * 2, this.stateTimer * 4, this.stateTimer * 4);
      this.painter.drawImage(this.muzhiImage, 120, 160, 0, 3);
   }

   private int digitCount(int value) {
      // Counts decimal digits by repeated division: 305 gives 3. Zero gives 0, which drawNumber()
      // draws as a single first glyph. Negative values count their digits too, since / truncates
      // toward zero.
      int count = 0;
      while(value != 0) {
         value /= 10;
         ++count;
      }

      return count;
   }

   private void drawNumber(int value, int digits, int x, int y, int digitWidth, int digitHeight) {
      // Draws value as digits glyphs cut from the digitImage strip, one per cell of digitWidth + 1
      // px. For each cell the leading digits are removed with %, g is clipped to the cell, and the
      // strip is shifted left by digitWidth * digit so only that glyph shows. Example: 305 with
      // width 6 draws 3 at x with the strip at x - 18, then 0 at x + 7 and 5 at x + 14.
      if(digits != 0) {
         for(int i = 0; i < digits; ++i) {
            value %= this.powerOf(10, digits - i);
            this.g.setClip(x + (digitWidth + 1) * i, y, digitWidth, digitHeight);
            // A single digit takes the second form; with i 0 both forms put the strip at x -
            // digitWidth * value, so the result is the same.
            if(digits - 1 != 0) {
               this.painter.drawImage(this.digitImage, 0 - digitWidth * (value / this.powerOf(10, digits - i - 1)) + x + (digitWidth + 1) * i, y, 0, 20);
            } else {
               this.painter.drawImage(this.digitImage, 0 - digitWidth * value + x + digitWidth * i, y, 0, 0);
            }
         }
      } else {
         // digits 0 comes from a value of 0: the strip is drawn unshifted, so its first glyph
         // shows.
         this.g.setClip(x, y, digitWidth, digitHeight);
         this.painter.drawImage(this.digitImage, 0 + x, y, 0, 0);
      }

      // The clip goes back to the full screen once the number is drawn.
      this.g.setClip(0, 0, 240, 320);
   }

   public int powerOf(int baseValue, int exponent) {
      // Integer power by repeated multiplication; exponent 0 or any negative exponent returns 1,
      // and results past the int range wrap like any int multiplication.
      int result = 1;
      if(exponent == 0) {
         return 1;
      }

      if(exponent >= 1) {
         for(int i = 0; i < exponent; ++i) {
            result *= baseValue;
         }

         return result;
      }

      return result;
   }

   void drawSkillTip() {
      // Asks about the new-skill lesson when rewardStep is 2 or 3, unless the rank-up notice is
      // showing.
      if(!this.game.rankUpNotice && (this.game.rewardStep == 2 || this.game.rewardStep == 3)) {
         this.drawConfirmBox(164, 2, 52);
         this.g.setColor(16776089);
         this.g.drawString("\u662f\u5426\u8fdb\u884c\u65b0\u6280\u80fd\u7684\u6559\u5b66\u4efb\u52a1", 120, 170, 17);
      }

   }

   void drawBountyScreen() {
      // Reward summary after a mission: money and experience earned, a message for stages that
      // open new content, the rank row, and at most one overlay.
      this.drawBackground();
      this.g.setColor(16776089);
      this.painter.drawImage(this.menuTextImages[25], 120, 50, 0, 17);
      // Style 2 adds the money icon before the number; style 1 leaves it out.
      this.drawLabeledValue("\u91d1\u94b1", this.game.pendingMoney, 30, 70, 2);
      this.drawLabeledValue("\u4fa0\u4e49", this.game.pendingExp, 30, 90, 1);
      this.g.setColor(16776089);
      // Stages 15, 25, 35, 45, 55 and 66 each have their own message; stage 25's sits 20 px lower
      // than the rest, and stage 66's is skipped once trainingUnlock is 2.
      switch(this.game.currentStage) {
      case 0:
      case 1:
      case 2:
         // Missions 0 to 2 share one message. It shows only when all three are done for the
         // current character and tutorialComplete is 1.
         if(this.game.stageClear[this.player.characterId][0] == 1 && this.game.stageClear[this.player.characterId][1] == 1 && this.game.stageClear[this.player.characterId][2] == 1 && this.game.tutorialComplete == 1) {
            this.g.drawString("\u5f00\u542f\u4e00\u661f\u60ac\u8d4f\u4efb\u52a1", 30, 110, 0);
         }
         break;
      case 15:
         this.drawTextBlock("\u5f00\u542f\u4e8c\u661f\u60ac\u8d4f\u4efb\u52a1\uff0c\u6dfb\u52a0\u65b0\u7684\u7d27\u6025\u60ac\u8d4f\u4efb\u52a1\u3002", 30, 110, 180, 16776089);
         break;
      case 25:
         this.drawTextBlock("\u5f00\u542f\u4e09\u661f\u60ac\u8d4f\u4efb\u52a1\uff0c\u6dfb\u52a0\u65b0\u7684\u7d27\u6025\u60ac\u8d4f\u4efb\u52a1\u3002", 30, 130, 180, 16776089);
         break;
      case 35:
         this.drawTextBlock("\u5f00\u542f\u56db\u661f\u60ac\u8d4f\u4efb\u52a1\uff0c\u6dfb\u52a0\u65b0\u7684\u7d27\u6025\u60ac\u8d4f\u4efb\u52a1\u3002", 30, 110, 180, 16776089);
         break;
      case 45:
         this.drawTextBlock("\u5f00\u542f\u4e94\u661f\u60ac\u8d4f\u4efb\u52a1\uff0c\u6dfb\u52a0\u65b0\u7684\u7d27\u6025\u60ac\u8d4f\u4efb\u52a1\u3002", 30, 110, 180, 16776089);
         break;
      case 55:
         this.drawTextBlock("\u5f00\u542f\u516d\u661f\u60ac\u8d4f\u4efb\u52a1\uff0c\u6dfb\u52a0\u65b0\u7684\u7d27\u6025\u60ac\u8d4f\u4efb\u52a1\u3002", 30, 110, 180, 16776089);
         break;
      case 66:
         if(this.game.trainingUnlock != 2) {
            this.drawTextBlock("\u5f00\u542f\u95ed\u5173\u4fee\u70bc\u7684\u8bbe\u7f6e\u9009\u9879\u3002", 30, 110, 180, 16776089);
         }
         break;
      default:
         break;
      }

      this.drawFrame(230, 0, 0, 2);
      this.drawCurrencyRow(40, 250, this.player.characterId);
      // Overlays in priority order: storyOffer, then rewardTip (both only when rewardStep is
      // neither 0 nor 1), then rankUpNotice.
      if(this.game.storyOffer && this.game.rewardStep != 0 && this.game.rewardStep != 1) {
         this.drawConfirmBox(60, 2, 95);
         this.drawWrappedText("\u60a8\u7684\u6b66\u827a\u5df2\u7ecf\u7565\u6709\u6240\u6210\uff0c\u8bf7\u53bb\u6881\u5c71\u4e89\u96c4\u6a21\u5f0f\u8bc1\u660e\u81ea\u5df1\u7684\u5b9e\u529b\u5427\uff01", 10, 62, 220, 16776089);
         this.g.setClip(0, 0, 240, 320);
      } else if(this.game.rewardTip && this.game.rewardStep != 0 && this.game.rewardStep != 1) {
         this.drawConfirmBox(60, 2, 110);
         this.drawWrappedText("\u60a8\u7684\u58f0\u671b\u5df2\u7ecf\u63d0\u5347,\u7ee7\u7eed\u63d0\u5347\u60a8\u7684\u58f0\u671b\u53ef\u5728\u6b66\u5668\u94fa\u4e2d\u8d2d\u4e70\u65b0\u7684\u6b66\u5668", 10, 62, 220, 16776089);
      } else if(this.game.rankUpNotice) {
         this.drawConfirmBox(140, 2, 82);
         int x = 10;
         int width = 220;
         int y = 142;
         int height = 52;
         this.g.setClip(x, y, width, height);
         // Same rising scroll as the character bio: it restarts once scrollY passes the row
         // index times FONT_HEIGHT plus the 52 px box.
         int lines = this.drawWrappedText(GameData.HINT_TEXTS[1], x, y + height - this.game.scrollY, width, 16776089);
         if(this.game.scrollY < lines * GameData.FONT_HEIGHT + height) {
            ++this.game.scrollY;
         } else {
            this.game.scrollY = 0;
         }

         this.g.setClip(0, 0, 240, 320);
         // The line under the notice blinks every two frames.
         if(this.tick % 4 < 2) {
            this.g.drawString("\u6309\u786e\u8ba4\u952e\u8fdb\u5165\u6b66\u5668\u94fa", 120, 202, 17);
         }

         this.drawBackButton();
      }

      this.drawBackButton();
      this.drawOkButton();
   }

   void drawLoseDialog() {
      // Picks one of two messages from stageClear for character 0's first three stages, whichever
      // character is in play.
      this.drawBackground();
      if(this.game.stageClear[0][0] == 1 && this.game.stageClear[0][1] == 1 && this.game.stageClear[0][2] == 1) {
         this.drawTextBlock("\u60a8\u9700\u8981\u53bb\u4efb\u52a1\u6a21\u5f0f\u7ee7\u7eed\u4fee\u70bc\uff0c\u5e76\u8d2d\u4e70\u66f4\u5f3a\u7684\u6b66\u5668.", 20, 60, 200, 16776089);
      } else {
         this.drawTextBlock("\u6e38\u620f\u5931\u8d25,\u662f\u5426\u7ee7\u7eed\u6311\u6218?", 20, 60, 200, 16776089);
      }

      this.drawBackButton();
      this.drawOkButton();
   }

   void drawSettings() {
      // Six rows 57 px apart from y 50, scrolled so the highlighted row stays on screen; the first
      // four have option labels 30 px below them, with the one matching game.options[row] marked.
      // The back button shows only for the last two rows.
      this.drawBackground();
      int scrollY;
      // Scroll offset by optionIndex: 0 and 1 give 0, 2 gives -60, 3 gives -120, and 4 and 5 both
      // give -180, so the last two rows share one view.
      if(this.game.optionIndex == 0) {
         scrollY = 0;
      } else if(this.game.optionIndex == 5) {
         scrollY = (-this.game.optionIndex + 2) * 60;
      } else {
         scrollY = (-this.game.optionIndex + 1) * 60;
      }

      this.g.setClip(0, 50, 240, 320);
      String[] labels = new String[]{"\u73a9\u5bb6\u80fd\u91cf", "\u73a9\u5bb6\u667a\u80fd", "\u7535\u8111\u80fd\u91cf", "\u7535\u8111\u667a\u80fd", "\u9009\u62e9\u4eba\u7269", "\u56de\u4e3b\u83dc\u5355"};
      // Rows 0 to 2 have three columns with an empty middle one, so each shows two labels at x 25
      // and 105; row 3 has four labels 40 px apart.
      String[][] options = new String[][]{{"\u6b63\u5e38", "", "\u65e0\u9650"}, {"\u624b\u52a8", "", "\u667a\u80fd"}, {"\u6b63\u5e38", "", "\u65e0\u9650"}, {"\u9759\u6b62", "\u667a\u80fd", "\u9632\u5fa1", "\u8df3\u8dc3"}};

      for(int row = 0; row < labels.length; ++row) {
         if(row == this.game.optionIndex) {
            this.g.setColor(16776415);
         } else {
            this.g.setColor(12363776);
         }

         this.g.drawString(labels[row], 25, 50 + row * 57 + scrollY, 20);
      }

      for(int row = 0; row < options.length; ++row) {
         for(int column = 0; column < options[row].length; ++column) {
            // Row 3 compares the column with its option value directly, and its selected label
            // blinks only while row 3 has focus.
            if(row == 3) {
               if(row == this.game.optionIndex) {
                  if(column == this.game.options[row]) {
                     if(this.tick % 4 < 2) {
                        this.g.setColor(16721446);
                     } else {
                        this.g.setColor(16777215);
                     }
                  } else {
                     this.g.setColor(16776415);
                  }
               } else if(column == this.game.options[row]) {
                  this.g.setColor(12976179);
               } else {
                  this.g.setColor(12363776);
               }
            } else if(row == this.game.optionIndex) {
               // For two-choice rows, column / 2 maps column 0 to option 0 and column 2 to option
               // 1; the empty column 1 also maps to 0 but draws nothing.
               if(column / 2 == this.game.options[row]) {
                  if(this.tick % 4 < 2) {
                     this.g.setColor(16777215);
                  } else {
                     this.g.setColor(16721446);
                  }
               } else {
                  this.g.setColor(16776415);
               }
            } else if(column / 2 == this.game.options[row]) {
               this.g.setColor(12976179);
            } else {
               this.g.setColor(12363776);
            }

            this.g.drawString(options[row][column], 25 + column * 40, 80 + row * 57 + scrollY, 20);
         }
      }

      this.g.setClip(0, 0, 240, 320);
      this.drawOkButton();
      if(this.game.optionIndex > 3) {
         this.drawBackButton();
      }

   }

   void drawCharacterInfo() {
      // Stats page for infoCharacter from game.records: a percentage of stats[1] over stats[0], a
      // time from stats[2], a count of up to three digits from stats[3], stats[1] again, and
      // experience with its rank image.
      this.drawBackground();
      this.painter.drawImage(this.rimImages[4], 15 - this.tick % 2, 63, 6, 20);
      this.painter.drawImage(this.rimImages[4], 107 + this.tick % 2, 63, 5, 24);
      // A character whose flag is not set shows iconImages[0] instead of its head.
      if(!this.game.isFlagSet(this.game.infoCharacter)) {
         this.painter.drawImage(this.iconImages[0], 30, 45, 0, 20);
      } else {
         this.painter.drawImage(this.headImages[this.game.infoCharacter], 30, 45, 0, 20);
      }

      this.painter.drawImage(this.menuTextImages[20], 120, 62, 0, 20);
      int[] stats = this.game.records[this.game.infoCharacter];
      this.g.setColor(16776089);
      // A stored stats[0] of 0 or less is overwritten with 10 in records itself, which
      // keeps the percentage division below from dividing by zero.
      if(stats[0] <= 0) {
         stats[0] = 10;
      }

      // Right-aligned so it ends at x 205, followed by glyph 10 of the small digit strip. Example:
      // stats[1] 7 and stats[0] 10 give 70.
      this.drawNumberText(stats[1] * 100 / stats[0], 205, 68, 24);
      this.drawSmallDigit(10, 205, 68);
      this.drawFrame(105, 0, 0, 2);
      this.painter.drawImage(this.menuTextImages[23], 20, 110, 0, 20);
      // 59940 seconds is 999 minutes; from that value on a text label replaces the time.
      if(stats[2] >= 59940) {
         this.g.drawString("\u62c7\u6307\u8fbe\u4eba", 130, 115, 20);
      } else {
         this.drawTime(stats[2], 130, 115);
      }

      this.painter.drawImage(this.menuTextImages[22], 20, 145, 0, 20);
      // Same hand-split digits as drawHighScores(), left-aligned from x 130 in 15 px steps.
      if(stats[3] < 10) {
         this.drawSmallDigit(stats[3], 130, 150);
      } else if(stats[3] < 100) {
         this.drawSmallDigit(stats[3] / 10, 130, 150);
         this.drawSmallDigit(stats[3] % 10, 145, 150);
      } else {
         this.drawSmallDigit(stats[3] / 100, 130, 150);
         this.drawSmallDigit(stats[3] % 100 / 10, 145, 150);
         this.drawSmallDigit(stats[3] % 10, 160, 150);
      }

      this.painter.drawImage(this.hitImages[16], 180, 140, 0, 20);
      this.painter.drawImage(this.menuTextImages[21], 20, 180, 0, 20);
      this.drawNumberText(stats[1], 130, 185, 20);
      this.painter.drawImage(this.menuTextImages[24], 20, 215, 0, 20);
      // Rank image 15 + getRankTier(), the same mapping drawCurrencyRow() uses.
      this.painter.drawImage(this.menuTextImages[15 + this.game.getRankTier(this.game.infoCharacter)], 75, 215, 0, 20);
      this.drawNumberText(this.game.experience[this.game.infoCharacter], 130, 220, 20);
      this.drawFrame(255, 9, 1, 7);
      this.drawOkButton();
   }

   /**
    * Minutes are drawn only from one minute up. offset moves the seconds right for minute counts
    * of two and of three digits.
    */
   void drawTime(int seconds, int x, int y) {
      int offset;
      if(seconds / 60 >= 100) {
         offset = 45;
      } else if(seconds / 60 >= 10) {
         offset = 30;
      } else {
         offset = 0;
      }

      if(seconds / 60 > 0) {
         this.drawNumberText(seconds / 60, x, y, 20);
         this.drawSmallDigit(11, x + 13 + offset, y - 3);
      }

      // Example: 125 seconds draws 2 at x, glyph 11 at x + 13, then 5 at x + 26; seconds under 10
      // are not padded to two digits.
      this.drawNumberText(seconds % 60, x + 26 + offset, y, 20);
      this.drawSmallDigit(11, x + 50 + offset, y - 3);
      this.drawSmallDigit(11, x + 57 + offset, y - 3);
   }

   private void drawPanelFrame(int x, int y, int offset) {
      // Four corners of a bracket 98 px wide: rimImages[3] at x and x + 98, 12 px apart
      // vertically, each with its own transform. offset moves the whole bracket down to the
      // selected row.
      this.painter.drawImage(this.rimImages[3], x, y + offset, 0, 20);
      this.painter.drawImage(this.rimImages[3], x, y + 12 + offset, 6, 20);
      this.painter.drawImage(this.rimImages[3], x + 98, y + offset, 2, 20);
      this.painter.drawImage(this.rimImages[3], x + 98, y + 12 + offset, 7, 20);
   }

   private void drawSelector(int x, int y, boolean blinking) {
      // A still selector always uses rimImages[11]; a blinking one switches between [11] and [12]
      // every two frames.
      if(!blinking) {
         this.painter.drawImage(this.rimImages[11], x, y, 0, 20);
      } else if(this.tick % 4 < 2) {
         this.painter.drawImage(this.rimImages[11], x, y, 0, 20);
      } else {
         this.painter.drawImage(this.rimImages[12], x, y, 0, 20);
      }

   }

   public void drawMainMenu() {
      // Eight image labels 25 px apart from y 50, a bracket on mainMenuIndex, a scrolling
      // description for it, and a notice band while lockedNotice is set.
      this.drawBackground();
      // Descriptions are indexed by mainMenuIndex, which must stay in 0 to 7.
      String[] descriptions = new String[]{"\u4e30\u5bcc\u591a\u5f69\u7684\u4efb\u52a1\u7b49\u60a8\u5b8c\u6210", "\u9010\u4e2a\u6311\u6218\u6881\u5c71\u5404\u4e2a\u597d\u6c49", "\u9009\u62e9\u4e00\u4f4d\u82f1\u96c4\u968f\u610f\u8fdb\u884c\u7ec3\u4e60", "\u7279\u522b\u670d\u52a1\uff0c\u6e38\u620f\u5e2e\u52a9\uff0c\u6b66\u5668\u8d2d\u4e70\uff0c\u89d2\u8272\u6392\u540d", "\u67e5\u770b\u6e38\u620f\u7684\u5404\u79cd\u5e2e\u52a9\u4fe1\u606f", "\u5bf9\u6e38\u620f\u97f3\u91cf\u5927\u5c0f\u8fdb\u884c\u8c03\u8282", "\u661f\u6d77\u5de5\u4f5c\u5ba4\u8bda\u610f\u6253\u9020\u7cbe\u54c1\u6e38\u620f", "\u79bb\u5f00\u6c34\u6d52\u4e16\u754c\uff0c\u6b22\u8fce\u518d\u6b21\u4f53\u9a8c"};

      for(int i = 0; i < 8; ++i) {
         this.painter.drawImage(this.menuTextImages[i], 120, 50 + i * 25, 0, 17);
      }

      this.drawPanelFrame(65, 48, this.game.mainMenuIndex * 25);
      this.g.setClip(10, 0, 220, 320);
      this.drawScrollingText(descriptions[this.game.mainMenuIndex], 80, 5, 0, 260, 16777215, 255, 240);
      this.g.setClip(0, 0, 240, 320);
      if(this.game.lockedNotice) {
         this.drawConfirmBox(150, 2, 26);
         this.g.setColor(16776089);
         this.g.drawString("\u5b8c\u6210\u4e00\u661f\u4efb\u52a1\u5f00\u542f", 120, 160, 17);
      }

      this.drawBackButton();
   }

   private void drawStars(int x, int y, int count, int imageIndex) {
      // Draws count copies of missionImages[imageIndex] 17 px apart, so row r of the stage list
      // shows r stars.
      for(int i = 0; i < count; ++i) {
         this.painter.drawImage(this.missionImages[imageIndex], x + i * 17, y, 0, 20);
      }

   }

   private void drawTaskName(int index, int x, int y) {
      // index 0 to 9 picks one of ten labels; anchor 17 (TOP|HCENTER) centres it on x.
      this.g.setColor(16776089);
      String[] names = new String[]{"\u4efb\u52a1\u4e00", "\u4efb\u52a1\u4e8c", "\u4efb\u52a1\u4e09", "\u4efb\u52a1\u56db", "\u4efb\u52a1\u4e94", "\u4efb\u52a1\u516d", "\u4efb\u52a1\u4e03", "\u4efb\u52a1\u516b", "\u4efb\u52a1\u4e5d", "\u7279\u6b8a\u4efb\u52a1"};
      this.g.drawString(names[index], x, y, 17);
   }

   private void drawFrame(int y, int lineOffset, int leftTransform, int rightTransform) {
      // Horizontal rule: rimImages[2] pieces at x 10, 71 and 135 plus one right-anchored at 230,
      // shifted down by lineOffset, with rimImages[3] end caps at x 7 and 233 whose transforms the
      // caller picks. Calls here pass either (0, 0, 2) or (9, 1, 7).
      this.painter.drawImage(this.rimImages[2], 10, y + lineOffset, 0, 20);
      this.painter.drawImage(this.rimImages[2], 71, y + lineOffset, 0, 20);
      this.painter.drawImage(this.rimImages[2], 135, y + lineOffset, 0, 20);
      this.painter.drawImage(this.rimImages[2], 230, y + lineOffset, 0, 24);
      this.painter.drawImage(this.rimImages[3], 7, y, leftTransform, 20);
      this.painter.drawImage(this.rimImages[3], 233, y, rightTransform, 24);
   }

   private void drawLabeledValue(String label, int value, int x, int y, int style) {
      // The value's x assumes 18 px per label character. Style 1 puts the number 5 px after the
      // label; any other style draws the rimImages[6] icon there and the number 20 px further on.
      this.g.setColor(16776089);
      this.g.drawString(label, x, y, 0);
      this.g.setColor(16711680);
      if(style != 1) {
         this.painter.drawImage(this.rimImages[6], x + label.length() * 18 + 5, y + 3, 0, 0);
         this.drawNumber(value, this.digitCount(value), x + label.length() * 18 + 25, y + 3, 6, 11);
      } else {
         this.drawNumber(value, this.digitCount(value), x + label.length() * 18 + 5, y + 3, 6, 11);
      }

   }

   private void drawSlider(int x, int y, int fill) {
      // Two rimImages[22] pieces make the frame, the second with transform 2 and 25 px on, and two
      // rimImages[23] tiles from x + 5 are clipped to fill px. The clip is left on the fill area
      // when the method returns.
      this.g.setClip(0, 0, 240, 320);
      this.painter.drawImage(this.rimImages[22], x, y, 0, 20);
      this.painter.drawImage(this.rimImages[22], x + 25, y, 2, 20);
      this.g.setClip(x + 5, y + 2, fill, 6);
      this.painter.drawImage(this.rimImages[23], x + 5, y + 2, 0, 20);
      this.painter.drawImage(this.rimImages[23], x + 35, y + 2, 0, 20);
   }

   private void drawCurrencyRow(int x, int y, int characterId) {
      // Money with its icon 30 px below the row, the rank image, a slider filled from
      // getRankProgress(), and the experience number, all for characterId.
      this.g.setColor(16711680);
      this.painter.drawImage(this.rimImages[6], x + 50, y + 30, 0, 20);
      this.drawNumber(this.game.money, this.digitCount(this.game.money), x + 75, y + 30, 6, 11);
      this.painter.drawImage(this.menuTextImages[15 + this.game.getRankTier(characterId)], x, y, 0, 20);
      this.drawSlider(x + 100, y + 5, this.game.getRankProgress(characterId));
      this.drawNumber(this.game.experience[characterId], this.digitCount(this.game.experience[characterId]), x + 52, y + 5, 6, 11);
   }

   private void drawTaskDetail(int starLevel) {
      // Mission details for currentStage: a star-level heading, a mission name between arrows,
      // completion status, pay, a description clipped to 65 px and offset by game.scrollX, and the
      // rewards.
      this.painter.drawImage(this.missionImages[starLevel + 2], 120, 50, 0, 17);
      this.painter.drawImage(this.rimImages[4], 80 - this.tick % 2, 70, 6, 17);
      // The name comes from game.stageOffset, while the status, text and rewards come from
      // currentStage.
      this.drawTaskName(this.game.stageOffset, 120, 70);
      this.painter.drawImage(this.rimImages[4], 160 + this.tick % 2, 70, 5, 17);
      this.drawFrame(90, 0, 0, 2);
      this.painter.drawImage(this.missionImages[11], 30, 110, 0, 20);
      if(this.game.stageClear[this.player.characterId][this.game.currentStage] == 1) {
         this.g.setColor(65280);
         this.g.drawString("\u5b8c\u6210", 20, 70, 0);
      } else {
         this.g.setColor(16711680);
         this.g.drawString("\u672a\u5b8c\u6210", 20, 70, 0);
      }

      // stageInfo row: [0] is drawn after the first label, [2] with the money icon and [1] without
      // it.
      this.drawLabeledValue("\u59d4\u6258\u91d1", GameData.stageInfo[this.game.currentStage][0], 110, 110, 0);
      int x = 20;
      int width = 220;
      int y = 135;
      this.g.setClip(x, y, width, 65);
      this.missionTextHeight = this.drawTextBlock(GameData.MISSION_TEXTS[this.game.currentStage], x, y - this.game.scrollX, width, 16776089);
      this.g.setClip(0, 0, 240, 320);
      this.drawLabeledValue("\u4efb\u52a1\u5956\u52b1", GameData.stageInfo[this.game.currentStage][2], 15, 210, 2);
      this.drawLabeledValue("\u4fa0\u4e49", GameData.stageInfo[this.game.currentStage][1], 145, 210, 1);
      this.drawFrame(240, 9, 1, 7);
      this.drawCurrencyRow(40, 260, this.player.characterId);
      // Scroll arrows appear when the description's estimated height is above 50 px.
      if(this.missionTextHeight > 50) {
         this.painter.drawImage(this.rimImages[4], 119, 234 + this.tick % 2, 0, 24);
         this.painter.drawImage(this.rimImages[4], 121, 234 + (this.tick + 1) % 2, 3, 20);
      }

   }

   public void drawTaskScreen() {
      this.drawBackground();
      // Passes stageGroup as the star level, so missionImages[stageGroup + 2] titles the page.
      this.drawTaskDetail(this.game.stageGroup);
      this.drawBackButton();
      this.drawOkButton();
   }

   public void drawStageSelect() {
      // Star-level list: rows 0 and 7 have their own icons, rows 1 to 6 show that many stars, and
      // every row has its title image on the right. A cursor marks stageGroup, and help or locked
      // notices may cover the list.
      this.drawBackground();

      for(int row = 0; row < 8; ++row) {
         if(row == 0) {
            // Row 0 counts as done by stageClear entry 5 for the player's character.
            if(this.game.stageClear[this.player.characterId][5] == 1) {
               this.painter.drawImage(this.missionImages[14], 40, 80, 0, 20);
            } else {
               this.painter.drawImage(this.missionImages[10], 40, 80, 0, 20);
            }
         } else if(row == 7) {
            // Row 7 switches its icon every frame (tick % 2).
            if(this.tick % 2 < 1) {
               this.painter.drawImage(this.missionImages[13], 40, 215, 0, 20);
            } else {
               this.painter.drawImage(this.missionImages[1], 40, 215, 0, 20);
            }
         } else if(this.game.stageClear[this.player.characterId][15 + (row - 1) * 10] == 1) {
            this.drawStars(40, 80 + row * 20, row, 12);
         } else {
            this.drawStars(40, 80 + row * 20, row, 0);
         }

         this.painter.drawImage(this.missionImages[row + 2], 160, 78 + row * 20, 0, 20);
      }

      this.painter.drawImage(this.menuTextImages[3], 120, 250, 0, 17);
      // stageGroup 8 stands for the entry below the star rows, at y 253.
      if(this.game.stageGroup != 8) {
         this.painter.drawImage(this.rimImages[4], 23 - this.tick % 2, 80 + this.game.stageGroup * 20, 5, 20);
      } else {
         this.painter.drawImage(this.rimImages[4], 60 - this.tick % 2, 253, 5, 20);
      }

      // storyProgress 0 shows the help text over the list, scrolled by game.scrollY inside a 104
      // px clip.
      if(this.game.storyProgress == 0) {
         this.drawConfirmBox(118, 2, 134);
         this.painter.drawImage(this.rimImages[4], 120, 134 - this.tick % 2, 0, 33);
         int x = 10;
         int width = 220;
         int y = 135;
         this.g.setClip(x, y, width, 104);
         this.starHelpHeight = this.drawWrappedText(GameData.HINT_TEXTS[0], x, y - this.game.scrollY, width, 16776089);
         this.g.setClip(0, 0, 240, 320);
         this.painter.drawImage(this.rimImages[4], 120, 238 + this.tick % 2, 3, 17);
      } else if(this.game.lockedGroupNotice) {
         if(this.game.stageGroup == 7) {
            this.drawConfirmBox(150, 2, 26);
            this.g.setColor(16776089);
            this.g.drawString("\u5f00\u542f\u6240\u6709\u89d2\u8272\u6b64\u661f\u7ea7\u4efb\u52a1", 20, 160, 0);
         } else if(this.game.stageGroup != 8) {
            this.drawConfirmBox(60, 2, 80);
            String[] options = new String[]{"\uff11.\u5f00\u542f\u6240\u6709\u89d2\u8272\u6b64\u661f\u7ea7\u4efb\u52a1", "\uff12.\u5f00\u542f\u6240\u6709\u89d2\u8272\u7684\u5168\u90e8\u4efb\u52a1"};

            for(int i = 0; i < 2; ++i) {
               if(i == this.game.unlockOption) {
                  this.g.setColor(16776089);
               } else {
                  this.g.setColor(10196789);
               }

               this.g.drawString(options[i], 5, 65 + i * 26, 0);
               if(i == 1) {
                  // The tag for option 2 goes on the line below it (y 117), starting after the
                  // width of its number prefix as measured with the canvas font.
                  this.g.drawString("(\u63a8\u8350)", 5 + this.font.stringWidth("\uff12."), 117, 0);
               }
            }
         } else {
            this.drawConfirmBox(150, 2, 26);
            this.g.setColor(16776089);
            this.g.drawString("\u5b8c\u6210\u4e00\u661f\u4efb\u52a1\u5f00\u542f", 120, 160, 17);
         }
      }

      this.drawBackButton();
      this.drawOkButton();
   }

   void drawMissionFailed() {
      // Each goal gets a row 20 px apart from y 60 whose colour and mark come from goalColor():
      // 65280 selects missionImages[21] and anything else [22]. A row for winning the fight
      // follows the goals, and a skip or retry question sits below.
      this.drawBackground();

      for(int i = 0; i < this.game.goalTypes.length; ++i) {
         this.g.setColor(this.game.goalColor(this.game.goalTypes[i], this.game.goalTargets[i]));
         this.g.drawString(this.hintText, 30, i * 20 + 60, 0);
         if(this.game.goalColor(this.game.goalTypes[i], this.game.goalTargets[i]) == 65280) {
            this.painter.drawImage(this.missionImages[21], 10, i * 20 + 60, 0, 20);
         } else {
            this.painter.drawImage(this.missionImages[22], 10, i * 20 + 60, 0, 20);
         }

         // This win row is drawn inside the goal loop, once per goal at the same place; with no
         // goals it is not drawn.
         if(this.game.playerWon) {
            this.g.setColor(65280);
            this.painter.drawImage(this.missionImages[21], 10, this.game.goalTypes.length * 20 + 60, 0, 20);
         } else {
            if(this.tick % 4 < 2) {
               this.g.setColor(16776089);
            } else {
               this.g.setColor(16711680);
            }

            this.painter.drawImage(this.missionImages[22], 10, this.game.goalTypes.length * 20 + 60, 0, 20);
         }

         this.g.drawString("\u6218\u80dc\u5bf9\u624b", 30, this.game.goalTypes.length * 20 + 60, 20);
      }

      // retryOffer shows the skip question band; otherwise the failure text and retry question sit
      // at y 190 and 210.
      if(this.game.retryOffer) {
         this.drawConfirmBox(94, 2, 26);
         this.g.setColor(16776089);
         this.g.drawString("\u662f\u5426\u76f4\u63a5\u901a\u8fc7\u4efb\u52a1", 120, 96, 17);
      } else {
         this.g.setColor(16776089);
         this.g.drawString("\u4efb\u52a1\u5931\u8d25", 120, 190, 17);
         this.g.drawString("\u662f\u5426\u91cd\u65b0\u6311\u6218\uff1f", 120, 210, 17);
      }

      this.drawBackButton();
      this.drawOkButton();
   }

   public void drawIntro() {
      // A scrolling backdrop, artwork that steps with introFrame, a sliding logo, edge borders,
      // and black bars that open from the middle as stateTimer grows.
      this.g.setColor(16777215);
      this.g.fillRect(0, 0, 240, 320);
      // Two backdrop copies 240 px apart, offset by backgroundX modulo the image width.
      this.painter.drawImage(this.introImages[1], -this.backgroundX % this.introImages[1].getWidth(), 50, 0, 20);
      this.painter.drawImage(this.introImages[1], 240 - this.backgroundX % this.introImages[1].getWidth(), 50, 0, 20);
      // logoX slides introImages[2] in from the right edge; the modulo uses introImages[1]'s
      // width.
      this.painter.drawImage(this.introImages[2], 240 - this.logoX % this.introImages[1].getWidth(), 208, 0, 20);
      // introFrame 1, 2 to 3, 4 to 5 and 6 to 7 show introImages[3], [4], [5] and [6] through
      // introFrame / 2 + 3; frames 8 to 12 add introImages[7] to [11] on the right; from 13 the
      // last pair stays.
      if(this.introFrame <= 7) {
         if(this.introFrame != 0) {
            this.painter.drawImage(this.introImages[this.introFrame / 2 + 3], 5, 94, 0, 20);
         }
      } else if(this.introFrame <= 12) {
         this.painter.drawImage(this.introImages[6], 5, 94, 0, 20);
         this.painter.drawImage(this.introImages[this.introFrame - 1], 162, 109, 0, 20);
      } else {
         this.painter.drawImage(this.introImages[6], 5, 94, 0, 20);
         this.painter.drawImage(this.introImages[11], 162, 109, 0, 20);
      }

      for(int i = 0; i < 2; ++i) {
         this.painter.drawImage(this.introImages[0], i * 120, 0, 3, 20);
         this.painter.drawImage(this.introImages[0], i * 120, 320, 0, 36);
      }

      this.g.setColor(0);
      // Each bar is 160 - stateTimer * 10 px tall, one from the top and one from the middle down,
      // so they open 10 px per step and vanish at stateTimer 16. Example: stateTimer 4 leaves the
      // middle 80 px, y 120 to 200, uncovered.
      this.g.fillRect(0, 0, 240, 160 - this.stateTimer * 10);
      this.g.fillRect(0, 160 + this.stateTimer * 10, 240, 160 - this.stateTimer * 10);
      // The skip prompt blinks every two frames.
      if(this.tick % 4 < 2) {
         this.screen.drawOutlinedString("\u6309\uff15\u952e\u8df3\u8fc7", 120, 310, 33, 16776089, 0);
      }

   }

   void drawTitle() {
      // Still form of the intro: a fixed logo offset of 80, the final artwork, introImages[12],
      // and one of three labels chosen by menuIndex 0 to 2 between arrows that bob 1 px.
      this.g.setColor(16777215);
      this.g.fillRect(0, 0, 240, 320);
      this.painter.drawImage(this.introImages[1], -this.backgroundX % this.introImages[1].getWidth(), 50, 0, 20);
      this.painter.drawImage(this.introImages[1], 240 - this.backgroundX % this.introImages[1].getWidth(), 50, 0, 20);
      this.painter.drawImage(this.introImages[2], 240 - 80 % this.introImages[1].getWidth(), 208, 0, 20);
      this.painter.drawImage(this.introImages[6], 5, 94, 0, 20);
      this.painter.drawImage(this.introImages[11], 162, 109, 0, 20);
      this.painter.drawImage(this.introImages[12], 15, 185, 0, 20);

      for(int i = 0; i < 2; ++i) {
         this.painter.drawImage(this.introImages[0], i * 120, 0, 3, 20);
         this.painter.drawImage(this.introImages[0], i * 120, 320, 0, 36);
      }

      String[] options = new String[]{"\u7cbe\u5f69\u63a8\u8350", "\u8fdb\u5165\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
      this.screen.drawOutlinedString(options[this.game.menuIndex], 120, 310, 33, 16776089, 0);
      this.painter.drawImage(this.rimImages[4], 80 - this.tick % 2, 308, 6, 33);
      this.painter.drawImage(this.rimImages[4], 160 + this.tick % 2, 308, 5, 33);
   }

   public void drawCharacterSelect() {
      // Five portraits round a centre frame, a selector on selectedCharacter, names at the top, a
      // scrolling bio box, and optional purchase and story notices.
      this.drawBackground();
      // The centre shows a placeholder until characterChosen, then the selected head.
      if(!this.game.characterChosen) {
         this.painter.drawImage(this.rimImages[9], 97, 125, 0, 20);
      } else {
         this.painter.drawImage(this.headImages[this.game.selectedCharacter], 92, 122, 0, 20);
      }

      this.painter.drawImage(this.rimImages[12], 92, 122, 0, 20);
      this.painter.drawImage(this.rimImages[8], 51, 77, 0, 20);

      for(int i = 0; i < 5; ++i) {
         int x;
         int y;
         // Fixed portrait positions for characters 0 to 4: top, left, lower left, lower right and
         // right.
         switch(i) {
         case 0:
            x = 92;
            y = 61;
            break;
         case 1:
            x = 30;
            y = 103;
            break;
         case 2:
            x = 45;
            y = 172;
            break;
         case 3:
            x = 139;
            y = 172;
            break;
         case 4:
            x = 153;
            y = 103;
            break;
         default:
            x = 0;
            y = 0;
            break;
         }

         this.painter.drawImage(this.rimImages[9], x + 5, y + 3, 0, 20);
         this.painter.drawImage(this.rimImages[12], x, y, 0, 20);
         // A slot's head is left out only when the character is flagged, chosen and selected,
         // because that head is drawn in the centre instead.
         if(!this.game.isFlagSet(i)) {
            this.painter.drawImage(this.headImages[i], x, y, 0, 20);
         } else if(!this.game.characterChosen) {
            this.painter.drawImage(this.headImages[i], x, y, 0, 20);
         } else if(i != this.game.selectedCharacter) {
            this.painter.drawImage(this.headImages[i], x, y, 0, 20);
         }

         // The selector blinks while choosing and holds still once characterChosen is true.
         if(this.game.selectedCharacter == i) {
            if(this.game.characterChosen) {
               this.drawSelector(x, y, false);
            } else {
               this.drawSelector(x, y, true);
            }
         }
      }

      // Two name images per character: 26 + 2n on the left and 27 + 2n on the right.
      this.painter.drawImage(this.menuTextImages[26 + this.game.selectedCharacter * 2], 30, 45, 0, 20);
      this.painter.drawImage(this.menuTextImages[27 + this.game.selectedCharacter * 2], 150, 45, 0, 20);
      this.drawFrame(220, 9, 1, 7);
      int x = 20;
      int width = 200;
      int y = 236;
      int height = 40;
      // The bio enters at the bottom of the 40 px box and rises 1 px per frame. It restarts once
      // characterScroll passes the returned row index times FONT_HEIGHT plus the box height.
      this.g.setClip(x, y, width, height);
      // Both branches share characterScroll, so changing the selection does not restart the
      // scroll.
      if(this.game.isFlagSet(this.game.selectedCharacter)) {
         int lines = this.drawWrappedText(GameData.CHARACTER_BIOS[this.game.selectedCharacter], x, y + height - this.game.characterScroll, width, 16776089);
         if(this.game.characterScroll < lines * GameData.FONT_HEIGHT + height) {
            ++this.game.characterScroll;
         } else {
            this.game.characterScroll = 0;
         }
      } else {
         int lines = this.drawWrappedText("\u6b64\u4eba\u7269\u672a\u5f00\u542f.", x, y + height - this.game.characterScroll, width, 16776089);
         if(this.game.characterScroll < lines * GameData.FONT_HEIGHT + height) {
            ++this.game.characterScroll;
         } else {
            this.game.characterScroll = 0;
         }
      }

      this.g.setClip(0, 0, 240, 320);
      // Two purchase options, with the one at buyOption highlighted.
      if(this.game.buyCharacterPrompt) {
         this.drawConfirmBox(94, 2, 78);
         String[] options = new String[]{"\uff11.\u5f00\u542f\u8be5\u4eba\u7269", "\uff12.\u5f00\u542f\u6240\u6709\u4eba\u7269(\u63a8\u8350)"};

         for(int i = 0; i < 2; ++i) {
            if(this.game.buyOption == i) {
               this.g.setColor(16776089);
            } else {
               this.g.setColor(10196789);
            }

            this.g.drawString(options[i], 20, 100 + i * 26, 0);
         }
      }

      if(this.game.showStoryIntro) {
         this.drawConfirmBox(44, 2, 135);
         this.g.setColor(16776089);
         this.drawTextBlock("\u5728\u672c\u6a21\u5f0f\u4e0b\u60a8\u53ea\u6709\u6bcf\u5c40\u6740\u6b7b\u5bf9\u624b\u624d\u80fd\u83b7\u5f97\u80dc\u5229,\u5982\u679c\u60a8\u5931\u8d25\u4e86\u4e0d\u59a8\u8bd5\u8bd5\u5347\u7ea7\u60a8\u7684\u6b66\u5668\u518d\u6765\u6311\u6218!", 20, 50, 200, 16776089);
      }

      this.drawBackButton();
      this.drawOkButton();
   }

   void drawCostumeSelect() {
      // Costume and weapon picker for selectedCharacter: two costume heads on top, five weapon
      // icons in two rows, and one label at y 255. levelSelected moves focus from costume to
      // weapon, which decides which selector blinks and which label shows.
      this.drawBackground();

      for(int i = 0; i < 2; ++i) {
         // Costume i uses head index selectedCharacter + 5 * i; a locked costume draws
         // iconImages[0] at x 138, the second slot's place.
         if(this.game.hasCostumeFlag(this.game.selectedCharacter, i)) {
            this.painter.drawImage(this.headImages[this.game.selectedCharacter + 5 * i], 43 + i * 95, 49, 0, 20);
         } else {
            this.painter.drawImage(this.iconImages[0], 138, 49, 0, 20);
         }
      }

      this.g.setColor(16711680);
      if(this.game.hasCostumeFlag(this.game.selectedCharacter, this.game.costumeIndex)) {
         if(!this.game.levelSelected) {
            this.g.drawString("\u597d\u6c49\u9020\u578b" + (this.game.costumeIndex + 1), 120, 255, 17);
         }
      } else if(!this.game.levelSelected) {
         this.g.drawString("\u9020\u578b\u672a\u5f00\u542f", 120, 255, 17);
      }

      this.drawFrame(106, 9, 1, 7);
      // Weapon 0 is always shown, from icon selectedCharacter * 5 + 1.
      this.painter.drawImage(this.iconImages[this.game.selectedCharacter * 5 + 1], 18, 126, 0, 20);

      for(int i = 1; i < 5; ++i) {
         // Weapons 1 and 2 sit on the upper row at x 91 and 164, weapons 3 and 4 on the lower row
         // at x 53 and 126; any not owned shows iconImages[0].
         if(i < 3) {
            if(this.game.ownsWeapon(this.game.selectedCharacter, i)) {
               this.painter.drawImage(this.iconImages[this.game.selectedCharacter * 5 + 1 + i], 18 + i * 73, 126, 0, 20);
            } else {
               this.painter.drawImage(this.iconImages[0], 18 + i * 73, 126, 0, 20);
            }
         } else if(this.game.ownsWeapon(this.game.selectedCharacter, i)) {
            this.painter.drawImage(this.iconImages[this.game.selectedCharacter * 5 + 1 + i], 53 + (i - 3) * 73, 188, 0, 20);
         } else {
            this.painter.drawImage(this.iconImages[0], 53 + (i - 3) * 73, 188, 0, 20);
         }
      }

      // With focus on the weapon, an owned one shows its name and title as a marquee and an
      // unowned one a fixed line.
      if(this.game.ownsWeapon(this.game.selectedCharacter, this.game.weaponLevel)) {
         if(this.game.levelSelected) {
            this.g.setClip(10, 255, 220, GameData.FONT_HEIGHT);
            this.drawScrollingText(GameData.WEAPON_NAMES[this.game.selectedCharacter][this.game.weaponLevel] + GameData.WEAPON_TITLES[this.game.weaponLevel], 140, 4, 10, 255, 16777215, 255, 240);
            this.g.setClip(0, 0, 240, 320);
         }
      } else if(this.game.levelSelected) {
         this.g.drawString("\u6b66\u5668\u672a\u83b7\u5f97", 120, 255, 17);
      }

      // The focused selector blinks and the other holds still; the weapon selector's position
      // follows the same two-row layout as the icons.
      if(!this.game.levelSelected) {
         this.drawSelector(43 + this.game.costumeIndex * 95, 49, true);
         if(this.game.weaponLevel < 3) {
            this.drawSelector(18 + this.game.weaponLevel * 73, 126, false);
         } else {
            this.drawSelector(53 + (this.game.weaponLevel - 3) * 73, 188, false);
         }
      } else {
         this.drawSelector(43 + this.game.costumeIndex * 95, 49, false);
         if(this.game.weaponLevel < 3) {
            this.drawSelector(18 + this.game.weaponLevel * 73, 126, true);
         } else {
            this.drawSelector(53 + (this.game.weaponLevel - 3) * 73, 188, true);
         }
      }

      this.drawFrame(238, 9, 1, 7);
      this.drawBackButton();
      this.drawOkButton();
   }

   void drawBackground() {
      // Draws every row of GameData.BACKGROUND_TILES: [0] is the rimImages index, and [3], [1] and
      // [2] are passed after the image size to drawBackgroundRegion().
      for(int i = 0; i < GameData.BACKGROUND_TILES.length; ++i) {
         this.painter.drawBackgroundRegion(this.rimImages[GameData.BACKGROUND_TILES[i][0]], 0, 0, this.rimImages[GameData.BACKGROUND_TILES[i][0]].getWidth(), this.rimImages[GameData.BACKGROUND_TILES[i][0]].getHeight(), GameData.BACKGROUND_TILES[i][3], GameData.BACKGROUND_TILES[i][1], GameData.BACKGROUND_TILES[i][2]);
      }

   }

   void drawBackgroundTail() {
      // Same as drawBackground() but starting from row 30, so the first 30 rows are left out.
      for(int i = 30; i < GameData.BACKGROUND_TILES.length; ++i) {
         this.painter.drawBackgroundRegion(this.rimImages[GameData.BACKGROUND_TILES[i][0]], 0, 0, this.rimImages[GameData.BACKGROUND_TILES[i][0]].getWidth(), this.rimImages[GameData.BACKGROUND_TILES[i][0]].getHeight(), GameData.BACKGROUND_TILES[i][3], GameData.BACKGROUND_TILES[i][1], GameData.BACKGROUND_TILES[i][2]);
      }

   }

   void drawBackButton() {
      // Back key graphic in the lower-left corner: rimImages[0], then the rimImages[13] label 10
      // px in.
      this.painter.drawImage(this.rimImages[0], 7, 310, 0, 36);
      this.painter.drawImage(this.rimImages[13], 17, 307, 0, 36);
   }

   void drawOkButton() {
      // OK key graphic in the lower-right corner, mirroring drawBackButton() with rimImages[14].
      this.painter.drawImage(this.rimImages[0], 233, 310, 0, 40);
      this.painter.drawImage(this.rimImages[14], 223, 307, 0, 40);
   }

   void drawStageStart() {
      // Slides the two heads in from opposite edges while game.counter is below 7, moving each 40
      // px per frame, and whites the screen at counter 7.
      this.drawBackground();
      int timer = this.game.counter;
      int step = 40;
      if(timer < 7) {
         // While counter is 0 to 2 the positions restart every frame, so the slide really begins
         // at counter 3. With one paint per counter value the opponent and player heads sit at 40
         // and 200 for counters 0 to 2, then 80/160, 120/120, 160/80 and 200/40 at counters 3 to
         // 6.
         if(timer <= 2) {
            this.opponentHeadX = 0;
            this.playerHeadX = 240;
         }

         this.opponentHeadX += step;
         this.playerHeadX -= step;
      }

      // Head index costume * 5 + characterId; the opponent's copy uses transform 2.
      this.painter.drawImage(this.headImages[this.player.costume * 5 + this.player.characterId], this.playerHeadX, 160, 0, 3);
      this.painter.drawImage(this.headImages[this.opponent.costume * 5 + this.opponent.characterId], this.opponentHeadX, 160, 2, 3);
      // One white frame at counter 7 covers the heads.
      if(this.game.counter == 7) {
         this.fillScreen(16777215);
      }

   }

   void drawVs() {
      // The heads stay where drawStageStart() left them, with names below each, the battle loading
      // bar, and in mission mode the goal-set banner.
      this.drawBackground();
      this.painter.drawImage(this.vsImage, 120, 160, 0, 3);
      this.painter.drawImage(this.headImages[this.player.costume * 5 + this.player.characterId], this.playerHeadX, 160, 0, 3);
      this.painter.drawImage(this.headImages[this.opponent.costume * 5 + this.opponent.characterId], this.opponentHeadX, 160, 2, 3);
      this.g.setColor(16776089);
      this.painter.drawImage(this.menuTextImages[27 + this.player.characterId * 2], this.playerHeadX + 2, 200, 0, 17);
      this.painter.drawImage(this.menuTextImages[27 + this.opponent.characterId * 2], this.opponentHeadX + 2, 200, 0, 17);
      // Loading bar for battleAssets.
      this.drawProgressBar(240, this.game.counter * 100 / this.game.battleAssets.length);
      if(this.game.gameMode == 3) {
         this.painter.drawImage(this.missionImages[17 + this.game.goalSet], 120, 60, 0, 17);
      }

   }

   void drawBattle() {
      // Only the first true condition picks the backdrop: the charge cut-in, one white frame, the
      // special backdrop fill, a flashing fill in phase 3 once either fighter's hp is 0 or less
      // (nothing otherwise), or the stage map.
      if(this.game.chargeScreen) {
         this.drawChargeScreen();
      } else if(this.game.flashWhite) {
         this.fillScreen(16777215);
         // flashWhite is cleared here, so it shows for exactly one frame.
         this.game.flashWhite = false;
      } else if(this.game.specialBackdrop) {
         this.fillScreen(5514571);
      } else if(this.game.battlePhase == 3) {
         if(this.player.hp <= 0 || this.opponent.hp <= 0) {
            if(this.tick % 4 < 2) {
               this.screen.setColor(16777215);
            } else {
               this.screen.setColor(16711680);
            }

            this.screen.fillRect(0, 0, this.screen.width, this.screen.height);
         }
      } else {
         this.drawStageMap();
      }

      // A fighter with lifeState 0 covers the backdrop with a flat fill; shadows and fighters
      // still draw over it.
      if(this.player.lifeState == 0 || this.opponent.lifeState == 0) {
         this.fillScreen(11782380);
      }

      this.drawShadow(this.player);
      this.drawShadow(this.opponent);
      // During superFrame 9 to 13 the screen alternates two fills by parity and the attacking
      // fighter's super art is drawn with the other fighter's hitX and hitY.
      if(this.game.superFlash && this.game.superFrame >= 9 && this.game.superFrame < 14) {
         if(this.game.superFrame % 2 == 1) {
            this.g.setColor(16711680);
         } else {
            this.g.setColor(16777215);
         }

         this.g.fillRect(0, 0, 240, 320);
         if(this.player.superMove) {
            this.player.drawSuper(this.screen, this.opponent.hitX, this.opponent.hitY);
         } else if(this.opponent.superMove) {
            this.opponent.drawSuper(this.screen, this.player.hitX, this.player.hitY);
         }
      }

      if(this.game.blackout) {
         this.g.setColor(0);
         this.g.fillRect(0, 0, 240, 320);
      }

      this.drawSpecialEffect(this.player);
      this.drawSpecialEffect(this.opponent);
      this.drawWeaponSkillAura(this.player);
      this.drawWeaponSkillAura(this.opponent);
      // The fighter drawn second ends up on top: with player.drawnOnTop true the player is drawn
      // first and the opponent over it.
      if(this.player.drawnOnTop) {
         this.player.draw(this.screen);
         this.opponent.draw(this.screen);
      } else {
         this.opponent.draw(this.screen);
         this.player.draw(this.screen);
      }

      this.player.drawEffects(this.screen);
      this.opponent.drawEffects(this.screen);
      // hitFlash covers the fighters with a full-screen fill for that frame.
      if(this.game.hitFlash) {
         this.g.setColor(16711680);
         this.g.fillRect(0, 0, 240, 320);
      }

      // Frames 0 to 8 of a super flash black out the screen and draw the dust effect.
      if(this.game.superFlash && this.game.superFrame < 9) {
         this.g.setColor(0);
         this.g.fillRect(0, 0, 240, 320);
         this.drawDustEffect();
      }

      this.drawFlyers();
      // The counter shows from 2 hits; comboTimer is raised after drawing, so drawComboCounter()
      // sees 0 only on the first frame after it is set back to 0.
      if(this.player.combo > 1) {
         this.drawComboCounter(this.player, 0);
         ++this.player.comboTimer;
      }

      if(this.opponent.combo > 1) {
         this.drawComboCounter(this.opponent, 1);
         ++this.opponent.comboTimer;
      }

      if(this.game.gameMode == 2 && this.tick % 4 < 2) {
         this.screen.drawOutlinedString("\u81ea\u52a8\u6f14\u793a\uff0c\u6309\uff10\u952e\u7ed3\u675f", 120, 120, 33, 16777215, 255);
      }

      this.drawHud();
      // gameMode 4 banner: combo values 5, 10, 20, 30, 40 and 50 start a banner of tier 3 to 8.
      // comboTier stops the same threshold from starting it again while the combo stays there, and
      // a combo under 5 sets it back to 0.
      if(this.game.gameMode == 4) {
         if(this.player.combo >= 5) {
            if(this.player.combo == 5 && !this.comboBannerVisible && this.comboTier != 3) {
               this.comboBannerVisible = true;
               this.comboTier = 3;
               this.comboBannerTime = System.currentTimeMillis();
            } else if(this.player.combo == 10 && !this.comboBannerVisible && this.comboTier != 4) {
               this.comboBannerVisible = true;
               this.comboTier = 4;
               this.comboBannerTime = System.currentTimeMillis();
            } else if(this.player.combo == 20 && !this.comboBannerVisible && this.comboTier != 5) {
               this.comboBannerVisible = true;
               this.comboTier = 5;
               this.comboBannerTime = System.currentTimeMillis();
            } else if(this.player.combo == 30 && !this.comboBannerVisible && this.comboTier != 6) {
               this.comboBannerVisible = true;
               this.comboTier = 6;
               this.comboBannerTime = System.currentTimeMillis();
            } else if(this.player.combo == 40 && !this.comboBannerVisible && this.comboTier != 7) {
               this.comboBannerVisible = true;
               this.comboTier = 7;
               this.comboBannerTime = System.currentTimeMillis();
            } else if(this.player.combo == 50 && !this.comboBannerVisible && this.comboTier != 8) {
               this.comboBannerVisible = true;
               this.comboTier = 8;
               this.comboBannerTime = System.currentTimeMillis();
            }
         } else {
            this.comboTier = 0;
         }

         // The banner lasts 1000 ms and builds in 100 ms steps: tipImages[0] alone at x 128, then
         // at 83 with [1], then at 97 and finally 105 with [2] and the tier image. The tier is
         // capped at 5 because tipImages holds six entries.
         long elapsed = System.currentTimeMillis() - this.comboBannerTime;
         if(this.comboBannerVisible && elapsed < 1000L) {
            byte tier = this.comboTier > 5 ? 5 : this.comboTier;
            if(elapsed < 100L) {
               this.screen.drawImage(this.tipImages[0], 128, 138, 0, 6);
            } else if(elapsed < 200L) {
               this.screen.drawImage(this.tipImages[0], 83, 138, 0, 6);
               this.screen.drawImage(this.tipImages[1], 24, 147, 0, 6);
            } else if(elapsed < 300L) {
               this.screen.drawImage(this.tipImages[0], 97, 138, 0, 6);
               this.screen.drawImage(this.tipImages[2], 37, 155, 0, 6);
               this.screen.drawImage(this.tipImages[tier], 45, 155, 0, 6);
            } else if(elapsed < 400L) {
               this.screen.drawImage(this.tipImages[0], 105, 138, 0, 6);
               this.screen.drawImage(this.tipImages[2], 37, 155, 0, 6);
               this.screen.drawImage(this.tipImages[tier], 45, 155, 0, 6);
            } else {
               this.screen.drawImage(this.tipImages[0], 105, 138, 0, 6);
               this.screen.drawImage(this.tipImages[2], 37, 155, 0, 6);
               this.screen.drawImage(this.tipImages[tier], 45, 155, 0, 6);
            }
         } else {
            // Past 1000 ms, or with no banner, the visible flag is cleared so the next threshold
            // can start one.
            this.comboBannerVisible = false;
         }
      }

      int phaseTimer = this.game.phaseTimer;
      // In battlePhase 1, wordImages[2], [1] and [0] each show for 5 phaseTimer steps, sliding
      // down 2 px per step, and step 15 is a single full-screen fill.
      switch(this.game.battlePhase) {
      case 1:
         if(phaseTimer < 5) {
            this.screen.drawImage(this.wordImages[2], 120, 160 + 2 * phaseTimer, 0, 33);
         } else if(phaseTimer < 10) {
            this.screen.drawImage(this.wordImages[1], 120, 160 + 2 * (phaseTimer - 5), 0, 33);
         } else if(phaseTimer < 15) {
            this.screen.drawImage(this.wordImages[0], 120, 160 + 2 * (phaseTimer - 10), 0, 33);
         } else if(phaseTimer == 15) {
            this.screen.setColor(15595519);
            this.screen.fillRect(0, 0, this.screen.width, this.screen.height);
         }

         if(this.game.gameMode == 3) {
            this.drawScrollingText("\u6309\u5de6\u8f6f\u952e\u67e5\u770b\u4efb\u52a1", 80, 4, 0, 80, 16777215, 255, 240);
         }
         break;
      case 2:
         // In phase 2, gameMode 1 shows a settings hint marquee and, while pauseConfirm is set, a
         // notice band.
         if(this.game.gameMode == 1) {
            this.drawScrollingText("\u6309\u5de6\u8f6f\u952e\u8fdb\u5165\u8bbe\u7f6e\u83dc\u5355", 150, 4, 0, 100, 16777215, 255, 240);
            if(this.game.pauseConfirm) {
               this.drawConfirmBox(94, 2, 26);
               this.g.setColor(16776089);
               this.g.drawString("\u5b8c\u6210\u7d27\u6025\u60ac\u8d4f\u4efb\u52a1\u4e00\u5f00\u542f", 120, 100, 17);
               this.drawBackButton();
            }
         }

         if(this.game.gameMode == 3) {
            this.drawGoalNotice();
            // In missions the goal hint marquee shows only while timeLimit - timeLeft is 20 or
            // less.
            if(this.game.stageGroup != 0 && this.game.timeLimit - this.game.timeLeft <= 20) {
               this.drawScrollingText("\u6309\u5de6\u8f6f\u952e\u67e5\u770b\u4efb\u52a1", 80, 4, 0, 80, 16777215, 255, 240);
            }
         } else if(this.game.gameMode == 0 || this.game.gameMode == 4) {
            this.drawScrollingShadowed("\u6309\uff17\u3001\uff18\u3001\uff19\u4f7f\u7528\u5fc5\u6740", 80, 4, 0, 80, 16777215, 255, 240);
         }
         break;
      case 4:
         // Phase 4 in mission mode shows the success image only if every goal in goalSet is met
         // and the player won.
         if(this.game.gameMode == 3) {
            this.painter.drawImage(this.menuTextImages[40], 120, 160, 0, 10);
            if(this.game.allGoalsMet(this.game.goalSet) && this.game.playerWon) {
               this.painter.drawImage(this.menuTextImages[41], 120, 160, 0, 6);
            } else {
               this.painter.drawImage(this.menuTextImages[42], 120, 160, 0, 6);
            }
         } else if(this.game.playerWon) {
            this.painter.drawImage(this.menuTextImages[43], 120, 160, 0, 3);
         } else {
            this.painter.drawImage(this.menuTextImages[42], 120, 160, 0, 3);
         }
         break;
      case 7:
         // Phase 7 tutorial: each tutorialStep shows key icons and an instruction line; steps 4,
         // 8, 11, 13 and 16 point at a HUD area with drawHint() and add a continue prompt once
         // stateTimer reaches 30.
         switch(this.game.tutorialStep) {
         case 0:
            this.drawKeyIcon(4, 120, 160, 0);
            this.screen.drawOutlinedString("\u63094\u952e\u5411\u540e\u79fb\u52a8", 120, 180, 17, 16776089, 0);
            break;
         case 1:
            this.drawKeyIcon(6, 120, 160, 0);
            this.screen.drawOutlinedString("\u63096\u952e\u5411\u524d\u79fb\u52a8", 120, 180, 17, 16776089, 0);
            break;
         case 2:
            this.drawKeyIcon(4, 100, 160, 0);
            this.screen.drawImage(this.keyImages[10], 120, 159, 2, 33);
            this.drawKeyIcon(4, 140, 160, 0);
            this.screen.drawOutlinedString("\u53cc\u51fb4\u952e\u5411\u540e\u6025\u9000", 120, 180, 17, 16776089, 0);
            break;
         case 3:
            this.drawKeyIcon(6, 100, 160, 0);
            this.drawKeyIcon(10, 120, 159, 1);
            this.drawKeyIcon(6, 140, 160, 0);
            this.screen.drawOutlinedString("\u53cc\u51fb6\u952e\u5411\u524d\u6025\u8fdb", 120, 180, 17, 16776089, 0);
            break;
         case 4:
            this.drawHint(9, 8, 80, 7, 16711680, 150, "\u4eba\u7269\u7684\u4f53\u529b\u69fd\uff0c\u53d7\u5230\u5bf9\u624b\u653b\u51fb\u65f6\u4f53\u529b\u51cf\u5c11", 16776089, true, true);
            if(this.tick % 4 < 2 && this.stateTimer >= 30) {
               this.screen.drawOutlinedString("\u63095\u952e\u7ee7\u7eed", 120, 240, 17, 16776089, 0);
            }
            break;
         case 5:
            this.drawKeyIcon(5, 80, 160, 0);
            this.drawKeyIcon(10, 100, 159, 1);
            this.drawKeyIcon(5, 120, 160, 0);
            this.drawKeyIcon(10, 140, 159, 1);
            this.drawKeyIcon(5, 160, 160, 0);
            this.screen.drawOutlinedString("\u8fde\u7eed\u653b\u51fb3\u6b21\u4f7f\u7528\u4e09\u8fde\u51fb", 120, 180, 17, 16776089, 0);
            break;
         case 6:
            this.drawKeyIcon(1, 90, 160, 0);
            this.screen.drawOutlinedString(",", 105, 160, 33, 16776089, 0);
            this.drawKeyIcon(2, 120, 160, 0);
            this.screen.drawOutlinedString(",", 135, 160, 33, 16776089, 0);
            this.drawKeyIcon(3, 150, 160, 0);
            this.screen.drawOutlinedString("\u63091\u30012\u30013\u952e\u5411\u540e,\u5411\u4e0a,\u5411\u524d\u8df3\u8dc3", 120, 180, 17, 16776089, 0);
            break;
         case 7:
            this.drawKeyIcon(5, 120, 160, 0);
            this.screen.drawOutlinedString("\u8df3\u8dc3\u4e2d\u63095\u952e\u4f7f\u7528\u8df3\u8dc3\u653b\u51fb", 120, 180, 17, 16776089, 0);
            break;
         case 8:
            this.drawHint(64, 61, 52, 3, 16711680, 150, "\u9632\u5fa1\u5bf9\u624b\u653b\u51fb\u65f6,\u4f60\u7684\u9632\u5fa1\u69fd\u8010\u4e45\u4f1a\u51cf\u5c11", 16776089, true, true);
            if(this.tick % 4 < 2 && this.stateTimer >= 30) {
               this.screen.drawOutlinedString("\u63095\u952e\u7ee7\u7eed", 120, 240, 17, 16776089, 0);
            }
            break;
         case 9:
            // Drawn twice, 1 px apart, the first in colour 0 as a shadow.
            this.drawTextBlock("\u4f60\u63095\u952e\u653b\u51fb\u5bf9\u624b\u65f6\uff0c\u7b2c\u4e09\u51fb\u5982\u679c\u5bf9\u624b\u9632\u5fa1\uff0c\u4f60\u7684\u653b\u51fb\u5c06\u4f1a\u88ab\u5f39\u5f00", 21, 161, 200, 0);
            this.drawTextBlock("\u4f60\u63095\u952e\u653b\u51fb\u5bf9\u624b\u65f6\uff0c\u7b2c\u4e09\u51fb\u5982\u679c\u5bf9\u624b\u9632\u5fa1\uff0c\u4f60\u7684\u653b\u51fb\u5c06\u4f1a\u88ab\u5f39\u5f00", 20, 160, 200, 16776089);
            break;
         case 10:
            if(this.game.tutorialProgress) {
               this.drawHint(127, 61, 52, 3, 16711680, 150, "\u4f60\u505a\u7684\u5f88\u597d\u8bf7\u7ee7\u7eed\u6309\uff15\u952e\u8fdb\u884c\u653b\u51fb", 16776089, false, true);
            } else {
               this.drawHint(127, 61, 52, 3, 16711680, 150, "\u8fde\u7eed\u8fdb\u653b\u9632\u5fa1\u7684\u5bf9\u624b\uff0c\u4ed6\u7684\u9632\u5fa1\u69fd\u8010\u4e45\u4f1a\u51cf\u5c11,\u52300\u65f6\u5c06\u4f1a\u7834\u574f\u5176\u9632\u5fa1", 16776089, false, true);
            }
            break;
         case 11:
            if(this.tick % 4 < 2) {
               this.g.setColor(16711680);
               this.g.drawRect(0, 275, 41, 29);
            }

            this.drawHint(0, 305, 100, 7, 16711680, 120, "\u4eba\u7269\u7684\u6012\u6c14\u69fd\uff0c\u653b\u51fb\u6216\u88ab\u653b\u51fb\u65f6\u4f1a\u589e\u52a0\u3002", 16776089, true, false);
            if(this.tick % 4 < 2 && this.stateTimer >= 30) {
               this.screen.drawOutlinedString("\u63095\u952e\u7ee7\u7eed", 120, 240, 17, 16776089, 0);
            }
            break;
         case 12:
            this.drawKeyIcon(7, 120, 160, 0);
            this.screen.drawOutlinedString("\u5f53\u6012\u6c14\u69fd\u6ee1\u65f6,\u63097\u952e\u4f7f\u7528", 120, 180, 17, 16776089, 0);
            this.screen.drawOutlinedString("\u5fc5\u6740\u6280\u5e76\u6d88\u8017\u4e00\u6bb5\u6012\u6c14\u69fd", 120, 200, 17, 16776089, 0);
            break;
         case 13:
            this.drawHint(67, 47, 52, 7, 16711680, 150, "\u4eba\u7269\u7684\u6b66\u5668\u69fd\uff0c\u4f7f\u7528\u5fc5\u6740\u6280\u653b\u51fb\u65f6\u589e\u52a0", 16776089, true, true);
            if(this.tick % 4 < 2 && this.stateTimer >= 30) {
               this.screen.drawOutlinedString("\u63095\u952e\u7ee7\u7eed", 120, 240, 17, 16776089, 0);
            }
            break;
         case 14:
            this.drawKeyIcon(7, 120, 130, 0);
            if(this.game.tutorialProgress) {
               this.drawHint(67, 47, 52, 7, 16711680, 150, "\u4f60\u505a\u7684\u5f88\u597d\u8bf7\u7ee7\u7eed\u6309\uff17\u952e\u8fdb\u884c\u653b\u51fb", 16776089, true, true);
            } else {
               this.drawHint(67, 47, 52, 7, 16711680, 150, "\u63097\u952e\u4f7f\u7528\u5fc5\u6740\u6280\uff0c\u51fb\u4e2d\u5bf9\u624b\u540e\u6b66\u5668\u69fd\u80fd\u91cf\u589e\u52a0", 16776089, true, true);
            }
            break;
         case 15:
            this.screen.drawOutlinedString("\u63090\u952e\u4f7f\u7528\u6b66\u5668\u6280\u80fd", 120, 160, 17, 16776089, 0);
            break;
         case 16:
            this.drawHint(67, 47, 52, 7, 16711680, 150, "\u4eba\u7269\u83b7\u5f97\u6b66\u5668\u6280\u80fd\u72b6\u6001\uff0c\u6bcf\u628a\u6b66\u5668\u5e26\u6709\u4e0d\u540c\u7684\u6b66\u5668\u6280\u80fd", 16776089, true, true);
            if(this.tick % 4 < 2 && this.stateTimer >= 30) {
               this.screen.drawOutlinedString("\u63095\u952e\u7ee7\u7eed", 120, 240, 17, 16776089, 0);
            }
            break;
         case 17:
            this.drawKeyIcon(8, 120, 160, 0);
            this.screen.drawOutlinedString("\u5f53\u6012\u6c14\u69fd\u6ee1\u65f6,\u63098\u952e\u4f7f\u7528", 120, 180, 17, 16776089, 0);
            this.screen.drawOutlinedString("\u5fc5\u6740\u6280\u5e76\u6d88\u8017\u4e00\u6bb5\u6012\u6c14\u69fd", 120, 200, 17, 16776089, 0);
            break;
         case 18:
            this.drawKeyIcon(1, 90, 160, 0);
            this.screen.drawOutlinedString(",", 105, 160, 33, 16776089, 0);
            this.drawKeyIcon(2, 120, 160, 0);
            this.screen.drawOutlinedString(",", 135, 160, 33, 16776089, 0);
            this.drawKeyIcon(3, 150, 160, 0);
            this.screen.drawOutlinedString("\u63091\u30012\u30013\u952e\u5411\u540e,\u5411\u4e0a,\u5411\u524d\u8df3\u8dc3", 120, 180, 17, 16776089, 0);
            break;
         case 19:
            this.drawKeyIcon(4, 100, 160, 0);
            this.screen.drawImage(this.keyImages[10], 120, 159, 2, 33);
            this.drawKeyIcon(4, 140, 160, 0);
            this.screen.drawOutlinedString("\u8df3\u8dc3\u4e2d\u53cc\u51fb4\u952e\u5411\u540e\u7a7a\u4e2d\u6025\u9000", 120, 180, 17, 16776089, 0);
            break;
         case 20:
            this.screen.drawOutlinedString("\u6559\u5b66\u5b8c\u6210", 120, 150, 17, 16776089, 0);
            break;
         case 30:
            this.screen.drawOutlinedString("\u8f93\u5165\u6b63\u786e", 120, 150, 17, 16776089, 0);
            break;
         case 31:
            this.drawKeyIcon(6, 100, 160, 0);
            this.drawKeyIcon(10, 120, 159, 1);
            this.drawKeyIcon(6, 140, 160, 0);
            this.screen.drawOutlinedString("\u8df3\u8dc3\u4e2d\u53cc\u51fb6\u952e\u5411\u524d\u7a7a\u4e2d\u6025\u8fdb", 120, 180, 17, 16776089, 0);
            break;
         case 32:
            this.drawKeyIcon(9, 120, 160, 0);
            this.screen.drawOutlinedString("\u5f53\u6012\u6c14\u69fd\u6ee1\u65f6,\u63099\u952e\u4f7f\u7528", 120, 180, 17, 16776089, 0);
            this.screen.drawOutlinedString("\u5fc5\u6740\u6280\u5e76\u6d88\u8017\u4e00\u6bb5\u6012\u6c14\u69fd", 120, 200, 17, 16776089, 0);
            break;
         case 33:
            this.drawKeyIcon(1, 90, 160, 0);
            this.screen.drawOutlinedString(",", 105, 160, 33, 16776089, 0);
            this.drawKeyIcon(2, 120, 160, 0);
            this.screen.drawOutlinedString(",", 135, 160, 33, 16776089, 0);
            this.drawKeyIcon(3, 150, 160, 0);
            this.screen.drawOutlinedString("\u63091\u30012\u30013\u952e\u5411\u540e,\u5411\u4e0a,\u5411\u524d\u8df3\u8dc3", 120, 180, 17, 16776089, 0);
            break;
         case 34:
            // Step 34 uses the character's own key from GameData.specialKeys for both the icon and
            // the text.
            this.drawKeyIcon(GameData.specialKeys[this.player.characterId], 120, 160, 0);
            this.screen.drawOutlinedString("\u5f53\u6012\u6c14\u69fd\u6ee1\u65f6\u6309" + GameData.specialKeys[this.player.characterId] + "\u952e\u4f7f\u7528", 120, 180, 17, 16776089, 0);
            this.screen.drawOutlinedString("\u5fc5\u6740\u6280\u5e76\u6d88\u8017\u4e00\u6bb5\u6012\u6c14\u69fd", 120, 200, 17, 16776089, 0);
            break;
         case 35:
         case 36:
            this.screen.drawOutlinedString("\u88ab\u51fb\u98de\u843d\u5730\u77ac\u95f4", 120, 150, 17, 16776089, 0);
            this.screen.drawOutlinedString("\u5feb\u901f\u53cc\u51fb4\u952e\u6216\u80056\u952e", 120, 170, 17, 16776089, 0);
            this.screen.drawOutlinedString("\u53ef\u4ee5\u53d7\u8eab\u8eb2\u95ea", 120, 190, 17, 16776089, 0);
            this.drawKeyIcon(4, 105, 130, 0);
            this.drawKeyIcon(6, 135, 130, 0);
            break;
         case 37:
            this.screen.drawOutlinedString("\u8bf7\u6309\u7167\u63d0\u793a\u7684\u4fe1\u606f\u6b63\u786e\u8f93\u5165", 120, 150, 17, 16776089, 0);
            if(this.tick % 4 < 2 && this.stateTimer >= 20) {
               this.screen.drawOutlinedString("\u63095\u952e\u7ee7\u7eed", 120, 180, 17, 16776089, 0);
            }
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   void drawHint(int boxX, int boxY, int boxWidth, int boxHeight, int boxColor, int textY, String text, int textColor, boolean textOnRight, boolean lineDown) {
      // Tutorial pointer: an outline box round a HUD area, a 2 px line from the box centre to
      // textY, a 5 px tick, and a text block beside it with a 1 px shadow. On the first two frames
      // of every four the box is drawn and the text colour used; on the other two the box is left
      // out and the lines switch to a fixed colour.
      this.g.setClip(0, 0, 240, 320);
      if(lineDown) {
         this.g.setColor(boxColor);
         if(this.tick % 4 < 2) {
            this.g.drawRect(boxX, boxY, boxWidth, boxHeight);
            this.g.setColor(textColor);
         } else {
            this.g.setColor(16711680);
         }

         // lineDown runs the line from the box's bottom edge down to textY; otherwise it runs from
         // textY down to the box's top, for a box below the text.
         this.g.fillRect(boxX + boxWidth / 2, boxY + boxHeight, 2, textY - boxY - boxHeight);
      } else {
         this.g.setColor(boxColor);
         if(this.tick % 4 < 2) {
            this.g.drawRect(boxX, boxY, boxWidth, boxHeight);
            this.g.setColor(textColor);
         } else {
            this.g.setColor(16711680);
         }

         this.g.fillRect(boxX + boxWidth / 2, textY, 2, boxY - textY);
      }

      // textOnRight starts the text 5 px right of the box centre and keeps 20 px free on the
      // right; otherwise the text starts at x 10 and ends 20 px left of the centre. Example: boxX
      // 9 and boxWidth 80 put the centre at 49 and right-hand text at x 54, 171 px wide.
      if(textOnRight) {
         if(this.tick % 4 < 2) {
            this.g.setColor(textColor);
         } else {
            this.g.setColor(16711680);
         }

         this.g.fillRect(boxX + boxWidth / 2, textY, 5, 2);
         this.drawTextBlock(text, boxX + boxWidth / 2 + 5 + 1, textY - GameData.FONT_HEIGHT / 2 + 1, 240 - (boxX + boxWidth / 2 + 20), 0);
         this.drawTextBlock(text, boxX + boxWidth / 2 + 5, textY - GameData.FONT_HEIGHT / 2, 240 - (boxX + boxWidth / 2 + 20), textColor);
      } else {
         if(this.tick % 4 < 2) {
            this.g.setColor(textColor);
         } else {
            this.g.setColor(16711680);
         }

         this.g.fillRect(boxX + boxWidth / 2 - 5, textY, 5, 2);
         this.drawTextBlock(text, 11, textY - GameData.FONT_HEIGHT / 2 + 1, boxX + boxWidth / 2 - 20, 0);
         this.drawTextBlock(text, 10, textY - GameData.FONT_HEIGHT / 2, boxX + boxWidth / 2 - 20, textColor);
      }

   }

   void drawMissionStatus() {
      // Mission pause view: the goal-set banner, one row per goal 20 px apart from y 100 with a
      // mark from goalColor(), a row for winning the fight, and its own bottom key graphics.
      this.drawBackground();
      this.painter.drawImage(this.missionImages[17 + this.game.goalSet], 120, 60, 0, 17);

      for(int i = 0; i < this.game.goalTypes.length; ++i) {
         this.g.setColor(this.game.goalColor(this.game.goalTypes[i], this.game.goalTargets[i]));
         this.g.drawString(this.hintText, 30, i * 20 + 100, 0);
         if(this.game.goalColor(this.game.goalTypes[i], this.game.goalTargets[i]) == 65280) {
            this.painter.drawImage(this.missionImages[21], 10, i * 20 + 100, 0, 20);
         } else {
            this.painter.drawImage(this.missionImages[20], 10, i * 20 + 100, 0, 20);
         }
      }

      // The win row is drawn once here, after the goal rows, and blinks while the player has not
      // won.
      if(this.game.playerWon) {
         this.g.setColor(65280);
         this.painter.drawImage(this.missionImages[21], 10, this.game.goalTypes.length * 20 + 100, 0, 20);
      } else {
         if(this.tick % 4 < 2) {
            this.g.setColor(16776089);
         } else {
            this.g.setColor(16711680);
         }

         this.painter.drawImage(this.missionImages[20], 10, this.game.goalTypes.length * 20 + 100, 0, 20);
      }

      this.g.drawString("\u6218\u80dc\u5bf9\u624b", 30, this.game.goalTypes.length * 20 + 100, 20);
      this.g.setColor(16776089);
      // The lower-left uses menuTextImages[39] in place of the usual back label; the lower-right
      // is the standard OK graphic.
      this.painter.drawImage(this.rimImages[0], 7, 310, 0, 36);
      this.painter.drawImage(this.menuTextImages[39], 11, 307, 0, 36);
      this.painter.drawImage(this.rimImages[0], 233, 310, 0, 40);
      this.painter.drawImage(this.rimImages[14], 223, 307, 0, 40);
   }

   void drawGoalNotice() {
      // A notice shows for 21 frames, with goalTimer counting 0 through 20.
      if(this.game.goalTimer <= 20 && this.game.activeGoal != 0) {
         ++this.game.goalTimer;
         this.drawGoalNoticeText(this.game.activeGoal, this.game.getGoalTarget(this.game.activeGoal));
      } else {
         this.game.setGoalNotice(0);
         // Notice ids map to goalDone slots: 5 to 0, 20 to 1, 21 to 2, 8 to 3, 22 to 4, 23 to
         // 5, and 9 to 6.
         switch(this.game.activeGoal) {
         case 5:
            this.game.goalDone[0] = true;
            break;
         case 8:
            this.game.goalDone[3] = true;
            break;
         case 9:
            this.game.goalDone[6] = true;
            break;
         case 20:
            this.game.goalDone[1] = true;
            break;
         case 21:
            this.game.goalDone[2] = true;
            break;
         case 22:
            this.game.goalDone[4] = true;
            break;
         case 23:
            this.game.goalDone[5] = true;
            break;
         default:
            break;
         }
      }

   }

   void drawGoalNoticeText(int goal, int target) {
      // Draws the live goal line at (10, 160). Goals 1 to 4 show progress against target; goals 23
      // to 25 take their target from getGoalTarget() with 12, 13 or 14 instead of the target
      // argument; goal 9 switches to its own colour.
      this.g.setColor(16711680);
      switch(goal) {
      case 1:
         this.g.drawString("\u7834\u574f\u5bf9\u624b\u9632\u5fa1\u6570" + this.game.enemy.guardBreaks + "/" + target, 10, 160, 0);
         break;
      case 2:
         this.g.drawString("\u88ab\u5bf9\u624b\u7834\u9632\u5fa1\u6570" + this.game.player.guardBreaks + "/" + target, 10, 160, 0);
         break;
      case 3:
         this.g.drawString("\u6210\u529f\u8df3\u8dc3\u653b\u51fb\u6570" + this.game.jumpHits + "/" + target, 10, 160, 0);
         break;
      case 4:
         this.g.drawString("\u7a7a\u4e2d\u6ed1\u884c\u6b21\u6570" + this.game.airDashes + "/" + target, 10, 160, 0);
         break;
      case 5:
         this.g.drawString("\u7a7a\u4e2d\u5fc5\u6740\u51fb\u4e2d\u5bf9\u624b", 10, 160, 0);
         break;
      case 8:
         this.g.drawString("\u4f53\u529b\u5c11\u4e8e" + target + "%" + "\u4ee5\u4e0b", 10, 160, 0);
         break;
      case 9:
         this.g.setColor(16776089);
         this.g.drawString("\u5f53\u524d\u8840\u91cf\u5df2\u5c11\u4e8e80%", 10, 160, 0);
         break;
      case 20:
         this.g.drawString("7\u952e\u5fc5\u6740\u51fb\u4e2d\u5bf9\u624b", 10, 160, 0);
         break;
      case 21:
         this.g.drawString("8\u952e\u5fc5\u6740\u51fb\u4e2d\u5bf9\u624b", 10, 160, 0);
         break;
      case 22:
         this.g.drawString("9\u952e\u5fc5\u6740\u51fb\u4e2d\u5bf9\u624b", 10, 160, 0);
         break;
      case 23:
         // Goal 23 shows only its target, with no progress count.
         this.g.drawString("\u8fde\u51fb\u6b21\u6570" + this.game.getGoalTarget(12) + "\u65a9", 10, 160, 0);
         break;
      case 24:
         this.g.drawString("\u5f39\u5f00\u6b66\u5668\u6b21\u6570" + this.game.player.parryCount + "/" + this.game.getGoalTarget(13), 10, 160, 0);
         break;
      case 25:
         this.g.drawString("\u6b66\u5668\u6280\u80fd\u4f7f\u7528\u6570" + this.game.player.weaponSkillUses + "/" + this.game.getGoalTarget(14), 10, 160, 0);
         break;
      default:
         break;
      }

   }

   void fillScreen(int color) {
      // Fills the buffer's full width and height with color through the screen object rather than
      // through g.
      this.screen.setColor(color);
      this.screen.fillRect(0, 0, this.screen.width, this.screen.height);
   }

   void drawSprite(engine.ScreenBuffer buffer, int part, byte transform, int x, int offsetX, int y, boolean facingRight, byte[][] parts, SpriteImage image) {
      // Draws one part of a sprite sheet; parts[part][1] to [4] give source x, y, width and height
      // as bytes. Facing right, the part goes at x + offsetX with transform; facing left, the
      // offset is mirrored to x - offsetX and transform changed by XOR 2 below 4 (0 and 2, 1 and 3
      // swap) or XOR 1 from 4 on (4 and 5, 6 and 7 swap). isVisible must pass first.
      byte sourceX = parts[part][1];
      byte sourceY = parts[part][2];
      byte width = parts[part][3];
      byte height = parts[part][4];
      if(facingRight) {
         if(buffer.isVisible(x + offsetX, y, width, height, transform)) {
            buffer.painter.drawClipped(image, sourceX, sourceY, width, height, transform, buffer.toScreenX(x + offsetX), buffer.toScreenY(y));
         }
      } else if(transform < 4) {
         if(buffer.isVisible(x - offsetX, y, width, height, transform ^ 2)) {
            buffer.painter.drawClipped(image, sourceX, sourceY, width, height, transform ^ 2, buffer.toScreenX(x - offsetX), buffer.toScreenY(y));
         }
      } else if(buffer.isVisible(x - offsetX, y, width, height, transform ^ 1)) {
         buffer.painter.drawClipped(image, sourceX, sourceY, width, height, transform ^ 1, buffer.toScreenX(x - offsetX), buffer.toScreenY(y));
      }

   }

   public void resolveOverlap(int index, int column, int minGap, int[][] positions) {
      // Rerolls positions[index][column] with randomInt(300) until it is at least minGap away from
      // that column in every other row. A first value that already fits is kept. All rows are
      // compared, including rows not yet seeded this round, and the loop has no retry limit.
      boolean overlaps = false;
      for(int j = 0; j < positions.length; ++j) {
         if(index != j && Math.abs(positions[index][column] - positions[j][column]) < minGap) {
            overlaps = true;
            break;
         }
      }

      while(overlaps) {
         positions[index][column] = ResourceLoader.randomInt(300);
         overlaps = false;

         for(int j = 0; j < positions.length; ++j) {
            if(index != j && Math.abs(positions[index][column] - positions[j][column]) < minGap) {
               overlaps = true;
               break;
            }
         }
      }

   }

   void drawChargeScreen() {
      // Charge cut-in. Phase 0 seeds all 30 clouds and restarts the charge animation; phases 1 to
      // 3 only fill the screen; from phase 4 the clouds move and both fighters' charge frames are
      // drawn over black.
      switch(this.game.chargeScreenPhase) {
      case 0:
         for(int i = 0; i < this.clouds.length; ++i) {
            // Cloud row: [0] image 0 or 1, [1] x, [2] y, [3] motion kind, [4] horizontal step of
            // 20 or -20 by facing. Rows keep their old [3] and [4] when neither fighter has
            // chargeStart set.
            this.clouds[i][0] = ResourceLoader.randomInt(2);
            // x starts in randomRange(-50, 240), but rerolls in resolveOverlap() come from
            // randomInt(300).
            this.clouds[i][1] = ResourceLoader.randomRange(-50, 240);
            this.resolveOverlap(i, 1, 5, this.clouds);
            this.clouds[i][2] = ResourceLoader.randomInt(300);
            this.resolveOverlap(i, 2, 5, this.clouds);
            if(this.opponent.chargeStart) {
               if(this.opponent.facingRight) {
                  this.clouds[i][4] = 20;
               } else {
                  this.clouds[i][4] = -20;
               }

               this.clouds[i][3] = GameData.CLOUD_MOTIONS[this.opponent.characterId][this.opponent.attackType - 4];
            }

            // When both fighters start together, the player's values overwrite the opponent's for
            // every cloud.
            if(this.player.chargeStart) {
               this.clouds[i][3] = GameData.CLOUD_MOTIONS[this.player.characterId][this.player.attackType - 4];
               if(this.player.facingRight) {
                  this.clouds[i][4] = 20;
               } else {
                  this.clouds[i][4] = -20;
               }
            }
         }

         // chargeStart is cleared after seeding, so each start seeds the clouds once.
         if(this.opponent.chargeStart) {
            this.opponent.chargeFrame = 0;
            this.opponent.chargeStart = false;
         }

         if(this.player.chargeStart) {
            this.player.chargeFrame = 0;
            this.player.chargeStart = false;
         }

         this.g.setColor(16768204);
         break;
      case 1:
         this.g.setColor(16084580);
         break;
      case 2:
         this.g.setColor(14558744);
         break;
      case 3:
         this.g.setColor(14558744);
         break;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         this.g.setColor(0);
         break;
      default:
         break;
      }

      this.g.fillRect(0, 0, 240, 320);
      this.g.setClip(0, 0, 240, 320);
      // Motion 0 moves x by the stored step each frame; motions 1 and 2 move y down or up 20 px
      // and draw with transform 5.
      if(this.game.chargeScreenPhase > 3) {
         for(int i = 0; i < this.clouds.length; ++i) {
            if(this.clouds[i][3] == 0) {
               this.painter.drawImage(this.cloudImages[this.clouds[i][0]], this.clouds[i][1], this.clouds[i][2], 0, 20);
               this.clouds[i][1] += this.clouds[i][4];
            } else if(this.clouds[i][3] == 1) {
               this.painter.drawImage(this.cloudImages[this.clouds[i][0]], this.clouds[i][1], this.clouds[i][2], 5, 20);
               this.clouds[i][2] += 20;
            } else if(this.clouds[i][3] == 2) {
               this.painter.drawImage(this.cloudImages[this.clouds[i][0]], this.clouds[i][1], this.clouds[i][2], 5, 20);
               this.clouds[i][2] -= 20;
            }
         }

         // chargeFrame indexes CHARGE_FRAMES and keeps counting past the table's end, which stops
         // the drawing. Offsets come from CHARGE_OFFSETS by character and attackType - 4, so
         // attackType must be 4 or more.
         if(this.player.chargeFrame < GameData.CHARGE_FRAMES.length) {
            for(int i = 0; i < GameData.CHARGE_FRAMES[this.player.chargeFrame].length; ++i) {
               this.drawSprite(this.screen, GameData.CHARGE_FRAMES[this.player.chargeFrame][i][0], GameData.CHARGE_FRAMES[this.player.chargeFrame][i][1], this.player.x, GameData.CHARGE_FRAMES[this.player.chargeFrame][i][2] + GameData.CHARGE_OFFSETS[this.player.characterId][this.player.attackType - 4][0], this.player.y + GameData.CHARGE_FRAMES[this.player.chargeFrame][i][3] + GameData.CHARGE_OFFSETS[this.player.characterId][this.player.attackType - 4][1], this.player.facingRight, GameData.CHARGE_PARTS, this.chargeImage);
            }
         }

         ++this.player.chargeFrame;
         if(this.opponent.chargeFrame < GameData.CHARGE_FRAMES.length) {
            for(int i = 0; i < GameData.CHARGE_FRAMES[this.opponent.chargeFrame].length; ++i) {
               this.drawSprite(this.screen, GameData.CHARGE_FRAMES[this.opponent.chargeFrame][i][0], GameData.CHARGE_FRAMES[this.opponent.chargeFrame][i][1], this.opponent.x, GameData.CHARGE_FRAMES[this.opponent.chargeFrame][i][2] + GameData.CHARGE_OFFSETS[this.opponent.characterId][this.opponent.attackType - 4][0], this.opponent.y + GameData.CHARGE_FRAMES[this.opponent.chargeFrame][i][3] + GameData.CHARGE_OFFSETS[this.opponent.characterId][this.opponent.attackType - 4][1], this.opponent.facingRight, GameData.CHARGE_PARTS, this.chargeImage);
            }
         }

         ++this.opponent.chargeFrame;
      }

      // Opens the buffer clip again after the cut-in.
      this.screen.setClip(0, 0, this.screen.width, this.screen.height);
   }

   void drawShadow(Player fighter) {
      // Ellipse shadow on ground line y 272 that narrows as the fighter rises. Example: bodyLeft
      // and bodyRight 40 apart with jumpHeight 30 give radius 20 - 5 + 5 = 20, a 40 by 6 ellipse.
      if(fighter.showShadow) {
         this.g.setColor(0);
         int radius = Math.abs(fighter.bodyLeft - fighter.bodyRight) / 2 - fighter.jumpHeight / 6 + 5;
         this.g.fillArc(this.screen.toScreenX(fighter.x - radius), this.screen.toScreenY(272), radius * 2, 6, 0, 360);
      }

   }

   void drawStageMap() {
      // Draws the map image at x 0 and 176, y 60, and writes screen.scrollX back afterwards, so
      // its value on return equals its value before the two calls.
      int savedScroll = this.screen.scrollX;
      this.painter.drawMapLayer(this.mapImage, 0, 60, 0);
      this.painter.drawMapLayer(this.mapImage, 176, 60, 0);
      this.screen.scrollX = savedScroll;
   }

   void drawHud() {
      // Black top band with two health bars, portraits, guard strips and weapon gauges, then rage
      // bars and level digits at the bottom, the round timer and win markers. Player items sit on
      // the left and the opponent's mirror them on the right.
      this.g.setColor(0);
      this.g.fillRect(0, 0, 240, 65);
      int barWidth = 80;
      int barHeight = 7;
      int barY = 9;
      int barX = 9;
      int playerMax;
      int opponentMax;
      // Only gameMode 0 scales each bar by the fighter's own maxHp. Every other mode uses 400
      // for both.
      if(this.game.gameMode == 0) {
         playerMax = this.player.maxHp;
         opponentMax = this.opponent.maxHp;
      } else {
         opponentMax = 400;
         playerMax = 400;
      }

      // Two-layer health: from half up, hudImages[1] is full and hudImages[2] is clipped to the
      // part above half; below half only hudImages[1] shows, clipped. Example with max 400: hp 300
      // gives (300 - 200) * 80 / 200 = 40 px of the top layer, and hp 100 gives 40 px of the base
      // layer.
      if(this.player.hp >= playerMax / 2) {
         int fill = (this.player.hp - playerMax / 2) * barWidth / (playerMax / 2);
         this.painter.drawImage(this.hudImages[1], barX, barY, 0, 20);
         // The player's fill keeps the bar's right end, x 9 + 80 - fill, so it empties from the
         // left; the opponent's below keeps its left end, so both bars empty away from the centre.
         this.g.setClip(barX + (barWidth - fill), barY, fill, barHeight);
         this.painter.drawImage(this.hudImages[2], barX, barY, 0, 20);
      } else {
         int fill = this.player.hp * barWidth / (playerMax / 2);
         this.g.setClip(barX + (barWidth - fill), barY, fill, barHeight);
         this.painter.drawImage(this.hudImages[1], barX, barY, 0, 20);
      }

      this.g.setClip(0, 0, 240, 320);
      // Opponent bar x is 240 - 9 - 80 = 151.
      int opponentBarX = 240 - barX - barWidth;
      if(this.opponent.hp >= opponentMax / 2) {
         int fill = (this.opponent.hp - opponentMax / 2) * barWidth / (opponentMax / 2);
         this.painter.drawImage(this.hudImages[1], opponentBarX, barY, 0, 20);
         this.g.setClip(opponentBarX, barY, fill, barHeight);
         this.painter.drawImage(this.hudImages[2], opponentBarX, barY, 0, 20);
      } else {
         int fill = this.opponent.hp * barWidth / (opponentMax / 2);
         this.g.setClip(opponentBarX, barY, fill, barHeight);
         this.painter.drawImage(this.hudImages[1], opponentBarX, barY, 0, 20);
      }

      this.g.setClip(0, 0, 240, 320);
      this.painter.drawImage(this.hudHeads[0], -4, 16, 0, 20);
      this.painter.drawImage(this.hudHeads[1], 244, 16, 2, 24);
      int guardWidth = 52;
      this.g.setColor(8388608);
      this.g.fillRect(64, 61, 115, 1);
      this.g.fillRect(0, 65, 240, 1);
      // Guard points run from 0 to 12 over 52 px, so 6 points fill 26 px. The player's strip grows
      // rightward from x 66. The opponent's strip is anchored at the right end of its slot and
      // grows leftward, so both grow toward the centre.
      this.g.setClip(66, 62, this.game.playerGuardPoints * guardWidth / 12, 3);
      this.painter.drawImage(this.hudImages[9], 66, 62, 0, 20);
      this.g.setClip(125 + (guardWidth - this.game.enemyGuardPoints * guardWidth / 12), 62, this.game.enemyGuardPoints * guardWidth / 12, 3);
      this.painter.drawImage(this.hudImages[9], 125, 62, 0, 20);
      this.g.setClip(0, 0, 240, 320);
      this.painter.drawImage(this.hudImages[10], 120, 58, 0, 17);
      this.painter.drawImage(this.hudImages[0], 0, 0, 0, 20);
      this.painter.drawImage(this.hudImages[0], 240, 0, 2, 24);
      int gaugeWidth = 52;
      int gaugeHeight = 6;
      int gaugeX = 67;
      int opponentGaugeX = 240 - gaugeX - gaugeWidth;
      int gaugeY = 48;
      // Weapon gauge 0 to 100 over 52 px: a full gauge switches between hudImages[3] and [4] every
      // frame, a partial one clips [3] to weaponGauge * 52 / 100 px, and an active skill shows a
      // 16 px tall strip cycling [5], [6] and [7] with tick % 3.
      if(!this.player.weaponSkillActive) {
         if(this.player.weaponGauge >= 100) {
            this.g.setClip(0, 0, 240, 320);
            if(this.tick % 2 < 1) {
               this.painter.drawImage(this.hudImages[3], gaugeX, gaugeY, 0, 20);
            } else {
               this.painter.drawImage(this.hudImages[4], gaugeX, gaugeY, 0, 20);
            }

            // The weapon skill prompt appears every fourth frame in missions where
            // getGoalTarget(14) or getGoalTarget(15) is not -1.
            if(this.game.gameMode == 3 && (this.game.getGoalTarget(14) != -1 || this.game.getGoalTarget(15) != -1) && this.tick % 4 == 0) {
               this.screen.drawShadowedString("\u63090\u952e\u4f7f\u7528\u6b66\u5668\u6280\u80fd", 120, 160, 17, 16777215, 255);
            }
         } else {
            this.g.setClip(gaugeX, gaugeY, this.player.weaponGauge * gaugeWidth / 100, gaugeHeight);
            this.painter.drawImage(this.hudImages[3], gaugeX, gaugeY, 0, 20);
         }
      } else {
         int fill = this.player.weaponGauge * gaugeWidth / 100;
         this.g.setClip(gaugeX, gaugeY - 10, fill, 16);
         if(this.tick % 3 == 0) {
            this.painter.drawImage(this.hudImages[5], gaugeX, gaugeY - 10, 0, 20);
         } else if(this.tick % 3 == 1) {
            this.painter.drawImage(this.hudImages[6], gaugeX, gaugeY - 10, 0, 20);
         } else if(this.tick % 3 == 2) {
            this.painter.drawImage(this.hudImages[7], gaugeX, gaugeY - 10, 0, 20);
         }

         this.g.setClip(0, 0, 240, 320);
      }

      if(!this.opponent.weaponSkillActive) {
         if(this.opponent.weaponGauge >= 100) {
            this.g.setClip(0, 0, 240, 320);
            if(this.tick % 2 < 1) {
               this.painter.drawImage(this.hudImages[3], opponentGaugeX, gaugeY, 0, 20);
            } else {
               this.painter.drawImage(this.hudImages[4], opponentGaugeX, gaugeY, 0, 20);
            }
         } else {
            // The opponent's gauge keeps its right end, mirroring the player's.
            this.g.setClip(opponentGaugeX + (gaugeWidth - this.opponent.weaponGauge * gaugeWidth / 100), gaugeY, this.opponent.weaponGauge * gaugeWidth / 100, gaugeHeight);
            this.painter.drawImage(this.hudImages[3], opponentGaugeX, gaugeY, 0, 20);
         }
      } else {
         int fill = this.opponent.weaponGauge * gaugeWidth / 100;
         this.g.setClip(opponentGaugeX + (gaugeWidth - fill), gaugeY - 10, fill, 16);
         if(this.tick % 3 == 0) {
            this.painter.drawImage(this.hudImages[5], opponentGaugeX, gaugeY - 10, 0, 20);
         } else if(this.tick % 3 == 1) {
            this.painter.drawImage(this.hudImages[6], opponentGaugeX, gaugeY - 10, 0, 20);
         } else if(this.tick % 3 == 2) {
            this.painter.drawImage(this.hudImages[7], opponentGaugeX, gaugeY - 10, 0, 20);
         }

         this.g.setClip(0, 0, 240, 320);
      }

      this.g.setClip(0, 0, 240, 320);
      this.painter.drawImage(this.hudImages[8], 120, 44, 0, 17);
      this.g.setColor(0);
      this.g.fillRect(0, 304, 240, 10);
      int rageWidth = 100;
      int rageHeight = 7;
      int rageLeftX = 0;
      int rageRightX = 240;
      int rageY = 305;
      int playerRage;
      // The rage bar shows rage % 100 until 500, then stays full, and rage / 100 is the level
      // digit. Example: rage 250 shows 50 px and a 2.
      if(this.player.rage >= 500) {
         playerRage = 100;
      } else {
         playerRage = this.player.rage % 100;
      }

      int opponentRage;
      if(this.opponent.rage >= 500) {
         opponentRage = 100;
      } else {
         opponentRage = this.opponent.rage % 100;
      }

      this.g.setClip(rageLeftX, rageY, playerRage * rageWidth / 100, rageHeight);
      this.painter.drawImage(this.hudImages[2], rageLeftX, rageY, 0, 20);
      this.g.setClip(rageRightX - opponentRage * rageWidth / 100, rageY, opponentRage * rageWidth / 100, rageHeight);
      this.painter.drawImage(this.hudImages[2], rageRightX, rageY, 0, 24);
      this.g.setClip(0, 0, 240, 320);
      this.painter.drawImage(this.hudImages[11], 0, 304, 0, 20);
      this.painter.drawImage(this.hudImages[11], 240, 304, 0, 24);
      this.painter.drawImage(this.hudImages[12], 120, 293, 2, 24);
      this.painter.drawImage(this.hudImages[12], 120, 293, 0, 20);
      this.painter.drawImage(this.hudImages[13], 0, 275, 2, 20);
      this.painter.drawImage(this.hudImages[13], 240, 275, 0, 24);
      // When the level rises past the stored rageLevel, rageFlash goes back to 0 and the flash
      // icon shows for the next 3 frames; at 500 or more it also blinks every two frames.
      if(this.player.rage / 100 > this.player.rageLevel) {
         this.player.rageFlash = 0;
      } else if(this.player.rage >= 500 && this.tick % 4 < 2) {
         this.painter.drawImage(this.hudImages[14], 3, 281, 2, 20);
      }

      this.player.rageLevel = this.player.rage / 100;
      if(this.player.rageFlash < 3) {
         this.painter.drawImage(this.hudImages[14], 3, 281, 2, 20);
         ++this.player.rageFlash;
      }

      if(this.opponent.rage / 100 > this.opponent.rageLevel) {
         this.opponent.rageFlash = 0;
      } else if(this.opponent.rage >= 500 && this.tick % 4 < 2) {
         this.painter.drawImage(this.hudImages[14], 237, 281, 0, 24);
      }

      this.opponent.rageLevel = this.opponent.rage / 100;
      if(this.opponent.rageFlash < 3) {
         this.painter.drawImage(this.hudImages[14], 237, 281, 0, 24);
         ++this.opponent.rageFlash;
      }

      if(this.player.rage / 100 > 0) {
         this.drawSmallDigit(this.player.rage / 100, 5, 285);
      }

      if(this.opponent.rage / 100 > 0) {
         this.drawSmallDigit(this.opponent.rage / 100, 220, 285);
      }

      // Two timer digits from timeLeft, tens then units; 00 while the timer is not running.
      if(this.game.timerRunning) {
         this.drawDigitIcon(this.game.timeLeft / 10, 98, 6);
         this.drawDigitIcon(this.game.timeLeft % 10, 120, 6);
      } else {
         this.drawDigitIcon(0, 98, 6);
         this.drawDigitIcon(0, 120, 6);
      }

      // One marker per round won, up to two per side.
      if(this.game.playerWins > 0) {
         this.painter.drawImage(this.hudImages[15], 28, 66, 0, 20);
      }

      if(this.game.playerWins > 1) {
         this.painter.drawImage(this.hudImages[15], 14, 66, 0, 20);
      }

      if(this.game.enemyWins > 0) {
         this.painter.drawImage(this.hudImages[15], 198, 66, 0, 20);
      }

      if(this.game.enemyWins > 1) {
         this.painter.drawImage(this.hudImages[15], 212, 66, 0, 20);
      }

   }

   void drawDigitIcon(int number, int x, int y) {
      // numberImages holds ten images, so number must be 0 to 9.
      this.painter.drawImage(this.numberImages[number], x, y, 0, 20);
   }

   void drawSmallDigit(int number, int x, int y) {
      // Clips the buffer to a 13 by 13 cell and shifts smallDigitImage left by number * 13, so
      // only glyph number shows. Indices 10 and 11 are extra glyphs used by drawCharacterInfo()
      // and drawTime().
      this.screen.setClip(x, y, 13, 13);
      this.screen.drawImage(this.smallDigitImage, x - number * 13, y, 0, 20);
      this.screen.setClip(0, 0, this.screen.width, this.screen.height);
   }

   void drawNumberText(int number, int x, int y, int align) {
      // Draws the decimal digits of number with drawSmallDigit() 13 px apart: align 20 starts at
      // x, align 24 ends at x, and other values draw nothing. number must not be negative, because
      // the '-' character is not a digit Integer.valueOf accepts.
      String text = String.valueOf(number);
      if(align == 20) {
         for(int i = 0; i < text.length(); ++i) {
            this.drawSmallDigit(Integer.valueOf(String.valueOf(text.charAt(i))).intValue(), x + i * 13, y);
         }

         return;
      }

      if(align == 24) {
         for(int i = 0; i < text.length(); ++i) {
            this.drawSmallDigit(Integer.valueOf(String.valueOf(text.charAt(i))).intValue(), x - (text.length() - i) * 13, y);
         }

         return;
      }
   }

   void drawHitNumber(int number, int x, int y) {
      // Right-aligned hit digits 16 px apart, ending at x; like drawNumberText() it expects a
      // number of zero or more.
      String text = String.valueOf(number);

      for(int i = 0; i < text.length(); ++i) {
         this.drawHitDigit(Integer.valueOf(String.valueOf(text.charAt(i))).intValue(), x - (text.length() - i) * 16, y);
      }

   }

   /**
    * With still 0, the icon bobs 1 px every two ticks; any other value draws it still.
    */
   void drawKeyIcon(int keyIndex, int x, int y, int still) {
      if(still == 0) {
         if(this.tick % 4 < 2) {
            this.screen.drawImage(this.keyImages[keyIndex], x, y, 0, 33);
         } else {
            this.screen.drawImage(this.keyImages[keyIndex], x, y + 1, 0, 33);
         }
      } else {
         this.screen.drawImage(this.keyImages[keyIndex], x, y, 0, 33);
      }

   }

   void drawComboCounter(Player fighter, int side) {
      // comboBlink flips on a frame where comboTimer is 0 and is held true on every other frame,
      // which picks hitImages[16] or [17] as the label. Side 0 lays digits left to right from x 12
      // with the label after them; side 1 keeps the units digit at x 159 and the label at 188.
      if(fighter.comboTimer == 0) {
         fighter.comboBlink = !fighter.comboBlink;
      } else {
         fighter.comboBlink = true;
      }

      if(side == 0) {
         int labelX;
         // Digits are 26 px apart: 7 hits draws at 12 with the label at 38; 23 draws 2 and 3 at 12
         // and 38 with the label at 64.
         if(fighter.combo < 10) {
            this.drawHitDigit(fighter.combo, 12, 96);
            labelX = 38;
         } else if(fighter.combo < 100) {
            this.drawHitDigit(fighter.combo / 10, 12, 96);
            this.drawHitDigit(fighter.combo % 10, 38, 96);
            labelX = 64;
         } else {
            this.drawHitDigit(fighter.combo / 100, 12, 96);
            this.drawHitDigit(fighter.combo % 100 / 10, 38, 96);
            this.drawHitDigit(fighter.combo % 10, 64, 96);
            labelX = 90;
         }

         if(!fighter.comboBlink) {
            this.screen.drawImage(this.hitImages[17], labelX, 104, 0, 6);
         } else {
            this.screen.drawImage(this.hitImages[16], labelX, 104, 0, 6);
         }
      } else {
         if(fighter.combo < 10) {
            this.drawHitDigit(fighter.combo, 159, 96);
         } else if(fighter.combo < 100) {
            this.drawHitDigit(fighter.combo / 10, 133, 96);
            this.drawHitDigit(fighter.combo % 10, 159, 96);
         } else {
            this.drawHitDigit(fighter.combo / 100, 107, 96);
            this.drawHitDigit(fighter.combo % 100 / 10, 133, 96);
            this.drawHitDigit(fighter.combo % 10, 159, 96);
         }

         if(!fighter.comboBlink) {
            this.screen.drawImage(this.hitImages[17], 188, 104, 0, 6);
         } else {
            this.screen.drawImage(this.hitImages[16], 188, 104, 0, 6);
         }
      }

   }

   void drawHitDigit(int digit, int x, int y) {
      // hitImages[0] to [9] hold the digit images.
      this.screen.drawImage(this.hitImages[digit], x, y, 0, 20);
   }

   void drawFlyers() {
      // Draws each active entry of game.effects with drawAnimation(), using frame
      // GameData.effectFrames[row][step] of EFFECT_ANIMATIONS.
      int[][] flyers = this.game.effects;

      // Flyer rows hold: [0] x, [1] y, [2] 1 when active, [3] step, [4] 0 to draw mirrored, and
      // [5] the effectFrames row.
      for(int i = 0; i < flyers.length; ++i) {
         if(flyers[i][2] == 1) {
            this.drawAnimation(this.effectImages, GameData.EFFECT_ANIMATIONS, flyers[i][0], flyers[i][1], GameData.effectFrames[flyers[i][5]][flyers[i][3]], flyers[i][4] == 0);
         }
      }

   }

   /**
    * Runs only for action 45 while specialHit is false. Frame 3 shakes by setting offsetY to 4
    * with a red fill, and frame 4 sets offsetY back to 0. The clip keeps the effect above
    * fighter.y. From frame 6 on, only the weapon image hitImages[18 + weaponLevel] remains.
    */
   void drawSpecialEffect(Player fighter) {
      if(fighter.specialActive && !fighter.specialHit && fighter.action == 45) {
         if(fighter.specialFrame < 6) {
            if(fighter.specialFrame == 3) {
               // offsetY is the same buffer field drawWrappedText() adds, so text drawn that way
               // shifts with this shake until frame 4 sets it back to 0.
               this.screen.offsetY = 4;
               this.g.setColor(16711680);
               this.g.fillRect(0, 0, 240, 320);
            } else if(fighter.specialFrame == 4) {
               this.screen.offsetY = 0;
               this.g.setColor(15335382);
               this.g.fillRect(0, 0, 240, 320);
            }

            this.g.setClip(0, 0, 240, fighter.y);

            for(int i = 0; i < GameData.SPECIAL_FRAMES[GameData.SPECIAL_SEQUENCE[fighter.specialFrame][0]].length; ++i) {
               this.drawSprite(this.screen, GameData.SPECIAL_FRAMES[GameData.SPECIAL_SEQUENCE[fighter.specialFrame][0]][i][0], GameData.SPECIAL_FRAMES[GameData.SPECIAL_SEQUENCE[fighter.specialFrame][0]][i][1], fighter.x, GameData.SPECIAL_FRAMES[GameData.SPECIAL_SEQUENCE[fighter.specialFrame][0]][i][2], fighter.y + GameData.SPECIAL_FRAMES[GameData.SPECIAL_SEQUENCE[fighter.specialFrame][0]][i][3], fighter.facingRight, GameData.SPECIAL_PARTS, this.danderImages[0]);
            }
         }

         this.g.setClip(0, 0, 240, 320);
         this.painter.drawImage(this.hitImages[fighter.weaponLevel + 18], 120, 160, 0, 3);
      }

   }

   /**
    * auraFrame is one counter shared by both fighters, so with both skills active it advances
    * twice per frame. The weapon badge hitImages[11 + weaponLevel] sits at each fighter's bottom
    * corner, and hitImages[10] beside it bobs 5 px with tick.
    */
   void drawWeaponSkillAura(Player fighter) {
      if(fighter.weaponSkillActive && !fighter.specialActive && fighter.action != 26) {
         // The aura frame comes from AURA_SEQUENCE[auraFrame][0], offset per character by
         // AURA_OFFSET_X and AURA_OFFSET_Y and raised a further 15 px.
         for(int i = 0; i < GameData.AURA_FRAMES[GameData.AURA_SEQUENCE[this.auraFrame][0]].length; ++i) {
            this.drawSprite(this.screen, GameData.AURA_FRAMES[GameData.AURA_SEQUENCE[this.auraFrame][0]][i][0], GameData.AURA_FRAMES[GameData.AURA_SEQUENCE[this.auraFrame][0]][i][1], fighter.x, GameData.AURA_FRAMES[GameData.AURA_SEQUENCE[this.auraFrame][0]][i][2] + GameData.AURA_OFFSET_X[fighter.characterId], fighter.y + GameData.AURA_FRAMES[GameData.AURA_SEQUENCE[this.auraFrame][0]][i][3] - GameData.AURA_OFFSET_Y[fighter.characterId] - 15, fighter.facingRight, GameData.AURA_PARTS, this.danderImages[1]);
         }

         if(this.auraFrame < GameData.AURA_SEQUENCE.length - 1) {
            ++this.auraFrame;
         } else {
            this.auraFrame = 0;
         }

         this.g.setClip(0, 0, 240, 320);
         // The player's badge and marker sit at x 53 and 79, the opponent's at 187 and 161,
         // mirrored across the screen.
         if(fighter == this.player) {
            this.painter.drawImage(this.hitImages[fighter.weaponLevel + 11], 53, 305, 0, 36);
            if(this.tick % 4 < 2) {
               this.painter.drawImage(this.hitImages[10], 79, 305, 0, 36);
               return;
            }

            this.painter.drawImage(this.hitImages[10], 79, 300, 0, 36);
            return;
         }

         if(fighter == this.opponent) {
            this.painter.drawImage(this.hitImages[fighter.weaponLevel + 11], 187, 305, 0, 40);
            if(this.tick % 4 < 2) {
               this.painter.drawImage(this.hitImages[10], 161, 305, 0, 40);
               return;
            }

            this.painter.drawImage(this.hitImages[10], 161, 300, 0, 40);
         }
      }
   }

   public void drawServicePhone() {
      // Contact screen: three fixed text lines and the OK button.
      this.drawBackground();
      this.g.setColor(16776089);
      this.g.drawString(" \u5ba2\u670d\u7535\u8bdd\uff1a", 40, 70, 20);
      this.g.drawString(" 4000000000", 40, 100, 20);
      this.g.drawString(" 010-00000000", 40, 130, 20);
      this.drawOkButton();
   }

   public void drawSoundMenu() {
      // Volume screen with one arrow pair per level in music.volume, up to four pairs.
      this.drawBackground();
      this.painter.drawImage(this.menuTextImages[12], 120, 55, 0, 17);
      this.painter.drawImage(this.rimImages[7], 120, 150, 0, 17);

      // Draws one arrow pair per volume level from 1 up to music.volume, spreading 16 px
      // outward from the centre.
      for(int level = 1; level < 5; ++level) {
         if(level <= this.music.volume) {
            this.painter.drawImage(this.rimImages[4], 140 + (level - 1) * 16, 159, 5, 20);
            this.painter.drawImage(this.rimImages[4], 90 - (level - 1) * 16, 159, 6, 20);
         }
      }

      this.g.setColor(16776089);
      this.g.drawString("\u5de6\u53f3\u8c03\u8282\u97f3\u91cf\u5927\u5c0f", 120, 250, 33);
      this.drawBackButton();
   }

   /**
    * Empty callback; nothing here runs on idle.
    */
   public void onIdle() {
   }

   public void loadResource(int resourceId) {
      // Loads the images for one resource id into its field. Ids 1 and 11 build the fighters'
      // image sets and read headImages for the HUD portraits, so id 7 must be loaded before them.
      switch(resourceId) {
      case 1:
         this.loadEnemyImages(this.opponent.characterId);
         break;
      case 3:
         this.effectImages = this.loadThumbSet("effect", 28);
         break;
      case 4:
         this.mapIndex = this.game.battleTrack;
         // Builds map/0 + mapIndex + .thumb, so mapIndex 3 loads map/03.thumb.
         this.mapImage = this.loadThumb("map/0" + this.mapIndex + ".thumb");
         break;
      case 5:
         this.numberImages = this.loadThumbSet("number", 10);
         break;
      case 6:
         this.hudImages = this.loadThumbSet("fightsurface", 16);
         break;
      case 7:
         this.headImages = this.loadThumbSet("head", 10);
         break;
      case 8:
         this.hitImages = this.loadThumbSet("hits", 23);
         break;
      case 9:
         this.chargeImage = this.loadThumb("charge.thumb");
         this.cloudImages = this.loadThumbSet("cloud", 2);
         this.danderImages = this.loadThumbSet("dander", 2);
         break;
      case 11:
         this.loadPlayerImages(this.player.characterId);
         break;
      case 31:
         this.missionImages = this.loadThumbSet("mission", 23);
         break;
      case 32:
         this.rimImages = this.loadThumbSet("rim", 24);
         break;
      case 42:
         this.iconImages = this.loadThumbSet("icons", 26);
         break;
      case 44:
         // The old shadow is dropped before the new one loads; the file is chosen by the player's
         // characterId.
         this.shadowImage = null;
         this.shadowImage = this.loadThumb("shadow/" + this.thumbName(this.player.characterId));
         break;
      case 46:
         this.muzhiImage = this.loadThumb("muzhi.thumb");
         this.overImages = this.loadThumbSet("over", 4);
         break;
      case 47:
         this.keyImages = this.loadThumbSet("keys", 11);
         break;
      case 48:
         this.menuTextImages = this.loadThumbSet("menustring", 47);
         break;
      case 50:
         this.vsImage = this.loadThumb("vs.thumb");
         break;
      case 51:
         this.wordImages = this.loadThumbSet("word", 3);
         break;
      case 52:
         this.introImages = this.loadThumbSet("menu", 13);
         break;
      case 53:
         // smallDigitImage loads only once, while digitImage is loaded again on every id 53 call.
         if(this.smallDigitImage == null) {
            this.smallDigitImage = this.loadThumb("smallnumber.thumb");
         }

         this.digitImage = this.loadThumb("num.thumb");
         break;
      case 55:
         // tipImages loads only once and is kept until releaseResource(55).
         if(this.tipImages == null) {
            this.tipImages = this.loadThumbSet("tishi", 6);
         }
         break;
      case 101:
         this.loadLogo();
         break;
      default:
         break;
      }

   }

   SpriteImage loadEncodedImage(String path, int length) {
      // Reads length bytes from /image/ + path, undoes the stored shift and decodes the bytes with
      // Image.createImage. Any exception, including a missing resource for which
      // getResourceAsStream returns null, makes the method return null.
      try {
         InputStream input = this.getClass().getResourceAsStream("/image/" + path);
         // length must equal the file size: past the end read() returns -1, which would be stored
         // as -5.
         byte[] data = new byte[length];

         // stored bytes are shifted by 4
         for(int i = 0; i < data.length; ++i) {
            data[i] = (byte)(input.read() - 4);
         }

         Image image = Image.createImage(data, 0, data.length);
         input.close();
         // Runs a collection after each decode.
         this.collectMemory();
         return new SpriteImage(image, image.getWidth(), image.getHeight());
      } catch (Exception e) {
         return null;
      }
   }

   SpriteImage[] loadImageSet(String folder, int count, int[] lengths) {
      // Like loadThumbSet() but through loadEncodedImage(), so each file needs its byte length in
      // lengths[i].
      SpriteImage[] images = new SpriteImage[count];

      for(int i = 0; i < count; ++i) {
         images[i] = this.loadEncodedImage(folder + "/" + this.thumbName(i), lengths[i]);
      }

      return images;
   }

   SpriteImage[] loadThumbSet(String folder, int count) {
      // Loads count images named 00.thumb, 01.thumb and so on from folder.
      SpriteImage[] images = new SpriteImage[count];

      for(int i = 0; i < count; ++i) {
         images[i] = this.loadThumb(folder + "/" + this.thumbName(i));
      }

      return images;
   }

   void loadLogo() {
      this.logoImage = this.loadThumb("logo3.thumb");
   }

   public void releaseResource(int resourceId) {
      // Drops the references for one resource id and asks for a collection. Ids 1 and 11 also
      // clear the fighter's image fields and HUD portrait, and ids 44 and 54 both clear the
      // shadow. Ids with no case keep their images.
      switch(resourceId) {
      case 1:
         if(this.opponentImages != null) {
            for(int i = 0; i < this.opponentImages.length; ++i) {
               this.opponentImages[i] = null;
            }

            this.opponentImages = null;
            this.hudHeads[1] = null;
            this.opponent.bodyImage = null;
            this.opponent.weaponImage = null;
            this.opponent.extraImage = null;
            this.opponent.imageSet = null;
            ResourceLoader.collectGarbage();
         }
         break;
      case 3:
         if(this.effectImages != null) {
            for(int i = 0; i < this.effectImages.length; ++i) {
               this.effectImages[i] = null;
            }

            this.effectImages = null;
         }

         ResourceLoader.collectGarbage();
         break;
      case 4:
         if(this.mapImage != null) {
            this.mapImage = null;
            ResourceLoader.collectGarbage();
         }
         break;
      case 6:
         if(this.hudImages != null) {
            for(int i = 0; i < this.hudImages.length; ++i) {
               this.hudImages[i] = null;
            }

            this.hudImages = null;
            ResourceLoader.collectGarbage();
         }
         break;
      case 7:
         if(this.headImages != null) {
            for(int i = 0; i < this.headImages.length; ++i) {
               this.headImages[i] = null;
            }

            this.headImages = null;
            ResourceLoader.collectGarbage();
         }
         break;
      case 11:
         if(this.playerImages != null) {
            for(int i = 0; i < this.playerImages.length; ++i) {
               this.playerImages[i] = null;
            }

            this.playerImages = null;
            this.hudHeads[0] = null;
            this.player.bodyImage = null;
            this.player.weaponImage = null;
            this.player.extraImage = null;
            this.player.imageSet = null;
            ResourceLoader.collectGarbage();
         }
         break;
      case 31:
         if(this.missionImages != null) {
            for(int i = 0; i < this.missionImages.length; ++i) {
               this.missionImages[i] = null;
            }

            this.missionImages = null;
            ResourceLoader.collectGarbage();
         }
         break;
      case 32:
         if(this.rimImages != null) {
            for(int i = 0; i < this.rimImages.length; ++i) {
               this.rimImages[i] = null;
            }

            this.rimImages = null;
            ResourceLoader.collectGarbage();
         }
         break;
      case 42:
         if(this.iconImages != null) {
            for(int i = 0; i < this.iconImages.length; ++i) {
               this.iconImages[i] = null;
            }

            this.iconImages = null;
            ResourceLoader.collectGarbage();
         }
         break;
      case 44:
      case 54:
         this.shadowImage = null;
         ResourceLoader.collectGarbage();
         break;
      case 46:
         this.muzhiImage = null;
         if(this.overImages != null) {
            for(int i = 0; i < this.overImages.length; ++i) {
               this.overImages[i] = null;
            }

            this.overImages = null;
         }

         ResourceLoader.collectGarbage();
         break;
      case 48:
         if(this.menuTextImages != null) {
            for(int i = 0; i < this.menuTextImages.length; ++i) {
               this.menuTextImages[i] = null;
            }

            this.menuTextImages = null;
         }

         ResourceLoader.collectGarbage();
         break;
      case 51:
         if(this.wordImages != null) {
            for(int i = 0; i < this.wordImages.length; ++i) {
               this.wordImages[i] = null;
            }

            this.wordImages = null;
         }

         ResourceLoader.collectGarbage();
         break;
      case 52:
         if(this.introImages != null) {
            for(int i = 0; i < this.introImages.length; ++i) {
               this.introImages[i] = null;
            }

            this.introImages = null;
         }

         ResourceLoader.collectGarbage();
         break;
      case 55:
         if(this.tipImages != null) {
            for(int i = 0; i < this.tipImages.length; ++i) {
               this.tipImages[i] = null;
            }

            this.tipImages = null;
            ResourceLoader.collectGarbage();
         }
         break;
      case 101:
         this.logoImage = null;
         ResourceLoader.collectGarbage();
         break;
      default:
         break;
      }

   }

   String thumbName(int index) {
      // Pads to two digits: 3 gives 03.thumb and 12 gives 12.thumb; 100 or more keeps all its
      // digits.
      String name;
      if(index < 10) {
         name = "0" + index;
      } else {
         name = String.valueOf(index);
      }

      return name + ".thumb";
   }

   public SpriteImage loadThumb(String path) {
      // Every thumb image loads through ResourceLoader.loadSprite() under /image/.
      return ResourceLoader.loadSprite("/image/" + path);
   }

   public void setBarValues(int timer, int duration) {
      // Writes stateTimer and stateDuration directly; paint() replaces both from game on the next
      // frame.
      this.stateTimer = timer;
      this.stateDuration = duration;
   }

   public void clearScreen() {
      // Black fill of the full 240 by 320 area through g.
      this.g.setColor(0);
      this.g.fillRect(0, 0, 240, 320);
   }

   /**
    * Called once, at the end of the constructor.
    */
   public void startThread() {
      (new Thread(this)).start();
   }

   public void requestStop() {
      // Both stop requests only set the flag; run() ends after its current pass and then destroys
      // the MIDlet.
      this.stopped = true;
   }

   public void requestExit() {
      this.stopped = true;
   }

   protected long currentTime() {
      // Millisecond clock used for the frame pacing in run().
      return System.currentTimeMillis();
   }

   /**
    * Saves game.counter while the canvas is hidden. showNotify restores it, so a timed state
    * resumes where it stopped.
    */
   public void hideNotify() {
      this.paused = true;
      this.savedCounter = this.game.counter;
   }

   public void showNotify() {
      this.paused = false;
      this.game.counter = this.savedCounter;
   }

   public boolean isPaused() {
      // True between hideNotify() and showNotify().
      return this.paused;
   }

   public void drawScrollingText(String text, int maxSteps, int speed, int x, int y, int fontColor, int outlineColor, int startOffset) {
      // Marquee: each call moves text speed px further left from x + startOffset and advances the
      // shared marqueeStep; at maxSteps one call sets it back to 0 and draws nothing. Example:
      // speed 5, startOffset 240 and maxSteps 80 run from x + 240 to x - 155. Equal font and
      // outline colours draw plain text.
      if(this.marqueeStep < maxSteps) {
         if(fontColor == outlineColor) {
            this.screen.setColor(fontColor);
            this.screen.drawString(text, x + startOffset - this.marqueeStep * speed, y, 20);
         } else {
            this.screen.drawOutlinedString(text, x + startOffset - this.marqueeStep * speed, y, 20, fontColor, outlineColor);
         }

         ++this.marqueeStep;
      } else {
         this.marqueeStep = 0;
      }

   }

   public void drawScrollingShadowed(String text, int maxSteps, int speed, int x, int y, int fontColor, int shadowColor, int startOffset) {
      // Same as drawScrollingText() but with a drop shadow; it shares marqueeStep, so a frame that
      // calls both advances the step twice.
      if(this.marqueeStep < maxSteps) {
         if(fontColor == shadowColor) {
            this.screen.setColor(fontColor);
            this.screen.drawString(text, x + startOffset - this.marqueeStep * speed, y, 20);
         } else {
            this.screen.drawShadowedString(text, x + startOffset - this.marqueeStep * speed, y, 20, fontColor, shadowColor);
         }

         ++this.marqueeStep;
      } else {
         this.marqueeStep = 0;
      }

   }

   void drawAnimation(SpriteImage[] images, byte[][][] frames, int x, int y, int frameIndex, boolean flip) {
      // Draws every piece of frames[frameIndex]: [0] image index, [1] transform, [2] x offset, [3]
      // y offset. With flip the pieces are drawn mirrored at x + offset; otherwise they are drawn
      // at x - offset.
      if(flip) {
         for(int i = 0; i < frames[frameIndex].length; ++i) {
            this.painter.drawRegionMirrored(images[frames[frameIndex][i][0]], 0, 0, images[frames[frameIndex][i][0]].getWidth(), images[frames[frameIndex][i][0]].getHeight(), frames[frameIndex][i][1], frames[frameIndex][i][2] + x, frames[frameIndex][i][3] + y);
         }

         return;
      }

      for(int i = 0; i < frames[frameIndex].length; ++i) {
         this.painter.drawRegion(images[frames[frameIndex][i][0]], 0, 0, images[frames[frameIndex][i][0]].getWidth(), images[frames[frameIndex][i][0]].getHeight(), frames[frameIndex][i][1], x - frames[frameIndex][i][2], frames[frameIndex][i][3] + y);
      }

   }

   public void drawDustEffect() {
      // Dust burst around the super move's target: with player.superMove the pieces are placed
      // round the opponent, otherwise round the player if the opponent has a super move. sequence
      // plays the three frames twice, six frames in all.
      byte[][][] frames = new byte[][][]{{{5, 0, -59, -70}, {5, 0, 2, -61}, {6, 0, -78, -66}, {6, 0, -36, -40}, {18, 0, -102, -25}, {18, 0, -33, -41}, {19, 0, -53, -68}, {20, 0, -88, -54}}, {{5, 0, -3, -78}, {5, 0, 6, -46}, {6, 0, -64, -69}, {6, 0, -7, -63}, {18, 0, -96, -36}, {18, 0, -6, -17}, {19, 0, -95, -55}, {20, 0, -5, -64}}, {{5, 0, -75, -57}, {5, 0, -31, -36}, {6, 0, -14, -90}, {6, 0, -95, -39}, {18, 0, -126, -27}, {18, 0, -80, -77}, {19, 0, -8, -61}, {20, 0, -51, -45}, {6, 0, 3, -41}}};
      byte[] sequence = new byte[]{0, 1, 2, 0, 1, 2};

      try {
         if(this.player.superMove) {
            if(this.player.dustFrame < sequence.length) {
               for(int i = 0; i < frames[sequence[this.player.dustFrame]].length; ++i) {
                  this.player.drawPart(this.screen, frames[sequence[this.player.dustFrame]][i][0], frames[sequence[this.player.dustFrame]][i][1], this.opponent.x, frames[sequence[this.player.dustFrame]][i][2], this.opponent.y + frames[sequence[this.player.dustFrame]][i][3], this.player.facingRight, this.effectImages);
               }
            }

            // dustFrame keeps counting past the sixth frame, which stops the drawing until it is
            // set back.
            ++this.player.dustFrame;
         } else if(this.opponent.superMove) {
            if(this.opponent.dustFrame < sequence.length) {
               for(int i = 0; i < frames[sequence[this.opponent.dustFrame]].length; ++i) {
                  this.opponent.drawPart(this.screen, frames[sequence[this.opponent.dustFrame]][i][0], frames[sequence[this.opponent.dustFrame]][i][1], this.player.x, frames[sequence[this.opponent.dustFrame]][i][2], this.player.y + frames[sequence[this.opponent.dustFrame]][i][3], this.opponent.facingRight, this.effectImages);
               }
            }

            ++this.opponent.dustFrame;
         }
      } catch (Exception e) {
         // Any drawing exception is ignored.
         ;
      }

   }

   /**
    * Characters 0, 1, 3 and 4 load a body and a weapon. Character 2 also loads a 718-byte extra
    * image as a third entry. Any other id loads nothing. A costume above 0 recolours the body
    * using the palette file "0<costume>.date". The folder comes from actorId, while costume,
    * weaponLevel and the HUD head come from the player.
    */
   void loadPlayerImages(int actorId) {
      if(actorId != 0 && actorId != 1 && actorId != 3 && actorId != 4) {
         if(actorId == 2) {
            SpriteImage body;
            if(this.player.costume > 0) {
               // The recolour call gets the body and palette paths, their sizes from
               // BODY_IMAGE_SIZES and PALETTE_SIZES, and the same shift of 4 that
               // loadEncodedImage() subtracts.
               Image image = ResourceLoader.loadRecoloredImage("/image/actors/" + actorId + "/00.thumb", "/image/actors/" + actorId + "/0" + this.player.costume + ".date", GameData.BODY_IMAGE_SIZES[actorId], GameData.PALETTE_SIZES[actorId], (byte)4);
               body = new SpriteImage(image, image.getWidth(), image.getHeight());
            } else {
               body = this.loadEncodedImage("actors/" + actorId + "/00.thumb", GameData.BODY_IMAGE_SIZES[actorId]);
            }

            // The weapon file is thumbName(weaponLevel + 1), so weaponLevel 0 loads 01.thumb; its
            // byte length comes from WEAPON_IMAGE_SIZES[actorId][weaponLevel].
            SpriteImage weapon = this.loadEncodedImage("actors/" + actorId + "/" + this.thumbName(this.player.weaponLevel + 1), GameData.WEAPON_IMAGE_SIZES[actorId][this.player.weaponLevel]);
            SpriteImage extra = this.loadEncodedImage("actors/" + actorId + "/000.thumb", 718);
            this.playerImages = new SpriteImage[3];
            this.playerImages[0] = body;
            this.playerImages[1] = weapon;
            this.playerImages[2] = extra;
            // resetImages() runs on the fighter before setImages() hands it the new array.
            this.player.resetImages();
            this.player.setImages(this.playerImages);
            if(this.player.costume == 0) {
               // HUD portrait is headImages[characterId] for costume 0 and characterId + 5 for any
               // other costume, so headImages must be loaded.
               this.hudHeads[0] = this.headImages[this.player.characterId];
            } else {
               this.hudHeads[0] = this.headImages[this.player.characterId + 5];
            }
         }
      } else {
         SpriteImage body;
         if(this.player.costume > 0) {
            Image image = ResourceLoader.loadRecoloredImage("/image/actors/" + actorId + "/00.thumb", "/image/actors/" + actorId + "/0" + this.player.costume + ".date", GameData.BODY_IMAGE_SIZES[actorId], GameData.PALETTE_SIZES[actorId], (byte)4);
            body = new SpriteImage(image, image.getWidth(), image.getHeight());
         } else {
            body = this.loadEncodedImage("actors/" + actorId + "/00.thumb", GameData.BODY_IMAGE_SIZES[actorId]);
         }

         SpriteImage weapon = this.loadEncodedImage("actors/" + actorId + "/" + this.thumbName(this.player.weaponLevel + 1), GameData.WEAPON_IMAGE_SIZES[actorId][this.player.weaponLevel]);
         this.playerImages = new SpriteImage[2];
         this.playerImages[0] = body;
         this.playerImages[1] = weapon;
         this.player.resetImages();
         this.player.setImages(this.playerImages);
         if(this.player.costume == 0) {
            this.hudHeads[0] = this.headImages[this.player.characterId];
         } else {
            this.hudHeads[0] = this.headImages[this.player.characterId + 5];
         }
      }

      // Runs once after either branch.
      ResourceLoader.collectGarbage();
   }

   /**
    * Mirrors loadPlayerImages for the opponent: the folder comes from actorId, and costume, weapon
    * and the HUD head come from the opponent.
    */
   void loadEnemyImages(int actorId) {
      if(actorId != 0 && actorId != 1 && actorId != 3 && actorId != 4) {
         if(actorId == 2) {
            SpriteImage body;
            if(this.opponent.costume > 0) {
               Image image = ResourceLoader.loadRecoloredImage("/image/actors/" + actorId + "/00.thumb", "/image/actors/" + actorId + "/0" + this.opponent.costume + ".date", GameData.BODY_IMAGE_SIZES[actorId], GameData.PALETTE_SIZES[actorId], (byte)4);
               body = new SpriteImage(image, image.getWidth(), image.getHeight());
            } else {
               body = this.loadEncodedImage("actors/" + actorId + "/00.thumb", GameData.BODY_IMAGE_SIZES[actorId]);
            }

            // Same weapon rule as the player's, using opponent.weaponLevel.
            SpriteImage weapon = this.loadEncodedImage("actors/" + actorId + "/" + this.thumbName(this.opponent.weaponLevel + 1), GameData.WEAPON_IMAGE_SIZES[actorId][this.opponent.weaponLevel]);
            SpriteImage extra = this.loadEncodedImage("actors/" + actorId + "/000.thumb", 718);
            this.opponentImages = new SpriteImage[3];
            this.opponentImages[0] = body;
            this.opponentImages[1] = weapon;
            this.opponentImages[2] = extra;
            this.opponent.resetImages();
            this.opponent.setImages(this.opponentImages);
            if(this.opponent.costume == 0) {
               this.hudHeads[1] = this.headImages[this.opponent.characterId];
            } else {
               this.hudHeads[1] = this.headImages[this.opponent.characterId + 5];
            }
         }
      } else {
         SpriteImage body;
         if(this.opponent.costume > 0) {
            Image image = ResourceLoader.loadRecoloredImage("/image/actors/" + actorId + "/00.thumb", "/image/actors/" + actorId + "/0" + this.opponent.costume + ".date", GameData.BODY_IMAGE_SIZES[actorId], GameData.PALETTE_SIZES[actorId], (byte)4);
            body = new SpriteImage(image, image.getWidth(), image.getHeight());
         } else {
            body = this.loadEncodedImage("actors/" + actorId + "/00.thumb", GameData.BODY_IMAGE_SIZES[actorId]);
         }

         SpriteImage weapon = this.loadEncodedImage("actors/" + actorId + "/" + this.thumbName(this.opponent.weaponLevel + 1), GameData.WEAPON_IMAGE_SIZES[actorId][this.opponent.weaponLevel]);
         this.opponentImages = new SpriteImage[2];
         this.opponentImages[0] = body;
         this.opponentImages[1] = weapon;
         this.opponent.resetImages();
         this.opponent.setImages(this.opponentImages);
         if(this.opponent.costume == 0) {
            this.hudHeads[1] = this.headImages[this.opponent.characterId];
         } else {
            this.hudHeads[1] = this.headImages[this.opponent.characterId + 5];
         }
      }

      ResourceLoader.collectGarbage();
   }

   /**
    * Both outcomes call music.save(), stop the loop and destroy the MIDlet. In MIDP,
    * platformRequest returning true means the MIDlet must exit before the request is served; here
    * it exits either way. If an exception is thrown, the game keeps running.
    */
   public void openLink(String url) {
      try {
         if(this.midlet.platformRequest(url)) {
            this.game.music.save();
            this.requestExit();
            this.midlet.destroyApp(true);
         } else {
            this.game.music.save();
            this.requestExit();
            this.midlet.destroyApp(true);
         }
      } catch (Exception e) {
         ;
      }

   }

   public String deviceCode() {
      // Returns the application property palnum from the descriptor or manifest; getAppProperty
      // gives null when it is not defined.
      return this.midlet.getAppProperty("palnum");
   }
}
