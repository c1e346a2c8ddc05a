// Stand-in for Google's consent library, which no registry here serves: the status it reports.
package com.google.ads.consent;

public enum ConsentStatus {
    /**
     * Only PERSONALIZED here; the library's enum also has UNKNOWN and NON_PERSONALIZED.
     */
    PERSONALIZED
}
