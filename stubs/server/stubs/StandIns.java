// Starts the stand-ins of stubs/ for a run or a test of the app, on the ports the app's settings
// name, and waits on the main looper for the app's answers.
package stubs;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;

import com.prilelin.android.app.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public final class StandIns {
    private static NewsApiServer news;
    private static SponsorServer sponsor;
    private static InsiderBackendServer insider;

    public static synchronized void start() throws Exception {
        if (news == null) {
            news = new NewsApiServer(StandInServer.portOf(RuntimeEnvironment.getApplication().getString(R.string.news_api_url)));
            sponsor = new SponsorServer(StandInServer.portOf(RuntimeEnvironment.getApplication().getString(R.string.sponsor_api_url)));
            insider = new InsiderBackendServer(StandInServer.portOf(RuntimeEnvironment.getApplication().getString(R.string.insider_custom_endpoint)));
        }
    }

    public static NewsApiServer news() throws Exception {
        start();
        return news;
    }

    public static SponsorServer sponsor() throws Exception {
        start();
        return sponsor;
    }

    /**
     * The Insider backend stand-in with nothing recorded yet, for a test that reads back what the
     * SDK sends; the SDK posts to its own endpoints and analytics starts anew.
     */
    public static InsiderBackendServer insider() throws Exception {
        start();
        insider.clear();
        com.pelteno.insider.Config.customEndpoint = "";
        ly.count.android.sdk.Countly.sharedInstance().halt();
        return insider;
    }

    /**
     * A test rule: the stand-ins run before each test, and answers still on their way when it ends
     * land in that test, not in the next one.
     */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                start();
            }

            @Override
            protected void after() {
                try {
                    settle();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
    }

    /** Gives an answer that has arrived time to reach the main looper, and runs what it posted. */
    public static void settle() throws InterruptedException {
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
