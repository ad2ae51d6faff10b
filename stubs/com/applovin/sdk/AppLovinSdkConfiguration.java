/*
 * Stand-in for the AppLovin MAX SDK (see AppLovinSdk): the configuration handed to
 * onSdkInitialized, which chat.chathispano.AdsManager does not read.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
