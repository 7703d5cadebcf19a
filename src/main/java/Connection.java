/*
 * Encodes the server's registration requests with DataOutputStream, sends them through
 * NetworkClient and decodes the replies with DataInputStream. connect sends kind 1 and, when
 * accepted, stores the nickname and the returned token in the NetworkClient singleton. login sends
 * kind 2 with that stored token, so it carries a real token only after a successful connect.
 * Outcomes are shown by putting the canvas on screen 5 and laying a modal Alert over it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStoreException;

/**
 * The registration exchange with the game's server, sent through NetworkClient. Its outcome is
 * shown as an Alert over the menu.
 */
public final class Connection {
   /**
    * Supplies the nickname, preferences, display and game canvas used below.
    */
   private Smashing midlet;

   public Connection(Smashing midlet) {
      this.midlet = midlet;
   }

   /**
    * Request: byte 1, name, game, nickName, counter. Reply [1, token] takes the nickname, [0]
    * means another player holds it. No reply throws IOException.
    */
   public final boolean connect(String name, String game, String nickName, int counter) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeByte(1);
      out.writeUTF(name);
      out.writeUTF(game);
      out.writeUTF(nickName);
      out.writeInt(counter);
      out.close();
      DataInputStream in = this.request(buffer.toByteArray());
      if(in == null) {
         throw new IOException("no reply");
      }

      // Fields are read in the order the reply holds them: the status byte, then the token.
      if(in.readByte() == 1) {
         NetworkClient.getInstance().playerName = nickName;
         NetworkClient.getInstance().sessionToken = in.readUTF();
         return true;
      }

      this.showOverMenu("Name taken", AlertType.WARNING);
      return false;
   }

   /**
    * Request: byte 2, name, nickName, session token. Reply [1] registers the nickname.
    */
   public final void login(String name) throws IOException, RecordStoreException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeByte(2);
      out.writeUTF(name);
      out.writeUTF(this.midlet.nickName);
      out.writeUTF(String.valueOf(NetworkClient.getInstance().sessionToken));
      out.close();
      DataInputStream in = this.request(buffer.toByteArray());
      // The available() check makes an empty reply body count as a failure instead of reaching
      // readByte with nothing to read.
      if(in != null && in.available() > 0 && in.readByte() == 1) {
         this.midlet.prefs.registerUser(this.midlet.nickName, null, null, 1);
         // The registration is persisted before the success alert is shown.
         this.midlet.prefs.save();
         this.showOverMenu("Registered as " + this.midlet.nickName, AlertType.INFO);
      } else {
         this.handleFailure();
      }
   }

   public final void reconnect() throws IOException, RecordStoreException {
      this.login(this.midlet.nickName);
   }

   public final void handleFailure() {
      this.midlet.retryPending = true;
      this.showOverMenu("Connection failed", AlertType.ERROR);
   }

   private DataInputStream request(byte[] request) {
      byte[] reply = NetworkClient.getInstance().send(0, this, request, (byte)0);
      return reply == null ? null : new DataInputStream(new ByteArrayInputStream(reply));
   }

   private void showOverMenu(String text, AlertType type) {
      this.midlet.game.setScreen(5);
      // Both the canvas's screen field and Smashing.screenState are set so that the two agree.
      Smashing.screenState = 5;
      Alert alert = new Alert("Registration", text, null, type);
      // FOREVER keeps the alert up until the player dismisses it, and setCurrent then returns to
      // the canvas.
      alert.setTimeout(Alert.FOREVER);
      this.midlet.display.setCurrent(alert, this.midlet.game);
   }
}
