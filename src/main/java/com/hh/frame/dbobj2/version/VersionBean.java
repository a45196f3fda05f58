/*
 * Holds a database's major and minor version numbers plus the raw version text they were parsed
 * from, as filled in by VersionUtil.
 */
package com.hh.frame.dbobj2.version;

public class VersionBean {
    public int bigVer;
    public int secondVer;
    public String versionText;

    /**
     * Leaves both numbers at 0 and the text null; VersionUtil returns this when the version can't
     * be read or the database type is not handled.
     */
    public VersionBean() {
    }

    public VersionBean(int bigVer, int secondVer, String versionText) {
        this.bigVer = bigVer;
        this.secondVer = secondVer;
        this.versionText=versionText;
    }

    public void setBigVer(int bigVer) {
        this.bigVer = bigVer;
    }

    public void setSecondVer(int secondVer) {
        this.secondVer = secondVer;
    }

    public void setVersionText(String versionText) {
        this.versionText = versionText;
    }

    public int getBigVer() {
        return bigVer;
    }

    public int getSecondVer() {
        return secondVer;
    }

    public String getVersionText() {
        return versionText;
    }

    @Override
    public String toString() {
        return "VersionBean{" +
                "bigVer=" + bigVer +
                ", secondVer=" + secondVer +
                ", versionText='" + versionText + '\'' +
                '}';
    }
}
