/*
 * Maps an XML reply about package install and download progress on top of QpkgResponse<Void>,
 * adding an optional func element whose ownContent child carries the status fields. All mappings
 * here are non-strict and optional through Simple XML, so extra elements are skipped and missing
 * ones leave nulls and zeros. Readers walk getFunc().getOwnContent() and must null-check each
 * step, since either level may be absent.
 */
package com.zendavel.mobile.oceanktv.utils.installcheck;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Non-strict, so elements with no field in this mapping are ignored rather than failing the read.
 */
@Root(strict = false)
public class InstallStatusResponse extends QpkgResponse<Void> {

    @Element(required = false)
    private Func func;

    public Func getFunc() {
        return func;
    }

    public void setFunc(Func func) {
        this.func = func;
    }

    @Root(strict = false)
    public static class Func {
        @Element(required = false)
        private String name;
        /**
         * Null when the reply has no ownContent element; callers must check it before reading
         * progress.
         */
        @Element(required = false)
        private OwnContent ownContent;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public OwnContent getOwnContent() {
            return ownContent;
        }

        public void setOwnContent(OwnContent ownContent) {
            this.ownContent = ownContent;
        }

        @Root(strict = false)
        public static class OwnContent {
            @Element(required = false)
            private String lastQPKGN;
            @Element(required = false)
            private String lastQPKGDN;
            /**
             * The status and progress ints default to 0 when their elements are missing, so a
             * reply without them reads as status 0 and 0 percent.
             */
            @Element(required = false)
            private int updateStatus;
            @Element(required = false)
            private String updateQPKG;
            @Element(required = false)
            private String processQPKG;
            @Element(required = false)
            private int downloadStatus;
            /**
             * Taken as sent; nothing here limits it to the range 0 to 100.
             */
            @Element(required = false)
            private int downloadPercent;

            public String getLastQPKGDN() {
                return lastQPKGDN;
            }

            public void setLastQPKGDN(String lastQPKGDN) {
                this.lastQPKGDN = lastQPKGDN;
            }

            public int getUpdateStatus() {
                return updateStatus;
            }

            public void setUpdateStatus(int updateStatus) {
                this.updateStatus = updateStatus;
            }

            public String getUpdateQPKG() {
                return updateQPKG;
            }

            public void setUpdateQPKG(String updateQPKG) {
                this.updateQPKG = updateQPKG;
            }

            public String getProcessQPKG() {
                return processQPKG;
            }

            public void setProcessQPKG(String processQPKG) {
                this.processQPKG = processQPKG;
            }

            public int getDownloadStatus() {
                return downloadStatus;
            }

            public void setDownloadStatus(int downloadStatus) {
                this.downloadStatus = downloadStatus;
            }

            public int getDownloadPercent() {
                return downloadPercent;
            }

            public void setDownloadPercent(int downloadPercent) {
                this.downloadPercent = downloadPercent;
            }

            public String getLastQPKGN() {
                return lastQPKGN;
            }

            public void setLastQPKGN(String lastQPKGN) {
                this.lastQPKGN = lastQPKGN;
            }
        }
    }
}
