/*
 * Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): a blank ad.
 */
package com.applovin.mediation;

public class MaxAd {
}
