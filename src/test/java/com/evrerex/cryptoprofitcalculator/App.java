/*
 * Test helpers shared by the suites: start sets the ticker.url property and then runs MainActivity
 * through setup, so its onCreate fetch has already used that address when start returns.
 */
package com.evrerex.cryptoprofitcalculator;

import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;

/** Starts the app as a user does, with the ticker setting pointed at the given address. */
final class App
{
    static ActivityController<MainActivity> start(String tickerUrl)
    {
        System.setProperty("ticker.url", tickerUrl);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A port where nothing listens. */
    static int freePort() throws IOException
    {
        // Port 0 asks the system for any free port; the socket closes on return, so the port is
        // left unbound.
        try (ServerSocket socket = new ServerSocket(0)) {return socket.getLocalPort();}
    }

    static String tickerAt(int port)
    {
        return "http://127.0.0.1:" + port + "/api/v3/ticker/price";
    }

    /** A ticker address on a port where nothing listens. */
    static String deadTicker() throws IOException
    {
        return tickerAt(freePort());
    }

    /** Types the text one key at a time, as the keyboard does. */
    static void type(EditText field, String text)
    {
        // Each append fires the field's text listeners, so a page sees every prefix, as 2, 20,
        // 200.
        for (char c : text.toCharArray()) {field.append(String.valueOf(c));}
    }
}
