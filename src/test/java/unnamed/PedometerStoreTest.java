/*
 * Gives each test an empty in-memory record store through MicroEmulator and checks how day records
 * map to the week array, that a missing day reads zero while recorded days count as active, that
 * saving today replaces its record, and that an eighth day drops the oldest.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

public class PedometerStoreTest {
   /**
    * Days are taken as exactly 24 hours when stepping back from today.
    */
   private static final long DAY = 24 * 60 * 60 * 1000L;

   @Before
   public void emptyStore() {
      // MicroEmulator's in-memory record stores, without its window.
      final RecordStoreManager stores = new MemoryRecordStoreManager();
      // A proxy that answers getRecordStoreManager with a fresh manager and null for any other
      // method, so each test starts empty.
      MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {MicroEmulator.class}, (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores : null));
   }

   /**
    * Writes a record for the day that lies the given number of days before today.
    */
   private static void write(int daysAgo, int steps) throws Exception {
      int[] date = DateUtil.dateParts(DateUtil.todayMillis() - daysAgo * DAY);
      PedometerStore.writeRecord(steps, date[0], date[1], date[2]);
   }

   private static int index(int daysAgo) {
      // Adding 7 keeps the index positive up to a week back; today weekday 1 and three days ago
      // give (1 - 3 + 7) % 7 = 5.
      return (DateUtil.todayWeekday() - daysAgo + 7) % 7;
   }

   private static int records() throws Exception {
      // Opens the same store name directly to count the records written.
      RecordStore store = RecordStore.openRecordStore("PEDWPMIDLET", true);
      int count = store.getNumRecords();
      store.closeRecordStore();
      return count;
   }

   @Test
   public void weekPutsTodayAtItsWeekdayAndEarlierDaysBackwards() throws Exception {
      write(0, 100);
      write(1, 200);
      write(6, 600);
      write(7, 700);
      int[] week = PedometerStore.getWeekValues();
      assertEquals(100, week[index(0)]);
      assertEquals(200, week[index(1)]);
      assertEquals(600, week[index(6)]);
      // 900 is 100 + 200 + 600, so the record from seven days ago, which would share today's slot,
      // must not be added.
      assertEquals("a week ago is not in the week", 900, week[0] + week[1] + week[2] + week[3] + week[4] + week[5] + week[6]);
      assertEquals(100, PedometerStore.getTodayValue());
   }

   @Test
   public void missingDayReadsZeroButOnlyRecordedDaysCount() throws Exception {
      write(1, 0);
      write(3, 300);
      assertEquals(0, PedometerStore.getTodayValue());
      assertEquals(0, PedometerStore.getWeekValues()[index(2)]);
      // A zero-step record still counts as an active day.
      assertEquals(2, PedometerStore.countActiveDays());
   }

   @Test
   public void sameDayIsOverwritten() throws Exception {
      write(0, 100);
      // saveSteps writes under today's date, so it must replace the record written just before.
      PedometerStore.saveSteps(150);
      assertEquals(1, records());
      assertEquals(150, PedometerStore.getTodayValue());
   }

   @Test
   public void eighthDayDropsTheOldest() throws Exception {
      for (int daysAgo = 7; daysAgo != 0; daysAgo--) {
         write(daysAgo, 1000 + daysAgo);
      }
      assertEquals(7, records());
      // Writing today makes an eighth record, so the one from seven days ago goes.
      write(0, 5);
      assertEquals("one record went", 7, records());
      // Seven records remain but only six count, so today's record is not counted as an active
      // day.
      assertEquals("the six days before today stay", 6, PedometerStore.countActiveDays());
   }
}
