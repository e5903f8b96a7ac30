/*
 * Fetches the ticker's full price list once per onCreate and keeps only each entry's symbol in one
 * static list, which the pages reach through getSymbol. The fetch is a blocking HTTP GET on the UI
 * thread and finishes before the layout is inflated. Any failure is printed and swallowed, so the
 * activity always goes on to inflate its layout.
 */
package com.evrerex.cryptoprofitcalculator;

import android.os.Bundle;
import android.os.StrictMode;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The start: loads the symbols that the ticker serves, then shows Page3Fragment above
 * Page4Fragment. The ticker's address comes from the system property ticker.url.
 */
public class MainActivity extends FragmentActivity
{

    /**
     * Static, so it outlives any one activity; getSymbol returns this same list rather than a
     * copy.
     */
    private static final ArrayList<String> symbolList = new ArrayList<>();

    public static ArrayList<String> getSymbol()
    {
        return symbolList;
    }

    /** The ticker's address: the system property ticker.url, else the exchange's. */
    public static String getTickerUrl()
    {
        return System.getProperty("ticker.url", "https://www.binance.com/api/v3/ticker/price");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the pages are created during inflation.
        loadSymbols();
        setContentView(R.layout.activity_main);
    }

    private void loadSymbols()
    {
        // Without this, a recreated activity would append every symbol a second time.
        symbolList.clear();
        // Page4Fragment reads the list as it is created, so the request runs here, on the UI thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try
        {
            StringBuilder response = new StringBuilder();
            URL url = new URL(getTickerUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                String line;
                // readLine drops the line breaks, which the JSON text does not need.
                while ((line = reader.readLine()) != null) {response.append(line);}
                reader.close();
            }
            finally {connection.disconnect();}

            // An array of objects with "symbol" and "price"; when anything fails the list stays empty.
            JSONArray array = new JSONArray(response.toString());
            // Symbols keep the server's order and the prices are discarded; an entry without a
            // symbol throws here, leaving the symbols before it in the list.
            for (int i = 0; i < array.length(); i++) {symbolList.add(array.getJSONObject(i).getString("symbol"));}
        }
        catch (Exception e) {System.out.println("BB ERROR " + e.toString());}
    }
}
