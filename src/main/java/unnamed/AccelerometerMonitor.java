/*
 * Turns acceleration sensor readings into step counts and an active/idle state, and passes both to
 * registered listeners. start opens the last sensor found and registers this object for data,
 * after which each dataReceived call updates the step detector and a movement counter. When the
 * detector reports state 2 while enabled, the connection is closed and a background thread reopens
 * it after five seconds. stop, run and setEnabled coordinate through the volatile reconnectThread
 * field, so only the most recently started reconnect thread may reopen the sensor.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public final class AccelerometerMonitor
  extends ChangeNotifier
  implements DataListener, Runnable
{
  private StepDetector detector;
  private int stepCount;
  private int previousStepCount;
  private String sensorUrl;
  private SensorConnection connection;
  private int[] axisValues = new int[3];
  private volatile Thread reconnectThread;
  private int absX = 0;
  private int absY = 0;
  private int absZ = 0;
  private int prevAbsX = 0;
  private int prevAbsY = 0;
  private int prevAbsZ = 0;
  private int deltaX = 0;
  private int deltaY = 0;
  private int deltaZ = 0;
  private int activeCount = 0;
  private volatile boolean enabled = true;

  /**
   * Resets the detector and step baseline before opening the sensor, so counts restart from zero;
   * returns false if finding or opening the sensor throws.
   */
  public final boolean start()
  {
    this.detector = new StepDetector();
    this.detector.level = 2;
    this.detector.reset();
    previousStepCount = 0;

    try
    {
      final SensorInfo[] info = SensorManager.findSensors(
        "acceleration",
        "user"
      );

      // Only the URL of the last sensor returned is kept.
      for ( int i = 0;
            i != info.length;
            i++ )
      {
        sensorUrl = info[i].getUrl();
      }

      connection = ( SensorConnection )Connector.open( sensorUrl );
      // Registers with a buffer size of one, so each callback carries the latest value per
      // channel.
      connection.setDataListener( this, 1, 0, true, false, true );
      return true;
    }
    catch ( final Exception ex )
    {
      ex.printStackTrace();
      return false;
    }
  }

  public final void stop()
  {
    // A reconnect thread still in its wait finds itself replaced and does not reopen the sensor.
    reconnectThread = null;

    try
    {
      // state 4: connection already closed
      if ( ( connection == null ) ||
           ( connection.getState() == 4 ) )
      {
        return;
      }

      connection.removeDataListener();
      connection.close();
    }
    catch ( final Exception ex )
    {
      ex.printStackTrace();
    }
  }

  public final void dataReceived( final SensorConnection sensor, final Data[] data, final boolean isDataLost )
  {
    // The previous absolute values are saved first; an axis missing from this batch keeps its old
    // value and so adds a delta of zero.
    prevAbsX = absX;
    prevAbsY = absY;
    prevAbsZ = absZ;

    for ( int i = 0; i != data.length; i++ )
    {
      if ( data[i].getChannelInfo().getName().compareTo( "axis_x" ) == 0 )
      {
        axisValues[0] = data[i].getIntValues()[0] / 46;
        // getting absolute value of axis raw data for measuring the change in position
        absX = Math.abs( data[i].getIntValues()[0] );
      }
      else if ( data[i].getChannelInfo().getName().compareTo( "axis_y" ) == 0 )
      {
        axisValues[1] = data[i].getIntValues()[0] / 46;
        // getting absolute value of axis raw data for measuring the change in position
        absY = Math.abs( data[i].getIntValues()[0] );
      }
      else if ( data[i].getChannelInfo().getName().compareTo( "axis_z" ) == 0 )
      {
        axisValues[2] = data[i].getIntValues()[0] / 46;
        // getting absolute value of axis raw data for measuring the change in position
        absZ = Math.abs( data[i].getIntValues()[0] );
      }
    }

    // calculate the change in position of the axes since the last update
    deltaX = Math.abs( absX - prevAbsX );
    // For example, absolute values moving from 100, 50, 200 to 140, 60, 215 give deltas of 40, 10
    // and 15, a sum of 65.
    deltaY = Math.abs( absY - prevAbsY );
    deltaZ = Math.abs( absZ - prevAbsZ );

    // SUBPART 1: STEP DATA.
    detector.processSample( axisValues[0], axisValues[1], axisValues[2] );
    detector.tick();
    stepCount = detector.stepCount;

    // Publishes only the steps added since the last publish, for example 3 when the count goes
    // from 9 to 12.
    if ( ( previousStepCount != stepCount ) )
    {
      publishSteps( stepCount - previousStepCount );
      previousStepCount = stepCount;
    }

    // SUBPART 2: AMOUNT OF ACTION DATA.
    if ( ( deltaX + deltaY + deltaZ ) > 60 )
    {
      activeCount++;

      if ( activeCount == 5 )
      {
        publishState( true );
      }
      else if ( activeCount == 21 )
      {
        activeCount = 20;
      }
    }
    else
    {
      activeCount--;

      if ( activeCount == 4 )
      {
        publishState( false );
      }
      else if ( activeCount == -1 )
      {
        activeCount = 0;
      }
    }

    // detector state 2: reopen the sensor connection after a delay
    if ( enabled &&
         ( detector.state == 2 ) )
    {
      // stop clears reconnectThread before the new thread is stored, so any earlier reconnect
      // thread still sleeping will return without reopening.
      stop();
      this.reconnectThread = new Thread( this );
      this.reconnectThread.start();
    }
  }

  public final void run()
  {
    try
    {
      Thread.sleep( 5000 );
    }
    catch ( final InterruptedException ignored )
    {
    }

    // Returns when stop or a later reconnect has replaced this thread during the sleep.
    if ( reconnectThread != Thread.currentThread() )
    {
      return;
    }

    try
    {
      connection = ( SensorConnection )Connector.open( sensorUrl );
      connection.setDataListener( this, 1, 0, true, false, true );
    }
    catch ( final Exception ex )
    {
      ex.printStackTrace();
    }
  }

  private final void publishSteps( final int steps )
  {
    // notifyListeners does nothing unless the changed flag is set first.
    setChanged();
    notifyListeners( steps );
  }

  private synchronized final void publishState( final boolean active )
  {
    setChanged();
    notifyListeners( active );
  }

  /**
   * Clearing the flag stops dataReceived from starting new reconnect threads and interrupts one
   * that is still running.
   */
  public final void setEnabled( final boolean flag )
  {
    this.enabled = flag;

    if ( ( !flag ) &&
         ( reconnectThread != null ) &&
         ( reconnectThread.isAlive() ) )
    {
      reconnectThread.interrupt();
    }
  }
}
