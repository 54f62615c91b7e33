/*
 * Shows a modal message box with no title and one close button, built from the custom_dialogbox
 * layout.
 */
package com.brivator.MSGSend.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivator.MSGSend.R;

public class DialogHelper {


    public void showMessageDialog(Activity activity,String message)
    {
        // Each call builds a new dialog, so repeated calls show several boxes one above another.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and taps outside do not close it; only the close button does.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialogbox);
        TextView textView = dialog.findViewById(R.id.custom_dialogbox_tv_id);
        textView.setText(message);
        Button close = dialog.findViewById(R.id.custom_dialogbox_btn_id);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
