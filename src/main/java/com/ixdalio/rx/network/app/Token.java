package com.ixdalio.rx.network.app;

import java.io.Serializable;

/**
 * The token the server hands out at sync_config. savetime is set (ms) when it is stored;
 * expires is its life in seconds.
 */
public class Token implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private long savetime;
    private long expires;

    public String getId() { return id; }
    public long getSavetime() { return savetime; }
    public void setSavetime(long savetime) { this.savetime = savetime; }
    public long getExpires() { return expires; }
}
