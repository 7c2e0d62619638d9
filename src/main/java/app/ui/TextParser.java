/*
 * Builds a TextPage from the reader's whole text, dropping a leading byte order mark. Optional
 * params give, in order, an action whose first result must be "true" for a sticky header, an index
 * resolved to an integer, and a highlight word; missing ones default to sticky, -1 and null.
 */
package app.ui;

import belvovik.AmuzeshAshpaziV1;

public class TextParser extends UrlParser {

  @Override
  public UiComponent parseReader(LineReader reader, Object[] params) {
    try {
      StringBuffer text=new StringBuffer();
      int firstCode=reader.read();
      if (firstCode!=0xFEFF && firstCode!=-1) {
        text.append((char)firstCode);
      }
      char[] buffer=new char[1024];
      int size;
      while ((size=reader.read(buffer))>0) {
        text.append(buffer,0,size);
      }
      boolean stickyHeader;
      if (params.length==0 || "true".equals(AmuzeshAshpaziV1.instance.runAction(params[0].toString())[0])) {
        stickyHeader=true;
      } else {
        stickyHeader=false;
      }
      int index;
      if (params.length>1) {
        index=Integer.parseInt(AmuzeshAshpaziV1.instance.resolve(params[1]));
      } else {
        index=-1;
      }
      String highlightWord=params.length>2 ? AmuzeshAshpaziV1.instance.resolve(params[2]) : null;
      return new TextPage(text.toString(),stickyHeader,index,highlightWord);
    } catch (Exception ex) {
      Log.error("TextParser", null, ex);
      return null;
    }
  }

  @Override
  public UiComponent parse(Parser xmlParser, Object[] params) {
    // not implemented yet
    return null;
  }
  
}
