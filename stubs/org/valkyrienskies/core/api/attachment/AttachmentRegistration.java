// Stand-in for Valkyrien Skies' ship attachment registration (host): the attachment class, its save key and whether Jackson writes it.
package org.valkyrienskies.core.api.attachment;

public record AttachmentRegistration<T>(Class<T> type, String key, boolean jackson) {

    public static final class Builder<T> {
        private final Class<T> type;
        private String key;
        private boolean jackson;

        public Builder(Class<T> type) { this.type = type; }

        public Builder<T> key(String key) { this.key = key; return this; }
        public Builder<T> useJacksonSerializer() { this.jackson = true; return this; }
        public AttachmentRegistration<T> build() { return new AttachmentRegistration<>(type, key != null ? key : type.getName(), jackson); }
    }
}
