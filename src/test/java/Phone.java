import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts Smashing in MicroEmulator's headless host, once a JVM, and presses its keys. */
public class Phone {
   static Smashing midlet;

   static synchronized Smashing start() throws Exception {
      if (midlet == null) {
         Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", "Smashing"});
         waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Smashing);
         midlet = (Smashing) MIDletBridge.getCurrentMIDlet();
      }
      return midlet;
   }

   /** Presses and releases the key of a game action. */
   static void press(int gameAction) {
      key(midlet.game.getKeyCode(gameAction), true);
      key(midlet.game.getKeyCode(gameAction), false);
   }

   static void key(int keyCode, boolean pressed) {
      if (pressed) {
         MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
      } else {
         MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
      }
   }

   /** A new HighScoreStore, loaded from the record store as at the next start. */
   static HighScoreStore reloadStore() throws Exception {
      Constructor<HighScoreStore> load = HighScoreStore.class.getDeclaredConstructor(MIDlet.class);
      load.setAccessible(true);
      return load.newInstance(midlet);
   }

   /** The text of the Alert on the display, or "" when none is shown. */
   static String alert() {
      Displayable current = midlet.display.getCurrent();
      return current instanceof Alert ? ((Alert) current).getString() : "";
   }

   static void waitFor(Callable<Boolean> condition) throws Exception {
      long end = System.currentTimeMillis() + 10000;
      while (!condition.call()) {
         assertTrue("timed out", System.currentTimeMillis() < end);
         Thread.sleep(20);
      }
   }
}
