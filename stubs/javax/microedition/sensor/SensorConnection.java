/*
 * Stand-in for the phone's JSR-256 sensor API: the members AccelerometerMonitor calls.
 */
package javax.microedition.sensor;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface SensorConnection
  extends Connection
{
  public void setDataListener( DataListener listener, int bufferSize, int bufferingPeriod,
                               boolean isTimestampIncluded, boolean isUncertaintyIncluded,
                               boolean isValidityIncluded );

  public void removeDataListener();

  /**
   * 4 once the connection is closed.
   */
  public int getState();

  public void close()
    throws IOException;
}
