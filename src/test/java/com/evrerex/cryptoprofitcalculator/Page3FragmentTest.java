/*
 * Checks the first page's results as its fields change: total is the investment grown by the
 * percent, and profit is the quantity times the percent over 100, both with two decimals, green
 * for a gain and red for a loss.
 */
package com.evrerex.cryptoprofitcalculator;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Page3FragmentTest
{
    private EditText quantity, investment, percent;
    private TextView total, profit;

    @Before
    public void startApp() throws Exception
    {
        View page = App.start(App.deadTicker()).get().getSupportFragmentManager().findFragmentById(R.id.page3).getView();
        quantity = page.findViewById(R.id.mEdit_1);
        investment = page.findViewById(R.id.mEdit_2);
        percent = page.findViewById(R.id.mEdit_3);
        total = page.findViewById(R.id.mText_1);
        profit = page.findViewById(R.id.mText_2);
    }

    @Test
    public void computesTotalAndProfitAsTyped()
    {
        App.type(quantity, "200");
        App.type(investment, "1000");
        App.type(percent, "1");
        // Results update per keystroke; with the percent still 1, total is 1000 × 1.01.
        assertEquals("1010.00", total.getText().toString());
        // Appending turns 1 into 15: total 1000 × 1.15 = 1150.00 and profit 200 × 15 / 100 =
        // 30.00.
        App.type(percent, "5");

        assertEquals("1150.00", total.getText().toString());
        assertEquals("30.00", profit.getText().toString());
        assertEquals(Color.parseColor("#00FF0A"), profit.getCurrentTextColor());
    }

    @Test
    public void emptyFieldCountsAsZeroLoneDotBecomesZeroDotAndLossIsRed()
    {
        App.type(quantity, "200");
        App.type(investment, "1000");
        App.type(percent, "15");

        // An empty percent counts as 0, so total falls back to the investment.
        percent.setText("");
        assertEquals("1000.00", total.getText().toString());
        assertEquals("0.00", profit.getText().toString());

        quantity.setText("");
        App.type(quantity, ".");
        assertEquals("0.", quantity.getText().toString());

        App.type(quantity, "5");
        percent.setText("-20");
        // Quantity now reads 0.5, so profit is 0.5 × -20 / 100.
        assertEquals("-0.10", profit.getText().toString());
        assertEquals(Color.RED, profit.getCurrentTextColor());
    }
}
