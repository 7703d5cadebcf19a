/*
 * Client side of an online score board. submitScore encodes a request with code 15 and fetchScores
 * a request with code 14. Both send through NetworkClient and read the byte reply. fetchScores
 * turns the reply into ranked ScoreEntry objects whose extra ints are read through getValue.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ScoreEntry {
   public String name;
   public String description;
   public int rank;
   private int[] values;

   /**
    * Optional strings are each preceded by a presence boolean. Returns true only if the reply's
    * first byte is 1, and false for a null or empty reply or an IOException. extraValues must be
    * non-null, since its length is read outside any null check.
    */
   public static boolean submitScore(int requestId, Object context, String board, boolean flag, int score, String data, int[] extraValues) {
      boolean accepted = false;

      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         out.writeByte(15);
         out.writeUTF(board);
         out.writeBoolean(flag);
         out.writeInt(score);
         String playerName = NetworkClient.getInstance().playerName;
         out.writeBoolean(playerName != null);
         if(playerName != null) {
            out.writeUTF(playerName);
         }

         String sessionToken = NetworkClient.getInstance().sessionToken;
         out.writeBoolean(sessionToken != null);
         if(sessionToken != null) {
            out.writeUTF(sessionToken);
         }

         out.writeBoolean(data != null);
         if(data != null) {
            out.writeUTF(data);
         }

         out.writeInt(extraValues.length);

         for(int i = 0; i < extraValues.length; ++i) {
            out.writeInt(extraValues[i]);
         }

         out.close();
         buffer.close();
         byte[] response = NetworkClient.getInstance().send(requestId, context, buffer.toByteArray(), (byte)0);
         if(response != null && response.length > 0) {
            accepted = response[0] == 1;
         }
      } catch (IOException e) {
         ;
      }

      return accepted;
   }

   /**
    * A non-null playerFilter is sent in place of the start offset. The player name goes through
    * String.valueOf, so null is sent as "null". Returns null unless the reply starts with status
    * 1.
    */
   public static Vector fetchScores(int requestId, Object context, String board, boolean flag, String playerFilter, int start, int count) {
      Vector entries = null;

      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         out.writeByte(14);
         out.writeUTF(board);
         out.writeBoolean(flag);
         out.writeBoolean(playerFilter != null);
         if(playerFilter != null) {
            out.writeUTF(playerFilter);
         } else {
            out.writeInt(start);
         }

         out.writeInt(count);
         out.writeUTF(String.valueOf(NetworkClient.getInstance().playerName));
         out.close();
         buffer.close();
         byte[] response = NetworkClient.getInstance().send(requestId, context, buffer.toByteArray(), (byte)0);
         if(response != null) {
            ByteArrayInputStream input = new ByteArrayInputStream(response);
            DataInputStream in = new DataInputStream(input);
            if(in.readByte() == 1) {
               entries = new Vector();
               int entryCount = in.readInt();
               // Ranks are firstRank plus the entry index, so firstRank 11 gives 11, 12, 13 and so
               // on.
               int firstRank = in.readInt();

               for(int i = 0; i < entryCount; ++i) {
                  String entryName = in.readUTF();
                  String detail = in.readUTF();
                  String entryDescription = in.readUTF();
                  int valueCount = in.readInt();
                  // Each value takes 4 bytes, so with 20 bytes left at most 5 values are accepted.
                  // A larger or negative count throws, and the catch returns the entries already
                  // parsed.
                  if(valueCount < 0 || valueCount > in.available() / 4) {
                     throw new IOException();
                  }

                  ScoreEntry entry = new ScoreEntry(entryName, detail, firstRank + i, entryDescription);
                  entry.values = new int[valueCount];

                  for(int j = 0; j < entry.values.length; ++j) {
                     entry.values[j] = in.readInt();
                  }

                  entries.addElement(entry);
               }
            }

            in.close();
            input.close();
         }
      } catch (IOException e) {
         ;
      }

      return entries;
   }

   private ScoreEntry(String name, String detail, int rank, String description) {
      this.name = name;
      this.rank = rank;
      this.description = description;
      this.values = null;
   }

   public final int getValue(int index) {
      // Returns 0 when no values are held or the index is out of range.
      return this.values != null && 0 <= index && index < this.values.length?this.values[index]:0;
   }
}
