/*
 * Holds a system info reply whose build object carries only a version string, reached through
 * getBuild and then getVersion.
 */
package com.zendavel.mobile.oceanktv.models;

public class SystemInfoModel {

    public BuildModel build;

    public BuildModel getBuild() {
        return build;
    }

    public void setBuild(BuildModel build) {
        this.build = build;
    }

    public class BuildModel {

        String version;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
