/*
 * Stand-in for the phone's JSR-256 sensor API, which no registry serves. It finds one
 * accelerometer when the system property "sensor.samples" names a sample file (see
 * org.microemu.cldc.sensor.Connection), and none otherwise, as on a phone without one.
 */
package javax.microedition.sensor;

public final class SensorManager
{
  public static SensorInfo[] findSensors( final String quantity, final String contextType )
  {
    final String samples = System.getProperty( "sensor.samples" );

    if ( ( samples == null ) || ( samples.length() == 0 ) || !"acceleration".equals( quantity ) )
    {
      return new SensorInfo[0];
    }

    return new SensorInfo[] {
      new SensorInfo()
      {
        public String getUrl()
        {
          return "sensor:" + quantity + ";contextType=" + contextType;
        }
      }
    };
  }
}
