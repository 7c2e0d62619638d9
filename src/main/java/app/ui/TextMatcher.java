package app.ui;

public class TextMatcher {
    private int indexOfChars(char[] chars, char[] charsFor) {
        for (int i = 0; i < (chars.length - charsFor.length) + 1; i++) {
            int j = 0;
            while (chars[i + j] == charsFor[j]) {
                if (j == charsFor.length - 1) {
                    return i;
                }
                j++;
            }
        }
        return -1;
    }

    private int indexOfValidChar(char[] chars, String validChars, String removeChars, int count) {
        int j = 0;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (validChars.indexOf(c) > -1 || removeChars.indexOf(c) > -1) {
                j++;
            }
            if (j == count) {
                return i;
            }
        }
        return 0;
    }

    private char[] filterChars(char[] chars, String validChars, String removeChars, String replaceChars) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (validChars.indexOf(c) > -1) {
                stringBuffer.append(c);
            } else {
                int j = removeChars.indexOf(c);
                if (j > -1) {
                    stringBuffer.append(replaceChars.charAt(j));
                }
            }
        }
        return stringBuffer.toString().toCharArray();
    }

    public Point findMatch(String str, String match, String validChars, String removeChars, String replaceChars) {
        char[] matchChars = match.toCharArray();
        char[] strChars = str.toCharArray();
        char[] filteredStrChars = filterChars(strChars, validChars, removeChars, replaceChars);
        char[] filteredMatchChars = filterChars(matchChars, validChars, removeChars, replaceChars);
        int index = indexOfChars(filteredStrChars, filteredMatchChars);
        if (index > -1) {
            return new Point(indexOfValidChar(strChars, validChars, removeChars, index + 1), matchChars.length);
        }
        return null;
    }
}
