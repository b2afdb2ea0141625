/*
 * Callback contract with one update overload per type of value a ChangeSource reports.
 */
package unnamed;

public interface ChangeListener
{
  public void update( final ChangeSource src, final Object val );
  public void update( final ChangeSource src, final int val );
  public void update( final ChangeSource src, final String val );
  public void update( final ChangeSource src, final boolean val );
}
