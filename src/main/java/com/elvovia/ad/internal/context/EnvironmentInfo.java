package com.elvovia.ad.internal.context;

// What an ad request tells the ad server about the app.
public class EnvironmentInfo {
    public final String adServerUrl;
    public final String packageName;
    public final int sdkInt;

    public EnvironmentInfo(String adServerUrl, String packageName, int sdkInt) {
        this.adServerUrl = adServerUrl;
        this.packageName = packageName;
        this.sdkInt = sdkInt;
    }
}
