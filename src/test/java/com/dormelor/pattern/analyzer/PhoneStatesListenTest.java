/*
 * Drives PhoneStatesListen through Robolectric's shadow TelephonyManager. Each test sets signal
 * strengths or cell info on the shadow, which calls the registered listener, then reads the four
 * values the listener's callback recorded. The cases cover LTE, WCDMA and GSM readings, the
 * accepted LTE ranges and readings from unregistered cells. They also cover the READ_PHONE_STATE
 * check and the path that rereads cell info when a null list is handed over.
 */
package com.dormelor.pattern.analyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneStatesListenTest {

    /**
     * Each callback adds one array in the order quality, rssi, snr, signalStrength, and every
     * expected array below uses that order.
     */
    private final List<int[]> reports = new ArrayList<>();
    private Application app;
    private ShadowTelephonyManager telephony;
    private PhoneStatesListen listener;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        telephony = shadowOf(tm);
        listener = new PhoneStatesListen(app, (quality, rssi, snr, signalStrength) ->
                reports.add(new int[]{quality, rssi, snr, signalStrength}));
        // Registering for both events is what makes the shadow's setters reach the listener.
        tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO);
        // Cleared after registering so each test sees only the reports its own steps cause.
        reports.clear();
    }

    /**
     * RSRP is fixed at -100; only the registration flag, RSRQ and RSSNR vary between cases.
     */
    private static CellInfo lteCell(boolean registered, int rsrq, int rssnr) {
        return CellInfoLteBuilder.newBuilder()
                .setRegistered(registered)
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).setRsrq(rsrq).setRssnr(rssnr).build())
                .build();
    }

    private void signalStrength(CellSignalStrength strength) {
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(strength)).build());
    }

    /**
     * Fails with "no report" when nothing was recorded, so an empty list never reaches get(-1).
     */
    private int[] lastReport() {
        assertTrue("no report", reports.size() > 0);
        return reports.get(reports.size() - 1);
    }

    @Test
    public void cellInfoReportsTheLteQualityAndSnrWithTheGsmSignalInDbm() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // ASU 20 -> 2 * 20 - 113 dBm; it goes out with the next cell report.
        signalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build());
        telephony.setAllCellInfo(Collections.singletonList(lteCell(true, -10, 12)));

        // Quality is the RSRQ -10 and snr is the RSSNR 12. The rssi slot holds -1 for an LTE cell,
        // and the GSM level -73 goes in the last slot.
        assertArrayEquals(new int[]{-10, -1, 12, -73}, lastReport());
    }

    @Test
    public void readingsOutOfRangeOrFromUnregisteredCellsKeepTheLastAcceptedValues() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setAllCellInfo(Collections.singletonList(lteCell(true, -10, 12)));

        // RSRQ above -3 or below -30 and an unavailable RSSNR are ignored.
        telephony.setAllCellInfo(Collections.singletonList(lteCell(true, -2, Integer.MAX_VALUE)));
        // The last slot is 0 here because this test set no signal strength.
        assertArrayEquals(new int[]{-10, -1, 12, 0}, lastReport());
        // RSRQ -31 is below the range and an RSSNR of -21 is refused as well, so both stored
        // values stay.
        telephony.setAllCellInfo(Collections.singletonList(lteCell(true, -31, -21)));
        assertArrayEquals(new int[]{-10, -1, 12, 0}, lastReport());
        // A cell the phone is not registered on counts for nothing.
        telephony.setAllCellInfo(Collections.singletonList(lteCell(false, -5, 20)));
        assertArrayEquals(new int[]{-10, -1, 12, 0}, lastReport());
        // The range ends are accepted.
        telephony.setAllCellInfo(Collections.singletonList(lteCell(true, -3, 30)));
        assertArrayEquals(new int[]{-3, -1, 30, 0}, lastReport());
    }

    @Test
    public void anUnknownGsmSignalStays99() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        signalStrength(CellSignalStrengthGsmBuilder.newBuilder().build());
        telephony.setAllCellInfo(Collections.singletonList(lteCell(true, -10, 12)));

        // A GSM strength built without an RSSI is reported as 99 rather than converted.
        assertArrayEquals(new int[]{-10, -1, 12, 99}, lastReport());
    }

    @Test
    public void withoutPhoneStatePermissionCellInfoReportsNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setAllCellInfo(Collections.singletonList(lteCell(true, -10, 12)));

        // Without the permission, the cell info change produces no callback at all.
        assertTrue(reports.isEmpty());
    }

    @Test
    public void wcdmaQualityIsItsEcNoAndGsmQualityItsBitErrorRate() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // RSSI is the RSCP less Ec/No: -95 - (-10).
        telephony.setAllCellInfo(Collections.singletonList(CellInfoWcdmaBuilder.newBuilder().setRegistered(true)
                .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRscp(-95).setEcno(-10).build()).build()));
        // For a WCDMA cell the quality -10 is the Ec/No, rssi is the derived -85, and snr is -1.
        assertArrayEquals(new int[]{-10, -85, -1, 0}, lastReport());
        telephony.setAllCellInfo(Collections.singletonList(CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).setBer(3).build()).build()));
        // The GSM bit error rate 3 becomes the quality, while rssi keeps the -85 from the WCDMA
        // report.
        assertArrayEquals(new int[]{3, -85, -1, 0}, lastReport());
    }

    @Test
    public void belowApi26ANullListIsReadFromTheTelephonyManagerWithoutTheLocationPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setAllCellInfo(Collections.singletonList(lteCell(true, -10, 12)));
        // Drops the report from the line above so only the null-list call is checked.
        reports.clear();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to API 25 and put back in the finally block, so later tests run at the
        // real level even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            listener.onCellInfoChanged(null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The values are those of the LTE cell set earlier, read back from the telephony manager.
        assertArrayEquals(new int[]{-10, -1, 12, 0}, lastReport());
    }
}
