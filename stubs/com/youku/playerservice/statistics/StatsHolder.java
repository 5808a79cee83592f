// Stand-in for the Youku player service's stats holder (com.youku.playerservice.statistics).
package com.youku.playerservice.statistics;

class StatsHolder {

    private final PlayTimeTracker playTimeTracker = new PlayTimeTracker();

    PlayTimeTracker getPlayTimeTracker() {
        return playTimeTracker;
    }
}
