package app.ui;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * String helpers: replacing, splitting, digit conversion, markup removal, URL encoding and line wrapping.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /** Replaces every occurrence of from with to */
    public static String replace(String text, String from, String to) {
        int p = text.indexOf(from);
        if (p == -1) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        int start = 0;
        while (p != -1) {
            buffer.append(text.substring(start, p)).append(to);
            start = p + from.length();
            p = text.indexOf(from, start);
        }
        buffer.append(text.substring(start));
        return buffer.toString();
    }

    /** Splits at every separator character; empty fields are kept */
    public static String[] splitByChar(String text, int separator) {
        return splitBySeparator(text, String.valueOf((char) separator));
    }

    /** Splits at every occurrence of the separator string; empty fields are kept */
    public static String[] splitBySeparator(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int p;
        while ((p = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, p));
            start = p + separator.length();
        }
        parts.addElement(text.substring(start));
        return toArray(parts);
    }

    private static String[] toArray(Vector parts) {
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Parses an int written with ASCII, Persian or Arabic-Indic digits */
    public static int parseInt(String s) {
        return Integer.parseInt(trim(toAsciiDigits(s)));
    }

    /** Decodes UTF-8 bytes */
    public static String toString(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /** Replaces Persian and Arabic-Indic digits with ASCII digits */
    public static String toAsciiDigits(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '\u06F0' && c <= '\u06F9') {
                chars[i] = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                chars[i] = (char) ('0' + (c - '\u0660'));
            }
        }
        return new String(chars);
    }

    /** Writes the number with Persian ("fa"), Arabic-Indic ("ar") or ASCII digits */
    public static String toLocalDigits(int n, String locale) {
        char zero;
        if ("fa".equals(locale)) {
            zero = '\u06F0';
        } else if ("ar".equals(locale)) {
            zero = '\u0660';
        } else {
            return String.valueOf(n);
        }
        char[] chars = String.valueOf(n).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                chars[i] = (char) (zero + (chars[i] - '0'));
            }
        }
        return new String(chars);
    }

    public static String trim(String s) {
        return s.trim();
    }

    /** Percent-encodes the UTF-8 bytes of the text for a x-www-form-urlencoded body */
    public static String urlEncode(String s) {
        StringBuffer buffer = new StringBuffer();
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_'
                    || b == '.' || b == '*') {
                buffer.append((char) b);
            } else if (b == ' ') {
                buffer.append('+');
            } else {
                buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
            }
        }
        return buffer.toString();
    }

    /** Removes tags and decodes the common entities of an HTML fragment; null gives "" */
    public static String stripMarkup(String html) {
        if (html == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        boolean inTag = false;
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);
            if (c == '<') {
                inTag = true;
            } else if (c == '>' && inTag) {
                inTag = false;
            } else if (!inTag) {
                buffer.append(c);
            }
        }
        String text = buffer.toString();
        text = replace(text, "&nbsp;", " ");
        text = replace(text, "&lt;", "<");
        text = replace(text, "&gt;", ">");
        text = replace(text, "&quot;", "\"");
        text = replace(text, "&#39;", "'");
        return replace(text, "&amp;", "&");
    }

    /**
     * Breaks the text into lines no wider than maxWidth: at each '\n' and otherwise at the last space that fits.
     * indents[i], if given, is width already taken on line i. trimNewLine drops the '\n' from the line ends.
     */
    public static String[] wrapText(String text, TextRenderer font, int maxWidth, int[] indents, boolean trimNewLine) {
        Vector lines = new Vector();
        int start = 0;
        int lastSpace = -1;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(start, trimNewLine ? i : i + 1));
                start = i + 1;
                lastSpace = -1;
                continue;
            }
            int line = lines.size();
            int width = maxWidth - (indents != null && indents.length > line ? indents[line] : 0);
            if (i > start && font.stringWidth(text.substring(start, i + 1)) > width) {
                if (lastSpace > start) {
                    lines.addElement(text.substring(start, lastSpace));
                    start = lastSpace + 1;
                } else {
                    lines.addElement(text.substring(start, i));
                    start = i;
                }
                lastSpace = -1;
            }
            if (c == ' ') {
                lastSpace = i;
            }
        }
        if (start < length || lines.size() == 0 || text.charAt(length - 1) == '\n') {
            lines.addElement(text.substring(start));
        }
        return toArray(lines);
    }
}
