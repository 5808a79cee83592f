/*
 * Holds one shader uniform's name, its kind (point, float or none), a width and height, and an
 * index that starts at -1. toString prints the name and width by height.
 */
package com.gallavia.ksing.imageprocessing.acface;

/**
 * 缓存滤镜uniform类型
 */
public class ShapeUniformObject {

    public enum UniformObjType{
        POINT,
        FLOAT,
        NO_TYPE,
    }

    String name = null;
    UniformObjType type = UniformObjType.NO_TYPE;
    float width;
    float height;

    int index = -1;

    public ShapeUniformObject(String name)
    {
        this.name = name;
        type = UniformObjType.NO_TYPE;
    }

    public ShapeUniformObject(UniformObjType type, String name)
    {
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return String.format("name: %s; %fx%f", name, width, height);
    }
}
