/*
 * Lets the user pick a member type for the Enquiry screen. The list shows subMemberTypes, and a
 * tap writes both a numeric tag and the type's name into Enquiry's static fields before closing.
 * The list is found in onCreateView and filled in onActivityCreated, so the code relies on that
 * order.
 */
package com.JaltaTix;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MembershipTypeDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    String[] allMemberTypes = new String[]{"Master Distributor", "Super Distributor", "Distributor", "Retailer",
            "End User"};
    String[] distributorTypes = new String[]{"Distributor", "Retailer"};

    ListView memberTypeListView;

    String[] subMemberTypes = new String[]{"Super Distributor", "Distributor", "Retailer", "End User"};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.memberTypeListView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, subMemberTypes));
        this.memberTypeListView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customdialoglayout, null, false);
        this.memberTypeListView = (ListView) view.findViewById(R.id.dialoglist);
        getDialog().setTitle("Memebr Type");
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the tapped name to Enquiry.sourceTag: Super Distributor gives "1", Distributor "2",
        // Retailer "3" and End User "4". Renaming an array entry without its case would keep the
        // previous tag, while the text below still changes.
        switch (this.subMemberTypes[position]) {
            case "Super Distributor":
                Enquiry.sourceTag = "1";
                break;
            case "Distributor":
                Enquiry.sourceTag = "2";
                break;
            case "Retailer":
                Enquiry.sourceTag = "3";
                break;
            case "End User":
                Enquiry.sourceTag = "4";
                break;
        }
        // Enquiry.membershipType is a static view, so Enquiry must have set it before this dialog
        // is used.
        Enquiry.membershipType.setText(this.subMemberTypes[position]);
        getDialog().dismiss();
    }


}
