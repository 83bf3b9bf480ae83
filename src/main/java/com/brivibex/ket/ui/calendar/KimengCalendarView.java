/*
 * A month-grid date picker built on a LinearLayout: it inflates a calendar layout, fills a
 * GridView with 42 day cells from an inner adapter, and lets the user page through months and pick
 * a day. DayAdapter turns a month and year into encoded cell strings, then binds each cell's text,
 * color, enabled state, today and selection backgrounds, and optional event markers. The outer
 * view and the adapter share state: selectedDate, the 1-based currentMonth and currentYear written
 * by each new adapter, the displayed month used for paging, and the rule flags read by
 * isDateEnabled. Most setters only store a value, and cells pick it up when the grid next binds
 * them.
 */
package com.brivibex.ket.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivibex.ket.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import w4.CalendarDateListener;

public class KimengCalendarView extends LinearLayout {

	/**
	 * The context field is set before init because updateCalendar, reached from init, builds its
	 * adapters with this field.
	 */
	public KimengCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	private Context context;
	private TextView firstDayLabel;
	private TextView secondDayLabel;
	private TextView thirdDayLabel;
	private TextView fourthDayLabel;
	private TextView fifthDayLabel;
	private TextView sixthDayLabel;
	private TextView seventhDayLabel;
	private TextView monthYearText;
	private LinearLayout borderLayout;
	private LinearLayout headerLayout;
	private LinearLayout monthLayout;
	private GridView gridView;
	private View disabledOverlay;
	private ImageView prevMonthIcon;
	private ImageView nextMonthIcon;
	private DayAdapter adapter;
	private Calendar displayCalendar;
	/**
	 * The 1-based month of the grid in use, written by buildCells whenever a DayAdapter is built;
	 * getView and onClick compare cell months against it.
	 */
	private int currentMonth;
	private int currentYear;
	private CalendarDateListener dateListener;
	private KimengCalendarView calendarView;
	/**
	 * Cell strings, tags and getMonthNumber all rely on these three-letter English names, and they
	 * must match the "MMM" pattern that DayAdapter parses with Locale.ENGLISH.
	 */
	private String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	private boolean selectionPending = false;
	/**
	 * Cell height in pixels for each grid item; -1 means wrap content.
	 */
	private int gridHeight = -1;
	/**
	 * Text padding of each day cell in pixels, passed to setPadding; top and bottom drop to zero
	 * on cells that show an event view.
	 */
	private int paddingLeft = 5;
	private int paddingRight = 5;
	private int paddingTop = 5;
	private int paddingBottom = 5;
	private boolean prevDayClickable = true;
	private boolean nextDayClickable = true;
	public int dayTextColor = Color.BLACK;
	/**
	 * Read as scaled pixels when cells are bound.
	 */
	public int dayTextSize = 13;
	/**
	 * Dates that carry an event marker; entry i uses the layout id at the same index in
	 * eventLayoutIds, so both lists must keep the same length and order.
	 */
	private ArrayList<Calendar> selectedDates = new ArrayList<>();
	private ArrayList<Integer> eventLayoutIds = new ArrayList<>();
	private boolean weekEndsChecked = false;
	private boolean pastDatesChecked = false;
	private boolean holidaysChecked = false;
	private boolean enabledMonthsChecked = false;
	private boolean manualFutureChecked = false;
	private List<String> datesToBeEnabledForAllMonths;
	/**
	 * One shared Calendar that onClick rewrites in place and skipToEnabledDate advances;
	 * getSelectedDate and the listener hand out this same object.
	 */
	public Calendar selectedDate = Calendar.getInstance();
	/**
	 * 1-based month shown; the prev and next listeners step it and pass it to showMonth.
	 */
	private int displayedMonth;
	private int displayedYear;
	private Calendar today = Calendar.getInstance();
	/**
	 * Epoch millis; isHoliday matches them against the midnight instant that a cell's date string
	 * parses to in the default time zone, so entries must be exactly those values.
	 */
	private List<Long> holidaysList;
	private Calendar manualFutureDate;
	/**
	 * While pastDatesChecked is set, dates on an earlier day than this are disabled.
	 */
	private Calendar startDate = Calendar.getInstance();
	private int selectedDayBgResource;
	private int todaySelectedBg;
	private int todayBgResource;
	private int daySelectorResource;

	/**
	 * Case-insensitive linear scan, so "mar" gives 3. If no name matches, the loop runs to the end
	 * and 13 is returned.
	 */
	private int getMonthNumber(String monthName) {
		int i;

		for (i = 0; i < monthNames.length; i++)
			if (monthName.equalsIgnoreCase(monthNames[i]))
				break;

		return i + 1;
	}

	/**
	 * Inflates the layout with no parent and then adds it, looks up the views, builds the first
	 * grid and applies the default styling.
	 */
	private void init(Context context) {
		calendarView = this;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.calendar_view, null);
		addView(view);

		// findViews must run first: it sets gridView, monthYearText and displayCalendar, which
		// updateCalendar uses.
		findViews();
		updateCalendar();
		setCalendarBorderResource(R.drawable.calendar_border);
		setCalendarHeaderBGResource(R.drawable.calendar_header_bg);
		setCalendarMonthBGColor(ContextCompat.getColor(context, R.color.white));
		setCalendarDaySelector(R.drawable.calendar_day_selector);
		setCalendarSelectedDayBGResource(R.drawable.day_bg_round);
		setTodaySelectedBG(R.drawable.day_bg_round);
		setTodayBG(R.drawable.day_bg_round_filled);
		// A no-op default lets onClick call the listener without a null check until
		// setCalendarDateListener replaces it.
		dateListener = new CalendarDateListener() {
			@Override
			public void onDateSelected(KimengCalendarView view, String dayOfMonth, String month, String year,
							  Calendar date) {
			}
		};
	}

	/**
	 * Rules apply in sequence and each runs only while the date is still enabled, so the first
	 * failing rule decides. Past rule: with startDate on the 10th, the 9th is disabled, while the
	 * 10th stays enabled because a date on the same day never counts as after. The manual-future
	 * rule is the reverse: only days strictly before manualFutureDate's day stay enabled.
	 */
	private boolean isDateEnabled(Date date) {
		boolean isDateEnabled = true;

		if (holidaysChecked) {
			isDateEnabled = !isHoliday(date);
		}
		if (isDateEnabled && weekEndsChecked) {
			isDateEnabled = !isWeekEnd(date);
		}
		if (isDateEnabled && pastDatesChecked) {
			Calendar cDate = Calendar.getInstance();
			cDate.setTime(date);
			isDateEnabled = !isAfterDifferentDay(startDate, cDate);
		}
		if (isDateEnabled && enabledMonthsChecked) {
			isDateEnabled = isDayInEnabledList(date);
		}
		if (isDateEnabled && manualFutureChecked && manualFutureDate != null) {
			Calendar cDate = Calendar.getInstance();
			cDate.setTime(date);
			isDateEnabled = isAfterDifferentDay(manualFutureDate, cDate);
		}
		return isDateEnabled;
	}

	/**
	 * Compares the day number as a string with no leading zero: day 5 matches "5" but not "05".
	 */
	private boolean isDayInEnabledList(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		return datesToBeEnabledForAllMonths != null
				&& datesToBeEnabledForAllMonths.contains("" + day);
	}

	private boolean isHoliday(Date date) {
		return holidaysList != null && holidaysList.contains(date.getTime());
	}

	/**
	 * DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the test is true exactly for those two
	 * days.
	 */
	private boolean isWeekEnd(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		return weekDay >= Calendar.SATURDAY || weekDay <= Calendar.SUNDAY;
	}

	private void skipToEnabledDate() {
		// Advances selectedDate in place, one day per call. It stops where no later date can pass
		// the checks.
		if (manualFutureChecked && manualFutureDate != null
				&& !isAfterDifferentDay(manualFutureDate, selectedDate)) {
			return;
		}
		if (enabledMonthsChecked && (datesToBeEnabledForAllMonths == null
				|| datesToBeEnabledForAllMonths.isEmpty())) {
			return;
		}
		// Each disabled day costs one recursive call, so the stack depth equals the number of days
		// skipped.
		if (!isDateEnabled(new Date(selectedDate.getTimeInMillis()))) {
			selectedDate.add(Calendar.DATE, 1);
			skipToEnabledDate();
		}
	}

	/**
	 * The grid is built first from displayCalendar and then rebuilt from selectedDate; the second
	 * adapter is the one left on the grid, so the view opens on the selected date's month and the
	 * displayed-month fields follow selectedDate.
	 */
	private void updateCalendar() {
		adapter = new DayAdapter(context, displayCalendar);
		adapter.notifyDataSetChanged();
		gridView.setAdapter(adapter);
		monthYearText.setText(DateFormat.format("MMMM yyyy", selectedDate.getTime()));
		displayedMonth = selectedDate.get(Calendar.MONTH) + 1;
		displayedYear = selectedDate.get(Calendar.YEAR);
		adapter = new DayAdapter(context, selectedDate);
		adapter.notifyDataSetChanged();
		gridView.setAdapter(adapter);
	}

	private void findViews() {
		borderLayout = (LinearLayout) findViewById(R.id.borderLayout);
		headerLayout = (LinearLayout) findViewById(R.id.RL);
		LinearLayout layout = (LinearLayout) findViewById(R.id.LL);
		monthLayout = (LinearLayout) findViewById(R.id.monthLayout);
		gridView = (GridView) findViewById(R.id.gridView);
		disabledOverlay = findViewById(R.id.coverView);
		firstDayLabel = (TextView) findViewById(R.id.firstDayTextView);
		secondDayLabel = (TextView) findViewById(R.id.secondDayTextView);
		thirdDayLabel = (TextView) findViewById(R.id.thirdDayTextView);
		fourthDayLabel = (TextView) findViewById(R.id.fourthDayTextView);
		fifthDayLabel = (TextView) findViewById(R.id.fifthDayTextView);
		sixthDayLabel = (TextView) findViewById(R.id.sixthDayTextView);
		seventhDayLabel = (TextView) findViewById(R.id.seventhDayTextView);
		// Starts at the current moment; showMonth later moves it to day 1 of each shown month.
		displayCalendar = Calendar.getInstance();
		displayedMonth = displayCalendar.get(Calendar.MONTH) + 1;
		displayedYear = displayCalendar.get(Calendar.YEAR);
		monthYearText = (TextView) findViewById(R.id.tv_month_year);
		monthYearText.setText(DateFormat.format("MMMM yyyy", displayCalendar.getTime()));
		prevMonthIcon = (ImageView) findViewById(R.id.prev_month_icon);
		prevMonthIcon.setOnClickListener(prevClickListener);
		nextMonthIcon = (ImageView) findViewById(R.id.next_month_icon);
		nextMonthIcon.setOnClickListener(nextClickListener);
	}

	/**
	 * True only when the two calendars fall on different days and cal1 is later: the 10th at 18:00
	 * against the 10th at 08:00 gives false, while the 11th against the 10th gives true.
	 */
	public boolean isAfterDifferentDay(Calendar cal1, Calendar cal2) {
		return (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)
				|| cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)
				|| cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH))
				&& cal1.after(cal2);
	}

	/**
	 * Cells are plain strings; getView splits them on "-" into day, color tag, month name and
	 * year, and the "dd MMM yyyy" tag built from those parts is what onClick and the enabled
	 * checks parse back into a Date.
	 */
	private class DayAdapter extends BaseAdapter implements View.OnClickListener {
		private int currentMonthDays;
		/**
		 * Parses cell tags made of the day, the three-letter month and the year; Locale.ENGLISH
		 * keeps the month names matching monthNames whatever the device locale.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		private int month, year;
		private final Context context;
		private final int[] daysInMonth = new int[]{31, 28, 31, 30, 31, 30,
				31, 31, 30, 31, 30, 31};
		private List<String> cells;
		private LinearLayout dayLayout;
		private TextView dayText;

		/**
		 * Builds all 42 cells up front; buildCells also overwrites the outer currentMonth and
		 * currentYear, so creating an adapter changes which month getView and onClick treat as
		 * current.
		 */
		DayAdapter(Context context, Calendar calendar) {
			this.context = context;
			cells = new ArrayList<>();
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			onDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
			onDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
			buildCells(month + 1, year);
		}

		/**
		 * When no rule flag is on, the cell's enabled flags are left alone and the cell counts as
		 * enabled; a tag that fails to parse is logged and also counts as enabled.
		 */
		private boolean applyDateEnabled(TextView date, LinearLayout dateLayout) {
			boolean isDateEnabled = true;

			if (holidaysChecked || pastDatesChecked || weekEndsChecked || enabledMonthsChecked
					|| manualFutureChecked) {
				try {
					Date d = dateFormat.parse((String) date.getTag());
					isDateEnabled = isDateEnabled(d);
					date.setEnabled(isDateEnabled);
					dateLayout.setEnabled(isDateEnabled);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			return isDateEnabled;
		}

		/**
		 * Gets the month name for the specified index (0-11)
		 *
		 * @param index the month index
		 * @return the month name
		 */

		private String getMonthName(int index) {
			return monthNames[index];
		}

		/**
		 * Gets the number of days in the specified month index (0-11)
		 *
		 * @param index the month index
		 * @return the number of days in the month
		 */
		private int getDaysInMonth(int index) {
			if (index == 1 && new GregorianCalendar().isLeapYear(year)) {
				return 29;
			}
			return daysInMonth[index];
		}

		// Fills 42 cells, each encoded as "day-COLOR-month-year"; weeks start on Monday.
		private void buildCells(int month, int year) {
			currentMonth = month;
			currentYear = year;
			int actualMonth = month - 1;
			int actualPrevMonth;
			int actualNextMonth;
			int yearNextMonth;
			int yearPrevMonth;
			currentMonthDays = getDaysInMonth(actualMonth);
			GregorianCalendar gCal = new GregorianCalendar(year, actualMonth, 1);

			// Neighbour months wrap across the year: December's next month is January of year + 1,
			// and January's previous month is December of year - 1.
			if (actualMonth == 11) {
				actualPrevMonth = actualMonth - 1;
				actualNextMonth = 0;
				yearPrevMonth = year;
				yearNextMonth = year + 1;
			} else if (actualMonth == 0) {
				actualPrevMonth = 11;
				actualNextMonth = 1;
				yearPrevMonth = year - 1;
				yearNextMonth = year;
			} else {
				actualPrevMonth = actualMonth - 1;
				actualNextMonth = actualMonth + 1;
				yearPrevMonth = yearNextMonth = year;
			}

			int daysInPrevMonth = getDaysInMonth(actualPrevMonth);
			// This gives Sunday 0 through Saturday 6. Leading cells fill from Monday, so a month
			// that starts on Wednesday (3) gets 3 - 1 = 2 leading cells, while one that starts on
			// Sunday (0) keeps 6 and its first day lands in the last column.
			int currentWeekDay = gCal.get(Calendar.DAY_OF_WEEK) - 1;
			int allNumberOfDays = 6 + currentWeekDay;
			int numberOfDays = allNumberOfDays;

			if (allNumberOfDays > 6) {
				numberOfDays = currentWeekDay - 1;
			}

			for (int i = 0; i < numberOfDays; i++) {
				// With a 30-day previous month and 2 leading cells, this yields 29 and 30.
				cells.add("" + (daysInPrevMonth - numberOfDays + 1 + i) + "-GREY-"
						+ getMonthName(actualPrevMonth) + "-" + yearPrevMonth);
			}

			for (int i = 1; i <= currentMonthDays; i++) {
				// The seventh column is Sunday, so a day landing at index 6, 13, 20 and so on is
				// tagged RED.
				if ((cells.size() + 1) % 7 == 0) {
					cells.add("" + String.valueOf(i) + "-RED-" + getMonthName(actualMonth) + "-"
							+ year);
				} else {
					cells.add("" + String.valueOf(i) + "-BLACK-" + getMonthName(actualMonth) + "-"
							+ year);
				}
			}

			// Pads the grid to six full weeks: 2 leading cells plus 31 days leaves 9 cells from
			// the next month.
			int nextMonthTotalDays = 42 - cells.size();

			for (int i = 0; i < nextMonthTotalDays; i++) {
				cells.add("" + (i + 1) + "-GREY-" + getMonthName(actualNextMonth) + "-"
						+ yearNextMonth);
			}
		}

		private void setBackgroundRes(View target, int resource) {
			target.setBackgroundResource(resource);
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public String getItem(int position) {
			return cells.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only newly inflated views get layout params, so gridHeight applies as each view is
			// first inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.date_grid_item, parent, false);

				convertView
						.setLayoutParams(-1 != gridHeight ? new AbsListView.LayoutParams(
										AbsListView.LayoutParams.MATCH_PARENT, gridHeight)
										: new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
										AbsListView.LayoutParams.WRAP_CONTENT));
			}

			dayText = (TextView) convertView.findViewById(R.id.textView);
			dayText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			dayLayout = (LinearLayout) convertView.findViewById(R.id.dateLayout);
			dayLayout.setOnClickListener(this);
			// Every bind resets the background to the selector before the today and selection
			// rules run, so a recycled cell does not keep an old highlight.
			setBackgroundRes(dayLayout, daySelectorResource);
			String[] day = cells.get(position).split("-");
			String dayStr = day[0];
			String month = day[2];
			String yearStr = day[3];
			dayText.setText(dayStr);
			dayText.setTag(dayStr + " " + month + " " + yearStr);
			dayLayout.setTag(dayStr + " " + month + " " + yearStr);
			// Enabled state is computed from the tag just set, so the tags must be in place before
			// this call.
			boolean isDateEnabled = applyDateEnabled(dayText, dayLayout);
			String selectedGridDate = "" + selectedDate.get(Calendar.DAY_OF_MONTH);
			String selectedGridMonth = monthNames[selectedDate.get(Calendar.MONTH)];
			String selectedGridYear = "" + selectedDate.get(Calendar.YEAR);

			// When the cell is in selectedDate's month, skipToEnabledDate may move selectedDate
			// forward to the next enabled day, and the selected strings are read again so that the
			// highlight follows the moved date.
			if (selectedGridYear.equalsIgnoreCase(yearStr)
					&& selectedGridMonth.equalsIgnoreCase(month)) {
				skipToEnabledDate();
				selectedGridDate = "" + selectedDate.get(Calendar.DAY_OF_MONTH);
				selectedGridMonth = monthNames[selectedDate.get(Calendar.MONTH)];
				selectedGridYear = "" + selectedDate.get(Calendar.YEAR);
			}

			String tdDate = "" + today.get(Calendar.DAY_OF_MONTH);
			String tdMonth = monthNames[today.get(Calendar.MONTH)];
			String tdYear = "" + today.get(Calendar.YEAR);

			// While selectionPending is set, only today's cell is marked. Either way, highlights
			// apply only to cells of currentMonth, so grey copies of a day from a neighbouring
			// month are never marked.
			if (selectionPending) {
				if (tdDate.equalsIgnoreCase(dayStr) && tdYear.equalsIgnoreCase(yearStr)
						&& tdMonth.equalsIgnoreCase(month)
						&& currentMonth == getMonthNumber(month)) {
					setBackgroundRes(dayLayout, todayBgResource);
					todayView = dayLayout;
				}
			} else {
				if (currentMonth == getMonthNumber(month)) {
					// A today that is also selected gets todaySelectedBg, today alone gets
					// todayBgResource, and another selected day gets selectedDayBgResource only if
					// it is enabled, yet it is still remembered as selectedView.
					if (selectedGridDate.equalsIgnoreCase(dayStr)
							&& selectedGridYear.equalsIgnoreCase(yearStr)
							&& selectedGridMonth.equalsIgnoreCase(month)
							&& tdDate.equalsIgnoreCase(dayStr) && tdYear.equalsIgnoreCase(yearStr)
							&& tdMonth.equalsIgnoreCase(month)) {
						setBackgroundRes(dayLayout, todaySelectedBg);
						todayView = dayLayout;
					} else if (tdDate.equalsIgnoreCase(dayStr) && tdYear.equalsIgnoreCase(yearStr)
							&& tdMonth.equalsIgnoreCase(month)) {
						setBackgroundRes(dayLayout, todayBgResource);
						todayView = dayLayout;
					} else if (selectedGridDate.equalsIgnoreCase(dayStr)
							&& selectedGridYear.equalsIgnoreCase(yearStr)
							&& selectedGridMonth.equalsIgnoreCase(month)) {
						if (isDateEnabled) {
							setBackgroundRes(dayLayout, selectedDayBgResource);
						}
						selectedView = dayLayout;
					}
				}
			}

			dayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, dayTextSize);

			// Color comes from the cell's tag; a disabled cell is then switched to light grey,
			// which overrides it.
			switch (day[1]) {
				case "GREY":
					dayText.setTextColor(Color.GRAY);
					break;
				case "RED":
					dayText.setTextColor(Color.RED);
					break;
				case "BLACK":
					dayText.setTextColor(dayTextColor);
					break;
			}

			if (!isDateEnabled) {
				dayText.setTextColor(Color.LTGRAY);
			}

			// With no event dates the event container is cleared, which keeps a recycled view from
			// showing a marker from another cell.
			if (selectedDates.size() == 0) {
				((LinearLayout) convertView.findViewById(R.id.eventContainer)).removeAllViews();
			} else {
				int dayNum = Integer.parseInt(dayStr);
				int monNum = getMonthNumber(month);
				int yearNum = Integer.parseInt(yearStr);

				// Each matching entry replaces the container's content, so if a date appears
				// twice, the last matching layout id is the one that shows.
				for (int i = 0; i < selectedDates.size(); i++) {
					Calendar date = selectedDates.get(i);
					int savedDay = date.get(Calendar.DAY_OF_MONTH);
					int savedMonth = date.get(Calendar.MONTH) + 1;
					int savedYear = date.get(Calendar.YEAR);
					int savedViewId = eventLayoutIds.get(i);

					if (savedDay == dayNum && savedMonth == monNum && savedYear == yearNum) {
						dayText.setPadding(paddingLeft, 0, paddingRight, 0);
						LayoutInflater inflater = (LayoutInflater) KimengCalendarView.this.context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View eventView = inflater.inflate(savedViewId, null);
						LinearLayout eventContainer = (LinearLayout) convertView
								.findViewById(R.id.eventContainer);
						eventContainer.removeAllViews();
						eventContainer.addView(eventView);
					}
				}
			}

			return convertView;
		}

		void onDayOfMonth(int dayOfMonth) {
		}

		void onDayOfWeek(int dayOfWeek) {
		}

		@Override
		public void onClick(View v) {
			// The tag was set in getView; a parse failure is logged and selectedDate is left
			// unchanged, but the rest of the method still runs.
			String date_month_year = (String) v.getTag();
			try {
				Date parsedDate = dateFormat.parse(date_month_year);
				selectedDate.setTime(parsedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int newMonth = selectedDate.get(Calendar.MONTH) + 1;
			int newYear = selectedDate.get(Calendar.YEAR);

			// The listener is called on every click, before the checks below decide whether the
			// grid reacts; the month is passed 1-based.
			dateListener.onDateSelected(calendarView, "" + selectedDate.get(Calendar.DAY_OF_MONTH), ""
					+ newMonth, "" + newYear, selectedDate);

			boolean process = true;

			// These four tests ignore clicks on a neighbour-month cell when that side is not
			// clickable. Across the year boundary the month comparison flips: with January shown
			// (currentMonth 1), a December cell of the prior year has newMonth 12 > 1 with a
			// smaller year, so it counts as a previous-month click.
			if (newMonth < currentMonth && newYear == currentYear && !prevDayClickable) {
				process = false;
			} else if (newMonth > currentMonth && newYear < currentYear && !prevDayClickable) {
				process = false;
			} else if (newMonth > currentMonth && newYear == currentYear && !nextDayClickable) {
				process = false;
			} else if (newMonth < currentMonth && newYear > currentYear && !nextDayClickable) {
				process = false;
			}

			if (process) {
				// Resets the previously selected cell, then restyles: today gets todaySelectedBg;
				// otherwise today is put back to todayBgResource, and the clicked cell gets the
				// selected background only when it is in the shown month.
				if (selectedView != v && selectedView != null) {
					setBackgroundRes(selectedView, daySelectorResource);
				}

				if (v == todayView) {
					setBackgroundRes(v, todaySelectedBg);
				} else {
					if (todayView != null) {
						setBackgroundRes(todayView, todayBgResource);
					}

					if (newMonth == currentMonth) {
						setBackgroundRes(v, selectedDayBgResource);
					}
				}

				selectedView = v;

				displayedMonth = newMonth;
				displayedYear = newYear;

				// A neighbour-month click pages the grid to that month, and the new adapter
				// highlights selectedDate there.
				if (newMonth != currentMonth) {
					selectionPending = false;
					showMonth(newMonth, newYear);
				}
			}
		}
	}

	public void setCalendarBorderColor(int backgroundColor) {
		borderLayout.setBackgroundColor(backgroundColor);
	}

	public void setCalendarBorderResource(int id) {
		borderLayout.setBackgroundResource(id);
	}

	public void setCalendarDateListener(CalendarDateListener dateListener) {
		this.dateListener = dateListener;
	}

	public void setCalendarDaySelector(int resource) {
		daySelectorResource = resource;
	}

	public void setCalendarDayTextColor(int color) {
		dayTextColor = color;
	}

	public void setCalendarDayTextSize(int textSize) {
		dayTextSize = textSize;
	}

	public void setCalendarGridHeight(int height) {
		gridHeight = height;
	}

	public void setCalendarHeaderBGResource(int resource) {
		headerLayout.setBackgroundResource(resource);
	}

	public void setCalendarMonthBGColor(int color) {
		monthLayout.setBackgroundColor(color);
	}

	public void setCalendarMonthYearGravity(int gravity) {
		monthYearText.setGravity(gravity);
	}

	public void setCalendarSelectedDayBGResource(int resource) {
		selectedDayBgResource = resource;
	}

	/**
	 * Keeps the caller's Calendar object, so later clicks rewrite it in place through setTime.
	 * Rebinding reruns the selection rules but does not change the shown month.
	 */
	public void setCalendarSelectionDate(Calendar date) {
		selectionPending = false;
		selectedDate = date;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The rule setters only store a flag; cells use it when they are next bound, for example after
	 * refresh.
	 */
	public void setCheckDatesToBeEnabledForAllMonths(boolean enabledMonthsChecked) {
		this.enabledMonthsChecked = enabledMonthsChecked;
	}

	public void setCheckHolidays(boolean holidaysChecked) {
		this.holidaysChecked = holidaysChecked;
	}

	public void setCheckManualFutureDates(boolean manualFutureChecked) {
		this.manualFutureChecked = manualFutureChecked;
	}

	public void setCheckPastDates(boolean pastDatesChecked) {
		this.pastDatesChecked = pastDatesChecked;
	}

	public void setCheckWeekEnds(boolean weekEndsChecked) {
		this.weekEndsChecked = weekEndsChecked;
	}

	public void setDatesToBeEnabledForAllMonths(List<String> datesToBeEnabledForAllMonths) {
		this.datesToBeEnabledForAllMonths = datesToBeEnabledForAllMonths;
	}

	public void setDaysHeaderTextColor(int color) {
		this.firstDayLabel.setTextColor(color);
		this.secondDayLabel.setTextColor(color);
		this.thirdDayLabel.setTextColor(color);
		this.fourthDayLabel.setTextColor(color);
		this.fifthDayLabel.setTextColor(color);
		this.sixthDayLabel.setTextColor(color);
		this.seventhDayLabel.setTextColor(color);
	}

	/**
	 * Enabled state is the cover view's visibility: setEnabled(false) shows it, setEnabled(true)
	 * hides it with GONE, and isEnabled reads it back.
	 */
	@Override
	public boolean isEnabled() {
		return View.VISIBLE != disabledOverlay.getVisibility();
	}

	@Override
	public void setEnabled(boolean enabled) {
		disabledOverlay.setVisibility(enabled ? View.GONE : View.VISIBLE);
	}

	public void setHolidaysList(List<Long> holidaysList) {
		this.holidaysList = holidaysList;
	}

	public void setIsNextMonthDayClickable(boolean isNextMonthDayClickable) {
		nextDayClickable = isNextMonthDayClickable;
	}

	/**
	 * Hiding the icon also removes its click listener; showing it attaches the listener again.
	 */
	public void setIsNextMonthIconVisible(boolean isVisible) {
		if (isVisible) {
			nextMonthIcon.setVisibility(View.VISIBLE);
			nextMonthIcon.setOnClickListener(nextClickListener);
		} else {
			nextMonthIcon.setVisibility(View.GONE);
			nextMonthIcon.setOnClickListener(null);
		}
	}

	public void setIsPrevMonthDayClickable(boolean isPrevMonthDayClickable) {
		prevDayClickable = isPrevMonthDayClickable;
	}

	public void setIsPrevMonthIconVisible(boolean isVisible) {
		if (isVisible) {
			prevMonthIcon.setVisibility(View.VISIBLE);
			prevMonthIcon.setOnClickListener(prevClickListener);
		} else {
			prevMonthIcon.setVisibility(View.GONE);
			prevMonthIcon.setOnClickListener(null);
		}
	}

	public void setManualFutureDate(Calendar manualFutureDate) {
		this.manualFutureDate = manualFutureDate;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public void setToday(Calendar todayDate) {
		today = todayDate;
	}

	public void setTodayBG(int resource) {
		todayBgResource = resource;
	}

	public void setTodaySelectedBG(int resource) {
		todaySelectedBg = resource;
	}

	/**
	 * displayedMonth is 1-based; stepping back from 1 wraps to 12 of the year before.
	 */
	View.OnClickListener prevClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (displayedMonth <= 1) {
				displayedMonth = 12;
				displayedYear = displayedYear - 1;
			} else {
				displayedMonth = displayedMonth - 1;
			}
			selectionPending = false;
			showMonth(displayedMonth, displayedYear);
		}
	};

	/**
	 * Stepping forward past 12 wraps to 1 of the next year.
	 */
	View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (displayedMonth > 11) {
				displayedMonth = 1;
				displayedYear = displayedYear + 1;
			} else {
				displayedMonth = displayedMonth + 1;
			}
			selectionPending = false;
			showMonth(displayedMonth, displayedYear);
		}
	};

	/**
	 * Takes a 1-based month. The new DayAdapter reads month and year from displayCalendar and
	 * resets currentMonth and currentYear, while selectedDate is left as it is.
	 */
	public void showMonth(int month, int year) {
		selectionPending = false;
		displayedMonth = month;
		displayedYear = year;
		displayCalendar.set(year, month - 1, 1);
		monthYearText.setText(DateFormat.format("MMMM yyyy", displayCalendar.getTime()));
		adapter = new DayAdapter(context, displayCalendar);
		adapter.notifyDataSetChanged();
		gridView.setAdapter(adapter);
	}

	/**
	 * Before rebinding, moves selectedDate past disabled days; it does nothing until an adapter
	 * exists, though init always builds one.
	 */
	public void refresh() {
		if (adapter != null) {
			skipToEnabledDate();
			adapter.notifyDataSetChanged();
			gridView.setAdapter(adapter);
		}
	}

	public Calendar getSelectedDate() {
		return selectedDate;
	}

	/**
	 * The cells last marked as selected and as today; onClick uses them to restore their
	 * backgrounds when another cell is chosen.
	 */
	private View selectedView = null;
	private View todayView = null;
}
