/*
 * Builds local-time instants in one month and checks that weekday numbers run 0 to 6 from Monday
 * to Sunday and that dateMillis gives the day's midnight for any time of that day.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilTest {
   private static long at(int day, int hour, int minute) {
      Calendar cal = Calendar.getInstance();
      // Clearing first leaves seconds and milliseconds at zero, so at gives whole minutes.
      cal.clear();
      cal.set(2026, Calendar.DECEMBER, day, hour, minute);
      return cal.getTime().getTime();
   }

   @Test
   public void weekdayRunsFromMondayToSunday() {
      // Noon on one day and a minute before midnight six days later give the first and last
      // weekday numbers.
      assertEquals(0, DateUtil.weekday(at(14, 12, 0)));
      assertEquals(6, DateUtil.weekday(at(20, 23, 59)));
   }

   @Test
   public void dateMillisIsTheSameForAnyTimeOfTheDay() {
      int[] morning = DateUtil.dateParts(at(17, 0, 1));
      int[] night = DateUtil.dateParts(at(17, 23, 59));
      long day = DateUtil.dateMillis((short) morning[0], (byte) morning[1], (byte) morning[2]);
      assertEquals(at(17, 0, 0), day);
      assertEquals(day, DateUtil.dateMillis((short) night[0], (byte) night[1], (byte) night[2]));
   }
}
