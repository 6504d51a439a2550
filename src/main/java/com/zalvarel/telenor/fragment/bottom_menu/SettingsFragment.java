/*
 * Shows the settings tab: the app version, the saved streaming quality with a dialog to change it,
 * links to the terms and privacy pages, and a subscription row. The row's label and click action
 * follow the subscription flags in GoonjPrefs. onAttach and onActivityCreated fill the shared
 * context and the wait dialog before the view is used. onViewCreated then calls init, which binds
 * the views and hands off to checkSubStatus. After a successful unsubscribe or re-subscribe
 * request, checkSubStatus updates the flags and calls itself again, so the row's label and
 * listener match the new state.
 */
package com.zalvarel.telenor.fragment.bottom_menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.TermsAndPrivacyPolicyActivity;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.models.BitRatesModel;
import com.zalvarel.telenor.models.Params;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.refactor.commons.views.BaseFragment;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.DialogManager;
import com.zalvarel.telenor.utility.Utility;
import com.talsano.surveys.Talsano;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The not-subscribed paths cast the host activity to WelcomeActivity, so the payment screen opens
 * only when this fragment is hosted there; any other host would throw ClassCastException on that
 * tap.
 */
public class SettingsFragment extends BaseFragment
{

    /**
     * Holds the saved bitrate label; it is set in init and again whenever a radio button is
     * checked in the quality dialog.
     */
    private TextView quality;


    /**
     * Created in init from context; every subscription and bitrate read or write goes through it,
     * so init must run before checkSubStatus or openDialog.
     */
    private GoonjPrefs prefs;

    /**
     * Host context, assigned in onAttach and reassigned in onActivityCreated and
     * setUserVisibleHint when an activity is present; prefs, analytics and the terms intent all
     * use it.
     */
    private Context context;

    /**
     * Quality dialog built by openDialog; each call builds a new one and replaces this reference.
     */
    private Dialog dialog;

    /**
     * Blocking wait dialog, built in onActivityCreated and shown only while the re-subscribe
     * request runs.
     */
    private Dialog pDialog;
    private AlertDialog.Builder builder;

    /**
     * checkSubStatus rewrites this row's click listener, image and text on every call.
     */
    private LinearLayout subStatusLayout;
    private ImageView subsStateImg;
    private TextView subsStateTxt;

    public SettingsFragment() {
        // Required empty public constructor
    }


    /**
     * Arguments are attached only for a non-null bundle, so getArguments stays null otherwise.
     */
    public static SettingsFragment newInstance(Bundle bundle)
    {
        SettingsFragment fragment = new SettingsFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null)
        {
            context = getActivity();
            builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
            // Back presses and outside taps cannot close the wait dialog; only the subscribe
            // callbacks dismiss it.
            builder.setCancelable(false);
            builder.setMessage("Please wait...");
            pDialog = builder.create();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only reassigns context when an activity is attached, so a call while detached keeps the
        // previous value.
        if (getActivity() != null) {
            context = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init depends on context already set by onAttach; the analytics event fires each time
        // this view is created.
        init(view);
        Talsano.invokeEvent("SettingsTabClicked");

    }



    /**
     * Binds views, wires the terms, privacy and quality rows, fills in the version and quality
     * labels, then renders the subscription row.
     */
    public void init(View view)
    {

        prefs = new GoonjPrefs(context);


        FrameLayout privacyPolicyLayout = view.findViewById(R.id.privacyPolicy);
        FrameLayout termsLayout = view.findViewById(R.id.termsAndConditions);
        FrameLayout qualityLayout = view.findViewById(R.id.qualityLayout);
        subStatusLayout = view.findViewById(R.id.subStatusLayout);

        quality = view.findViewById(R.id.quality);
        subsStateImg = view.findViewById(R.id.subsStateImg);
        subsStateTxt = view.findViewById(R.id.subsStateTxt);
        TextView versionText = view.findViewById(R.id.version);

        // The bitrate goes in first; the package lookup below overwrites it with versionName, and
        // the bitrate text remains only if that lookup throws.
        versionText.setText(prefs.getGlobalBitrate());


        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportEvent.getInstance(context)
                        .viewTermsAndConditions();

                // "terms" or "privacy policy" is passed to TermsAndPrivacyPolicyActivity as the
                // "page" extra.
                moveToTermsAndPrivacyPolicyPage("terms");
            }
        });

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReportEvent.getInstance(context)
                        .viewPrivacyPolicy();

                moveToTermsAndPrivacyPolicyPage("privacy policy");
            }
        });



        qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openDialog();
            }
        });

        // Shows the stored bitrate string as is, matching the labels offered in openDialog.
        quality.setText(prefs.getGlobalBitrate());

        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs last because it needs prefs and the subscription views bound above.
        checkSubStatus();
    }


    /**
     * Renders the subscription row in one of three states. Subscribed with auto renewal shows
     * "Unsubscribe" and a tap sends the unsubscribe GET. Subscribed without auto renewal shows
     * "Subscribe Now" and a tap offers the re-subscribe POST. Not subscribed opens the payment
     * screen. Each call replaces the row's click listener.
     */
    private void checkSubStatus()
    {

        if (prefs.isSubscribed())
        {

            // Subscribed but not renewing, for example right after a successful unsubscribe, still
            // takes this subscribed branch while offering to subscribe again.
            if (!prefs.isAutoRenewal())
            {
                subsStateImg.setImageResource(R.drawable.follow);
                subsStateTxt.setText("Subscribe Now");
            }
            else
            {
                subsStateImg.setImageResource(R.drawable.unfollow);
                subsStateTxt.setText("Unsubscribe");
            }




            // The flags are read again at tap time rather than captured here, so the branch taken
            // follows prefs as they stand when the row is tapped.
            subStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (prefs.isSubscribed())
                    {

                        if (prefs.isAutoRenewal()) {

                            // The positive button is restyled and rewired only after show(),
                            // because AlertDialog creates its buttons when shown; with the
                            // listener replaced, the dialog stays open until the request answers.
                            final AlertDialog dialog = DialogManager.getUnSubDialog(getActivity());
                            dialog.show();

                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorRed));
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Premium_Unsubscribe_Click");

                                    // Swaps the dialog to its waiting layout so the request's
                                    // progress is visible and the button cannot be tapped again.
                                    dialog.findViewById(R.id.unsubLayout).setVisibility(View.GONE);
                                    dialog.findViewById(R.id.waitingLayout).setVisibility(View.VISIBLE);

                                    // GET with no body; the user is identified by prefs.getEnc()
                                    // appended to the unsubscribe URL.
                                    new RestClient(getActivity(), Constants.API_BASE_URL + Constants.URL_UNSUBSCRIBE_USER + prefs.getEnc(),
                                            "GET", null, new NetworkOperationListener() {
                                        @Override
                                        public void onSuccess(String r) {
                                            try
                                            {
                                                JSONObject response = new JSONObject(r);

                                                // Only a JSON "code" of 200 counts as success; any
                                                // other code gives the failure toast, and a missing
                                                // key or unparsable body goes to the catch.
                                                int responseCode = response.getInt("code");
                                                if (responseCode == 200)
                                                {
                                                    Utility.Toast(getActivity(), "Unsubscribed");
                                                    // Only auto renewal is cleared; subscribed stays
                                                    // true, so the refresh below shows "Subscribe Now"
                                                    // and the next tap takes the re-subscribe path.
                                                    prefs.setAutoRenewal(false);

                                                    ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Premium_Unsubscribed");

                                                } else
                                                {
                                                    Utility.Toast(getActivity(), "Un-subscription Failed");
                                                }

                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }

                                                // Runs for both 200 and other codes, re-rendering
                                                // the row from the current flags.
                                                checkSubStatus();
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                                Utility.Toast(getActivity(), "Un-subscription Failed");
                                                // On a parse error the dialog is closed without
                                                // refreshing the row, leaving the flags and label
                                                // unchanged.
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onFailed(int errorCode, String message) {
                                            Utility.Toast(getActivity(), "Failed to process request, possible cause: " + message);
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }).executeReq();
                                }
                            });

                        }
                        else
                        {

                            // Explains, using Constants.SUB_AFTER_UNSUB, that auto renewal is off;
                            // confirming starts the re-subscribe request.
                            final AlertDialog dialog = DialogManager.getMessageDialog(getActivity());
                            dialog.show();

                            ((TextView)dialog.findViewById(R.id.message)).setText(Constants.SUB_AFTER_UNSUB);

                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_blue));
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    dialog.dismiss();

                                    // The message dialog is closed first so the non-cancelable
                                    // wait dialog is the only one on screen during the POST.
                                    pDialog.show();


                                    // The body carries msisdn, source "app" and the selected
                                    // package, converted to JSON by Utility.getJSONObject.
                                    ArrayList<Params> params = new ArrayList<>();
                                    params.add(new Params("msisdn", prefs.getCellNumber()));
                                    params.add(new Params("source", "app"));
                                    params.add(new Params("package", prefs.getSelectedPackage()));

                                    JSONObject jsonObject = Utility.getJSONObject(params);

                                    Utility.log("Post Obj: " + jsonObject);


                                    new RestClient(getActivity(), Constants.API_BASE_URL + Constants.URL_SUBSCRIBE_USER,
                                            "POST", jsonObject, new NetworkOperationListener() {
                                        @Override
                                        public void onSuccess(String response) {

                                            try
                                            {
                                                JSONObject object = new JSONObject(response);

                                                String subsStatus = object.getString("subscriptionStatus");

                                                // Only the exact status "Billed-AutoRenOn" counts as
                                                // success. It sets subscribed and auto renewal,
                                                // clears payment processing, and the refresh turns
                                                // the row back to "Unsubscribe". Any other status
                                                // leaves the flags untouched.
                                                if (subsStatus.equals("Billed-AutoRenOn"))
                                                {
                                                    prefs.setSubscribed(true);
                                                    prefs.setAutoRenewal(true);
                                                    prefs.setPaymentProcessing(false);

                                                    Utility.Toast(getActivity(), "Success!");
                                                    pDialog.dismiss();


                                                    checkSubStatus();

                                                }
                                                else
                                                {
                                                    Utility.Toast(getActivity(), "Failed to switch on auto renewal!");
                                                    pDialog.dismiss();
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                                Utility.Toast(getActivity(), "Failed to switch on auto renewal!");
                                                pDialog.dismiss();
                                            }


                                        }

                                        @Override
                                        public void onFailed(int errorCode, String message) {
                                            // Network failures keep the flags as they were; only
                                            // the toast and the dismissed wait dialog show the
                                            // outcome.
                                            Utility.Toast(getActivity(), "Payment failed to process!");

                                            pDialog.dismiss();
                                        }
                                    }).executeReq();
                                }
                            });
                        }
                    }
                    else
                    {

                        // Reached only when the subscribed flag has turned false after this
                        // listener was set; the null check keeps a detached fragment from casting.
                        if (getActivity()!= null) {
                            ((WelcomeActivity) getActivity()).openPaymentScreen(null, Constants.GOONJ_PLUS_CATEGORY, null);
                        }
                    }


                }
            });

        }
        else
        {

            // Not subscribed: the row always offers subscription and opens the Goonj Plus payment
            // screen.
            subsStateImg.setImageResource(R.drawable.follow);
            subsStateTxt.setText("Subscribe Now");

            subStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity()!= null) {
                        ((WelcomeActivity) getActivity()).openPaymentScreen(null, Constants.GOONJ_PLUS_CATEGORY, null);
                    }
                }
            });
        }

    }


    /**
     * Builds a quality picker with four fixed choices, pre-checks the one equal to the saved
     * bitrate, and saves a new choice the moment a button is checked. It does nothing when no
     * activity is attached.
     */
    private void openDialog(){

        if (getActivity()!= null) {

            final ArrayList<BitRatesModel> list = new ArrayList<>();
            // Ids 0 to 3 equal the list positions, and each label string is what gets compared
            // with and stored as the global bitrate.
            list.add(new BitRatesModel(0,"Auto",false));
            list.add(new BitRatesModel(1,"Data Saver",false));
            list.add(new BitRatesModel(2,"Medium",false));
            list.add(new BitRatesModel(3,"High",false));

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialogTheme);
            builder.setTitle("Select Quality");

            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bitrates, (ViewGroup) getView(), false);
            RadioGroup radioGroup = view.findViewById(R.id.group);
            RadioButton radioBut;

            for (BitRatesModel b : list) {
                radioBut = new RadioButton(getContext());
                radioBut.setId(b.getId());
                radioBut.setText(b.getBitrate());
                radioBut.setTextColor(getResources().getColor(R.color.white));
                // The button whose label equals the saved bitrate starts checked; if none matches,
                // no button is checked.
                if (b.getBitrate().equals(prefs.getGlobalBitrate()))
                {
                    radioBut.setChecked(true);
                }
                radioGroup.addView(radioBut);
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // checkedId is the RadioButton selected
                    int selectedId = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
                    // indexOfChild gives the checked button's position in the group, which equals
                    // its list index because buttons were added in list order; tapping "Medium"
                    // yields 2 and stores "Medium".
                    String bitRate = list.get(selectedId).getBitrate();
                    quality.setText(bitRate);
                    // Saved right away on each check, so Ok and Cancel both only close the dialog
                    // and Cancel does not undo a choice.
                    prefs.setGlobalBitrate(bitRate);
                    ReportEvent.getInstance(context).globalBitrateChange(bitRate);
                }
            });

            builder.setView(view)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // Stored in the field so the dialog can be reached after this method returns.
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so context is set before init builds prefs from it.
        this.context = context;
    }

    /**
     * Opens the terms and privacy activity with the chosen page name as the only extra.
     */
    private void moveToTermsAndPrivacyPolicyPage(String page) {
        Intent intent = new Intent(context, TermsAndPrivacyPolicyActivity.class);
        intent.putExtra("page", page);
        startActivity(intent);
    }

}
