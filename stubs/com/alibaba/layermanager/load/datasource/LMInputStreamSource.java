// Stand-in for the layer manager library's stream data source (com.alibaba.layermanager.load.datasource):
// the layer config as an input stream.
package com.alibaba.layermanager.load.datasource;

import java.io.InputStream;

public class LMInputStreamSource implements LMDataSource {

    private final InputStream stream;

    public LMInputStreamSource(InputStream stream) {
        this.stream = stream;
    }

    public InputStream data() {
        return stream;
    }
}
