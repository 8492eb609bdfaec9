/*
 * Runs each job runnable directly on the test thread and checks its effect. It looks at which
 * folders get a stale.tmp mark, what values the listeners are called with, and whether a weakly
 * held target still runs once it has been collected.
 */
package app.billing;

import static org.junit.Assert.*;

import com.google.android.play.core.assetpacks.*;
import com.vungle.warren.d2_2$a;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.*;
import listeners.UpdateListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobsRunnablesTest {
    @Test
    public void cleanupMarksPackVersionsThatAreNotCurrent() throws Exception {
        File root = Files.createTempDirectory("packs").toFile();
        new File(root, "current/3").mkdirs();
        new File(root, "old/1").mkdirs();
        new File(root, "old/2").mkdirs();
        new File(root, "note.txt").createNewFile();
        // With 3 as the current version, only old/2 is expected to get stale.tmp; old/1, current/3
        // and the plain file note.txt are left alone.
        new CleanupRunnable(new x_2(root, 3), 1).run();
        assertTrue(new File(root, "old/2/stale.tmp").exists());
        assertFalse(new File(root, "old/1/stale.tmp").exists());
        assertFalse(new File(root, "current/3/stale.tmp").exists());
    }

    @Test
    public void taskAndResultRunnablesDispatchUpdates() {
        List<String> got = new ArrayList<>();
        q1_2.Listener listener = (number, value, name) -> got.add(name + number + ":" + value);
        // The listener receives the item's name, number and value, so packA, 4 and 99 come out as
        // packA4:99.
        new TaskRunnable(new q1_2(listener), new p1("packA", 4, 99L), 2).run();
        new ResultDispatchRunnable(new x1_2(listener), new w1_2("packB", 5, 7L), 1).run();
        v_2 owner = new v_2();
        UpdateListener first = () -> got.add("first"), second = () -> got.add("second");
        owner.d.add(first);
        owner.d.add(second);
        // With a null second argument, both UpdateListeners registered on the owner run; the order
        // of first and second is not checked.
        new TaskRunnable(owner, null, 1).run();
        assertEquals("packA4:99", got.get(0));
        assertEquals("packB5:7", got.get(1));
        assertTrue(got.containsAll(Arrays.asList("first", "second")));
        assertEquals(4, got.size());
    }

    @Test
    public void listenerRunnableRunsLiveAndSkipsCollected() throws Exception {
        int[] runs = {0};
        d2_2$a live = new d2_2$a(() -> runs[0]++);
        new ListenerRunnable(live).run();
        assertEquals(1, runs[0]);
        ListenerRunnable collected = new ListenerRunnable(new d2_2$a(() -> runs[0]++));
        // System.gc is only a request, so the loop retries up to 50 times, 10 ms apart, until the
        // weak reference clears.
        for (int i = 0; i < 50 && ((WeakReference<?>) collected.target).get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        collected.run();
        assertEquals(1, runs[0]);
    }
}
