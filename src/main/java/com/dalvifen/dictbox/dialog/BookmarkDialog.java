/*
 * Shows a one-line name field in an alert dialog and, on OK, passes the trimmed text to one of
 * three listener callbacks, chosen by mode and addMode. onCreateDialog reads every setter's field
 * once, so the setters must be called before the dialog is built. The listener must be set before
 * OK is pressed, since the click handler calls it without a null check.
 */
package com.dalvifen.dictbox.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.dict.SearchResult;

import voice.translate.speak.translation.R;

/**
 * Asks for a word list name. Mode 0 creates a list (or, outside add mode, adds words to it); mode
 * 1 renames the list named by setListName.
 */
public class BookmarkDialog extends DialogFragment {
    private int mode;
    private String listName = "";
    private boolean addMode;
    private Context context;
    private BookmarkDialogListener listener;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(BookmarkDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the host activity when setContext was never called.
        final EditText input = new EditText(context != null ? context : getActivity());
        input.setSingleLine(true);
        // Prefills with listName, which is empty unless set, so a rename starts from the current
        // name.
        input.setText(listName);
        return new AlertDialog.Builder(getActivity())
                .setTitle(mode == 1 ? R.string.text_rename_list : R.string.text_new_list)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming turns "  Verbs " into "Verbs"; a blank entry reaches the
                        // listener as "" without any check.
                        String name = input.getText().toString().trim();
                        // Any mode other than 1, not just 0, takes the create or add path.
                        if (mode == 1) {
                            listener.onRenameWordList(name);
                        } else if (addMode) {
                            listener.onCreateWordList(name);
                        } else {
                            // No words are passed: shouldAppend is false and the result list is
                            // empty.
                            listener.onAddWords(name, false, new ArrayList<SearchResult>());
                        }
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .create();
    }

    public interface BookmarkDialogListener {
        void onAddWords(String listName, boolean shouldAppend, List<SearchResult> results);

        void onCreateWordList(String listName);

        void onRenameWordList(String listName);
    }
}
