package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackgroundTask4_test {

    static final class Task extends BackgroundTask4<Integer, Integer, Integer> {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        final ArrayList<String> events = new ArrayList<>();
        Thread worker;

        @Override
        public void onPreExecute() {
            events.add("pre");
        }

        @Override
        public Integer doInBackground(Integer... params) {
            worker = Thread.currentThread();
            started.countDown();
            publishProgress(params[0]);
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            done.countDown();
            return params[0] * 2;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            events.add("progress " + values[0] + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        }

        @Override
        public void onPostExecute(Integer result) {
            events.add("post " + result + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        }
    }

    private static void runMainLooperUntil(Task task, String event) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!task.events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void execute_runsInBackgroundThenPostsOnMainLooper() throws Exception {
        Task task = new Task();
        assertSame(task, task.execute(21));
        assertEquals(TaskStatus.RUNNING, task.getStatus());
        task.release.countDown();
        runMainLooperUntil(task, "post 42 on main");
        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
        assertEquals("[pre, progress 21 on main, post 42 on main]", task.events.toString());
        assertEquals(TaskStatus.FINISHED, task.getStatus());
    }

    @Test
    public void cancel_skipsOnPostExecute() throws Exception {
        Task task = new Task();
        task.executeUI(1);
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        task.cancel(false);
        task.release.countDown();
        assertTrue(task.done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 20 && task.getStatus() != TaskStatus.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(task.isCancelled());
        assertEquals(TaskStatus.FINISHED, task.getStatus());
        assertFalse(task.events.toString(), task.events.contains("post 2 on main"));
    }
}
