package com.zalvavik.whitelabel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *OptionMenuDialogFragment is a subClass of DialogFragment handling User selection from a dialog box.
 * The options are shown in a dialog list and the chosen option is passed to
 * the listener.
 *
 */
public class OptionMenuDialogFragment extends DialogFragment {

    private static final String OPTION_IDS = "dialog.menu.optionIds";
    private static final String OPTION_NAMES = "dialog.menu.optionNames";
    private static final String POSITION = "dialog.menu.position";
    private static final String TITLE = "dialog.menu.title";

    private int[] optionIds;
    private String[] optionNames;
    private int position;
    private String title;

    private OptionMenuListener listener;


    /**
     *This is an interface to handle the options menu.
     */
    public interface OptionMenuListener {
        /**
         * Called when an option of the menu is selected.
         *
         * @param optionId the id of the selected option
         * @param position the position passed when the dialog was created
         */
        void onOptionMenuItemSelected(int optionId, int position);
    }

    /**
     *Builds the options and the title of an {@link OptionMenuDialogFragment}.
     */
    public static class OptionMenuBuilder {
        /**
         * Insertion order sets the display order; adding an id that already exists replaces its
         * text but keeps its first position.
         */
        private LinkedHashMap<Integer, String> options;
        private String[] optionNames;
        private int[] optionIds;
        private String title;

        private OptionMenuBuilder() {
            // Initializing things to defaults
            this.options = new LinkedHashMap<Integer, String>();
        }

        /**
         * Creates a new instance of an {@link OptionMenuBuilder}.
         *
         * @return the newly created {@link OptionMenuBuilder}.
         */
        public static OptionMenuBuilder newInstance() {
            return new OptionMenuBuilder();
        }

        /**
         * This method adds an option to the list.
         * @param optionId the id of the option
         * @param optionText the text shown for the option.
         *
         * @return this builder.
         */
        public OptionMenuBuilder addOption(int optionId, String optionText) {
            this.options.put(optionId, optionText);
            return this;
        }

        /**
         * This method sets the title of the options dialog.
         *@param title the dialog box header that will be seen.
         *
         * @return this builder.
         */
        public OptionMenuBuilder title(String title) {
            this.title = title;
            return this;
        }

        private void generateArraysFromMap(int mapSize) {
            this.optionIds = new int[mapSize];
            this.optionNames = new String[mapSize];

            int i = 0;

            for (Map.Entry<Integer, String> entry : this.options.entrySet()) {
                this.optionIds[i] = entry.getKey();
                this.optionNames[i] = entry.getValue();
                i++;
            }
        }

        /**
         * The arrays are rebuilt only when the size changes. Replacing the text of an existing id
         * keeps the size, so the old arrays can be stale.
         */
        private boolean requireRegeneratingArrays(int newLength) {
            // This checks length only, not the contents.
            return (this.optionIds == null || this.optionIds.length != newLength
                    || this.optionNames == null || this.optionNames.length != newLength);
        }

        private void prepareArrays() {
            int currentSize = this.options.size();

            if (this.requireRegeneratingArrays(currentSize)) {
                this.generateArraysFromMap(currentSize);
            }
        }

        private int[] getOptionIds() {
            this.prepareArrays();
            return this.optionIds;
        }

        private String[] getOptionNames() {
            this.prepareArrays();
            return this.optionNames;
        }

        /**
         * This method is a Getter for the title of the Dialog.
         *@return the title of the dialog.
         */
        public String getTitle() {
            return this.title;
        }
    }

    /**
     * Creates a new instance of an {@link OptionMenuDialogFragment} for the desired information to be displayed
     * on a custom dialog box.
     *
     * @param optionBuilder the builder holding the options and the optional title.
     * @param position      the position passed back to the listener on selection.
     * @return the newly created {@link OptionMenuDialogFragment}.
     */
    public static OptionMenuDialogFragment newInstance(OptionMenuBuilder optionBuilder, int position) {
        OptionMenuDialogFragment fragment = new OptionMenuDialogFragment();

        // Checked before anything is read from the builder; the fragment made above is then
        // discarded.
        if (optionBuilder == null) {
            throw new IllegalArgumentException(
                    "Menu is required");
        }

        Bundle args = new Bundle(4);    // Capacity is number of extra parameters
        // The ids and names are parallel arrays, so index i of one belongs with index i of the
        // other.
        args.putIntArray(OPTION_IDS, optionBuilder.getOptionIds());
        args.putStringArray(OPTION_NAMES, optionBuilder.getOptionNames());
        args.putInt(POSITION, position);
        // The title may be null; the dialog then has no title.
        args.putString(TITLE, optionBuilder.getTitle());

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Uses the context as the listener if it implements {@link OptionMenuListener}.
     *
     * @param activity the context the dialog is attached to.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The listener may stay null here; the target fragment can replace it in
            // onCreateDialog.
            this.listener = (OptionMenuListener) activity;
        } catch (ClassCastException e) {
            // Don't care: Attaching it to a class that doesn't
            // implement OptionMenuListener is acceptable.
        }

    }

    /**
     * This method reads the option ids, option names, position and title
     * from the arguments, then creates the dialog with the list of options and the title.
     *
     *@param savedInstanceState the saved instance state.
     * @return the created dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();

        if (args != null) {
            this.optionIds = args.getIntArray(OPTION_IDS);
            this.optionNames = args.getStringArray(OPTION_NAMES);
            this.position = args.getInt(POSITION);
            this.title = args.getString(TITLE);
        }

        try {
            // When created from a DialogFragment
            OptionMenuListener newListener = (OptionMenuListener) this.getTargetFragment();

            if (newListener != null) {
                this.listener = newListener;
            }
        } catch (ClassCastException e) {
            // Don't care: Setting the target fragment as
            // a listener is acceptable.
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        if (this.title != null) {
            builder.setTitle(this.title);
        }

        return builder.setCancelable(true)
                .setItems(this.optionNames, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes optionNames, and optionIds at the same index is its id.
                        // Throws if there is no listener.
                        listener.onOptionMenuItemSelected(optionIds[which], position);
                    }
                })
                .create();
    }

}
