/*
 * Holds a list of listeners and sends each value to all of them, in the order they were added. A
 * value is delivered only when setChanged was called since the last delivery, because each
 * notifyListeners call clears the flag before looping. Without setChanged, a later call delivers
 * nothing.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public abstract class ChangeNotifier
  implements ChangeSource
{
  private final Vector listeners = new Vector();
  private boolean changed = false;

  /**
   * Ignores a listener already present, as judged by Vector.contains using equals, so no listener
   * is called twice for one value.
   */
  public final void addListener( final ChangeListener listener )
  {
    if ( !listeners.contains( listener ) )
    {
      listeners.addElement( listener );
    }
  }

  public final void removeListener( final ChangeListener listener )
  {
    listeners.removeElement( listener );
  }

  public final void notifyListeners( Object newVal )
  {
    // The flag is cleared before any listener runs, so a listener that notifies again during
    // update sends nothing unless it first calls setChanged.
    if ( changed )
    {
      changed = false;
      final Enumeration elements = listeners.elements();

      while ( elements.hasMoreElements() )
      {
        ( ( ChangeListener )elements.nextElement() ).update( this, newVal );
      }
    }
  }

  public final void notifyListeners( int newVal )
  {
    if ( changed )
    {
      changed = false;
      final Enumeration elements = listeners.elements();

      while ( elements.hasMoreElements() )
      {
        ( ( ChangeListener )elements.nextElement() ).update( this, newVal );
      }
    }
  }

  public final void notifyListeners( String newVal )
  {
    if ( changed )
    {
      changed = false;
      final Enumeration elements = listeners.elements();

      while ( elements.hasMoreElements() )
      {
        ( ( ChangeListener )elements.nextElement() ).update( this, newVal );
      }
    }
  }

  public final void notifyListeners( boolean newVal )
  {
    if ( changed )
    {
      changed = false;
      final Enumeration elements = listeners.elements();

      while ( elements.hasMoreElements() )
      {
        ( ( ChangeListener )elements.nextElement() ).update( this, newVal );
      }
    }
  }

  public final void setChanged()
  {
    changed = true;
  }
}
