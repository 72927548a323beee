// Stand-in for the crash reporting kit, which no registry here serves: it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
