/*
 * Starts the MIDlet once, lying still, and switches the phone's locale between hide and show of
 * the chart to check that its labels come from the region file, then the language file, then the
 * base file. A second test loads the localizer directly and reads keys that check comments, line
 * continuations, escapes and unfilled placeholders.
 */
package com.sonyericsson.walkmate;

import static com.sonyericsson.walkmate.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;

/**
 * The test resources add messages_xx_YY.properties and messages_xx.properties.
 */
public class LabelsTest {
   /**
    * Shared by both tests: one MIDlet runs for the whole class.
    */
   private static MIDlet midlet;
   private static Displayable canvas;

   @BeforeClass
   public static void startMIDlet() throws Exception {
      feed(STILL, 60);
      midlet = start();
      canvas = (Displayable) get(midlet, "canvas");
   }

   /**
    * Switches the phone to the locale, hides and shows the chart again, and waits for its label.
    */
   private static void relabel(String locale, final String label) throws Exception {
      // Set through MicroEmulator's MIDlet properties so that the MIDlet sees the new locale.
      MIDletSystemProperties.setProperty("microedition.locale", locale);
      final Form other = new Form("other");
      Display.getDisplay(midlet).setCurrent(other);
      // Waiting for the other form first makes sure the chart is really hidden, so showing it
      // again runs showNotify.
      await("the chart is hidden", 5, () -> Display.getDisplay(midlet).getCurrent() == other);
      Display.getDisplay(midlet).setCurrent(canvas);
      await(locale + " gives " + label, 5, () -> label.equals(get(canvas, "stepsTodayLabel")));
   }

   @Test
   public void labelsFollowTheLocaleThenTheLanguageThenTheBaseFileAtShowNotify() throws Exception {
      // xx-YY finds the region file, xx-ZZ only the language file, and qq-QQ neither, so the base
      // file's label applies.
      relabel("xx-YY", "XY steps");
      relabel("xx-ZZ", "X steps");
      // The language file lacks this key, so the label reads "???".
      assertEquals("a missing key", "???", get(canvas, "kiloLabel"));
      relabel("qq-QQ", "Steps today");
   }

   @Test
   public void localizerReadsCommentsContinuationsEscapesAndPlaceholders() throws Exception {
      MIDletSystemProperties.setProperty("microedition.locale", "xx-YY");
      Class localizer = midlet.getClass().getClassLoader().loadClass("unnamed.Localizer");
      // init is called directly here, so the messages load for xx-YY without showing the chart.
      localizer.getMethod("init").invoke(null);
      java.lang.reflect.Method message = localizer.getMethod("getMessage", String.class);
      // Lines starting with "!" or "#" are comments, so neither becomes a key.
      assertEquals("???", message.invoke(null, "!"));
      assertEquals("???", message.invoke(null, "#"));
      assertEquals("kilosteps", message.invoke(null, "JAVAAPPS_WM_KILO_TXT"));
      assertEquals("escaped key", message.invoke(null, "key=with:separators and space"));
      assertEquals("tab\there\nnewline \u00e9\u00e9", message.invoke(null, "escapes"));
      // getMessage without arguments leaves each placeholder as "???".
      assertEquals("Goal ??? of ???", message.invoke(null, "JAVAAPPS_WM_HEALTH_GOAL_TXT"));
   }
}
