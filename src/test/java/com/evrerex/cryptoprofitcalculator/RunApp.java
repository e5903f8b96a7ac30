/*
 * Because the main looper runs only when idled, each of the 15 rounds sleeps 2 s of real time for
 * the last fetch to return, runs what it posted, then moves the looper clock 2 s so the next
 * scheduled poll can fire.
 */
package com.evrerex.cryptoprofitcalculator;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host here (not part of the test suite): opens MainActivity
 * against the ticker that -Dticker.url names and prints the symbols and, at each 2 s poll for half
 * a minute, the chosen symbol's price. Run: mvn -B test -Dtest=RunApp -Dticker.url=URL
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
    @Test
    public void run() throws InterruptedException
    {
        // Unlike App.start this sets no property, so the address is whatever the command line
        // gave, or the default.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.page4).getView();
        Spinner symbols = page.findViewById(R.id.mLiveSpinner);
        EditText price = page.findViewById(R.id.mEdit_3);
        System.out.println("Symbols: " + MainActivity.getSymbol());
        for (int poll = 0; poll < 15; poll++)
        {
            Thread.sleep(2000);
            ShadowLooper.idleMainLooper(); // shows the price that the fetch brought back
            System.out.println(symbols.getSelectedItem() + " " + price.getText());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
    }
}
