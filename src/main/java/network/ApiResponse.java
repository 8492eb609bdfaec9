/*
 * Wraps a status code and a header map in a nested Raw object; a null map becomes an empty one, so
 * readers of raw.headers never see null.
 */
package network;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** An HTTP answer: raw holds its status code and headers. */
public final class ApiResponse {
    public final Raw raw;

    public ApiResponse(int code, Map<String, List<String>> headers) {
        this.raw = new Raw(code, headers == null ? Collections.emptyMap() : headers);
    }

    public static final class Raw {
        public final int code;
        public final Map<String, List<String>> headers;

        /**
         * Package-private, so only ApiResponse builds one.
         */
        Raw(int code, Map<String, List<String>> headers) {
            this.code = code;
            this.headers = headers;
        }
    }
}
