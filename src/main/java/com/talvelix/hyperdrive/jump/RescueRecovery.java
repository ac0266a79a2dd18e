/*
 * Runs one attempt to return a record to the ship and, if that attempt fails, tries a fallback
 * destination, calling the clear action only once the record has been dealt with.
 */
package com.talvelix.hyperdrive.jump;

import java.util.function.Function;
import java.util.function.Predicate;

/** 船への復帰を試し、失敗したら代替先へ移す手順 */
final class RescueRecovery {

    /** 船への復帰の結果。 */
    enum Result {
        /** まだ途中。 */
        IN_PROGRESS,
        /** 完了。 */
        COMPLETE,
        /** 失敗。 */
        FAILED
    }

    private RescueRecovery() {}

    /**
     * IN_PROGRESS returns true without clearing so the caller retries later; COMPLETE clears and
     * returns true; FAILED goes to the fallback.
     */
    static <T> boolean restore(T record, Function<T, Result> tryShip, Predicate<T> fallback,
                               Runnable clear) {
        Result result = tryShip.apply(record);
        if (result == Result.IN_PROGRESS) {
            return true;
        }
        if (result == Result.COMPLETE) {
            clear.run();
            return true;
        }
        return fallback(record, fallback, clear);
    }

    static <T> boolean fallback(T record, Predicate<T> toFallback, Runnable clear) {
        // If the fallback fails, false is returned and clear is not run, so the record stays for
        // the caller.
        if (!toFallback.test(record)) return false;
        clear.run();
        return true;
    }
}
