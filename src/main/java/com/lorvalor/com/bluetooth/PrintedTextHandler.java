package com.lorvalor.com.bluetooth;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;

/**
 * Lays out receipt rows in the columns of the header "Item               Qty   Price": the name
 * (column 1) is cut or padded to 16 characters and followed by three spaces, the quantity (column
 * 2) to 4 followed by " *", and the price (column 3) comes last as it is.
 */
public class PrintedTextHandler {

    static final int NAME_WIDTH = 16;
    static final int QTY_WIDTH = 4;

    /** Adds one row to the printer's job, on a line of its own. */
    public void print(String name, String qty, String price) {
        BluetoothPrintDriver.ImportData("\n");
        BluetoothPrintDriver.ImportData(formatString(1, name) + "   " + formatString(2, qty) + " *" + formatString(3, price));
    }

    public String formatString(int column, String text) {
        switch (column) {
            case 1:
                return fit(text, NAME_WIDTH);
            case 2:
                return fit(text, QTY_WIDTH);
            default:
                return text;
        }
    }

    private String fit(String text, int width) {
        if (text.length() > width) {
            return text.substring(0, width);
        }
        StringBuilder builder = new StringBuilder(text);
        while (builder.length() < width) {
            builder.append(' ');
        }
        return builder.toString();
    }
}
