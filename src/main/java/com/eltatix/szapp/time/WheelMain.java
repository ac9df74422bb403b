package com.eltatix.szapp.time;

import android.view.View;

import com.eltatix.szapp.R;

/**
 * The do-not-disturb period picker: two wheels in the timepicker layout, the start hour and the
 * end hour (0 to 23, running round). getTime gives the period as SettingActivity shows it,
 * "start:00-end:00".
 */
public class WheelMain {

    /** Screen height in pixels, set by the caller; the wheel text is sized from it. */
    public int screenheight;

    private final WheelView wheelStart;
    private final WheelView wheelEnd;
    private int startTime;
    private int endTime;

    public WheelMain(View view) {
        wheelStart = (WheelView) view.findViewById(R.id.wheel_start_hour);
        wheelEnd = (WheelView) view.findViewById(R.id.wheel_end_hour);
    }

    /** Shows the wheels at the hours start and end. */
    public void initDateTimePicker(int start, int end) {
        setUp(wheelStart, start);
        setUp(wheelEnd, end);
        startTime = wheelStart.getCurrentItem();
        endTime = wheelEnd.getCurrentItem();
        wheelStart.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                startTime = newValue;
            }
        });
        wheelEnd.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                endTime = newValue;
            }
        });
    }

    private void setUp(WheelView wheel, int hour) {
        wheel.setAdapter(new HourAdapter());
        wheel.setCyclic(true);
        wheel.setLabel(":00");
        if (screenheight > 0) {
            wheel.setTextSize(screenheight / 100 * 3);
        }
        wheel.setCurrentItem(hour);
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getTime() {
        return startTime + ":00-" + endTime + ":00";
    }

    /** The hours 0 to 23. */
    private static class HourAdapter implements WheelAdapter {

        @Override
        public int getItemsCount() {
            return 24;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(index);
        }

        @Override
        public int getMaximumLength() {
            return 2;
        }
    }
}
