package com.velteno.libterms;

import android.app.Activity;
import android.content.Intent;

import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsActivityObservable;

public final class TermsFactory {

    private TermsFactory() {
    }

    /**
     * The listener gets the answer of the terms screen, which always asks the age (age-sensitive is
     * the only compliance level). enableLogs and endpoint (null: the default) are not used here.
     */
    public static Terms getInstance(final Activity activity, TermsListener listener, boolean enableLogs,
            Terms.TermsComplianceLevel level, String endpoint) {
        TermsActivityObservable.getInstance().setListener(listener);
        return new Terms() {
            @Override
            public Intent intentForTermsDialogActivity() {
                return new Intent(activity, TermsActivity.class);
            }
        };
    }
}
