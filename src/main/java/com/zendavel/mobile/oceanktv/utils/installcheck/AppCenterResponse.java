/*
 * Holds a device-information reply read from XML by the Simple XML framework. The root maps the
 * optional model, customLogo and firmware child elements to the nested classes, and three text
 * elements to strings. Every mapping is non-strict and not required, so unknown elements are
 * skipped and a missing element leaves its field at the Java default: null for strings and
 * objects, 0 for ints. Callers read the parsed values through the getters; the setters only store
 * a value.
 */
package com.zendavel.mobile.oceanktv.utils.installcheck;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Non-strict root: elements in the reply with no matching field are ignored instead of failing the
 * read, so the server can send extra data without breaking parsing.
 */
@Root(strict = false)
public class AppCenterResponse<T> {

    /**
     * Element names default to the field names, so renaming a field changes which XML element it
     * reads; this one reads model.
     */
    @Element(required = false)
    private Model model;
    @Element(required = false)
    private CustomLogo customLogo;
    @Element(required = false)
    private Firmware firmware;
    @Element(required = false)
    private String specVersion;
    @Element(required = false)
    private String hostname;
    @Element(required = false)
    private String DemoSiteSuppurt;

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public CustomLogo getCustomLogo() {
        return customLogo;
    }

    public void setCustomLogo(CustomLogo customLogo) {
        this.customLogo = customLogo;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }

    public String getSpecVersion() {
        return specVersion;
    }

    public void setSpecVersion(String specVersion) {
        this.specVersion = specVersion;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getDemoSiteSuppurt() {
        return DemoSiteSuppurt;
    }

    public void setDemoSiteSuppurt(String demoSiteSuppurt) {
        DemoSiteSuppurt = demoSiteSuppurt;
    }

    @Root(strict = false)
    public static class Model {

        @Element(required = false)
        private String modelName;
        @Element(required = false)
        private String internalModelName;
        @Element(required = false)
        private String platform;
        @Element(required = false)
        private String customModelName;
        @Element(required = false)
        private String displayModelName;
        /**
         * An int element stays 0 if it is absent, so 0 cannot be told apart from a missing value,
         * while non-numeric text makes the whole read fail.
         */
        @Element(required = false)
        private int storage_v2;
        @Element(required = false)
        private int sas_model;

        public int getSas_model() {
            return sas_model;
        }

        public void setSas_model(int sas_model) {
            this.sas_model = sas_model;
        }


        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getInternalModelName() {
            return internalModelName;
        }

        public void setInternalModelName(String internalModelName) {
            this.internalModelName = internalModelName;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getCustomModelName() {
            return customModelName;
        }

        public void setCustomModelName(String customModelName) {
            this.customModelName = customModelName;
        }

        public String getDisplayModelName() {
            return displayModelName;
        }

        public void setDisplayModelName(String displayModelName) {
            this.displayModelName = displayModelName;
        }

        public int getStorage_v2() {
            return storage_v2;
        }

        public void setStorage_v2(int storage_v2) {
            this.storage_v2 = storage_v2;
        }
    }

    /**
     * Maps the customLogo child; both values are kept as plain strings and are never interpreted
     * here.
     */
    @Root(strict = false)
    public static class CustomLogo {

        @Element(required = false)
        private String customLoginLogo;
        @Element(required = false)
        private String customFrontLogo;

        public String getCustomLoginLogo() {
            return customLoginLogo;
        }

        public void setCustomLoginLogo(String customLoginLogo) {
            this.customLoginLogo = customLoginLogo;
        }

        public String getCustomFrontLogo() {
            return customFrontLogo;
        }

        public void setCustomFrontLogo(String customFrontLogo) {
            this.customFrontLogo = customFrontLogo;
        }
    }

    /**
     * Maps the firmware child; buildTime, build and version stay text, so any comparison of
     * versions is left to the caller.
     */
    @Root(strict = false)
    public static class Firmware {

        @Element(required = false)
        private String buildTime;
        @Element(required = false)
        private String build;
        @Element(required = false)
        private String version;

        public String getBuildTime() {
            return buildTime;
        }

        public void setBuildTime(String buildTime) {
            this.buildTime = buildTime;
        }

        public String getBuild() {
            return build;
        }

        public void setBuild(String build) {
            this.build = build;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
