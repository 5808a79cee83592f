/*
 * Holds a serializable list of the face zip entries picked for change-face caching.
 */
package com.gallavia.ksing.changeface;

import com.gallavia.ksing.bean.ChangeFaceList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChangeFaceCacheSelect implements Serializable {
    public List<ChangeFaceList.Content.Result.Face.Zip> mList_select_zips = new ArrayList<>();
}
