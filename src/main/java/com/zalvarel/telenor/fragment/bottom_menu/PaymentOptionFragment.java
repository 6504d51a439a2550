/*
 * Runs a paywall screen that loads subscription packages and takes the user through number entry,
 * optional OTP verification and a subscribe request, keeping the resulting state in GoonjPrefs.
 * When the view is created it logs a view event, asks the HE_URL endpoint for an msisdn if the
 * user is not yet subscribed, and fetches the package list, marking the first package as selected.
 * Pressing mobile credit opens a chain of dialogs: the number dialog either skips OTP when the
 * prefilled msisdn is kept or sends an OTP, then the OTP or status check leads to an "already a
 * subscriber" message or to the subscription dialog, which leads to a thank-you dialog. The fields
 * msisdn, isHEEnabled and packagesModels are filled by asynchronous callbacks and read later by
 * the click handlers, and the subscribed and payment-processing flags in prefs decide what a later
 * mobile credit click does.
 */
package com.zalvarel.telenor.fragment.bottom_menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.models.PackagesModel;
import com.zalvarel.telenor.models.Params;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.refactor.commons.views.BaseFragment;
import com.zalvarel.telenor.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.DialogManager;
import com.zalvarel.telenor.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentOptionFragment extends BaseFragment {
    private ImageView back;
    private LinearLayout easyPaisa;
    private LinearLayout mobileCredit;
    private GoonjPrefs prefs;
    /**
     * Starts empty and is filled only by the packages response, so until that arrives, or if it
     * fails, getSelectedPackage returns -1 and both the pay button and the subscription dialog
     * refuse to go on.
     */
    private ArrayList<PackagesModel> packagesModels;
    private TextView subscription;
    private TextView packageDetails;
    /**
     * Becomes true only when openLoginWithNumberDialog finds an msisdn starting with "92".
     * Together with an unchanged prefilled number, it lets the OTP step be skipped.
     */
    private boolean isHEEnabled = false;
    /**
     * Set only by the HE_URL response, which is requested only for users who are not subscribed.
     * It stays null when that request fails or has not answered yet, and the number dialog may
     * reset it to null.
     */
    private String msisdn;
    /**
     * Both are read from the fragment arguments and passed on to the video landing screen. If no
     * arguments were given, both stay null.
     */
    private Video item;
    private String category;

    /**
     * With null args no arguments are set, so onViewCreated skips reading "videoObject" and
     * "feed", and openLandingPage later only pops the fragment without starting the video screen.
     */
    public static PaymentOptionFragment newInstance(Bundle args) {
        PaymentOptionFragment fragment = new PaymentOptionFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_option, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before any listener is attached because the click handlers and dialog callbacks
        // all read and write subscription state through this instance.
        prefs = new GoonjPrefs(getActivity());
        ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Paywall_View");
        // A subscribed user skips this lookup, so msisdn stays null and the number dialog opens
        // without a prefilled number.
        if (!prefs.isSubscribed()) {
            RestClient heRestClient = new RestClient(getActivity(), Constants.HE_URL, "GET", null, new NetworkOperationListener() {
                @Override
                public void onSuccess(String response) {
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString throws if the key is absent and the exception is caught,
                            // so msisdn keeps its earlier value. The number dialog treats both
                            // null and the text "null" as no number.
                            msisdn = object.getString("msisdn");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(int code, String error) {

                }
            });
            heRestClient.executeReq();
        }
        back = view.findViewById(R.id.back);
        easyPaisa = view.findViewById(R.id.easyPaisa);
        mobileCredit = view.findViewById(R.id.mobileCredit);
        subscription = view.findViewById(R.id.subscription);
        packageDetails = view.findViewById(R.id.packageDetails);
        packagesModels = new ArrayList<>();
        if (getArguments() != null) {
            // The video is only present when the caller passed it as a Serializable. "feed" is
            // read whenever arguments exist and can be null.
            if (getArguments().containsKey("videoObject")) {
                item = (Video) getArguments().getSerializable("videoObject");
            }
            category = getArguments().getString("feed");
        }
        // Popping the back stack closes this screen. openLandingPage reuses this listener through
        // callOnClick, so changing it changes that path as well.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null)
                    getFragmentManager().popBackStack();
            }
        });
        easyPaisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.Toast(getActivity(), "EasyPaisa will be available soon!");
            }
        });
        mobileCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A subscribe request that was already queued sets the payment-processing flag, so
                // the thank-you dialog is shown again instead of starting a new purchase.
                if (prefs != null && prefs.isPaymentProcessing()) {
                    openThankYouDialog(true);
                } else {
                    // -1 means the package list is empty because it has not loaded or failed to
                    // parse, or that no entry is flagged selected.
                    if (getSelectedPackage() != -1) {
                        ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Paywall_Pay_Click");
                        openLoginWithNumberDialog();
                    } else {
                        Utility.Toast(getActivity(), "Please select a package");
                    }
                }
            }
        });
        subscription.setText(Constants.SUBSCRIPTION_MESSAGE);
        // The response is expected to be a JSON array of objects with "package", "title" and
        // "price" keys. For an array of three objects, index 0 is marked selected and its price is
        // shown as "Daily Subscription @ Rs. " followed by the price, and the other two are left
        // unselected.
        RestClient subscriptionRestClient = new RestClient(getActivity(), Constants.API_BASE_URL + Constants.URL_PAYWALL_PACKAGES, "GET", null, new NetworkOperationListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    // A missing key or a non-array body throws into the catch, so the list keeps
                    // only the entries parsed before the error. A body that is not an array leaves
                    // the list empty.
                    for (int i = 0; i < array.length(); i++) {
                        PackagesModel model = new PackagesModel();
                        model.setPackages(array.getJSONObject(i).getString("package"));
                        model.setTitle(array.getJSONObject(i).getString("title"));
                        model.setPrice(array.getJSONObject(i).getString("price"));
                        // Preselecting the first package lets the pay button work without any
                        // selection UI, because getSelectedPackage then returns 0.
                        if (i == 0) {
                            model.setSelected(true);
                            packageDetails.setText("Daily Subscription @ Rs. ".concat(model.getPrice()));
                        } else {
                            model.setSelected(false);
                        }
                        packagesModels.add(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves packagesModels empty, which later shows "Please select a
            // package".
            @Override
            public void onFailed(int code, String error) {

            }
        });
        subscriptionRestClient.executeReq();
    }

    /**
     * Clears the selected flag on every package, after which getSelectedPackage returns -1 until
     * an entry is selected again.
     */
    private void unSelectAllCheckedItems() {
        for (int i = 0; i < packagesModels.size(); i++) {
            packagesModels.get(i).setSelected(false);
        }
    }

    /**
     * Returns the first index whose model is flagged selected, or -1 for an empty list or when
     * none is flagged. Callers use it both as a guard and as the index into packagesModels.
     */
    private int getSelectedPackage() {
        for (int i = 0; i < packagesModels.size(); i++) {
            if (packagesModels.get(i).isSelected())
                return i;
        }
        return -1;
    }

    /**
     * Linear search by model id that returns the first matching index, or -1 when no model has
     * that id or the list is empty.
     */
    private int getIndexFromId(int id) {
        for (int i = 0; i < packagesModels.size(); i++) {
            if (packagesModels.get(i).getId() == id)
                return i;
        }
        return -1;
    }

    /**
     * Shows the number-entry dialog, prefilling it from msisdn when possible. It then either hands
     * off to the subscription status check or sends an OTP and opens the OTP dialog.
     */
    private void openLoginWithNumberDialog() {
        try {
            // Recreates prefs if it is missing, because the confirm handler stores the cell number
            // through it.
            if (prefs == null) {
                prefs = new GoonjPrefs(getActivity());
            }
            AlertDialog dialog = DialogManager.getLoginWithNumberDialog(getActivity());
            dialog.show();
            EditText mobileNum = dialog.findViewById(R.id.mobileNum);
            LinearLayout numberLayout = dialog.findViewById(R.id.numberLayout);
            LinearLayout waitingLayout = dialog.findViewById(R.id.waitingLayout);
            // The dialog starts on its input view. The waiting view is only shown while a request
            // is running.
            waitingLayout.setVisibility(View.GONE);
            // Three cases are decided here. A null or "null" value means no number. A value
            // starting with "92" is rewritten to the local form, for example "923451234567"
            // becomes "03451234567". A value starting with "0" is discarded. Any other prefix
            // leaves both fields as they were.
            if (msisdn == null || msisdn.equals("null")) {
                isHEEnabled = false;
                msisdn = null;
            } else if (msisdn.startsWith("92")) {
                // Prefill the number in local format (92xxx -> 0xxx)
                isHEEnabled = true;
                mobileNum.setText("0".concat(msisdn.substring(2)));
            } else if (msisdn.startsWith("0")) {
                isHEEnabled = false;
                msisdn = null;
            }
            // Posted so that moving the cursor to the end of the prefilled text happens after the
            // dialog's views are laid out.
            mobileNum.post(new Runnable() {
                @Override
                public void run() {
                    mobileNum.setSelection(mobileNum.getText().toString().length());
                }
            });
            // getButton only returns the buttons once the dialog is shown, which is why this comes
            // after show(). Replacing the button's own click listener stops the dialog from
            // closing by itself, so it stays open when validation fails.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = mobileNum.getText().toString();
                    // Input must be non-empty, start with "034" and be exactly 11 characters long,
                    // for example "03451234567". Each failed check shows its own toast and keeps
                    // the dialog open.
                    if (number.isEmpty()) {
                        Utility.Toast(getActivity(), "Please enter Telenor mobile number");
                    } else if (number.startsWith("034")) {
                        if (number.length() == 11) {
                            waitingLayout.setVisibility(View.VISIBLE);
                            numberLayout.setVisibility(View.GONE);
                            // The local form is built again from msisdn in the same way as the
                            // prefill, so that the typed number can be compared with it.
                            String heNumber = null;
                            if (msisdn != null) {
                                heNumber = "0".concat(msisdn.substring(2));
                            }
                            // Only when the user kept the prefilled number unchanged is the OTP
                            // skipped. The number is stored and the subscription status is looked
                            // up directly.
                            if (isHEEnabled && msisdn != null && heNumber != null && heNumber.equals(number)) {
                                prefs.setUserCellNumber(heNumber);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                checkForSubscriptionInCaseOfHE();
                            } else {
                                // The typed number is stored before the request so that the OTP
                                // dialog can later validate against prefs.getCellNumber().
                                prefs.setUserCellNumber(number);
                                ArrayList<Params> params = new ArrayList<>();
                                params.add(new Params("msisdn", number));
                                params.add(new Params("source", "app"));
                                RestClient client = new RestClient(getActivity(), Constants.API_BASE_URL + Constants.URL_SEND_OTP, "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            JSONObject object = new JSONObject(response);
                                            // Success is decided by the "code" field in the body,
                                            // not by the HTTP result. Any other code brings back
                                            // the input view so the user can correct the number.
                                            if (object.getInt("code") == 200) {
                                                Utility.Toast(getActivity(), "OTP sent!");
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                openOTPDialog();
                                            } else {
                                                Utility.Toast(getActivity(), "Invalid Telenor number provided!");
                                                waitingLayout.setVisibility(View.GONE);
                                                numberLayout.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code, String error) {
                                        // A transport failure also brings back the input view so
                                        // the user can try again without reopening the dialog.
                                        Utility.Toast(getActivity(), "Failed to send OTP");
                                        waitingLayout.setVisibility(View.GONE);
                                        numberLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                                client.executeReq();
                            }
                        } else {
                            Utility.Toast(getActivity(), "Invalid number. Please check and enter again.");
                        }
                    } else {
                        Utility.Toast(getActivity(), "Unsupported network. Please enter Telenor number.");
                    }
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the OTP and validates it against the stored cell number. Depending on the
     * subscription status in the reply it shows the "already a subscriber" message or opens the
     * subscription dialog.
     */
    private void openOTPDialog() {
        try {
            AlertDialog dialog = DialogManager.getOTPDialog(getActivity());
            dialog.show();
            EditText otp = dialog.findViewById(R.id.otp);
            LinearLayout otpLayout = dialog.findViewById(R.id.otpLayout);
            LinearLayout validationLayout = dialog.findViewById(R.id.validationLayout);
            validationLayout.setVisibility(View.GONE);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = otp.getText().toString();
                    // An empty code is rejected locally and no request is sent.
                    if (code.isEmpty()) {
                        Utility.Toast(getActivity(), "Please enter the OTP received!");
                    } else {
                        otpLayout.setVisibility(View.GONE);
                        validationLayout.setVisibility(View.VISIBLE);
                        RestClient client = new RestClient(getActivity(), Constants.API_BASE_URL + Constants.getValidateOTPUrl(prefs.getCellNumber(), code), "GET", null, new NetworkOperationListener() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // The validated flag is set before the extra fields are read.
                                    // If "subscriptionStatus", "auto_renewal" or "enc" is missing,
                                    // the catch resets the flag to false and the dialog stays on
                                    // its validation view.
                                    if (object.getInt("code") == 200) {
                                        prefs.setOtpValidated(true);
                                        Utility.Toast(getActivity(), "Number Verified!");
                                        String subscriptionStatus = object.getString("subscriptionStatus");
                                        prefs.setAutoRenewal(object.getBoolean("auto_renewal"));
                                        prefs.setEnc(object.getString("enc"));
                                        // "billed" is compared without regard to case. Any other
                                        // status marks the user as unsubscribed and not
                                        // processing, then offers the subscription dialog.
                                        if (subscriptionStatus != null && subscriptionStatus.equalsIgnoreCase("billed")) {
                                            prefs.setSubscribed(true);
                                            prefs.setPaymentProcessing(false);
                                            AlertDialog simpleMessageDialog = DialogManager.getSimpleMessageDialog(getActivity());
                                            simpleMessageDialog.show();
                                            TextView textView = simpleMessageDialog.findViewById(R.id.message);
                                            textView.setText("You are already a subscriber, continue watching!");
                                            simpleMessageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_blue));
                                            simpleMessageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (simpleMessageDialog != null) {
                                                        simpleMessageDialog.dismiss();
                                                    }
                                                    // Dismissing the message and then opening the
                                                    // landing page pops this fragment and, if a video
                                                    // was passed in, starts the video screen.
                                                    openLandingPage();
                                                }
                                            });
                                        } else {
                                            prefs.setSubscribed(false);
                                            prefs.setPaymentProcessing(false);
                                            openSubscriptionDialog();
                                        }
                                        // The OTP dialog is closed only after one of the follow-up
                                        // dialogs has been opened.
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } else {
                                        Utility.Toast(getActivity(), "Failed to validate OTP");
                                        otpLayout.setVisibility(View.VISIBLE);
                                        validationLayout.setVisibility(View.GONE);
                                        prefs.setOtpValidated(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    prefs.setOtpValidated(false);
                                }
                            }

                            @Override
                            public void onFailed(int code, String error) {
                                Utility.Toast(getActivity(), "OTP failed to validate!");
                                otpLayout.setVisibility(View.VISIBLE);
                                validationLayout.setVisibility(View.GONE);
                                // Failure resets the flag and brings back the input view, so the
                                // user can retype the code.
                                prefs.setOtpValidated(false);
                            }
                        });
                        client.executeReq();
                    }
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling clears any validated state before the dialog closes.
                    prefs.setOtpValidated(false);
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on the path where the OTP step was skipped. It shows a wait message with its positive
     * button hidden, then asks for the subscription status of the stored cell number.
     */
    private void checkForSubscriptionInCaseOfHE() {
        final AlertDialog subStatusDialog = DialogManager.getSimpleMessageDialog(getActivity());
        subStatusDialog.show();
        TextView message = subStatusDialog.findViewById(R.id.message);
        message.setText("We are checking subscription status, please wait...");
        subStatusDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        RestClient client = new RestClient(getActivity(), Constants.API_BASE_URL + Constants.getSubscriptionStatusUrl(prefs.getCellNumber()), "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                // The wait message is dismissed before parsing, so it closes even if the body
                // cannot be parsed.
                if (subStatusDialog != null) {
                    if (subStatusDialog.isShowing()) {
                        subStatusDialog.dismiss();
                    }
                }
                try {
                    JSONObject object = new JSONObject(response);
                    String subscriptionStatus = object.getString("subscriptionStatus");
                    prefs.setAutoRenewal(object.getBoolean("auto_renewal"));
                    prefs.setEnc(object.getString("enc"));
                    // As in the OTP path, "billed" in any case marks the user as subscribed and
                    // shows the message. Unlike that path, any other status opens the subscription
                    // dialog without changing the subscribed or processing flags.
                    if (subscriptionStatus != null && subscriptionStatus.equalsIgnoreCase("billed")) {
                        prefs.setSubscribed(true);
                        prefs.setPaymentProcessing(false);
                        AlertDialog dialog = DialogManager.getSimpleMessageDialog(getActivity());
                        dialog.show();
                        TextView message1 = dialog.findViewById(R.id.message);
                        message1.setText("You are already a subscriber, continue watching!");
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_blue));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                openLandingPage();
                            }
                        });
                    } else {
                        openSubscriptionDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String error) {
                // Failure only closes the wait message and shows a toast. No flags are changed.
                subStatusDialog.dismiss();
                Utility.Toast(getActivity(), "Failed to check subscription status");
            }
        });
        client.executeReq();
    }

    /**
     * Sends the subscribe request for the selected package and stores that package in prefs. On
     * success it opens the thank-you dialog.
     */
    private void openSubscriptionDialog() {
        try {
            final AlertDialog dialog = DialogManager.getSubscriptionDialog(getActivity());
            dialog.show();
            final LinearLayout subscriptionLayout = dialog.findViewById(R.id.subscriptionLayout);
            final LinearLayout validationLayout = dialog.findViewById(R.id.validationLayout);
            TextView subscriptionScreenMessage = dialog.findViewById(R.id.subscriptionScreenMessage);
            validationLayout.setVisibility(View.GONE);
            subscriptionScreenMessage.setText(Constants.SUBSCRIPTION_SCREEN_MESSAGE);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled as soon as it is clicked so that repeated taps cannot
                    // send duplicate subscribe requests. It is enabled again on failure or when no
                    // package is selected.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    if (packagesModels != null && getSelectedPackage() != -1) {
                        validationLayout.setVisibility(View.VISIBLE);
                        subscriptionLayout.setVisibility(View.GONE);
                        ArrayList<Params> params = new ArrayList<>();
                        params.add(new Params("msisdn", prefs.getCellNumber()));
                        params.add(new Params("source", "app"));
                        // getSelectedPackage is called again for each use. This gives the same
                        // index each time because nothing changes the selection during this
                        // handler.
                        params.add(new Params("package", packagesModels.get(getSelectedPackage()).getPackages()));
                        prefs.setSelectedPackage(packagesModels.get(getSelectedPackage()).getPackages());
                        RestClient client = new RestClient(getActivity(), Constants.API_BASE_URL + Constants.URL_SUBSCRIBE_USER, "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    String subscriptionStatus = object.getString("subscriptionStatus");
                                    // Both queue messages are compared exactly and count as
                                    // subscribed with payment still processing, which makes a
                                    // later mobile credit click go straight to the thank-you
                                    // dialog. "billed" in any case counts as fully subscribed.
                                    if (subscriptionStatus.equals("Request added in queue") || subscriptionStatus.equals("Request in queue")) {
                                        prefs.setSubscribed(true);
                                        prefs.setPaymentProcessing(true);
                                        ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Paywall_Payment_Processing");
                                    } else if (subscriptionStatus.equalsIgnoreCase("billed")) {
                                        prefs.setSubscribed(true);
                                        prefs.setPaymentProcessing(false);
                                    } else {
                                        // Any other status goes through the failure handler with
                                        // the status as the error text. The return keeps the
                                        // dialog open with its button enabled again.
                                        onFailed(0, subscriptionStatus);
                                        return;
                                    }
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // Always passed true, so the thank-you button leads on to the
                                    // landing page.
                                    openThankYouDialog(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(int code, String error) {
                                Utility.Toast(getActivity(), "Payment failed to process!");
                                subscriptionLayout.setVisibility(View.VISIBLE);
                                validationLayout.setVisibility(View.GONE);
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            }
                        });
                        client.executeReq();
                    } else {
                        Utility.Toast(getActivity(), "No package selected");
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged every time this method runs, after the try block, so it is sent even if building
        // the dialog threw.
        ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Paywall_Number_Verified");

    }

    /**
     * Shows the thank-you dialog. Its button closes it and, only when isPaymentProcessing is true,
     * opens the landing page. Every call shown here passes true.
     */
    private void openThankYouDialog(final boolean isPaymentProcessing) {
        try {
            AlertDialog dialog = DialogManager.getThankYouDialog(getActivity());
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (isPaymentProcessing) {
                        openLandingPage();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLandingPage() {
        // Triggers the back button's listener, which pops this fragment when a fragment manager is
        // present, before any activity is started.
        back.callOnClick();
        // Without a video argument this only pops the fragment. With one, the video, the "feed"
        // value (sent as both "feed" and "tab") and the video's program are passed to
        // VideoLandingScreenActivity.
        if (item != null) {
            Intent intent = new Intent(getContext(), VideoLandingScreenActivity.class);
            intent.putExtra("videoObject", item);
            intent.putExtra("feed", category);
            intent.putExtra("tab", category);
            intent.putExtra("programs", item.getProgram());
            if (getActivity() != null) {
                getActivity().startActivity(intent);
            }
        }
    }
}
