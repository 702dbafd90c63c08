// Stand-in for the outside hint spinner: a Spinner whose initializeStringValues(items, hint) shows the hint as the first, preselected entry.
package com.piotrek.customspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initializeStringValues(String[] items, String hint) {
        List<String> entries = new ArrayList<>();
        entries.add(hint);
        entries.addAll(Arrays.asList(items));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }
}
