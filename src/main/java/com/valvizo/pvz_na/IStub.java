/*
 * Declares a stub exposing a Messenger plus Context-based connect and disconnect.
 */
package com.valvizo.pvz_na;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	
  public Messenger getMessenger();

  public void connect(Context c);

  public void disconnect(Context c);

}
