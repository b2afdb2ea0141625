/*
 * Feeds 90 seconds of a still phone with the chart hidden and checks that the sensor connection is
 * closed, reopened after about five seconds, and closed again. Showing the chart must reopen it
 * within a second, and no rest may follow while it stays shown.
 */
package com.sonyericsson.walkmate;

import static com.sonyericsson.walkmate.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.sensor.SensorConnection;

import org.junit.Test;

public class SensorRestTest {
   /**
    * The sensor connection the MIDlet's monitor currently holds; a reopen puts a new object here.
    */
   private static SensorConnection connection(MIDlet midlet) throws Exception {
      return (SensorConnection) get(midlet, "monitor.connection");
   }

   @Test
   public void stillPhoneRestsTheSensorWhileTheChartIsHiddenOnly() throws Exception {
      feed(STILL, 90);
      final MIDlet midlet = start();
      Displayable canvas = (Displayable) get(midlet, "canvas");
      // The chart is hidden first, since resting happens only while it is not shown.
      Display.getDisplay(midlet).setCurrent(new Form("other"));

      final SensorConnection first = connection(midlet);
      // State 4 is a closed connection.
      await("a still phone closes the sensor", 60, () -> first.getState() == 4);
      long closed = System.currentTimeMillis();
      await("and opens it again", 8, () -> connection(midlet) != first);
      assertTrue("after about five seconds", System.currentTimeMillis() - closed >= 4500);
      final SensorConnection second = connection(midlet);
      await("again and again", 5, () -> second.getState() == 4);

      Display.getDisplay(midlet).setCurrent(canvas);
      // A new connection within one second shows the five-second wait was cut short.
      await("showing the chart cuts the wait short", 1, () -> connection(midlet) != second);
      SensorConnection shown = connection(midlet);
      Thread.sleep(3000);
      // Three seconds is longer than it takes a still phone to close the sensor while hidden, so
      // the state must never reach 4.
      assertNotEquals("no rest while the chart is shown", 4, shown.getState());
   }
}
