/*
 * Gives the Intent that opens the terms screen; one compliance level.
 */
package com.velteno.libterms;

import android.content.Intent;

public interface Terms {

    enum TermsComplianceLevel {
        TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE
    }

    Intent intentForTermsDialogActivity();
}
