/*
 * Feeds five seconds of a still phone, then fifteen of walking, and checks that the MIDlet's total
 * stays at zero while still, then grows past eight and matches both the chart's "Steps today"
 * figure and today's bar.
 */
package com.sonyericsson.walkmate;

import static com.sonyericsson.walkmate.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class CountingTest {
   @Test
   public void walkRaisesTheTotalAndTheChartFollowsButAStillPhoneAddsNoStep() throws Exception {
      feed(STILL, 5, WALK, 15);
      MIDlet midlet = start();
      // Four seconds still falls inside the five still seconds of the feed.
      Thread.sleep(4000);
      assertEquals("a phone lying still adds no step", 0, getInt(midlet, "steps"));

      Thread.sleep(17000);
      int steps = getInt(midlet, "steps");
      assertTrue("the walk is counted", steps > 8);
      assertEquals("Steps today", steps, getInt(midlet, "canvas.todaySteps"));
      assertEquals("today's bar", steps, ((int[]) get(midlet, "canvas.dailySteps"))[getInt(midlet, "canvas.todayIndex")]);
   }
}
