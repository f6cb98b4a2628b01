/*
 * Tracks cell radio details and signal strength and reports them to the routing client through the
 * main UI handler. A factory registers the listener with the TelephonyManager, and the matching
 * teardown must get that same instance back to unregister it. The constructor captures a baseline
 * bundle of phone type, network type, operator and roaming. Service-state callbacks keep operator
 * and roaming in that baseline current. Each signal callback that passes the 5-second throttle
 * copies the baseline, adds strength fields and a timestamp, and posts it as a CELLSTRENGTH
 * message.
 */
package com.welbelio.greendriver;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.welbelio.greendriver.utilities.Util;

/**
 * Watches signal strength and service state, and posts CELLSTRENGTH with a cell snapshot no more
 * than once every 5 seconds.
 */
public class CellStrengthHandler extends PhoneStateListener
{
    /**
     * Registers for both signal-strength and service-state callbacks; the returned handler is the
     * object tearDownCellStrengthHandler needs.
     */
    public static CellStrengthHandler setUpCellStrengthHandler(Main context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellStrengthHandler handler = new CellStrengthHandler(tm);
        tm.listen(handler, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        return handler;
    }

    public static void tearDownCellStrengthHandler(Main context, CellStrengthHandler handler)
    {
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(handler, PhoneStateListener.LISTEN_NONE);
    }

    private CellStrengthHandler(TelephonyManager tm)
    {
        cellData = getCellData(tm);
    }

    /**
     * Shared baseline; only onServiceStateChanged changes it after construction, so phone_type and
     * network_type stay as first captured.
     */
    private Bundle cellData;
    /**
     * Starts at 0, so the first callback goes through as soon as uptime is at least 5000 ms.
     */
    private long timeLastSent = 0;

    @Override
    public void onSignalStrengthsChanged(SignalStrength sig)
    {
        //Limit to not more than 1 update every 5 seconds
        if (SystemClock.uptimeMillis() - timeLastSent >= 5000)
        {
            int cellStrength = -1;
            // Copied so that per-message keys such as cell_strength and timestamp never build up
            // in the shared baseline.
            Bundle data = (Bundle)cellData.clone();
            String phoneType = data.getString("phone_type");
            // For phone types NONE and UNKNOWN neither branch runs, so the message carries
            // cell_strength -1 and no raw signal value.
            if (phoneType.equals("CDMA"))
            {
                int dbm = sig.getCdmaDbm();
                cellStrength = barsFromDBM(dbm, true);
                data.putInt("cdma_dbm", sig.getCdmaDbm());
            }
            else if (phoneType.equals("GSM"))
            {
                int signalStrength = sig.getGsmSignalStrength();
                // The GSM reading is an ASU value, not dBm; barsFromDBM does the conversion when
                // cdma is false.
                cellStrength = barsFromDBM(signalStrength, false);
                data.putInt("gsm_signal_strength", signalStrength);
            }
            data.putInt("cell_strength", cellStrength);
            data.putString("timestamp", Util.currentTimeString());
            Message m = Util.obtainMessage(MessageType.CELLSTRENGTH);
            m.setData(data);
            Main.instance.getUIHandler().sendHandlerCallback(Main.instance.getRoutingClient(), m);
            // The throttle window is measured from the moment a message was actually sent, not
            // from the last callback.
            timeLastSent = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState)
    {
        // Uses the same empty-or-null to UNKNOWN rule as getCellData, so the key is always
        // present.
        String network_operator = serviceState.getOperatorAlphaLong();
        if (network_operator == null || network_operator.isEmpty())
            network_operator = "UNKNOWN";
        cellData.putString("network_operator", network_operator);
        cellData.putBoolean("roaming", serviceState.getRoaming());
    }

    /**
     * The GSM input is an ASU value, converted to dBm as 2*asu-113. For example, ASU 10 gives -93
     * dBm, which is 3 bars because each bound is exclusive. ASU 99 means unknown or not
     * detectable, which gives 0 bars.
     */
    public static int barsFromDBM(int dBm, boolean cdma)
    {
        if (!cdma)
        {
            if (dBm == 99)
                return 0;
            dBm = (dBm * 2) - 113;
        }

        int bars;

        // Thresholds are checked from weakest up; a CDMA reading of -95 dBm is not below -102 but
        // is below -93, giving 2 bars.
        if (dBm < -102)
            bars = 1;
        else if (dBm < -93)
            bars = 2;
        else if (dBm < -87)
            bars = 3;
        else if (dBm < -78)
            bars = 4;
        else if (dBm >= -78)
            bars = 5;
        else
            bars = 0;

        return bars;
    }

    private static Bundle getCellData(TelephonyManager tm)
    {
        Bundle data = new Bundle();
        // Any phone type outside the three listed constants is recorded as UNKNOWN.
        switch (tm.getPhoneType())
        {
            case TelephonyManager.PHONE_TYPE_CDMA:
                data.putString("phone_type", "CDMA");
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                data.putString("phone_type", "GSM");
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                data.putString("phone_type", "NONE");
                break;
            default:
                data.putString("phone_type", "UNKNOWN");
                break;
        }
        // Network types not listed here, such as LTE, are recorded as UNKNOWN.
        switch (tm.getNetworkType())
        {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                data.putString("network_type", "1xRTT");
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                data.putString("network_type", "CDMA");
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                data.putString("network_type", "EDGE");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                data.putString("network_type", "EVDO_0");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                data.putString("network_type", "EVDO_A");
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                data.putString("network_type", "GPRS");
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                data.putString("network_type", "HSDPA");
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                data.putString("network_type", "HSPA");
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                data.putString("network_type", "HSUPA");
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                data.putString("network_type", "UMTS");
                break;
            default:
                data.putString("network_type", "UNKNOWN");
                break;
        }
        String network_operator = tm.getNetworkOperatorName();
        if (network_operator == null || network_operator.isEmpty())
            network_operator = "UNKNOWN";
        data.putString("network_operator", network_operator);
        data.putBoolean("roaming", tm.isNetworkRoaming());
        return data;
    }
}
