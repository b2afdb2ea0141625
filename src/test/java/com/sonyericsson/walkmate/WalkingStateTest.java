/*
 * Feeds two still seconds, five of walking and six still, and checks that the chart is told about
 * walking, animates the walker away from frame 15, and after the walk is told about the quiet
 * spell and holds the walker at frame 15.
 */
package com.sonyericsson.walkmate;

import static com.sonyericsson.walkmate.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class WalkingStateTest {
   @Test
   public void walkerAnimatesWhileWalkingAndComesToRestOnFrame15() throws Exception {
      feed(STILL, 2, WALK, 5, STILL, 6);
      final MIDlet midlet = start();
      long started = System.currentTimeMillis();
      await("walking is published", 8, () -> get(midlet, "canvas.walking") == Boolean.TRUE);
      await("the walker animates", 2, () -> getInt(midlet, "canvas.walkFrame") != 15);

      // 7.5 s from start is past the walk, which ends at 7 s.
      Thread.sleep(started + 7500 - System.currentTimeMillis());
      await("a quiet spell is published", 5, () -> get(midlet, "canvas.walking") == Boolean.FALSE);
      await("the walker comes to rest", 3, () -> getInt(midlet, "canvas.walkFrame") == 15);
      // Half a second more confirms frame 15 is held, not just passed through.
      Thread.sleep(500);
      assertEquals(15, getInt(midlet, "canvas.walkFrame"));
   }
}
