/*
 * Date helpers built on java.util.Calendar in the default time zone. Dates are given as year,
 * month (1 to 12) and day, or as the midnight timestamp of that date. Equal todayMillis values
 * therefore mean the same calendar day.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DateUtil {
   public static final int todayWeekday() {
      return weekday(System.currentTimeMillis());
   }

   public static final long todayMillis() {
      int[] today = dateParts(System.currentTimeMillis());
      // Turning the date back into a timestamp drops the time of day, so any two calls on the same
      // day return the same value.
      return dateMillis((short)today[0], (byte)today[1], (byte)today[2]);
   }

   public static final long now() {
      return System.currentTimeMillis();
   }

   // Weekday index with Monday = 0 ... Sunday = 6
   public static final int weekday(long timestamp) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date(timestamp));
      // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Sunday gives (1+5)%7 = 6 and Monday
      // gives (2+5)%7 = 0.
      return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
   }

   public static final int[] dateParts(long timestamp) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date(timestamp));
      int[] parts = new int[3];
      parts[0] = cal.get(Calendar.YEAR);
      // Calendar months start at 0, so January is stored as 1.
      parts[1] = cal.get(Calendar.MONTH) + 1;
      parts[2] = cal.get(Calendar.DAY_OF_MONTH);
      return parts;
   }

   public static final long dateMillis(short year, byte month, byte day) {
      Calendar cal = Calendar.getInstance();
      // getInstance starts from the current time, so every field below the day is set to zero
      // explicitly.
      cal.set(Calendar.YEAR, year);
      cal.set(Calendar.MONTH, month - 1);
      cal.set(Calendar.DAY_OF_MONTH, day);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      return cal.getTime().getTime();
   }
}
