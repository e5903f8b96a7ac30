/*
 * Tests the second page against TickerServer, run from source as its own JVM on a free local port
 * and serving a temp prices file that the tests rewrite to move prices. The main looper only runs
 * when the test idles it, so the helpers advance its clock 2 s to fire a poll, then keep idling it
 * in real time so answers posted back can run. The tests cover the sorted symbol list, price
 * display and polling, a request left unanswered, and the page's arithmetic with and without
 * commission.
 */
package com.evrerex.cryptoprofitcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Page4FragmentTest
{
    private Path prices;
    private Process ticker;
    private String tickerUrl;

    /** Starts the ticker stand-in on a free port, serving a prices file that each test writes. */
    @Before
    public void startTicker() throws Exception
    {
        prices = Files.createTempFile("prices", ".properties");
        int port = App.freePort();
        tickerUrl = App.tickerAt(port);
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The source path is relative, so the tests must run from the project root; inheritIO puts
        // the server's output in the test log.
        ticker = new ProcessBuilder(java, "stubs/TickerServer.java", String.valueOf(port), prices.toString()).inheritIO().start();
        // Retries a connection every 100 ms, the sleep being the loop's update step, and rethrows
        // the last failure once 30 s pass without one.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100))
        {
            try (Socket socket = new Socket("127.0.0.1", port)) {break;}
            catch (Exception notYet) {if (System.currentTimeMillis() > end) {throw notYet;}}
        }
    }

    @After
    public void stopTicker() throws Exception
    {
        ticker.destroy();
        Files.delete(prices);
    }

    private void writePrices(String lines) throws Exception
    {
        // Overwrites the whole file; the server rereads it on every request, so the next fetch
        // sees the new prices.
        Files.writeString(prices, lines);
    }

    /** Lets the 2 s poll run, then for a second runs the answers that reach the main looper. */
    private static void waitForPoll() throws InterruptedException
    {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Twenty idles 50 ms apart give a fetch about a second of real time to answer.
        for (int i = 0; i < 20; i++, Thread.sleep(50)) {shadowOf(Looper.getMainLooper()).idle();}
    }

    /** Runs the main looper until the price field shows the price, for at most 20 s. */
    private static void awaitPrice(EditText price, String expected) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + 20000; !price.getText().toString().equals(expected) && System.currentTimeMillis() < end; Thread.sleep(20))
        {shadowOf(Looper.getMainLooper()).idle();}
        assertEquals(expected, price.getText().toString());
    }

    @Test
    public void showsTheChosenSymbolsPriceAndPollsItUntilThePageStops() throws Exception
    {
        writePrices("XRPUSDT=0.52\nBTCUSDT=42000.5\nETHUSDT=2200\n");
        ActivityController<MainActivity> app = App.start(tickerUrl);
        View page = app.get().getSupportFragmentManager().findFragmentById(R.id.page4).getView();
        Spinner symbols = page.findViewById(R.id.mLiveSpinner);
        EditText price = page.findViewById(R.id.mEdit_3);

        assertEquals(3, symbols.getCount());
        // The file lists XRP, BTC, ETH and the server keeps that order, so the sorting happens in
        // the app; the first, BTCUSDT, is chosen and shown with six decimals.
        assertEquals("BTCUSDT ETHUSDT XRPUSDT", symbols.getItemAtPosition(0) + " " + symbols.getItemAtPosition(1) + " " + symbols.getItemAtPosition(2));
        awaitPrice(price, "42000.500000");

        symbols.setSelection(1);
        awaitPrice(price, "2200.000000");

        writePrices("ETHUSDT=2250.125\n");
        waitForPoll();
        awaitPrice(price, "2250.125000");

        // ETHUSDT is now missing, so the server answers 400 and the shown price must keep its last
        // value.
        writePrices("BTCUSDT=42000.5\n");
        waitForPoll();
        assertEquals("2250.125000", price.getText().toString());

        // After a touch on the spinner, polling still brings the next price.
        symbols.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        writePrices("ETHUSDT=2260\n");
        waitForPoll();
        awaitPrice(price, "2260.000000");

        writePrices("ETHUSDT=2300\n");
        // Two polls' worth of looper time pass while the activity is stopped and the price must
        // not move; resuming picks up the 2300 written meanwhile.
        app.pause().stop();
        waitForPoll();
        waitForPoll();
        assertEquals("2260.000000", price.getText().toString());

        app.restart().resume();
        waitForPoll();
        awaitPrice(price, "2300.000000");
    }

    @Test
    public void aTickerThatIsSlowToAnswerDoesNotHoldUpThePage() throws Exception
    {
        // Answers the symbol list, then leaves the price request unanswered for 20 s.
        ServerSocket slow = new ServerSocket(0);
        new Thread(() -> {
            // The thread owns the server socket and closes it only after the 20 s sleep, so later
            // connections sit in the backlog unread.
            try (slow; Socket list = slow.accept())
            {
                BufferedReader request = new BufferedReader(new InputStreamReader(list.getInputStream()));
                // Skips the request headers up to the blank line before answering.
                while (!request.readLine().isEmpty()) {}
                list.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n[{\"symbol\":\"BTCUSDT\"}]".getBytes());
                list.close();
                Thread.sleep(20000);
            }
            catch (Exception closed) {}
        }).start();

        App.start(App.tickerAt(slow.getLocalPort()));
        // Had start waited on the price request, it could only return after the thread's sleep
        // closed the socket, so an open socket shows it returned first.
        assertFalse("the page waited for the price", slow.isClosed());
        slow.close();
    }

    @Test
    public void computesChangeValueAndProfitWithAndWithoutCommission() throws Exception
    {
        writePrices("BTCUSDT=55\n");
        View page = App.start(tickerUrl).get().getSupportFragmentManager().findFragmentById(R.id.page4).getView();
        TextView profit = page.findViewById(R.id.mText_1), change = page.findViewById(R.id.mText_2), value = page.findViewById(R.id.mText_3);
        CheckBox commissionBox = page.findViewById(R.id.mChekBox);
        EditText commission = page.findViewById(R.id.mEdit_4), price = page.findViewById(R.id.mEdit_3);
        awaitPrice(price, "55.000000");

        App.type(page.findViewById(R.id.mEdit_1), "1000");
        App.type(page.findViewById(R.id.mEdit_2), "50");
        // At price 55, 1000 in mEdit_1 and 50 in mEdit_2 give change (55 − 50) / 50 = 10%, value
        // 1000 × 55 / 50 = 1100 and profit 1100 − 1000 = 100.
        assertEquals("10.00 1100.00 100.00", change.getText() + " " + value.getText() + " " + profit.getText());
        assertEquals(Color.parseColor("#00FF0A"), profit.getCurrentTextColor());

        commissionBox.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.mCommissionLinear).getVisibility());
        App.type(commission, "1");
        // A commission of 1 takes 1% off the value: 1100 × 0.99 = 1089, so profit is 89.
        assertEquals("1089.00 89.00", value.getText() + " " + profit.getText());

        commissionBox.performClick();
        assertEquals(View.GONE, page.findViewById(R.id.mCommissionLinear).getVisibility());
        // Unticking hides the row and clears the commission, so the results return to the values
        // without commission.
        assertEquals("", commission.getText().toString());
        assertEquals("1100.00 100.00", value.getText() + " " + profit.getText());

        writePrices("BTCUSDT=45\n");
        waitForPoll();
        awaitPrice(price, "45.000000");
        // At 45 the same inputs give −10%, 900 and −100.
        assertEquals("-10.00 900.00 -100.00", change.getText() + " " + value.getText() + " " + profit.getText());
        for (TextView result : new TextView[] {profit, change, value}) {assertEquals(Color.RED, result.getCurrentTextColor());}
    }
}
