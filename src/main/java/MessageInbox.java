/*
 * Lazily created single inbox of messages. It is filled from record 1 of a record store when first
 * built, and from incoming type 74 messages passed to handle. Each message is an Object[5]: event
 * id Integer, message id Integer, text, timestamp Long, and a Byte that is 1 for stored entries
 * and 0 for received ones. handle locks the instance so that reads and list changes do not
 * interleave.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class MessageInbox extends Notifier {
   private static MessageInbox instance;
   private long lastTimestamp = 0L;
   private Vector messages = new Vector();
   private Hashtable messagesById = new Hashtable();
   private Hashtable messageIndex = new Hashtable();

   private static MessageInbox getInstance() {
      if(instance == null) {
         instance = new MessageInbox();
      }

      return instance;
   }

   public static void handle(byte type, DataInputStream stream) throws IOException {
      synchronized(getInstance()) {
         switch(type) {
         case 74:
            getInstance().readMessage(stream);
            break;
         default:
            break;
         }
      }
   }

   private MessageInbox() {
      this.loadInbox();
   }

   private void readMessage(DataInputStream stream) throws IOException {
      // Wire layout: int event id, int message id, UTF text, long timestamp.
      Object[] message = new Object[]{new Integer(stream.readInt()), new Integer(stream.readInt()), stream.readUTF(), new Long(stream.readLong()), new Byte((byte)0)};
      Integer messageId = (Integer)message[1];
      // Messages not newer than lastTimestamp are dropped and not dispatched. A repeated id is
      // dispatched but not stored again. New entries go to index 0, so received messages sit ahead
      // of loaded ones.
      if(this.lastTimestamp < ((Long)message[3]).longValue()) {
         if(!this.messagesById.containsKey(messageId)) {
            this.messagesById.put(messageId, message);
            this.messages.insertElementAt(message, 0);
         }

         this.dispatch(((Integer)message[0]).intValue(), message);
      }
   }

   /**
    * Record 1 holds the byte 42, a version byte that must not be negative, the long lastTimestamp,
    * an int count, and count entries in the same layout as received messages. A wrong header
    * leaves the inbox empty. Any exception, such as a missing store or short data, resets
    * lastTimestamp to 0 and closes the store, but entries read before the failure remain.
    */
   private void loadInbox() {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("J2Play_Inbox", false);
         if(store == null) {
            throw new InvalidRecordIDException();
         }

         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
         byte marker = stream.readByte();
         byte version = stream.readByte();
         if(marker != 42 || version < 0) {
            stream.close();
            store.closeRecordStore();
            return;
         }

         this.lastTimestamp = stream.readLong();
         int count = stream.readInt();

         for(int i = 0; i < count; ++i) {
            Object[] message = new Object[]{new Integer(stream.readInt()), new Integer(stream.readInt()), stream.readUTF(), new Long(stream.readLong()), new Byte((byte)1)};
            this.messageIndex.put(message[1], message);
            this.messagesById.put(message[1], message);
            this.messages.addElement(message);
         }

         stream.close();
         store.closeRecordStore();
      } catch (Exception e) {
         this.lastTimestamp = 0L;
         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception closeFailure) {
            }
         }
      }
   }
}
