package jet.server.api;

/** What the server that hosts an engine tells it of itself; the server supplies it. */
public interface ServerInfo {
}
