package com.dalmenix.mod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Miscellaneous {

    /**
     * Runs cmd through sh -c, waits for it and returns what it printed (output and errors).
     * If the shell cannot be run, returns the exception's text.
     */
    public static String RunShell(String cmd) {
        byte[] temp = new byte[1024];
        int i = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Process process = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            while ((i = in.read(temp)) != -1) {
                out.write(temp, 0, i);
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            return e.toString();
        }
        return out.toString();
    }
}
