/*
 * Test helpers that act on Android views the way a user would, for Robolectric tests. Taps and
 * long presses go through one gate, reach, which drains the main looper, scrolls the control into
 * view and fails with an AssertionError unless the control is shown, has a size on screen, shows a
 * text or image and is enabled. Text lookups walk the view tree depth-first and skip anything
 * hidden. Every action drains the looper again afterwards, so work the click posted has run before
 * the test asserts.
 */
package me.galmevan.core.testing;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

/**
 * What a user can do on a screen. A control is tapped only when it is shown, laid out with a size,
 * reachable on the screen (scrolled to, as a user would scroll) and shows a text or an image, so a
 * test fails where a user couldn't reach the job behind it. Texts are read only where they show.
 */
public final class Ui {

    /**
     * All members are static, so the class is never instantiated.
     */
    private Ui() {
    }

    /** Taps a control after checking that a user can see and reach it. */
    public static void tap(View control) {
        reach(control).performClick();
        // Runs whatever the click posted to the main thread, so the new state is already in place
        // when the test checks it.
        ShadowLooper.idleMainLooper();
    }

    public static void tap(Activity screen, int id) {
        // A missing id fails with the screen's class name and the id's resource name rather than
        // with a NullPointerException later.
        View control = screen.findViewById(id);
        if (control == null) {
            throw new AssertionError(screen.getClass().getSimpleName() + " has no view " + name(screen, id));
        }
        tap(control);
    }

    public static void longPress(View control) {
        reach(control).performLongClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps what shows the text: the text itself or the row around it that takes the tap. */
    public static void tapText(View root, String text) {
        // clickableAround climbs from the matching text to the first ancestor with a click
        // listener, so a row that wraps a label gets the tap.
        tap(clickableAround(root, text));
    }

    public static void tapText(Activity screen, String text) {
        tapText(screen.getWindow().getDecorView(), text);
    }

    public static void longPressText(View root, String text) {
        // Drains pending work first so the tree being searched is current.
        ShadowLooper.idleMainLooper();
        View view = find(root, text);
        // Unlike tapText, this fails when no ancestor up to the view tree's root takes a long
        // press.
        while (view != null && !view.isLongClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing around \"" + text + "\" takes a long press");
        }
        longPress(view);
    }

    /** Whether a view under root shows the text where a user can see it. */
    public static boolean shows(View root, String text) {
        ShadowLooper.idleMainLooper();
        View view = find(root, text);
        // find already needs isShown; visible adds a non-zero size and a rectangle that lies on
        // the screen.
        return view != null && visible(view);
    }

    public static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    /** The shown text of a view, failing where the user can't see it. */
    public static String text(View view) {
        ShadowLooper.idleMainLooper();
        // A view that is not a TextView counts as showing no text, even if it holds visible
        // children with text.
        if (!(view instanceof TextView) || !visible(view)) {
            throw new AssertionError(describe(view) + " shows no text");
        }
        return ((TextView) view).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    /** A shown view under root whose text is this text, or null. */
    public static View find(View root, String text) {
        // contentEquals compares characters only, so styled text matches its plain string; isShown
        // also needs every ancestor to be visible.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        // A GONE or INVISIBLE group is skipped with all its children, and the first match in child
        // order wins.
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickableAround(View root, String text) {
        ShadowLooper.idleMainLooper();
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no shown view reads \"" + text + "\"");
        }
        // The climb ends at the top of the view tree, so with no click listener anywhere the top
        // view is returned and tapped.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View reach(View control) {
        // Layout must be up to date before the shown and size checks mean anything.
        ShadowLooper.idleMainLooper();
        if (!control.isShown()) {
            throw new AssertionError(describe(control) + " is not shown");
        }
        // A user scrolls to a control below the fold.
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        ShadowLooper.idleMainLooper();
        // Checked after scrolling, so a control merely below the fold passes while one clipped
        // away or sized 0x0 fails.
        if (!visible(control)) {
            throw new AssertionError(describe(control) + " has no size on the screen ("
                    + control.getWidth() + "x" + control.getHeight() + ")");
        }
        if (!labelled(control)) {
            throw new AssertionError(describe(control) + " shows no text and no image");
        }
        if (!control.isEnabled()) {
            throw new AssertionError(describe(control) + " is disabled");
        }
        return control;
    }

    private static boolean visible(View view) {
        // getGlobalVisibleRect returns false when the ancestors clip the view out entirely.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    /** Whether the view, or a shown view inside it, shows a text or an image. */
    private static boolean labelled(View view) {
        if (!visible(view)) {
            return false;
        }
        // Whitespace-only text does not count: " " trims to length 0.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            return true;
        }
        // A check box or radio button with no text still counts through its button drawable.
        if (view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null) {
            return true;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each child must itself be visible, so a hidden icon does not label its parent.
                if (labelled(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String describe(View view) {
        return view.getClass().getSimpleName() + " " + name(view.getContext(), view.getId());
    }

    private static String name(android.content.Context context, int id) {
        try {
            // Ids with no resource entry make getResourceEntryName throw, and then the number is
            // shown instead.
            return id == View.NO_ID ? "(no id)" : context.getResources().getResourceEntryName(id);
        } catch (RuntimeException unnamed) {
            return String.valueOf(id);
        }
    }
}
