package pw.brimelin.gdp.utils;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
    EditText editText;

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public DatePickerFragment()
    {
        super();
    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(EditText editText)
    {
        this.editText = editText;
        Bundle arguments = new Bundle();
        arguments.putInt("editText", editText.getId());
        setArguments(arguments);
    }

    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // A fragment that the system rebuilds, as on rotation, finds its field again by the id it kept.
        editText = getActivity().findViewById(getArguments().getInt("editText"));
        editText.setText(String.format("%1$02d", day) + "/" + String.format("%1$02d", month + 1) + "/" + String.format("%1$02d", year));
    }
}
