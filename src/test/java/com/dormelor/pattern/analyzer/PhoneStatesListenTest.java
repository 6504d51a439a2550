package com.dormelor.pattern.analyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneStatesListenTest {

    private final List<int[]> reports = new ArrayList<>();
    private Application app;
    private ShadowTelephonyManager telephony;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        telephony = shadowOf(tm);
        PhoneStatesListen listener = new PhoneStatesListen(app, (quality, rssi, snr, signalStrength) ->
                reports.add(new int[]{quality, rssi, snr, signalStrength}));
        tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO);
        reports.clear();
    }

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

        assertArrayEquals(new int[]{-10, -1, 12, -73}, lastReport());
    }

    @Test
    public void readingsOutOfRangeOrFromUnregisteredCellsKeepTheLastAcceptedValues() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setAllCellInfo(Collections.singletonList(lteCell(true, -10, 12)));

        // RSRQ above -3 or below -30 and an unavailable RSSNR are ignored.
        telephony.setAllCellInfo(Collections.singletonList(lteCell(true, -2, Integer.MAX_VALUE)));
        assertArrayEquals(new int[]{-10, -1, 12, 0}, lastReport());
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

        assertArrayEquals(new int[]{-10, -1, 12, 99}, lastReport());
    }

    @Test
    public void withoutPhoneStatePermissionCellInfoReportsNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setAllCellInfo(Collections.singletonList(lteCell(true, -10, 12)));

        assertTrue(reports.isEmpty());
    }
}
