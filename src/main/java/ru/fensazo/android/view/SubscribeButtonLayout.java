/*
 * Shows the subscription prompt for several entry points, which differ only in the flags they pass
 * to showDialog. Users who skipped sign-in get the login dialog instead. Otherwise the message is
 * chosen from the profile status and the magazine flag. Pressing OK opens the subscription dialog,
 * but only if the current activity is the main one.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ru.fensazo.android.R;
import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.object.FensazoProfileObject;

public final class SubscribeButtonLayout {
  public static void showSubscribeDialog(Context context) {
    showDialog(context, false, false);
  }

  public static void showStatusDialog(Context context, boolean isMagazine) {
      showDialog(context, false, isMagazine);
  }

  public static void showPremiumDialog(Context context) {
      showDialog(context, true, false);
  }

  public static void showDialog(Context context, boolean needShowPremium, boolean isMagazine) {
    if (context == null) return;

    // A user who skipped authentication is sent to login and never sees the subscription message.
    if (FensazoProfileObject.skipAuth) {
      MainActivity.showLoginDialog(context);
      return;
    }

    int message = R.string.subscribe_premium_dialog_text;

    // Status 4 always gets the try-and-buy text. Status 1, or any status with isMagazine true,
    // keeps the premium text.
    if (FensazoProfileObject.getStatus() == 4) {
        message = R.string.subscribed_try_and_buy;
    } else if ((FensazoProfileObject.getStatus() != 1) && !isMagazine) {
        // Status 0 gets the plain subscribe text. Any other status, such as 2, gets the no-charge
        // text.
        message = (FensazoProfileObject.getStatus() == 0) ?
                        R.string.subscribe_dialog_text : R.string.subscribed_no_charge;
    }

    AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.LightAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The activity is looked up when OK is pressed, not when the dialog is built,
                    // and any activity other than MainActivity just closes the dialog.
                    BaseActivity activity = BaseActivity.getCurrentActivity();
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).showSubscriptionDialog();
                    }
                }).show();
    // The message view is looked up after show(), when the dialog's views have been created.
    TextView textMessage = (TextView) alertDialog.findViewById(android.R.id.message);
    textMessage.setGravity(Gravity.CENTER);
  }
}
