/*
 * Wraps a list of GridBean items as an event payload; the getter returns the same list reference
 * given to the constructor.
 */
package com.talnovex.clean.module.cloud.bean;

import com.talnovex.clean.module.grid.bean.GridBean;

import java.util.List;

public class AddCloudFileEvent {

    private List<GridBean> gridBeanList;

    public AddCloudFileEvent(List<GridBean> gridBeanList) {
        this.gridBeanList = gridBeanList;
    }

    public List<GridBean> getGridBeanList() {
        return gridBeanList;
    }
}
