package com.oblatec.gw2.wvw.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

/**
 * Dialog for choosing user world. Logs the selection to analytics and passes it to the activity
 * if it implements {@link WorldSelectedListener}.
 */
public class WorldChooserFragment extends DialogFragment {

    private static String ARG_KEY_SELECTED_INDEX = "selected_index";
    private static String ARG_KEY_NAMES = "names";
    private static String UNKNOWN = "Unknown";

    public interface WorldSelectedListener {
        void onWorldSelected(int worldId);
    }

    /**
     * names is keyed by world id, and selectedWorld is an id, not a position. Null names are
     * listed as UNKNOWN.
     */
    public static WorldChooserFragment newInstance(SparseArray<String> names, int selectedWorld) {
        WorldChooserFragment fragment = new WorldChooserFragment();

        String selectedName = names.get(selectedWorld);

        // Store names in arrays since we need to look up from index and need to store in a bundle.
        String[] namesArray = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            String name = names.valueAt(i);
            namesArray[i] = name == null ? UNKNOWN : name;
        }

        // Sort the array, then search for the index of our default value. If none matches the
        // first entry is selected.
        Arrays.sort(namesArray);
        // Defaults to the first entry when nothing matches. The loop does not break, so with
        // duplicate names the last match wins. A null selectedName picks the UNKNOWN entry.
        int selectedIndex = 0;
        for (int i = 0; i < namesArray.length; i++) {
            if (namesArray[i].equals(selectedName) || (namesArray[i].equals(UNKNOWN) && selectedName == null)) {
                selectedIndex = i;
            }
        }

        // Set our args, return dialog.
        Bundle bundle = new Bundle();
        bundle.putStringArray(ARG_KEY_NAMES, namesArray);
        bundle.putInt(ARG_KEY_SELECTED_INDEX, selectedIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array was sorted in newInstance, so the checked position indexes it directly.
        final String[] worldNames = getArguments().getStringArray(ARG_KEY_NAMES);
        int selectedIndex = getArguments().getInt(ARG_KEY_SELECTED_INDEX);
        final Datastore datastore = Datastore.getDatastore(getActivity());

        // Names prepopulated are in alphabetical order, so just map from index.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_select_world_title)
                .setSingleChoiceItems(worldNames, selectedIndex, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_select, (dialog, which) -> {
                    int checkedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    // Guards against INVALID_POSITION (-1) when nothing is checked, including an
                    // empty list.
                    if (checkedIndex >= worldNames.length || checkedIndex < 0) {
                        return;
                    }
                    String selected = worldNames[checkedIndex];
                    // UNKNOWN is turned back into null so the lookup matches the world stored
                    // without a name.
                    onWorldSelected(datastore.getWorldIdFromName(selected.equals(UNKNOWN) ? null : selected));
                });
        return builder.create();
    }

    private void onWorldSelected(int worldId) {

        // Log world selection w/ analytics & broadcast to activity.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The user property must be a string, while the event carries the raw int.
        firebaseAnalytics.setUserProperty("worldId", String.valueOf(worldId));
        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putInt("value", worldId);
        firebaseAnalytics.logEvent("worldChanged", bundleAnalytics);
        // If the activity does not implement the listener, the selection is only logged.
        if (getActivity() instanceof WorldSelectedListener) {
            ((WorldSelectedListener) getActivity()).onWorldSelected(worldId);
        }
    }
}
