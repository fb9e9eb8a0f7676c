// Stand-in for Crashlytics (crash reporting service, not rebuilt here): a kit that Fabric keeps.
package com.crashlytics.android;

public class Crashlytics {
}
