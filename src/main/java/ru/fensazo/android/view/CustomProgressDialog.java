/*
 * A ProgressDialog on the light theme whose window is made transparent and whose content is
 * replaced by the dialog_custom_progress layout. createIndeterminate builds one already set to
 * indeterminate.
 */
package ru.fensazo.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import ru.fensazo.android.R;

public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context, android.R.style.Theme_Light);
    }

    public static CustomProgressDialog createIndeterminate(Context context) {
        CustomProgressDialog progressDialog = new CustomProgressDialog(context);
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background leaves only the custom layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The translucent status bar flag is only set on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Runs after super.onCreate, so this layout replaces the content view the base class set
        // up.
        setContentView(R.layout.dialog_custom_progress);
    }

}
