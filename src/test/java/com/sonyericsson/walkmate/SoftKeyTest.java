/*
 * Checks that the chart's soft key is labelled "Back" and that pressing it leaves the MIDlet
 * running with its monitor still set. On the earlier chart screen, switching the exit command on
 * and then off must leave one "Back" command rather than adding a second.
 */
package com.sonyericsson.walkmate;

import static com.sonyericsson.walkmate.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SoftKeyTest {
   @Test
   public void backSoftKeyOnlySendsTheAppToTheBackground() throws Exception {
      feed(STILL, 30);
      MIDlet midlet = start();
      Displayable canvas = (Displayable) get(midlet, "canvas");
      Command key = (Command) get(canvas, "exitCommand");
      assertEquals("Back", key.getLabel());

      // Presses the soft key as MicroEmulator's display does.
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(key, canvas);
      Thread.sleep(1000);
      assertSame("the MIDlet is still running", midlet, MIDletBridge.getCurrentMIDlet());
      // The monitor field is still set, taken as proof that destroyApp has not run.
      assertNotNull("destroyApp has not run", get(midlet, "monitor"));
   }

   @Test
   public void earlierChartScreenKeepsOneSoftKeyWhenExitTurnsToBack() throws Exception {
      feed(STILL, 30);
      MIDlet midlet = start();
      Object canvas = stepCanvas(midlet);
      // true and then false, so the second call must replace the first command, not add to it.
      call(canvas, "setExitCommand", true);
      call(canvas, "setExitCommand", false);
      Vector commands = (Vector) get(canvas, "commands");
      assertEquals(1, commands.size());
      assertEquals("Back", ((Command) commands.elementAt(0)).getLabel());
   }
}
