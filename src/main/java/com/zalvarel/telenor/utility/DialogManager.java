/*
 * Static factories for the app's alert dialogs. Each one fixes the theme, text and buttons but
 * registers no click listeners. Every one is non-cancelable, so back presses and outside taps
 * never dismiss it and the user must press a button. Most inflate a custom layout and return a
 * built AlertDialog whose views the caller looks up and fills. getNoNetworkDialog instead returns
 * its Builder, and getLocationPermissionDialog uses a plain title and message.
 */
package com.zalvarel.telenor.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvarel.telenor.R;

public class DialogManager {

    /**
     * Returns the Builder rather than a dialog, so the caller adds its buttons and listeners
     * before calling create() or show(). Since the dialog is not cancelable, a button is the only
     * way to close it.
     */
    public static AlertDialog.Builder getNoNetworkDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
        alertDialogBuilder.setTitle("Alert!");
        alertDialogBuilder.setMessage("Weak or no internet connection. Please try again later");
        alertDialogBuilder.setCancelable(false);
        return alertDialogBuilder;
    }


    public static AlertDialog getLoginWithNumberDialog(Context context) {

        // A null root means the layout's own root layout parameters are ignored; setView below
        // gives the view its container inside the dialog.
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_login_with_number_dialog_view, null);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);

        builder.setCancelable(false);
        builder.setView(layout);
        // A null listener still closes the dialog on press. To check input first, a caller must
        // replace the button's click handler after show().
        builder.setPositiveButton("Proceed", null);
        builder.setNegativeButton("Cancel", null);

        return builder.create();
    }

    public static AlertDialog getOTPDialog(Context context) {

        View layout = LayoutInflater.from(context).inflate(R.layout.custom_otp_dialog, null);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);

        builder.setCancelable(false);
        builder.setView(layout);
        builder.setPositiveButton("Validate", null);
        builder.setNegativeButton("Cancel", null);

        return builder.create();
    }

    public static AlertDialog getSubscriptionDialog(Context context) {

        View layout = LayoutInflater.from(context).inflate(R.layout.custom_subscription_dialog, null);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);

        builder.setCancelable(false);
        builder.setView(layout);
        builder.setPositiveButton("Subscribe", null);
        builder.setNegativeButton("Cancel", null);

        return builder.create();
    }


    public static AlertDialog getSimpleMessageDialog(Context context) {

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_simple_message, null);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);

        builder.setCancelable(false);
        builder.setView(layout);
        builder.setPositiveButton("Ok", null);

        return builder.create();
    }

    /**
     * Uses the same layout as getSimpleMessageDialog but offers Cancel and Continue instead of a
     * single Ok, for messages that need a yes or no.
     */
    public static AlertDialog getMessageDialog(Context context) {

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_simple_message, null);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);

        builder.setCancelable(false);
        builder.setView(layout);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Continue", null);

        return builder.create();
    }


    public static AlertDialog getUnSubDialog(Context context) {

        View layout = LayoutInflater.from(context).inflate(R.layout.custom_unsub_dialog, null);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);

        builder.setCancelable(false);
        builder.setView(layout);
        builder.setPositiveButton("Yes", null);
        builder.setNegativeButton("Cancel", null);

        return builder.create();
    }

    public static AlertDialog getThankYouDialog(Context context) {

        View layout = LayoutInflater.from(context).inflate(R.layout.cutom_thank_you_dialog, null);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(layout);
        builder.setPositiveButton("Ok", null);


        return builder.create();
    }


    /**
     * The one factory that uses a standard title and message rather than an inflated layout. It
     * only asks the user and does not request the permission itself.
     */
    public static AlertDialog getLocationPermissionDialog(Context context){
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);

        builder.setCancelable(false);
        builder.setTitle("Location");
        builder.setMessage(Constants.LOCATION_PERMISSION_TEXT);
        builder.setPositiveButton("Proceed",null);
        builder.setNegativeButton("Cancel",null);
        return builder.create();
    }
}
