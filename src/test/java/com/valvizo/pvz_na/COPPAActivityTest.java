/*
 * Robolectric tests for the age gate. COPPAActivity goes straight on to the OBB action when the
 * static gAgeVerified is already set, and otherwise starts TermsActivity. There, an age plus
 * Accept stores the age and birth year in the default preferences, sets gAgeVerified to 1 or 0 and
 * starts the OBB action. Empty or non-numeric ages, Decline and an unconfirmed under-age answer
 * all leave the terms screen open with nothing stored. Because gAgeVerified is static, setUp
 * resets it to -1 before each test.
 */
package com.valvizo.pvz_na;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.ui.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class COPPAActivityTest {

    private static final String OBB = "android.intent.action.OBBActivity";

    private Application app;

    @Before
    public void setUp() {
        COPPAActivity.gAgeVerified = -1;
        app = RuntimeEnvironment.getApplication();
    }

    private TermsActivity openTerms() {
        // Only the gate is set up here. The terms activity is then built from the intent the gate
        // started, so that activity receives whatever the intent carries.
        Robolectric.buildActivity(COPPAActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
    }

    private void accept(TermsActivity terms, String age) {
        ((EditText) terms.findViewById(R.id.velteno_ageEditText)).setText(age);
        terms.findViewById(R.id.velteno_acceptButton).performClick();
    }

    private void assertAnswered(TermsActivity terms, int age, int verified) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(age, sp.getInt("age", -1));
        // The birth year is the current year less the age, so an age of 30 stores the year 30
        // years back.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - age, sp.getInt("dobyear", -1));
        assertEquals(verified, COPPAActivity.gAgeVerified);
        // The OBB action must be the next start, since openTerms already took the start of the
        // terms activity.
        assertEquals(OBB, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(terms.isFinishing());
    }

    private void assertNotAnswered(TermsActivity terms) {
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("age"));
        assertEquals(-1, COPPAActivity.gAgeVerified);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(terms.isFinishing());
    }

    private AlertDialog assertDialog(int titleId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(titleId), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void adultAcceptsAndGoesOnToObb() {
        TermsActivity terms = openTerms();
        accept(terms, "30");
        assertAnswered(terms, 30, 1);
    }

    @Test
    public void underAgeIsToldThenAnswered() {
        TermsActivity terms = openTerms();
        // One below the global minimum is under age, while minimumAgeMeetsCriteria shows that the
        // minimum itself passes.
        accept(terms, String.valueOf(ServerConfig.GLOBAL_MINIMUM_AGE - 1));
        AlertDialog dialog = assertDialog(R.string.velteno_criteriaNotMetTitle);
        assertNotAnswered(terms);
        // Confirming the dialog still stores the age but with gAgeVerified set to 0. The looper is
        // idled because the dialog delivers button clicks through a handler message.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertAnswered(terms, ServerConfig.GLOBAL_MINIMUM_AGE - 1, 0);
    }

    @Test
    public void minimumAgeMeetsCriteria() {
        TermsActivity terms = openTerms();
        accept(terms, String.valueOf(ServerConfig.GLOBAL_MINIMUM_AGE));
        assertAnswered(terms, ServerConfig.GLOBAL_MINIMUM_AGE, 1);
    }

    @Test
    public void emptyOrNonNumericAgeMarksFieldAndStays() {
        TermsActivity terms = openTerms();
        // Both inputs go to the same screen, so the second round also shows that the first stored
        // nothing.
        for (String age : new String[] {"", "x"}) {
            accept(terms, age);
            assertNotNull(((EditText) terms.findViewById(R.id.velteno_ageEditText)).getError());
            assertNotAnswered(terms);
        }
    }

    @Test
    public void declineShowsDialogAndStays() {
        TermsActivity terms = openTerms();
        terms.findViewById(R.id.velteno_declineButton).performClick();
        assertDialog(R.string.velteno_declineErrorTitle);
        assertNotAnswered(terms);
    }

    @Test
    public void linkButtonsOpenTheirAddresses() {
        TermsActivity terms = openTerms();
        // Each pair holds a button id and the string resource for the address that button must
        // open in a view intent.
        int[][] links = {{R.id.velteno_termsButton, R.string.velteno_defaultTermsOfServiceUrl},
                {R.id.velteno_privacyButton, R.string.velteno_defaultPrivacyPolicyUrl},
                {R.id.velteno_eulaButton, R.string.velteno_defaultEulaUrl}};
        for (int[] link : links) {
            terms.findViewById(link[0]).performClick();
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(app.getString(link[1]), view.getDataString());
        }
    }

    @Test
    public void answeredBeforeGoesStraightOn() {
        // A value of 0, the under-age result, already counts as answered.
        COPPAActivity.gAgeVerified = 0;
        COPPAActivity coppa = Robolectric.buildActivity(COPPAActivity.class).setup().get();
        assertEquals(OBB, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(coppa.isFinishing());
    }

    @Test
    public void launcherIntentFinishesOnlyANonRootGateWhichStartsNothing() {
        // With a launcher intent, a gate that is not the task root finishes and starts nothing. As
        // the task root, with no answer yet, it stays open and starts the terms screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (boolean root : new boolean[] {true, false}) {
            ActivityController<COPPAActivity> controller = Robolectric.buildActivity(COPPAActivity.class, launcher);
            shadowOf(controller.get()).setIsTaskRoot(root);
            assertEquals(!root, controller.setup().get().isFinishing());
            assertEquals(root, shadowOf(app).getNextStartedActivity() != null);
        }
    }
}
