/*
 * Builds a MediaLink for a URL resource that repeats only when the resolved second param is
 * exactly "true". It attaches a ParserErrorListener holding this parser and its params to the
 * link's navigator.
 */
package ir.belvovik.toolkit.parser.media;

import app.ui.MediaLink;
import app.ui.Navigator;
import app.ui.Parser;
import app.ui.ParserErrorListener;
import app.ui.UiComponent;
import app.ui.UrlParser;
import app.ui.UrlResource;

import belvovik.AmuzeshAshpaziV1;

public class MediaParser extends UrlParser {

    @Override
    public UiComponent parse(Parser parser, Object[] params) {
        String url = AmuzeshAshpaziV1.instance.resolve(params[0]);
        String repeat = "false";
        if (params.length > 1) {
            repeat = AmuzeshAshpaziV1.instance.resolve(params[1]);
        }
        MediaLink ml = new MediaLink(new UrlResource(url), "true".equals(repeat));
        Navigator nav = ml.getLink();
        nav.addListener(new ParserErrorListener(this, params));
        return ml;
    }
}
