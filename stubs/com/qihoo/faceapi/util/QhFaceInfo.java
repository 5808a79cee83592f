// Stand-in for the face detection SDK (com.qihoo.faceapi): the landmarks of one face found.
package com.qihoo.faceapi.util;

import android.graphics.PointF;

public class QhFaceInfo {
    private final PointF[] points;

    public QhFaceInfo(PointF[] points) {
        this.points = points;
    }

    public PointF[] getPointsArray() {
        return points;
    }
}
