/*
 * Tests the calculator screen by clicking its buttons from a typed string. It also tests the
 * launcher, which opens either the splash screen or the calculator depending on the server's
 * configuration. launch builds the launcher, waits until it finishes and returns the intent it
 * started. type maps each character to a button and returns the display text.
 */
package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.calnenia.calculater.Calculater;
import com.calnenia.calculater.SetupCalculaterKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 26: the calculator, and the calculator disguise the launcher opens when the server says so. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorJobsTest extends JobTest {

    /**
     * Each character's index in KEYS picks the button id at the same index in IDS; e.g. '+' is
     * index 10, which is btnAdd.
     */
    static final String KEYS = "0123456789+-*/.C=";
    static final int[] IDS = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnFive,
            R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine, R.id.btnAdd, R.id.btnSubtract, R.id.btnMultiply,
            R.id.btnDivide, R.id.btnDot, R.id.btnClear, R.id.btnEqual};

    @Test
    public void evaluatesWhatIsTyped() {
        Calculater calc = Robolectric.buildActivity(Calculater.class).setup().get();
        // "12+3*2=" shows 18, not 30, so multiplication binds before addition. "C" clears between
        // expressions, and division by zero shows Error.
        String[] typed = {"12+3*2=", "C7/2=", "C2-7/2=", "C5/0="};
        String[] shown = {"18", "3.5", "-1.5", "Error"};
        for (int i = 0; i < typed.length; i++) {
            assertEquals(shown[i], type(calc, typed[i]));
        }
        // With no unlock code configured, no result opens another screen.
        assertNull(shadowOf(calc).getNextStartedActivity());
    }

    @Test
    public void launcherOpensTheSplashOrTheCalculatorDisguise() throws Exception {
        assertEquals(SplashScreen01.class.getName(), launch().getComponent().getClassName());

        // Turns the disguise on, with 2580 as the unlock code.
        server.routes.get(Device.ROUTE).cfg.put("CalculatorModule", "Y").put("PasswordCalc", "2580");
        Intent next = launch();
        assertEquals(Calculater.class.getName(), next.getComponent().getClassName());
        Calculater calc = Robolectric.buildActivity(Calculater.class, next).setup().get();
        // An ordinary sum that passes through the code does not unlock the calculator.
        assertEquals("2581", type(calc, "2580+1="));
        assertNull(shadowOf(calc).getNextStartedActivity());
        // A result equal to the code opens the splash screen and closes the calculator.
        type(calc, "C2580=");
        assertEquals(SplashScreen01.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
        assertTrue(calc.isFinishing());

        Device.stop(); // online, but no answer: the disguise stays
        assertEquals(Calculater.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void backOnTheTabsCalculatorStays() {
        // When isMain is true, back is refused and the calculator stays open; otherwise back
        // finishes it.
        for (boolean isMain : new boolean[] {true, false}) {
            Calculater calc = Robolectric.buildActivity(Calculater.class,
                    new Intent().putExtra("isMain", isMain)).setup().get();
            calc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            calc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(!isMain, calc.isFinishing());
        }
        // The refusal message comes from the first pass, where isMain is true.
        assertEquals("No puede volver atr\u00e1s", message());
    }

    /** The launcher as a device opens it; returns the screen it starts. */
    static Intent launch() throws Exception {
        Activity setup = Robolectric.buildActivity(SetupCalculaterKey.class).setup().get();
        // Waits until the launcher has finished, so the intent it started is recorded before it is
        // read.
        Device.until(setup::isFinishing);
        return shadowOf(setup).getNextStartedActivity();
    }

    static String type(Calculater calc, String keys) {
        for (char c : keys.toCharArray()) {
            // A character not in KEYS gives index -1 and an array index exception.
            calc.findViewById(IDS[KEYS.indexOf(c)]).performClick();
        }
        return text(calc, R.id.txtScreen);
    }
}
