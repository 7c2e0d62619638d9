/*
 * On any action, seeks the navigator forward by its seek step, silently discarding any exception.
 */
package app.ui;

class SeekForwardListener implements ActionHandler
{
  private final Navigator target;

  SeekForwardListener(Navigator target)
  {
    this.target=target;
  }

  public void onAction(Event actionEvent)
  {
    try
    {
      target.seekBy(target.getSeekStep());
    }
    catch(Exception e)
    {
    }
  }
}
