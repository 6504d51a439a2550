/*
 * Listens to telephony callbacks and reduces them to four integers: a quality figure, an RSSI, an
 * LTE SNR and a signal-strength value, which are handed to a PassValuestoActivity receiver.
 * Signal-strength callbacks only store signalStrengthValue. Cell-info callbacks take an
 * API-specific path that walks registered WCDMA, GSM and LTE cells, updates the fields whose
 * readings fall inside fixed ranges, and then reports all four. The fields persist between
 * callbacks, so a reading that is missing or out of range leaves the last accepted value, or the
 * initial one, in the report. When the callback's list is null, each path asks
 * TelephonyManager.getAllCellInfo() for cells instead.
 */
package com.dormelor.pattern.analyzer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

/**
 * Extends the platform PhoneStateListener, so its callbacks arrive only once an instance is
 * registered for signal-strength and cell-info events. Both callbacks share the fields below, and
 * only the cell-info callback reports them.
 */
public class PhoneStatesListen extends PhoneStateListener {
    /**
     * Used for the permission checks and to look up the TelephonyManager when a cell-info callback
     * arrives with a null list.
     */
    Context context;
    private String TAG= PhoneStatesListen.class.getSimpleName();

    /**
     * Last accepted quality reading, whose scale depends on which cell type set it last: WCDMA and
     * LTE values lie in -30..-3, GSM values in 0..7. It stays -1 until a reading passes its range
     * check.
     */
    int quality=-1;
    /**
     * Last accepted RSSI, -1 until set. The WCDMA branches keep it within -120..0, while the LTE
     * text parse in the fallbacks writes it with no range check.
     */
    int RSSI= -1;
    /**
     * Last accepted LTE RSSNR, taken only within -20..40; -1 until a registered LTE cell supplies
     * one.
     */
    int SNR=-1;
    /**
     * Written only by onSignalStrengthsChanged and passed unchanged by the cell-info reports, so
     * it is 0 until the first signal-strength callback.
     */
    int signalStrengthValue=0;
    /**
     * Mirrors quality for LTE RSRQ only; no other branch writes it, so it keeps 99 until a
     * registered LTE cell reports an RSRQ in -30..-3.
     */
    int mSignalQuality= 99;

    /**
     * Receives every report; the constructor stores it without a null check, so a null receiver
     * fails at the first report.
     */
    PassValuestoActivity passValuestoActivity;


    /**
     * Only stores its arguments; no listening starts here.
     */
    public PhoneStatesListen(final Context context,PassValuestoActivity passValuestoActivity){
        this.context=context;
        this.passValuestoActivity=passValuestoActivity;
    }

    /**
     * Converts the GSM reading to dBm with value * 2 - 113, so 20 gives -73, but passes 99, the
     * platform's unknown marker, through unchanged rather than turning it into 85. Nothing is
     * reported here; the stored value travels with the next cell-info report.
     */
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // isGsm() picks the branch; any non-GSM reading is taken from getCdmaDbm(), which is
        // already in dBm.
        if(signalStrength.isGsm()){
            if(signalStrength.getGsmSignalStrength() != 99)
                signalStrengthValue = signalStrength.getGsmSignalStrength() * 2 - 113;
            else
                signalStrengthValue = signalStrength.getGsmSignalStrength();
        }else{
            signalStrengthValue = signalStrength.getCdmaDbm();
        }

    }

    /**
     * Routes API 26 and above to the "Oreo" path and anything lower to the other path.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
        super.onCellInfoChanged(cellInfo);

        // in below Api 23  these specific permissions were not required
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
                ContextCompat.checkSelfPermission(this.context,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Without READ_PHONE_STATE on API 23 and above, the callback returns before any field
            // changes and nothing is reported.
            return;
        }
        // huawei devices are not handled
        if(!Build.BRAND.toLowerCase().equalsIgnoreCase("huawei")){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                onCellInfoChangedForOreoAndAbove(cellInfo);
            }else{
                onCellInfoChangedForLowerApis(cellInfo);
            }
        }

    }

    /**
     * Legacy path: scans the callback's list or, when it is null, the list from getAllCellInfo(),
     * and updates quality, RSSI and SNR from registered cells. In the callback list every
     * registered cell is read in order, so with several registered cells the last matching one
     * wins; in the fallback the scan stops after the first registered WCDMA cell. Whatever the
     * outcome, the final call reports all four fields.
     */
    public void onCellInfoChangedForLowerApis(List<CellInfo> cellInfo) {
        // Logs the whole list at error level before any checks, including when it is null.
        Log.e(TAG,"cellinfo:"+cellInfo);
        Log.e(TAG,"onCellInfoChanged");
        if (cellInfo != null) {
            // An empty list skips the scan but still falls through to the report, which then
            // repeats the previous values.
            if (cellInfo.size() > 0) {
                for (int i = 0; i < cellInfo.size(); i++) {
                    if (cellInfo.get(i) instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo.get(i);
                        if (cellInfoWcdma.isRegistered()) {
                            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                            int dbm = cellSignalStrengthWcdma.getDbm();
                            int mcc = cellIdentityWcdma.getMcc();
                            int mnc = cellIdentityWcdma.getMnc();

                            // Any exception from the reads below is printed and swallowed, leaving
                            // quality and RSSI as they were.
                            try {
                                Log.e("Called_SetCid", "3Gg");
                                // The quality figure comes from the signal-strength object's
                                // hashCode(): it is divided by 31 with Java's truncating integer
                                // division and the ASU level is subtracted. For example a hashCode
                                // of -620 gives -20, and with an ASU level of 5 the result is -25.
                                int asu_hashCode = cellInfoWcdma.getCellSignalStrength().hashCode();
                                asu_hashCode = asu_hashCode / 31;
                                int _asu = asu_hashCode - cellInfoWcdma.getCellSignalStrength().getAsuLevel();
                                // Only results in -30..-3 are taken; anything else leaves both
                                // quality and RSSI untouched.
                                if (_asu >= -30 && _asu <= -3) {
                                    quality = _asu;
                                    // RSSI is the dBm reading minus the accepted quality, kept
                                    // only within -120..0; continuing the example, -85 dBm minus
                                    // -25 gives -60.
                                    int rssi = cellInfoWcdma.getCellSignalStrength().getDbm() - _asu;
                                    if (rssi <= 0 && rssi >= -120) {
                                        RSSI = rssi;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Cells that are not registered are only logged and never change the
                            // fields.
                            Log.e(TAG,"CellInfoWcdma"+cellInfoWcdma.toString());
                        }

                    } else if (cellInfo.get(i) instanceof CellInfoGsm) {
                        CellInfoGsm cellInfogsm = (CellInfoGsm) cellInfo.get(i);
                        if (cellInfogsm.isRegistered()) {
                            CellIdentityGsm cellIdentityGsm = cellInfogsm.getCellIdentity();
                            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfogsm.getCellSignalStrength();
                            int dbm = cellSignalStrengthGsm.getDbm();
                            int mcc = cellIdentityGsm.getMcc();
                            int mnc = cellIdentityGsm.getMnc();

                            try {
                                Log.e("Called_SetCid", "2Gg");
                                // Same hashCode-based derivation as the WCDMA branch, but GSM
                                // accepts only 0..7 and leaves RSSI alone, so quality then
                                // switches to a non-negative scale.
                                int asu_hashCode = cellInfogsm.getCellSignalStrength().hashCode();
                                asu_hashCode = asu_hashCode / 31;
                                int _asu = asu_hashCode - cellInfogsm.getCellSignalStrength().getAsuLevel();

                                if (_asu >= 0 && _asu <= 7) {
                                    quality = _asu;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Log.e(TAG,"CellInfoGsm"+cellInfogsm.toString());
                        }

                    } else if (cellInfo.get(i) instanceof CellInfoLte) {
                        CellInfoLte cellInfolte = (CellInfoLte) cellInfo.get(i);
                        if (cellInfolte.isRegistered()) {
                            CellIdentityLte cellIdentityLte = cellInfolte.getCellIdentity();
                            int mcc = cellIdentityLte.getMcc();
                            int mnc = cellIdentityLte.getMnc();

                            try {
                                Log.e("Called_SetCid", "4Gg");
                                // RSRQ is accepted only in -30..-3; anything outside, such as an
                                // unavailable reading, keeps the previous quality and
                                // mSignalQuality. Below API 26 the getters are missing and the
                                // catch keeps the previous values too.
                                int rsrqinteger = cellInfolte.getCellSignalStrength().getRsrq();
                                Log.i("check", "" + rsrqinteger);
                                if (rsrqinteger >= -30 && rsrqinteger <= -3) {
                                    quality = rsrqinteger;
                                    mSignalQuality = rsrqinteger;
                                }
                                // RSSNR is checked separately from RSRQ, so a valid SNR is kept
                                // even when RSRQ was rejected; if getRsrq() throws, this line is
                                // never reached.
                                int rssnr = cellInfolte.getCellSignalStrength().getRssnr();
                                if (rssnr >= -20 && rssnr <= 40) {
                                    SNR = rssnr;
                                }
                            } catch (Exception | NoSuchMethodError e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e(TAG,"CellInfoLte"+cellInfolte.toString());
                        }
                    } else {
                        // Other cell types are logged only and never change the fields.
                        Log.e(TAG,"CellInfo: " + cellInfo.get(i).toString());
                    }

                }
            }
        } else {
            // A null list makes this path ask TelephonyManager directly; if the service is missing
            // or returns a null or empty list, nothing is updated and the previous values are
            // reported.
            Log.e(TAG,"CellInfo: NULL");
            List<CellInfo> cellInfoList = null;
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                cellInfoList = tm.getAllCellInfo();
            }

            if (cellInfoList != null && cellInfoList.size() > 0) {
                for (int i = 0; i < cellInfoList.size(); i++) {
                    if (cellInfoList.get(i) instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfoList.get(i);
                        if (cellInfoWcdma.isRegistered()) {
                            // Unlike the callback branch, only registered cells are logged here,
                            // and unregistered ones are skipped silently.
                            Log.e(TAG,"CellInfoWcdma"+cellInfoWcdma.toString());
                            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                            int dbm = cellSignalStrengthWcdma.getDbm();
                            int mcc = cellIdentityWcdma.getMcc();
                            int mnc = cellIdentityWcdma.getMnc();

                            try {
                                Log.e("Called_SetCid", "3Ggn");
                                int asu_hashCode = cellInfoWcdma.getCellSignalStrength().hashCode();
                                asu_hashCode = asu_hashCode / 31;
                                int _asu = asu_hashCode - cellInfoWcdma.getCellSignalStrength().getAsuLevel();
                                if (_asu >= -30 && _asu <= -3) {
                                    quality = _asu;
                                    int rssi = cellInfoWcdma.getCellSignalStrength().getDbm() - _asu;
                                    if (rssi <= 0 && rssi >= -120) {
                                        RSSI = rssi;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Stops the fallback scan at the first registered WCDMA cell, so cells
                            // later in the list are never read; the GSM and LTE branches do not
                            // stop the scan.
                            break;
                        }
                    } else if (cellInfoList.get(i) instanceof CellInfoGsm) {
                        CellInfoGsm cellInfogsm = (CellInfoGsm) cellInfoList.get(i);
                        if (cellInfogsm.isRegistered()) {
                            Log.e(TAG,"CellInfoGsm"+cellInfogsm.toString());
                            CellIdentityGsm cellIdentityGsm = cellInfogsm.getCellIdentity();
                            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfogsm.getCellSignalStrength();
                            int dbm = cellSignalStrengthGsm.getDbm();
                            int mcc = cellIdentityGsm.getMcc();
                            int mnc = cellIdentityGsm.getMnc();

                            try {
                                Log.e("Called_SetCid", "2Ggn");
                                // Same GSM rule as above: hashCode / 31 minus the ASU level, kept
                                // only within 0..7.
                                int asu_hashCode = cellInfogsm.getCellSignalStrength().hashCode();
                                asu_hashCode = asu_hashCode / 31;
                                int _asu = asu_hashCode - cellInfogsm.getCellSignalStrength().getAsuLevel();
                                if (_asu >= 0 && _asu <= 7) {
                                    quality = _asu;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (cellInfoList.get(i) instanceof CellInfoLte) {
                        CellInfoLte cellInfolte = (CellInfoLte) cellInfoList.get(i);
                        if (cellInfolte.isRegistered()) {
                            Log.e(TAG,"CellInfoLte"+cellInfolte.toString());
                            CellIdentityLte cellIdentityLte = cellInfolte.getCellIdentity();
                            int mcc = cellIdentityLte.getMcc();
                            int mnc = cellIdentityLte.getMnc();
                            try {
                                Log.e("Called_SetCid", "4Ggn");
                                // Same RSRQ and RSSNR gates as the callback branch; a
                                // NoSuchMethodError is caught as well, keeping the earlier values.
                                int rsrqinteger = cellInfolte.getCellSignalStrength().getRsrq();
                                Log.i("check", "" + rsrqinteger);
                                if (rsrqinteger >= -30 && rsrqinteger <= -3) {
                                    quality = rsrqinteger;
                                    mSignalQuality = rsrqinteger;
                                }
                                int rssnr = cellInfolte.getCellSignalStrength().getRssnr();
                                if (rssnr >= -20 && rssnr <= 40) {
                                    SNR = rssnr;
                                }
                            } catch (Exception | NoSuchMethodError e) {
                                e.printStackTrace();
                            }

                            // A second, independent try, so a failure here cannot undo the RSRQ
                            // and RSSNR updates above. It reads RSSI from the text form of the
                            // signal strength: the string is split on spaces, and any token that
                            // contains ss and is shorter than six characters is split on =, with
                            // the number after it minus 113 becoming RSSI.
                            try {
                                String cellString = cellInfolte.getCellSignalStrength().toString();
                                String[] cellStringArray = cellString.split(" ");
                                for (int j = 0; j < cellStringArray.length; j++) {
                                    // The length limit skips longer tokens that also contain ss,
                                    // such as rssnr=12, while a token like ss=20 passes and gives
                                    // 20 - 113 = -93.
                                    if (cellStringArray[j].contains("ss") && cellStringArray[j].length() < 6) {
                                        String[] ss = cellStringArray[j].split("=");
                                        // Tokens with no = or with more than one = are ignored; a
                                        // non-numeric value throws NumberFormatException, which
                                        // the catch swallows, ending the token scan.
                                        if (ss.length == 2) {
                                            // No range check here, and each matching token
                                            // overwrites the previous one, so the last match wins.
                                            RSSI = Integer.parseInt(ss[1]) - 113;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Unhandled cell types in the fallback are logged with their index and
                        // otherwise ignored.
                        Log.e(TAG,"CellInfo on Index "+i+":" + cellInfoList.get(i).toString());
                    }

                }
            }
        }

        // Reached on every call of this path, so the receiver gets a report even when nothing was
        // updated, carrying the earlier or initial values.
        passValuestoActivity.qualityValues(quality, RSSI, SNR, signalStrengthValue);
    }

    /**
     * Same per-cell rules as the lower-API path, with three differences. Where the platform has
     * them, the WCDMA quality is read from getEcNo() and the GSM one from getBitErrorRate() instead
     * of being derived from hashCode(), whose formula changed in later releases. The fallback needs
     * ACCESS_COARSE_LOCATION before calling getAllCellInfo(), and returns without reporting when
     * that permission is missing. The text-based RSSI parse runs only in that fallback, not for a
     * list handed in by the callback.
     */
    private void onCellInfoChangedForOreoAndAbove(List<CellInfo> cellInfo){
        // Null and non-null lists are handled as in the legacy path, but here every registered
        // cell in either list is read with no early stop, and unregistered cells or other cell
        // types are skipped without logging.
        if (cellInfo != null) {
            if (cellInfo.size() > 0) {
                for (int i = 0; i < cellInfo.size(); i++) {
                    if (cellInfo.get(i) instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo.get(i);
                        if (cellInfoWcdma.isRegistered()) {
                            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                            int dbm = cellSignalStrengthWcdma.getDbm();
                            int mcc = cellIdentityWcdma.getMcc();
                            int mnc = cellIdentityWcdma.getMnc();

                            // Exceptions are printed and swallowed, keeping the previous quality
                            // and RSSI.
                            try {
                                int asu_hashCode = cellInfoWcdma.getCellSignalStrength().hashCode();
                                asu_hashCode = asu_hashCode / 31;
                                // On API 30 and above the quality is the getEcNo() reading; below
                                // that it is the hashCode-based figure, hashCode / 31 minus the
                                // ASU level. Either way it must fall in -30..-3 before quality and
                                // RSSI change.
                                int _asu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? cellInfoWcdma.getCellSignalStrength().getEcNo() : asu_hashCode - cellInfoWcdma.getCellSignalStrength().getAsuLevel();
                                if (_asu >= -30 && _asu <= -3) {
                                    quality = _asu;
                                    // Same RSSI rule as the legacy path: the dBm reading minus
                                    // quality, so -90 minus -12 gives -78, accepted only within
                                    // -120..0.
                                    int rssi = cellInfoWcdma.getCellSignalStrength().getDbm() - _asu;
                                    if (rssi <= 0 && rssi >= -120) {
                                        RSSI = rssi;
                                    }
                                }

                                int lac = cellIdentityWcdma.getLac();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (cellInfo.get(i) instanceof CellInfoGsm) {
                        CellInfoGsm cellInfogsm = (CellInfoGsm) cellInfo.get(i);
                        if (cellInfogsm.isRegistered()) {
                            CellIdentityGsm cellIdentityGsm = cellInfogsm.getCellIdentity();
                            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfogsm.getCellSignalStrength();
                            int dbm = cellSignalStrengthGsm.getDbm();
                            int mcc = cellIdentityGsm.getMcc();
                            int mnc = cellIdentityGsm.getMnc();

                            try {
                                int asu_hashCode = cellInfogsm.getCellSignalStrength().hashCode();
                                asu_hashCode = asu_hashCode / 31;
                                // On API 29 and above the GSM quality is getBitErrorRate(); a
                                // reading outside 0..7, such as the platform's unavailable value,
                                // leaves quality as it was.
                                int _asu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? cellInfogsm.getCellSignalStrength().getBitErrorRate() : asu_hashCode - cellInfogsm.getCellSignalStrength().getAsuLevel();

                                if (_asu >= 0 && _asu <= 7) {
                                    quality = _asu;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (cellInfo.get(i) instanceof CellInfoLte) {
                        CellInfoLte cellInfolte = (CellInfoLte) cellInfo.get(i);
                        if (cellInfolte.isRegistered()) {
                            CellIdentityLte cellIdentityLte = cellInfolte.getCellIdentity();
                            CellSignalStrengthLte cellSignalStrengthLte = cellInfolte.getCellSignalStrength();
                            int dbm = cellSignalStrengthLte.getDbm();
                            int mcc = cellIdentityLte.getMcc();
                            int mnc = cellIdentityLte.getMnc();

                            try {
                                // RSRQ within -30..-3 updates both quality and mSignalQuality, and
                                // RSSNR within -20..40 updates SNR. Unlike the legacy path, only
                                // Exception is caught here.
                                int rsrqinteger = cellInfolte.getCellSignalStrength().getRsrq();
                                if (rsrqinteger >= -30 && rsrqinteger <= -3) {
                                    quality = rsrqinteger;
                                    mSignalQuality = rsrqinteger;
                                }
                                int rssnr = cellInfolte.getCellSignalStrength().getRssnr();
                                if (rssnr >= -20 && rssnr <= 40) {
                                    SNR = rssnr;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }

                }
            }
        }else{
            //check telephony manager for information
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cellInfoList=null;
            // A missing TelephonyManager leaves the list null, which skips the scan and still
            // reports the previous values.
            if (tm != null) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                cellInfoList = tm.getAllCellInfo();
            }
            if (cellInfoList != null && cellInfoList.size() > 0) {
                for (int i = 0; i < cellInfoList.size(); i++) {
                    if (cellInfoList.get(i) instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfoList.get(i);
                        if (cellInfoWcdma.isRegistered()) {
                            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                            int dbm = cellSignalStrengthWcdma.getDbm();
                            int mcc = cellIdentityWcdma.getMcc();
                            int mnc = cellIdentityWcdma.getMnc();

                            try {
                                int asu_hashCode = cellInfoWcdma.getCellSignalStrength().hashCode();
                                asu_hashCode = asu_hashCode / 31;
                                // Same API-dependent choice between getEcNo() and the hashCode
                                // figure as in the callback branch.
                                int _asu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? cellInfoWcdma.getCellSignalStrength().getEcNo() : asu_hashCode - cellInfoWcdma.getCellSignalStrength().getAsuLevel();
                                if (_asu >= -30 && _asu <= -3) {
                                    quality = _asu;
                                    int rssi = cellInfoWcdma.getCellSignalStrength().getDbm() - _asu;
                                    if (rssi <= 0 && rssi >= -120) {
                                        RSSI = rssi;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (cellInfoList.get(i) instanceof CellInfoGsm) {
                        CellInfoGsm cellInfogsm = (CellInfoGsm) cellInfoList.get(i);
                        if (cellInfogsm.isRegistered()) {
                            CellIdentityGsm cellIdentityGsm = cellInfogsm.getCellIdentity();
                            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfogsm.getCellSignalStrength();
                            int dbm = cellSignalStrengthGsm.getDbm();
                            int mcc = cellIdentityGsm.getMcc();
                            int mnc = cellIdentityGsm.getMnc();

                            try {
                                int asu_hashCode = cellInfogsm.getCellSignalStrength().hashCode();
                                asu_hashCode = asu_hashCode / 31;
                                // Same API-dependent choice between getBitErrorRate() and the
                                // hashCode figure, gated to 0..7.
                                int _asu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? cellInfogsm.getCellSignalStrength().getBitErrorRate() : asu_hashCode - cellInfogsm.getCellSignalStrength().getAsuLevel();
                                if (_asu >= 0 && _asu <= 7) {
                                    quality = _asu;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (cellInfoList.get(i) instanceof CellInfoLte) {
                        CellInfoLte cellInfolte = (CellInfoLte) cellInfoList.get(i);
                        if (cellInfolte.isRegistered()) {
                            CellIdentityLte cellIdentityLte = cellInfolte.getCellIdentity();
                            CellSignalStrengthLte cellSignalStrengthLte = cellInfolte.getCellSignalStrength();
                            int dbm = cellSignalStrengthLte.getDbm();
                            int mcc = cellIdentityLte.getMcc();
                            int mnc = cellIdentityLte.getMnc();
                            try {
                                int rsrqinteger = cellInfolte.getCellSignalStrength().getRsrq();
                                if (rsrqinteger >= -30 && rsrqinteger <= -3) {
                                    quality = rsrqinteger;
                                    mSignalQuality = rsrqinteger;
                                }
                                int rssnr = cellInfolte.getCellSignalStrength().getRssnr();
                                if (rssnr >= -20 && rssnr <= 40) {
                                    SNR = rssnr;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Text-based RSSI parse, as in the legacy fallback: a token that
                            // contains ss and is shorter than six characters, such as ss=25, gives
                            // 25 - 113 = -88. It runs after the RSRQ step and overwrites any RSSI
                            // set earlier in this call.
                            try {
                                String cellString = cellInfolte.getCellSignalStrength().toString();
                                String[] cellStringArray = cellString.split(" ");
                                for (int j = 0; j < cellStringArray.length; j++) {
                                    if (cellStringArray[j].contains("ss") && cellStringArray[j].length() < 6) {
                                        String[] ss = cellStringArray[j].split("=");
                                        if (ss.length == 2) {
                                            RSSI = Integer.parseInt(ss[1]) - 113;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }

        // Reported after either list has been scanned, but not when the location-permission check
        // above returned early.
        passValuestoActivity.qualityValues(quality, RSSI, SNR, signalStrengthValue);
    }

    /**
     * Callback contract for the reports: both cell-info paths pass quality, RSSI, SNR and the
     * signal-strength value, in that order, and each report carries all four whether or not they
     * changed.
     */
    interface PassValuestoActivity{
        void qualityValues(int quality,int rssi,int snr,int signalStrength);
    }
}
