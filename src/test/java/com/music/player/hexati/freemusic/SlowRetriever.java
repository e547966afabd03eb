package com.music.player.hexati.freemusic;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * MediaMetadataRetriever for the cover tests (@Config(shadows = SlowRetriever.class)): the held
 * path has an embedded picture and its read waits until finish; no other path has a picture.
 * Records the thread reading each path and the paths whose retriever was released.
 */
@Implements(MediaMetadataRetriever.class)
public class SlowRetriever extends ShadowMediaMetadataRetriever {
    static final Map<String, Thread> readers = new ConcurrentHashMap<>();
    static final Set<String> released = ConcurrentHashMap.newKeySet();
    static volatile CountDownLatch gate = new CountDownLatch(0);
    static volatile String held;
    private String path;

    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
        readers.put(path, Thread.currentThread());
        if (path.equals(held)) {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Implementation
    protected byte[] getEmbeddedPicture() throws java.io.IOException {
        return path.equals(held) ? Files.readAllBytes(Paths.get("src/main/res/drawable/ic_more.png")) : null;
    }

    @Implementation
    protected void release() {
        released.add(path);
    }

    /** Forgets earlier reads; the next read of path (none if null) waits until finish. */
    static void hold(String path) {
        readers.clear();
        released.clear();
        gate = new CountDownLatch(1);
        held = path;
    }

    /** Waits for the reads of paths and runs what they posted: the held one last. */
    static void finish(String... paths) throws InterruptedException {
        for (String p : paths) if (!p.equals(held)) join(p);
        shadowOf(Looper.getMainLooper()).idle();
        gate.countDown();
        for (String p : paths) if (p.equals(held)) join(p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void join(String path) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !readers.containsKey(path) && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        readers.get(path).join(5000);
    }
}
