package com.obneno.ring.fragment;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obneno.ring.R;
import com.obneno.ring.activity.AddAlarmActivity;
import com.obneno.ring.model.AlarmModel;
import com.obneno.ring.receiver.AlarmClockReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The alarm list: each alarm's time, name, repeat days and on/off. tv_right adds an alarm and a
 * tap on a row edits it, both in AddAlarmActivity. The list is read again each time the page
 * comes back (after AddAlarmActivity saved) and when a one-shot alarm has fired.
 */
public class AlarmFragment extends BaseFragment {
    // Indexed by the day numbers of repeat_time, 0 = Sunday.
    private static final int[] DAYS = {R.string.sun, R.string.mon, R.string.tus, R.string.wed,
            R.string.thu, R.string.fri, R.string.sat};

    private final List<AlarmModel> alarms = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static Fragment newInstance() {
        return new AlarmFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_alarm;
    }

    @Override
    protected void init() {
        View view = getView();
        view.findViewById(R.id.ll_back).setOnClickListener(v -> popFragment());
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.alarms);
        TextView add = view.findViewById(R.id.tv_right);
        add.setText(R.string.alarm_add);
        add.setOnClickListener(v -> AddAlarmActivity.start(getContext(), null));
        ListView list = view.findViewById(R.id.lv_alarms);
        adapter = new ArrayAdapter<>(getContext(), R.layout.item_alarm);
        list.setAdapter(adapter);
        // position indexes alarms because showAlarms adds the rows in the list's order.
        list.setOnItemClickListener((parent, item, position, id) ->
                AddAlarmActivity.start(getContext(), alarms.get(position)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events arrive only while the page shows; one posted while paused is covered by the
        // showAlarms call below.
        EventBus.getDefault().register(this);
        showAlarms();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * AlarmClockReceiver posts ALARM_SINGLE after it switched a one-shot alarm off.
     */
    @Subscribe
    public void onEvent(String event) {
        if (AlarmClockReceiver.ALARM_SINGLE.equals(event)) {
            showAlarms();
        }
    }

    private void showAlarms() {
        // List and adapter are rebuilt together, so row positions keep matching alarms.
        alarms.clear();
        alarms.addAll(DataSupport.findAll(AlarmModel.class));
        adapter.clear();
        for (AlarmModel alarm : alarms) {
            String days = getString(R.string.alarm_once);
            // An empty repeat_time is a one-shot alarm; "1;3;5" shows the strings for Monday,
            // Wednesday and Friday.
            if (!alarm.getRepeat_time().isEmpty()) {
                days = "";
                for (String day : alarm.getRepeat_time().split(";")) {
                    days += getString(DAYS[Integer.parseInt(day)]) + " ";
                }
            }
            // Any status other than "open" is off, e.g. a fired one-shot alarm.
            int state = "open".equals(alarm.getStatus()) ? R.string.alarm_on : R.string.alarm_off;
            // Hour and minute are stored as strings, so "7" and "5" show as 07:05. Locale.US keeps
            // the digits ASCII.
            adapter.add(String.format(Locale.US, "%02d:%02d  %s\n%s  %s", Integer.parseInt(alarm.getHour()),
                    Integer.parseInt(alarm.getMinutes()), alarm.getName(), days.trim(), getString(state)));
        }
    }
}
