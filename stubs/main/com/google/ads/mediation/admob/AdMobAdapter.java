package com.google.ads.mediation.admob;

/** Stand-in for the AdMob mediation adapter, which is not served here: it names the extras' network. */
public class AdMobAdapter {
}
