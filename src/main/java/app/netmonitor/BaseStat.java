/*
 * Common serializable base for report records; beforeCommit returns true unless a subclass
 * overrides it to refuse the commit.
 */
package app.netmonitor;

import java.io.Serializable;

public abstract class BaseStat implements Serializable {

    public boolean beforeCommit() {
        return true;
    }
}
