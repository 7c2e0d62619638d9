/*
 * Finds a relative path under the device's file-system roots and remembers where it was found in a
 * LanguageProperties entry. "findpath" keeps the stored path while it still exists. Otherwise it
 * probes each candidate root plus the path and stores the first hit, or an empty string.
 * "chooseroot" hands this invoker and its params to a RootListThread and returns at once.
 */
package ir.belvovik.toolkit.parser.file;

import app.ui.LanguageProperties;
import app.ui.PlatformLoader;
import app.ui.RootListThread;
import app.ui.ScriptInvoker;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import belvovik.AmuzeshAshpaziV1;

public class FileCommand implements ScriptInvoker {

    public static String getClassName() {
        return className;
    }

    @Override
    public synchronized Object invoke(String commandName, String[] params) {
        if ("findpath".equals(commandName)) {
            return findPath(params) ? "true" : "false";
        } else if ("chooseroot".equals(commandName)) {
            RootListThread rlt = new RootListThread(this, commandName, params);
            rlt.start();
        }
        return null;
    }

    public static boolean findPath(String[] params) {
        String varName = AmuzeshAshpaziV1.instance.resolve(params[0]);
        String path = AmuzeshAshpaziV1.instance.resolve(params[1]);
        LanguageProperties props = LanguageProperties.getInstance();
        String currentPath = props.getProperty(varName);
        // The stored value is kept only if it is non-empty and pathExists still finds it.
        // Otherwise the search below overwrites it.
        if (currentPath == null || currentPath.length() <= 0 || !pathExists(currentPath)) {
            Vector vec = new Vector();
            // Root order decides which match wins. On platforms whose name contains "nokia", E:/
            // and C:/ are tried before the registry roots. Elsewhere the registry roots come
            // first, followed by the fixed names not already listed.
            if (PlatformLoader.getPlatformName().toLowerCase().indexOf("nokia") > -1) {
                String[] array = new String[]{"E:/", "C:/"};
                for (int i = 0; i < array.length; i++) {
                    String str = array[i];
                    if (!vec.contains(str)) {
                        vec.addElement(str);
                    }
                }
                Enumeration en = FileSystemRegistry.listRoots();
                while (en.hasMoreElements()) {
                    vec.addElement(en.nextElement());
                }

            } else {
                Enumeration en = FileSystemRegistry.listRoots();
                while (en.hasMoreElements()) {
                    vec.addElement(en.nextElement());
                }
                String[] array = new String[]{"E:/", "CFCard/", "SDCard/", "MemoryStick/", "C:/", "D:/"};
                for (int i = 0; i < array.length; i++) {
                    String str = array[i];
                    if (!vec.contains(str)) {
                        vec.addElement(str);
                    }
                }

            }
            for (int i = 0; i < vec.size(); i++) {

                String root = vec.elementAt(i).toString();
                String fullPath = root + path;
                if (pathExists(fullPath)) {
                    props.setProperty(varName, fullPath);
                    return true;
                }
            }
            props.setProperty(varName, "");
            return false;
        } else { // the stored path still exists
            return true;
        }
    }

    private static boolean pathExists(String fullPath) {
        boolean exists = false;
        try {
            // A path ending in "/" is checked for a file named checkfile inside it, so "E:/data/"
            // tests "E:/data/checkfile". Any exception counts as not existing.
            String filePath = fullPath.endsWith("/") ? fullPath + "checkfile" : fullPath;
            FileConnection fconn = (FileConnection) Connector.open("file:///" + filePath, Connector.READ);
            exists = fconn.exists();
            fconn.close();
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }
    private static final String className = FileCommand.class.getName();
}
