// Stand-in for Unity Ads, which no registry here serves: how a shown ad ended.
package com.unity3d.ads;

public class UnityAds {
    public enum FinishState {
        /**
         * Only COMPLETED here; the library's enum also has ERROR and SKIPPED.
         */
        COMPLETED
    }
}
