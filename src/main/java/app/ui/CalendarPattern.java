package app.ui;

import java.util.Calendar;

public abstract class CalendarPattern {
	private Calendar calendar;
	private String pattern;
	
	public CalendarPattern() {
		calendar = Calendar.getInstance();
	}
	
	public Calendar getCalendar() {
		return calendar;
	}
	
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}
	
	public String getPattern() {
		return pattern;
	}
	
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
