/*
 * Builds the printer picker. onCreate fills a list with one row per paired Bluetooth device and
 * keeps the matching addresses in a list of the same order. A tap sends the address at that row's
 * position back to the caller.
 */
package com.lorvalor.com.bluetooth;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; tapping one returns RESULT_OK with its address under
 * EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends ListActivity {

    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * The entry at index i belongs to list row i.
     */
    List<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select a printer");
        List<String> names = new ArrayList<String>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                names.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        // The placeholder row has no address, so the guard in onListItemClick ignores taps on it.
        if (names.isEmpty()) {
            names.add("No paired devices");
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Taps past the end of the address list, such as the placeholder row, leave the screen
        // open with no result.
        if (position < addresses.size()) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
