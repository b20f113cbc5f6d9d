package protos;

/** Stand-in for the ad server's reply to an app event; its presence means accepted. */
public final class ServerResponse {
}
