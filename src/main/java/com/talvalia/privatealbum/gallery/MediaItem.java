/*
 * Holds the display data for one gallery entry: content uri, thumbnail uri, rotation in degrees, a
 * 0/1 video flag set by the loaders, and a duration string that is empty for non-videos.
 */
package com.talvalia.privatealbum.gallery;

public class MediaItem {

    private String uri;
    private String thumbUri;
    private int rotation;
    private int video;
    private String duration;

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public void setDuration(String duration){
        this.duration = duration;
    }

}
