/*
 * Lazily created single holder of text resources. load reads an int count and then that many UTF
 * key/value pairs, puts each pair into the caller's table, and records the keys in the order read.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class TextResources extends Notifier {
   private static TextResources instance;
   public String title;
   public Hashtable strings;
   public Vector keys = null;

   public static TextResources getInstance() {
      if(instance == null) {
         instance = new TextResources();
      }

      return instance;
   }

   private TextResources() {
   }

   /**
    * keys is replaced on each call, so it lists only the latest load. The table is not cleared, so
    * pairs from earlier loads stay unless the same key overwrites them. A count of zero or less
    * reads no pairs.
    */
   public final void load(DataInputStream stream, Hashtable table) throws IOException {
      this.keys = new Vector();
      int count = stream.readInt();
      this.keys.removeAllElements();

      for(int i = 0; i < count; ++i) {
         String key = stream.readUTF();
         this.keys.addElement(key);
         table.put(key, stream.readUTF());
      }

   }
}
