package com.ixdalio.rx.network.message;

/**
 * Push payload {type, id}: the kind of thing to open and its id.
 */
public class NotificationModel {
    private String type;
    private String id;

    public String getType() { return type; }
    public String getId() { return id; }
}
