/*
 * Hands the GL thread's GL10 to MainActivity.startDownloadActivity on the first surface creation;
 * each frame afterwards only clears the colour buffer.
 */
package com.cp.app;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ContentDownloadRenderer implements GLSurfaceView.Renderer {

  private final MainActivity activity;
  /**
   * Set on the GL thread; a recreated surface finds it true and skips the download start.
   */
  private boolean started = false;

  public ContentDownloadRenderer(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // The download starts once, when the GL thread first has a surface.
    if (!started) {
      started = true;
      activity.startDownloadActivity(gl);
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
  }
}
