/*
 * Holds one HTTP request's URL, parameter string, POST flag, retry count and response listener;
 * the fields are package-visible, so other classes in this package read them directly.
 */
package app.ui;

public class HttpRequest {

    String url;

    String params;

    boolean post;

    int retryCount;

    ResponseListener listener;

    public HttpRequest(String url, String params, boolean post, int retry, ResponseListener listener) {
        this.url = url;
        this.params = params;
        this.post = post;
        this.retryCount = retry;
        this.listener = listener;
    }

    public boolean isPost() {
        return post;
    }

    @Override
    public String toString() {
        // Only the URL and params are printed, tab-indented inside brackets.
        StringBuffer s = new StringBuffer("\t[\n");
        s.append("\t\tURL   : ").append(url).append("\n");
        s.append("\t\tparams: ").append(params).append("\n");
        s.append("\t]");
        return s.toString();
    }

}
