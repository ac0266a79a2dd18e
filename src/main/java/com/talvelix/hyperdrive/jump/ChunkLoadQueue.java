package com.talvelix.hyperdrive.jump;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;

/**
 * Keeps a bounded set of keys loaded through a backend, starting a limited number of loads at a time
 * and checking readiness within a per-tick time budget.
 */
final class ChunkLoadQueue<K> {

    /**
     * Each key is in at most one of held, loading and pending. retain and release bracket held
     * keys; startLoading and stopLoading bracket loading ones.
     */
    interface Backend<K> {
        /** Whether the key's content is available now. */
        boolean readable(K key);

        void startLoading(K key);

        void stopLoading(K key);

        void retain(K key);

        void release(K key);
    }

    private final Backend<K> backend;
    private final int limit;
    private final int concurrency;
    private final LongSupplier clock;
    private final Set<K> required = new LinkedHashSet<>();
    private final Set<K> pending = new LinkedHashSet<>();
    private final Map<K, Long> loading = new LinkedHashMap<>();
    private final Set<K> held = new LinkedHashSet<>();
    /** Last time each key was offered, under {@link #replace}. When keys ahead are offered, keys that
     *  were held or loading and offered within {@link #RETAIN_NANOS} are kept while there is room. */
    private final Map<K, Long> lastWanted = new LinkedHashMap<>();

    /** How long a recently offered key may be kept after it stops being offered. */
    private static final long RETAIN_NANOS = 2_000_000_000L;

    /**
     * This estimate stays at 2 seconds until the first load completes.
     */
    private double loadSeconds = 2.0;

    private long completedLoads;

    ChunkLoadQueue(Backend<K> backend, int limit, int concurrency) {
        this(backend, limit, concurrency, System::nanoTime);
    }

    ChunkLoadQueue(Backend<K> backend, int limit, int concurrency, LongSupplier clock) {
        if (limit < 1 || concurrency < 1) throw new IllegalArgumentException("Invalid chunk limits");
        this.backend = backend;
        this.limit = limit;
        this.concurrency = concurrency;
        this.clock = clock;
    }

    boolean replace(Set<K> wanted) {
        return replace(wanted, Set.of());
    }

    /**
     * @param retained keys ahead of the wanted set, admitted after {@code wanted} while the total
     *                 stays within the limit
     * @return {@code false} when {@code wanted} alone exceeds the limit
     */
    boolean replace(Set<K> wanted, Set<K> retained) {
        // The request is refused before anything changes, so the previous set stays loaded.
        if (wanted.size() > limit) return false;
        long now = clock.getAsLong();
        Set<K> desired = new LinkedHashSet<>(wanted);
        // Retained keys fill only the room that wanted leaves, in their iteration order.
        for (K key : retained) {
            if (desired.size() >= limit) break;
            desired.add(key);
        }
        for (K key : desired) lastWanted.put(key, now);
        // Recently offered keys are kept only when a retained set is given, and only if they are
        // already held or loading. Nothing new is started for them.
        if (!retained.isEmpty())
            for (Map.Entry<K, Long> seen : lastWanted.entrySet()) {
                if (desired.size() >= limit) break;
                K key = seen.getKey();
                if (now - seen.getValue() <= RETAIN_NANOS && (held.contains(key) || loading.containsKey(key)))
                    desired.add(key);
            }
        Iterator<K> heldIterator = held.iterator();
        while (heldIterator.hasNext()) {
            K key = heldIterator.next();
            // A held key that stops being readable is released too. Pending is rebuilt below, so
            // the key is queued again if it is still desired.
            if (!desired.contains(key) || !backend.readable(key)) {
                backend.release(key);
                heldIterator.remove();
            }
        }
        Iterator<K> loadingIterator = loading.keySet().iterator();
        while (loadingIterator.hasNext()) {
            K key = loadingIterator.next();
            if (!desired.contains(key)) {
                backend.stopLoading(key);
                loadingIterator.remove();
            }
        }
        // Keys that were left out lose their timestamp, so they cannot come back through the
        // recent-key rule.
        lastWanted.keySet().retainAll(desired);
        required.clear();
        required.addAll(wanted);
        pending.clear();
        for (K key : desired)
            if (!held.contains(key) && !loading.containsKey(key)) pending.add(key);
        return true;
    }

    void tick(long budgetNanos) {
        long deadline = clock.getAsLong() + budgetNanos;
        Iterator<Map.Entry<K, Long>> loadingIterator = loading.entrySet().iterator();
        while (loadingIterator.hasNext()) {
            Map.Entry<K, Long> entry = loadingIterator.next();
            K key = entry.getKey();
            if (backend.readable(key)) {
                backend.retain(key);
                held.add(key);
                // The key is retained before its load is stopped.
                backend.stopLoading(key);
                loadingIterator.remove();
                // The time is clamped at zero in case the clock reads earlier than the start.
                // Example: an estimate of 2.0 with a 1.0 s load gives 1.9, and a 3.0 s load sets
                // it to 3.0.
                double seconds = Math.max(0, (clock.getAsLong() - entry.getValue()) / 1_000_000_000.0);
                // A slower load raises the estimate at once; faster loads lower it gradually.
                loadSeconds = seconds > loadSeconds ? seconds : loadSeconds * 0.9 + seconds * 0.1;
                completedLoads++;
            }
            // The deadline is checked after each key, so a zero budget still processes one key.
            if (clock.getAsLong() >= deadline) return;
        }
        Iterator<K> pendingIterator = pending.iterator();
        while (pendingIterator.hasNext()) {
            K key = pendingIterator.next();
            if (backend.readable(key)) {
                backend.retain(key);
                held.add(key);
            } else {
                // Required keys may use the full concurrency; keys only offered ahead get a smaller share.
                int maximumLoading = required.contains(key)
                    ? concurrency
                    : Math.max(1, concurrency - Math.min(4, concurrency / 2));
                // Example: concurrency 10 allows 6 loads for keys offered ahead, 3 allows 2, and 1
                // allows 1. A key that finds no free slot stays pending for a later tick.
                if (loading.size() >= maximumLoading) {
                    if (clock.getAsLong() >= deadline) return;
                    continue;
                }
                backend.startLoading(key);
                loading.put(key, clock.getAsLong());
            }
            pendingIterator.remove();
            if (clock.getAsLong() >= deadline) return;
        }
    }

    boolean complete() {
        // An empty required set counts as complete.
        return required.stream().allMatch(key -> held.contains(key) && backend.readable(key));
    }

    int readyCount() { return readyCount(required); }

    /** How many of {@code keys} are held and readable. */
    int readyCount(Set<K> keys) {
        return (int) keys.stream().filter(key -> held.contains(key) && backend.readable(key)).count();
    }

    int size() { return required.size(); }

    /**
     * Unlike size(), this counts retained keys and keys not yet started.
     */
    int totalSize() { return held.size() + loading.size() + pending.size(); }

    int loadingCount() { return loading.size(); }

    int pendingCount() { return pending.size(); }

    double loadSeconds() { return loadSeconds; }

    long completedLoads() { return completedLoads; }

    /**
     * Every hold and load is given back. The queue can be filled again through replace afterwards.
     */
    void release() {
        pending.clear();
        required.clear();
        lastWanted.clear();
        held.forEach(backend::release);
        held.clear();
        loading.keySet().forEach(backend::stopLoading);
        loading.clear();
    }
}
