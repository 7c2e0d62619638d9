package app.ui;

import java.util.Calendar;
import java.util.Date;

/**
 * Formats dates as "yyyy/MM/dd HH:mm" and parses that form back; parse also accepts a bare date, seconds, and
 * Persian or Arabic-Indic digits.
 */
public class DateFormatter extends CalendarPattern {

    public String format(Date date) {
        Calendar c = getCalendar();
        c.setTime(date);
        StringBuffer buffer = new StringBuffer();
        buffer.append(c.get(Calendar.YEAR)).append('/');
        pad(buffer, c.get(Calendar.MONTH) + 1).append('/');
        pad(buffer, c.get(Calendar.DAY_OF_MONTH)).append(' ');
        pad(buffer, c.get(Calendar.HOUR_OF_DAY)).append(':');
        pad(buffer, c.get(Calendar.MINUTE));
        return buffer.toString();
    }

    private static StringBuffer pad(StringBuffer buffer, int n) {
        if (n < 10) {
            buffer.append('0');
        }
        return buffer.append(n);
    }

    /** Reads year, month, day and optionally hour, minute and second, separated by any non-digits */
    public Date parse(String text) {
        String s = TextUtils.toAsciiDigits(text);
        int[] fields = new int[6];
        int count = 0;
        int i = 0;
        while (i < s.length() && count < fields.length) {
            if (Character.isDigit(s.charAt(i))) {
                int start = i;
                while (i < s.length() && Character.isDigit(s.charAt(i))) {
                    i++;
                }
                fields[count++] = Integer.parseInt(s.substring(start, i));
            } else {
                i++;
            }
        }
        if (count < 3) {
            throw new IllegalArgumentException("Invalid date: " + text);
        }
        Calendar c = getCalendar();
        c.set(Calendar.YEAR, fields[0]);
        c.set(Calendar.MONTH, fields[1] - 1);
        c.set(Calendar.DAY_OF_MONTH, fields[2]);
        c.set(Calendar.HOUR_OF_DAY, fields[3]);
        c.set(Calendar.MINUTE, fields[4]);
        c.set(Calendar.SECOND, fields[5]);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
