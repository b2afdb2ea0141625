/*
 * Counts steps from three-axis accelerometer samples. processSample takes each raw sample: it
 * keeps a slowly filtered gravity estimate, picks the axis with the largest gravity component and
 * derives a signed motion signal on that axis. It also runs a stillness calibration that decides
 * whether motion is followed at all. tick advances one time step: it follows the signal's upper
 * and lower envelopes and treats a swing below the lower threshold, then a rise above the upper
 * one after a minimum interval, as one cycle. Each cycle goes to detectStep, which adds to
 * stepCount only once cycle timing has stayed regular. reset sets every field, taking peakLimit
 * from level, so level has to be set before it.
 */
package unnamed;

public final class StepDetector {
		            
		/**
		 * reset maps 1 to a peakLimit of 3.5, 2 to 3.0 and 3 to 2.0. Any other value leaves
		 * peakLimit as it was.
		 */
		public int level;
	    public int stepCount;
		
		
		/**
		 * Ticks that must pass after a rise before the next rise or cycle counts: 2, 5 or 8,
		 * chosen from averageAmplitude.
		 */
		private short minInterval;
		private float thresholdFactor;
		/**
		 * Run of consecutive irregular cycles. Four in a row drop the lock in detectStep.
		 */
		private int streak;
		private boolean inStep;
		/**
		 * Set once rhythmCount reaches 8 regular cycles. While it is set, every cycle adds to
		 * stepCount.
		 */
		private boolean stepLocked;
		
		/**
		 * Minimum distance from zero for both thresholds, so small noise never crosses them.
		 */
		private float peakLimit;
		private float upperPeak;
		private float lastPeak;
		private float lowerPeak;
		private float averageAmplitude;
		private boolean firstPeak;
		private float maxPeak;
		private boolean rising;
		private int sinceLastStep;
		private boolean inPeak;
		private boolean stepReady;
		
		/**
		 * Regular cycles counted toward the lock at 8. Irregular cycles subtract from it.
		 */
		private int rhythmCount;
		/**
		 * Sum of the two cycle lengths before the latest two, used as the reference for
		 * regularity.
		 */
		private int lastInterval;
		
		private float upperThreshold;
		private float lowerThreshold;
		
		private float signal;
		private float motionX;
		private float motionY;
		private float motionZ;
		/**
		 * Ticks since the last cycle. The three prev fields hold the lengths of earlier cycles,
		 * newest first.
		 */
		private int sampleTick;
		private int prevTick;
		private int prevPrevTick;
		private int prevPrevPrevTick;
		
		private float filteredX;
		private float filteredY;
		private float filteredZ;
		private boolean signX;
		private boolean signY;
		private boolean signZ;
		private boolean axisPending;
		private boolean firstSample;
		/**
		 * 1, 2 and 3 select the X, Y and Z motion as the signal.
		 */
		private int dominantAxis;
		private boolean sampling;
		
		private boolean calibrating;
		private boolean calibrationStarted;
		private int refX;
		private int refY;
		private int refZ;
		public int state;
		private int stableCount;
		private boolean moving;
		private boolean shaking;
		private boolean active;
		private int diffX;
		private int diffY;
		private int diffZ;
		/**
		 * Largest per-axis change between calibration readings that still counts as holding still.
		 */
		private int threshold;
		
		/**
		 * Ticks of active detection allowed after calibration sees movement. If no cycle arrives
		 * before it runs out, tick returns to calibration.
		 */
		private int countdown;
		private boolean canReset;
		private int countdownMax;
		private boolean autoReset;
		
		public final void reset() {
	        this.minInterval = 8;
	        this.thresholdFactor = 0.68f;
	        this.streak = 0;
	        this.inStep = false;
	        this.stepLocked = false;
		
	        switch (this.level) {
	        case 1: {
	            this.peakLimit = 3.5f;
	            break;
	        }
	        case 2: {
	            this.peakLimit = 3.0f;
	            break;
	        }
	        case 3: {
	            this.peakLimit = 2.0f;
	            break;
	        }
	        }
		
	        this.upperPeak = peakLimit;
	        this.lastPeak = 0.0f;
	        this.lowerPeak = -peakLimit;
	        this.averageAmplitude = 0.0f;
	        this.firstPeak = true;
	        this.maxPeak = 0.0f;
	        this.rising = true;
	        this.sinceLastStep = 0;
	        this.inPeak = true;
	        this.stepReady = true;
	        this.rhythmCount = 0;
	        this.lastInterval = 0;
	        this.upperThreshold = peakLimit;
	        this.lowerThreshold = -peakLimit;
	        this.signal = 0.0f;
	        this.motionX = 0.0f;
	        this.motionY = 0.0f;
	        this.motionZ = 0.0f;
	        this.sampleTick = 0;
	        this.prevTick = 0;
	        this.prevPrevTick = 0;
	        this.prevPrevPrevTick = 0;
	        this.filteredX = 0.0f;
	        this.filteredY = 0.0f;
	        this.filteredZ = 0.0f;
	        this.signX = true;
	        this.signY = true;
	        this.signZ = true;
	        this.axisPending = true;
	        this.firstSample = true;
	        this.dominantAxis = 1;
	        this.sampling = true;
	        this.stepCount = 0;
		
	        this.calibrating = false;
	        this.calibrationStarted = false;
	        this.refX = 0;
	        this.refY = 0;
	        this.refZ = 0;
	        this.state = 1;
	        this.stableCount = 0;
	        this.moving = true;
	        this.shaking = false;
	        this.active = true;
	        this.diffX = 0;
	        this.diffY = 0;
	        this.diffZ = 0;
	        this.threshold = 2;
		
	        this.countdownMax = 40;
	        this.countdown = countdownMax;
	        this.canReset = true;
	        this.autoReset = true;
		}
		
		
		
		/**
		 * The first sample after reset, or after updateSampling re-arms firstSample, seeds the
		 * filter directly. Each later sample moves the estimate 5/800 of the way toward the raw
		 * value: filteredX 0 and x 160 give 1.0. The axis choice favours the later axis on ties
		 * and is redone only while axisPending is set.
		 */
		private void filterSample(int x, int y, int z) {
	        if (this.firstSample) {
	            this.filteredX = x;
	            this.filteredY = y;
	            this.filteredZ = z;
	            this.firstSample = false;
	            return;
	        }
	        // Slow low-pass filter estimating the gravity component per axis
	        this.filteredX = (this.filteredX * 795.0f + x * 5.0f) / 800.0f;
	        this.filteredY = (this.filteredY * 795.0f + y * 5.0f) / 800.0f;
	        this.filteredZ = (this.filteredZ * 795.0f + z * 5.0f) / 800.0f;
	        if (this.axisPending) {
	            if (Math.abs(this.filteredX) > Math.abs(this.filteredY)) {
	                if (Math.abs(this.filteredX) > Math.abs(this.filteredZ)) {
	                    this.dominantAxis = 1;
	                }
	                else {
	                    this.dominantAxis = 3;
	                }
	            }
	            else if (Math.abs(this.filteredY) > Math.abs(this.filteredZ)) {
	                this.dominantAxis = 2;
	            }
	            else {
	                this.dominantAxis = 3;
	            }
	        }
	    }
		
		public final void processSample(int x, int y, int z) {
	        this.filterSample(x, y, z);
	        // Cleared after one sample, so the dominant axis is chosen at most once per tick until
	        // updateSampling sets the flag again.
	        this.axisPending = false;
	        if (this.calibrating) {
	            // The first calibration sample becomes the reference. After that, every second
	            // sample is compared with it. Reference (10, 0, -50) followed by (11, 1, -50)
	            // gives differences 1, 1 and 0, all under 2, so calibration continues. A larger
	            // change on any axis turns on moving and shaking and ends calibration.
	            if (!this.calibrationStarted) {
	                this.refX = x;
	                this.refY = y;
	                this.refZ = z;
	                this.calibrationStarted = true;
	                this.state = 2;
	            }
	            else {
	                ++this.stableCount;
	                if (this.stableCount == 1) {
	                    this.state = 1;
	                }
	                if (this.stableCount < 2) {
	                    this.moving = false;
	                    this.shaking = false;
	                    this.active = false;
	                    this.calibrating = true;
	                }
	                else {
	                    this.stableCount = 0;
	                    this.diffX = Math.abs(x - this.refX);
	                    this.diffY = Math.abs(y - this.refY);
	                    this.diffZ = Math.abs(z - this.refZ);
	                    this.refX = x;
	                    this.refY = y;
	                    this.refZ = z;
	                    if (this.diffX < this.threshold && this.diffY < this.threshold && this.diffZ < this.threshold) {
	                        this.moving = false;
	                        this.active = false;
	                        this.state = 2;
	                        this.calibrating = true;
	                        this.shaking = false;
	                    }
	                    else {
	                        this.moving = true;
	                        this.calibrating = false;
	                        this.shaking = true;
	                    }
	                }
	            }
	        }
	        if (this.moving) {
	            // Raw value minus the gravity estimate leaves the motion part, which is smoothed
	            // with weight 0.8 on the new value. A previous motionX of 0 and a difference of 10
	            // give 8.
	            this.motionX = this.motionX * 0.2f + (x - this.filteredX) * 0.8f;
	            this.motionY = this.motionY * 0.2f + (y - this.filteredY) * 0.8f;
	            this.motionZ = this.motionZ * 0.2f + (z - this.filteredZ) * 0.8f;
	            // Gravity above 4 or below -4 sets the axis sign, and values in between keep the
	            // last sign. The negated motion stays in motionX and feeds the next sample's
	            // smoothing.
	            if (this.filteredX > 4.0f) {
	                this.signX = true;
	            }
	            else if (this.filteredX < -4.0f) {
	                this.signX = false;
	            }
	            if (!this.signX) {
	                this.motionX = -this.motionX;
	            }
	            if (this.filteredY > 4.0f) {
	                this.signY = true;
	            }
	            else if (this.filteredY < -4.0f) {
	                this.signY = false;
	            }
	            if (!this.signY) {
	                this.motionY = -this.motionY;
	            }
	            if (this.filteredZ > 4.0f) {
	                this.signZ = true;
	            }
	            else if (this.filteredZ < -4.0f) {
	                this.signZ = false;
	            }
	            if (!this.signZ) {
	                this.motionZ = -this.motionZ;
	            }
	            if (this.dominantAxis == 1) {
	                this.signal = this.motionX;
	            }
	            else if (this.dominantAxis == 2) {
	                this.signal = this.motionY;
	            }
	            else if (this.dominantAxis == 3) {
	                this.signal = this.motionZ;
	            }
	        }
	    }

	    public final void tick() {
	    	// After calibration sees movement, detection runs for up to countdownMax ticks. When
	    	// the countdown reaches zero, calibration starts over from a fresh reference.
	    	if (this.shaking) {
	            if (this.countdown > 0) {
	                --this.countdown;
	                this.active = true;
	                this.moving = true;
	                this.calibrating = false;
	                this.canReset = false;
	            }
	            else {
	                this.active = false;
	                this.shaking = false;
	                this.calibrating = true;
	                this.countdown = this.countdownMax;
	                this.moving = false;
	                this.canReset = true;
	                this.calibrationStarted = false;
	            }
	        }
	        	if (this.active) {
	        		// Both envelopes decay toward zero when the signal does not exceed them. The
	        		// thresholds are thresholdFactor times the envelope, but never nearer zero than
	        		// ±peakLimit. For example, upperPeak 10 with thresholdFactor 0.68 gives an upper
	        		// threshold of 6.8.
	        		if (this.signal > this.upperPeak) {
	                this.maxPeak = Math.max(this.signal, this.maxPeak);
	                this.upperPeak = this.signal;
	            }
	            else {
	                this.upperPeak *= 0.8766f;
	            }
	            if (this.signal < this.lowerPeak) {
	                this.lowerPeak = this.signal;
	            }
	            else {
	                this.lowerPeak *= 0.8888f;
	            }
	            this.upperThreshold = this.thresholdFactor * this.upperPeak;
	            if (this.upperThreshold < this.peakLimit) {
	                this.upperThreshold = this.peakLimit;
	            }
	            this.lowerThreshold = this.thresholdFactor * this.lowerPeak;
	            if (this.lowerThreshold > -this.peakLimit) {
	                this.lowerThreshold = -this.peakLimit;
	            }
	            // A drop below the lower threshold while rising marks a peak. averageAmplitude
	            // then mixes in 10% of the larger of upperPeak and lastPeak: 10 and 20 give 11.
	            if (this.signal < this.lowerThreshold && this.rising) {
	                this.inPeak = true;
	                if (this.firstPeak) {
	                    this.averageAmplitude = this.upperPeak;
	                    this.firstPeak = false;
	                }
	                else {
	                    this.averageAmplitude = this.averageAmplitude * 0.9f + Math.max(this.upperPeak, this.lastPeak) * 0.1f;
	                }
	                this.rising = false;
	            }
	            else if (this.signal > this.upperThreshold && !this.rising && this.sinceLastStep >= this.minInterval) {
	                this.rising = true;
	                this.sinceLastStep = 0;
	                if (this.averageAmplitude >= 32.0f) {
	                    this.thresholdFactor = 0.4f;
	                }
	                else {
	                    this.thresholdFactor = 0.68f;
	                }
	                if (this.averageAmplitude > 25.0f) {
	                    this.minInterval = 2;
	                }
	                else if (this.averageAmplitude < 4.0f) {
	                    this.minInterval = 8;
	                }
	                else {
	                    this.minInterval = 5;
	                }
	            }
	            // Counts only while the signal stays below upperPeak and stops at minInterval.
	            if (this.sinceLastStep < this.minInterval && this.signal < this.upperPeak) {
	                ++this.sinceLastStep;
	            }
	            // A peak is released once sinceLastStep reaches minInterval. Clearing stepReady
	            // with it lets the next block call detectStep exactly once per peak.
	            if (this.inPeak && this.sinceLastStep >= this.minInterval) {
	                this.inPeak = false;
	                this.stepReady = false;
	            }
	            if (!this.inPeak && !this.stepReady) {
	                this.stepReady = true;
	                this.detectStep();
	                this.sampleTick = 0;
	                // A cycle during the shaking countdown ends the countdown, so detection
	                // continues without a timeout.
	                if (this.shaking) {
	                    this.calibrating = false;
	                    this.shaking = false;
	                    this.countdown = this.countdownMax;
	                    this.canReset = true;
	                }
	            }
	        }
	        // After 40 ticks with no cycle, averageAmplitude decays by 10% on every tick. At 920,
	        // sampleTick is held back to 880, so this check fires again every 40 ticks and starts
	        // recalibration when autoReset and canReset allow.
	        ++this.sampleTick;
	        if (this.sampleTick >= 40) {
	            this.averageAmplitude *= 0.9f;
	        }
	        if (this.sampleTick >= 920) {
	            this.sampleTick = 880;
	            if (this.autoReset && !this.calibrating && this.canReset) {
	                this.calibrating = true;
	                this.moving = false;
	                this.active = false;
	                this.calibrationStarted = false;
	                this.countdown = this.countdownMax;
	            }
	        }
	        this.updateSampling();
	    }
		
		/**
		 * Re-arms the axis choice on every tick. It also reseeds the gravity filter whenever
		 * sampleTick is a multiple of 40, which includes the 880 it is held at.
		 */
		private void updateSampling() {
	        if (this.sampling) {
	            this.axisPending = true;
	            if (this.sampleTick % 40 == 0) {
	                this.firstSample = true;
	            }
	        }
	    }
		
		/**
		 * Compares the latest two cycle lengths, sampleTick plus prevTick, with lastInterval. With
		 * lastInterval 20, a pair 8 + 9 = 17 lies between 11 and 36 and counts as regular. A pair
		 * summing to 40 is irregular. Irregularity is only judged once rhythmCount exceeds 2.
		 * Returns whether this cycle was counted.
		 */
		private boolean detectStep() {
			boolean detected = false;
	        this.lastPeak = this.maxPeak;
	        this.maxPeak = 0.0f;
	        if (this.rhythmCount > 2 && (this.sampleTick + this.prevTick <= this.lastInterval * 0.55f || this.sampleTick + this.prevTick >= this.lastInterval * 1.8f)) {
	            // The first irregular cycle in a run costs 1, later ones cost 2. Reaching exactly
	            // 0 clears the run.
	            if (this.streak <= 0) {
	                --this.rhythmCount;
	                ++this.streak;
	            }
	            else {
	                this.rhythmCount -= 2;
	                ++this.streak;
	            }
	            if (this.rhythmCount == 0) {
	                this.streak = 0;
	            }
	        }
	        else {
	            ++this.rhythmCount;
	        }
	        // Four irregular cycles, or a gap longer than 60 ticks, drop the lock and clear the
	        // counters.
	        if (this.streak >= 4 || this.sampleTick > 60) {
	            this.stepLocked = false;
	            this.inStep = false;
	            this.rhythmCount = 0;
	            this.streak = 0;
	        }
	        // Before the lock, the cycle is not counted. averageAmplitude instead moves 30% toward
	        // the larger of upperPeak and lastPeak.
	        if (this.rhythmCount < 8 && !this.stepLocked) {
	            this.inStep = false;
	            this.averageAmplitude = this.averageAmplitude * 0.7f + Math.max(this.upperPeak, this.lastPeak) * 0.3f;
	        }
	        else {
	            this.stepLocked = true;
	            if (!this.inStep) {
	                this.inStep = true;
	                // The first counted step adds 8 to credit the steps taken while rhythmCount
	                // built up to the lock.
	                this.stepCount += 8;
	            }
	            else {
	                ++this.stepCount;
	            }
	            detected = true;
	        }
	        // rhythmCount restarts after locking, while stepLocked keeps later steps counted.
	        if (this.rhythmCount >= 8) {
	            this.streak = 0;
	            this.rhythmCount = 0;
	        }
	        // Shifts the cycle lengths so lastInterval holds the two lengths before the newest,
	        // ready for the next comparison.
	        this.prevPrevPrevTick = prevPrevTick;
	        this.prevPrevTick = prevTick;
	        this.prevTick = sampleTick;
	        this.lastInterval = this.prevPrevPrevTick + this.prevPrevTick;
	        return detected;
	    }

}
