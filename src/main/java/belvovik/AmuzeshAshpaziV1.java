/*
 * Runs a MIDlet whose pages, commands and settings are driven by small action strings read from
 * language properties and archives. startApp builds the canvas, a loading screen and a page stack
 * once. initialize then registers parsers, loads the archives listed in properties and runs the
 * "start" action, which must leave at least one page on the stack. Action strings are split on ';'
 * into actions and on ':' into scheme and arguments, with backslash escapes and {...} blocks that
 * expand evaluates recursively through runActions. openAddress routes each action by scheme:
 * commands go to executeCommand, widgets go through registered parsers onto the page stack, and
 * other addresses become call lists or platform requests.
 */
package belvovik;

import app.ui.AppCanvas;
import app.ui.Archive;
import app.ui.BackgroundPanel;
import app.ui.BitmapFont;
import app.ui.ContentPage;
import app.ui.ContentUrlHandler;
import app.ui.DataPacker;
import app.ui.DecodingInputStream;
import app.ui.DictionaryPopupAction;
import app.ui.EmailPage;
import app.ui.HtmlLinkHandler;
import app.ui.IndexArchive;
import app.ui.IndexLinkAction;
import app.ui.KeyboardLayout;
import app.ui.LanguageBar;
import app.ui.LanguageProperties;
import app.ui.LayoutLoader;
import app.ui.LoadingScreen;
import app.ui.Log;
import app.ui.MessageCallback;
import app.ui.PlatformRequestThread;
import app.ui.PropertyStore;
import app.ui.RegisterScreen;
import app.ui.ScrollContainer;
import app.ui.ScriptInvoker;
import app.ui.SimpleArchive;
import app.ui.SmsManager;
import app.ui.StandardCommands;
import app.ui.TextFileLocator;
import app.ui.TextParser;
import app.ui.TextUtils;
import app.ui.ThemeLoader;
import app.ui.TransferFlow;
import app.ui.UiComponent;
import app.ui.UrlHandler;
import app.ui.UrlParser;
import app.ui.UrlResolver;
import app.ui.UrlResource;
import app.ui.WidgetStack;
import app.ui.WidgetActionRunner;
import app.ui.WrappedException;

import ir.belvovik.net.ArchiveUrlHandler;
import ir.belvovik.toolkit.parser.HtmlParser;
import ir.belvovik.toolkit.parser.SmsTransferParser;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AmuzeshAshpaziV1 extends MIDlet {
    /**
     * Static handle to the running MIDlet, set on each startApp call; openAddress uses it when
     * resolving a comma-separated tel list.
     */
    public static AmuzeshAshpaziV1 instance;
    /**
     * Held while a parsed widget is pushed onto pageView in openAddress.
     */
    private static final Object widgetLock = new Object();
    /**
     * Page stack shown inside mainScreen; widgets produced by actions are pushed here, and
     * initialize fails if it is still empty after the start action.
     */
    private WidgetStack pageView;
    /**
     * Root panel on the canvas, sized to the whole canvas and resized by MainCanvas.sizeChanged.
     */
    private BackgroundPanel mainScreen;
    /**
     * Keyboard layouts loaded by the "layouts" command; selectLayout keeps the selected one at
     * index 0.
     */
    private KeyboardLayout[] layouts = new KeyboardLayout[0];
    private SmsManager smsManager;
    private DataPacker httpSender;
    private AppCanvas canvas;
    /**
     * Archives searched in the order they were added; addArchive grows this array by one copy per
     * new archive and returns an existing one instead of adding a duplicate base URL.
     */
    private Archive[] archives = new Archive[0];
    /**
     * Last value given to setStatusCode, which also mirrors it into the "status" property.
     */
    private int statusCode = 0;
    /**
     * Search handlers: two are added by initialize, and more can be added by the
     * "addsearchhandler" command.
     */
    private Vector searchHandlers = new Vector<>();
    /**
     * Widget parsers keyed by the name after "w:"; for example, "w:html:page" looks up "html".
     * Values are cast to UrlParser when used.
     */
    private Hashtable parsers = new Hashtable<>();
    /**
     * Command handlers keyed by command name, consulted by runCommandHandler after the built-in
     * commands; values are cast to ScriptInvoker.
     */
    private Hashtable commandHandlers = new Hashtable<>();

    public void startApp() {
        try {
            instance = this;
            // The null check makes setup run only on the first call; later calls, such as after a
            // pause, only make the canvas current again. Any exception from setup, including
            // initialize's "No page found!", is printed and swallowed.
            if (canvas == null) {
                canvas = new MainCanvas(this);
                // URL handlers are registered before initialize so archive and content addresses
                // can be opened while archives and the start action load.
                UrlResource.addHandlers(new UrlHandler[]{
                    new ArchiveUrlHandler(),
                    new ContentUrlHandler()
                });
                LoadingScreen loading = new LoadingScreen();
                canvas.show(loading);
                // The canvas is made current and the loading screen is sized and repainted before
                // initialize, so it stays visible while initialize works.
                Display.getDisplay(this).setCurrent(canvas);
                loading.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.repaint();
                initialize(loading);
            }
            Display.getDisplay(this).setCurrent(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Failures are logged rather than thrown, so shutdown carries on.
        try {
            LanguageProperties props = LanguageProperties.getInstance();
            props.hasProperties();
        } catch (Exception ex) {
            Log.error("Midlet", null, ex);
        }
    }

    public void exitApp() {
        // Open SMS connections are closed only if the manager was ever created. Then the display
        // is cleared, and destroyApp runs before notifyDestroyed ends the MIDlet.
        if (smsManager != null) {
            smsManager.closeAll();
        }
        Display.getDisplay(this).setCurrent(null);
        destroyApp(false);
        notifyDestroyed();
    }

    public SmsManager getSmsManager() {
        // Created on first request and reused afterwards.
        if (smsManager == null) {
            smsManager = new SmsManager();
        }
        return smsManager;
    }

    public DataPacker getHttpSender() {
        // Created on first request and reused afterwards.
        if (httpSender == null) {
            httpSender = new DataPacker();
        }
        return httpSender;
    }

    public AppCanvas getCanvas() {
        return canvas;
    }

    private void initialize(LoadingScreen loading) {
        loading.start();
        LanguageProperties props = LanguageProperties.getInstance();
        // The page stack is created and attached before any action runs, because widget actions
        // push onto it.
        pageView = new WidgetStack();
        pageView.reload();
        mainScreen = new BackgroundPanel(null);
        canvas.addPanel(mainScreen, 0);
        mainScreen.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        mainScreen.addChild(pageView);
        pageView.requestFocus();
        // Parsers must be registered before the archive and start actions, which may refer to them
        // by name. "transfer" and "transfersms" get separate SmsTransferParser instances.
        parsers.put("html", new HtmlParser());
        parsers.put("transfer", new SmsTransferParser());
        parsers.put("transfersms", new SmsTransferParser());
        parsers.put("dic", new DictionaryPopupAction());
        parsers.put("text", new TextParser());
        parsers.put("register", new RegisterScreen());
        parsers.put("search", new IndexLinkAction());
        searchHandlers.addElement(new TextFileLocator());
        searchHandlers.addElement(new HtmlLinkHandler());
        // A second RegisterScreen instance, separate from the parser registered as "register",
        // answers the "register" command.
        commandHandlers.put("register", new RegisterScreen());
        String archiveList = props.getProperty("archives");
        if (archiveList != null && archiveList.length() > 0) {
            // Each ';' entry becomes an addarchive command. For example, "simple:/data" becomes
            // "c:addarchive:simple:/data", which gives type "simple", URL "/data/", and secure
            // true because no third argument is given. A failing entry is logged and the remaining
            // entries still load.
            String[] archiveParts = split(archiveList, ';');
            for (int i = 0; i < archiveParts.length; i++) {
                try {
                    runAction("c:addarchive:" + archiveParts[i]);
                } catch (Exception ex) {
                    Log.error("Midlet", null, ex);
                }
            }
        }
        // Resets the status, and its "status" property, before the start action runs.
        setStatusCode(0);
        String startCommand = props.getProperty("start");
        try {
            // A missing "start" property gives runAction(null), which does nothing and returns
            // {""}.
            runAction(startCommand);
        } catch (Exception e) {
            Log.error("Midlet", null, e);
        }
        String logoWaitTime = props.getProperty("loadingwait");
        try {
            // "loadingwait" is parsed as an integer; a missing or non-numeric value falls back to
            // 0.
            loading.startAfter(Integer.parseInt(logoWaitTime));
        } catch (Exception e) {
            loading.startAfter(0);
        }
        // Thrown on to startApp, where it is printed.
        if (pageView.getChildCount() == 0) {
            throw new IllegalArgumentException("No page found!");
        }
        pageView.requestFocus();
    }

    public Object executeCommand(String command) {
        // Same as the two-argument form with no arguments.
        return executeCommand(command, null);
    }

    public Hashtable getCommandHandlers() {
        return commandHandlers;
    }

    public Hashtable getParsers() {
        return parsers;
    }

    public Vector getSearchHandlers() {
        return searchHandlers;
    }

    public Object executeCommand(String command, String[] args) throws WrappedException {
        Object result;
        try {
            // Resolution order is StandardCommands first, then runBuiltin, then the registered
            // command handlers. The first non-null result wins, and "" is returned when none
            // handles the command, so a name StandardCommands answers cannot be taken over by a
            // built-in or a handler. A WrappedException is rethrown inside a new wrapper; any
            // other exception is logged with the command and its arguments, and "" is returned.
            if (command == null) {
                throw new IllegalArgumentException("null command");
            }
            if (args == null || args.length == 0) {
                // Missing arguments become an empty array so every handler can read args.length.
                args = new String[0];
            }
            // A fresh StandardCommands bound to this MIDlet is made for each call.
            StandardCommands commands = new StandardCommands(this);
            result = commands.evaluateCommand(command, args);
            if (result == null) {
                result = runBuiltin(command, args);
                if (result == null) {
                    result = runCommandHandler(command, args);
                    if (result == null) {
                        result = "";
                    }
                }
            }
        } catch (WrappedException ex) {
            throw new WrappedException(ex);
        } catch (Exception ex) {
            StringBuffer message = new StringBuffer();
            message.append("Error in command: ").append(command).append("\n");
            for (int i = 0; i < args.length; i++) {
                message.append("\t").append(args[i]).append("\n");
            }
            Log.error("Midlet", message.toString(), ex);
            result = "";
        }
        return result;
    }

    private String runBuiltin(String command, String[] args) {
        StandardCommands commands = new StandardCommands(this);
        LanguageProperties props = LanguageProperties.getInstance();
        // Stays null for unknown commands and for several known ones given too few arguments, so
        // executeCommand then tries the command handlers. "back", "exit" and "addpush" also leave
        // it null after acting, so handlers are consulted for them too. Arguments are resolved,
        // with braces expanded, before use, except those of addarchive.
        String outcome = null;
        if ("addarchive".equals(command)) {
            if (args.length > 1) {
                // For example, "addarchive:index:/idx" is secure, while
                // "addarchive:index:/idx:false" is not; only a third argument other than "true"
                // turns it off.
                boolean secure = args.length < 3 || "true".equals(args[2]);
                addArchive(args[0], args[1], secure);
                outcome = "true";
            } else {
                outcome = "false";
            }
        } else if ("addparser".equals(command) || "addcommand".equals(command)) {
            if (args.length > 1) {
                try {
                    String name = resolve(args[0]);
                    String className = resolve(args[1]);
                    // The class is instantiated reflectively, so it needs a public no-argument
                    // constructor. The object goes into parsers for addparser and into
                    // commandHandlers for addcommand, replacing any entry of the same name. Any
                    // failure, such as a missing class or a constructor error, is logged and gives
                    // "false".
                    Object handler = Class.forName(className).newInstance();
                    ("addparser".equals(command) ? this.parsers : commandHandlers).put(name, handler);
                    return "true";
                } catch (Exception ex) {
                    Log.error("Midlet", "Error in " + command + ": " + args[0] + " ,URL: " + args[1], ex);
                    return "false";
                }
            }
        } else if ("addurlhandler".equals(command)) {
            if (args.length > 0) {
                try {
                    String className = resolve(args[0]);
                    // A class that does not implement UrlHandler fails this cast and the command
                    // returns "false".
                    UrlHandler handler = (UrlHandler) Class.forName(className).newInstance();
                    UrlResource.addHandler(handler);
                    return "true";
                } catch (Exception e) {
                    System.out.println("Error in " + command + ": " + args[0] + " ,URL: " + (args.length > 1 ? args[1] : ""));
                    return "false";
                }
            }
        } else if ("addsearchhandler".equals(command)) {
            if (args.length > 0) {
                try {
                    String className = resolve(args[0]);
                    // A class that does not implement MessageCallback fails this cast and the
                    // command returns "false".
                    MessageCallback handler = (MessageCallback) Class.forName(className).newInstance();
                    searchHandlers.addElement(handler);
                    return "true";
                } catch (Exception e) {
                    System.out.println("Error in " + command + ": " + args[0] + " ,URL: " + (args.length > 1 ? args[1] : ""));
                    return "false";
                }
            }
        } else if ("hashandler".equals(command)) {
            if (args.length > 0) {
                String handlerName = resolve(args[0]);
                // Gives "true" if the resolved name is registered either as a parser or as a
                // command handler.
                return getParsers().containsKey(handlerName) ? "true" : getCommandHandlers().containsKey(handlerName) ? "true" : "false";
            }
        } else if ("hasapi".equals(command)) {
            return commands.checkFeature(command, args);
        } else if ("addpush".equals(command)) {
            if (args.length > 0) {
                commands.addPushRegistration(args);
            }
        } else if ("back".equals(command)) {
            goBack();
        } else if ("exit".equals(command)) {
            if (args.length > 0) {
                String end = props.getProperty("end");
                // When the argument resolves to "true" and an "end" property exists, the end
                // action runs instead of exiting; in every other case the app exits.
                if (end != null && "true".equals(resolve(args[0]))) {
                    runAction(end);
                } else {
                    exitApp();
                }
            } else {
                exitApp();
            }
        } else if ("language".equals(command)) {
            if (args.length > 0) {
                String language = resolve(args[0]);
                // setLanguage already stores the language first; the property is set again only
                // when layout selection succeeded. The current value is returned either way.
                if (setLanguage(language)) {
                    props.setProperty("language", language);
                }
            }
            return props.getProperty("language");
        } else if ("direction".equals(command)) {
            if (args.length > 0) {
                String direction = resolve(args[0]);
                props.setProperty("direction", direction);
                // "rtl" gives orientation 1, and any other value gives 0.
                canvas.setOrientation("rtl".equals(direction) ? 1 : 0);
            }
            return props.getProperty("direction");
        } else if ("font".equals(command)) {
            // Collects garbage before loading a bitmap font. Arguments are fallbacks tried in
            // order: the first address that opens and loads becomes the canvas font and is stored
            // in the "font" property, and a failure just moves on to the next. If none loads, the
            // previous "font" value is returned.
            System.gc();
            int i = 0;
            while (i < args.length) {
                try {
                    String address = resolve(args[i]);
                    InputStream in = new UrlResource(address).openInputStream();
                    BitmapFont font = new BitmapFont();
                    try {
                        font.load(in);
                    } finally {
                        // The stream is closed even when loading fails; errors on close are
                        // ignored.
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                    canvas.setFont(font);
                    if (pageView != null) {
                        // The page stack is invalidated and repainted so it is drawn with the new
                        // font.
                        pageView.invalidate(true);
                        pageView.repaint();
                    }
                    props.setProperty("font", address);
                    break;
                } catch (Exception e) {
                    i++;
                }
            }
            return props.getProperty("font");
        } else if ("theme".equals(command)) {
            // As with fonts, arguments are alternative theme addresses tried in order. The first
            // one that loads is applied to the whole widget tree and "true" is returned; otherwise
            // the result is "false".
            for (int i = 0; i < args.length; i++) {
                try {
                    String address = resolve(args[i]);
                    UrlResource url = new UrlResource(address);
                    try {
                        ThemeLoader.getInstance().load(url);
                        props.setProperty("theme", address);
                        // Repaints are suspended while every widget takes the new theme and the
                        // page stack is resized to the panel's content bounds, then resumed once,
                        // so the screen is not drawn half-themed.
                        mainScreen.suspendRepaint();
                        applyTheme(mainScreen, ThemeLoader.getInstance());
                        pageView.setBounds(mainScreen.getContentBounds());
                        mainScreen.updateBackground();
                        mainScreen.resumeRepaint();
                        props.setProperty("theme", address);
                        return "true";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    Log.error("Midlet", "Error in load theme", ex);
                }
            }
            return "false";
        } else if ("layout".equals(command)) {
            if (args.length > 0) {
                String language = resolve(args[0]);
                if (selectLayout(language, null)) {
                    props.setProperty("layout", language);
                }
            }
            return props.getProperty("layout");
        } else if ("layouts".equals(command)) {
            if (args.length > 0) {
                // Resolved without showing widgets, so brace actions inside the list are evaluated
                // but their widgets are not pushed. For example, "en,fa" loads both layouts from
                // "layoutspath", defaulting to "/layouts/", and selects "en".
                String languages = resolveSafe(args[0], false);
                String[] languageLayouts = split(languages, ',');
                String layoutsPath = props.getProperty("layoutspath");
                if (layoutsPath == null || layoutsPath.length() == 0) {
                    layoutsPath = "/layouts/";
                    Log.info("Midlet", "Load default layouts");
                }
                layouts = LayoutLoader.loadLayouts(new UrlResource(layoutsPath), languageLayouts);
                props.setProperty("layouts", languages);
                selectLayout(languageLayouts[0], null);
            }
            return props.getProperty("layouts");
        } else if ("script".equals(command)) {
            commands.executeScript(args);
            return "";
        } else if ("generatehash".equals(command)) {
            // The long checksum is returned as decimal text.
            return Long.toString(commands.makeChecksum(args));
        } else if ("run".equals(command) && args.length > 0) {
            // Each argument is resolved and run as an action string, only the first result of each
            // is kept, and the first argument's result is returned. Because arguments were already
            // split on ':', an action containing colons needs them escaped; for example,
            // "c:run:w\:html\:page" runs "w:html:page".
            Object[] results = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                results[i] = runAction(resolve(args[i]))[0];
            }
            return results[0].toString();
        }
        return outcome;
    }

    private Object runCommandHandler(String command, String[] args) {
        // A handler registered under the exact command name is asked alone, and its result is
        // returned even if null. Otherwise every handler is asked, in Hashtable enumeration order
        // (which is unspecified), until one returns non-null; null means no handler took the
        // command.
        ScriptInvoker commandHandler = (ScriptInvoker) commandHandlers.get(command);
        Object result;
        if (commandHandler == null) {
            Enumeration handlers = commandHandlers.elements();
            do {
                if (!handlers.hasMoreElements()) {
                    return null;
                }
                result = ((ScriptInvoker) handlers.nextElement()).invoke(command, args);
            } while (result == null);
            return result;
        }
        return commandHandler.invoke(command, args);
    }

    public int toInt(Object arg) {
        // Resolves the argument's text and parses it; any failure, including a null argument or
        // non-numeric text, gives 0.
        int value = 0;
        try {
            String text = resolve(arg.toString());
            value = Integer.parseInt(text);
        } catch (Exception e) {
        }
        return value;
    }

    private void applyTheme(UiComponent w, ThemeLoader theme) {
        applyThemeRecursive(w, theme);
    }

    private void applyThemeRecursive(UiComponent w, ThemeLoader theme) {
        // Walks depth-first, styling each widget before its children; getChildren may return null
        // for a leaf.
        w.setTheme(theme);
        w.invalidate(false);
        Enumeration children = w.getChildren();
        while (children != null && children.hasMoreElements()) {
            applyThemeRecursive((UiComponent) children.nextElement(), theme);
        }
    }

    public Archive addArchive(String type, String url, boolean secure) {
        Archive archive;
        // Normalising to a trailing '/' makes "/data" and "/data/" the same archive, so the
        // matching existing archive is returned instead of a second copy.
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        for (int i = 0; i < archives.length; i++) {
            if (archives[i] != null && archives[i].getBaseUrl().toString().equals(url)) {
                return archives[i];
            }
        }
        archive = null;
        try {
            // "simple" and "index" get a DecodingInputStream when secure, while "url" ignores the
            // flag. Any other type, or a construction failure, returns null and leaves the array
            // unchanged.
            if ("simple".equals(type)) {
                archive = new SimpleArchive(new UrlResource(url), secure ? new DecodingInputStream() : null);
            } else if ("index".equals(type)) {
                archive = new IndexArchive(new UrlResource(url), secure ? new DecodingInputStream() : null);
            } else if ("url".equals(type)) {
                archive = new UrlResolver(new UrlResource(url));
            }
        } catch (Exception ex) {
            Log.error("Midlet", "Archive not found: " + url, ex);
        }
        if (archive != null) {
            Archive[] temp = new Archive[archives.length + 1];
            System.arraycopy(archives, 0, temp, 0, archives.length);
            temp[archives.length] = archive;
            archives = temp;
        }
        return archive;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int code) {
        statusCode = code;
        // Mirrored into the "status" property so actions can read it as text.
        LanguageProperties.getInstance().setProperty("status", Integer.toString(code));
    }

    public String findResource(String filename) {
        // The first non-null description wins, searching in the order archives were added; null
        // means no archive describes the file.
        for (int i = 0; i < archives.length; i++) {
            if (archives[i] != null) {
                String description = archives[i].getDescription(filename);
                if (description != null) {
                    return description;
                }
            }
        }
        return null;
    }

    public Archive[] getArchives() {
        return archives;
    }

    public WidgetStack getPageView() {
        return pageView;
    }

    public KeyboardLayout[] getLayouts() {
        return layouts;
    }

    public KeyboardLayout getLayout(String language) {
        // Needs an exact language match; returns null when none matches.
        for (int i = 0; i < layouts.length; i++) {
            if (language.equals(layouts[i].getLanguage())) {
                return layouts[i];
            }
        }
        return null;
    }

    public String escape(String text) {
        // Backslash-escapes the characters the action syntax uses, so text placed inside an action
        // string comes back unchanged through split and expand; a newline becomes backslash-n. For
        // example, "a:b{c}" becomes "a\:b\{c\}".
        char[] chars = text.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == ':' || c == ';' || c == '\\' || c == '{' || c == '}') {
                buffer.append("\\");
                buffer.append(c);
            } else if (c == '\n') {
                buffer.append("\\n");
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    public String resolve(Object address) {
        // Expands with widgets shown.
        return resolveSafe(address, true);
    }

    public String resolveSafe(Object address, boolean showWidget) {
        String result;
        // Never throws: on failure the error is logged, and the raw text is returned, or "" for
        // null.
        try {
            result = expand(address, showWidget);
        } catch (Exception ex) {
            Log.error("Midlet", null, ex);
            result = address == null ? "" : address.toString();
        }
        return result;
    }

    // Replaces escape sequences and evaluates each {...} block as an action.
    public String expand(Object address, boolean showWidget) throws WrappedException {
        try {
            // Each escaped character replaces the backslash copied just before it, and an escaped
            // 'n' becomes a newline, so "a\:b" gives "a:b" and two backslashes give one. An
            // unescaped '{' runs the block up to its matching '}' as actions and inserts the text
            // of the first result. An unclosed '{' takes the rest of the text as the block.
            String text = address.toString();
            StringBuffer buffer = new StringBuffer();
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char current = chars[i];
                if (isEscaped(chars, i)) {
                    buffer.setLength(buffer.length() - 1);
                    if (current == 'n') {
                        buffer.append('\n');
                    } else {
                        buffer.append(current);
                    }
                } else if (current == '{') {
                    int pos = findClosingBrace(chars, i + 1);
                    buffer.append(runActions(new String(chars, i + 1, (pos - i) - 1), showWidget)[0]);
                    // Jumps to the closing brace, so the loop's increment continues just after it.
                    i = pos;
                } else {
                    buffer.append(current);
                }
            }
            return buffer.toString();
        } catch (Exception ex) {
            // Any failure, such as a null address, surfaces as a WrappedException.
            throw new WrappedException(ex);
        }
    }

    private Object openAddress(String s, boolean showWidget) throws WrappedException {
        int i = 0;
        String[] args = null;
        String target = null;
        // The scheme is the first ':' part after brace expansion. "c"/"command" runs a command,
        // "w"/"widget" builds a widget, and "email"/"mailto" opens an email page. "sms", "html"
        // and "p"/"property" are rewritten to other schemes and reopened. Returns the command or
        // widget result where there is one, otherwise the expanded scheme; an unknown scheme does
        // nothing and also returns it.
        String[] parts = split(s, ':');
        String scheme = expand(parts[0], showWidget);
        if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("tel")) {
            // These prefix tests look at the raw text, not at the expanded scheme. The second and
            // third parts, when present, are resolved and passed to the email page.
            if (s.startsWith("email:") || s.startsWith("mailto:")) {
                EmailPage item = new EmailPage(parts.length > 1 ? resolve(parts[1]) : null, parts.length > 2 ? resolve(parts[2]) : null);
                pageView.show(item);
            } else if (s.startsWith("sms:")) {
                // "sms:..." becomes the command "sms" with the remaining parts as its arguments.
                return openAddress("c:" + s, showWidget);
            } else {
                if (scheme.equals("command") || scheme.equals("c")) {
                    if (parts.length > 1) {
                        if (parts.length > 2) {
                            // Only the command name is resolved; the arguments after it stay raw.
                            // For example, "c:language:fa" runs "language" with ["fa"].
                            args = new String[(parts.length - 2)];
                            System.arraycopy(parts, 2, args, 0, args.length);
                        }
                        return executeCommand(resolve(parts[1]), args);
                    }
                } else if ("w".equals(scheme) || "widget".equals(scheme)) {
                    if (parts.length > 1) {
                        String parserName = resolve(parts[1]);
                        if (parts.length > 2) {
                            // The target is passed to the parser unresolved.
                            target = parts[2];
                        }
                        String[] widgetArgs = new String[0];
                        // Parts after the target become parser arguments. Without them, the first
                        // parameter string an archive stores for the target is split on ':' and
                        // used instead.
                        if (parts.length > 3) {
                            widgetArgs = new String[(parts.length - 3)];
                            System.arraycopy(parts, 3, widgetArgs, 0, widgetArgs.length);
                        } else if (target != null) {
                            String[] found = findParams(target);
                            if (found != null) {
                                widgetArgs = found;
                            }
                        }
                        UrlParser parser = (UrlParser) parsers.get(parserName);
                        if (parser != null) {
                            try {
                                UiComponent widget = parser.parseUrl(target, widgetArgs);
                                // With showWidget false the widget is built and returned but not
                                // pushed, which is how brace blocks expanded through
                                // resolveSafe(..., false) run.
                                if (widget != null && showWidget) {
                                    synchronized (widgetLock) {
                                        pageView.show(widget);
                                        return widget;
                                    }
                                }
                                return widget;
                            } catch (Exception e) {
                                Log.error("Midlet", "Error in loading widget: " + target, e);
                            }
                        } else {
                            System.out.println("Parser not found: " + parserName + " ,URL: " + target);
                        }
                    }
                } else if ("html".equals(scheme)) {
                    // "html:page" becomes "w:html:page", which is handled by the parser registered
                    // as "html".
                    return openAddress("w:" + s, showWidget);
                } else {
                    if ("p".equals(scheme) || "property".equals(scheme)) {
                        // "p:name" becomes the command "p" with the argument "name".
                        return openAddress("c:" + s, showWidget);
                    }
                }
            }
        } else if (s.startsWith("tel:") && s.indexOf('-') > -1) {
            // Range form: the digits after the dash give the last number, the same count of digits
            // before the dash gives the first, and everything earlier is a fixed prefix. For
            // example, with "tel:5500-09" the dash is at 8, toText is "09", fromText is "00" and
            // prefix is "tel:55". This lists 5500 to 5509, each labelled without "tel:" and
            // carrying "tel:5500" and so on as user data. If the first number exceeds the last,
            // the list is empty.
            int dash = s.indexOf('-');
            String fromText = s.substring(((dash * 2) - s.length()) + 1, dash);
            String toText = s.substring(dash + 1);
            String prefix = s.substring(0, dash - toText.length());
            int from = TextUtils.parseInt(fromText);
            int to = TextUtils.parseInt(toText);
            TransferFlow flow = new TransferFlow();
            WidgetActionRunner runner = new WidgetActionRunner();
            while (from <= to) {
                // the varying digits keep their leading zeros
                String number = Integer.toString(from);
                while (number.length() < toText.length()) {
                    number = "0" + number;
                }
                UiComponent widget = flow.addItem(prefix.substring(prefix.indexOf(':') + 1) + number, "call");
                widget.setUserData(prefix + number);
                widget.addListener(runner);
                from++;
            }
            pageView.show(flow);
        } else if (s.startsWith("tel:") && s.indexOf(',') > -1) {
            // List form: the text after "tel:" is resolved and split on ',', giving one call item
            // per number, each with "tel:" plus the number as user data.
            String[] items = TextUtils.splitByChar(instance.resolve(s.substring("tel:".length())), ',');
            TransferFlow flow = new TransferFlow();
            WidgetActionRunner runner = new WidgetActionRunner();
            while (i < items.length) {
                UiComponent widget = flow.addItem(items[i], "call");
                widget.setUserData("tel:" + items[i]);
                widget.addListener(runner);
                i++;
            }
            pageView.show(flow);
        } else {
            // Single tel numbers and http or https addresses are handed, with this MIDlet, to a
            // new PlatformRequestThread.
            new PlatformRequestThread(this, s).start();
        }
        return scheme;
    }

    public String[] findParams(String url) {
        // Only the first archive with a non-empty parameter list counts, and only its first entry,
        // split on ':'. Returns null when no archive has parameters for the URL.
        for (int i = 0; i < archives.length; i++) {
            if (archives[i] != null) {
                String[] params = archives[i].getParams(url);
                if (params != null && params.length > 0) {
                    return split(params[0], ':');
                }
            }
        }
        return null;
    }

    public Object[] runAction(String action) throws WrappedException {
        // Runs the action string with widgets shown.
        return runActions(action, true);
    }

    public ScrollContainer getPage() {
        // Follows the focused-child chain down from the page stack and returns the first
        // ScrollContainer on it, or null when the chain ends first.
        UiComponent widget = pageView;
        do {
            widget = widget.getFocusedChild();
            if (widget == null) {
                return null;
            }
        } while (!(widget instanceof ScrollContainer));
        return (ScrollContainer) widget;
    }

    public Object[] runActions(String s, boolean showWidget) throws WrappedException {
        Object[] results;
        try {
            // Splits on unescaped ';' outside braces and opens each action in order, giving one
            // result per action. Null or empty text gives {""}. A WrappedException is rethrown
            // inside a new wrapper; any other failure is logged, and the results so far are
            // dropped in favour of {""}.
            if (s != null && s.length() > 0) {
                String[] actions = split(s, ';');
                results = new Object[actions.length];
                for (int i = 0; i < actions.length; i++) {
                    results[i] = openAddress(actions[i], showWidget);
                }
                return results;
            }
        } catch (WrappedException wrapped) {
            throw new WrappedException(wrapped);
        } catch (Exception e) {
            Log.error("Midlet", "Error in action: " + s, e);
        }
        results = new Object[]{""};
        return results;
    }

    // Splits on the given character, honouring backslash escapes and keeping {...} blocks intact.
    public String[] split(String text, char splitter) {
        // For example, split("a;b\;c;{x;y}", ';') gives "a", "b;c" and "{x;y}". The escaped
        // splitter loses its backslash, other escapes keep theirs for expand to handle, and blocks
        // are copied whole with their braces. Empty text gives an empty array, a trailing splitter
        // adds no empty part, and two consecutive splitters give an empty part between them.
        Vector parts = new Vector<>();
        StringBuffer buffer = new StringBuffer();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (isEscaped(chars, i)) {
                if (splitter == c) {
                    buffer.setLength(buffer.length() - 1);
                }
                buffer.append(c);
            } else if (c == splitter) {
                parts.addElement(buffer.toString());
                buffer.setLength(0);
            } else if (c == '{') {
                int pos = findClosingBrace(chars, i + 1);
                buffer.append(new String(chars, i, (pos - i) + 1));
                i = pos;
            } else {
                buffer.append(c);
            }
        }
        if (buffer.length() > 0) {
            parts.addElement(buffer.toString());
        }
        String[] result = new String[parts.size()];
        for (int j = 0; j < parts.size(); j++) {
            result[j] = (String) parts.elementAt(j);
        }
        return result;
    }

    // A character is escaped when preceded by an odd number of backslashes.
    private boolean isEscaped(char[] chars, int index) {
        boolean escaped = false;
        // The flag flips once per backslash in the run just before the index. For example, a '{'
        // after two backslashes is not escaped, but after three it is.
        for (int i = index - 1; i >= 0 && chars[i] == '\\'; i--) {
            if (!escaped) {
                escaped = true;
            } else {
                escaped = false;
            }
        }
        return escaped;
    }

    // Returns the index of the matching unescaped '}', skipping nested blocks.
    private int findClosingBrace(char[] chars, int i) {
        // i starts just after the opening '{'. A nested '{' recurses to its own '}', and the
        // increment then steps past it, so "{a{b}c}" searched from 1 returns 6. Returns
        // chars.length when no brace matches, which callers treat as the rest of the text.
        while (i < chars.length) {
            char c = chars[i];
            if (c == '}' && !isEscaped(chars, i)) {
                break;
            } else if (c == '{' && !isEscaped(chars, i)) {
                i = findClosingBrace(chars, i + 1);
            }
            i++;
        }
        return i;
    }

    private boolean setLanguage(String language) {
        int defaultOrientation = 1;
        PropertyStore props = LanguageProperties.getInstance();
        // The language is stored before the sources are resolved, so a source that reads the
        // language property, such as the default "/{p:language}", sees the new value. Each ';'
        // source from "languagepath" is loaded into the properties in order, and a failing source
        // is only reported. "fa" and "ar" get orientation 1, the same value the direction command
        // uses for "rtl"; other languages get 0. The result is that of selectLayout.
        props.setProperty("language", language);
        String paths = props.getProperty("languagepath");
        String[] sources = split(paths == null ? "/{p:language}" : paths, ';');
        for (int j = 0; j < sources.length; j++) {
            try {
                String address = resolve(sources[j]);
                if (props.getProperty("language") != null) {
                    try {
                        props.load(new UrlResource(address).openInputStream());
                    } catch (Exception e) {
                        System.out.println("Error in loading language resource: " + address);
                    }
                }
            } catch (Exception e2) {
                Log.error("Midlet", null, e2);
            }
        }
        if (!"fa".equals(language) && !"ar".equals(language)) {
            defaultOrientation = 0;
        }
        canvas.setOrientation(defaultOrientation);
        return selectLayout(language, null);
    }

    public boolean selectLayout(String language, ContentPage page) {
        boolean result = false;
        try {
            // Searches from index 1 for a layout whose language is a suffix of the requested one
            // and swaps it into slot 0. For example, [en, fa] with "fa" becomes [fa, en]. If
            // nothing matches, index stays 0, the swap changes nothing and true is still returned.
            // With no layouts loaded, the read of slot 0 fails and false is returned.
            int index = 0;
            if (layouts != null) {
                for (int i = 1; i < layouts.length; i++) {
                    if (language.endsWith(layouts[i].getLanguage())) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0) {
                KeyboardLayout previous = layouts[0];
                layouts[0] = layouts[index];
                layouts[index] = previous;
                if (page != null) {
                    LanguageBar keyboardWidget = page.getKeyboardPanel();
                    // When a page is given, its keyboard panel rebuilds its buttons from the
                    // reordered language list.
                    if (keyboardWidget != null) {
                        keyboardWidget.buildButtons(getLanguages());
                    }
                }
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public String[] getLanguages() {
        // Follows the order of layouts, so the selected layout comes first.
        String[] languages = new String[layouts.length];
        for (int i = 0; i < languages.length; i++) {
            languages[i] = layouts[i].getLanguage();
        }
        return languages;
    }

    public void goBack() {
        try {
            // Pops one page; a WrappedException is printed rather than thrown.
            pageView.popCount(1);
        } catch (WrappedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the root panel sized to the canvas. Before initialize has created the panel, or while
     * the canvas is hidden, only the base class handles the change.
     */
    static class MainCanvas extends AppCanvas {
        private final AmuzeshAshpaziV1 app;

        MainCanvas(AmuzeshAshpaziV1 app) {
            this.app = app;
        }

        public void sizeChanged(int w, int h) {
            // Reads the outer class's private field directly.
            if (isShown() && app.mainScreen != null) {
                app.mainScreen.setBounds(0, 0, w, h);
            }
            super.sizeChanged(w, h);
        }
    }
}
