package com.ixdalio.rx.network.ad;

/**
 * One ad. type: external_url, course, course_package, internal_url, category or topic;
 * businessData is the URL or id it leads to; location is where it shows (3, 4, 5, 8, 9, ...).
 */
public class AdModel {
    private String id;
    private String type;
    private String businessData;
    private String title;
    private int location;
    private String imageUrl;

    public String getId() { return id; }
    public String getType() { return type; }
    public String getBusinessData() { return businessData; }
    public String getTitle() { return title; }
    public int getLocation() { return location; }
    public String getImageUrl() { return imageUrl; }
}
