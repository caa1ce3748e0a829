package com.brilabex.sdk.api.model;

/**
 * Retrieved by getVersion
 * @see NaviApi
 */
public class NaviVersion
{

    private String mBuild;
    /**
     * Both fields stay null when built with the no-argument constructor.
     */
    private String mVersion;

    /**
     * Creates Version with specified build number and main
     * @param build build number
     * @param version Version
     */
    public NaviVersion(String build, String version)
    {
        mBuild = build;
        mVersion = version;
    }

    /**
     * Creates instance of Version.
     */
    public NaviVersion()
    {
    }


    /**
     * Gets array of version in order Build, Version.
     * @return array of string.
     */
    String[] toArray()
    {
        // Order is fixed as build then version, so callers index 0 for build and 1 for version;
        // either slot may be null.
        return new String[]{mBuild, mVersion};
    }

    /**
     * Get build number.
     * @return Build number.
     */
    public String getBuild()
    {
        return mBuild;
    }

    /**
     * Get version.
     * @return Version.
     */
    public String getVersion()
    {
        return mVersion;
    }

    @Override
    public String toString()
    {
        // Null fields print as "null", e.g. "ApplicationVersion [Build=null, Version=null]" for an
        // empty instance.
        return "ApplicationVersion [Build=" + mBuild + ", Version=" + mVersion + "]";
    }
}
