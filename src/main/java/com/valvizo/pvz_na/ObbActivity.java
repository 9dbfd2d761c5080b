/*
 * Holds the game back until its main expansion file is on the device. Once storage and accounts
 * permissions are granted, it checks external storage for a marker file and the main file. If the
 * file is there it launches the game activity; if not, it starts a downloader service and shows
 * its progress. Permission results re-enter requestPermissions or call
 * checkAndDownloadFilesIfNeeded, which builds the UI, creates the client stub and calls
 * startDownload. The service reports back through onServiceConnected, onDownloadProgress and
 * onDownloadStateChanged, which share mState, mShowingMessage and the mobile-network flags with
 * the button listeners.
 */
package com.valvizo.pvz_na;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IDownloaderClient so the downloader service can push progress and state changes here,
 * and the permission-result callback so runtime grants resume the startup flow.
 */
public class ObbActivity extends Activity implements IDownloaderClient, ActivityCompat.OnRequestPermissionsResultCallback  {
	
	/**
	 * Request code sent with every permission request; onRequestPermissionsResult handles results
	 * without comparing it.
	 */
	static final int REQUEST_ALL = 23;

    /**
     * Built from the hash of the class's simple name, so it is the same on every run and a later
     * completion notification replaces an earlier one instead of adding another.
     */
    static final int NOTIFICATION_ID = ObbActivity.class.getSimpleName().hashCode();
    
    private ProgressBar mProgressBar = null;
    private TextView mProgressFraction;
    /**
     * Total size in whole megabytes. It is set from the first progress report whose total is at
     * least 1 MB and then kept; 0 means not yet known.
     */
    private long m_TotalDownloadSize = 0;
    private TextView mProgressPercent;
    private View mDashboard;
    private Button mPauseButton;

    /**
     * True from the pause requested by the mobile-network check in onDownloadProgress until the
     * next STATE_PAUSED_BY_REQUEST, so that state change leaves the confirmation message on screen
     * instead of hiding it.
     */
    private boolean pausedFor3GCheck = false;
	/**
	 * Limits the mobile-network confirmation in onDownloadProgress to the first report seen on a
	 * mobile connection. It is cleared there, when that check throws, or by the
	 * cellular-permission states.
	 */
	private boolean isFirstTime3GCheck = true;
	
    /**
     * Set by startDownload when the service reports that a download is needed, and cleared on
     * STATE_COMPLETED. onPause and onResume touch the stub only while it is true.
     */
    private boolean mIsDownloading = false;
    
	/**
	 * Gates only the lifecycle println calls; the other log and println lines print regardless.
	 */
	private boolean mEnableLogs = false;
	private static final String LOG_TAG = "PvZ";
	
	private static final String EXP_PATH = "/Android/obb/";

    /**
     * Static so getActivityPackageName can return it without an instance; it is null until the
     * first onCreate in this process.
     */
    public static String PACKAGE_NAME;
    
    /**
     * Proxy to the downloader service; null until onServiceConnected runs.
     */
    IDownloaderService mRemoteService;

    /**
     * Created only on the download branches of checkAndDownloadFilesIfNeeded. It stays null when
     * the game launches directly, which is why the lifecycle methods test it before use.
     */
    IStub mDownloaderClientStub;
    
    NotificationManager myNotificationManager;

    private TextView mMessageText;
    private Button mOK;
    private Button mCancel;
    private View mMessageView;
    private boolean mShowingMessage;
    /**
     * Last state reported by the service. onDownloadStateChanged ignores repeats of it, and the OK
     * and pause listeners branch on it.
     */
    private int mState; 
    private View RLayout;
    private AndroidTools m_tools;
    static final String LOGTAG = "ObbActivity";
    Bundle m_savedInstanceState;
    
    /**
     * Set to this in onCreate and handed to AndroidTools.
     */
    public ObbActivity mInstance = null;
    
    @Override 
	protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before any content is added; setupUI sets the content
    	// view later.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		if (mEnableLogs)
			System.out.println("................onCreate of " + "ObbActivity" + " .............");
		 
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	// Keeps the display awake while this activity is in front, including for the whole
    	// download.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	mInstance = this; 
    	
        // Read before the permission flow, so getActivityPackageName has a value even if startup
        // stops at a permission dialog.
        PACKAGE_NAME = getApplicationContext().getPackageName();

        m_savedInstanceState = savedInstanceState;
        
        //Check Permissions and then start downloading if required................
        requestPermissions();
        
        if (mEnableLogs)
        System.out.println("................onCreate of " + "ObbActivity" + " .............");

	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mEnableLogs)
    		System.out.println("obbactivity on Pause called");
    	
    	/**
         * When the activity is in the background, we no longer need to keep
         * the connection to the service alive, so we disconnect from it.
         */
    	
    	if(mIsDownloading){
    		if (mDownloaderClientStub != null) {
	            mDownloaderClientStub.disconnect(this);
	        }
    	}
        
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mEnableLogs)
    		System.out.println("obbactivity onResume called ");

       if(mIsDownloading){
    	   /**
            * Here we check if we're still in process of downloading the file. If so we re-connect here
            */
           if (mDownloaderClientStub != null) {
	            // The reconnect is made only while mIsDownloading is true, so it pairs with the
	            // disconnect done in onPause under the same test.
	            mDownloaderClientStub.connect(this);
           }
       }
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if (mEnableLogs)
    		System.out.println("obbactivity on Stop called ");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mEnableLogs)
    		System.out.println("obbactivity on Destroy called ");
		
		// Unlike onPause, this ignores mIsDownloading, so the stub is disconnected whenever one
		// was created, including after a finished download.
		if (mDownloaderClientStub != null) {
	    	if (mEnableLogs)
	    		System.out.println("obbactivity on Destroy called ");
	        mDownloaderClientStub.disconnect(this);
	    }
	}
	
	/**
	 * Only the Expansion.indicate marker sets dataDirExists. A data directory without the marker
	 * is first copied to internal storage and, if the copy succeeds, cleared, keeping userdata, and is handled as if
	 * no marker existed. In every branch a present main file launches the game; otherwise a stub
	 * is created and the download starts. writeloadedIndicate(true) is written only when neither
	 * the marker nor the main file exists.
	 */
	public void checkAndDownloadFilesIfNeeded(){

		if (mEnableLogs)
    		System.out.println("obbactivity checkAndDownloadFilesIfNeeded called ");
		
		// Runs first on every path, so the progress and message views exist before the stub or
		// service can call back, even on paths that launch the game and finish.
		setupUI();

		boolean dataDirExists = false;
		// Built here rather than in onCreate, so m_tools stays null until this method runs; the
		// completion branch in onDownloadStateChanged uses it.
		m_tools = new AndroidTools(mInstance);

		File dataDir = new File(m_tools.getExternalStorageDir());
		File indicateFile = new File(m_tools.getExternalStorageDir(), "Expansion.indicate");
		if (!indicateFile.exists()){
			System.out.println("................Expansion.indicate does not exists ................");
			if (dataDir.exists() && copyFile()) {
				deleteFile(dataDir);
			}
		} else {
			dataDirExists = true;
		}

		if(dataDirExists){ // Main is to be checked and if present launch the Game
			System.out.println("................data directory exists ................");
			// Only the exact string "true" counts as copied; any other value, such as "false",
			// takes the else branch.
			if(m_tools.GetLoadinginfo("Copied").equals("true")){
				System.out.println("................Copied true hence files copied................");
				// Checks only the main file, and the file must have the expected size to count.
				if(expansionFilesDelivered(true)){
					System.out.println("................Main.obb present and hence launching Game Activity................");
					startGameActivity();
				} else {
					System.out.println("................Copied true but Main not present hence downloading................");
					//start Downloading
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, PvZDownloaderService.class);
					startDownload();
				}
			} else {
				System.out.println("................ Copied false Checking if main present ................");
				if(expansionFilesDelivered(true)){
					System.out.println("................ Copied false But main is present. Launch game activity................");
					
					try {
						// Any failure of the write is ignored so that the game still launches.
						m_tools.writeloadedIndicate(false);
					} catch (Exception ex) {
					}
					
					startGameActivity();
				} else {
					System.out.println("................ Copied false, main not present hence downloading ................");
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, PvZDownloaderService.class);
					startDownload();
				}
			}
		} else {
			System.out.println("................data directory does not exists ................");
			if(expansionFilesDelivered(true)){
				System.out.println("................data directory does not exists main present hence Launching game ................");
				
				try {
					m_tools.writeloadedIndicate(false);
				} catch (Exception ex) {
				}
				
				startGameActivity();
			} else {
				
				try {
					// STATE_COMPLETED writes false once the download finishes; a failure here is
					// ignored so that the download still starts.
					m_tools.writeloadedIndicate(true);
				} catch (Exception ex) {
				}
			
				System.out.println("................data directory does not exists main not present hence downloading................");
				//start Downloading
				mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, PvZDownloaderService.class);
				startDownload();
			}
		}
	}
	
	public void setupUI(){
		// Each call replaces the content view and rebinds every view field and listener;
		// showMessage, hideMessage and the download callbacks assume it has run.
		setContentView(R.layout.downloader_row);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressFraction = (TextView) findViewById(R.id.statusText);
        mProgressPercent = (TextView) findViewById(R.id.progressText);
        mMessageText = (TextView)findViewById(R.id.messageText);
        mMessageView = findViewById(R.id.messageView);
        mDashboard = findViewById(R.id.progressView);
        
        mPauseButton = (Button) findViewById(R.id.pauseButton);
        mOK = (Button) findViewById(R.id.okButton);
        mCancel = (Button) findViewById(R.id.cancelButton);
        
        // The OK button acts as Continue or Retry, depending on which message showMessage put up.
        // In the two cellular-permission states it first lets the service use mobile data, then
        // asks it to resume.
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION ||
                mState == IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION) {
                    mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                }
                if (mRemoteService != null) {
                    mRemoteService.requestContinueDownload();
                }

                
            }

        });
        
        // Toggles on mState. In STATE_PAUSED_BY_REQUEST it resumes and puts the Pause label back.
        // In any other state it asks for a pause, and the Resume label is set later, when
        // onDownloadStateChanged receives the confirmed pause.
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoteService != null) {
                    if (mState == IDownloaderClient.STATE_PAUSED_BY_REQUEST) {
                        mRemoteService.requestContinueDownload();
                        mPauseButton.setText(R.string.downloader_Pause);
                    } else {
                        mRemoteService.requestPauseDownload();
                    }
                }
            }
        });
        // Every showMessage call in this class labels this button Quit. It aborts the download if
        // a service is connected, and it finishes the activity in either case.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoteService != null) {
                    mRemoteService.requestAbortDownload();
                }
                finish();
            }
        });

	}
    
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
    	 Log.v(LOG_TAG, "Download Progress ...........!");
    	
    	// The first report seen on a mobile connection pauses the download and asks the user to
    	// confirm before using mobile data. The OK button's requestContinueDownload then resumes
    	// it.
    	if(isFirstTime3GCheck){
			try {
	            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	            // getNetworkInfo can return null when the device has no mobile network type; the
	            // catch below then turns the check off for good.
	            boolean is3G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
	            if(is3G) {
	            	// Cleared only once a mobile connection is seen, so reports that arrive over
	            	// Wi-Fi keep checking.
	            	isFirstTime3GCheck = false;
	            	
	            	// With no connected service the pause cannot be sent. Because the flag is
	            	// already cleared, the check is not repeated, and this report updates the
	            	// progress as usual.
	            	if (mRemoteService != null) {
	            		// Set before the pause request, so the STATE_PAUSED_BY_REQUEST it triggers
	            		// leaves this message visible.
	            		pausedFor3GCheck = true;
	            		
	            		mRemoteService.requestPauseDownload();
	            		showMessage(this.getString(R.string.downloader_Confirm3GNetwork), R.string.downloader_Continue, R.string.downloader_Quit);
	            		// Returning skips the progress update for this one report.
	            		return;
	            	}
	            }
			} catch (Exception ex){
				Log.v(LOG_TAG, ".............................error at 3G check.............................");
				isFirstTime3GCheck = false;
				pausedFor3GCheck = false;
			}
            	
    	}
        
        // Bytes per megabyte (1024 × 1024). The MB figures are truncated by integer division, so
        // 1,572,864 bytes shows as 1 MB.
        int factorForSizeInMB = 1048576; 
        
        // Update the total download size once.
        if(m_TotalDownloadSize == 0)
        	m_TotalDownloadSize = progress.mOverallTotal/factorForSizeInMB;
        
        // Both values are divided by 256 before the int cast, so sizes up to about 512 GB fit in
        // an int. For example, a 300 MB total of 314,572,800 bytes gives a max of 1,228,800.
        mProgressBar.setMax((int) (progress.mOverallTotal >> 8));
        mProgressBar.setProgress((int) (progress.mOverallProgress >> 8));
        mProgressPercent.setText((progress.mOverallProgress/factorForSizeInMB) + " MB/ " + m_TotalDownloadSize + " MB");    
        
        // The percentage text is reduced to its digits before parsing, so a value such as "42%"
        // becomes 42.
        int downloadSizeInPercentage = Integer.parseInt(Helpers.getDownloadProgressPercent(progress.mOverallProgress, progress.mOverallTotal).replaceAll("[\\D]", ""));
        
        // The bands are 0–24, 25–49, 50–74 and 75–94. Anything from 95 up, or any value outside
        // these tests, shows text_100; for example, 96 shows text_100.
        if(downloadSizeInPercentage>=0 && downloadSizeInPercentage < 25){
        	mProgressFraction.setText(R.string.text_0_24);
        }
        else if (downloadSizeInPercentage>=25 && downloadSizeInPercentage < 50){
        	mProgressFraction.setText(R.string.text_25_49);
        } else if (downloadSizeInPercentage>=50 && downloadSizeInPercentage < 75){
        	mProgressFraction.setText(R.string.text_50_74);
        } else if (downloadSizeInPercentage>=75 && downloadSizeInPercentage < 95){
        	mProgressFraction.setText(R.string.text_75_99);
        } else {
        	mProgressFraction.setText(R.string.text_100);
        }
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Repeats of the current state are ignored entirely, including the indeterminate setting
        // at the end.
        if (mState != newState) {
        	System.out.println("onDownloadStateChanged newstate = "+newState);
            mState = newState;
            // Sets the generic text for the state first; some cases below overwrite it.
            mProgressFraction.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        // Set by every case that ends in break; cases that return skip the setIndeterminate call
        // at the end.
        boolean indeterminate;
        switch (newState) {
        case IDownloaderClient.STATE_IDLE:
        	Log.v(LOG_TAG, ".............................STATE_IDLE.............................");
        	hideMessage();
            indeterminate = true;
            break;
        case IDownloaderClient.STATE_CONNECTING:
        case IDownloaderClient.STATE_FETCHING_URL:
        	Log.v(LOG_TAG, ".............................STATE_CONNECTING/STATE_FETCHING_URL.............................");
        	hideMessage();
            indeterminate = true;
            break;
            
        case IDownloaderClient.STATE_DOWNLOADING:
        	Log.v(LOG_TAG, ".............................STATE_DOWNLOADING.............................");
        	
        	hideMessage();
            indeterminate = false;
            break;
            
        case IDownloaderClient.STATE_FAILED_CANCELED:
        case IDownloaderClient.STATE_FAILED:
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
        	Log.v(LOG_TAG, ".............................STATE_FAILED.............................");
            
        	// Failure states swap the dashboard for a message whose OK button reads Retry and
        	// calls requestContinueDownload.
        	showMessage(this.getString(Helpers.getDownloaderStringResourceIDFromState(newState)), R.string.downloader_Retry, R.string.downloader_Quit);            
        	indeterminate = false;
            break;
        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
        	Log.v(LOG_TAG, ".............................STATE_PAUSED_BY_REQUEST.............................");
            indeterminate = false;
            // The label changes to Resume whenever a pause is confirmed, whichever side asked for
            // it.
            mPauseButton.setText(R.string.downloader_Resume);
            // A pause caused by the mobile-network check keeps its prompt on screen and resets the
            // flag. Any other pause hides whatever message may be showing.
            if(!pausedFor3GCheck)    
            	hideMessage();
            else 
            	pausedFor3GCheck = false;
            break;
            
        case IDownloaderClient.STATE_PAUSED_ROAMING:
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
        	Log.v(LOG_TAG, "............................STATE_PAUSED_ROAMING/STATE_PAUSED_SDCARD_UNAVAILABLE..............................");
        	showMessage(this.getString(Helpers.getDownloaderStringResourceIDFromState(newState)), R.string.downloader_Retry, R.string.downloader_Quit);
            indeterminate = false;
            break;
            
        case IDownloaderClient.STATE_COMPLETED:
        	Log.v(LOG_TAG, ".............................STATE_COMPLETED.............................");
        	// Completion posts a notification, fills the bar, records the indicator as false and
        	// launches the game. The return below skips setIndeterminate, since the activity is
        	// finishing.
        	setUpNotification();
            mProgressPercent.setText(m_TotalDownloadSize+"/"+m_TotalDownloadSize+" MBs");
            mProgressFraction.setText(R.string.text_100);
            mProgressBar.setMax(1);
            mProgressBar.setProgress(1);
            disablePauseButton();
            
            try
            {
            	// Exceptions are swallowed so the game starts even if this write fails.
            	m_tools.writeloadedIndicate(false);
            } catch(Exception e){}
        	hideMessage();
        	// Cleared before startGameActivity, so the onPause that follows does not disconnect
        	// the stub; onDestroy still does.
        	mIsDownloading = false;
        	startGameActivity();
            return;
        	
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
        	Log.v(LOG_TAG, ".............................License check failed.............................");
        	
        	showMessage(this.getString(R.string.license_failed), R.string.downloader_Retry, R.string.downloader_Quit);
            indeterminate = false;
        	break;
            
        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
        	Log.v(LOG_TAG, ".............................STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION.............................");
        	// On a mobile connection, the user gets the confirm-mobile-data prompt, and OK then
        	// grants FLAGS_DOWNLOAD_OVER_CELLULAR before continuing. Otherwise the state's own
        	// text is shown with a Retry button.
        	try {
	            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	            boolean is3G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
	            if(is3G) {
	            	isFirstTime3GCheck = false;
	            	// With no connected service, no message is shown, and the bar is set to
	            	// determinate after the try block.
	            	if (mRemoteService != null) {
	                    showMessage(this.getString(R.string.downloader_Confirm3GNetwork), R.string.downloader_Continue, R.string.downloader_Quit);
	                    // Returning skips setIndeterminate for this state.
	                    return;
	                }
		        } else {
		            showMessage(this.getString(Helpers.getDownloaderStringResourceIDFromState(newState)), R.string.downloader_Retry, R.string.downloader_Quit);
		
		        }
        	} catch (Exception ex){
        		// A failed check also turns off the first-progress mobile check, and the state's
        		// own message is shown instead.
        		isFirstTime3GCheck = false;
        		Log.v(LOG_TAG, ".............................error at 3G check.............................");
        		
                showMessage(this.getString(Helpers.getDownloaderStringResourceIDFromState(newState)), R.string.downloader_Retry, R.string.downloader_Quit);
        	}

            
            indeterminate = false;
            break;
            
        default:
            indeterminate = true;
            hideMessage();
        }
        mProgressBar.setIndeterminate(indeterminate);
        }
    }
    
    @Override
    public void onServiceConnected(Messenger m) {
       // Builds a proxy over the service's messenger and at once gives the service this activity's
       // stub messenger, so progress and state callbacks are routed here.
       mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
       mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
       
       if (mRemoteService != null){
    	   Log.v(LOG_TAG, "............................. mRemoteService initialized! .............................");
       }
       
       Log.v(LOG_TAG, "............................. onServiceConnected! .............................");
    }

    // Deletes every file below the given directory, except anything named "userdata".
    private void deleteFile(File file){
      // The recursion goes into each subdirectory not named userdata but never deletes the
      // directories themselves, so empty folders remain. The name test ignores case, and a
      // userdata folder at any depth is skipped with all its contents.
      File[] flist = file.listFiles();

      for (int i=0; i < flist.length; i++){
              if (!flist[i].getName().equalsIgnoreCase("userdata")){
                      if ( flist[i].isDirectory()  ){
                              deleteFile(flist[i]);
                      System.out.println("................ Inside " + flist[i].getName() + "/................");
                      } else {
                              // The result of delete is only printed; a file that cannot be
                              // removed is left in place without an error.
                              System.out.println("................"+ flist[i].getName() + " --> " +flist[i].delete()+"................");
                      }
              }
      }
    }
    
    /**
     * Runs only when PrefCurApp.bin is missing from the internal directory. Only top-level regular
     * files whose names do not contain "monopoly" are copied; subdirectories are skipped. The
     * first exception stops the remaining copies, is printed and makes this return false.
     */
    public boolean copyFile()
	{
	    try
	    {
	        // The source is the files subfolder of the external data directory. These copies are
	        // what survive the clearing done afterwards by deleteFile.
	        File src_Dir = new File(m_tools.getExternalStorageDir() + "/files");

	        File[] src_list = src_Dir.listFiles();

	        File prefCurApp = new File(m_tools.getInternalDataDir(), "PrefCurApp.bin");
	        System.out.println("Max prefCurApp.exists................ " + prefCurApp.exists());
	        if (!prefCurApp.exists()) 
	        {
	        	for(int i=0; i<src_list.length; i++)
	            {
	                    System.out.println("Max copying................" + "count " + i + " length " + src_list.length);

                        if (!src_list[i].getName().contains("monopoly") && !src_list[i].isDirectory()) 
                        {
                                // The destination keeps the source file's name in the internal
                                // data directory, overwriting any file of the same name.
                                File Dst = new File(m_tools.getInternalDataDir() + "/" + src_list[i].getName());

                                System.out.println("Max copying................" + src_list[i].getName());

                                FileChannel inChannel = new FileInputStream(src_list[i]).getChannel();
                                FileChannel outChannel = new FileOutputStream(Dst).getChannel();

                                // Copies the whole file from position 0 straight from one channel
                                // to the other.
                                inChannel.transferTo(0, inChannel.size(), outChannel);

                                System.out.println("Max copied................" + src_list[i].getName());
                                
                        		if (inChannel != null)
                        			inChannel.close();
                        		if (outChannel != null)
                        			outChannel.close(); 
                        }
	            }
	        }
	} 
	catch (Exception e)
    {
            e.printStackTrace();
            return false;
    }
	// Also returned when PrefCurApp.bin already exists and nothing was copied, so the caller still
	// clears the external directory in that case.
	return true;
	}
    
    public void startGameActivity(){
    		
  		// Launches by action string, so the target is whichever activity declares that action in
  		// its intent filter. finish removes this activity, so Back does not return to it.
  		Intent i = new Intent("android.intent.action.PVZ_F2P");
  		startActivity(i);
  		finish();
    }
    
    boolean expansionFilesDelivered(boolean isMain) {
        // The expected name depends on isMain and the version code, so a change in version code
        // means a different file is looked for.
        String fileName = Helpers.getExpansionAPKFileName(
                this,
                isMain,
                getVersionCode());
        Log.v(LOG_TAG, "ExpansionAPKFileName ............................." + fileName + ".............................54051042");
        // Helpers.doesFileExist also compares the length: a file of any other size counts as not
        // delivered.
        return Helpers.doesFileExist(this, fileName, Constants.MAIN_FILE_SIZE, false);
    }

	public int getVersionCode() {
        // Returns 0 if this package's own info cannot be found.
        int versionCode = 0;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Log the fact that we cannot find ourselves and use the default.
            Log.e(LOG_TAG, ".............................Cannot read value in manifest. Expected android:versionCode.............................");
            e.printStackTrace();
        }
        return versionCode;
    }
	
    private void requestPermissions() {
        // Collects only the permissions not yet granted. For example, with storage granted and
        // accounts not, the array holds only GET_ACCOUNTS.
        List<String> permissionsList = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.GET_ACCOUNTS);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionsList.size() > 0) {
            String[] permissionsArray = new String[permissionsList.size()];
            permissionsArray = permissionsList.toArray(permissionsArray);
            explainPermissions(permissionsArray);
        } else {
            checkAndDownloadFilesIfNeeded();
        }
    }

    private void explainPermissions(final String[] permissionsArray) {

        // shouldShowRequestPermissionRationale is false on a first request and after the user
        // chose not to be asked again, and in both cases the system dialog is shown directly. The
        // explanation appears only when either permission was denied before, whichever permissions
        // are in the array.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
            ActivityCompat.requestPermissions(this, permissionsArray, REQUEST_ALL);
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.permissions_explanation).setPositiveButton(R.string.downloader_Continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(ObbActivity.this, permissionsArray, REQUEST_ALL);
                            }
                        }
                ).create();

        // An outside touch does not dismiss it; its only button goes on to make the system
        // request.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Stops at the first denied permission. If the system will no longer ask, the user is sent
		// to this app's settings page and the activity finishes; otherwise requestPermissions
		// starts the cycle again.
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				final boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

				if (!showRationale) {
					AlertDialog dialog = new AlertDialog.Builder(this)
							.setMessage(R.string.permissions_tutorial).setPositiveButton(R.string.downloader_Continue,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											try {
												Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
												// Uses the literal package string rather than
												// getPackageName, so it opens the settings of
												// exactly that package.
												intent.setData(Uri.parse("package:" + "com.valvizo.pvz_na"));
												startActivity(intent);
											} catch (ActivityNotFoundException e) {
												// Falls back to the general list of applications
												// when the details screen cannot be opened.
												Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
												startActivity(intent);
											}
											finish();
										}
									}
							).create();

					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else {
					requestPermissions();
				}
				return;
			}
		}

		// Reached only when no result was denied, including when the arrays are empty.
		checkAndDownloadFilesIfNeeded();
	}

	private void startDownload(){
		// The download needs at least one account of type com.google. With none, the user is told,
		// and the activity finishes whichever way the dialog is closed.
		Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");

		if (accounts.length == 0) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name).setMessage(R.string.FE_NO_GP_Account)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							finish();
						}
					})
					.setPositiveButton(R.string.downloader_Continue, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}
					)
					.create();

			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		} else {
			try {
				/**
				 * Create a PendingIntent that brings this activity back when the
				 * downloader needs it (e.g. from its notification).
				 */

				Intent intentToLaunchThisActivityFromNotification = new Intent(this,
						ObbActivity.class);
				// CLEAR_TOP removes any activities above an existing instance of this one when the
				// intent is delivered.
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Newer Android releases require a PendingIntent to state its mutability.
				// UPDATE_CURRENT keeps a single PendingIntent for request code 0 and refreshes its
				// extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
						intentToLaunchThisActivityFromNotification,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				/**
				 * Request to start the download
				 */
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
						pendingIntent, PvZDownloaderService.class);

				// Any result other than NO_DOWNLOAD_REQUIRED means the service was started, so the
				// flag for lifecycle reconnects is set and the screen is fixed to landscape. When
				// no download is needed, nothing further happens here and the progress screen
				// stays up.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					/**
					 * The DownloaderService has started downloading the files,
					 * show progress
					 */

					Log.v(LOG_TAG, ".............................Should start downloading!.............................");
					mIsDownloading = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					Log.v(LOG_TAG, ".............................No download required!.............................");
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(LOG_TAG, ".............................Cannot find package!.............................");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null if no ObbActivity has been created in this process.
	 */
	public static String getActivityPackageName(){
    	
    	System.out.println("PvZPackageName is "+PACKAGE_NAME);
    	return PACKAGE_NAME;
    	
    }
    
    /**
     * The view swap happens only on the first call. Later calls made while a message is showing
     * only replace its text and button labels, for example a failure message after the mobile-data
     * prompt.
     */
    public void showMessage(String message, int positiveButton, int negativeButton) {
        if (!mShowingMessage) {
            mMessageView.setVisibility(View.VISIBLE);
            mDashboard.setVisibility(View.GONE);
            mShowingMessage = true;
        }
        mMessageText.setText(message);
        
        mOK.setText(positiveButton);
        mCancel.setText(negativeButton);
        
    }
    
    /**
     * Does nothing when no message is showing, so any state change can call it.
     */
    public void hideMessage(){
    	if (mShowingMessage) {
    		mMessageView.setVisibility(View.GONE);
            mDashboard.setVisibility(View.VISIBLE);
             mShowingMessage = false;
    	 }
    }
    
    public void setUpNotification() {

        System.out.println("Sam::MonopolyClassic::Trying to put notification");

        Intent intentToLaunchThisActivityFromNotification = new Intent(this, ObbActivity.class);
        intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Same request code and intent as in startDownload, so with UPDATE_CURRENT both refer to
        // one PendingIntent that reopens this activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        		intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        CharSequence title = null;
        
        // The getPackageInfo result is discarded; if it throws, title stays null and the
        // notification is built without a title.
        try {
			getPackageManager().getPackageInfo(getPackageName(), 0);
			ApplicationInfo ai = getApplicationInfo(); 
			title = getPackageManager().getApplicationLabel(ai);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        myNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence NotificationTicket =  new Date(System.currentTimeMillis()).toLocaleString();
        CharSequence NotificationContent = getString(R.string.oncomplete_notification_text);
        
        long when = System.currentTimeMillis();
        
        Context context = getApplicationContext();
        
        // setAutoCancel removes the notification when the user taps it, and the tap reopens this
        // activity through contentIntent.
        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon_pushnotification_custom)
                .setTicker(NotificationTicket).setWhen(when).setAutoCancel(true)
                .setContentTitle(title).setContentText(NotificationContent).setContentIntent(contentIntent).build();

        myNotificationManager.notify(NOTIFICATION_ID, notification);
        System.out.println("Sam::MonopolyClassic:: notification done");
    }
    
    /**
     * Only stops clicks; the button keeps its look and its label.
     */
    public void disablePauseButton(){
    	mPauseButton.setClickable(false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void setupSystemUiVisibility() {
        // On KitKat and later, the window extends into overscan and the navigation bar is
        // translucent. The listener below hides the system bars again after they reappear, but
        // only while this window has focus.
        if (isAtLeastAPI(Build.VERSION_CODES.KITKAT)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        if (isAtLeastAPI(Build.VERSION_CODES.ICE_CREAM_SANDWICH)){
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if (mhasFocus)
                                onSystemUiVisibilityChanged();
                        }
                    });
        }
    }

    /**
     * Posts HideSystemKeys one second later on the OBBLayout view; if that view is not in the
     * current layout, nothing is posted.
     */
    private void onSystemUiVisibilityChanged() {
        LinearLayout OBBLayout = (LinearLayout)findViewById(R.id.OBBLayout);
        if (OBBLayout != null)
            OBBLayout.postDelayed(HideSystemKeys, 1000);
    }

    private boolean mhasFocus = false;

    /**
     * On KitKat and later it uses sticky immersive mode, so both bars stay hidden until the user
     * swipes. On older releases from Ice Cream Sandwich it only dims them with LOW_PROFILE, and
     * only when that flag is not already set.
     */
    private final Runnable HideSystemKeys = new Runnable() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void run() {
            if (isAtLeastAPI(Build.VERSION_CODES.KITKAT)) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            else if (isAtLeastAPI(Build.VERSION_CODES.ICE_CREAM_SANDWICH)){
            	if ((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != View.SYSTEM_UI_FLAG_LOW_PROFILE)
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    };

    public boolean isAtLeastAPI(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mEnableLogs)
    		System.out.println("................onWindowFocusChanged of " + LOG_TAG + " .............");

        super.onWindowFocusChanged(hasFocus);

        mhasFocus = hasFocus;
        if (mhasFocus)
            onSystemUiVisibilityChanged();
    }
}
