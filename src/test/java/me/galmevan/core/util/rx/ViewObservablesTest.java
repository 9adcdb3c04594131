package me.galmevan.core.util.rx;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import io.reactivex.observers.TestObserver;
import me.galmevan.core.util.events.Emission;
import me.galmevan.core.util.rx.view.TouchEventObservable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewObservablesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clicksEmitTheMarkerUntilDisposed() {
        View view = new View(context);
        TestObserver<Object> clicks = new ViewClickObservable(view).test();

        view.performClick();
        view.performClick();
        clicks.dispose();
        view.performClick();

        clicks.assertValues(Emission.MARBLE, Emission.MARBLE);
    }

    @Test
    public void touchesPassingTheActionFilterAreEmittedAndConsumed() {
        View view = new View(context);
        TestObserver<MotionEvent> touches =
                new TouchEventObservable(view, action -> action == MotionEvent.ACTION_DOWN).test();

        long now = SystemClock.uptimeMillis();
        boolean downHandled = view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 2f, 0));
        boolean moveHandled = view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 3f, 4f, 0));

        assertEquals(true, downHandled);
        assertEquals(false, moveHandled);
        touches.assertValueCount(1);
        assertEquals(MotionEvent.ACTION_DOWN, touches.values().get(0).getAction());
    }
}
