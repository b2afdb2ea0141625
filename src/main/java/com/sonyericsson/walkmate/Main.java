/*
 * Runs a pedometer application: it loads stored step totals, starts an AccelerometerMonitor and
 * shows a StepChartCanvas. Each integer update from the monitor is a step increment. Main first
 * checks whether the day has changed, then adds the increment and passes the running total to its
 * observers; the canvas is the only one it registers. Boolean updates are passed on unchanged. The
 * canvas reports when it is shown or hidden, and Main enables the monitor while the canvas is
 * hidden. Counts are saved when the screen turns off, at most once a minute during updates, when
 * the day rolls over, and on destroy.
 */
package com.sonyericsson.walkmate;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import unnamed.AccelerometerMonitor;
import unnamed.ChangeListener;
import unnamed.ChangeNotifier;
import unnamed.ChangeSource;
import unnamed.DateUtil;
import unnamed.PedometerStore;
import unnamed.StepChartCanvas;

public class Main extends MIDlet implements ChangeSource, ChangeListener {
   /**
    * Guards startApp, so that a resume after a pause does not create a second monitor and canvas.
    */
   private boolean started = false;
   private ChangeNotifier observers;
   private StepChartCanvas canvas;
   /**
    * Set on the first screenIsOn, so the backlight probe runs only once.
    */
   private boolean firstShow;
   /**
    * Result of the backlight probe; it decides whether the back soft key exits the application or
    * moves it to the background.
    */
   private boolean backlightOk;
   private AccelerometerMonitor monitor;
   private int steps;
   private int[] weekSteps;
   private int daysCount;
   /**
    * Midnight, in milliseconds, of the day being counted; a change in DateUtil.todayMillis against
    * this value marks a rollover.
    */
   private long savedDay;
   private long lastCheck;
   /**
    * Step count at the last successful save; loadState sets it to -1 so the next check writes
    * again.
    */
   private int savedSteps;

   public final void startApp() {
      if (!started) {
         started = true;
         this.firstShow = false;
         this.observers = new ChangeNotifier() {};
         // Runs before the monitor exists, so that the loaded count is in place before any
         // increment is added to it.
         this.loadState();
         this.monitor = new AccelerometerMonitor();
         if (!this.monitor.start()) {
            this.notifyDestroyed();
         } else {
            this.canvas = new StepChartCanvas(this);
            // If this fails, destroyApp still stops the monitor and saves the count before
            // exiting.
            if (!this.canvas.start()) {
               this.destroyApp(true);
               this.notifyDestroyed();
               return;
            }

            // The data goes to the canvas before it is shown, so the first paint already has the
            // week.
            this.canvas.setData(this.weekSteps, this.daysCount, DateUtil.todayWeekday());
            Display.getDisplay(this).setCurrent(this.canvas);
            // Registered only after the canvas exists, because update(int) may call canvas.setData
            // on a rollover.
            this.monitor.addListener(this);
            this.addObserver(this.canvas);
            this.savedDay = DateUtil.todayMillis();
            this.lastCheck = DateUtil.now();
         }
      }
   }

   public final void pauseApp() {
      this.notifyPaused();
   }

   /**
    * The null check makes a second call do nothing; startApp's failure path and keyPressed both
    * call this before notifyDestroyed.
    */
   public final void destroyApp(boolean unconditional) {
      if (this.monitor != null) {
         this.monitor.stop();
         this.monitor = null;
         this.canvas.stop();
         this.canvas = null;
         // If midnight has passed, the old day's count is written under its own date, and the
         // store is reloaded so that steps holds the new day's value before saveSteps runs.
         if (DateUtil.todayMillis() != this.savedDay) {
            this.saveDay(this.savedDay);
            this.loadState();
         }

         try {
            PedometerStore.saveSteps(this.steps);
         } catch (RecordStoreException ex) {
            ex.printStackTrace();
         }

      }
   }

   public void screenIsOn() {
      if (!this.firstShow) {
         this.firstShow = true;
         // MIDP flashBacklight(0) returns false when the application cannot control the backlight.
         this.backlightOk = this.flashBacklight();
         this.canvas.setExitOnBack(this.backlightOk);
      }

      // The monitor stays disabled while the chart is showing and is enabled again in screenIsOff.
      this.monitor.setEnabled(false);
   }

   public void screenIsOff() {
      this.monitor.setEnabled(true);
      // The short-circuit skips the write when nothing changed, and savedSteps advances only if
      // the write succeeded.
      if (this.savedSteps != this.steps && this.saveDay(this.savedDay)) {
         this.savedSteps = this.steps;
      }

      this.lastCheck = DateUtil.now();
   }

   /**
    * Splits time into year, month and day and stores the current count under that date; store
    * errors return false.
    */
   private final boolean saveDay(long time) {
      try {
         int[] parts = DateUtil.dateParts(time);
         PedometerStore.writeRecord(this.steps, parts[0], parts[1], parts[2]);
         return true;
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
         return false;
      }
   }

   /**
    * If the store fails, the fields keep their earlier values.
    */
   private final void loadState() {
      this.savedSteps = -1;

      try {
         this.steps = PedometerStore.getTodayValue();
         this.weekSteps = PedometerStore.getWeekValues();
         this.daysCount = PedometerStore.countActiveDays();
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
      }

   }

   private final boolean flashBacklight() {
      return Display.getDisplay(this).flashBacklight(0);
   }

   /**
    * On a new day, the finished count is saved under the old savedDay, and the state and canvas
    * are then moved to today. Otherwise, once more than 60000 ms have passed since lastCheck in
    * either direction, unsaved steps are written.
    */
   private final void checkDayChange() {
      if (DateUtil.todayMillis() != this.savedDay) {
         this.saveDay(this.savedDay);
         this.savedDay = DateUtil.todayMillis();
         this.lastCheck = DateUtil.now();
         this.loadState();
         this.canvas.setData(this.weekSteps, this.daysCount, DateUtil.todayWeekday());
      } else if (Math.abs(DateUtil.now() - this.lastCheck) > 60000L) {
         // A failed save leaves savedSteps as it was, so the next check tries again.
         if (this.savedSteps != this.steps && this.saveDay(this.savedDay)) {
            this.savedSteps = this.steps;
         }

         this.lastCheck = DateUtil.now();
      }

   }

   public final void update(ChangeSource source, Object value) {
   }

   /**
    * The day check comes first, so that steps taken after midnight are added to the new day. For
    * example, 500 steps plus an increment of 3 sends 503 to the canvas.
    */
   public final void update(ChangeSource source, int value) {
      this.checkDayChange();
      this.steps += value;
      this.setChanged();
      this.notifyObservers(this.steps);
   }

   public final void update(ChangeSource source, String value) {
   }

   /**
    * The canvas uses this flag to decide whether the walker animates.
    */
   public final void update(ChangeSource source, boolean value) {
      this.setChanged();
      this.notifyObservers(value);
   }

   /**
    * -7 is the code the canvas sends for its exit command. Without backlight control, MIDP
    * setCurrent(null) asks the device to move the application to the background instead of ending
    * it.
    */
   public void keyPressed(int keyCode) {
      if (keyCode == -7) {
         if (this.backlightOk) {
            this.destroyApp(true);
            this.notifyDestroyed();
         } else {
            Display.getDisplay(this).setCurrent(this.canvas);
            Display.getDisplay(this).setCurrent(null);
            Display.getDisplay(this).setCurrent(null);
         }
      }

   }

   /**
    * The observer is not used; the call only runs the day check, which refreshes the canvas on a
    * rollover.
    */
   public final void requestUpdate(ChangeListener observer) {
      this.checkDayChange();
   }

   public final void addObserver(ChangeListener listener) {
      this.observers.addListener(listener);
   }

   public final void removeObserver(ChangeListener listener) {
      this.observers.removeListener(listener);
   }

   public final void notifyObservers(Object data) {
      this.observers.notifyListeners(data);
   }

   public final void notifyObservers(int data) {
      this.observers.notifyListeners(data);
   }

   public final void notifyObservers(String data) {
      this.observers.notifyListeners(data);
   }

   public final void notifyObservers(boolean data) {
      this.observers.notifyListeners(data);
   }

   public final void setChanged() {
      this.observers.setChanged();
   }
}
