// Stand-in for the layer manager library's data source type (com.alibaba.layermanager.load.datasource):
// where a parser reads the layer config from.
package com.alibaba.layermanager.load.datasource;

public interface LMDataSource {
}
