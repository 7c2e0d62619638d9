/*
 * Handles a selection in an index list whose event argument carries tab-separated file names. It
 * builds a TransferFlow with one entry per file and shows it in the page view. Picking an entry
 * passes its SearchHit to the first registered search handler that accepts it, after giving that
 * handler this page's char settings.
 */
package app.ui;

import java.util.Enumeration;

import belvovik.AmuzeshAshpaziV1;

public class IndexLinkAction extends LocalizedPage {

    @Override
    public void onAction(Event actionEvent) {
        IndexList indexWidget = (IndexList) actionEvent.getSource();

        TransferFlow flow = new TransferFlow();
        SearchResultHandler linkHandler = new SearchResultHandler();

        // Character code 9 is the tab separator.
        String[] filenames = TextUtils.splitByChar(actionEvent.getArgument().toString(), 9);

        String word = indexWidget.getSelectedText();

        for (int i = 0;i < filenames.length;i++) {
            String filename = filenames[i];
            String title = AmuzeshAshpaziV1.instance.findResource(filename);
            // With no resource title, a case-insensitive ".xml" or ".txt" suffix is stripped, so
            // "Soup.TXT" becomes "Soup"; any other name is used whole.
            if (title == null) {
                String fn = filename.toLowerCase();
                if (fn.endsWith(".xml") || fn.endsWith(".txt")) {
                    title = filename.substring(0, fn.length() - 4);
                } else {
                    title = filename;
                }
            }

            TextLabel selectItem = flow.addItem(title, "text");
            selectItem.setUserData(new SearchHit(word, filename, title, -1));
            selectItem.addListener(linkHandler);
        }

        AmuzeshAshpaziV1.instance.getPageView().show(flow);
    }

    private class SearchResultHandler implements ActionHandler {

        @Override
        public void onAction(Event actionEvent) {
            UiComponent w = (UiComponent) actionEvent.getSource();
            SearchHit item = (SearchHit) w.getUserData();

            Enumeration e = AmuzeshAshpaziV1.instance.getSearchHandlers().elements();
            while (e.hasMoreElements()) {
                MessageCallback searchHandler = (MessageCallback) e.nextElement();
                // Only the first handler that accepts the hit receives it, and the search stops
                // there.
                if (searchHandler.isHandled(item)) {
                    searchHandler.setCharTable(getCharTable());
                    searchHandler.setCharMapping(getCharMapping());
                    searchHandler.setCharExtra(getCharExtra());
                    searchHandler.onSelect(item);
                    break;
                }
            }
        }
    }
}
