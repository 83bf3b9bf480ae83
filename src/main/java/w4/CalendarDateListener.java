package w4;

import com.brivibex.ket.ui.calendar.KimengCalendarView;

import java.util.Calendar;

/**
 * Told which day was tapped in a KimengCalendarView: the day, month (1-12) and year as text, and
 * the selected date itself.
 */
public interface CalendarDateListener {
	void onDateSelected(KimengCalendarView view, String dayOfMonth, String month, String year, Calendar date);
}
