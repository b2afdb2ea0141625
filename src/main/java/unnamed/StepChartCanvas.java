/*
 * Draws the week as seven 3D-style bars on a 240x320 canvas, with today's count, a walking figure
 * above today's bar and a panel that alternates between the 10000-step goal and the daily average.
 * Main supplies the whole week through setData, today's running total through update(int) and a
 * walking flag through update(boolean). setData and update(int) wake the render thread. A
 * background thread wakes every frameDelay milliseconds, advances the slide animation and repaints
 * while the canvas is visible. showNotify starts the thread and tells Main the screen is on;
 * hideNotify ends it and tells Main the screen is off. start must run before setData or
 * update(int), because it assigns lock, which wakeThread synchronizes on.
 */
package unnamed;

import com.sonyericsson.walkmate.Main;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class StepChartCanvas extends GameCanvas implements ChangeListener, Runnable, CommandListener {
   private Main main;
   private Command exitCommand;
   private boolean exitOnBack;
   private boolean walking;
   private Thread thread;
   /**
    * Written by the UI thread and read by the render thread, hence volatile.
    */
   private volatile boolean running;
   /**
    * End of the still period between wipes, 8000 ms after resetPauseTimer.
    */
   private long pauseUntil;
   private Object lock;
   private int todaySteps;
   private int averageSteps;
   private int maxSteps;
   /**
    * Indexed Monday = 0 to Sunday = 6, the same order as todayIndex and dayKeys.
    */
   private int[] dailySteps = new int[7];
   private int daysCount;
   private int todayIndex;
   /**
    * Midnight of the day given to setData; when DateUtil.todayMillis differs, the canvas asks Main
    * for a rollover check.
    */
   private long lastDayCheck;
   private final String[] dayKeys = new String[]{"JAVAAPPS_WM_MONDAY_TXT", "JAVAAPPS_WM_TUESDAY_TXT", "JAVAAPPS_WM_WEDNESDAY_TXT", "JAVAAPPS_WM_THURSDAY_TXT", "JAVAAPPS_WM_FRIDAY_TXT", "JAVAAPPS_WM_SATURDAY_TXT", "JAVAAPPS_WM_SUNDAY_TXT"};
   private Image background;
   private Image resultsBackground;
   private Image barReflection;
   private Image walkerWhite;
   private Image walkerGreen;
   private Image barShadow;
   private String[] dayNames = new String[7];
   private String stepsTodayLabel = "";
   private String goalLabel = "";
   private String averageLabel = "";
   private String kiloLabel = "";
   /**
    * Sprite frame from 0 to 27; frame 15 is the resting pose.
    */
   private int walkFrame;
   private boolean showGoal;
   /**
    * 0 while the old guide line and panel wipe out, 1 while the new ones wipe in.
    */
   private int page = 0;
   /**
    * Clip edge for the guide line; it moves from 240 to 0 by 20 each frame, so a wipe takes 12
    * frames.
    */
   private int slideStepsX = 240;
   /**
    * Clip edge for the right-hand panel; it moves by 10 each frame.
    */
   private int slideAvgX = 240;
   /**
    * Width returned by the last draw of the right-hand label. The panel wipe ends once slideAvgX
    * has passed it; a width of 90 stops the wipe at 150.
    */
   private int labelWidth = 240;
   private volatile boolean visible = false;
   private volatile int frameDelay = 50;
   /**
    * Pixel layout filled in by layoutCoordinates.
    */
   private int chartTop;
   private int baseline;
   private int chartHeight;
   private int gridSpacing;
   private int barStartX;
   private int barBottom;
   private int labelY;
   private int barWidth;
   private int barGap;
   private int shadowOffsetX;
   private int shadowOffsetY;
   private int headerY;
   private int stepsLabelX;
   private int stepsLabelY;
   private int valueX;
   private int valueY;
   private int avgX;
   private int avgLabelY;
   private int avgValueX;
   private int avgValueY;

   public StepChartCanvas(Main main) {
      super(false);
      this.main = main;
      this.setFullScreenMode(false);
      this.setCommandListener(this);
      this.loadLabels();
   }

   public final boolean start() {
      this.layoutCoordinates();
      // If any image fails, no thread is started and Main exits.
      if (!this.loadImages()) {
         return false;
      } else {
         this.walking = false;
         // Starts at the resting frame, so the walker stands still until Main reports walking.
         this.walkFrame = 15;
         this.lock = this;
         this.thread = new Thread(this);
         this.thread.start();
         this.showGoal = true;
         this.resetPauseTimer();
         return true;
      }
   }

   /**
    * Only clears the flag; the loop ends after its current wait.
    */
   public final void stop() {
      // Clearing thread as well makes the loop's identity test fail and lets showNotify start a
      // fresh thread.
      if (this.thread != null) {
         this.running = false;
         this.thread = null;
      }

   }

   private void loadLabels() {
      for (int i = 0; i != this.dayNames.length; ++i) {
         this.dayNames[i] = Localizer.getMessage(this.dayKeys[i]);
      }

      this.stepsTodayLabel = Localizer.getMessage("JAVAAPPS_WM_STEPS_TODAY_TXT");
      this.goalLabel = Localizer.getMessage("JAVAAPPS_WM_HEALTH_GOAL_TXT");
      this.averageLabel = Localizer.getMessage("JAVAAPPS_WM_DAILY_AVERAGE_TXT");
      this.kiloLabel = Localizer.getMessage("JAVAAPPS_WM_KILO_TXT");
      // Rebuilds the soft key so that its label follows the current locale.
      this.setExitOnBack(this.exitOnBack);
   }

   public final void showNotify() {
      super.showNotify();
      // The locale is checked on every show, so a language change made while hidden is reflected
      // in the labels.
      if (Localizer.localeChanged()) {
         Localizer.init();
      }

      this.loadLabels();
      // Catches a midnight that passed while the canvas was hidden.
      if (DateUtil.todayMillis() != this.lastDayCheck) {
         this.main.requestUpdate(this);
      }

      this.frameDelay = 50;
      this.visible = true;
      // hideNotify clears thread, so each return to the screen starts a new render thread.
      if (this.thread == null) {
         this.thread = new Thread(this);
         this.thread.start();
      }

      // Main disables the monitor and, on the first show only, probes the backlight.
      this.main.screenIsOn();
   }

   public final void hideNotify() {
      super.hideNotify();
      this.visible = false;
      // The render thread ends after its current wait; thread is cleared so showNotify creates a
      // new one.
      this.running = false;
      this.thread = null;
      this.main.screenIsOff();
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.exitCommand) {
         // Sends the same key code that Main.keyPressed handles.
         this.main.keyPressed(-7);
      }

   }

   private final void resetPauseTimer() {
      this.pauseUntil = System.currentTimeMillis() + 8000L;
   }

   // True once the pause has elapsed (or the clock jumped back too far)
   private final boolean isAnimating() {
      // The limit of 16000 is twice the 8000 ms pause. If the clock is set back by 20 s,
      // pauseUntil ends up 28000 ms ahead and animation resumes at once.
      if (System.currentTimeMillis() < this.pauseUntil && this.pauseUntil - System.currentTimeMillis() <= 16000L) {
         return false;
      } else {
         return true;
      }
   }

   private final void layoutCoordinates() {
      // The background is drawn 28 px above the top edge. barBottom works out to 190 and labelY to
      // 207.
      this.chartTop = -28;
      this.baseline = 182;
      this.chartHeight = 70;
      this.gridSpacing = 14;
      this.barStartX = 30;
      this.barBottom = this.baseline + 8;
      this.labelY = this.barBottom + 17;
      // Bars start at x = 30 + 30*day, so Sunday's bar spans x 210 to 228.
      this.barWidth = 19;
      this.barGap = 11;
      this.shadowOffsetX = -10;
      this.shadowOffsetY = -18;
      this.headerY = 49;
      this.stepsLabelX = 6;
      this.stepsLabelY = this.headerY + 25;
      this.valueX = 6;
      this.valueY = this.headerY + 48;
      // Right-aligned anchor for the goal or average text, 6 px from the right edge.
      this.avgX = 234;
      this.avgLabelY = this.headerY + 25;
      this.avgValueX = 234;
      this.avgValueY = this.headerY + 48;
   }

   private final boolean loadImages() {
      // All six images are needed; one IOException fails the whole load.
      try {
         this.background = Image.createImage("/images/background.png");
         this.resultsBackground = Image.createImage("/images/resultsBackground.png");
         this.barReflection = Image.createImage("/images/barReflection.png");
         this.walkerWhite = Image.createImage("/images/walkingPersonWhite.png");
         this.walkerGreen = Image.createImage("/images/walkingPersonGreen.png");
         this.barShadow = Image.createImage("/images/barShadow.png");
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   public final void setData(int[] dailyTotals, int days, int weekday) {
      // Copies seven entries, so dailyTotals needs at least seven, and weekday must be between 0
      // and 6.
      System.arraycopy(dailyTotals, 0, this.dailySteps, 0, this.dailySteps.length);
      this.todaySteps = this.dailySteps[weekday];
      this.daysCount = days;
      this.todayIndex = weekday;
      this.lastDayCheck = DateUtil.todayMillis();
      // The average leaves out today's slot, so it is computed once here and is not changed by
      // update(int).
      this.averageSteps = this.averageSteps();
      this.maxSteps = this.maxSteps();
      // Wakes the render thread so that the new data is painted without waiting out the frame.
      this.wakeThread();
   }

   public final void update(ChangeSource source, Object value) {
   }

   public final void update(ChangeSource source, int value) {
      // value is today's running total, not an increment, and replaces today's slot.
      this.todaySteps = value;
      this.dailySteps[this.todayIndex] = this.todaySteps;
      this.maxSteps = this.maxSteps();
      this.wakeThread();
   }

   public final void update(ChangeSource source, String value) {
   }

   public final void update(ChangeSource source, boolean value) {
      // No wake is needed; the next paint reads the flag when it advances the walker.
      this.walking = value;
   }

   public final void run() {
      this.running = true;
      int elapsedMillis = 0;
      int waitMillis = 0;
      long start = 0L;

      // A thread that hideNotify or stop has replaced leaves the loop, even once a new thread has
      // set running again.
      while (this.running && this.thread == Thread.currentThread()) {
         // start is taken right after each wait, so the next wait is shortened by loop time.
         // Once loop time reaches frameDelay, a full frameDelay is waited; the first pass (start 0)
         // always is.
         long elapsed = System.currentTimeMillis() - start;
         if (elapsed >= this.frameDelay) {
            waitMillis = this.frameDelay;
         } else {
            waitMillis = this.frameDelay - (int)elapsed;
         }

         synchronized (this.lock) {
            try {
               // Waiting releases the lock, so wakeThread ends the frame at once.
               this.lock.wait(waitMillis);
            } catch (InterruptedException e) {
            }
         }

         start = System.currentTimeMillis();
         if (this.visible) {
            // Counts the time of each frame; at 50 ms, the day check runs every 20 frames.
            elapsedMillis += this.frameDelay;
            if (elapsedMillis >= 1000) {
               elapsedMillis = 0;
               if (DateUtil.todayMillis() != this.lastDayCheck) {
                  this.main.requestUpdate(this);
               }
            }

            if (this.isAnimating()) {
               this.slideStepsX -= 20;
               if (this.slideStepsX <= 0) {
                  this.slideStepsX = 0;
               }

               this.slideAvgX -= 10;
               // The panel wipe also ends once it has moved past the label's width, not only at
               // the left edge.
               if (this.slideAvgX <= 0 || this.slideAvgX <= 240 - this.labelWidth) {
                  this.slideAvgX = 0;
               }

               // Cycle: pause, wipe out (page 0), flip showGoal, wipe in (page 1), then page
               // returns to 0 and the pause restarts with the new content showing.
               if (this.slideStepsX == 0 && this.slideAvgX == 0) {
                  ++this.page;
                  if (this.page == 2) {
                     this.page = 0;
                     this.resetPauseTimer();
                  } else {
                     this.showGoal = !this.showGoal;
                  }

                  this.slideStepsX = 240;
                  this.slideAvgX = 240;
               }
            }

            // Only a visible canvas is repainted; hideNotify also ends the loop.
            this.repaint();
         }
      }

   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(this.background, 0, this.chartTop, Graphics.LEFT | Graphics.TOP);

      int maxScale;
      // Picks the smallest scale from 10000 upward in steps of 5000 that is at least maxSteps;
      // 12300 gives 15000.
      for (maxScale = 10000; maxScale < this.maxSteps; maxScale += 5000) {
      }

      double scale = (double)this.chartHeight / maxScale;
      int step = maxScale / 5;
      int walkerX = 0;
      int walkerY = 0;
      g.setColor(5066061);
      int[] lines = new int[6];

      for (int i = 1; i != 6; ++i) {
         // The five grid rows are y = 167, 153, 139, 125 and 111; lines[0] is not used.
         int y = this.baseline - i * this.gridSpacing - 1;
         lines[i] = y;
         g.drawLine(0, y, 240, y);
         TextRenderer.drawAlignedText(g, 1, y + 2, Graphics.LEFT, 0, 8618883, step / 1000 * i + this.kiloLabel);
      }

      // Page 0 shows only the part left of the moving edge, so the old line disappears from the
      // right. Page 1 shows the part right of it, so the new line appears from the right.
      if (this.page == 0) {
         g.setClip(0, 0, this.slideStepsX, 320);
      } else {
         g.setClip(this.slideStepsX, 0, 240 - this.slideStepsX, 320);
      }

      if (this.showGoal) {
         // With a 10000 scale, the goal maps to 70 px, giving y = 111, the top grid row; the
         // darker line is then drawn over that row before the dashes.
         int y = this.baseline - (int)(10000.0D * scale) - 1;
         boolean match = false;

         for (int i = 1; i != 6; ++i) {
            if (y == lines[i]) {
               match = true;
            }
         }

         if (match) {
            g.setColor(2105376);
            g.drawLine(0, y, 240, y);
         }

         g.setColor(5612828);

         // Dashes 5 px long, repeating every 10 px from x = 2.
         for (int i = 2; i < 240; i += 10) {
            g.drawLine(i, y, i + 4, y);
         }
      } else {
         int y = this.baseline - (int)(this.averageSteps * scale) - 1;
         // An average that maps onto row 181, as a zero average does, is raised one row to 180.
         if (y == this.baseline - 1) {
            --y;
         }

         boolean match = false;

         for (int i = 1; i != 6; ++i) {
            if (y == lines[i]) {
               match = true;
            }
         }

         if (match) {
            g.setColor(2105376);
            g.drawLine(0, y, 240, y);
         }

         g.setColor(10526880);

         for (int i = 2; i < 240; i += 10) {
            g.drawLine(i, y, i + 4, y);
         }
      }

      g.setClip(0, 0, 240, 320);

      for (int day = 0; day != this.dailySteps.length; ++day) {
         // Bars lean away from the centre. Monday to Sunday get skews -4, -2, -1, 0, 1, 2, 4; 3.6
         // rounds to 4.
         int skew = (int)RoundingUtil.roundToInt(Math.abs(day - 3) * 1.2D);
         if (day - 3 < 0) {
            skew *= -1;
         }

         // At least 1 px; 7500 steps on a 15000 scale gives 35 + 1 = 36.
         int height = (int)(this.dailySteps[day] * scale) + 1;
         int x = this.barStartX + (this.barWidth + this.barGap) * day;
         int reflectYOffset = 0;
         if (height < this.barReflection.getHeight()) {
            // A bar shorter than the reflection image shifts the image up by the difference
            // divided by 1.75, rounded.
            reflectYOffset = (int)RoundingUtil.roundToInt((this.barReflection.getHeight() - height) / 1.75D);
         }

         // Days with zero steps get no reflection, shadow or fill, only their label.
         if (this.dailySteps[day] != 0) {
            if (skew > 0) {
               g.setClip(x - 2 - skew, this.barBottom - 4 - Math.abs(skew), skew + 2, this.barReflection.getHeight());
               g.drawImage(this.barReflection, x - 2 - skew, this.barBottom - 4 - Math.abs(skew) - reflectYOffset, Graphics.LEFT | Graphics.TOP);
            } else if (skew < 0) {
               g.setClip(x - 2 + this.barWidth, this.barBottom - 4 - Math.abs(skew), Math.abs(2 - skew), this.barReflection.getHeight());
               g.drawImage(this.barReflection, x - 2 + this.barWidth, this.barBottom - 4 - Math.abs(skew) - reflectYOffset, Graphics.LEFT | Graphics.TOP);
            }

            g.setClip(x - 2, this.barBottom - 2, this.barReflection.getWidth(), this.barReflection.getHeight());
            g.drawImage(this.barReflection, x - 2, this.barBottom - 2 - reflectYOffset, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, 240, 320);
            int shadowX = x + this.shadowOffsetX - skew / 2 + 1;
            g.drawImage(this.barShadow, shadowX, this.barBottom + this.shadowOffsetY, Graphics.LEFT | Graphics.TOP);
         }

         // The top face is up to 8 px deep, in proportion to height: 36 px gives round(4.1) = 4,
         // leaving 4 for innerThickness.
         int thickness = (int)RoundingUtil.roundToInt((double)(8 * height) / this.chartHeight);
         int innerThickness = 8 - thickness;
         height += thickness;
         if (day == this.todayIndex) {
            // For todayIndex 3 this gives 30 + 87 - 1 - 1 = 115, a little left of that bar's x of
            // 120.
            walkerX = this.barStartX + (this.barWidth + this.barGap - 1) * this.todayIndex - 1 - (6 - this.todayIndex) / 2;
            walkerY = this.barBottom - height + 2 - (int)RoundingUtil.roundToInt(innerThickness / 2.0D);
         }

         // One slice for each pixel of skew, moving toward 0; skew 4 draws depths 4, 3, 2 and 1,
         // and skew 0 draws none.
         for (int depth = skew; depth != 0; depth += skew < 0 ? 1 : -1) {
            // Slices further out are drawn taller. For skew 4 and innerThickness 4, depth 2 adds
            // round(2 - 2) = 0.
            int additionalHeight = (int)RoundingUtil.roundToInt((double)(Math.abs(depth) * innerThickness) / Math.abs(skew) - Math.abs(depth));
            int depthAbs = Math.abs(depth);
            if (this.dailySteps[day] != 0) {
               // Colors depend on whether the day reached 10000 steps and whether it is before
               // today, after today or today.
               if (this.dailySteps[day] >= 10000) {
                  if (day > this.todayIndex) {
                     g.setColor(1919488);
                  } else {
                     g.setColor(5934626);
                  }
               } else if (day < this.todayIndex) {
                  g.setColor(6187634);
               } else if (day > this.todayIndex) {
                  g.setColor(1778474);
               } else {
                  g.setColor(8555151);
               }

               g.fillRect(x - depth, this.barBottom - height - depthAbs - additionalHeight, this.barWidth, height - depthAbs + additionalHeight);
               if (this.dailySteps[day] >= 10000) {
                  if (day > this.todayIndex) {
                     g.setColor(6652741);
                  } else {
                     g.setColor(6732841);
                  }
               } else if (day < this.todayIndex) {
                  g.setColor(10857648);
               } else if (day > this.todayIndex) {
                  g.setColor(6187634);
               } else {
                  g.setColor(16777215);
               }

               // Lighter cap for each slice, shifted 1 px on right-leaning bars.
               g.fillRect(x - depth + (skew > 0 ? 1 : 0), this.barBottom - height - depthAbs - additionalHeight, this.barWidth - 1, additionalHeight + 1);
               g.drawLine(x - depth, this.barBottom - height - Math.abs(depth) - additionalHeight, x - depth + this.barWidth - 1, this.barBottom - height - Math.abs(depth) - additionalHeight);
            }
         }

         if (this.dailySteps[day] != 0) {
            // A centred bar has no slices, so its top face is a single block innerThickness tall.
            if (skew == 0) {
               if (this.dailySteps[day] >= 10000) {
                  if (day > this.todayIndex) {
                     g.setColor(6652741);
                  } else {
                     g.setColor(6732841);
                  }
               } else if (day < this.todayIndex) {
                  g.setColor(10857648);
               } else if (day > this.todayIndex) {
                  g.setColor(6187634);
               } else {
                  g.setColor(16777215);
               }

               g.fillRect(x, this.barBottom - height - innerThickness, this.barWidth, height + innerThickness);
            }

            if (this.dailySteps[day] >= 10000) {
               if (day > this.todayIndex) {
                  g.setColor(3170317);
               } else {
                  g.setColor(5612828);
               }
            } else if (day < this.todayIndex) {
               g.setColor(8555151);
            } else if (day > this.todayIndex) {
               g.setColor(3555914);
            } else {
               g.setColor(10857648);
            }

            // The front face is drawn over the slices.
            g.fillRect(x, this.barBottom - height, this.barWidth, height);
            if (this.dailySteps[day] >= 10000) {
               if (day > this.todayIndex) {
                  g.setColor(6652741);
               } else {
                  g.setColor(6732841);
               }
            } else if (day < this.todayIndex) {
               g.setColor(10857648);
            } else if (day > this.todayIndex) {
               g.setColor(6187634);
            } else {
               g.setColor(16777215);
            }

            g.drawLine(x, this.barBottom - height - 1, x + this.barWidth - 1, this.barBottom - height - 1);
         }

         // The label is drawn first in colour 0, offset by a pixel, as a shadow under the coloured
         // label drawn below.
         TextRenderer.drawAlignedText(g, x + this.barWidth / 2 + 2, this.labelY + 1, Graphics.HCENTER, 0, 0, this.dayNames[day]);
         int color = 16777215;
         if (day > this.todayIndex) {
            if (this.dailySteps[day] >= 10000) {
               color = 3170317;
            } else {
               color = 7763831;
            }
         } else if (this.dailySteps[day] >= 10000) {
            color = 5612828;
         }

         TextRenderer.drawAlignedText(g, x + this.barWidth / 2 + 1, this.labelY, Graphics.HCENTER, 0, color, this.dayNames[day]);
      }

      // A 30 px wide clip ending just above today's bar holds the walker.
      g.setClip(walkerX, walkerY - this.walkerWhite.getHeight(), 30, this.walkerWhite.getHeight() - 2);
      // The sprite strip holds 30 px frames. Shifting by walkFrame*30 under a 30 px clip shows one
      // frame.
      g.drawImage(this.todaySteps >= 10000 ? this.walkerGreen : this.walkerWhite, walkerX - this.walkFrame * 30, walkerY, Graphics.LEFT | Graphics.BOTTOM);
      g.setClip(0, 0, 240, 320);
      // Reduces to walking || walkFrame != 15. Once walking stops, the walker finishes its
      // 28-frame cycle and rests on frame 15.
      if (this.walking || !this.walking && this.walkFrame != 15) {
         // The walker advances one frame per paint, so at 50 ms a full 28-frame cycle takes about
         // 1.4 s.
         this.walkFrame = (this.walkFrame + 1) % 28;
      }

      g.setClip(0, 0, 240, 320);
      g.drawImage(this.resultsBackground, 0, this.headerY, Graphics.LEFT | Graphics.TOP);
      String today = "" + this.todaySteps;
      String average = "" + this.averageSteps;
      TextRenderer.drawAlignedText(g, this.stepsLabelX, this.stepsLabelY, Graphics.LEFT, 0, 0, this.stepsTodayLabel);
      // The same one-pixel shadow technique as the day labels, using a different text style.
      TextRenderer.drawAlignedText(g, this.valueX + 1, this.valueY + 1, Graphics.LEFT, 2, 0, today);
      TextRenderer.drawAlignedText(g, this.valueX, this.valueY, Graphics.LEFT, 2, this.todaySteps >= 10000 ? 5612828 : 16777215, today);
      // The panel uses the same wipe rule as the guide line, driven by slideAvgX.
      if (this.page == 0) {
         g.setClip(0, 0, this.slideAvgX, 320);
      } else {
         g.setClip(this.slideAvgX, 0, 240 - this.slideAvgX, 320);
      }

      if (this.showGoal) {
         // The returned width is stored in labelWidth, which bounds the next wipe in run.
         this.labelWidth = TextRenderer.drawAlignedText(g, this.avgX, this.avgLabelY, Graphics.RIGHT, 0, 0, this.goalLabel);
         // The same 10000 threshold that changes the bar and walker colours.
         TextRenderer.drawAlignedText(g, this.avgValueX + 1, this.avgValueY + 1, Graphics.RIGHT, 2, 0, "10000");
         TextRenderer.drawAlignedText(g, this.avgValueX, this.avgValueY, Graphics.RIGHT, 2, 5612828, "10000");
      } else {
         this.labelWidth = TextRenderer.drawAlignedText(g, this.avgX, this.avgLabelY, Graphics.RIGHT, 0, 0, this.averageLabel);
         TextRenderer.drawAlignedText(g, this.avgValueX + 1, this.avgValueY + 1, Graphics.RIGHT, 2, 0, average);
         TextRenderer.drawAlignedText(g, this.avgValueX, this.avgValueY, Graphics.RIGHT, 2, 9474192, average);
      }

      g.setClip(0, 0, 240, 320);
   }

   /**
    * Returns 0 for an empty week, which leaves the chart scale at 10000.
    */
   private final int maxSteps() {
      int max = 0;

      for (int i = 0; i != this.dailySteps.length; ++i) {
         if (this.dailySteps[i] > max) {
            max = this.dailySteps[i];
         }
      }

      return max;
   }

   private final int averageSteps() {
      // daysCount is the divisor, and today is left out of the sum. With 24000 over 3 it gives
      // 8000. Zero returns 0 instead of dividing.
      if (this.daysCount == 0) {
         return 0;
      } else {
         int steps = 0;

         for (int i = 0; i != this.dailySteps.length; ++i) {
            if (i != this.todayIndex) {
               steps += this.dailySteps[i];
            }
         }

         return (int)RoundingUtil.roundToInt((double)steps / this.daysCount);
      }
   }

   /**
    * Ends the render thread's current wait early, so that new data is drawn without waiting out
    * the frame.
    */
   private void wakeThread() {
      synchronized (this.lock) {
         this.lock.notifyAll();
      }

   }

   /**
    * Called from the constructor through loadLabels while exitCommand is still null; MIDP
    * removeCommand(null) does nothing. Main passes its backlight result here to choose between the
    * exit and back labels.
    */
   public final void setExitOnBack(boolean enabled) {
      this.exitOnBack = enabled;
      this.removeCommand(this.exitCommand);
      // The old command is removed first so only one soft key exists.
      this.exitCommand = new Command(Localizer.getMessage(enabled ? "JAVAAPPS_WM_EXIT_SK" : "JAVAAPPS_WM_BACK_SK"), Command.EXIT, 1);
      this.addCommand(this.exitCommand);
   }
}
