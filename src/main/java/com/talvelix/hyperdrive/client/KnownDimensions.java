/*
 * Holds the dimension names received from the server as a sorted, unmodifiable snapshot; accept
 * replaces it wholesale and forget resets it to empty.
 */
package com.talvelix.hyperdrive.client;

import java.util.ArrayList;
import java.util.List;

/**
 * サーバーから同期された既知次元のクライアント側の一覧。
 */
public final class KnownDimensions {
    private KnownDimensions() {
    }

    private static List<String> known = List.of();

    /** 受信した一覧を辞書順に並べ替えて記録する。 */
    public static void accept(List<String> dimensions) {
        List<String> sorted = new ArrayList<>(dimensions);
        sorted.sort(String::compareTo);
        known = List.copyOf(sorted);
    }

    public static List<String> known() {
        return known;
    }

    /** 記録を破棄する。 */
    public static void forget() {
        known = List.of();
    }
}
