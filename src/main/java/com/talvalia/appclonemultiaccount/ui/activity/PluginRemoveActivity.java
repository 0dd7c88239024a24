/*
 * Asks the user to confirm removing a cloned app, shown as a transparent, untitled dialog-style
 * activity. A clear-data option starts checked and can be toggled. Cancel and back return
 * RESULT_OK with key_remove_confirm false. Remove returns true together with the clear-data choice
 * and the package name, and first clears the package's data through PluginManager2 when the option
 * is checked. Opening, cancelling and removing each report a multiapplock_remove_popup event with
 * action 1, 3 or 2 respectively.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.application.AppCloneManager;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.common.statistics.StatisticsReporter;
import com.talvalia.sandbox.pm.PluginManager2;

import java.util.HashMap;

public class PluginRemoveActivity extends Activity {
    private String packageName;
    private String appName;
    /**
     * Starts true. It drives the checkmark icon, the clearData call and the key_clear_data extra
     * in the result.
     */
    private boolean clearData = true;
    private ImageView checkedIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView, or the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_plugin_remove);
        // Outside touches do not close the screen, so only cancel, remove or back end it, and each
        // of those sets a result.
        setFinishOnTouchOutside(false);

        packageName = getIntent().getStringExtra("key_appclone_package_name");
        appName = PackageUtils.getAppName(this , packageName);
        TextView textView = (TextView)findViewById(R.id.txt_remove_remind);
        if(AppCloneManager.getInstance().isPrivateApp(packageName)) {
            textView.setText(String.format(getString(R.string.delete_private_plugin_remind),appName));
        }else{
            textView.setText(String.format(getString(R.string.delete_plugin_remind),appName));
        }

        checkedIcon = ((ImageView) findViewById(R.id.img_checked));
        updateCheckedIcon(clearData);
        findViewById(R.id.layout_clear_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData = !clearData;
                updateCheckedIcon(clearData);
            }
        });

        findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key_remove_confirm",false);
                // Cancel still returns RESULT_OK; the caller tells the outcomes apart by
                // key_remove_confirm.
                setResult(Activity.RESULT_OK,intent);
                finish();

                // select_type is 1 when clear data is checked and 2 when it is not. finish() only
                // schedules teardown, so the report below still runs.
                byte selectType = (byte)(clearData ? 1 : 2);
                HashMap<String,String> eMap = new HashMap<>();
                eMap.put("select_type", ""+selectType);
                eMap.put("action","3");
                StatisticsReporter.report("multiapplock_remove_popup",eMap);
            }
        });

        findViewById(R.id.txt_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The toast is shown only for apps that are not private.
                if(!AppCloneManager.getInstance().isPrivateApp(packageName)){
                    Toast.makeText(PluginRemoveActivity.this,String.format(getString(R.string.delete_plugin_toast),appName),Toast.LENGTH_LONG).show();
                }
                if(clearData) {
                    try {
                        // A RemoteException is only printed. The result below is still returned
                        // with key_clear_data true.
                        PluginManager2.getInstance().clearData(packageName, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("key_remove_confirm",true);
                intent.putExtra("key_clear_data",clearData);
                intent.putExtra("key_appclone_package_name", packageName);
                setResult(Activity.RESULT_OK,intent);
                finish();

                byte selectType = (byte)(clearData ? 1 : 2);
                HashMap<String,String> eMap = new HashMap<>();
                eMap.put("select_type", ""+selectType);
                eMap.put("action","2");
                StatisticsReporter.report("multiapplock_remove_popup",eMap);
            }
        });

        // The entry event always reports select_type 1, because clearData is still at its initial
        // true here.
        byte selectType = (byte)(clearData ? 1 : 2);
        HashMap<String,String> entryMap = new HashMap<>();
        entryMap.put("select_type", ""+selectType);
        entryMap.put("action","1");
        StatisticsReporter.report("multiapplock_remove_popup",entryMap);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("key_remove_confirm",false);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    private void updateCheckedIcon(boolean selected){
        if(selected){
            checkedIcon.setImageResource(R.drawable.remove_checked);
        }else{
            checkedIcon.setImageResource(R.drawable.remove_unchecked);
        }

    }
}
