/*
 * Returns the secure ANDROID_ID setting, read through AppHolder's content resolver, with "A"
 * appended.
 */
package com.garraria;

import android.provider.Settings;

/** Получение ID устройства */
public class DeviceIdentifier
{
    public static String ID(){
        return Settings.Secure.getString(AppHolder.get().getContentResolver(), Settings.Secure.ANDROID_ID) + "A";
    }
}
