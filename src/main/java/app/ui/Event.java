package app.ui;

/**
 * <p>Represents a high level event. It usually occured when end user performing some control specific action, such as click a button
 * or select a combobox item. Events are handled by objects that implement the {@link ActionHandler} interface through
 * {@link ActionHandler#onAction(Event)}.</p>
 */
public class Event {
  private Object source;
  private Object argument;
  private int eventType;
  private int eventCode;

  public Event() {
    this(null, null, -1, -1);
  }
  public Event(Object source, Object argument) {
    this(source, argument, -1, -1);
  }
  public Event(Object source, Object argument, int eventType, int eventCode) {
    this.source = source;
    this.argument = argument;
    this.eventType = eventType;
    this.eventCode = eventCode;
  }
  public Object getArgument(){
    return argument;
  }
  public Object getSource(){
    return source;
  }
  public void setSource(Object c){
    source = c;
  }
}
