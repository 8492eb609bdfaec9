/*
 * Runs each job that the creator builds against a local HTTP server and checks the result codes,
 * what reached the server and what the job scheduled again. The server picks its answer from the
 * path or the body, so a test chooses success, failure or a delayed retry just by the URL or the
 * report text it uses. Jobs run synchronously through run(), which passes scheduled::add to
 * collect every JobInfo a job hands back. The temp directory serves as both report store and crash
 * log store, and sent records what the crash sender was given.
 */
package app.jobs;

import static org.junit.Assert.*;

import actions.DefaultActionHandler;
import android.os.Bundle;
import com.sun.net.httpserver.HttpServer;
import com.vungle.warren.*;
import com.vungle.warren.model.o_2;
import com.vungle.warren.persistence.a_2;
import com.vungle.warren.tasks.UnknownTagException;
import crash.CrashLogManager;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import util.ReportStore;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private HttpServer server;
    private String url;
    private final List<String> bodies = new ArrayList<>();
    private final List<File> sent = new ArrayList<>();
    private final List<JobInfo> scheduled = new ArrayList<>();
    private File dir;
    private a_2 repository;
    private d adManager;
    private CrashLogManager crash;
    private AppJobCreator creator;

    @Before
    public void setUp() throws Exception {
        // the report/action server: /ok and /post answer 200, a body "bad" 500, "later" 503 + Retry-After
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on the server's own threads, so bodies is locked. Each answer carries
        // no body (-1), and the exchange is closed every time.
        server.createContext("/", x -> {
            String body = new String(x.getRequestBody().readAllBytes());
            synchronized (bodies) { bodies.add(body); }
            // The /bad path answers 500 whatever the body, which is how the action tests make one
            // URL fail.
            int code = x.getRequestURI().getPath().equals("/bad") || body.equals("bad") ? 500 : 200;
            if (body.equals("later")) {
                x.getResponseHeaders().add("Retry-After", "7");
                code = 503;
            }
            x.sendResponseHeaders(code, -1);
            x.close();
        });
        server.start();
        // Port 0 at creation picks a free port, so the real one is read back after start.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        dir = Files.createTempDirectory("jobs").toFile();
        repository = new a_2();
        adManager = new d();
        // The sender only records the files it gets, so sent shows which files were sent and in
        // what order.
        crash = new CrashLogManager(new ReportStore(dir), files -> sent.addAll(Arrays.asList(files)));
        // Reports go to /report and actions to /post on the same server, and the creator and the
        // crash manager share the temp directory.
        creator = new AppJobCreator(repository, new ReportStore(dir), new VungleApiClient(url + "report"),
                new DefaultActionHandler(url + "post"), adManager, crash);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private int run(String tag, Bundle bundle) throws UnknownTagException {
        // The int returned is the job's result code; the callback collects each JobInfo the job
        // hands back.
        return creator.create(tag).runJob(bundle, scheduled::add);
    }

    @Test
    public void creatorMapsTagsAndRejectsUnknown() throws Exception {
        // a1 and j1 map to the same jobs as the plain a and j that the later tests run.
        String[] tags = {"p5.i", "p5.d", "p5.k", "p5.c", "a1", "j1", "p5.b"};
        Class<?>[] jobs = {ReconfigureJob.class, AdCleanupJob.class, SendReportsJob.class,
                ReportStoreJob.class, ActionJob.class, CrashReportJob.class, ApiJob.class};
        for (int i = 0; i < tags.length; i++) {
            assertEquals(jobs[i], creator.create(tags[i]).getClass());
        }
        // Null, the empty tag and the unknown p5.x all throw UnknownTagException; fail(tag) is
        // reached only if one does not.
        for (String tag : new String[] {null, "", "p5.x"}) {
            try {
                creator.create(tag);
                fail(tag);
            } catch (UnknownTagException expected) {
            }
        }
    }

    @Test
    public void actionJobPostsLoadsKeepsAndCancels() throws Exception {
        // With a first argument of 0 and a JSON body, the info has tag a and a retry limit of 5,
        // and the body is posted unchanged with a result of 0.
        JobInfo info = ActionJob.buildInfo(0, "{\"event\":1}", null, 1);
        assertEquals("a", info.tag);
        assertEquals(5, info.retryLimit);
        assertEquals(0, run(info.tag, info.extras));
        assertEquals("{\"event\":1}", bodies.get(0));

        String bad = url + "bad";
        info = ActionJob.buildInfo(1, null, new String[] {url + "ok", bad}, 1);
        // One URL succeeds and /bad fails, so the job returns 2 and leaves only the failed URL in
        // extra_urls.
        assertEquals(2, run("a", info.extras));
        assertArrayEquals(new String[] {bad}, info.extras.getStringArray("extra_urls"));

        Bundle assets = ActionJob.buildInfo(2, null, null, 1).extras;
        // A first argument of 2 with no URLs of its own still picks up the URL that failed before
        // and returns 2.
        assertEquals(2, run("a", assets));
        assertArrayEquals(new String[] {bad}, assets.getStringArray("extra_urls"));

        // A first argument of 3 with the failed URL returns 0, and a run with argument 2
        // afterwards returns 0 instead of 2.
        assertEquals(0, run("a", ActionJob.buildInfo(3, null, new String[] {bad}, 1).extras));
        assertEquals(0, run("a", ActionJob.buildInfo(2, null, null, 1).extras));
    }

    @Test
    public void crashReportJobSendsOldestBatchAndAlwaysCompletes() throws Exception {
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "c" + i + "_crash");
            f.createNewFile();
            // The ages come out as c0 at 3,000,000, c1 at 2,000,000 and c2 at 1,000,000 ms, so c2
            // is the oldest and c0 the newest.
            f.setLastModified(1_000_000L * (3 - i));
        }
        // This name lacks the _crash ending, and it never appears among the sent files.
        new File(dir, "other.log").createNewFile();
        crash.crashBatchMax.set(2);
        assertEquals(0, run("j", new Bundle()));
        // A batch max of 2 sends the two oldest files, oldest first, and leaves c0 unsent.
        assertEquals(Arrays.asList(new File(dir, "c2_crash"), new File(dir, "c1_crash")), sent);
        crash.crashReportEnabled.set(false);
        // When disabled, the job returns 0 and sends nothing more, yet the run still counts as
        // completed.
        assertEquals(0, run("j", new Bundle()));
        assertEquals(2, sent.size());
        assertEquals(2, crash.completedRuns.get());
    }

    @Test
    public void sendReportsJobBranches() throws Exception {
        o_2 ok = new o_2("ok"), bad = new o_2("bad"), later = new o_2("later");
        repository.w(ok);
        repository.w(bad);
        // ok is accepted and bad gets a 500; the test then expects bad's a field to be 3.
        assertEquals(0, run("p5.k", SendReportsJob.buildInfo(false).extras));
        assertEquals(3, bad.a);
        // the sent entry is gone, the failed one is kept but no longer picked when not sendAll
        repository.w(later);
        // later gets a 503 with Retry-After 7, so the job returns 1 and schedules p5.k again after
        // 7 s, which is 7000 ms; bad is not posted again.
        assertEquals(1, run("p5.k", SendReportsJob.buildInfo(false).extras));
        assertEquals(Arrays.asList("ok", "bad", "later"), bodies);
        assertEquals("p5.k", scheduled.get(0).tag);
        assertEquals(7000L, scheduled.get(0).startDelay);

        server.stop(0);
        later.a = 0;
        bad.a = 0;
        // With the server stopped, every post fails; once their a fields are reset to 0, sendAll
        // takes both kept entries, returns 2 and leaves both at 3.
        assertEquals(2, run("p5.k", SendReportsJob.buildInfo(true).extras));
        assertEquals(3, later.a);
        assertEquals(3, bad.a);
    }

    @Test
    public void adCleanupJobHandsBackPendingOnceForStoredId() throws Exception {
        k_2 request = new k_2("placement");
        // The entry is stored with 500 as its second argument.
        adManager.b.put(request, new d.f_2(request, 500L));
        g1_2.e.a().add("placement");
        Bundle bundle = new Bundle();
        bundle.putSerializable("request", request);
        assertEquals(0, run("p5.d", bundle));
        assertEquals(0, run("p5.d", bundle));
        // Two runs with the same request queue a single entry, and its delay is 0 rather than the
        // 500 stored.
        assertEquals(1, adManager.queued.size());
        assertEquals(0L, adManager.queued.get(0).delay);
        bundle.putSerializable("request", new k_2("other"));
        // A request with nothing stored for it returns 1.
        assertEquals(1, run("p5.d", bundle));
    }

    @Test
    public void reconfigureJobNeedsAppId() throws Exception {
        int before = Vungle.reconfigurations;
        // Without an appId, the job returns 1 and the reconfiguration count stays the same.
        assertEquals(1, run("p5.i", new Bundle()));
        assertEquals(before, Vungle.reconfigurations);
        Bundle bundle = new Bundle();
        bundle.putString("appId", "app");
        // With an appId, it returns 0 and the count rises by exactly one; the count is static, so
        // it is compared with the value read before.
        assertEquals(0, run("p5.i", bundle));
        assertEquals(before + 1, Vungle.reconfigurations);
    }
}
