package com.talridex.appnetblocker;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's VPN interface: a Robolectric shadow of VpnService.Builder, which has
 * none of its own. It records what was configured, and establish() hands back a descriptor on a
 * temporary file in place of the device's tun interface.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {

	/** The builder that established the last interface. */
	public static ShadowVpnBuilder last;

	public final List<String> addresses = new ArrayList<>();
	public final List<String> routes = new ArrayList<>();
	public final List<String> allowedApplications = new ArrayList<>();
	public ParcelFileDescriptor established;

	@RealObject
	private VpnService.Builder builder;

	@Implementation
	protected VpnService.Builder addAddress(String address, int prefixLength) {
		addresses.add(address + "/" + prefixLength);
		return builder;
	}

	@Implementation
	protected VpnService.Builder addRoute(String address, int prefixLength) {
		routes.add(address + "/" + prefixLength);
		return builder;
	}

	@Implementation
	protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
		RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
		allowedApplications.add(packageName);
		return builder;
	}

	@Implementation
	protected ParcelFileDescriptor establish() throws IOException {
		File tun = File.createTempFile("tun", null);
		tun.deleteOnExit();
		established = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
		last = this;
		return established;
	}
}
