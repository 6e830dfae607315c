/*
 * Stand-in for the app's MQTT broker (ssl://mq.example:8883 in MqttEngine): moquette-broker running
 * in this process on 127.0.0.1, plain TCP on a free port, memory store. A client is let in when its
 * user name is a user id and its password that user's access key at the backend stand-in, as the
 * real broker checks the app's cookie. start() points the app's broker setting (system property
 * mqtt.broker.url) at it.
 */
package standin;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

public class BrokerStandIn {
    private static BrokerStandIn instance;

    public final Server server = new Server();
    public final int port;
    public final String url;

    private BrokerStandIn(int port) {
        this.port = port;
        this.url = "tcp://127.0.0.1:" + port;
    }

    /** The one broker of this process, started on first use (with the backend stand-in it asks). */
    public static synchronized BrokerStandIn start() throws IOException {
        if (instance == null) {
            final BackendStandIn backend = BackendStandIn.start();
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            BrokerStandIn broker = new BrokerStandIn(port);
            Properties properties = new Properties();
            properties.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
            properties.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(port));
            properties.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
            properties.setProperty(BrokerConstants.PERSISTENT_STORE_PROPERTY_NAME, "");
            properties.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
            IAuthenticator authenticator = (clientId, username, password) -> {
                if (username == null || password == null)
                    return false;
                synchronized (backend) {
                    return username.equals(backend.cookies.get(new String(password, StandardCharsets.UTF_8)));
                }
            };
            broker.server.startServer(new MemoryConfig(properties), Collections.emptyList(), null,
                    authenticator, new PermitAllAuthorizatorPolicy());
            instance = broker;
        }
        System.setProperty("mqtt.broker.url", instance.url);
        return instance;
    }
}
