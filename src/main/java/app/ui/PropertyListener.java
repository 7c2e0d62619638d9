package app.ui;

import java.util.Hashtable;

public interface PropertyListener
{
  void onChange(String propName, Hashtable properties);
  void onEnter(String propName);
  void onExit(String propName);
}
