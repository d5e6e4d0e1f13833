package it.ixdavia.doghealth.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import it.ixdavia.doghealth.utils.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * A date field that is never typed into: a tap opens a date picker, and for event dates then a
 * time picker. With soloData the date has no time of day and is kept at 00:00, so two picks of
 * the same day compare equal. An empty field has a null date.
 */
public class DateEditText extends EditText {

    private static final String TAG_PICKER = "DateEditText";
    private static final String STATO_SUPER = "super";
    private static final String STATO_DATA = "data";

    private FragmentManager fragmentManager;
    private Date date = null;
    private boolean soloData = true;

    public DateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // No keyboard and no cursor: the value only comes from the pickers.
        setFocusable(false);
        setCursorVisible(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostraPicker(false);
            }
        });
    }

    /**
     * fm shows the pickers. start is the first value, null for an empty field. soloData is true
     * for dates without a time of day (birth, registration, reading) and false for event dates,
     * which also ask for the time.
     */
    public void init(FragmentManager fm, Date start, boolean soloData) {
        this.fragmentManager = fm;
        this.soloData = soloData;
        setDate(start);
    }

    /**
     * null clears the field. With soloData the time of day is dropped.
     */
    public void setDate(Date d) {
        if (d == null) {
            date = null;
            setText("");
            return;
        }

        if (soloData) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            date = cal.getTime();
            setText(Utils.getDateStringFromDate(date, getContext()));
        } else {
            date = d;
            setText(Utils.getDateHoursStringFromDate(date, getContext()));
        }
    }

    /**
     * null while the field is empty.
     */
    public Date getDate() {
        return date;
    }

    /**
     * The date held survives a recreation: restored after the screen's onCreate, it replaces the
     * start value that init set again.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle stato = new Bundle();
        stato.putParcelable(STATO_SUPER, super.onSaveInstanceState());
        stato.putSerializable(STATO_DATA, date);
        return stato;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle stato = (Bundle) state;
        super.onRestoreInstanceState(stato.getParcelable(STATO_SUPER));
        setDate((Date) stato.getSerializable(STATO_DATA));
    }

    private void mostraPicker(boolean ora) {
        if (fragmentManager == null) {
            return;
        }
        PickerDialogFragment picker = new PickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(PickerDialogFragment.ARG_ID_CAMPO, getId());
        args.putBoolean(PickerDialogFragment.ARG_ORA, ora);
        picker.setArguments(args);
        picker.show(fragmentManager, TAG_PICKER);
    }

    /**
     * The day keeps the time already held (now's, for an empty field). For event dates the time
     * picker follows; cancelling it keeps that time.
     */
    private void dataScelta(int anno, int mese, int giorno) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        cal.set(anno, mese, giorno);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        setDate(cal.getTime());

        if (!soloData) {
            mostraPicker(true);
        }
    }

    private void oraScelta(int ora, int minuti) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        cal.set(Calendar.HOUR_OF_DAY, ora);
        cal.set(Calendar.MINUTE, minuti);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        setDate(cal.getTime());
    }

    /**
     * Shows the date or the time picker of one DateEditText, found in the activity by its id so
     * that the dialog still reaches its field after the activity is recreated.
     */
    public static class PickerDialogFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

        static final String ARG_ID_CAMPO = "id_campo";
        static final String ARG_ORA = "ora";

        private DateEditText getCampo() {
            View v = getActivity().findViewById(getArguments().getInt(ARG_ID_CAMPO));
            return v instanceof DateEditText ? (DateEditText) v : null;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The pickers open on the field's value, or on now for an empty field.
            Calendar cal = Calendar.getInstance();
            DateEditText campo = getCampo();
            if (campo != null && campo.getDate() != null) {
                cal.setTime(campo.getDate());
            }

            if (getArguments().getBoolean(ARG_ORA)) {
                return new TimePickerDialog(getActivity(), this, cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
            }
            return new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            DateEditText campo = getCampo();
            if (campo != null) {
                campo.dataScelta(year, month, dayOfMonth);
            }
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            DateEditText campo = getCampo();
            if (campo != null) {
                campo.oraScelta(hourOfDay, minute);
            }
        }
    }
}
