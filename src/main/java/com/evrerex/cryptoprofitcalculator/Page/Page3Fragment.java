/*
 * Computes two figures live from three number fields: profit as a percent of the first field's
 * number, and total as the second field's number raised by that same percent. Each field's watcher
 * parses its text into a shared double and then calls Calculate. Calculate rebuilds both results
 * from all three doubles and writes them with two decimals, colouring the profit red when negative
 * and green otherwise.
 */
package com.evrerex.cryptoprofitcalculator.Page;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrerex.cryptoprofitcalculator.R;

public class Page3Fragment extends Fragment
{

    private TextView mText_1;
    private TextView mText_2;
    private TextView mText_3;
    private EditText mEdit_1;
    private EditText mEdit_2;
    private EditText mEdit_3;

    /**
     * Kept between keystrokes, and each watcher updates only its own input, so Calculate always
     * combines the latest value of every field; an untouched field counts as 0.
     */
    private double quantity;
    private double investment;
    private double profit;
    private double total;
    private double percent;
    private double unusedValue;

    @androidx.annotation.Nullable
    @Override
    public View onCreateView (@androidx.annotation.NonNull LayoutInflater inflater,
                              @androidx.annotation.Nullable ViewGroup container,
                              @androidx.annotation.Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_page3, container, false);




        mText_1 = view.findViewById(R.id.mText_1);
        mText_2 = view.findViewById(R.id.mText_2);

        mEdit_1 = view.findViewById(R.id.mEdit_1);
        mEdit_2 = view.findViewById(R.id.mEdit_2);
        mEdit_3 = view.findViewById(R.id.mEdit_3);



        mEdit_1.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                // Empty text sets the value to 0 instead of parsing it, because Double.parseDouble
                // throws on an empty string.
                if (!mEdit_1.getText().toString().equals(""))
                {

                    // A lone dot is rewritten to "0.". setText("") and append each fire this
                    // watcher again, first with empty text (value 0) and then with "0.", which
                    // parses to 0.0. The outer call still runs Calculate afterwards.
                    if(mEdit_1.getText().toString().equals("."))
                    {
                        mEdit_1.setText("");
                        mEdit_1.append("0.");
                    }

                    else {quantity = Double.parseDouble(s.toString());}
                }
                else {quantity = 0;}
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

                if (!mEdit_2.getText().toString().equals(""))
                {

                    if(mEdit_2.getText().toString().equals("."))
                    {
                        mEdit_2.setText("");
                        mEdit_2.append("0.");
                    }

                    else {investment = Double.parseDouble(s.toString());}
                }
                else {investment = 0;}
                Calculate();
            }
            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });



        mEdit_3.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                if (!mEdit_3.getText().toString().equals(""))
                {

                    if(mEdit_3.getText().toString().equals("."))
                    {
                        mEdit_3.setText("");
                        mEdit_3.append("0.");
                    }

                    else {percent = Double.parseDouble(s.toString());}
                }
                else {percent = 0;}
                Calculate();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });





        return view;
    }




    private void Calculate()
    {
        try
        {
            // Worked example: quantity 200 and percent 10 give profit 20; investment 1000 and
            // percent 10 give total 1000 + 100 = 1100. A negative percent such as -5 on 200 gives
            // profit -10.
            profit = quantity * percent / 100;
            total = investment + (percent * investment / 100);

            // The colour is set before the NaN check, so it follows the sign even when the text
            // below is left unchanged; a zero profit counts as a gain.
            if (profit < 0) {mText_2.setTextColor(Color.parseColor("#FFFF0000"));}
            else {mText_2.setTextColor(Color.parseColor("#00FF0A"));}

            // Only NaN holds back the old texts. Every other value, infinite ones included, is
            // printed with two decimals in the default locale.
            if ((!Double.isNaN(percent)) && (!Double.isNaN(unusedValue)) && (!Double.isNaN(profit)))
            {
                mText_1.setText(String.format("%.2f", total));
                mText_2.setText(String.format("%.2f", profit));
            }
        }

        catch (Exception fb)
        {
            System.out.println("FB " + fb.getMessage());
        }
    }
}
