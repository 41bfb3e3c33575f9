package com.veltatro.luckycash.services.lockscreen.power.state;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluetoothState {

    /**
     * @return a BluetoothAdapter.STATE_* value; STATE_OFF when the device has no adapter
     */
    public static int getState(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
    }
}
