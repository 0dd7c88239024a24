/*
 * Builds a dialog from one layout and fills in the title, message, an optional edit field and an
 * optional single-choice list according to what was set on the Builder. A button that has a
 * listener reports its click with an attached value: the edit field's text when the field is
 * shown, or the checked item when a list adapter is set and an item is checked. The button
 * handlers here never dismiss the dialog.
 */
package com.talvalia.privatealbum.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        // A theme id of 0 makes Dialog use the default dialog theme of the context.
        this(context, 0);
    }
    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        /**
         * These settings are held until create. create fills mEditText and mListView, and the
         * button handlers read them.
         */
        private Context mContext;
        private ListView mListView;
        private String mTitle;
        private String mMessage;
        private String mPositiveText;
        private OnDialogButtonClickListener mPositiveListener;
        private String mNegativeText;
        private OnDialogButtonClickListener mNegativeListener;
        private boolean mShowEditText;
        private EditText mEditText;
        private BaseAdapter mAdapter;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(String text,
                OnDialogButtonClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text,
                OnDialogButtonClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setShowEditText(boolean showEditText) {
            mShowEditText = showEditText;
            return this;
        }

        public Dialog create() {
            // Every dialog built here uses the BaseDialog style.
            final Dialog dialog = new CustomDialog(mContext, R.style.BaseDialog);
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

            // Without a title, the title view keeps whatever text the layout gives it.
            if (mTitle != null) {
                TextView title = (TextView) dialogView
                        .findViewById(R.id.dialog_title);
                title.setText(mTitle);
            }

            if (mMessage != null) {
                TextView message = (TextView) dialogView
                        .findViewById(R.id.dialog_message);
                message.setText(mMessage);
                // The message, edit field and list are made visible only when they were set.
                // Otherwise they keep the visibility from the layout.
                message.setVisibility(View.VISIBLE);
            }

            // The field is looked up only when it is shown, so otherwise mEditText stays null and
            // the handlers skip the text.
            if (mShowEditText) {
                mEditText = (EditText) dialogView
                        .findViewById(R.id.dialog_edit_text);
                mEditText.setVisibility(View.VISIBLE);
            }

            if (mAdapter != null) {
                mListView = (ListView) dialogView
                        .findViewById(R.id.dialog_listview);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                // Single-choice mode lets the handlers read one checked position through
                // getCheckedItemPosition.
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }

            TextView positive = (TextView) dialogView
                    .findViewById(R.id.dialog_positive_btn);
            // With no listener set, the button keeps its layout text or the given text, and this
            // code attaches no action to it.
            if (mPositiveText != null) {
                positive.setText(mPositiveText);
            }
            if (mPositiveListener != null) {
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object attachedValue = null;

                        // Example: with the field shown holding "Trip" and no list, the listener
                        // gets "Trip". With a list whose item 2 is checked, it gets
                        // adapter.getItem(2) instead.
                        if (mEditText != null && mEditText.getText() != null) {
                            attachedValue = mEditText.getText().toString();
                        }

                        if (mAdapter != null) {
                            int position = mListView
                                    .getCheckedItemPosition();
                            if (position != ListView.INVALID_POSITION) {
                                attachedValue = mAdapter.getItem(position);
                            }
                        }
                        // The dialog is passed back together with BUTTON_POSITIVE so the listener
                        // can act on it or close it.
                        mPositiveListener.onButtonClick(dialog,
                                DialogInterface.BUTTON_POSITIVE, attachedValue);
                    }
                });
            }

            TextView negative = (TextView) dialogView
                    .findViewById(R.id.dialog_negative_btn);
            if (mNegativeText != null) {
                negative.setText(mNegativeText);
            }
            if (mNegativeListener != null) {
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the value by the same rules as the positive button, then reports
                        // BUTTON_NEGATIVE.
                        Object attachedValue = null;

                        if (mEditText != null && mEditText.getText() != null) {
                            attachedValue = mEditText.getText().toString();
                        }

                        if (mAdapter != null) {
                            int position = mListView
                                    .getCheckedItemPosition();
                            if (position != ListView.INVALID_POSITION) {
                                attachedValue = mAdapter.getItem(position);
                            }
                        }

                        mNegativeListener.onButtonClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE, attachedValue);
                    }
                });
            }
            dialog.setContentView(dialogView);
            return dialog;
        }
    }

    /**
     * Callback for a click on one of the dialog's buttons.
     */
    public interface OnDialogButtonClickListener {
        /**
         * Invoked when a button was clicked.
         *
         * @param dialog The dialog that received the click.
         * @param which The button that was clicked:
         *            {@link DialogInterface#BUTTON_POSITIVE} or
         *            {@link DialogInterface#BUTTON_NEGATIVE}.
         * @param attachedValue The checked list item if there is one, else
         *        the text of the edit field if it is shown, else null.
         */
        public void onButtonClick(DialogInterface dialog, int which,
                Object attachedValue);
    }
}
