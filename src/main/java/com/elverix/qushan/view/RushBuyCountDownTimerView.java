/*
 * A countdown display of seven TextViews: the day count plus tens and units digits for hours,
 * minutes and seconds. setTime writes the starting digits. start schedules a Timer whose
 * background task posts a message to itemHandler once per second. The handler runs countDown on
 * its own thread, so the views are changed there rather than on the timer thread. The text in the
 * TextViews is itself the running state: countDown parses and rewrites it, while the int fields
 * only keep what setTime last computed. setHandler must be called before the countdown can reach
 * its end.
 */
package com.elverix.qushan.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.qushan.R;

import java.util.Timer;
import java.util.TimerTask;

public class RushBuyCountDownTimerView extends LinearLayout {
	private Handler UIHandler;
	
	private TextView tv_day_decade;
	private TextView tv_hour_decade;
	private TextView tv_hour_unit;
	private TextView tv_min_decade;
	private TextView tv_min_unit;
	private TextView tv_sec_decade;
	private TextView tv_sec_unit;
	
	private int day_decade;
	private int hour_decade;
	private int hour_unit;
	private int min_decade;
	private int min_unit;
	private int sec_decade;
	private int sec_unit;

	private Timer timer;

	/**
	 * Created during field initialization, so it is bound to the looper of the thread that
	 * constructs the view.
	 */
	private Handler itemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			countDown();
		}
	};

	private Context context;

	public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_countdowntimer, this);

		tv_day_decade= (TextView) view.findViewById(R.id.tv_day_decade);
		tv_hour_decade = (TextView) view.findViewById(R.id.tv_hour_decade);
		tv_hour_unit = (TextView) view.findViewById(R.id.tv_hour_unit);
		tv_min_decade = (TextView) view.findViewById(R.id.tv_min_decade);
		tv_min_unit = (TextView) view.findViewById(R.id.tv_min_unit);
		tv_sec_decade = (TextView) view.findViewById(R.id.tv_sec_decade);
		tv_sec_unit = (TextView) view.findViewById(R.id.tv_sec_unit);
	}
	
	public void setHandler(Handler UIHandler){
		this.UIHandler = UIHandler;
	}

	public void start() {
		// Makes a second start a no-op while running; a second Timer would tick twice per second.
		if (timer == null) {
			timer = new Timer();
			TimerTask timeTask = new TimerTask() {
				@Override
				public void run() {
					itemHandler.sendEmptyMessage(0);
				}
			};
			// With zero delay the first tick runs at once, so after setTime(0, 0, 0, 5) the
			// display shows 4 as soon as start is called.
			timer.schedule(timeTask, 0, 1000); // 立即执行，周期1s
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			// Cleared because a cancelled Timer cannot be scheduled again; start then builds a new
			// one.
			timer = null;
		}
	}

	/**
	 * @param hour
	 *            setTime时分秒必须小于60，否则抛出异常
	 * @param min
	 * @param sec
	 */
	public void setTime(int day,int hour, int min, int sec) {
		// Hour, minute and second must each be 0..59 or a RuntimeException is thrown and nothing
		// changes.
		if (hour >= 60 || min >= 60 || sec >= 60 || hour <0 || min < 0 || sec < 0) {
			throw new RuntimeException("Time format is error,please check out your code");
		} else {
			this.day_decade = day;
			// Splits by integer division, e.g. hour 23 gives tens 2 and units 3, and min 47 gives
			// 4 and 7.
			hour_decade = hour / 10;
			hour_unit = hour - hour_decade * 10;
			min_decade = min / 10;
			min_unit = min - min_decade * 10;
			sec_decade = sec / 10;
			sec_unit = sec - sec_decade * 10;
			
			// The day is shown as a whole number, not split into digits.
			tv_day_decade.setText(day+"");
			tv_hour_decade.setText(hour_decade + "");
			tv_hour_unit.setText(hour_unit + "");
			tv_min_decade.setText(min_decade + "");
			tv_min_unit.setText(min_unit + "");
			tv_sec_decade.setText(sec_decade + "");
			tv_sec_unit.setText(sec_unit + "");
			
		}
	}

	/**
	 * Subtracts one second with borrows. Each helper decrements one field and returns true only
	 * when it wrapped, which passes the borrow to the next field. For example, 1 00:00:00 becomes
	 * 0 23:59:59. UIHandler must be set before the day would drop below zero. At that point the
	 * digits go back to 0 00:00:00, UIHandler gets what=1 and the timer stops.
	 */
	private void countDown() {
		if (isCarry4Unit(tv_sec_unit)) {
			if (isCarry4Decade(tv_sec_decade)) {
				if (isCarry4Unit(tv_min_unit)) {
					if (isCarry4Decade(tv_min_decade)) {
						if (isCarryUnitHour(tv_hour_unit)) {
							if (isCarryDecadeHour(tv_hour_decade)) {
								if (isCarryDay(tv_day_decade)) {
									setTime(0, 0, 0, 0);
									// obtainMessage ties what=1 to UIHandler, so sendToTarget
									// delivers it on that handler's thread.
									UIHandler.obtainMessage(1).sendToTarget();
									stop();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Borrowing a day resets the hours to 23; the minutes and seconds have already wrapped to 59.
	 * At day 0 it writes "0" and returns true, which ends the countdown.
	 */
	private boolean isCarryDay(TextView tv) {
		// Needs the TextView to hold a decimal integer; any other text throws
		// NumberFormatException.
		int time = Integer.valueOf(tv.getText().toString());
		time--;
		if (time < 0) {
			tv.setText("0");
			return true;
		} else {
			tv.setText(time + "");
			tv_hour_decade.setText("2");
			tv_hour_unit.setText("3");
			return false;
		}
	}
	
	/**
	 * The 2 written on a wrap is always replaced by isCarryDay right after, either with 23 or with
	 * setTime's zeros.
	 */
	private boolean isCarryDecadeHour(TextView tv){
		int time = Integer.valueOf(tv.getText().toString());
		time--;
		if (time < 0) {
			time = 2;
			tv.setText(time + "");
			return true;
		} else {
			tv.setText(time + "");
			return false;
		}
	}

	/**
	 * A wrap to 9 stays visible when the tens do not wrap, e.g. 10 hours becomes 09.
	 */
	private boolean isCarryUnitHour(TextView tv) {
		int time = Integer.valueOf(tv.getText().toString());
		time--;
		if (time < 0) {
			time = 9;
			tv.setText(time + "");
			return true;
		} else {
			tv.setText(time + "");
			return false;
		}
	}
	
	/**
	 * Used for minute and second tens; wrapping to 5 together with the units' 9 turns 00 into 59.
	 */
	private boolean isCarry4Decade(TextView tv) {
		int time = Integer.valueOf(tv.getText().toString());
		time--;
		if (time < 0) {
			time = 5;
			tv.setText(time + "");
			return true;
		} else {
			tv.setText(time + "");
			return false;
		}
	}

	private boolean isCarry4Unit(TextView tv) {
		int time = Integer.valueOf(tv.getText().toString());
		time--;
		if (time < 0) {
			time = 9;
			tv.setText(time + "");
			return true;
		} else {
			tv.setText(time + "");
			return false;
		}
	}

}
