/*
 * Maps the XML reply of the NAS package list request with the Simple XML framework, along the path
 * func, then ownContent, then a list of qItem entries. Each qItem holds a package name and an attr
 * with its enable flag and version string. Every class is non-strict, so unknown elements are
 * ignored. Every element is optional, so an element that is absent leaves its field null, or false
 * for enable.
 */
package com.zendavel.mobile.oceanktv.utils.installcheck;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Reply of the package list request: func/ownContent holds one qItem per installed package.
 */
@Root(strict = false)
public class QpkgListResponse extends QpkgResponse<Void> {
    @Element(required = false)
    private Func func;

    public Func getFunc() {
        return func;
    }

    @Root(strict = false)
    public static class Func {
        @Element(required = false)
        private OwnContent ownContent;

        public OwnContent getOwnContent() {
            return ownContent;
        }

        @Root(strict = false)
        public static class OwnContent {
            /**
             * With inline set to true, qItem elements sit directly inside ownContent with no
             * wrapper element. If none are present the list stays null rather than empty, so
             * callers must check for null.
             */
            @ElementList(entry = "qItem", inline = true, required = false)
            private List<QItem> list;

            public List<QItem> getList() {
                return list;
            }

            @Root(strict = false)
            public static class QItem {
                @Element(required = false)
                private String name;
                @Element(required = false)
                private Attr attr;

                public String getName() {
                    return name;
                }

                public Attr getAttr() {
                    return attr;
                }

                @Root(strict = false)
                public static class Attr {
                    @Element(required = false)
                    private boolean enable;
                    @Element(required = false)
                    private String version;

                    public boolean isEnable() {
                        return enable;
                    }

                    public String getVersion() {
                        return version;
                    }
                }
            }
        }
    }
}
