package com.talvalia.appclonemultiaccount.model;

/**
 * One app of the shipped app list (assets/app_config.json).
 */
public class AppConfigInfo {
    /**
     * Filled by fastjson from the "apps" array, so the field names must match the JSON keys.
     */
    public String pkgName;
    /** "Private_Browser" or "Private_Album" for apps of the private tab, else empty. */
    public String appTag;
    /** 2 when the clone shows account avatars that are refreshed daily. */
    public int avatarState;
}
