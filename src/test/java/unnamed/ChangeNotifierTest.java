/*
 * Checks that a notifier sends nothing before setChanged, sends once after it, and sends to a
 * listener added twice only once.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChangeNotifierTest {
   private int calls;

   private final ChangeListener listener = new ChangeListener() {
      public void update(ChangeSource src, Object val) {
      }

      public void update(ChangeSource src, int val) {
         calls++;
      }

      public void update(ChangeSource src, String val) {
      }

      public void update(ChangeSource src, boolean val) {
      }
   };

   @Test
   public void oneNotificationPerSetChangedAndOneCallPerListener() {
      // An empty anonymous subclass gives a notifier with only the inherited behaviour.
      ChangeNotifier notifier = new ChangeNotifier() {};
      notifier.addListener(listener);
      notifier.addListener(listener);

      notifier.notifyListeners(1);
      assertEquals("nothing is sent before setChanged", 0, calls);
      notifier.setChanged();
      notifier.notifyListeners(1);
      // A second notify after one setChanged must send nothing, so calls stays at 1.
      notifier.notifyListeners(2);
      assertEquals(1, calls);
   }
}
