package com.lorvalor.com.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;

/**
 * Tells whether Bluetooth is there and on, asks the system to turn it on, and whether the receipt
 * printer is connected. The address of the printer picked last is kept in SelectedBDAddress.
 */
public class BlueToothHandler {

    public static String SelectedBDAddress;
    public static final int REQUEST_ENABLE_BT = 2;
    Activity activity;

    public BlueToothHandler(Activity activity) {
        this.activity = activity;
    }

    /** True when the phone has a Bluetooth adapter and it is on. */
    public boolean checkBluetoothConnectivity() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** As checkBluetoothConnectivity, asking the system to turn Bluetooth on when it is off. */
    public boolean checkConnectivity() {
        if (checkBluetoothConnectivity()) {
            return true;
        }
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
        return false;
    }

    public boolean isPrinterConnected() {
        return !BluetoothPrintDriver.IsNoConnection();
    }
}
