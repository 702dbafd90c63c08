// Stand-in for the payment SDK's HTTP request options: holds a timeout set through its builder.
package network.http.client.request.options;

public class RequestConfig {

    private final int timeout;

    private RequestConfig(int timeout) {
        this.timeout = timeout;
    }

    public static class RequestConfigBuilder {

        private int timeout;

        public RequestConfigBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(timeout);
        }
    }
}
