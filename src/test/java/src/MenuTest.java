/*
 * Drives the title and main-menu screens with key taps, checking the state numbers, menu indexes
 * and music player the game reaches. Tests that must see the MIDlet end use a canvas whose thread
 * never starts; loopEnds then runs its loop on a test thread and checks that the loop returns. The
 * featured-page test swaps in a proxy emulator to record platformRequest calls and restores the
 * real one in a finally block, so later tests are unaffected. Most tests start from the main menu
 * that buyFullVersion ends on.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import engine.KeyDispatcher;
import payment.sms.client.core.SmsSender;

/** Title and main-menu screens: featured page, exit, main menu and demo, help, volume, service. */
public class MenuTest extends GameHarness {
   /**
    * A canvas on the same store whose frame thread is never started (so not stopped by the
    * harness either): its loop then ends only when the game asks it to.
    */
   void unstoppedCanvas() {
      // The empty startThread override keeps the frame loop from starting, so unlike restart there
      // is no thread to stop or wait for.
      this.canvas = new GameCanvas(midlet) {
         public void startThread() {
         }
      };
      this.game = this.canvas.game;
      midlet.canvas = this.canvas;
   }

   /** Runs the canvas's frame loop; true when it returns at once, as it does after an exit request. */
   boolean loopEnds() throws InterruptedException {
      // Runs the loop on its own thread with a two-second limit; if it is still running, the stop
      // request and the second join end it, so no loop outlives the test.
      Thread loop = new Thread(this.canvas);
      loop.start();
      loop.join(2000L);
      boolean ended = !loop.isAlive();
      this.canvas.requestStop();
      loop.join();
      return ended;
   }

   @Test
   public void featuredPageDownloadGoesThroughPlatformRequest() throws Exception {
      this.unstoppedCanvas();
      this.toTitle();
      this.tap(LEFT_SOFT);
      // Left soft on the title opens state 44, and right soft returns to the title (22).
      assertEquals(44, this.game.state);
      this.tap(RIGHT_SOFT);
      assertEquals(22, this.game.state);
      this.tap(LEFT_SOFT);
      final StringBuffer urls = new StringBuffer();
      final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
      // The proxy forwards every call to the saved emulator except platformRequest, which only
      // records its argument and returns false.
      MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(), new Class[]{MicroEmulator.class}, (proxy, method, args) -> {
         if(method.getName().equals("platformRequest")) {
            // The brackets make each call a separate entry, so the count and the arguments of
            // several requests stay distinguishable.
            urls.append("<" + args[0] + ">");
            return Boolean.FALSE;
         }
         return method.invoke(emulator, args);
      }));
      try {
         this.tap(LEFT_SOFT);
      } finally {
         // Restored even if the tap throws, because the emulator is static and shared by every
         // later test.
         MIDletBridge.setMicroEmulator(emulator);
      }
      assertEquals("one request, for the (empty placeholder) link", "<>", urls.toString());
      assertTrue("the MIDlet ends for the download", this.loopEnds());
   }

   @Test
   public void exitAsksFirstBackCancelsConfirmEndsTheMidlet() throws Exception {
      this.unstoppedCanvas();
      this.toTitle();
      // LEFT from title item 0 wraps to the last item (2, as the key-latch test shows). Left soft
      // there asks first (45), right soft cancels back to the title, and confirming twice reaches
      // 46, which loads promoImage.
      this.tap(LEFT);
      this.tap(LEFT_SOFT);
      assertEquals(45, this.game.state);
      this.tap(RIGHT_SOFT);
      assertEquals(22, this.game.state);
      this.tap(LEFT_SOFT);
      this.tap(LEFT_SOFT);
      assertEquals(46, this.game.state);
      assertNotNull(this.canvas.promoImage);
      this.tap(RIGHT_SOFT);
      assertTrue(this.loopEnds());
   }

   @Test
   public void mainMenuWrapsOverEightItemsAndIdleStartsTheDemo() throws Exception {
      this.buyFullVersion();
      // UP from item 0 wraps to item 7, and DOWN from 7 wraps back to 0, so the menu has eight
      // items.
      this.tap(UP);
      assertEquals(7, this.game.mainMenuIndex);
      this.tap(LEFT_SOFT);
      assertEquals("item 7 asks before exiting", 45, this.game.state);
      this.tap(RIGHT_SOFT);
      assertEquals(0, this.game.state);
      this.tap(DOWN);
      assertEquals(0, this.game.mainMenuIndex);
      // The menu is still shown after 95 idle frames, and the demo (state 9, gameMode 2) follows
      // within the next 10.
      this.frames(95);
      assertEquals(0, this.game.state);
      assertTrue(this.until(9, 10));
      assertEquals(2, this.game.gameMode);
      assertTrue(this.until(5, 100));
      // Takes the x position, then waits up to 100 frames with no key down, so any change comes
      // from the game itself.
      int x = this.game.player.x;
      for(int i = 0; i < 100 && this.game.player.x == x; i++) {
         this.frames(1);
      }
      assertTrue("the AI moves the player", this.game.player.x != x);
      this.tap('0');
      assertTrue("key 0 ends the demo", this.until(0, 50));
      // Idling on the menu starts the demo again; 290 frames into its fight it is still running,
      // and it must end within the next 60.
      assertTrue(this.until(5, 200));
      this.frames(290);
      assertEquals(5, this.game.state);
      assertTrue("300 frames end the demo", this.until(0, 60));
   }

   @Test
   public void helpPagesWrapBothWaysFromMainAndRecordsMenu() throws Exception {
      this.buyFullVersion();
      // Main item 4 opens help (39); UP from page 0 wraps to the last page, and DOWN wraps back to
      // 0.
      this.taps(DOWN, 4);
      this.tap(LEFT_SOFT);
      assertEquals(39, this.game.state);
      this.tap(UP);
      assertEquals(GameData.infoPages.length - 1, this.game.infoIndex);
      this.tap(DOWN);
      assertEquals(0, this.game.infoIndex);
      this.tap(RIGHT_SOFT);
      assertTrue(this.until(0, 50));
      // The records menu needs a star level bought; its group opens with stages 0-2 and 15
      // cleared, set here as a clear sets them.
      for(int s : new int[]{0, 1, 2, 15}) {
         this.game.stageClear[0][s] = 1;
      }
      // Item 0 (missions), character (two OKs), costume, weapon, hint; Up lands on locked group 2,
      // whose offer (option 1: this star level) sends one SMS.
      this.taps(LEFT_SOFT, 6);
      this.tap(UP);
      assertEquals(2, this.game.stageGroup);
      this.taps(LEFT_SOFT, 2);
      SmsSender.answerPaidForTest(true);
      this.tap(LEFT_SOFT);
      this.awaitSms();
      SmsSender.answerPaidForTest(false);
      // Three backs leave the offer and the mission screens for the main menu.
      this.taps(RIGHT_SOFT, 3);
      assertTrue(this.until(0, 50));
      // Main item 3 (records menu), item 0 (help).
      this.taps(DOWN, 3);
      this.taps(LEFT_SOFT, 2);
      assertEquals(39, this.game.state);
      // Back from help opened here returns to the records menu (34), not to the main menu.
      this.tap(RIGHT_SOFT);
      assertEquals(34, this.game.state);
   }

   @Test
   public void volumeZeroStopsTheMusicAndRaisingRestartsIt() throws Exception {
      this.buyFullVersion();
      // UP three times from item 0 wraps through 7 and 6 to item 5, the volume screen (4).
      this.taps(UP, 3);
      this.tap(LEFT_SOFT);
      assertEquals(4, this.game.state);
      assertNull("sound was turned off at boot", this.game.music.player);
      // One step up from 0 creates and starts a player; a frame is stepped before its state is
      // read.
      this.tap(RIGHT);
      this.frames(1);
      assertEquals(Player.STARTED, this.game.music.player.getState());
      // Five more RIGHT taps end at 4, so the volume stops rising there.
      this.taps(RIGHT, 5);
      assertEquals(4, this.game.music.volume);
      // Four steps down from 4 reach 0 and drop the player; another LEFT keeps the volume at 0.
      this.taps(LEFT, 4);
      assertNull("0 stops the music", this.game.music.player);
      this.tap(LEFT);
      assertEquals(0, this.game.music.volume);
      this.tap(LEFT_SOFT);
      assertTrue(this.until(0, 50));
      assertNull(this.game.music.player);
   }

   @Test
   public void customerServiceAndBack() throws Exception {
      this.buyFullVersion();
      // UP twice from item 0 wraps to item 6, the service screen (23).
      this.taps(UP, 2);
      this.tap(LEFT_SOFT);
      assertEquals(23, this.game.state);
      this.tap(RIGHT_SOFT);
      assertTrue(this.until(0, 50));
   }

   /** The key latch: a tap counts in exactly one frame, a held key is pressed once and held each frame. */
   @Test
   public void keyLatchCountsATapOnceAndAHeldKeyEveryFrame() {
      // Runs without a purchase, on the title menu, where '6' and '2' move the selection like
      // RIGHT and UP.
      this.toTitle();
      this.tap('6');
      assertEquals("6 is Right", 1, this.game.menuIndex);
      this.frames(2);
      this.tap('2');
      assertEquals("2 is Up", 0, this.game.menuIndex);
      // LEFT stays down across three frames: it is held in every frame but pressed only in the
      // first, so the index moves once, from 0 to 2.
      this.canvas.keyPressed(LEFT);
      for(int i = 0; i < 3; i++) {
         this.frames(1);
         assertTrue(KeyDispatcher.held(16400));
         assertEquals(i == 0, KeyDispatcher.pressed(16400));
      }
      assertEquals(2, this.game.menuIndex);
      this.canvas.keyReleased(LEFT);
      this.frames(1);
      assertFalse(KeyDispatcher.held(16400));
   }
}
