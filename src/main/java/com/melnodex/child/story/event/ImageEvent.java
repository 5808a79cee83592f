/*
 * Mutable record of an image: id, bitmap, selected and loading flags, and width and height, each
 * with a getter and a setter.
 */
package com.melnodex.child.story.event;

import android.graphics.Bitmap;

public class ImageEvent
{
    /**
     * The locked argument is stored in selected, so isSelected returns it; width and height are
     * not set here and stay 0 until their setters run.
     */
    public ImageEvent(int id, boolean locked, Bitmap picture)
    {
        this.id = id;
        this.selected = locked;
        this.bitmap = picture;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getId()
    {
        return id;
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    private int id = 0;
    private boolean selected = false;
    private boolean loading = false;
    private Bitmap bitmap = null;
    /**
     * Both default to 0 as int fields, so the getters cannot tell an unset size from a real zero.
     */
    private int height;
    private int width;
}
