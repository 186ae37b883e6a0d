/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. Ad services are not
 * rebuilt: an ad "loads" at once and show() plays nothing but reports what a watched video would.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
