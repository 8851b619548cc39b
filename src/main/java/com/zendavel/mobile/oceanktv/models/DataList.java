/*
 * Simple XML root "Datalist". Its FileItem elements sit directly under the root with no wrapper
 * element because the list is inline.
 */
package com.zendavel.mobile.oceanktv.models;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Datalist")
public class DataList {
    /**
     * required = false lets a Datalist with no items parse, leaving this list null instead of
     * empty.
     */
    @ElementList(inline = true, required = false)
    ArrayList<FileItemModel> fileItemModels;

    public ArrayList<FileItemModel> getFileItemModels() {
        return fileItemModels;
    }

    public void setFileItemModels(ArrayList<FileItemModel> fileItemModels) {
        this.fileItemModels = fileItemModels;
    }
}
