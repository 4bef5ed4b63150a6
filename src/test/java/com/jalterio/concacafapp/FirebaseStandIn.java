package com.jalterio.concacafapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helper: starts the Firebase server stand-in (stubs/firebase) once for the whole run, and
 * idles the main looper until what a test waits for has arrived.
 */
public final class FirebaseStandIn {

    private static final int PORT = 5000;

    private FirebaseStandIn() {
    }

    public static synchronized void start() throws Exception {
        // Anything already listening on the port is reused, so the server is started at most once
        // per test JVM.
        if (listening())
            return;
        final Process server = new ProcessBuilder("bash", "stubs/firebase/start.sh")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/firebase-stand-in.log"))
                .start();
        // The server lives for the whole run and is destroyed only when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.destroy();
            }
        });
        // Polls for up to 300 × 100 ms = 30 s.
        for (int i = 0; i < 300 && !listening(); i++)
            Thread.sleep(100);
        if (!listening())
            throw new IllegalStateException("the Firebase stand-in did not start: see target/firebase-stand-in.log");
    }

    private static boolean listening() {
        // The socket only probes the port and is closed at once.
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the value as the server would change it, and idles until a listener of the test's own
     * there has seen it: the change reaches every other listener at or above that place in the
     * same step.
     */
    public static void write(Firebase ref, final Object value) throws Exception {
        final Object[] seen = {null};
        // The listener is added before the write, so the change cannot arrive unseen; an earlier
        // snapshot with the old value does not end the wait.
        ValueEventListener own = ref.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                seen[0] = snapshot.getValue();
            }

            public void onCancelled(FirebaseError error) {
            }
        });
        ref.setValue(value);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // value must not be null, since equals is called on it.
                return value.equals(seen[0]);
            }
        });
        ref.removeEventListener(own);
    }

    /** Idles the main looper until the condition holds, for 20 seconds at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time: each turn runs 50 ms of looper time and then sleeps 50 ms
        // of real time, so the client's own threads can deliver replies.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        // assertRow in CompareTest catches this to report the actual value instead.
        throw new AssertionError("timed out waiting for the stand-in's data");
    }
}
