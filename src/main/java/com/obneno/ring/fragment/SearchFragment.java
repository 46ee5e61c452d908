/*
 * Finds nearby Bluetooth LE devices and stores the one the user taps as the bound ring. init
 * checks the scan permissions and either scans at once or waits for onRequestPermissionsResult.
 * Each new device address found adds one row, kept in step with the devices list. bind writes the
 * ring to SPUtils, connects through the host activity and closes the page, while unbind only sets
 * manual_disconnect and disconnects, which showBound then reads as no ring bound.
 */
package com.obneno.ring.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obneno.ring.R;
import com.obneno.ring.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for rings and binds the one the user picks; the bound ring can be unbound here too.
 */
public class SearchFragment extends BaseFragment {
    /**
     * Marks this fragment's scan request so onRequestPermissionsResult can tell its answer apart
     * from others.
     */
    private static final int PERMISSION_REQUEST_CODE_SCAN = 1340;

    /**
     * Parallel to the adapter's rows: row i shows devices.get(i), so a tapped position picks its
     * device.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BluetoothLeScanner scanner;
    private TextView tvBound;

    public static Fragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void init() {
        View view = getView();
        view.findViewById(R.id.ll_back).setOnClickListener(v -> popFragment());
        view.findViewById(R.id.tv_unbind).setOnClickListener(v -> unbind());
        tvBound = view.findViewById(R.id.tv_bound);
        ListView list = view.findViewById(R.id.lv_devices);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> bind(devices.get(position)));
        showBound();
        // From Android 12 on, scanning and reading device names need the two Bluetooth
        // permissions; older versions need fine location to get BLE scan results.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            // If any one permission is missing, the whole set is asked for and the scan waits for
            // the answer.
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, PERMISSION_REQUEST_CODE_SCAN);
                return;
            }
        }
        startScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scan starts when the first permission of the request, BLUETOOTH_SCAN or fine
        // location, was granted; on denial the list stays empty.
        if (requestCode == PERMISSION_REQUEST_CODE_SCAN && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    @Override
    public void onDestroy() {
        // Stopping here keeps the callback from adding rows after the page is gone.
        stopScan();
        super.onDestroy();
    }

    private void startScan() {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With no adapter or Bluetooth off, no scan runs, and nothing in this fragment starts one
        // later.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    private void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Scan results repeat for the same device, so an address already listed is ignored.
            for (BluetoothDevice known : devices) {
                if (known.getAddress().equals(device.getAddress())) {
                    return;
                }
            }
            devices.add(device);
            adapter.add(device.getName() + "\n" + device.getAddress());
        }
    };

    private void bind(BluetoothDevice device) {
        stopScan();
        String address = device.getAddress();
        // Overwrites any earlier ring; clearing manual_disconnect lets MainActivity reconnect to
        // this address when its service is next bound.
        SPUtils.put(getContext(), "target_address", address);
        SPUtils.put(getContext(), "target_name", device.getName() == null ? "" : device.getName());
        SPUtils.put(getContext(), "data_address", address);
        SPUtils.put(getContext(), "manual_disconnect", false);
        mainActivity.connectToBLE(address);
        popFragment();
    }

    private void unbind() {
        // The flag is written before disconnecting, so the stored address stays but no automatic
        // reconnect follows, and showBound reports no device.
        SPUtils.put(getContext(), "manual_disconnect", true);
        mainActivity.disconnectBLE();
        showBound();
    }

    private void showBound() {
        String address = (String) SPUtils.get(getContext(), "target_address", "");
        boolean manualDisconnect = (boolean) SPUtils.get(getContext(), "manual_disconnect", false);
        // An address stored with manual_disconnect set counts as unbound.
        if (address.isEmpty() || manualDisconnect) {
            tvBound.setText(R.string.no_device);
        } else {
            tvBound.setText(SPUtils.get(getContext(), "target_name", "") + " " + address);
        }
    }
}
