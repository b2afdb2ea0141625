package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StepDetectorTest {
   private final StepDetector detector = new StepDetector();

   public StepDetectorTest() {
      // As AccelerometerMonitor.start sets it up.
      detector.level = 2;
      detector.reset();
   }

   /**
    * One sample as AccelerometerMonitor passes it on: raw y reading scaled by 1/46, then a tick.
    */
   private void sample(int raw) {
      detector.processSample(0, raw / 46, 0);
      detector.tick();
   }

   private void still(int ticks) {
      for (int i = 0; i != ticks; i++) {
         sample(460);
      }
   }

   /**
    * One step: a swing of 10 ticks, then the phone still until gap ticks have passed.
    */
   private int step(int gap) {
      for (int n = 0; n != 10; n++) {
         sample(460 + (int) (230 * Math.sin(2 * Math.PI * n / 10)));
      }
      still(gap - 10);
      return detector.stepCount;
   }

   private int walk(int steps) {
      for (int i = 0; i != steps; i++) {
         step(10);
      }
      return detector.stepCount;
   }

   @Test
   public void inRhythmWalkIsCountedOnlyOnceTheRhythmLocks() {
      still(100);
      int count = 0;
      while (count == 0) {
         count = step(10);
      }
      assertEquals("the first counted step credits the steps taken before the lock", 8, count);
      assertEquals(9, step(10));
      assertEquals(10, step(10));
   }

   /**
    * Walks in rhythm until a step is counted and returns the new count.
    */
   private int walkUntilCounted() {
      int before = detector.stepCount;
      for (int i = 0; i != 40 && detector.stepCount == before; i++) {
         step(10);
      }
      return detector.stepCount;
   }

   @Test
   public void gapOverSixtyTicksOrOffRhythmStepsDropTheLock() {
      still(100);
      assertTrue(walk(20) > 0);
      still(70);
      assertEquals("after a long gap the count waits for a new lock", detector.stepCount + 8, walkUntilCounted());

      walk(5);
      int[] gaps = {30, 10, 10, 30, 10, 10, 30, 10, 10, 30, 10, 10, 30, 10, 10, 30, 10, 10};
      for (int gap : gaps) {
         step(gap);
      }
      assertEquals("after off-rhythm steps the count waits for a new lock", detector.stepCount + 8, walkUntilCounted());
   }

   @Test
   public void stillPhoneGoesToState2() {
      still(100);
      walk(20);
      still(800);
      assertEquals(1, detector.state);
      boolean resting = false;
      for (int i = 0; i != 200 && !resting; i++) {
         sample(460);
         resting = detector.state == 2;
      }
      assertTrue(resting);
   }
}
