/*
 * Answers the "oghatshari" script command with a time of day formatted as hour:minute. It resolves
 * the type, date and location params through AmuzeshAshpaziV1.instance and builds a SunTimes for
 * that date and those coordinates. It then picks one of that object's indexed times by type and
 * writes it in the locale's digits.
 */
package ir.belvovik.toolkit.parser.calendar;

import app.ui.DateFormatter;
import app.ui.ScriptInvoker;
import app.ui.SunTimes;
import app.ui.TextUtils;
import app.ui.WrappedException;

import java.util.Calendar;
import java.util.Date;

import belvovik.AmuzeshAshpaziV1;

public class CalendarCommand implements ScriptInvoker {

    @Override
    public Object invoke(String command, String[] params) throws WrappedException {
        String ans = "";
        if ("oghatshari".equals(command)) {
            // Fewer than three params give the empty string, and any other command name gives
            // null.
            if (params.length > 2) {
                String type = AmuzeshAshpaziV1.instance.resolve(params[0]);
                String date = AmuzeshAshpaziV1.instance.resolve(params[1]);
                String location = AmuzeshAshpaziV1.instance.resolve(params[2]);
                // The locale defaults to the result of the "language" command, and an optional
                // fourth param overrides it.
                String locale = (String) AmuzeshAshpaziV1.instance.executeCommand("language");
                if (params.length > 3) {
                    locale = AmuzeshAshpaziV1.instance.resolve(params[3]);
                }
                // The location is read as "a,b", where the second field is the first float
                // argument of SunTimes and the first field is the second. An empty date means the
                // current day.
                String[] parts = TextUtils.splitByChar(location, ',');
                DateFormatter df = new DateFormatter();
                Date day = date.length() == 0 ? new Date() : df.parse(date);
                SunTimes st = new SunTimes(day, Float.parseFloat(parts[1]), Float.parseFloat(parts[0]));

                // types "1".."5" select the time indexes 0..4
                Calendar cal = Calendar.getInstance();
                if ("1".equals(type)) {
                    cal.setTime(st.timeOf(0));
                } else if ("2".equals(type)) {
                    cal.setTime(st.timeOf(1));
                } else if ("3".equals(type)) {
                    cal.setTime(st.timeOf(2));
                } else if ("4".equals(type)) {
                    cal.setTime(st.timeOf(3));
                } else if ("5".equals(type)) {
                    cal.setTime(st.timeOf(4));
                } else {
                    // Any type other than "1" to "5" gives the empty string.
                    return ans;
                }

                // The hour is not padded. The minute is padded by adding 100 and dropping the
                // first character, so minute 7 gives 107 and then "07".
                ans = TextUtils.toLocalDigits(cal.get(Calendar.HOUR_OF_DAY), locale) + ":" + TextUtils.toLocalDigits(100 + cal.get(Calendar.MINUTE), locale).substring(1);
            }
        } else {
            return null;
        }
        return ans;
    }
}
