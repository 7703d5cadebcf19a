/*
 * Base class for MessageInbox and TextResources: it keeps a listener list, and dispatch walks that
 * list while holding its lock.
 */
import java.util.Vector;

public class Notifier {
   private Vector listeners = new Vector();

   public final void dispatch(int eventId, Object[] args) {
      synchronized(this.listeners) {
         for(int i = 0; i < this.listeners.size(); ++i) {
            this.listeners.elementAt(i);
         }

      }
   }
}
