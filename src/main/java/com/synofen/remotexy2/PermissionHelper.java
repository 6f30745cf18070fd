/*
 * Static checks for location, Bluetooth and camera permissions that only report when given a null
 * activity, or also prompt through the activity with a request code. The system hands the prompt's
 * answer back to the activity, which passes it to handlePermissionResult. That method rechecks
 * with a null activity, so no second prompt appears, and returns an ACTION_* code telling the
 * caller which connection to retry. The location-services switch is read separately by
 * isLocationEnabled, because a granted permission can still fail while location is off. No state
 * is kept between calls.
 */
package com.synofen.remotexy2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.dialog.ConfirmDialog;

/**
 * Request codes: 743 is location for Wi-Fi. 744 and 746 are location for Bluetooth search and
 * connect before Android 12. 745 and 747 are BLUETOOTH_CONNECT for search and connect. 748 is the
 * camera for the QR scanner. Results return ACTION_* so callers know which retry applies.
 */
public class PermissionHelper
{
    public static final int ACTION_NONE = 0;
    public static final int ACTION_BLUETOOTH = 1;
    public static final int ACTION_WIFI = 2;
    public static final int REQUEST_CAMERA = 748;

    public static int checkLocationResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 743 counts, and only when checkLocationPermission now passes without
        // prompting; resultCode and data are not read. Any other code gives ACTION_NONE, which
        // lets WindowActivity.onActivityResult try its other handlers.
        if (requestCode == 743 && isLocationGranted())
            return ACTION_WIFI;
        return ACTION_NONE;
    }

    public static int handlePermissionResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        int result = ACTION_NONE;
        switch (requestCode)
        {
            case 744:
            case 746:
            {
                // Only the first grant entry is read, so an empty array counts as refused and
                // shows the error.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // A grant alone is not enough, because the check reruns silently. Example:
                    // code 744 on Android 9 with location switched off passes the permission test,
                    // fails isLocationEnabled, and returns ACTION_NONE with no dialog.
                    if (checkBluetoothPermission(null, getPermissionKind(requestCode)))
                        result = ACTION_BLUETOOTH;
                }
                else
                {
                    activity.showError(activity.getString(R.string.activity_location_permition_cancel_bluetooth));
                }
                break;
            }
            case 745:
            case 747:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Example: code 745 on Android 12 with BLUETOOTH_CONNECT granted but location
                    // off maps to Search, fails the location switch, and returns ACTION_NONE.
                    if (checkBluetoothPermission(null, getPermissionKind(requestCode)))
                        result = ACTION_BLUETOOTH;
                }
                else
                {
                    activity.showError(activity.getString(R.string.message_permition_bluetooth_connect_cancel));
                }
                break;
            }
            // 743 is the last case, so it needs no break; any code not listed leaves result at
            // ACTION_NONE and shows nothing.
            case 743:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (checkLocationPermission(null))
                        result = ACTION_WIFI;
                }
                else
                {
                    activity.showError(activity.getString(R.string.activity_location_permition_cancel_wifi));
                }
            }
        }

        return result;
    }

    public enum ScanType
    {
        Search,
        Connect
    }

    private static ScanType getPermissionKind(int requestCode)
    {
        // 744 and 745 map to Search; 746, 747 and any other code map to Connect, matching the
        // pairs chosen in checkBluetoothPermission.
        return (requestCode == 745 ||
                requestCode == 744) ? ScanType.Search : ScanType.Connect;
    }

    /**
     * Confirming only opens the system location settings screen; nothing reports back here, so the
     * caller has to check again later.
     */
    private static void showLocationSettingsDialog(final BaseActivity activity, final int messageRationale)
    {
        new ConfirmDialog(activity,
                activity.getString(R.string.notification),
                activity.getString(messageRationale),
                activity.getString(R.string.go))
        {
            @Override
            public void onConfirmAction()
            {
                activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }.show();
    }

    /**
     * Asks for fine and coarse location together under the given code, so the answer reaches
     * handlePermissionResult with that code.
     */
    private static void requestLocationPermission(final BaseActivity activity, final int messageRationale, final int requestCode)
    {
        new ConfirmDialog(activity,
                activity.getString(R.string.notification),
                activity.getString(messageRationale),
                activity.getString(R.string._continue))
        {
            @Override
            public void onConfirmAction()
            {
                activity.requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, requestCode);
            }
        }.show();
    }

    public static boolean isLocationGranted()
    {
        return checkLocationPermission(null);
    }

    public static boolean checkLocationPermission(final BaseActivity activity)
    {
        Context context = BaseApplication.getInstance();

        // From Android 10 this passes without reading any permission or the location switch; below
        // Android 6 it also passes, as permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Both location permissions must be granted and location services on; a granted pair
            // with location off shows the settings dialog, and a missing permission asks for both
            // under 743.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                if (!isLocationEnabled())
                {
                    if (activity != null)
                        showLocationSettingsDialog(activity, R.string.activity_location_setting_rationale_wifi);
                    return false;
                }
                return true;
            }
            else if (activity != null)
            {
                requestLocationPermission(activity, R.string.activity_location_permition_rationale_wifi, 743);
            }
            return false;
        }

        return true;
    }

    /**
     * Android 12+: needs BLUETOOTH_CONNECT, and Search also needs location on. Android 10–11:
     * Search needs fine location permission and location on, and Connect always passes.
     * Android 6–9: needs both location permissions, plus location on from Android 9. A null
     * activity only reports without prompting.
     */
    public static boolean checkBluetoothPermission(BaseActivity activity, ScanType scanType)
    {
        // Search uses 745 for BLUETOOTH_CONNECT and 744 for location; Connect uses 747 and 746, so
        // getPermissionKind can recover the scan type from the result code.
        final int requestCode = (scanType == ScanType.Connect) ? 747 : 745;
        final int oldRequestCode = (scanType == ScanType.Connect) ? 746 : 744;

        Context context = BaseApplication.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
            {
                if (scanType == ScanType.Search)
                {
                    if (isLocationEnabled())
                        return true;
                    if (activity != null)
                        showLocationSettingsDialog(activity, R.string.activity_location_setting_rationale_bluetooth_api29);
                    return false;
                }
                else
                    return true;
            }

            // A refusal requests BLUETOOTH_CONNECT alone, with no rationale dialog, under 745 or
            // 747.
            if (activity != null)
                activity.requestPermissions(new String[] { Manifest.permission.BLUETOOTH_CONNECT }, requestCode);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (scanType == ScanType.Search)
            {
                // Only fine location is read here, though the rationale prompt then requests both
                // fine and coarse under 744.
                if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    if (activity != null)
                        requestLocationPermission(activity, R.string.activity_location_permition_rationale_bluetooth, oldRequestCode);
                    return false;
                }
                if (isLocationEnabled())
                    return true;
                if (activity != null)
                    showLocationSettingsDialog(activity, R.string.activity_location_setting_rationale_bluetooth_api29);
                return false;
            }
            else
                return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // 23
        {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                // The location switch is required only from Android 9; on Android 6 to 8 the two
                // permissions alone pass, for either scan type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) // 28
                {
                    if (!isLocationEnabled())
                    {
                        if (activity != null)
                            showLocationSettingsDialog(activity, R.string.activity_location_setting_rationale_bluetooth);
                        return false;
                    }
                }

                return true;
            }
            else if (activity != null)
            {
                requestLocationPermission(activity, R.string.activity_location_permition_rationale_bluetooth, oldRequestCode);
            }
            return false;
        }

        // Below Android 6 permissions are granted at install, so every case passes.
        return true;
    }

    /**
     * True when the camera may be used. With an activity, a refusal asks for it under code 748;
     * with null, it only reports.
     */
    public static boolean checkCameraPermission(BaseActivity activity)
    {
        if (BaseApplication.getInstance().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            return true;
        if (activity != null)
            activity.requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
        return false;
    }

    private static boolean isLocationEnabled()
    {
        Context context = BaseApplication.getInstance();

        // Network location is checked first; when it is off, LOCATION_MODE decides, defaulting to
        // OFF when the setting is absent. Example: a GPS-only mode has the network provider off
        // but a mode other than OFF, so this returns true.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isEnabled)
        {
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            isEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        }

        return isEnabled;
    }
}
