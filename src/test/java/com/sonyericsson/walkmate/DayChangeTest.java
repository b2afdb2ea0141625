/*
 * Starts a walk just before midnight with a record already stored under tomorrow's date, then
 * waits for the chart to move to the new weekday. The finished day must be saved under its own
 * date with at least the total seen shortly before midnight, and the new day must carry on from
 * the stored 500.
 */
package com.sonyericsson.walkmate;

import static com.sonyericsson.walkmate.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import unnamed.DateUtil;
import unnamed.PedometerStore;

/**
 * Runs in a JVM whose clock starts shortly before midnight (src/test/faketime/bin/java).
 */
public class DayChangeTest {
   @Test
   public void finishedDayIsSavedUnderItsDateAndTheNewDayStartsFromTheStore() throws Exception {
      // Midnight is taken as exactly one day after the start of today.
      final long midnight = DateUtil.todayMillis() + 24 * 60 * 60 * 1000L;
      assertTrue("the clock starts a little before midnight", midnight - System.currentTimeMillis() < 60000);
      feed(WALK, 50);
      final MIDlet midlet = start();
      int[] tomorrow = DateUtil.dateParts(midnight);
      // 500 steps stored under tomorrow's date before the day changes, so the new day can only
      // reach 500 by loading this record.
      PedometerStore.writeRecord(500, tomorrow[0], tomorrow[1], tomorrow[2]);

      // Reads the total 1.5 s before midnight, a lower bound for what the finished day must hold.
      Thread.sleep(midnight - 1500 - System.currentTimeMillis());
      int before = getInt(midlet, "steps");
      assertTrue(before > 0);
      final int newDay = DateUtil.weekday(midnight);
      await("the chart moves on to the new day", 10, () -> getInt(midlet, "canvas.todayIndex") == newDay);

      int finished = PedometerStore.getWeekValues()[(newDay + 6) % 7];
      // Below 500 tells the finished day's record apart from the one written for tomorrow.
      assertTrue("the finished day is saved under its date", finished >= before && finished < 500);
      assertTrue("the new day starts from the stored count", getInt(midlet, "steps") >= 500);
      assertEquals("the chart gets the new week", finished, ((int[]) get(midlet, "canvas.dailySteps"))[(newDay + 6) % 7]);
   }
}
