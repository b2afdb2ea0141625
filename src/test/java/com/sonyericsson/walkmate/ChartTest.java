package com.sonyericsson.walkmate;

import static com.sonyericsson.walkmate.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ChartTest {
   /**
    * Paints the chart as the screen shows it and returns the colour at the dashed line's start.
    */
   private static int colourAt(Object canvas, int y) throws Exception {
      Image screen = Image.createImage(240, 320);
      call(canvas, "paint", screen.getGraphics());
      int[] pixel = new int[1];
      screen.getRGB(pixel, 0, 1, 3, y, 1, 1);
      return pixel[0] & 0xFFFFFF;
   }

   @Test
   public void goalAndDailyAverageAlternateOnAScaleAboveTheWeeksHighestDay() throws Exception {
      feed(STILL, 60);
      start();
      close();
      record(1, 12300);
      final MIDlet midlet = start();
      final Object canvas = get(midlet, "canvas");
      long started = System.currentTimeMillis();

      // 12300 steps make the scale 15000: the 70 px chart puts 10000 at y 182 - 46 - 1.
      assertEquals("goal line", 0x55A51C, colourAt(canvas, 135));
      await("the daily average follows the pause", 12, () -> get(canvas, "showGoal") == Boolean.FALSE);
      assertTrue(System.currentTimeMillis() - started >= 7500);
      await("the average has slid in", 3, () -> getInt(canvas, "page") == 0);
      // 12300 over one day with a record, at y 182 - 57 - 1.
      assertEquals("average line", 0xA0A0A0, colourAt(canvas, 124));
      await("the goal comes back after the next pause", 12, () -> get(canvas, "showGoal") == Boolean.TRUE);
   }

   @Test
   public void earlierChartScreenShownAgainWithinAFrameKeepsOnePaintThread() throws Exception {
      feed(STILL, 30);
      Object canvas = stepCanvas(start());
      call(canvas, "init");
      Thread.sleep(500);
      // Holding the canvas, its paint-thread lock, keeps the old thread in its frame wait.
      synchronized (canvas) {
         call(canvas, "hideNotify");
         call(canvas, "showNotify");
         Thread.sleep(500);
      }
      Thread.sleep(500);
      int threads = 0;
      for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
         for (StackTraceElement frame : stack) {
            if (frame.getClassName().equals("unnamed.StepCanvas") && frame.getMethodName().equals("run")) {
               threads++;
            }
         }
      }
      call(canvas, "stop");
      assertEquals("paint threads", 1, threads);
   }
}
