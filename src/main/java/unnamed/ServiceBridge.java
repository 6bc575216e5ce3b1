/*
 * Abstract hook reached through the static instance field, which stays null until something
 * assigns it. Implementations create connections and sockets for a config, address and proxy,
 * report protocol events, and turn an IOException plus a Copyable into the IOException to raise.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

public abstract class ServiceBridge {
    public static ServiceBridge instance = null;

    public abstract Connection createConnection(ConnectionConfig config, Address addr, ProxyConfig pxyCfg, ConnectionListener listener);

    public abstract void reportEvent(ProtocolHolder.ProtocolEventType type, String pid, String msg);

    public abstract Socket openSocket(ConnectionConfig config, Address addr, ProxyConfig pxyCfg);

    public abstract IOException wrapError(Copyable preConn, IOException e);
}
