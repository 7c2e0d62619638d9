/*
 * Handles search hits whose URL ends in .txt in any case. onSelect parses the escaped URL into a
 * text page and shows it. It then searches the page's full text for the hit's match using this
 * request's character tables. A found point jumps to its X position and highlights using X and Y;
 * otherwise a message is printed.
 */
package app.ui;

import belvovik.AmuzeshAshpaziV1;

public class TextFileLocator extends SearchRequest
{
  public void onSelect(SearchHit item)
  {
    System.out.println(AmuzeshAshpaziV1.instance.escape(item.url));
    TextParser parser=new TextParser();
    TextPage customTextView=(TextPage)parser.parseUrl(AmuzeshAshpaziV1.instance.escape(item.url),new Object[]{"true"});

    if(customTextView!=null)
    {

      AmuzeshAshpaziV1.instance.getPageView().show(customTextView);
      BookPages textView=(BookPages)customTextView.getContent();
      String text=textView.getText();

      TextMatcher util=new TextMatcher();
      Point index=util.findMatch(text,item.match,getCharTable(),getCharMapping(),getCharExtra());

      if(index!=null)
      {
        textView.goTo(index.getX());
        textView.highlight(index.getX(),index.getY());
      }
      else
        System.out.println("character not found!");

      return;
    }
    System.out.println("File not found!: "+item.url);
  }

  public boolean isHandled(SearchHit item)
  {
    return item.url.toLowerCase().endsWith(".txt");
  }
}
