/*
 * Lists every origin known to the parser and lets the user toggle each one by tapping its row.
 * Each toggle keeps the activity's settingsInfo.origins in step. The adapter reads that same list,
 * so notifyDataSetChanged redraws the checkboxes from it. onViewCreated must run first to set
 * listView, and loadList then runs in onActivityCreated once the host activity is known.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;

import java.util.ArrayList;
import java.util.Iterator;

public class OriginsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private SettingsSetupActivity settingsSetupActivity;
    private ListView listView;
    private OriginsAdapter originsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    private void loadList() {
        ArrayList<NCOrigin> list = XMLParser.getInstance(settingsSetupActivity).getOrigins();
        // This is a new list holding the same NCOrigin objects, so the adapter's list is separate
        // from the one the parser returns.
        ArrayList<NCOrigin> oList = new ArrayList<>();
        oList.addAll(list);
        originsAdapter = new OriginsAdapter(oList, settingsSetupActivity.settingsInfo.origins);
        listView.setAdapter(originsAdapter);
        Utils.trackLogThread("origins list " + oList.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_multi_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.trackLogThread("Origins fragment placed");
        settingsSetupActivity = (SettingsSetupActivity) getActivity();
        // With no SettingsSetupActivity attached, no adapter is set and the list stays empty.
        if (settingsSetupActivity != null)
            loadList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            OriginsAdapter adapter = (OriginsAdapter) adapterView.getAdapter();
            NCOrigin model = adapter.getItem(position);
            // The adapter has already set isChecked from the saved list, so the flip inverts the
            // current membership. For example, a saved origin becomes false and is removed, while
            // an unsaved one becomes true and is added.
            if (!model.isChecked)
                model.isChecked = true;
            else
                model.isChecked = false;

            // checking the status
            if (model.isChecked) {
                addToList(model);
            } else {
                removeFromList(model);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            // Any failure, including a null orgId in removeFromList, is printed here, and the row
            // is then not redrawn.
            ex.printStackTrace();
        }
    }

    private void addToList(NCOrigin model) {
        // Utils is asked first whether the origin is already in the list, so a repeated add never
        // inserts a duplicate.
        if (!Utils.isOriginAlreadySaved(model, settingsSetupActivity.settingsInfo.origins)) {
            settingsSetupActivity.settingsInfo.origins.add(model);
        }
    }


    private void removeFromList(NCOrigin model) {
        Iterator<NCOrigin> iterator = settingsSetupActivity.settingsInfo.origins.iterator();
        while (iterator.hasNext()) {
            NCOrigin s = iterator.next();
            // The orgId is compared ignoring case, and only the first match is removed, via the
            // iterator, so the list isn't changed mid-loop.
            if (model.orgId.equalsIgnoreCase(s.orgId)) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    void applyFilter(String querytext) {

    }

    public int getTitle() {
        return R.string.origins;
    }

}
