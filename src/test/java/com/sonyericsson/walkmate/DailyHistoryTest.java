/*
 * Walks for 90 seconds, then lies still, and checks when the MIDlet writes today's total to the
 * record store: not in the first minute, once after a minute, again when the chart is hidden and
 * on exit. A second start with two earlier days recorded must load today's total, the week's bars
 * and the daily average. Each check reads the store only after the MIDlet's own save is seen, and
 * times are measured from one start instant.
 */
package com.sonyericsson.walkmate;

import static com.sonyericsson.walkmate.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import unnamed.DateUtil;
import unnamed.PedometerStore;

public class DailyHistoryTest {
   /**
    * Reads today's record straight from the store, not the MIDlet's field.
    */
   private static int saved() throws Exception {
      return PedometerStore.getTodayValue();
   }

   /**
    * Sleeps to a moment counted from the test's start, so earlier waits do not push later checks
    * back; a moment already past gives no sleep.
    */
   private static void sleepUntil(long started, int seconds) throws InterruptedException {
      Thread.sleep(Math.max(0, started + seconds * 1000L - System.currentTimeMillis()));
   }

   @Test
   public void totalIsSavedOnceAMinuteOnHideAndOnExitAndLoadedWithTheWeekOnStart() throws Exception {
      feed(WALK, 90, STILL, 30);
      final MIDlet midlet = start();
      long started = System.currentTimeMillis();
      sleepUntil(started, 50);
      assertTrue(getInt(midlet, "steps") > 0);
      assertEquals("nothing saved in the first minute", 0, saved());

      // MicroEmulator's file record store is not safe to open from two threads at once, so the
      // test reads it only after Main has marked its save done.
      await("saved after a minute of counting", 20, () -> getInt(midlet, "savedSteps") > 0);
      final int minute = saved();
      assertTrue(minute > 0);
      // At 72 s the next minute's save is still due, so the stored value must not have moved.
      sleepUntil(started, 72);
      assertEquals("saved at most once a minute", minute, saved());
      assertTrue(getInt(midlet, "steps") > minute);

      Displayable canvas = (Displayable) get(midlet, "canvas");
      // Putting another screen in front hides the chart, which must save at once.
      Display.getDisplay(midlet).setCurrent(new Form("other"));
      await("saved when the chart is hidden", 3, () -> getInt(midlet, "savedSteps") > minute);
      assertTrue(saved() > minute);
      Display.getDisplay(midlet).setCurrent(canvas);

      // At 93 s the feed is in its still part, so the total read here cannot grow before close and
      // must equal the value saved on exit.
      sleepUntil(started, 93);
      int steps = getInt(midlet, "steps");
      assertTrue(steps > saved());
      close();
      assertEquals("saved on exit", steps, saved());

      // Yesterday gets 4000 and the day before a zero record.
      record(1, 4000);
      record(2, 0);
      MIDlet again = start();
      assertEquals("today's total is loaded", steps, getInt(again, "steps"));
      assertEquals(steps, getInt(again, "canvas.todaySteps"));
      // (weekday + 6) % 7 is the slot of the day before today, wrapping a Monday (0) round to
      // Sunday (6).
      assertEquals(4000, ((int[]) get(again, "canvas.dailySteps"))[(DateUtil.todayWeekday() + 6) % 7]);
      // 2000 is (4000 + 0) / 2, so the zero-step record counts as a day.
      assertEquals("daily average over the days with a record", 2000, getInt(again, "canvas.averageSteps"));
   }
}
