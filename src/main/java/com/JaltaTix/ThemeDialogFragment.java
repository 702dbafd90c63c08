/*
 * Shows four theme names in a list dialog and saves the tapped one in two places:
 * AppConstants.themeName and the theme table through AppDatabaseHelper. onCreateView must run
 * first to find the list; onActivityCreated then attaches the adapter and sets this class as the
 * click listener.
 */
package com.JaltaTix;

import android.app.DialogFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.norvalia.AppConstants;
import com.norvalia.HelperLib.AppDatabaseHelper;

public class ThemeDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    Cursor cursor;

    AppDatabaseHelper dbHelper;

    String[] themeNames = new String[]{"Default Theme", "Theme Red", "Theme Blue", "Theme Yellow"};

    ListView themeListView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.themeListView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, themeNames));
        this.themeListView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customdialoglayout, null, false);
        this.themeListView = (ListView) view.findViewById(R.id.dialoglist);
        getDialog().setTitle("Theme");
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
        // The position indexes the same array that backs the adapter, so the two must stay in
        // step.
        AppConstants.themeName = this.themeNames[position];
        this.dbHelper = new AppDatabaseHelper(getActivity());
        this.cursor = this.dbHelper.queryTable(AppDatabaseHelper.themeTable);
        // The table is treated as holding a single row. Exactly one row is updated, while zero
        // rows or several rows lead to a new insert.
        if (this.cursor.getCount() == 1) {
            if (this.cursor.moveToFirst()) {
                this.dbHelper.updateTheme(this.themeNames[position]);
            }
        } else {
            this.dbHelper.insertTheme(this.themeNames[position]);
        }
        this.dbHelper.close();
        // Dropped after the write so the earlier cached theme is not reused.
        AppConstants.menuItems = null;
        dismiss();
        Toast.makeText(getActivity(), this.themeNames[position], Toast.LENGTH_SHORT).show();
    }


}
