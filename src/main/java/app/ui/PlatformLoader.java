package app.ui;

/**
 * Picks a platform detector once from the microedition.platform property and caches it.
 */
public class PlatformLoader {
    static Class firstPlatformClass, secondPlatformClass, thirdPlatformClass;

    /**
     * Candidates are tried in order, and the first whose isPlatform accepts the lower-cased name
     * wins. Instantiation or cast failures are logged and skipped. A missing name or no match
     * falls back to a plain PlatformDetector.
     */
    private static void realize() {
        String platformName = getPlatformName();
        if (platformName != null) {
            platformName = platformName.toLowerCase();
            // Each class is loaded once and cached in its static field. loadClass turns a missing
            // class into NoClassDefFoundError, which is not an Exception, so the catch below does
            // not handle it.
            Class[] classes = new Class[] { (firstPlatformClass == null ? (firstPlatformClass = loadClass("app.ui.PlatformKeyFilter")) : firstPlatformClass),
                    (secondPlatformClass == null ? (secondPlatformClass = loadClass("app.ui.DeviceKeyMap")) : secondPlatformClass),
                    (thirdPlatformClass == null ? (thirdPlatformClass = loadClass("app.ui.PlatformDetector")) : thirdPlatformClass) };

            for (int i = 0; i < classes.length; i++) {
                try {
                    PlatformDetector p = (PlatformDetector) classes[i].newInstance();
                    if (p.isPlatform(platformName)) {
                        platform = p;
                        return;
                    }
                } catch (Exception ex) {
                    Log.error("Platform", null, ex);
                }
            }
        }

        platform = new PlatformDetector();
    }

    static Class loadClass(String name)
         {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public static String getPlatformName() {
        return System.getProperty("microedition.platform");
    }

    /** Single instance */
    private static PlatformDetector platform = null;

    /**
     * Returns a platform with correct key codes and capabilities if one is available. Falls back to the default platform if it can't be detected.
     */
    public static PlatformDetector getPlatform() {
        if (platform == null) {
            realize();
        }
        return platform;
    }

    /**
     * Returns true if this platform has the Location API
     */
    public static boolean hasLocationApi() {
        return hasProperty("microedition.location.version");
    }

    /**
     * Returns true if this platform has support for the Bluetooth API
     */
    public static boolean hasBluetoothApi() {
        // True for a PlatformKeyFilter platform or when bluetooth.api.version is set. Otherwise
        // the result depends on whether LocalDevice can be loaded.
        return !(getPlatform() instanceof PlatformKeyFilter) && !(hasProperty("bluetooth.api.version")) ? isBluetoothLoaded("javax.bluetooth.LocalDevice") : true;
    }

    /**
     * Returns true if the Bluetooth LocalDevice class can be loaded
     * 
     * @param btName
     *            class to test (not used)
     */
    public static boolean isBluetoothLoaded(String btName) {
        try {
            Class.forName("javax.bluetooth.LocalDevice");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true if the specified system property exists as non-empty string
     * 
     * @param propertyKey
     *            key to test
     */
    public static boolean hasProperty(String propertyKey) {
        String value = System.getProperty(propertyKey);
        // A value of "null" in any letter case counts as absent.
        return value != null && value.length() > 0 && !value.equalsIgnoreCase("null");
    }
}
