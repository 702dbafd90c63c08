/*
 * Backs a field that searches firms as the user types. The rows shown come from the adapter's own
 * items list, which starts empty and is filled only when a filter run publishes results; getCount,
 * getItem and getView all read it. Each getFilter call builds a FirmFilter over the constructor's
 * list. An empty query restores that full list, while typed text is handed to the helper's
 * getFirmList lookup. publishResults then replaces items and notifies the list to redraw.
 */
package com.JaltaTix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.JaltaTix.BaseActivity;
import com.JaltaTix.R;
import com.norvalia.beans.ItemRecord;

import java.util.ArrayList;

public class FirmSearchAdapter extends ArrayAdapter {

    /**
     * The constructor's list, kept by reference; an empty query copies it back into the shown
     * list.
     */
    private final ArrayList<ItemRecord> originalItems;
    /**
     * A list separate from originalItems, so clearing it in publishResults leaves the full list
     * intact.
     */
    private ArrayList<ItemRecord> items = new ArrayList<ItemRecord>();
    private Context context;
    private int layoutId;

    BaseActivity helper;


    public FirmSearchAdapter(Context context, int resId, ArrayList<ItemRecord> items) {

        super(context, resId, items);
        this.context = context;
        this.originalItems = items;
        this.layoutId = resId;
        helper = new BaseActivity();

    }

    public ItemRecord getItemAt(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public Filter getFilter() {
        // Each call returns a new filter with its own working list.
        return new FirmFilter(this, originalItems);
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    private static class ViewHolder {
        TextView firmName;
        TextView mobileNo;
        TextView mcode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Any exception during binding is printed and the row is returned as it stands, possibly
        // not filled in.
        try {
            if (view != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(context).inflate(layoutId, parent, false);

                ViewHolder holder;
                holder = new ViewHolder();

                holder.firmName = (TextView) view.findViewById(R.id.a_firm);
                holder.mobileNo = (TextView) view.findViewById(R.id.a_mobno);
                holder.mcode = (TextView) view.findViewById(R.id.a_mcode);

                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();

            ItemRecord current = items.get(position);
            assert current != null;
            if (current != null) {

                holder.firmName.setText(current.getName());
                // The second text view shows the record's category and the third its code.
                holder.mobileNo.setText(current.getCategory());
                holder.mcode.setText(current.getCode());


            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    class FirmFilter extends Filter {


        FirmSearchAdapter adapter;
        ArrayList<ItemRecord> originalItems;
        ArrayList<ItemRecord> filteredItems;

        public FirmFilter(FirmSearchAdapter adapter,
                          ArrayList<ItemRecord> originalItems) {
            super();
            this.adapter = adapter;
            this.originalItems = originalItems;
            this.filteredItems = new ArrayList<ItemRecord>(originalItems);
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Clearing first matters for the empty-query case, where the list is rebuilt from
            // originalItems. For typed text the list is replaced outright by the lookup's result.
            filteredItems.clear();
            final FilterResults results = new FilterResults();

            if (charSequence == null || charSequence.length() == 0) {
                filteredItems.addAll(originalItems);
            } else {

                String prefix = charSequence.toString();

                // performFiltering runs on the Filter's worker thread, so this lookup does not
                // block the UI; the query text is passed unchanged as the prefix.
                filteredItems = helper.getFirmList(context, prefix);


            }

            results.values = filteredItems;
            results.count = filteredItems.size();
            return results;
        }

        /** A picked firm shows in the search box by its name. */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((ItemRecord) resultValue).getName();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread; clearing first means a null result or zero matches leave an
            // empty list.
            adapter.items.clear();
            if (results != null && results.count > 0) {
                adapter.items.addAll((ArrayList<ItemRecord>) results.values);
            }
            adapter.notifyDataSetChanged();
        }

    }


}
