/*
 * Drives the calculator window with its own keys and menu, then checks the text in its output
 * view. The setup opens one window per test and the teardown closes all windows. The first test
 * covers key entry, clear, delete, copy and the advanced-page toggle. The second writes whole
 * expressions straight into the output and presses evaluate to pin down the evaluator's rules.
 */
package com.zalrivex.tinyappslite;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wei.mark.standout.ui.Window;

/** The calculator window, opened from the launcher's calculator icon, by its own keys. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
	Window window;
	TextView output;

	@Before
	public void openCalculator() throws Exception {
		// The window is fetched by ToolWindows.lastId right after open, so the id must be the one
		// this open just produced.
		window = ToolWindows.open(R.id.main_calculator, Calculator.class).getWindow(ToolWindows.lastId);
		output = (TextView) window.findViewById(R.id.calculator_output);
	}

	@After
	public void closeWindows() {
		ToolWindows.closeAll();
	}

	/**
	 * Clicks the views with the given ids in the order passed, as a user would tap the keys.
	 */
	void press(int... keys) {
		for (int key : keys) {
			window.findViewById(key).performClick();
		}
	}

	@Test
	public void keypadsEvaluateAndEdit() {
		// The sum is shown as a double, so 1+2 reads "3.0", not "3".
		press(R.id.button_eins, R.id.button_add, R.id.button_zwei, R.id.button_evaluate);
		assertEquals("3.0", output.getText().toString());
		press(R.id.button_clear);
		assertEquals("", output.getText().toString());
		// A second operator replaces the first: 2, × then + leaves "2+", not "2×+".
		press(R.id.button_zwei, R.id.button_mal, R.id.button_add);
		assertEquals("2+", output.getText().toString());
		press(R.id.button_delete);
		assertEquals("2", output.getText().toString());

		// Only a closing parenthesis is pressed, yet this gives 0.0 and not a syntax error, so the
		// sin key types its own opening parenthesis.
		press(R.id.button_clear, R.id.button_sin, R.id.button_null, R.id.button_klammerR, R.id.button_evaluate);
		assertEquals("0.0", output.getText().toString());
		press(R.id.button_clear, R.id.button_sqrt, R.id.button_neun, R.id.button_evaluate);
		assertEquals("3.0", output.getText().toString());
		press(R.id.button_clear, R.id.button_klammerL, R.id.button_evaluate);
		assertEquals("syntax error", output.getText().toString());
		// Delete after an error clears the whole message, not just its last letter.
		press(R.id.button_delete);
		assertEquals("", output.getText().toString());

		press(R.id.button_vier, R.id.button_zwei);
		// The copy entry in the more menu puts the output text, here "42", on the system
		// clipboard.
		ToolWindows.menu(window, R.id.calculator_more, R.id.calculator_copy);
		ClipboardManager clipboard = (ClipboardManager) window.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("42", clipboard.getText().toString());

		ViewPager pager = (ViewPager) window.findViewById(R.id.viewpager);
		// Each pick of the advanced entry flips the pager between page 0 and page 1.
		ToolWindows.menu(window, R.id.calculator_more, R.id.calculator_advanced);
		assertEquals(1, pager.getCurrentItem());
		ToolWindows.menu(window, R.id.calculator_more, R.id.calculator_advanced);
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * Sets the output text directly, bypassing the keys, and uses the typed expression as the
	 * assertion message, so a failure names the case that broke.
	 */
	void evaluates(String typed, String shown) {
		output.setText(typed);
		press(R.id.button_evaluate);
		assertEquals(typed, shown, output.getText().toString());
	}

	@Test
	public void evaluatorRules() {
		// precedence, powers from the right, a leading minus, parentheses
		evaluates("2+3*4", "14.0");
		// Powers group from the right: 3^2 = 9, then 2^9 = 512. Grouping from the left would give
		// 8^2 = 64.
		evaluates("2^3^2", "512.0");
		// The power binds tighter than the leading minus: -(2^2) = -4.0, not (-2)^2 = 4.0.
		evaluates("-2^2", "-4.0");
		evaluates("(2+3)*4", "20.0");
		evaluates("7/2", "3.5");
		// functions and constants as the advanced keys type them
		evaluates("ln(e)", "1.0");
		evaluates("log(1000)", "3.0");
		evaluates("cos(\u03C0)", "-1.0");
		// The root takes only the operand that follows it: √16 = 4, then 4 + 1 = 5.
		evaluates("\u221A16+1", "5.0");
		evaluates("3!+1", "7.0");
		// The factorial binds before the power: 3! = 6, then 2^6 = 64. Taken the other way it
		// would be 8! = 40320.
		evaluates("2^3!", "64.0");
		// operands side by side multiply; a √ after ^ is the power's operand
		evaluates("2\u03C0", "6.283185307179586");
		evaluates("2\u221A9", "6.0");
		evaluates("3sin(\u03C0/2)", "3.0");
		evaluates("(1+2)(2+3)", "15.0");
		// Here √4 = 2 becomes the exponent, giving 2^2 = 4, rather than 2^1 multiplied by √4.
		evaluates("2^\u221A4", "4.0");
		// a factorial past 170! is infinite at once
		evaluates("99999999999!", "Infinity");
		// malformed input
		evaluates("2+", "syntax error");
		evaluates("(2", "syntax error");
		evaluates("2)", "syntax error");
		evaluates("sin(", "syntax error");
		evaluates("5*(", "syntax error");
	}
}
