/*
 * Follows the live price of a chosen symbol and shows the profit or loss of a position bought at
 * an entered price. A Handler runs a self-reposting runnable every 2 s that calls getPrice.
 * getPrice reads the ticker response on a single background thread and posts the parsed "price"
 * back to the Handler, which stores it in mEdit_3 and currentPrice. The amount, buy price and
 * commission watchers store their numbers, and every input change or price update calls Calculate,
 * which writes change percent, value and profit coloured by sign. onStart and onStop resume and
 * halt polling, and onDestroy shuts the background thread down.
 */
package com.evrerex.cryptoprofitcalculator.Page;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evrerex.cryptoprofitcalculator.MainActivity;
import com.evrerex.cryptoprofitcalculator.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Page4Fragment extends Fragment
{

    private TextView mText_1;
    private TextView mText_2;
    private TextView mText_3;

    private EditText mEdit_1;
    private EditText mEdit_2;
    private EditText mEdit_3;
    private EditText mEdit_4;

    private CheckBox mChekBox;

    /**
     * Shared by the watchers, the price callback and Calculate. All writes happen in view
     * callbacks or in runnables posted to the handler, never on the fetcher thread. currentPrice
     * stays 0 until the first price arrives.
     */
    private double amount;
    private double buyPrice;
    private double profit;
    private double value;
    private double changePercent;
    private double currentPrice;
    private double netAmount;
    /**
     * Commission as a percent of amount; 0 means none, and then Calculate takes the shorter
     * branch.
     */
    private double COMMISSION = 0;

    private Spinner mLiveSpinner;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * polls and price results run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set in onCreateView. Every handler below removes and reposts this same instance rather than
     * posting a new one.
     */
    private Runnable runnable;
    // Fetches run here one at a time, in the order asked, so answers reach the UI in that order.
    private final ExecutorService fetcher = Executors.newSingleThreadExecutor();
    private LinearLayout mCommissionLinear;
    /**
     * BASE_URL is built once, when the fragment is constructed. getPrice appends SYMBOL to it as
     * is, with no URL encoding.
     */
    private String SYMBOL = null , BASE_URL = MainActivity.getTickerUrl() + "?symbol=";


    @Override
    public void onStop()
    {
        super.onStop();
        // Drops the pending poll so that no requests go out while the page is stopped; polling
        // resumes only through onStart.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Starts the polling chain again when the page comes back; removing first keeps it single.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Fetches already queued still finish and may post results, but new ones are refused after
        // this.
        fetcher.shutdown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_page4, container, false);

        // Each run queues one fetch and schedules the next run 2 s later. The fetch is
        // asynchronous, so a slow reply does not delay the timer; slow replies instead queue up on
        // the fetcher and are handled in order.
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
                getPrice(); // fiyati her 2 saniyede bir yeniliyorum
                handler.postDelayed(this, 2000);
            }
        };
        // onStart runs after onCreateView, removes this first post and replaces it.
        handler.postDelayed(runnable, 2000);

        mText_1 = view.findViewById(R.id.mText_1);
        mText_2 = view.findViewById(R.id.mText_2);
        mText_3 = view.findViewById(R.id.mText_3);

        mEdit_1 = view.findViewById(R.id.mEdit_1);
        mEdit_2 = view.findViewById(R.id.mEdit_2);
        mEdit_3 = view.findViewById(R.id.mEdit_3);
        mEdit_4 = view.findViewById(R.id.mEdit_4);

        mLiveSpinner = view.findViewById(R.id.mLiveSpinner);

        ArrayList<String> symbolList = MainActivity.getSymbol(); // Sembol listesini MainActivity'den aliyorum

        Collections.sort(symbolList);// Alfabetik siraliyorum


        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, symbolList);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveSpinner.setAdapter(mAdapter);


        if (MainActivity.getSymbol().size() > 0)// liste bos degilse secili sembolun fiyatini hemen cekiyorum
        {
            // A Spinner with a non-empty adapter starts at position 0, so this is the
            // alphabetically first symbol.
            SYMBOL = mLiveSpinner.getSelectedItem().toString();
            getPrice();
        }


        mLiveSpinner.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A touch holds the periodic update back for 2 s. A touch that picks nothing new
                // fires no item callback, so the chain is posted again here.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 2000);
                // Returning false leaves the touch unconsumed, so the Spinner still opens its
                // dropdown.
                return false;
            }
        });


        mLiveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // A new pick fetches at once and moves the next periodic poll to 2 s later, so two
                // requests are not sent back to back.
                handler.removeCallbacks(runnable);
                SYMBOL = mLiveSpinner.getSelectedItem().toString();
                getPrice();
                handler.postDelayed(runnable, 2000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                try
                {
                    handler.removeCallbacks(runnable);
                    // getSelectedItem() can return null here, and the try keeps the resulting
                    // NullPointerException from escaping.
                    SYMBOL = mLiveSpinner.getSelectedItem().toString();
                    getPrice();
                    handler.postDelayed(runnable, 2000);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });


        mChekBox = view.findViewById(R.id.mChekBox);
        mCommissionLinear = view.findViewById(R.id.mCommissionLinear);

        mChekBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) { mCommissionLinear.setVisibility(View.VISIBLE);} // komisyon alanini gosteriyorum

                else
                {
                    mCommissionLinear.setVisibility(View.GONE);

                    // Clearing the field runs its watcher, which already zeroes COMMISSION and
                    // recalculates. The explicit reset and Calculate below cover a field that is
                    // already empty, where setText is skipped.
                    if (!mEdit_4.getText().toString().equals(""))
                    {
                        mEdit_4.setText("");
                    }
                    COMMISSION = 0;
                    Calculate();
                }
            }
        });



        mEdit_1.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same input rule as the other fields: empty text means 0, a lone dot becomes "0."
                // through two nested watcher calls, and any other text goes to Double.parseDouble.
                if (!mEdit_1.getText().toString().equals(""))
                {

                    if (mEdit_1.getText().toString().equals("."))
                    {
                        mEdit_1.setText("");
                        mEdit_1.append("0.");
                    }

                    else {amount = Double.parseDouble(s.toString());}
                }
                else {amount = 0;}
                Calculate();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });




        mEdit_2.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                if (!mEdit_2.getText().toString().equals("")) {


                    if (mEdit_2.getText().toString().equals(".")) {
                        mEdit_2.setText("");
                        mEdit_2.append("0.");
                    } else {
                        buyPrice = Double.parseDouble(s.toString());
                    }
                }
                else {buyPrice = 0;}
                Calculate();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });




        mEdit_4.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (!mEdit_4.getText().toString().equals("")) {
                    if (mEdit_4.getText().toString().equals(".")) {
                        mEdit_4.setText("");
                        mEdit_4.append("0.");
                    } else {
                        COMMISSION = Double.parseDouble(s.toString());
                    }
                }
                else {COMMISSION = 0;}
                Calculate();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });


        return view;
    }

    private void getPrice() // Binance fiyat cekme yeri burasi
    {
        // SYMBOL is read now, on the calling thread, so a later spinner change cannot alter this
        // request's address.
        final String address = BASE_URL + SYMBOL;
        // The blocking HTTP read runs on the fetcher's thread, never the UI thread; the answer is
        // then shown on the UI thread through the handler.
        fetcher.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final StringBuilder responsePrice = new StringBuilder();

                try
                {
                    URL url = new URL(address);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try
                    {
                        String line;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                        while ((line = reader.readLine()) != null) {responsePrice.append(line);}
                        reader.close();
                    }
                    finally {connection.disconnect();}
                }

                catch (Exception e) {System.out.println("BB ERROR " + e.toString());}

                // The post happens even after a failed read, so a network failure reaches the UI
                // thread only as an unparseable body.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // A failed read leaves an empty body, and a missing or non-numeric
                            // "price" is also rejected; each of these throws JSONException, which
                            // is caught below, so currentPrice and the texts keep their last
                            // values.
                            JSONObject jsonObject = new JSONObject(responsePrice.toString());
                            double price = jsonObject.getDouble("price");
                            if (!Double.isNaN(price))
                            {
                                // mEdit_3 has no text watcher, so writing the fetched price does not
                                // re-enter any input handling. currentPrice takes price directly, not
                                // the six-decimal text.
                                mEdit_3.setText(String.format("%.6f", price));
                                currentPrice = price;
                                Calculate();
                            }


                        } catch (JSONException e) {System.out.println("BB ERROR " + e.toString());}
                    }
                });
            }
        });
    }

    private void Calculate()
    {
        try
        {
            // Worked example: amount 1000, buyPrice 50, currentPrice 60 and COMMISSION 1 give
            // netAmount 990, changePercent 20, profit 198 and value 1188, and then profit 198 - 10
            // = 188. The commission therefore lowers the result both through netAmount and by the
            // direct subtraction. With no commission, the same inputs give profit 200 and value
            // 1200.
            if (COMMISSION != 0)
            {
                netAmount = amount - (amount * COMMISSION / 100);
                // A zero buyPrice does not throw on doubles: the result is Infinity, or NaN when
                // currentPrice is also 0. Before the first price arrives, currentPrice is 0, so
                // buyPrice 50 with amount 1000 reads as -100 percent, profit -1000 and value 0.
                changePercent = (currentPrice - buyPrice) / buyPrice * 100;// degisim orani
                profit = changePercent * netAmount / 100;//kar - zarar miktari
                value = profit + netAmount;// guncel piyasa karsiligindaki fiyat
                // Subtracting netAmount from value only gives back the profit computed two lines
                // above; the pair serves to derive value.
                profit = value - netAmount; // guncel karsiliktan alim miktari cikarildi
                profit -= (amount * COMMISSION / 100);// en sonunda komisyon miktari da cikarildi
            }

            else
            {
                changePercent = (currentPrice - buyPrice) / buyPrice * 100;// degisim orani
                profit = changePercent * amount / 100;//kar - zarar miktari
                value = profit + amount;// guncel piyasa karsiligindaki fiyat
                profit = value - amount; // guncel karsiliktan alim miktari cikarildi
            }

            // NaN fails the < 0 test, so both NaN and zero results are coloured green.
            if (profit < 0)// negatifte kirmizi /pozitifte yesil yapiyorum
            {
                mText_1.setTextColor(Color.parseColor("#FFFF0000"));
                mText_2.setTextColor(Color.parseColor("#FFFF0000"));
                mText_3.setTextColor(Color.parseColor("#FFFF0000"));
            }

            else
            {
                mText_1.setTextColor(Color.parseColor("#00FF0A"));
                mText_2.setTextColor(Color.parseColor("#00FF0A"));
                mText_3.setTextColor(Color.parseColor("#00FF0A"));
            }
            // The three texts change only together: if any of them is NaN, all keep their previous
            // values, even though the colours above have already changed.
            if ((!Double.isNaN(changePercent)) && (!Double.isNaN(value)) && (!Double.isNaN(profit)))
            {
                mText_2.setText(String.format("%.2f", changePercent));
                mText_3.setText(String.format("%.2f", value));
                mText_1.setText(String.format("%.2f", profit));
            }
        }
        catch (Exception fb) {System.out.println("FB " + fb.getMessage());}
    }

}
