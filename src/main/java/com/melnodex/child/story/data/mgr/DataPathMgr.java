package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.data.manager.StoragePaths;

/**
 * The app's folders under the name some callers use; see StoragePaths.
 */
public class DataPathMgr extends StoragePaths {
}
