/*
 * Runs a GL surface while game content downloads, then a license check, and then swaps in the game
 * view. The renderer is expected to call startDownloadActivity with its GL context. The download
 * component reports back through onResult, which posts the result code to a Handler so that it is
 * handled on the thread that built the activity. A completion is acted on only while the window
 * has focus; otherwise setViewInResume holds it until onWindowFocusChanged sees focus return. The
 * license callbacks either show the game view or end the process.
 */
package com.cp.app;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.eamobile.download.DownloadActivity;
import com.eamobile.download.IDownloadActivity;
import com.eamobile.download.Logging;
import com.eamobile.licensing.ILicenseServerActivityCallback;
import com.eamobile.licensing.LicenseServerActivity;
import com.ideaworks3d.marmalade.LoaderActivity;

import javax.microedition.khronos.opengles.GL10;

public class MainActivity extends LoaderActivity implements IDownloadActivity, ILicenseServerActivityCallback {

  private GLSurfaceView glSurfaceView;
  private boolean focus = false;
  private boolean setViewInResume = false;

  /**
   * Static so that the handler and other code can reach the live instance. It is set in onCreate
   * and cleared when the download fails.
   */
  private static MainActivity m_Activity = null;

  private static ContentDownloadRenderer renderer;

  private DownloadActivity downloadActivity;

  private static final byte[] SALT = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

  // Command handling
  private Handler handler = new Handler() {
    
    @Override
    public void handleMessage(Message msg) {
      // Only -1 counts as success. Any other code finishes the activity, tears down the download
      // component and exits the process.
      if (msg.what == -1) {
        Logging.DEBUG_OUT("Asset download is complete. Starting game.");
        MainActivity.m_Activity.downloadComplete();
      } else {
        Logging.DEBUG_OUT("Asset download failed. Exiting.");
        MainActivity.m_Activity.finish();
        m_Activity = null;

        downloadActivity.destroyDownloadActvity();
        System.exit(0);
      }
    }

  };

  public void downloadComplete() {
    Logging.DEBUG_OUT("downloadComplete");

    // focus mirrors the last value passed to onWindowFocusChanged.
    if (focus) {

      setViewInResume = false;

      downloadActivity.destroyDownloadActvity();

      startLicenseCode();
    } else {
      // Focus is lost; finish once the window regains focus.
      setViewInResume = true;
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    Logging.DEBUG_OUT("onCreate");

    m_Activity = this;

    glSurfaceView = new GLSurfaceView(this);
    renderer = new ContentDownloadRenderer(this);
    glSurfaceView.setRenderer(renderer);
    setContentView(glSurfaceView);

    // Content download activity, started once the rendering thread is ready
    this.downloadActivity = new DownloadActivity(this);

    // The path is built from the package name, for example
    // "/Android/data/com.valvizo.pvz_na/files" for the subclass in this program.
    String external_root = "/Android/data/" + getPackageName() + "/files";
    this.downloadActivity.setAssetPath(external_root, true);

  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // An UnsatisfiedLinkError raised while the superclass handles the key is logged, and the event
    // is reported as consumed.
    try {
      return super.dispatchKeyEvent(event);
    } catch (UnsatisfiedLinkError e) {
      Logging.DEBUG_OUT("MainActivity: exception occured: " + e);
    }
    return true;    
  }

  @Override
  public void onResume() {
    super.onResume();

    Logging.DEBUG_OUT("OnResume");


    if (downloadActivity != null) {
      downloadActivity.onResume();
    }

    // Resuming and pausing the GL view in step with the activity keeps its render thread from
    // running while the activity is paused.
    glSurfaceView.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    
    glSurfaceView.onPause();

    Logging.DEBUG_OUT("onPause");
  }
  
  @Override
  public void onBackPressed() {
    Logging.DEBUG_OUT("onBackPressed");

    // We use back here as a signal to quit.
    finish();
  }
  
  @Override
  public void onResult(String extractedAssetRoot, int cmd) {
    Logging.DEBUG_OUT("onResult result=" + cmd);

    // Forward the download result to the UI thread; -1 means complete.
    this.handler.sendEmptyMessage(cmd);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    focus = hasFocus;
    Logging.DEBUG_OUT("Focus Changed hasFocus:" + hasFocus);

    if (hasFocus && downloadActivity != null) {
      Logging.DEBUG_OUT("Focus Changed hasFocus:" + hasFocus + ", in focus changed getState:");

      // The download component is resumed here as well as in onResume.
      downloadActivity.onResume();

      // This picks up a completion that arrived while the window was unfocused.
      if (setViewInResume) {

        setViewInResume = false;
        downloadActivity.destroyDownloadActvity();

        startLicenseCode();
      }
    }
  }

  // Starts the download activity
  public void startDownloadActivity(GL10 gl) {
    Logging.DEBUG_OUT("startDownloadActivity");

    // downloadActivity is created in onCreate, so this must not run before it.
    this.downloadActivity.init(this, this, this, gl);
  }
  
  public void startLicenseCode() {
    // The license check gets the salt, the package name, the public key and the device's
    // Settings.Secure.ANDROID_ID as its identifier.
    LicenseServerActivity.getInstance().initLicenseServerActivity(
        this,
        this,
        this,
        SALT,
        getPackageName(),
        BASE64_PUBLIC_KEY,
        Settings.Secure.getString(MainActivity.this.getContentResolver(),
            Settings.Secure.ANDROID_ID)
    );    
  }

  @Override
  public void onLicenseResultStart() {
    // On success, the content view becomes the parent of m_FrameLayout, which replaces the
    // download GL surface.
    if(LicenseServerActivity.getInstance().LastCheckPointCheck()) {
      LicenseServerActivity.getInstance().destroyLicenseServerActvity();
      //Now go to game
      this.setContentView((View) m_FrameLayout.getParent());
    } else {
      //License check failed, we need to close the app
      LicenseServerActivity.getInstance().destroyLicenseServerActvity();
      System.exit(0);
    }
  }
  
  @Override
  public void onLicenseResultEnd() {
    //End the app
    LicenseServerActivity.getInstance().destroyLicenseServerActvity();
    System.exit(0);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // This also runs after a license callback has already destroyed the license activity, so it
    // can be called a second time.
    LicenseServerActivity.getInstance().destroyLicenseServerActvity();
  }
}
