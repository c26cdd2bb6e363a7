/*
 * A tab page for day-by-day records: a calendar plus, for the selected day, switches for period
 * begin, period end and make-love, a five-level flow picker, and entries for symptoms and a note.
 * mRecord is a working copy of the selected day's Record, taken from DataController with
 * copyRecord. Every edit follows the same steps: change mRecord, saveRecord, reload the visible
 * month with updateMonthRecords, copy the record again, then redraw the affected views. The
 * calendar draws its icons and bars from mDc.getMonthRecords() keyed by depoch, so the month must
 * be reloaded before cav.update. Symptoms and notes are edited in other activities, and their
 * results return through onActivityResult.
 */
package com.velsadex.moonbook;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.calendarview.SCalendarViewBase;

public class PageRecord extends STabFragmentBase {
	private static final String TAG = "PageRecord";
	private static final boolean DEBUG = false;

	/**
	 * Stays null until update or onSelected first copies a record, so the click and switch
	 * handlers assume one of those has already run.
	 */
	private Record mRecord;
	/**
	 * Start of the month the calendar is showing; set by onMonthChanged and passed to every
	 * updateMonthRecords call.
	 */
	private int mMonthBeginDepoch;
	private DataController mDc;

	/**
	 * Entry i stands for flow quantity i + 1.
	 */
	private static final int[] PERIOD_QUANTITY_IDRES = {
			R.id.sib_record_period_quantity1,
			R.id.sib_record_period_quantity2,
			R.id.sib_record_period_quantity3,
			R.id.sib_record_period_quantity4,
			R.id.sib_record_period_quantity5
	};

	/**
	 * Depoch last drawn as today; update compares against it to redraw the calendar after the date
	 * rolls over.
	 */
	private int mToday;

	@Override
	protected int getLayoutRes() {
		return R.layout.page_record;
	}

	@Override
	protected void init() {
		log("init");
		final MainActivity host = (MainActivity) getHost();
		if (host == null) return;

		mDc = DataController.getInstance(host);

		for (int i=0; i<PERIOD_QUANTITY_IDRES.length; i++) {
			// Captured per iteration, so the first icon sets quantity 1 and the fifth sets 5.
			final int quantity = i + 1;
			findViewById(PERIOD_QUANTITY_IDRES[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setPeriodQuantity(quantity);
				}
			});
		}

		findViewById(R.id.lay_record_symptom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SymptomActivity.startActivityForResult(host, mRecord.depoch);
			}
		});

		findViewById(R.id.lay_record_note).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 10020 must match the check in onActivityResult. The current note
				// and DataController.NOTE_MAX_LENGTH are passed as the starting text and the
				// length limit.
				STextInputActivity.startActivityForResult(host, 10020, getString(R.string.note),
						mRecord.note, getString(R.string.note_hint),
						DataController.NOTE_MAX_LENGTH);
			}
		});

		final CalendarView cav = findViewById(R.id.cav_record_calendar);
		cav.setDisplayEventHandler(new CalendarView.DisplayEventHandler() {
			@Override
			public int getLeftIcon(int depoch, int row, int col) {
				Record r = mDc.getMonthRecords().get(depoch);
				// A left icon appears when the day has a record whose symptom or note is
				// non-empty; 0 is returned when there is none.
				if ((r != null) && (!(r.symptom.isEmpty() && r.note.isEmpty()))) {
					return R.drawable.img_edit_s;
				}
				return 0;
			}

			@Override
			public int getRightIcon(int depoch, int row, int col) {
				Record r = mDc.getMonthRecords().get(depoch);
				if ((r != null) && r.isMLDay) {
					return R.drawable.img_love_s;
				}
				return 0;
			}

			@Override
			public int getBarBg(int depoch, int row, int col) {
				Record r = mDc.getMonthRecords().get(depoch);
				if (r != null) {
					return r.getBarBg();
				}
				return 0;
			}
		});
		cav.setEventHandler(new SCalendarViewBase.EventHandler() {
			@Override
			public void onMonthChanged(int depochBegin) {
				// Stored so later saves reload this same month, and the cache is refreshed for the
				// newly shown month.
				mMonthBeginDepoch = depochBegin;
				mDc.updateMonthRecords(mMonthBeginDepoch);
			}

			@Override
			public boolean onSelected(int depoch, int row, int column) {
				log("onSelected " + depoch + ", " + row + ", " + column);
				// Selecting a day replaces the working copy and redraws the calendar and all day
				// rows.
				mRecord = mDc.copyRecord(depoch, mRecord);
				updateDayItems();
				return false;
			}

			@Override
			public void onBlankClicked(int depoch, int row, int column) {
			}

			@Override
			public void onScrollStatusChanged(boolean scrolling) {
			}
		});
		cav.init(host, this);

		((SImageSwitcher)findViewById(R.id.sis_record_period_begin)).setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
			@Override
			public void sideChanged(boolean isOnSideA) {
				// Side B means on. DataController is told about the begin change before the record
				// is saved. The record is then copied again so the rows are drawn from the stored
				// values rather than the local edit; updatePeriod and updateQuantity read its
				// status.
				mRecord.setPeriodBegin(!isOnSideA);
				mDc.checkInPeriodBegin(mRecord.depoch, !isOnSideA);
				mDc.saveRecord(mRecord);
				mDc.updateMonthRecords(mMonthBeginDepoch);
				mRecord = mDc.copyRecord(mRecord.depoch, mRecord);
				updatePeriod();
				updateQuantity();
				updateCalendar();
			}
		});

		((SImageSwitcher)findViewById(R.id.sis_record_period_end)).setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
			@Override
			public void sideChanged(boolean isOnSideA) {
				mRecord.setPeriodEnd(!isOnSideA);
				mDc.checkInPeriodEnd(mRecord.depoch, !isOnSideA);
				mDc.saveRecord(mRecord);
				mDc.updateMonthRecords(mMonthBeginDepoch);
				mRecord = mDc.copyRecord(mRecord.depoch, mRecord);
				updatePeriod();
				updateQuantity();
				updateCalendar();
			}
		});

		((SImageSwitcher)findViewById(R.id.sis_record_make_love)).setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
			@Override
			public void sideChanged(boolean isOnSideA) {
				// The make-love flag only affects the calendar's right icon, so the period rows
				// are not redrawn.
				mRecord.isMLDay = !isOnSideA;
				mDc.saveRecord(mRecord);
				mDc.updateMonthRecords(mMonthBeginDepoch);
				mRecord = mDc.copyRecord(mRecord.depoch, mRecord);
				updateCalendar();
			}
		});
	}

	@Override
	public void update() {
		log("update");
		log("mMonthBeginDepoch " + mMonthBeginDepoch);
		final CalendarView cav = findViewById(R.id.cav_record_calendar);
		// The visible month's records are reloaded on every update, before anything is redrawn.
		mDc.updateMonthRecords(mMonthBeginDepoch);

		// getDepoch(0) gives today's depoch. The calendar is redrawn only when this differs from
		// mToday.
		int depoch = SDateTime.getDepoch(0);
		if (depoch != mToday) {
			mToday = depoch;
			cav.update();
		}

		// On the first update the working copy defaults to today.
		if (mRecord == null) {
			mRecord = mDc.copyRecord(SDateTime.getDepoch(0), mRecord);
		}
		final MainActivity host = (MainActivity) getHost();
		if (host != null) {
			// A non-negative target depoch is a one-shot request, cleared first. The page then
			// jumps to today and selects today; the target value itself is not used.
			if (host.getTargetDepoch() >= 0) {
				host.clrTargetDepoch();
				cav.returnToday();
				cav.select(SDateTime.getDepoch(0));
			}
			// A negative month begin means nothing is selected yet, so mRecord's day is selected.
			if (cav.getSelectedMonthBegin() < 0) {
				cav.select(mRecord.depoch);
			}
		}
	}

	@Override
	public void onTopBtnClick() {
		final CalendarView cav = findViewById(R.id.cav_record_calendar);
		cav.returnToday();
		cav.select(SDateTime.getDepoch(0));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		log("requestCode " + requestCode);
		// The symptom activity stores its own result, so on result code 1 this only reloads and
		// re-copies the record; nothing is saved here.
		if ((requestCode == MainActivity.REQUEST_CODE_SYMPTOM) && (resultCode == 1)) {
			mDc.updateMonthRecords(mMonthBeginDepoch);
			mRecord = mDc.copyRecord(mRecord.depoch, mRecord);
			updateSymptom();
			updateCalendar();
		}
		if ((requestCode == 10020) && (resultCode == 1) && (data != null)) {
			// The note comes back as text and is saved here, unlike the symptom path.
			mRecord.note = data.getStringExtra("EXTRA_TEXT_INPUT_RESULT");
			mDc.saveRecord(mRecord);
			mDc.updateMonthRecords(mMonthBeginDepoch);
			mRecord = mDc.copyRecord(mRecord.depoch, mRecord);
			updateNote();
			updateCalendar();
		}
	}

	private void updateDayItems() {
		updateCalendar();
		((TextView)findViewById(R.id.tv_record_date)).setText(mRecord.getDateString());
		updatePeriod();
		updateQuantity();
		SImageSwitcher siMakeLove = findViewById(R.id.sis_record_make_love);
		if (mRecord.isMLDay) {
			siMakeLove.setToSideB();
		} else {
			siMakeLove.setToSideA();
		}
		updateSymptom();
		updateNote();
	}

	private void updatePeriod() {
		SImageSwitcher siBegin = findViewById(R.id.sis_record_period_begin);
		if (mRecord.isPeriodBegin()) {
			// Side B shows the begin flag as set.
			siBegin.setToSideB();
		} else {
			siBegin.setToSideA();
		}
		View layBegin = findViewById(R.id.lay_record_period_begin);
		View layBeginLine = findViewById(R.id.lay_record_period_begin_line);
		// Period and extended days swap the begin row for the end row, so exactly one of the two
		// rows is visible.
		if ((mRecord.status == Record.STATE_PERIOD) || (mRecord.status == Record.STATE_EXTENDED)) {
			layBegin.setVisibility(View.GONE);
			layBeginLine.setVisibility(View.GONE);
		} else {
			layBegin.setVisibility(View.VISIBLE);
			layBeginLine.setVisibility(View.VISIBLE);
		}

		SImageSwitcher siEnd = findViewById(R.id.sis_record_period_end);
		if (mRecord.isPeriodEnd()) {
			siEnd.setToSideB();
		} else {
			siEnd.setToSideA();
		}
		View layEnd = findViewById(R.id.lay_record_period_end);
		View layEndLine = findViewById(R.id.lay_record_period_end_line);
		if ((mRecord.status == Record.STATE_PERIOD) || (mRecord.status == Record.STATE_EXTENDED)) {
			layEnd.setVisibility(View.VISIBLE);
			layEndLine.setVisibility(View.VISIBLE);
		} else {
			layEnd.setVisibility(View.GONE);
			layEndLine.setVisibility(View.GONE);
		}
	}

	private void updateQuantity() {
		View layQuantity = findViewById(R.id.lay_record_period_quantity);
		View layQuantityLine = findViewById(R.id.lay_record_period_quantity_line);

		// Flow rows show on a period-begin day or on period and extended days. Otherwise the icons
		// are left untouched.
		if (mRecord.isPeriodBegin() || (mRecord.status == Record.STATE_PERIOD)
				|| (mRecord.status == Record.STATE_EXTENDED)) {
			layQuantity.setVisibility(View.VISIBLE);
			layQuantityLine.setVisibility(View.VISIBLE);
		} else {
			layQuantity.setVisibility(View.GONE);
			layQuantityLine.setVisibility(View.GONE);
			return;
		}

		int showNum = 0;
		if (mRecord.quantity <= 0) {
			// Quantity 0 or less lights 5 / 2 + 1 = 3 icons, and values above 5 are clamped, so
			// quantity 7 lights all five.
			showNum = PERIOD_QUANTITY_IDRES.length / 2 + 1;
		} else if (mRecord.quantity > PERIOD_QUANTITY_IDRES.length) {
			showNum = PERIOD_QUANTITY_IDRES.length;
		} else {
			showNum = mRecord.quantity;
		}

		for (int i=0; i<PERIOD_QUANTITY_IDRES.length; i++) {
			final ImageView iv = findViewById(PERIOD_QUANTITY_IDRES[i]);
			// Icons before showNum are drawn filled and the rest empty.
			if (i < showNum) {
				iv.setImageResource(R.drawable.img_flow_s);
			} else {
				iv.setImageResource(R.drawable.img_flow_d);
			}
		}
	}

	private void updateSymptom() {
		final MainActivity host = (MainActivity) getHost();
		if (host != null) {
			((TextView)findViewById(R.id.tv_record_symptom)).setText(mRecord.symptom.getText(host));
			// Setting the symptom text also redraws the calendar.
			updateCalendar();
		}
	}

	private void updateNote() {
		final MainActivity host = (MainActivity) getHost();
		if (host != null) {
			TextView tvNote = findViewById(R.id.tv_record_note);
			String noteString = mRecord.note;
			int color;
			// An empty note shows the hint in the sub-text color. The note must be non-null, since
			// isEmpty is called on it.
			if (noteString.isEmpty()) {
				color = ContextCompat.getColor(host, R.color.colorSubText);
				noteString = getString(R.string.note_hint);
			} else {
				color = ContextCompat.getColor(host, R.color.colorPrimaryText);
			}
			tvNote.setTextColor(color);
			tvNote.setText(noteString);
		}
	}

	private void updateCalendar() {
		final CalendarView cav = findViewById(R.id.cav_record_calendar);
		cav.update();
	}

	/**
	 * Only the flow rows are redrawn; the calendar is not updated here.
	 */
	private void setPeriodQuantity(int quantity) {
		mRecord.quantity = quantity;
		mDc.saveRecord(mRecord);
		mDc.updateMonthRecords(mMonthBeginDepoch);
		mRecord = mDc.copyRecord(mRecord.depoch, mRecord);
		updateQuantity();
	}

	/**
	 * Empty body, so log calls here have no effect.
	 */
	private static void log(String str) {
	}
}
