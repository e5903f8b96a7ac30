/*
 * Checks that a ticker nobody answers doesn't stop the start: the connection is refused,
 * onCreate's catch leaves the symbol list empty, and both pages are still attached and visible,
 * with an empty live spinner.
 */
package com.evrerex.cryptoprofitcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.evrerex.cryptoprofitcalculator.Page.Page3Fragment;
import com.evrerex.cryptoprofitcalculator.Page.Page4Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startsWithBothPagesAndAnEmptySymbolListWhenTheTickerIsDown() throws Exception
    {
        // get is called after setup, so the failed fetch and the inflation have both finished
        // here.
        MainActivity activity = App.start(App.deadTicker()).get();

        Fragment page3 = activity.getSupportFragmentManager().findFragmentById(R.id.page3);
        Fragment page4 = activity.getSupportFragmentManager().findFragmentById(R.id.page4);
        assertTrue(page3 instanceof Page3Fragment && page3.getView().isShown());
        assertTrue(page4 instanceof Page4Fragment && page4.getView().isShown());
        assertTrue(MainActivity.getSymbol().isEmpty());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.mLiveSpinner)).getCount());
    }
}
