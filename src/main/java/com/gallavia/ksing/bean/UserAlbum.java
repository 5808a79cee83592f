package com.gallavia.ksing.bean;

import java.io.Serializable;

/**
 * One picture of an account's album.
 */
public class UserAlbum implements Serializable {
    /**
     * Part of the serialized form, so renaming the field changes that form.
     */
    public String image;
}
