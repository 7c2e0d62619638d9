package app.ui;

class SaveActionListener implements ActionHandler
{
  private final Navigator target;

  SaveActionListener(Navigator target)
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
