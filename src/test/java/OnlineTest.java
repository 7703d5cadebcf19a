/*
 * Runs the online jobs in method-name order against a GameServer started in this JVM on a port the
 * system picks, through the single Smashing midlet that Phone launches. Each test drives the
 * midlet's registration form or its network classes and reads the result from the Alert shown or
 * from the stores. State carries from test to test: the server keeps every nickname and score
 * board it has taken, and job3 points the smashing.server property elsewhere and then restores it.
 * The register helper puts the game canvas back after each alert, so the next wait never sees an
 * old one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Issue 4's jobs, against the stand-in server in-process on a free port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
   /**
    * Phone.start creates the midlet only once per JVM, so every test here and in RulesTest drives
    * the same instance and record store.
    */
   static Smashing midlet;
   /**
    * Base URL with a trailing slash, kept so job3 can restore it after pointing the game at a dead
    * port.
    */
   static String server;

   @BeforeClass
   public static void start() throws Exception {
      server = "http://localhost:" + GameServer.start(0).getAddress().getPort() + "/";
      System.setProperty("smashing.server", server);
      midlet = Phone.start();
   }

   /** Types a user name into the registration form and submits it; returns the alert shown. */
   static String register(String userName) throws Exception {
      midlet.userNameField.setString(userName);
      midlet.commandAction(midlet.registerCommand, midlet.registrationForm);
      // join returns when its 10-second limit runs out without failing, so a hung worker is caught
      // by the alert wait below. The call needs a worker to have been started.
      midlet.worker.join(10000);
      // Phone.alert gives "" while no Alert is current, so this waits for any alert and fails with
      // "timed out" after 10 seconds.
      Phone.waitFor(() -> !Phone.alert().equals(""));
      String alert = Phone.alert();
      // Leaving the alert up would make the next call's wait return at once with the old text.
      midlet.display.setCurrent(midlet.game);
      Phone.waitFor(() -> midlet.display.getCurrent() == midlet.game);
      // Cleared so a later test can tell whether validation started a new worker, as job4 checks.
      midlet.worker = null;
      return alert;
   }

   @Test
   public void job1RegisterSavesTheNameAndRegistersAgain() throws Exception {
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> Smashing.screenState == 5);
      // Set directly rather than by key presses. The test expects FIRE on this item to open the
      // registration form.
      midlet.game.menuIndex = 2;
      Phone.press(Canvas.FIRE);
      Phone.waitFor(() -> midlet.display.getCurrent() == midlet.registrationForm);
      midlet.userNameField.setString("bob");
      midlet.commandAction(midlet.registerCommand, midlet.registrationForm);
      // Checked straight after commandAction, before any reply can have arrived.
      assertEquals(17, midlet.game.screen);
      Phone.waitFor(() -> Phone.alert().equals("Registered as bob"));
      assertEquals(5, Smashing.screenState);
      assertFalse(midlet.secondTime);
      // reloadStore builds a fresh HighScoreStore from the record store, so this proves the name
      // was saved, not only held in memory.
      assertEquals("bob", Phone.reloadStore().userName);
      assertTrue(Phone.reloadStore().isRegistered());
      assertEquals("bob", NetworkClient.getInstance().playerName);

      // A second registration under the same name is expected to succeed and to set secondTime.
      assertEquals("Registered as bob", register("bob"));
      assertTrue(midlet.secondTime);
   }

   @Test
   public void job2NameHeldByAnotherPlayerIsRefused() throws Exception {
      // Takes the nickname carol from the name guest first, so the game's own attempt at carol is
      // expected to be refused.
      assertTrue(new Connection(midlet).connect("guest", "SMASHING", "carol", 0));
      assertEquals("Name taken", register("carol"));
      assertEquals(5, Smashing.screenState);
   }

   @Test
   public void job3NoServerFailsThenReconnects() throws Exception {
      int closed;
      // Binding port 0 and closing it at once leaves a port number with nothing listening, so the
      // connection is refused.
      try (ServerSocket socket = new ServerSocket(0)) {
         closed = socket.getLocalPort();
      }
      System.setProperty("smashing.server", "http://localhost:" + closed + "/");
      assertEquals("Connection failed", register("dave"));
      assertTrue(midlet.retryPending);
      System.setProperty("smashing.server", server);
      assertEquals("Registered as dave", register("dave"));
      assertFalse(midlet.retryPending);
   }

   @Test
   public void job4BlankOrDigitNamesSendNothing() throws Exception {
      // A single space counts as blank, and "bob7" is refused for its digit.
      midlet.userNameField.setString(" ");
      midlet.commandAction(midlet.registerCommand, midlet.registrationForm);
      Phone.waitFor(() -> Phone.alert().equals("Your Name is blank."));
      midlet.userNameField.setString("bob7");
      midlet.commandAction(midlet.registerCommand, midlet.registrationForm);
      Phone.waitFor(() -> Phone.alert().equals("Numeric values are not Allowed."));
      // Neither entry may reach the network. This holds because register nulled the worker after
      // every earlier call.
      assertNull(midlet.worker);
   }

   @Test
   public void job5ScoresComeBackBestFirst() throws Exception {
      // Logs erin in so that the session token held by NetworkClient is accepted for the submits
      // below.
      assertTrue(new Connection(midlet).connect("erin", "SMASHING", "erin", 0));
      assertTrue(ScoreEntry.submitScore(0, null, "board", false, 50, "fifty", new int[]{5}));
      assertTrue(ScoreEntry.submitScore(0, null, "board", false, 70, "seventy", new int[]{7, 70}));
      // A null description is expected back as "", and an empty int array is allowed.
      assertTrue(ScoreEntry.submitScore(0, null, "board", false, 60, null, new int[0]));
      // Start 0 with count 10 returns all three entries, best first: 70, 60, 50.
      Vector all = ScoreEntry.fetchScores(0, null, "board", false, null, 0, 10);
      assertEquals(3, all.size());
      ScoreEntry best = (ScoreEntry) all.elementAt(0);
      assertEquals("erin", best.name);
      assertEquals(1, best.rank);
      assertEquals("seventy", best.description);
      // Index 1 of {7, 70} is 70.
      assertEquals(70, best.getValue(1));
      assertEquals("", ((ScoreEntry) all.elementAt(1)).description);
      assertEquals(5, ((ScoreEntry) all.elementAt(2)).getValue(0));
      // Ranks count from the window start plus one, so the third entry is rank 3.
      assertEquals(3, ((ScoreEntry) all.elementAt(2)).rank);

      // Start 1 with count 1 returns only the 60 entry, ranked 2.
      Vector window = ScoreEntry.fetchScores(0, null, "board", false, null, 1, 1);
      assertEquals(1, window.size());
      assertEquals(2, ((ScoreEntry) window.elementAt(0)).rank);
      // With a player filter the window is centred on erin's first entry, at index 0: start is
      // max(0, 0 - 2 / 2) = 0, giving two entries.
      assertEquals(2, ScoreEntry.fetchScores(0, null, "board", false, "erin", 0, 2).size());
      // A filter that matches no entry is refused, and fetchScores gives null.
      assertNull(ScoreEntry.fetchScores(0, null, "board", false, "nobody", 0, 2));

      // A token the server did not issue must make the submit fail.
      NetworkClient.getInstance().sessionToken = "forged";
      assertFalse(ScoreEntry.submitScore(0, null, "board", false, 90, null, new int[0]));
   }

   @Test
   public void job6InboxAndTextTablesReadTheirLayouts() throws Exception {
      // The bytes hold two payloads in order: an int, an int, a UTF string and a long for message
      // type 74, then a text table of a count and two key/value UTF pairs.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(1);
      out.writeInt(9);
      out.writeUTF("hello");
      out.writeLong(1234L);
      out.writeInt(2);
      out.writeUTF("b");
      out.writeUTF("bee");
      out.writeUTF("a");
      out.writeUTF("ay");
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
      MessageInbox.handle((byte) 73, in);
      // Type 73 must consume nothing: available() still equals the full payload size.
      assertEquals(bytes.size(), in.available());
      // Type 74 must read exactly its int, int, UTF and long, leaving the stream at the table's
      // count.
      MessageInbox.handle((byte) 74, in);
      Hashtable table = new Hashtable();
      TextResources.getInstance().load(in, table);
      assertEquals("bee", table.get("b"));
      assertEquals("ay", table.get("a"));
      // keys keeps stream order, so "b" comes first even though "a" sorts before it.
      assertEquals("b", TextResources.getInstance().keys.elementAt(0));
      // Every byte has been consumed, so neither reader over-reads.
      assertEquals(0, in.available());
   }
}
