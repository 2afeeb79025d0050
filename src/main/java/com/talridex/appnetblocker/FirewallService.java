/*
 * Lets only the package names in MainActivity.selectedPackageNames into a local VPN whose
 * interface is held open but never read, so their IPv4 traffic goes nowhere. onStartCommand sets
 * the static running flag, registers stopReceiver for stopAction and builds the VPN. A broadcast
 * of stopAction then runs stopVpn, which closes the interface, clears the flag, unregisters the
 * receiver, stops the service and broadcasts the new state. stopVpn relies on that earlier
 * registration.
 */
package com.talridex.appnetblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Routes the selected apps into a local VPN whose interface is never read or forwarded, so their
 * traffic is dropped. Apps that are not selected stay outside the VPN.
 */
public class FirewallService extends VpnService
{
	/**
	 * Set on every start, even when no interface gets established, and cleared only in stopVpn.
	 */
	public static boolean running = false;

	public static String stopAction = MainActivity.ACTION_STOP_SERVICE;

	private ParcelFileDescriptor vpnInterface;

	private final BroadcastReceiver stopReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			stopVpn();
		}
	};

	public static boolean isRunning()
	{
		return running;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		running = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			registerReceiver(stopReceiver, new IntentFilter(stopAction), Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(stopReceiver, new IntentFilter(stopAction));
		}

		Builder builder = new Builder().setSession(getString(R.string.app_name))
		.addAddress("10.111.0.1", 32)
		.addRoute("0.0.0.0", 0);
		int allowed = 0;
		if (MainActivity.selectedPackageNames != null)
		{
			for (Object packageName : MainActivity.selectedPackageNames)
			{
				try
				{
					// A package that is no longer installed throws, is logged and is not counted:
					// with alpha and charlie selected and charlie removed, allowed ends at 1 and
					// only alpha is let in.
					builder.addAllowedApplication((String) packageName);
					allowed++;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					Log.w("FirewallService", "Not installed: " + packageName);
				}
			}
		}
		// A VPN that allows no application would take every app's traffic.
		if (allowed > 0)
		{
			vpnInterface = builder.establish();
		}
		return START_NOT_STICKY;
	}

	void stopVpn()
	{
		try
		{
			// Closing the descriptor ends the VPN; an IOException is only logged, so the flag,
			// receiver and service are still cleared.
			if (vpnInterface != null)
			{
				vpnInterface.close();
			}
		}
		catch (IOException e)
		{
			Log.w("FirewallService", e);
		}
		vpnInterface = null;
		running = false;
		unregisterReceiver(stopReceiver);
		stopSelf();

		Intent state = new Intent("com.talridex.appnetblocker.VPN_STATE").putExtra("extra.result_code", 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			sendBroadcast(state.setPackage(getPackageName()));
		}
		else
		{
			LocalBroadcastManager.getInstance(this).sendBroadcast(state);
		}
	}
}
