/*
 * Turns face-shaping slider values into five float parameters, f0 to f4, passed to the inherited
 * setFloat. adjustFacePosition maps a progress value linearly to the cheek (f0) or jaw (f2) scale
 * and remembers it. adjustFaceShape picks eye and chin presets by level and writes all five
 * parameters. A CHIN call stores its cheek and jaw preset, and any other call reuses the stored
 * scales.
 */
package com.gallavia.ksing.imageprocessing.acface;

import android.text.TextUtils;

/**
 * 美型效果的类。
 */

public class ACFaceShapeFilter extends FaceFilter{
    private static final String TAG = ACFaceShapeFilter.class.getSimpleName();

    /**
     * Stays -1 until set, and adjustFaceShape reuses only values above zero, so -1 means nothing
     * chosen yet.
     */
    private float cheekScale = -1;
    private float jawScale = -1;
    private int eyesLevel = 0;
    private int chinLevel = 0;


    private static final float SCALE_LOW = 0.85f; // 小脸
    private static final float SCALE_HIGH = 1.2f; // 大脸

    public enum FacePositionType
    {
        Cheek,  // 脸蛋
        Jaw,    // 下脸（下颌）
    }

    public enum FaceShapeType
    {
        EYES, // 大眼（瘦眼）
        CHIN, // 下巴（瘦下巴）
    }

    public void adjustFacePosition(FacePositionType positionType, int progress)
    {
        String paramName = null;
        float paramValue = 0;
        switch (positionType)
        {
            case Cheek:
                paramName = "f0";
                // Falls linearly from 0.99 at progress 0 to 0.85 at 100, which equals SCALE_LOW;
                // progress 50 gives 0.92.
                paramValue = (float) (0.99 + -0.13999997f / 100.0f * progress);
                cheekScale = paramValue;
                break;
            case Jaw:
                paramName = "f2";
                // Rises from 0.99 at progress 0 to 1.2 at 100, which equals SCALE_HIGH; progress
                // 50 gives 1.095.
                paramValue = (float) (0.99 + 0.21000005f / 100.0f * progress);
                jawScale = paramValue;
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(paramName)) {
            setFloat(paramValue, paramName);
        }
    }

    public void adjustFaceShape(FaceShapeType type, int progress){
        float cheek = 0.95f;
        float param1 = 0.99f;
        float jaw = 1.05f;
        float param3 = 0.99f;
        float eyes;

        if (type == FaceShapeType.EYES)
        {
            eyesLevel = progress;
        }
        if (type == FaceShapeType.CHIN)
        {
            chinLevel = progress;
        }

        // Each eye level adds 0.03, so level 3 gives 0.09; levels outside 0 to 5 give 0.
        switch (eyesLevel)
        {
            case 0: eyes = 0f; break;
            case 1: eyes = 0.03f; break;
            case 2: eyes = 0.06f; break;
            case 3: eyes = 0.09f; break;
            case 4: eyes = 0.12f; break;
            case 5: eyes = 0.15f; break;

            default:
                eyes = 0f;
                break;
        }

        // Presets start from the defaults above, so level 1 keeps jaw 1.05 and level 3 keeps cheek
        // 0.95.
        switch (chinLevel)
        {
            case 0:
                cheek = 0.99f;
                jaw = 0.99f;
                break;
            case 1:
                cheek = 0.99f;
                break;
            case 2:
                cheek = 0.95f;
                jaw = 1.05f;
                break;
            case 3:
                jaw = 1.1f;
                break;
            case 4:
                cheek = 0.93f;
                jaw = 1.1f;
                break;
            case 5:
                cheek = 0.93f;
                jaw = 1.15f;
                break;

            default:
                cheek = 0.99f;
                jaw = 0.99f;
                break;
        }

        // On any call but CHIN, stored cheek and jaw scales replace the chin preset, so an eye
        // change keeps earlier slider values.
        if (type != FaceShapeType.CHIN)
        {
            if (cheekScale > 0)
            {
                cheek = cheekScale;
            }

            if (jawScale > 0)
            {
                jaw = jawScale;
            }
        }

        if (type == FaceShapeType.CHIN)
        {
            cheekScale = cheek;
            jawScale = jaw;
        }

        setFloat(cheek, "f0");
        setFloat(param1, "f1");
        setFloat(jaw, "f2");
        setFloat(param3, "f3");
        setFloat(eyes, "f4");
    }
}
