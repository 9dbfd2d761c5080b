package com.valvizo.pvz_na;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsFactory;
import com.velteno.libterms.TermsListener;
import com.velteno.libterms.ui.TermsActivityObservable;

import java.util.Calendar;

public class COPPAActivity extends Activity implements TermsListener
{
	static Terms mTermsSDKInstance;
	public static int gAgeVerified = -1; //-1 - clean state, 0-failure, 1 - success
	private boolean mEnableLogs = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(mEnableLogs) {
			System.out.println("PVZ COPPAActivity onCreate ");
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		 /*
         * If the activity is not the root of the task and was started from the launcher, finish it.
         */
        if (!isTaskRoot())
        {
        	final Intent intent = getIntent();
        	final String intentAction = intent.getAction();
        	if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && 
                    intentAction != null && 
                    intentAction.equals(Intent.ACTION_MAIN)) 
        	{
        		if(mEnableLogs) {
        			System.out.println("PVZ COPPAActivity onCreate *************");
        		}
        		finish();
        		return;
        	}
        }
        
        if(mEnableLogs) {
			System.out.println("PVZ COPPAActivity onCreate 1");
		}
        
        mTermsSDKInstance = TermsFactory.getInstance( this, this, false, Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, null );
        
        /*
         * Either starting games activity (age verified) 
         * or starting Terms activity(age not vrified)
         */
        if(mEnableLogs) {
    		System.out.println("PVZ COPPAActivity onCreate 2 @@@@@@@@@@@@@@@@@@@ ---->>>> " + gAgeVerified);
    	}
		if (gAgeVerified < 0 )
		{
			startTermActivity();
		}
		else
		{
			startGameActivity();
		}
		if(mEnableLogs) {
			System.out.println("PVZ COPPAActivity onCreate 3");
		}
    }

	 @Override
    protected void onPause()
    {
    	super.onPause();
    	if(mEnableLogs) {
    		System.out.println("PVZ COPPAActivity on Pause called");
    	}
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	if(mEnableLogs) {
    		System.out.println("PVZ COPPAActivity onResume called ");
    	}
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	if(mEnableLogs) {
    		System.out.println("PVZ COPPAActivity on Stop called ");
    	}
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	if(mEnableLogs) {
    		System.out.println("PVZ COPPAActivity on Destroy called ");
    	}
    }
    
    public static int ageVerifiedValue()
    {
    	return gAgeVerified;
    }
    
    public void startGameActivity()
    {
    	if(mEnableLogs) {
    		System.out.println("PVZ COPPAActivity starting Game Activity ");
    	}
    	Intent intent = new Intent("android.intent.action.OBBActivity"); 
        startActivity(intent);
        mTermsSDKInstance= null;
        finish();
    }
    
    public void startTermActivity()
    {
    	if(mEnableLogs) {
    		System.out.println("PVZ COPPAActivity starting Term Activity ");
    	}
    	if( mTermsSDKInstance != null )
    	{ 
    		Intent termsIntent = mTermsSDKInstance.intentForTermsDialogActivity();
    		startActivity( termsIntent );
    	}
    }
  
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    

@Override
public void ageVerificationCriteriaMet()
{
	if(mEnableLogs) {
		System.out.println("PVZ COPPAActivity ageVerificationCriteriaMet");
	}
		try
		{
			if(mEnableLogs) {
				System.out.println("PVZ COPPAActivityage VerificationCriteriaMet user's age " + TermsActivityObservable.getInstance().getAgeOnAcceptance());
			}

	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    	if(TermsActivityObservable.getInstance().getAgeOnAcceptance() != null)
	    	{
	    		SharedPreferences.Editor myeditor = sp.edit();
	    		myeditor.putInt("age", TermsActivityObservable.getInstance().getAgeOnAcceptance());
	    		myeditor.putInt("dobyear", Calendar.getInstance().get(Calendar.YEAR) - TermsActivityObservable.getInstance().getAgeOnAcceptance());
		    	myeditor.putInt("dobmonth", Calendar.getInstance().get(Calendar.MONTH)+1);
	    		myeditor.commit();
	    	}
	    	
			gAgeVerified = 1;
			startGameActivity();
		}
		catch(Exception e)
		{
		}
	}

@Override
public void ageVerificationCriteriaNotMet()
{
	if(mEnableLogs) {
		System.out.println("PVZ COPPAActivityage ageVerificationCriteriaNotMet");
	}
		try
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    	if(TermsActivityObservable.getInstance().getAgeOnAcceptance() != null)
	    	{
	    		SharedPreferences.Editor myeditor = sp.edit();
	    		myeditor.putInt("age", TermsActivityObservable.getInstance().getAgeOnAcceptance());
	    		myeditor.putInt("dobyear", Calendar.getInstance().get(Calendar.YEAR) - TermsActivityObservable.getInstance().getAgeOnAcceptance());
		    	myeditor.putInt("dobmonth", Calendar.getInstance().get(Calendar.MONTH)+1);
	    		myeditor.commit();
	    	}
			gAgeVerified = 0;
			startGameActivity();
		}
		catch(Exception e)
		{
		}		
	}

@Override
public void ageVerificationPendingDialogDisplay()
{
	if(mEnableLogs) {
		System.out.println("PVZ COPPAActivityage ageVerificationPendingDialogDisplay");
	}
	    gAgeVerified = -1;
	}


}
