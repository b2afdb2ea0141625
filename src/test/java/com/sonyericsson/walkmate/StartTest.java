/*
 * Checks that a walking feed starts the MIDlet on the step chart and counts steps, and that with
 * no sample file a start does not leave the MIDlet running.
 */
package com.sonyericsson.walkmate;

import static com.sonyericsson.walkmate.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class StartTest {
   @Test
   public void showsTheChartWhenFedAWalkAndExitsOnAPhoneWithoutSensor() throws Exception {
      feed(WALK, 20);
      final MIDlet midlet = start();
      assertTrue(isMain(midlet));
      assertEquals("unnamed.StepChartCanvas", Display.getDisplay(midlet).getCurrent().getClass().getName());
      await("steps counted", 15, () -> getInt(midlet, "steps") > 0);
      close();

      // With no sample file named, sensor lookup finds no accelerometer.
      System.clearProperty("sensor.samples");
      MIDlet second = start();
      assertFalse("a MIDlet without sensor keeps running", second != null && isMain(second));
   }
}
