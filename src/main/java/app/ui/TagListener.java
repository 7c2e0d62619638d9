package app.ui;

import java.util.Hashtable;

public interface TagListener
{
  void onStartTag(String name, Hashtable attributes);
  void onText(String text);
  void onEndTag(String name);
}
