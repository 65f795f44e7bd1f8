package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradetro.school.app.R;
import com.dradetro.school.app.xml.model.CalendarModel;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Month grid of the school calendar (in view_calendar, above the entry list): a row of week
 * names, Sunday first, over six weeks of days. Holidays get a coloured cell, events a dot.
 * It starts on the current month; CalendarView steps it with clickLeftMonth/clickRightMonth and
 * then hands it the shown month's entries. An entry marks the day of month its content holds;
 * an entry whose content is not a day number marks nothing.
 */
public class CalendarCell extends View {
	private Calendar month;
	private Set<Integer> eventDays = new HashSet<Integer>();
	private Set<Integer> holidayDays = new HashSet<Integer>();
	private String[] weekNames;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarCell(Context context) {
		super(context);
		initView();
	}

	public CalendarCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		weekNames = new DateFormatSymbols(getResources().getConfiguration().locale).getShortWeekdays();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void clickLeftMonth() {
		stepMonth(-1);
	}

	public void clickRightMonth() {
		stepMonth(1);
	}

	/** The marks belong to the month left, so they go with it. */
	private void stepMonth(int step) {
		month.add(Calendar.MONTH, step);
		eventDays.clear();
		holidayDays.clear();
		invalidate();
	}

	public void setEventAndHoliday(List<CalendarModel> events, List<CalendarModel> holidays) {
		eventDays = toDays(events);
		holidayDays = toDays(holidays);
		invalidate();
	}

	private Set<Integer> toDays(List<CalendarModel> models) {
		Set<Integer> days = new HashSet<Integer>();
		for (CalendarModel model : models) {
			try {
				days.add(Integer.parseInt(model.getContent().trim()));
			} catch (NumberFormatException e) {
				// a text entry: listed by CalendarView, no day to mark
			}
		}
		return days;
	}

	/** Square day cells; the week-name row is half a cell high. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width / 7 * 6 + width / 14, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Resources res = getResources();
		float cellW = getWidth() / 7f;
		float weekH = cellW / 2;
		float cellH = (getHeight() - weekH) / 6;

		paint.setColor(res.getColor(R.color.Calendar_WeekBgColor));
		canvas.drawRect(0, 0, getWidth(), weekH, paint);
		paint.setColor(res.getColor(R.color.Calendar_WeekFontColor));
		paint.setTextSize(weekH / 2);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(weekNames[Calendar.SUNDAY + i], cellW * i + cellW / 2, weekH * 3 / 4, paint);
		}

		// day 1 sits in the column of its weekday
		int first = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		paint.setTextSize(cellH / 3);
		for (int day = 1; day <= days; day++) {
			float left = cellW * ((first + day - 1) % 7);
			float top = weekH + cellH * ((first + day - 1) / 7);
			paint.setColor(res.getColor(holidayDays.contains(day) ? R.color.isHoliday_BgColor : R.color.Calendar_DayBgColor));
			canvas.drawRect(left + 1, top + 1, left + cellW - 1, top + cellH - 1, paint);
			paint.setColor(res.getColor(R.color.isPresentMonth_FontColor));
			canvas.drawText(String.valueOf(day), left + cellW / 2, top + cellH / 2, paint);
			if (eventDays.contains(day)) {
				paint.setColor(res.getColor(R.color.commonReminder));
				canvas.drawCircle(left + cellW / 2, top + cellH * 3 / 4, cellH / 10, paint);
			}
		}
	}
}
