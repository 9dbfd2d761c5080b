package com.velteno.libterms.ui;

import com.velteno.libterms.TermsListener;

/**
 * Carries the answer of the terms screen to the listener.
 */
public final class TermsActivityObservable {

    private static final TermsActivityObservable sInstance = new TermsActivityObservable();

    private TermsListener mListener;
    private Integer mAgeOnAcceptance;

    public static TermsActivityObservable getInstance() {
        return sInstance;
    }

    public void setListener(TermsListener listener) {
        mListener = listener;
    }

    /** The accepted age, or null until an age is accepted. */
    public Integer getAgeOnAcceptance() {
        return mAgeOnAcceptance;
    }

    void dialogDisplayed() {
        mListener.ageVerificationPendingDialogDisplay();
    }

    void criteriaMet(int age) {
        mAgeOnAcceptance = age;
        mListener.ageVerificationCriteriaMet();
    }

    void criteriaNotMet(int age) {
        mAgeOnAcceptance = age;
        mListener.ageVerificationCriteriaNotMet();
    }
}
