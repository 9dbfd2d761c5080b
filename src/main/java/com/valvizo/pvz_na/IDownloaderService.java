package com.valvizo.pvz_na;

import android.os.Messenger;

/**
 * Client requests to the downloader service. Interface fields are implicitly final, so
 * FLAGS_DOWNLOAD_OVER_CELLULAR is a constant and setDownloadFlags expects 0 or that value.
 */
public interface IDownloaderService {
	
  /**
   * Set this flag in the download flags to allow the download to
   * continue over a cellular connection.
   */
  public static int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

  /**
   * User has elected to continue downloading over cellular - notifies the
   * downloader service.
   */
  public void requestContinueDownload();

  /**
   * User has elected to pause the download.
   * This may occur when they're downloading over cellular.
   */
  public void requestPauseDownload();

  /**
   * User has requested that the download be aborted.
   */
  public void requestAbortDownload();

  /**
   * Request a status update from the downloader service.
   */
  public void requestDownloadStatus();
  
  /**
   * Sets the flags that control how the download proceeds.
   *
   * @param flags 0, or FLAGS_DOWNLOAD_OVER_CELLULAR
   */
  public void setDownloadFlags(int flags);

  /**
   * Passes the client's messenger to the downloader service.
   */
  public void onClientUpdated(Messenger clientMessenger);
}
