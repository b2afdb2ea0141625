/*
 * Stand-in for the phone's accelerometer, opened by MicroEmulator's Connector.open("sensor:...").
 * It replays the raw samples of the text file named by the system property "sensor.samples", one
 * "x y z" line per callback every PERIOD ms, as the channels axis_x, axis_y and axis_z. The
 * samples run on in real time from the first open: a connection opened later starts at the sample
 * due then. After the last line no more callbacks come.
 */
package org.microemu.cldc.sensor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

import org.microemu.microedition.io.ConnectionImplementation;

public final class Connection
  implements ConnectionImplementation, SensorConnection, Runnable
{
  public static final int PERIOD = 50;

  private static final String[] CHANNELS = { "axis_x", "axis_y", "axis_z" };
  private static int[][] samples;
  private static long startTime;

  private volatile DataListener listener;
  private volatile boolean closed;

  public javax.microedition.io.Connection openConnection( final String name, final int mode,
                                                          final boolean timeouts )
    throws IOException
  {
    synchronized ( Connection.class )
    {
      if ( samples == null )
      {
        samples = readSamples( System.getProperty( "sensor.samples" ) );
        startTime = System.currentTimeMillis();
      }
    }

    return this;
  }

  private static int[][] readSamples( final String file )
    throws IOException
  {
    final List lines = new ArrayList();
    final BufferedReader reader = new BufferedReader( new FileReader( file ) );

    try
    {
      for ( String line; ( line = reader.readLine() ) != null; )
      {
        final String[] parts = line.trim().split( "\\s+" );

        if ( parts.length == 3 )
        {
          lines.add( new int[] { Integer.parseInt( parts[0] ), Integer.parseInt( parts[1] ),
                                 Integer.parseInt( parts[2] ) } );
        }
      }
    }
    finally
    {
      reader.close();
    }

    return ( int[][] )lines.toArray( new int[lines.size()][] );
  }

  /**
   * All the buffering and inclusion arguments are ignored: each callback carries one value per
   * channel, where JSR-256 gathers up to bufferSize values per channel, and a bufferSize below 1,
   * which JSR-256 rejects with IllegalArgumentException, is accepted.
   */
  public void setDataListener( final DataListener listener, final int bufferSize,
                               final int bufferingPeriod, final boolean isTimestampIncluded,
                               final boolean isUncertaintyIncluded, final boolean isValidityIncluded )
  {
    this.listener = listener;
    new Thread( this ).start();
  }

  public void removeDataListener()
  {
    listener = null;
  }

  public int getState()
  {
    return closed ? 4 : ( ( listener != null ) ? 2 : 1 );
  }

  public void close()
  {
    closed = true;
  }

  public void run()
  {
    int index = ( int )( ( System.currentTimeMillis() - startTime ) / PERIOD );

    for ( ; index < samples.length; index++ )
    {
      final long wait = ( startTime + ( ( long )index * PERIOD ) ) - System.currentTimeMillis();

      if ( wait > 0 )
      {
        try
        {
          Thread.sleep( wait );
        }
        catch ( final InterruptedException ex )
        {
          return;
        }
      }

      final DataListener target = listener;

      if ( closed || ( target == null ) )
      {
        return;
      }

      final Data[] data = new Data[CHANNELS.length];

      for ( int i = 0; i != CHANNELS.length; i++ )
      {
        data[i] = new Sample( CHANNELS[i], samples[index][i] );
      }

      target.dataReceived( this, data, false );
    }
  }

  private static final class Sample
    implements Data, ChannelInfo
  {
    private final String name;
    private final int value;

    Sample( final String name, final int value )
    {
      this.name = name;
      this.value = value;
    }

    public ChannelInfo getChannelInfo()
    {
      return this;
    }

    public String getName()
    {
      return name;
    }

    /**
     * Always one value, whatever buffer size was asked for.
     */
    public int[] getIntValues()
    {
      return new int[] { value };
    }
  }
}
