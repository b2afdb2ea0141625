package unnamed;

import com.sonyericsson.walkmate.Main;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * GameCanvas that draws the weekly step bars and a summary box from its own paint thread. As an
 * observer of Main it takes the step count as int and the walking state as boolean.
 */
public final class StepCanvas extends GameCanvas implements ChangeListener,
														Runnable,
														CommandListener {

	/** Vertical offset of background image.*/
	private int barBaseY;
	private Graphics graphics;
	private Main owner;
	private Command exitCommand;
	private boolean walking;

	/** Painting thread. */
	private Thread paintThread;

	/** Flag for deciding if painting thread is running. */
	private volatile boolean running;

	/** End time of pause between animations. */
	private long pauseUntil;

	/** Objects lock. */
	private Object lock;

	/** Steps for today. */
	private int todaySteps;

	/** Average steps per day during week. */
	private int dailyAverage;

	/** Highest step count in current week. */
	private int maxSteps;

	/** Steps per day the last 7 days of week. */
	private int[] dailySteps = new int[7];

	/** Number of days that previous averages are based on. */
	private int daysCount;

	/** Today's index. */
	private int todayIndex;

	/** Last date written to screen. */
	private long lastDate;

	/**
	 * Text keys for the week day names.
	 */
	private final String[] dayNameKeys =
		{"JAVAAPPS_WM_MONDAY_TXT",
		 "JAVAAPPS_WM_TUESDAY_TXT",
		 "JAVAAPPS_WM_WEDNESDAY_TXT",
		 "JAVAAPPS_WM_THURSDAY_TXT",
		 "JAVAAPPS_WM_FRIDAY_TXT",
		 "JAVAAPPS_WM_SATURDAY_TXT",
		 "JAVAAPPS_WM_SUNDAY_TXT"};

	/** Bottom y-position of grid. */
	private int barBottom;

	/** Bar height for the highest graph value. */
	private int barScale;

	/** Height between grid lines. */
	private int gridGap;

	/** X-position of first bar. */
	private int barStartX;

	/** Y-position of department bars. */
	private int barTop;

	/** Y-position of department labels. */
	private int labelY;

	/** Width of department bars. */
	private int barWidth;

	/** Horizontal space between department bars. */
	private int barSpacing;

	/** Distance the shadow is moved from bottom left of bar. */

	/** Delta x for shadow position left */
	private int shadowDx;

	/** Delta y for shadow position bottom. */
	private int shadowDy;

	/** Background image. */
	private Image backgroundImage;

	/** Reflection image. */
	private Image barReflection;

	/** Walking person white */
	private Image walkingPersonWhite;

	/** Walking person green. */
	private Image walkingPersonGreen;

	/** Walking person frame. */
	private int walkFrame;

	/** Bar shadow */
	private Image barShadow;

	/**Box that shows one line summary of previous data */
	private Image resultsBackground;

	/** Distance between bottom of application canvas and summary text. */
	private int summaryY;

	/** Left x-position for the result texts. */
	private int todayLabelX;

	/** Y-position for the "steps today" text. */
	private int todayLabelY;

	/** Left x-position for the result text values. */
	private int valueX;

	/** Y-position for steps today value. */
	private int valueY;

	/** Left x-position for daily effort statistics text. */
	private int goalLabelX;

	/** Y-position for statistics daily average label. */
	private int goalLabelY;

	/** Right x-position for daily effort statistics value. */
	private int goalValueX;

	/** Y-position for statistics daily average value. */
	private int goalValueY;

	/** Margin between application screen edge and results box. */
	private int margin;

	/** Whether the goal (true) or the daily average (false) is shown. */
	private boolean showGoal;
	/**
	 * page 0 wipes the current summary out and page 1 wipes the next one in. leftBarWidth and
	 * rightBarWidth are the shrinking clip widths, and labelWidth is the width of the last goal or
	 * average label drawn.
	 */
	private int page = 0;
	private int leftBarWidth = 240;
	private int rightBarWidth = 240;
	private int labelWidth = 240;
	private volatile boolean visible = false;
	/**
	 * Frame interval in ms; checkSaveTime also adds this per frame to measure about one second.
	 */
	private volatile int sleepMillis = 20;

	/**
	 * Creates new step canvas.
	 */
	public StepCanvas(final Main midlet) {
		// false keeps key events delivered to the canvas as usual.
		super(false);

		// Get graphics interface.
		graphics = getGraphics();

		// Reference owner midlet.
		owner = midlet;

		// Keep softkey area visible.
		setFullScreenMode(false);

		// Add canvas as command listener.
		setCommandListener(this);
	}

	/**
	 * Initializes step canvas.
	 *
	 * @return True if resources exists and initialization succeeded, false otherwise.
	 */
	public final boolean init() {
		// Get layout.
		initLayout();

		// Load images.
		if (!loadImages()) {
			// Images could not be loaded.
			return false;
		}

		// Not walking by default.
		walking = false;

		// Resting frame by default.
		walkFrame = 15;

		// Create object lock for paint thread.
		lock = this;

		// Create paint thread.
		paintThread = new Thread(this);

		// Start paint thread.
		paintThread.start();

		// We want to display max values first.
		showGoal = true;

		// Wait for while before starting with animation
		resetPauseTimer();

		return true;
	}

	/**
	 * Stops running resources.
	 */
	public final void stop() {
		// The thread is not interrupted; it leaves its loop after the current wait ends, within
		// one frame interval or sooner if woken.
		if (paintThread != null) {
			// Stops the thread as soon as possible.
			running = false;

			// Mark painting thread as non-existent.
			paintThread = null;
		}
	}

	/**
	 * Called when step canvas is shown.
	 */
	public final void showNotify() {
		// We are now visible.
		super.showNotify();
		System.out.println("showNotify()");

		// Refresh localization if needed.
		if (Localizer.localeChanged()) {
			Localizer.init();
		}

		// Get current date.
		long now = DateUtil.todayMillis();

		// The date may have changed while hidden, so Main gets a chance to save and push the new
		// week.
		if (now != lastDate) {
			// It's a new day. Request update from observable
			// pedometer.
			owner.requestUpdate(this);
		}

		// Set sleep time.
		sleepMillis = 20;

		// Set visibility to true.
		visible = true;

		// Restart paint thread if it has been stopped.
		if (paintThread == null) {
			// Create paint thread.
			paintThread = new Thread(this);

			// Start paint thread.
			paintThread.start();
		}

		// Tell owner that the screen is on.
		owner.screenIsOn();
	}

	/**
	 * Called when step count canvas is being swapped to background.
	 */
	public final void hideNotify() {
		// We are no longer visible.
		super.hideNotify();
		System.out.println("hideNotify()");

		// The loop ends on its next pass; showNotify starts a fresh thread because paintThread is
		// null.
		visible = false;

		// Stop thread.
		running = false;

		// Make sure thread is GCed.
		paintThread = null;

		// Tell owner that the screen is off.
		owner.screenIsOff();
	}

	/**
	 * Command was called for application.
	 */
	public final void commandAction(final Command command,
											 final Displayable displayable) {
		// Check if command is exit.
		if (command == exitCommand) {
			// Call owners keystroke handler with the right softkey code.
			owner.keyPressed(-7);
		}
	}

	/**
	 * Reset timer for play time
	 */
	private final void resetPauseTimer() {
		// Animation pauses 8000 ms after each full goal/average cycle.
		pauseUntil = System.currentTimeMillis() + 8000;
	}

	/**
	 * Check if pause between animations is over
	 *
	 * @return boolean
	 */
	private final boolean isPauseOver() {
		// The pause counts only while pauseUntil lies ahead by at most 16000 ms. If the clock
		// jumps back 10000 ms right after a reset, 18000 ms remain, so the pause ends instead of
		// stalling.
		if ((System.currentTimeMillis() < pauseUntil) &&
			((pauseUntil - System.currentTimeMillis()) <= 8000 * 2)) {
			return false;
		}
		return true;
	}

	/**
	 * Initializes all layout data.
	 */
	private final void initLayout() {
		// Set base y position for bar background.

		barBaseY = -28;

		// ***** Bar coordinates.

		// Set bottom y-position for department bars.
		barBottom = 182;

		// Height of bar for the highest graph value.
		barScale = 75;

		// Height between grid lines.
		gridGap = 15;

		// Set x-position for bars' left edge.
		barStartX = 30;

		// Set top y-position of bar, which is y-position at bottom of bar
		// plus an offset.
		barTop = barBottom + 8;

		// Set labels y-position, which is top of bar plus some distance.
		labelY = barTop + 17;

		// Width of one bar.
		barWidth = 19;

		// Distance between bars.
		barSpacing = 11;

		// ***** Shadow coordinates.

		// Set shadow x-position relative self position.
		shadowDx = -10;

		// Set shadow height position.
		shadowDy = -16;

		// ***** Summary text coordinates.

		summaryY = 41;
		todayLabelX = 6;
		// With summaryY 41, label rows sit at y 66 and value rows at y 89.
		todayLabelY = summaryY + 25;

		valueX = 6;
		valueY = summaryY + 48;

		goalLabelX = 234;
		goalLabelY = summaryY + 25;
		goalValueX = 234;
		goalValueY = summaryY + 48;
		margin = 10;

	}

	/**
	 * Loads images for step canvas screen.
	 *
	 * @return True if images loaded successfully.
	 */
	private final boolean loadImages() {
		// Any missing image fails init; images loaded before the failure stay assigned.
		try {
			// Create background image.
			backgroundImage = Image.createImage("/images/background.png");

			// Create image for summary.
			resultsBackground = Image.createImage("/images/resultsBackground.png");

			// Create reflection image.
			barReflection = Image.createImage("/images/barReflection.png");

			// Create walking person white image.
			walkingPersonWhite = Image.createImage("/images/walkingPersonWhite.png");

			// Create walking person green image.
			walkingPersonGreen = Image.createImage("/images/walkingPersonGreen.png");

			// Create image for shadow.
			barShadow = Image.createImage("/images/barShadow.png");
		} catch (IOException ex) {
			// Failed to load image.
			return false;
		}

		// Loading successful, return true.
		return true;
	}

	/**
	 * Sets step canvas data.
	 *
	 * @param history Previous week's steps.
	 * @param days Number of days steps are collected.
	 * @param day Current day of week.
	 */
	public final void setData(final int[] history,
						final int days,
						final int day) {
		// Copy values.
		System.arraycopy(history, 0, dailySteps, 0, dailySteps.length);

		// Set today's step count.
		todaySteps = dailySteps[day];

		// Set previous day count.
		daysCount = days;

		// Set today's day index.
		todayIndex = day;

		// Store day of creation for canvas.
		lastDate = DateUtil.todayMillis();

		// Calculate average and find max value.
		dailyAverage = dailyAverageSteps();
		// maxSteps includes today's bar, while dailyAverage leaves today out.
		maxSteps = maxDaySteps();

		// Update screen.
		wakePaintThread();
	}

	/**
	 * Object updates are ignored.
	 */
	public final void update(final ChangeSource subject,
					   final Object arg) {

	}

	/**
	 * Updates step count.
	 */
	public final void update(final ChangeSource subject,
					   final int arg) {
		// Set current number of steps.
		todaySteps = arg;

		// Update today's value.
		dailySteps[todayIndex] = todaySteps;

		// Find max value.
		maxSteps = maxDaySteps();

		// Update screen.
		wakePaintThread();
	}

	/**
	 * String updates are ignored.
	 */
	public final void update(final ChangeSource subject,
					   final String arg) {

	}

	/**
	 * Updates walking activity.
	 *
	 * @param subject Subject changing this value.
	 * @param arg Current walking state.
	 */
	public final void update(final ChangeSource subject,
					   final boolean arg) {
		// Set walking state.
		walking = arg;
	}

	/**
	 * Paint thread draw loop.
	 */
	public final void run() {
		System.out.println("Entering paintThread.");

		// Set running to true.
		running = true;

		// Time since last date check.
		int checkSaveTime = 0;
		int time = 0;
		long lastMs = 0;

		// Thread loop. A thread that hideNotify or stop has replaced leaves it, even once a new
		// thread has set running again.
		while (running && paintThread == Thread.currentThread()) {

			long elapsed = System.currentTimeMillis() - lastMs;
			// Waits less by the time spent since the last wake, but never 0, because wait(0) would
			// block until notified. On the first pass lastMs is 0, so the full interval is used.
			if (elapsed >= sleepMillis) {
				time = sleepMillis;
			} else {
				time = sleepMillis - (int) elapsed;
			}

			// wakePaintThread's notifyAll ends this wait early, so new data appears at once.
			synchronized (lock) {
				try {
					// Wait until next frame.
					lock.wait(time);
				} catch (InterruptedException ex) {
				}
			}

			lastMs = System.currentTimeMillis();

			if (visible) {
				// Adds the nominal interval, not real time: at 20 ms the date is checked every 50
				// frames.
				checkSaveTime += sleepMillis;

				if (checkSaveTime >= 1000) {
					checkSaveTime = 0;

					// Current time, for checking days of week.
					long now = DateUtil.todayMillis();

					if (now != lastDate) {
						// It's a new day. Request update from
						// observed subject.
						owner.requestUpdate(this);
					}
				}

				if (isPauseOver()) {

					// The left clip shrinks from 240 to 0 in 12 frames. The right one shrinks 10
					// px a frame and ends early once it passes 240 - labelWidth; with labelWidth
					// 100 it stops after 10 frames.
					leftBarWidth -= 20;
					if (leftBarWidth <= 0) {
						leftBarWidth = 0;
					}

					rightBarWidth -= 10;
					if (rightBarWidth <= 0 || rightBarWidth <= 240 - labelWidth) {
						rightBarWidth = 0;
					}

					// Once both wipes finish, leaving page 0 flips showGoal, and leaving page 1
					// starts the 8000 ms pause instead.
					if (leftBarWidth == 0 && rightBarWidth == 0) {
						page++;
						if (page == 2) {
							page = 0;
							resetPauseTimer();
						} else {
							showGoal = !showGoal;
						}
						leftBarWidth = 240;
						rightBarWidth = 240;
					}
				}
				paintBars(graphics);
				flushGraphics();
			}
		}
		System.out.println("Exiting paintThread.");
	}

	/**
	 * Paints step bars and summary texts.
	 *
	 * @param g Graphics context.
	 */
	private void paintBars(Graphics g) {
		// Save current clip area.
		int cX = g.getClipX();
		int cY = g.getClipY();
		int cW = g.getClipWidth();
		int cH = g.getClipHeight();

		// Draw background image.
		g.drawImage(backgroundImage, 0, barBaseY,
			Graphics.LEFT | Graphics.TOP);

		// ***** Calculate local bar scaling factor.

		// Find closest maxValue to steps allowed for graph.
		int maxValue = 10000;

		// The scale is 10000 or the next 5000 step at or above maxSteps; 12300 gives 15000.
		while (maxValue < maxSteps) {
			maxValue += 5000;
		}

		// Calculate fraction of max step count that current bar represents.
		double factor = ((double) barScale) / ((double) maxValue);

		// Steps per grid line.
		int gapHeight = (maxValue / 5);

		// ***** Paint bars.
		// Position of walking person, taken from today's bar.
		int walkerX = 0;
		int walkerY = 0;

		// Number of horizontal grid lines.
		final int stepCount = 5;

		// Color of horizontal grid lines.
		g.setColor(0x4D4D4D);

		// Horizontal lines.
		int[] horizontalLines = new int[stepCount + 1];
		int h;

		// Index 0 of horizontalLines is never set. Lines fall at y 166, 151, 136, 121 and 106.
		// Labels use integer thousands, e.g. 3, 6, 9, 12 and 15 for 15000.
		for (int k = 1; k != stepCount + 1; k++) {
			h = barBottom - k * gridGap - 1;

			horizontalLines[k] = h;

			g.drawLine(0, h, 240, h);

			TextRenderer.drawAlignedText(
				g, 1, h + 2 , Graphics.LEFT, 0x00,
				0x838383,
				gapHeight / 1000 * k + Localizer.getMessage("JAVAAPPS_WM_KILO_TXT"));
		}

		// Page 0 clips to the shrinking left part; page 1 clips to the part right of it.
		if (page == 0) {
			g.setClip(0, cY, leftBarWidth, cH);
		} else {
			g.setClip(leftBarWidth, cY, cW - leftBarWidth, cH);
		}

		// With maxValue 10000, the goal is 75 px high and lands on y 106, the top grid line, which
		// gets the highlight.
		if (showGoal) {
			// Set color for goal line.
			int goalLine = barBottom -
				((int) (10000.0 * factor)) - 1;

			boolean isRepetition = false;
			for (int i = 1; i != stepCount + 1; i++){
				if (goalLine == horizontalLines[i]) {
					isRepetition = true;
				}
			}

			if (isRepetition) {
				//highlight
				g.setColor(0x202020);
				g.drawLine(0, goalLine, 240, goalLine);
			}

			g.setColor(0x55A51C);

			for (int i = 2; i < 240; i += 10) {
				g.drawLine(i, goalLine, i + 4, goalLine);
			}
		} else {

			// Set color for average line.
			int averageLine = barBottom - ((int) (dailyAverage * factor)) - 1;
			if(averageLine == barBottom - 1){
				averageLine-=1;
			}
			boolean isRepetition = false;
			for (int i = 1; i != stepCount + 1; i++){
				if (averageLine == horizontalLines[i]) {
					isRepetition = true;
				}
			}

			if (isRepetition) {
				//highlight
				g.setColor(0x202020);
				g.drawLine(0, averageLine, 240, averageLine);
			}

			g.setColor(0xA0A0A0);

			for (int i = 2; i < 240; i += 10) {
				g.drawLine(i, averageLine, i + 4, averageLine);
			}
		}

		g.setClip(cX, cY, cW, cH);

		for (int i = 0; i != dailySteps.length; i++) {
			// Sideways offset of bar, negative before the middle day.
			int swingOffset = (int) RoundingUtil.roundToInt(Math.abs(i - 3) * 1.2);
			if (i - 3 < 0) {
				swingOffset *= -1;
			}

			// Department bar height.
			int offsetH = (int) (dailySteps[i] * factor) + 1;

			// Department bar x-position.
			int bar = barStartX + (barWidth + barSpacing) * i;

			int diff = barReflection.getHeight() - offsetH;
			// A bar shorter than the reflection image shifts its reflection up by part of the
			// difference.
			int diffH = offsetH < barReflection.getHeight() ? (int)RoundingUtil.roundToInt(diff / 1.75) : 0;

			// If it's not 0 steps, paint a reflection

			if (dailySteps[i] != 0) {

				if (swingOffset > 0) {
					g.setClip(bar - 2 - swingOffset, barTop - 4 - Math.abs(swingOffset),
						swingOffset + 2, barReflection.getHeight());
					g.drawImage(barReflection, bar - 2 - swingOffset, barTop - 4 - Math.abs(swingOffset) - diffH,
						Graphics.LEFT | Graphics.TOP);
				} else if (swingOffset < 0) {
					g.setClip(bar - 2 + barWidth, barTop - 4 - Math.abs(swingOffset),
						Math.abs(2 - swingOffset), barReflection.getHeight());
					g.drawImage(barReflection, bar - 2 + barWidth, barTop - 4 - Math.abs(swingOffset) - diffH,
						Graphics.LEFT | Graphics.TOP);
				}

				g.setClip(bar - 2, barTop - 2, barReflection.getWidth(), barReflection.getHeight());
				g.drawImage(barReflection, bar - 2, barTop - 2 - diffH, Graphics.LEFT | Graphics.TOP);

				g.setClip(cX, cY, cW, cH);

				// Paint shadow.
				g.drawImage(barShadow, bar + shadowDx, barTop + shadowDy,
					Graphics.LEFT | Graphics.TOP);
			}

			// The top face grows with bar height, from 0 up to about 8 px, and depth takes the
			// rest of the 8.
			int height = (int) RoundingUtil.roundToInt((double) 8 * offsetH / (double)barScale);
			int depth = 8 - height;

			offsetH += height;

			// Position walking person at today's bar.
			if (i == todayIndex) {
				walkerX = barStartX + (barWidth + barSpacing - 1) * todayIndex - 1 - (6 - todayIndex) / 2;

				walkerY = barTop - offsetH + 2 - (int) RoundingUtil.roundToInt(depth / 2.0);
			}

			// Paint skewed slices of the bar.
			int slice = swingOffset;
			// Draws one slice per pixel of swingOffset, stepping toward 0, so the loop always
			// ends. Index 3 draws none.
			while (slice != 0) {
				int diffY = (int) RoundingUtil.roundToInt((double) Math.abs(slice) * depth / (double) Math.abs(swingOffset) - Math.abs(slice));
				int x = Math.abs(slice);

				if (dailySteps[i] != 0) {
					// Days at or above 10000 steps use greens; days after todayIndex use darker
					// shades.
					if (dailySteps[i] >= 10000) {
						if (i > todayIndex) {
							g.setColor(0x1D4A00);
						} else {
							g.setColor(0x5A8E22);
						}
					} else {
						if (i < todayIndex) {
							g.setColor(0x5E6A72);
						} else if (i > todayIndex) {
							g.setColor(0x1B232A);
						} else {
							g.setColor(0x828A8F);
						}
					}

					g.fillRect(bar - slice, barTop - offsetH - x - diffY, barWidth, offsetH - x + diffY);

					if (dailySteps[i] >= 10000) {
						if (i > todayIndex) {
							g.setColor(0x658345);
						} else {
							g.setColor(0x66BC29);
						}
					} else {
						if (i < todayIndex) {
							g.setColor(0xA5ACB0);
						} else if (i > todayIndex) {
							g.setColor(0x5E6A72);
						} else {
							g.setColor(0xFFFFFF);
						}
					}

					g.fillRect(bar - slice + (swingOffset > 0 ? 1 : 0), barTop - offsetH - x - diffY, barWidth - 1, diffY + 1);


					g.drawLine(bar - slice, barTop - offsetH - Math.abs(slice) - diffY, bar - slice + barWidth - 1, barTop - offsetH - Math.abs(slice) - diffY);
				}
				if (swingOffset < 0) {
					slice += 1;
				} else {
					slice -= 1;
				}
			}

			// Paint main department bar.
			if (dailySteps[i] != 0) {

				if (swingOffset == 0) {
					if (dailySteps[i] >= 10000) {
						if (i > todayIndex) {
							g.setColor(0x658345);
						} else {
							g.setColor(0x66BC29);
						}
					} else {
						if (i < todayIndex) {
							g.setColor(0xA5ACB0);
						} else if (i > todayIndex) {
							g.setColor(0x5E6A72);
						} else {
							g.setColor(0xFFFFFF);
						}
					}

					g.fillRect(bar, barTop - offsetH - depth, barWidth, offsetH + depth);
				}

				if (dailySteps[i] >= 10000) {
					if (i > todayIndex) {
						g.setColor(0x30600D);
					} else {
						g.setColor(0x55A51C);
					}
				} else {
					if (i < todayIndex) {
						g.setColor(0x828A8F);
					} else if (i > todayIndex) {
						g.setColor(0x36424A);
					} else {
						g.setColor(0xA5ACB0);
					}
				}

				// Fill bar.
				g.fillRect(bar, barTop - offsetH, barWidth, offsetH);

				if (dailySteps[i] >= 10000) {
					if (i > todayIndex) {
						g.setColor(0x658345);
					} else {
						g.setColor(0x66BC29);
					}
				} else {
					if (i < todayIndex) {
						g.setColor(0xA5ACB0);
					} else if (i > todayIndex) {
						g.setColor(0x5E6A72);
					} else {
						g.setColor(0xFFFFFF);
					}
				}

				// Draw top line.
				g.drawLine(bar, barTop - offsetH - 1, bar + barWidth - 1, barTop - offsetH - 1);
			}

			// Paint department label.
			TextRenderer.drawAlignedText(
				g, bar + barWidth / 2 + 2, labelY + 1,
				Graphics.HCENTER, 0x00, 0x000000,
				Localizer.getMessage(dayNameKeys[i]));

			// Label color follows the same rules: darker after today, green at 10000 or more.
			int weekDayColor = i > todayIndex ?
				(dailySteps[i] >= 10000 ? 0x30600D : 0x767777) :
				(dailySteps[i] >= 10000 ? 0x55A51C : 0xFFFFFF);

			TextRenderer.drawAlignedText(
				g, bar + barWidth / 2 + 1, labelY,
				Graphics.HCENTER, 0x00, weekDayColor,
				Localizer.getMessage(dayNameKeys[i]));
		}

		// The sprite strip has 30 px frames. The clip shows one frame, and shifting the image by
		// walkFrame * 30 selects it.
		g.setClip(walkerX, walkerY - walkingPersonWhite.getHeight(), 30, walkingPersonWhite.getHeight() - 2);

		// Paint walking person
		g.drawImage(todaySteps >= 10000 ? walkingPersonGreen : walkingPersonWhite,
			walkerX - walkFrame * 30, walkerY,
			Graphics.LEFT | Graphics.BOTTOM);

		// After walking stops, frames keep advancing until frame 15, the resting frame, which
		// takes at most 27 frames.
		g.setClip(cX, cY, cW, cH);
		// Advance walking animation.
		if (walking || (!walking && walkFrame != 15)) {
			// Animate while walking, or until the resting frame is reached.
			walkFrame = (walkFrame + 1) % 28;
		}

		g.setClip(cX, cY, cW, cH);
		// Paint frame for summary text.
		g.drawImage(resultsBackground, 0, summaryY,
			Graphics.LEFT | Graphics.TOP);

		String today = "" + todaySteps;
		String goal = null;
		String average = "" + dailyAverage;

		// Paint summary texts.
		TextRenderer.drawAlignedText(
			g, todayLabelX, todayLabelY,
			Graphics.LEFT, 0x00, 0x000000,
			Localizer.getMessage("JAVAAPPS_WM_STEPS_TODAY_TXT"));

		// Paint steps today value
		// Paint shadow.
		TextRenderer.drawAlignedText(
			g, valueX + 1, valueY + 1,
			Graphics.LEFT, 0x02, 0x000000, today);

		// Paint text.
		TextRenderer.drawAlignedText(
			g, valueX, valueY,
			Graphics.LEFT, 0x02, todaySteps >= 10000 ? 0x55A51C : 0xFFFFFF, today);

		if (page == 0) {
			g.setClip(0, cY, rightBarWidth, cH);
		} else {
			g.setClip(rightBarWidth, cY, cW - (rightBarWidth), cH);
		}

		// labelWidth comes from this draw and sets where run ends the right wipe.
		if (showGoal) {
			// Daily effort daily goal / average
			// Paint summary group text
			labelWidth = TextRenderer.drawAlignedText(
				g, goalLabelX, goalLabelY,
				Graphics.RIGHT, 0x00, 0x000000,
				Localizer.getMessage(
					"JAVAAPPS_WM_HEALTH_GOAL_TXT"));

			// Paint goal value.
			// Paint shadow.
			goal = "10000";
			// The same 10000 as the goal line and the green color threshold.
			TextRenderer.drawAlignedText(
				g, goalValueX + 1, goalValueY + 1,
				Graphics.RIGHT, 0x02, 0x000000, goal);

			// Paint text.
			TextRenderer.drawAlignedText(
				g, goalValueX, goalValueY,
				Graphics.RIGHT, 0x02, 0x55A51C, goal);
		} else {
			// Daily effort daily goal / average
			// Paint summary group text
			labelWidth = TextRenderer.drawAlignedText(
				g, goalLabelX, goalLabelY,
				Graphics.RIGHT, 0x00, 0x000000,
				Localizer.getMessage(
					"JAVAAPPS_WM_DAILY_AVERAGE_TXT"));

			// Paint daily average value.
			// Paint shadow.
			TextRenderer.drawAlignedText(
				g, goalValueX + 1, goalValueY + 1,
				Graphics.RIGHT, 0x02, 0x000000, average);

			// Paint text.
			TextRenderer.drawAlignedText(
				g, goalValueX, goalValueY,
				Graphics.RIGHT, 0x02, 0x909090, average);
		}

		g.setClip(cX, cY, cW, cH);
	}

	/**
	 * Finds max value in previous week's steps.
	 *
	 * @return Highest step count this week.
	 */
	private final int maxDaySteps() {
		// Find highest step count in previous week.
		int max = 0;

		for (int i = 0; i != dailySteps.length; i++) {
			if (dailySteps[i] > max) {
				max = dailySteps[i];
			}
		}

		return max;
	}

	/**
	 * Calculates average steps per day.
	 *
	 * @return Average steps per day during the last week.
	 */
	private final int dailyAverageSteps() {
		// Exit method if count is 0.
		if (daysCount == 0) {
			// No recorded days, so the division below is skipped.
			return 0;
		}

		int sum = 0;

		// Calculate sum.
		for (int i = 0; i != dailySteps.length; i++) {
			// Ignore today in sum.
			if (i != todayIndex) {
				sum += dailySteps[i];
			}
		}

		// The sum leaves today out, and the divisor is the day count supplied by Main.
		return (int) RoundingUtil.roundToInt((double) sum / (double) daysCount);
	}

	/**
	 * Wakes paint thread and forces a repainting of screen.
	 * This should be called when data changes to make the changes
	 * visible immediately.
	 */
	private void wakePaintThread() {
		// Notify paint thread to repaint.
		synchronized (lock) {
			// Ends the paint thread's frame wait early.
			lock.notifyAll();
		}
	}

	/**
	 * Updates exit / back soft key depending on whether it should exit the application.
	 *
	 * @param exit Should soft key do an exit application operation or not?
	 */
	public final void setExitCommand(final boolean exit) {
		// Remove the old command, so only one soft key exists.
		removeCommand(exitCommand);

		// Create new command depending on exit or back.
		exitCommand = new Command(
			Localizer.getMessage(exit ? "JAVAAPPS_WM_EXIT_SK" : "JAVAAPPS_WM_BACK_SK"),
			Command.EXIT,
			Command.SCREEN);

		// Add new command.
		addCommand(exitCommand);
	}
}
