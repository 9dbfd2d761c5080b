package com.valvizo.pvz_na;

import com.ea.blast.MainActivity;

/**
 * The game screen, started by the action android.intent.action.PVZ_F2P. MainActivity runs it; this
 * class loads the engine's native library first.
 */
public class PvZActivity extends MainActivity
{
    static
    {
        System.loadLibrary("pvz");
    }
}
