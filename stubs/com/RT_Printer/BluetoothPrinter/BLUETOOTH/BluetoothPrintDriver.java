/*
 * Stand-in for the Bluetooth receipt printer's driver (the printer is a device that can't be had
 * here). It keeps the connection state and the text of the job being built; excute() hands that
 * text to the "printer" by writing it to standard output. Alignment and underline are printer
 * commands that plain text can't show, so they change nothing.
 */
package com.RT_Printer.BluetoothPrinter.BLUETOOTH;

import android.bluetooth.BluetoothAdapter;

public class BluetoothPrintDriver {

    private static String connectedAddress;
    private static final StringBuilder buffer = new StringBuilder();

    /** Connects to the printer at this Bluetooth address; false for an address that isn't one. */
    public static synchronized boolean OpenPrinter(String address) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            connectedAddress = null;
            return false;
        }
        connectedAddress = address;
        return true;
    }

    public static synchronized boolean IsNoConnection() {
        return connectedAddress == null;
    }

    public static synchronized void close() {
        connectedAddress = null;
    }

    /** Starts a new job. */
    public static synchronized void Begin() {
        buffer.setLength(0);
    }

    public static synchronized void ImportData(String text) {
        buffer.append(text);
    }

    public static synchronized void LF() {
        buffer.append('\n');
    }

    public static void AddAlignMode(byte mode) {
    }

    public static void SetUnderline(byte mode) {
    }

    /** Sends the job to the connected printer; without a connection nothing is printed. */
    public static synchronized void excute() {
        if (connectedAddress != null) {
            System.out.println("printer " + connectedAddress + ":\n" + buffer);
        }
    }

    public static synchronized void ClearData() {
        buffer.setLength(0);
    }
}
