/*
 * Builds one virtual keyboard per language, in the same order as the input array, from the
 * resource /keyboard/qwerty-<language>. If that resource cannot be loaded, qwerty-default is used
 * instead. Each resource supplies a row count and four space-separated key layers: normal, shift,
 * number and other.
 */
package app.ui;

public class KeyboardLoader {
    public static VirtualKeyboard[] createKeyboards(AppCanvas canvas, String[] languages) {
        VirtualKeyboard[] keyboard= new VirtualKeyboard[languages.length];
        for (int i=0; i<languages.length; i++) {
            PropertyStore props= new PropertyStore();
            try { props.loadResource("/keyboard/qwerty-" + languages[i]); } catch (Exception ex) {
                try { props.loadResource("/keyboard/qwerty-default"); } catch (Exception ex2){ex.printStackTrace();}
            }
            keyboard[i]= new VirtualKeyboard(canvas, languages[i], Integer.parseInt(props.getProperty("row")),
                    TextUtils.splitByChar(props.getProperty("normal"), ' '),
                    TextUtils.splitByChar(props.getProperty("shift"), ' '),
                    TextUtils.splitByChar(props.getProperty("number"), ' '),
                    TextUtils.splitByChar(props.getProperty("other"), ' '));
        }
        return keyboard;
    }
}
