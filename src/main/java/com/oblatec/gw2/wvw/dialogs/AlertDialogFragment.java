package com.oblatec.gw2.wvw.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog with a title, body text, and one positive button. When the positive button is
 * clicked, will call onButtonClicked on the set listener (if present).
 */

public class AlertDialogFragment extends DialogFragment {

    private static final String ARG_KEY_TITLE_RES = "titleRes";
    private static final String ARG_KEY_MESSAGE_RES = "messageRes";
    private static final String ARG_KEY_POSITIVE_RES = "positiveRes";
    /**
     * Stays null unless the three-argument show is used; a click is then ignored.
     */
    private AlertDialogListener mListener;


    /**
     * Resource ids go in the arguments rather than fields so the framework can rebuild the dialog
     * from them when it recreates the fragment.
     */
    public static AlertDialogFragment newInstance(int titleRes, int messageRes, int positiveRes) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_TITLE_RES, titleRes);
        bundle.putInt(ARG_KEY_MESSAGE_RES, messageRes);
        bundle.putInt(ARG_KEY_POSITIVE_RES, positiveRes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int titleRes = args.getInt(ARG_KEY_TITLE_RES);
        int messageRes = args.getInt(ARG_KEY_MESSAGE_RES);
        int positiveRes = args.getInt(ARG_KEY_POSITIVE_RES);

        // Tag needs to be stored for the click callback, will be the same one used to bind the
        // fragment to the caller.
        String tag = getTag();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onButtonClicked(tag, ButtonType.POSITIVE);
                    }
                });
        return builder.create();
    }

    /**
     * The listener is assigned after super.show. This works because show only commits a
     * transaction, and the field is read on click, not while the dialog is built.
     */
    public void show(FragmentManager manager, String tag, AlertDialogListener listener) {
        super.show(manager, tag);
        mListener = listener;
    }

    public enum ButtonType {
        POSITIVE
    }

    public interface AlertDialogListener {
        void onButtonClicked(String tag, ButtonType buttonType);
    }
}
