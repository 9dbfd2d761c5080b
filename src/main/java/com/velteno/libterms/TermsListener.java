package com.velteno.libterms;

/**
 * Receives the answer of the terms screen.
 */
public interface TermsListener {

    void ageVerificationCriteriaMet();

    void ageVerificationCriteriaNotMet();

    void ageVerificationPendingDialogDisplay();
}
