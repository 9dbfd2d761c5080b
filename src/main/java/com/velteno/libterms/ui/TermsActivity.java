/*
 * Lets the user open three policy pages, then reports an age answer through the shared
 * TermsActivityObservable, which TermsFactory.getInstance must have given a listener before this
 * screen starts. Accept parses the age field and compares it with ServerConfig.GLOBAL_MINIMUM_AGE.
 * A passing age is reported at once and a failing one only after its dialog is dismissed; both
 * close the screen.
 */
package com.velteno.libterms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valvizo.pvz_na.R;
import com.velteno.libterms.config.ServerConfig;

/**
 * The terms screen: asks the age, shows the links to the terms, and answers the listener on Accept.
 */
public class TermsActivity extends Activity {

    private EditText mAgeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        mAgeEditText = (EditText) findViewById(R.id.velteno_ageEditText);

        // Each URL comes from a string resource and opens through ACTION_VIEW in whatever app
        // handles it.
        openUrlOnClick(R.id.velteno_termsButton, R.string.velteno_defaultTermsOfServiceUrl);
        openUrlOnClick(R.id.velteno_privacyButton, R.string.velteno_defaultPrivacyPolicyUrl);
        openUrlOnClick(R.id.velteno_eulaButton, R.string.velteno_defaultEulaUrl);

        findViewById(R.id.velteno_acceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        // Declining leaves the screen open: the terms must be accepted to go on.
        findViewById(R.id.velteno_declineButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TermsActivity.this)
                        .setTitle(R.string.velteno_declineErrorTitle)
                        .setMessage(R.string.velteno_declineErrorDescription)
                        .setPositiveButton(R.string.velteno_declineErrorButton, null)
                        .show();
            }
        });

        // Runs on every onCreate, including recreation, so the listener may hear the pending call
        // more than once; with no listener set this throws NullPointerException.
        TermsActivityObservable.getInstance().dialogDisplayed();
    }

    private void openUrlOnClick(int buttonId, final int urlId) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlId))));
            }
        });
    }

    private void accept() {
        final int age;
        try {
            // Empty, non-numeric or out-of-int-range text throws NumberFormatException, and
            // nothing is reported; a negative number parses and takes the not-met path if below
            // the minimum.
            age = Integer.parseInt(mAgeEditText.getText().toString());
        } catch (NumberFormatException e) {
            mAgeEditText.setError(getString(R.string.velteno_ageLabel));
            return;
        }
        // An age equal to the minimum counts as met.
        if (age >= ServerConfig.GLOBAL_MINIMUM_AGE) {
            TermsActivityObservable.getInstance().criteriaMet(age);
            finish();
            return;
        }
        // Not cancelable, so OK is the only way out; age is final so the click handler can capture
        // it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.velteno_criteriaNotMetTitle)
                .setMessage(R.string.velteno_criteriaNotMetDescription)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TermsActivityObservable.getInstance().criteriaNotMet(age);
                        finish();
                    }
                })
                .show();
    }
}
