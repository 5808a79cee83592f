// Stand-in for the layer manager library's parser base (com.alibaba.layermanager.parser): holds
// the data source a parser reads its layers from.
package com.alibaba.layermanager.parser;

import com.alibaba.layermanager.bean.LMLayerInfo;
import com.alibaba.layermanager.exception.LMLayerConfigException;
import com.alibaba.layermanager.load.datasource.LMDataSource;

import java.util.List;

public abstract class LMBaseLayerParser {

    protected LMDataSource mDataSource;

    public void setDataSource(LMDataSource dataSource) {
        this.mDataSource = dataSource;
    }

    public abstract List<LMLayerInfo> parse() throws LMLayerConfigException;
}
