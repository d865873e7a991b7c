/*
 * Immutable pair of a host name and port number for one server, set once in the constructor.
 */
package com.cyverel.sdk.model;

/**
 * 服务器地址与端口
 */
public class Server {
    private String host;
    private int port;

    public Server(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
