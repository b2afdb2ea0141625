package com.sonyericsson.walkmate;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import unnamed.DateUtil;
import unnamed.PedometerStore;

/**
 * Starts the MIDlet in MicroEmulator's window on the large device, as the README's start command
 * does, feeds the stand-in accelerometer and reads the MIDlet's state. The MIDlet's classes come
 * from MicroEmulator's class loader, so they are reached by name.
 */
final class Emulator {
   static final String WALK = "walk";
   static final String STILL = "still";

   private static boolean running;

   /**
    * Writes a sample file of the given spans, such as (WALK, 10, STILL, 5) for ten seconds of
    * walking, two steps a second, then five seconds lying still, and points the sensor at it.
    */
   static void feed(Object... spans) throws IOException {
      File file = File.createTempFile("samples", ".txt");
      file.deleteOnExit();
      FileWriter out = new FileWriter(file);
      for (int i = 0; i < spans.length; i += 2) {
         int lines = ((Integer) spans[i + 1]).intValue() * 1000 / org.microemu.cldc.sensor.Connection.PERIOD;
         for (int n = 0; n != lines; n++) {
            int y = spans[i] == WALK ? 460 + (int) (230 * Math.sin(2 * Math.PI * n / 10)) : 460;
            out.write("0 " + y + " 0\n");
         }
      }
      out.close();
      System.setProperty("sensor.samples", file.getPath());
   }

   /**
    * Starts a new instance of the MIDlet and returns it once it shows the chart, or returns what
    * runs instead when it exits. The first start of a test class opens the emulator window on an
    * empty record store.
    */
   static MIDlet start() throws Exception {
      if (!running) {
         running = true;
         delete(new File(System.getProperty("user.home"), ".microemulator"));
         // The MIDlet's class loader also gets the test resources, such as the test locales.
         String tests = new File(Emulator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
         org.microemu.app.Main.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclasspath", tests, Main.class.getName()});
      } else {
         // A running MIDlet is closed first: restarting it over its shown chart makes
         // MicroEmulator report screenIsOff's exception in a modal dialog, which never returns.
         if (MIDletBridge.getCurrentMIDlet() != null && isMain(MIDletBridge.getCurrentMIDlet())) {
            close();
         }
         common().initMIDlet(true);
      }
      final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
      if (midlet != null && isMain(midlet)) {
         await("the chart is shown", 10, () -> Display.getDisplay(midlet).getCurrent() == get(midlet, "canvas"));
      }
      return midlet;
   }

   /**
    * MicroEmulator's "Close MIDlet": destroyApp(true), then the launcher takes the screen.
    */
   static void close() throws Exception {
      call(common(), "startLauncher", MIDletBridge.getMIDletContext());
   }

   private static Common common() throws Exception {
      Field instance = Common.class.getDeclaredField("instance");
      instance.setAccessible(true);
      return (Common) instance.get(null);
   }

   /**
    * Stores a day's total, the given number of days before today, as the MIDlet would.
    */
   static void record(int daysAgo, int steps) throws Exception {
      int[] date = DateUtil.dateParts(DateUtil.todayMillis() - daysAgo * 24 * 60 * 60 * 1000L);
      PedometerStore.writeRecord(steps, date[0], date[1], date[2]);
   }

   /**
    * The earlier chart screen, made for the running MIDlet by the MIDlet's class loader.
    */
   static Object stepCanvas(MIDlet midlet) throws Exception {
      return midlet.getClass().getClassLoader().loadClass("unnamed.StepCanvas").getConstructor(midlet.getClass()).newInstance(midlet);
   }

   static boolean isMain(MIDlet midlet) {
      return midlet.getClass().getName().equals(Main.class.getName());
   }

   private static void delete(File file) {
      File[] children = file.listFiles();
      for (int i = 0; children != null && i != children.length; i++) {
         delete(children[i]);
      }
      file.delete();
   }

   /**
    * Reads a field, or a path of fields such as "canvas.todaySteps".
    */
   static Object get(Object target, String path) throws Exception {
      for (String name : path.split("\\.")) {
         Field field = field(target.getClass(), name);
         target = field.get(target);
      }
      return target;
   }

   static int getInt(Object target, String path) throws Exception {
      return ((Integer) get(target, path)).intValue();
   }

   private static Field field(Class type, String name) throws NoSuchFieldException {
      for (Class c = type; c != null; c = c.getSuperclass()) {
         try {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            return field;
         } catch (NoSuchFieldException e) {
         }
      }
      throw new NoSuchFieldException(name);
   }

   /**
    * Calls the method of that name and argument count.
    */
   static Object call(Object target, String name, Object... args) throws Exception {
      for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
         for (Method method : c.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
               method.setAccessible(true);
               return method.invoke(target, args);
            }
         }
      }
      throw new NoSuchMethodException(name);
   }

   /**
    * Waits up to the given seconds for the condition, and fails with the message if it never holds.
    */
   static void await(String message, int seconds, Callable<Boolean> condition) throws Exception {
      long end = System.currentTimeMillis() + seconds * 1000L;
      while (!condition.call().booleanValue()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError(message);
         }
         Thread.sleep(50);
      }
   }
}
