package com.lorvalor.com.bluetooth;

/**
 * The device list for the report screen, kept in portrait (see the manifest).
 */
public class DeviceListPotraitActivity extends DeviceListActivity {
}
