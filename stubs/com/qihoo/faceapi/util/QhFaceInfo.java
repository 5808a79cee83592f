// SKELETON
package com.qihoo.faceapi.util;

public class QhFaceInfo {
}
