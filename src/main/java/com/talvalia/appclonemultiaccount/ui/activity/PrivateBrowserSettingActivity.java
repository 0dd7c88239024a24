/*
 * Edits the private browser's auto-clean interval, stored in PrefUtils as minutes. List positions
 * 0 to 3 map to the minute values -1 (never), 1, 3 and 10. toOptionIndex maps a stored value back
 * to a position, and getTimeLabel turns a position into its label. Tapping the item opens a
 * ChoiceDialog listing timeLabels through SingleChoiceAdapter, with the stored value preselected.
 * Picking a row saves the new value if it changed, updates the subtitle and closes the dialog; the
 * dialog is also closed when the activity pauses.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.ui.widget.CustomItemLayout;
import com.talvalia.appclonemultiaccount.ui.widget.dialog.ChoiceDialog;
import com.talvalia.appclonemultiaccount.utils.AppContextHolder;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivateBrowserSettingActivity extends BasicActivity implements View.OnClickListener {

    private CustomItemLayout timeItem;
    /**
     * Filled once by loadTimeLabels; index i holds the label for position i.
     */
    private ArrayList<String> timeLabels = new ArrayList<String>();
    /**
     * Set by showClearDataDialog and reset to null by dismissDialog when a showing dialog is
     * closed.
     */
    private ChoiceDialog dialog = null;
    // 设置各 item 选项

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Held in the listener but overwritten on every click. Unknown positions fall back to -1,
        // which is the "never" value.
        int selectedValue = -1;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    selectedValue = -1;
                    break;
                case 1:
                    selectedValue = 1;
                    break;
                case 2:
                    selectedValue = 3;
                    break;
                case 3:
                    selectedValue = 10;
                    break;
                default:
                    selectedValue = -1;
                    break;
            }
            // A write happens only when the value changes. For example, tapping position 2 while 3
            // is stored skips the save, but the dialog still closes.
            if (selectedValue != PrefUtils.getPrivateBrowserCleanMinutes()) {
                PrefUtils.setPrivateBrowserCleanMinutes(selectedValue);
                timeItem.setSubtitle(getTimeLabel(position));
            }
            dismissDialog();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_browser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout navi = (RelativeLayout) findViewById(R.id.navi_bar);
        navi.findViewById(R.id.titleBackView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
        titleTextView.setText(AppContextHolder.getString(R.string.menu_private_browser));

        timeItem = (CustomItemLayout) findViewById(R.id.time_clean_all_date);
        // Stored minutes become a position, and the position becomes a label. For example, 10
        // gives position 3 and the 10-minute label; an unrecognised value such as 5 gives position
        // 0 and the "never" label.
        timeItem.setSubtitle(getTimeLabel(toOptionIndex(PrefUtils.getPrivateBrowserCleanMinutes())));
        timeItem.setOnClickListener(this);
        loadTimeLabels();


    }

    private void loadTimeLabels() {

        Intent intent = getIntent();
        if (intent != null) {

        }

        // Four labels, one for each of positions 0 to 3, so list positions line up with the cases
        // in the click listener.
        for (int i = 0; i < 4; i++) {
            timeLabels.add(getTimeLabel(i));
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Always returns RESULT_OK with an empty intent, since the choice is saved in preferences
        // rather than passed back.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open dialog when the screen leaves the foreground and resets the field.
        dismissDialog();
    }


    /**
     * Inverse of the click listener's mapping. -1 and any other unlisted value map to index 0.
     */
    private int toOptionIndex(int clearValue) {
        int clearIndex = 0;
        switch (clearValue) {
            case 1:
                clearIndex = 1;
                break;
            case 3:
                clearIndex = 2;
                break;
            case 10:
                clearIndex = 3;
                break;
        }
        return clearIndex;
    }

    /**
     * Positions outside 0 to 3 return an empty string.
     */
    private String getTimeLabel(int position) {
        String label = "";
        switch (position) {
            case 0:
                label = getString(R.string.appclone_setting_clean_all_data_dialog_never);
                break;
            case 1:
                label = getString(R.string.appclone_setting_clean_all_data_dialog_1minutes);
                break;
            case 2:
                label = getString(R.string.appclone_setting_clean_all_data_dialog_3minutes);
                break;
            case 3:
                label = getString(R.string.appclone_setting_clean_all_data_dialog_10minutes);
                break;
        }
        return label;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.time_clean_all_date:
                showClearDataDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 选择对话框的列表适配器
     */
    public class SingleChoiceAdapter extends BaseAdapter {

        private Context context;
        private List<String> items;
        /**
         * The row drawn with the "on" radio image. It starts at 0 and is set once before the list
         * is shown; clicks do not change it because the dialog closes on a click.
         */
        private int selectedIndex;


        public SingleChoiceAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
            selectedIndex = 0;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows rather than throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view. Recycled views reuse the
            // ViewHolder stored in their tag, avoiding repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_single_choice_item_layout, parent, false);
                holder = new ViewHolder();
                holder.labelText = (TextView) convertView.findViewById(R.id.choice_item_text);
                holder.radioButton = (ImageView) convertView.findViewById(R.id.choice_item_radio_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (items != null) {
                holder.labelText.setText(items.get(position));
            }

            // Each row's radio image is reset on every bind, so a recycled view never keeps the
            // previous row's state.
            if (selectedIndex == position) {
                holder.radioButton.setBackgroundResource(R.drawable.applock_radiobtn_on);
            } else {
                holder.radioButton.setBackgroundResource(R.drawable.appclone_radiobtn_off);
            }

            return convertView;
        }

        class ViewHolder {
            public TextView labelText;
            public ImageView radioButton;
        }
    }

    private void dismissDialog() {
        // Acts only on a dialog that is still showing. One closed another way, such as by an
        // outside touch, stays referenced until the next show replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showClearDataDialog() {
        // Preselects the row matching the stored minutes, with position 0 for any unknown value.
        int currentLabelIndex = toOptionIndex(PrefUtils.getPrivateBrowserCleanMinutes());

        // create dialog
        dialog = ChoiceDialog.create(this);
        dialog.setTitleText(R.string.appclone_setting_clear_all_data_title);
        dialog.setNegativeText(R.string.action_cancel);
        dialog.setCanceledOnTouchOutside(true);
        // No positive button: a choice is made by tapping a row, and the negative button only
        // closes the dialog.
        dialog.hidePositiveButton();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_single_choice_layout, null);
        dialog.setCustomView(view);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, timeLabels);
        adapter.setSelectedIndex(currentLabelIndex);
        listView.setAdapter(adapter);
        // The shared listener saves the choice and closes the dialog.
        listView.setOnItemClickListener(itemClickListener);
        listView.setVerticalScrollBarEnabled(false);

        dialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        dialog.show();

    }
}
