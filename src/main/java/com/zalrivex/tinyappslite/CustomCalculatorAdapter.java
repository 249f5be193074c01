/*
 * Supplies the two keypad pages of the calculator to a ViewPager and turns key presses into edits
 * of a shared output TextView. instantiateItem inflates the page for a position, stores each of
 * its buttons in a field and gives all of them the single clicklistener, which finds the pressed
 * key by comparing the view against those fields. Digits, function names and constants are
 * appended directly, operators pass through handleOperator, which uses lastCharIsOperator so an
 * operator key replaces a trailing operator instead of doubling it, and the evaluate key calls
 * rechne, which evaluates the text with the arity Symbols parser and shows the result or an error
 * text.
 */
package com.zalrivex.tinyappslite;

import android.content.Context;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

public class CustomCalculatorAdapter extends PagerAdapter {   

    /**
     * Button references kept so the shared listener can tell by identity which key was pressed;
     * each is assigned when the page holding it is instantiated and is null until then, which
     * simply never matches a clicked view.
     */
    Button eins,zwei,drei,vier,fuenf,sechs,sieben,acht,neun,zero,
    punkt,gleich,plus,minus,mal,geteilt;
    Button sin,cos,tan,pi,ln,log,fak,sqrt,klammerL,klammerR,hoch,e;
    /**
     * Shared display set by Calculator; it holds the whole calculator state, either the expression
     * being typed or the last result.
     */
    TextView output;
    /**
     * Used only to get the vibrator service on each key press.
     */
    Context context;
    
    /**
     * Must match the two cases of the switch in instantiateItem, where position 0 is the basic
     * keypad and 1 the advanced one.
     */
    @Override
    public int getCount() {
        return 2; //two pages to slide
    }
    
    /**
     * instantiateItem returns the page view itself as its key object, so identity is the match.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
      
    /**
     * Removes the page's view from the pager when the pager drops that position.
     */
    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) arg2);
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
        LayoutInflater inflater = (LayoutInflater) arg0.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int res = 0; //resource of view
        View view = null;
        
        switch (arg1) {
            // Basic keypad: digits, point, evaluate and the four arithmetic operators, each wired
            // to the one shared listener.
            case 0:  res = R.layout.calculator_basic; 
                     view = inflater.inflate(res, null); 
                     eins = (Button) view.findViewById(R.id.button_eins);
                     eins.setOnClickListener(clicklistener);
                     zwei = (Button) view.findViewById(R.id.button_zwei);
                     zwei.setOnClickListener(clicklistener);
                     drei = (Button) view.findViewById(R.id.button_drei);
                     drei.setOnClickListener(clicklistener);
                     vier = (Button) view.findViewById(R.id.button_vier);
                     vier.setOnClickListener(clicklistener);
                     fuenf = (Button) view.findViewById(R.id.button_fuenf);
                     fuenf.setOnClickListener(clicklistener);
                     sechs = (Button) view.findViewById(R.id.button_sechs);
                     sechs.setOnClickListener(clicklistener);
                     sieben = (Button) view.findViewById(R.id.button_sieben);
                     sieben.setOnClickListener(clicklistener);
                     acht = (Button) view.findViewById(R.id.button_acht);
                     acht.setOnClickListener(clicklistener);
                     neun = (Button) view.findViewById(R.id.button_neun);
                     neun.setOnClickListener(clicklistener);
                     zero = (Button) view.findViewById(R.id.button_null);
                     zero.setOnClickListener(clicklistener);
                     punkt = (Button) view.findViewById(R.id.button_punkt);
                     punkt.setOnClickListener(clicklistener);
                     gleich = (Button) view.findViewById(R.id.button_evaluate);
                     gleich.setOnClickListener(clicklistener);                     
                     geteilt = (Button) view.findViewById(R.id.button_dividiere);
                     geteilt.setOnClickListener(clicklistener);
                     mal = (Button) view.findViewById(R.id.button_mal);
                     mal.setOnClickListener(clicklistener);
                     minus = (Button) view.findViewById(R.id.button_minus);
                     minus.setOnClickListener(clicklistener);
                     plus = (Button) view.findViewById(R.id.button_add);
                     plus.setOnClickListener(clicklistener);
                     break;
            // Advanced keypad: functions, constants, parentheses, factorial and power, wired the
            // same way.
            case 1:  res = R.layout.calculator_advanced; //advanced view
                     view = inflater.inflate(res, null); //inflates the layout
                     sin = (Button) view.findViewById(R.id.button_sin);
                     sin.setOnClickListener(clicklistener);
                     cos = (Button) view.findViewById(R.id.button_cos);
                     cos.setOnClickListener(clicklistener);
                     tan = (Button) view.findViewById(R.id.button_tan);
                     tan.setOnClickListener(clicklistener);
                     pi = (Button) view.findViewById(R.id.button_pi);
                     pi.setOnClickListener(clicklistener);
                     ln = (Button) view.findViewById(R.id.button_ln);
                     ln.setOnClickListener(clicklistener);
                     log = (Button) view.findViewById(R.id.button_log);
                     log.setOnClickListener(clicklistener);
                     fak = (Button) view.findViewById(R.id.button_fak);
                     fak.setOnClickListener(clicklistener);
                     sqrt = (Button) view.findViewById(R.id.button_sqrt);
                     sqrt.setOnClickListener(clicklistener);
                     klammerL = (Button) view.findViewById(R.id.button_klammerL);
                     klammerL.setOnClickListener(clicklistener);
                     klammerR = (Button) view.findViewById(R.id.button_klammerR);
                     klammerR.setOnClickListener(clicklistener);
                     hoch = (Button) view.findViewById(R.id.button_hoch);
                     hoch.setOnClickListener(clicklistener);
                     e = (Button) view.findViewById(R.id.button_e);
                     e.setOnClickListener(clicklistener);
                     break;
        }
        ((ViewPager) arg0).addView(view,0);
        return view;
    }
    
    /**
     * No adapter state is saved, so nothing extra is restored along with the pager.
     */
    @Override 
    public Parcelable saveState() {
        return null;
    }
    
    View.OnClickListener clicklistener = new View.OnClickListener() {

        public void onClick(View v) {
             // Every press vibrates for 30 milliseconds before the text is changed, whichever
             // button it was.
             Vibrator v1 = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
             v1.vibrate(30);                  
             
             // Digits are appended as they are, with no operator check, e.g. "12" then this key
             // gives "121".
             if (v == eins) {
                 String currentstring = output.getText().toString();
                 currentstring = currentstring + "1";
                 output.setText(currentstring);
            }
             
            if (v == zwei) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "2";
                output.setText(currentstring);
            }
            
            if (v == drei) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "3";
                output.setText(currentstring);
            }
            
            if (v == vier) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "4";
                output.setText(currentstring);
            }
            
            if (v == fuenf) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "5";
                output.setText(currentstring);
            }
            
            if (v == sechs) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "6";
                output.setText(currentstring);
            }
            
            if (v == sieben) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "7";
                output.setText(currentstring);
            }
            
            if (v == acht) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "8";
                output.setText(currentstring);
            }
            
            if (v == neun) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "9";
                output.setText(currentstring);
            }
            
            if (v == zero) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "0";
                output.setText(currentstring);
            }
            
            // The point shares the operator path, so lastCharIsOperator treats a trailing point
            // like an operator when the next key arrives.
            if (v == punkt) {
                handleOperator(".");
            }
                        
            // Replaces the whole display with the result or the error text.
            if (v == gleich) {
                rechne();
            }
            
            if (v == plus) {
                handleOperator("+");
            }
     
            if (v == minus) {
                handleOperator("-");
            }
            
            if (v == mal) {
                handleOperator("*");
            }
            
            if (v == geteilt) {
                handleOperator("/");
            }
            
            // Function keys append the name with an opening parenthesis only; the closing one
            // comes from the right-parenthesis key, e.g. "sin(" then "3" then ")" gives "sin(3)".
            if (v == sin) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "sin(";
                output.setText(currentstring);
            }
            
            if (v == cos) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "cos(";
                output.setText(currentstring);
            }
            
            if (v == tan) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "tan(";
                output.setText(currentstring);
            }
            
            // Appends the Unicode pi symbol, not a number, so the evaluator receives the symbol as
            // typed.
            if (v == pi) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "\u03C0";
                output.setText(currentstring);
            }
            
            if (v == ln) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "ln(";
                output.setText(currentstring);
            }
            
            if (v == log) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "log(";
                output.setText(currentstring);
            }
            
            // Factorial is appended directly and is not an operator for lastCharIsOperator, so
            // "5!" then "+" gives "5!+".
            if (v == fak) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "!";
                output.setText(currentstring);
            }
            
            // Appends the Unicode square root sign as typed.
            if (v == sqrt) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "\u221A";
                output.setText(currentstring);
            }
            
            if (v == klammerL) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "(";
                output.setText(currentstring);
            }
            
            if (v == klammerR) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + ")";
                output.setText(currentstring);
            }
            
            // Appends the letter e as typed.
            if (v == e) {
                String currentstring = output.getText().toString();
                currentstring = currentstring + "e";
                output.setText(currentstring);
            }

            // Power goes through handleOperator, so "2^" then "+" gives "2+".
            if (v == hoch) {
                handleOperator("^");
            }                        
            
        }
    };
    
    //handle input of operators
    public void handleOperator(String operator) {
        // A new operator replaces a trailing one, e.g. "3+" then "*" gives "3*". A point is
        // appended instead, e.g. "3+" then "." gives "3+.", unless a point already ends the
        // input. On empty input the operator is just appended, e.g. "*".
        if(lastCharIsOperator()) { //if last character is already an operator, replace it
            if(operator == "." && !output.getText().toString().endsWith(".")) { 
                output.setText(output.getText().toString() + operator); //a decimal point is appended instead
            } else {    
                // A trailing point also counts as an operator, so it is replaced too: "3." then
                // "*" gives "3*", and "3." then "." gives "3." again. Any operator replaces any
                // other, so "3*" then "-" gives "3-".
                output.setText(output.getText().toString().substring(0, output.getText().length()-1) + operator);
            }                    
        } else {
            // The plain case, e.g. "12" then "+" gives "12+".
            output.setText(output.getText().toString() + operator);
        }        
    }
    
    //calculate the result of the expression entered
    public void rechne() {
        // A fresh Symbols instance is built for every evaluation, so nothing carries over between
        // presses.
        Symbols symbols=new Symbols(); 
        
        String ergebnis;
        try {
            // The result is formatted by Java's default double-to-string conversion, e.g. "1+2"
            // gives "3.0"; later keys append to that text, so "+" next gives "3.0+".
            double resultdouble = symbols.eval(output.getText().toString());
            ergebnis = "" + resultdouble;
        } catch (SyntaxException e) {
            ergebnis = "syntax error";
            e.printStackTrace();
        }
        output.setText(ergebnis);        
    }
    
    //check if the last character in the input field is an operator
    public boolean lastCharIsOperator() {
        // Stays false for empty input, so handleOperator then just appends.
        boolean value = false;
        String stringToTest = output.getText().toString();
        
        if(stringToTest.length() > 0) {
            char lastChar = stringToTest.charAt(stringToTest.length()-1);
            int po = 0;
            // po becomes 1 if the last character is any of + - / * ^ or a point and stays 0
            // otherwise, e.g. "7^" gives 1 and so true, while "7)" or "5!" gives 0 and so false.
            po = po | ((lastChar=='+') ? 1 : 0) 
                 | ((lastChar=='-') ? 1 : 0) 
                 | ((lastChar=='/') ? 1 : 0) 
                 | ((lastChar=='*') ? 1 : 0);  
                 po = po | ((lastChar=='^') ? 1 : 0);
                 po = po | ((lastChar=='.') ? 1 : 0);
                   
            if (po != 0) {
                value = true;
            }            
        }
        return value;        
    }
    
}
