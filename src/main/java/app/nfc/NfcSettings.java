/*
 * Opens the system NFC settings screen with startActivityForResult, using the wireless settings
 * screen below API 16, where the NFC settings action does not exist. The result returns to the
 * activity under requestCode.
 */
package app.nfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class NfcSettings {
    public static void openNfcSettingsForResult(Activity activity, int requestCode){
        String action;
        if (Build.VERSION.SDK_INT >= 16) {
            action = Settings.ACTION_NFC_SETTINGS;
        }
        else
            action = Settings.ACTION_WIRELESS_SETTINGS;

        Intent intentNfcSettings = new Intent(action);
        activity.startActivityForResult(intentNfcSettings, requestCode);
    }
}
