/*
 * getIPAddress prefers the Wi-Fi address reported by WifiManager and otherwise falls back to the
 * same interface scan that getLocalIpAddress does on its own. Both return an empty string when
 * nothing is found.
 */
package com.dranonex.xiaolongmoney.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The device's IPv4 address: the Wi-Fi one when on Wi-Fi, else the first non-loopback interface's.
 */
public class DeviceUtils {
    public static String getIPAddress(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // An address of 0 means Wi-Fi reports none yet, so the interface scan is used instead.
            int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                // The first octet sits in the lowest byte, so bytes are read from low to high:
                // 0x0101A8C0 gives 192.168.1.1. The & 0xFF also strips the sign bits that the
                // shift carries in.
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
        }
        return getLocalIpAddress();
    }

    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            // The first non-loopback IPv4 address in interface order wins, so with several
            // networks the result follows the order the system lists them.
            for (NetworkInterface ni : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.logE(e.toString());
        }
        return "";
    }
}
