/*
 * Inherits all of MainActivity's behaviour unchanged under another package.
 */
package com.valvizo.pvz_na;

import com.cp.app.MainActivity;

public class Main extends MainActivity {
}
