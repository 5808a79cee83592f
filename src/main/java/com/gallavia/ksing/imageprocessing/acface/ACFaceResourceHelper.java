/*
 * Loads face-effect resources and builds filter objects from them. Shader text and JSON config or
 * params come from an effect directory or, failing that, from a sibling ".zip" archive, and can be
 * run through ACkey.decodebyte2 first. createFilterByPath reads the shader, then config (or params
 * as a fallback), loads textures, and builds a map from shader point keys to ITEM_TABLE positions.
 * applyPointsToFilter is then called with tracked landmark points; it resolves each map entry
 * through ITEM_TABLE into one point, an interpolated point or an averaged point, and hands it to
 * the filter. Shape and beauty filters are built from decoded raw resources instead of files.
 */
package com.gallavia.ksing.imageprocessing.acface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import cn.symetix.gallavia.aichangkey.ACkey;

import com.gallavia.ksing.R;
import com.gallavia.ksing.resource.ResourceLoader;
import lib.common.base.log.Logger;
import lib.common.base.io.FileUtil;
import com.gallavia.ksing.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACFaceResourceHelper {

    /**
     * Log tag shared by the Log and Logger calls in this class.
     */
    static final String TAG = ACFaceResourceHelper.class.getSimpleName();
    /**
     * Key files an effect can hold; each name is used as a file name inside the effect directory
     * and as an exact top-level entry name inside the zip.
     */
    enum KEYFILE {
        KEY_SHADER("glsl"),
        KEY_CFG("config"),
        KEY_PARAMS("params");

        /**
         * The file or entry name for this key, fixed at construction.
         */
        private String mName;

        KEYFILE(String name) {
            this.mName = name;
        }

        public String getFileName() {
            return this.mName;
        }
    }
    ;

    /**
     * Resource kinds; getResourceType only ever returns FaceU or FaceU_FaceShape, so the other two
     * values come from elsewhere if used at all.
     */
    public enum FaceResourceType {
        FaceU,
        FaceShape,
        FaceU_FaceShape,
        ImageFilter;
    }

    /**
     * Looks only for a "glsl" file inside a directory at path, so an effect stored only as
     * path.zip is always reported as FaceU.
     */
    public FaceResourceType getResourceType(String path) {
        FaceResourceType type = FaceResourceType.FaceU;
        File shader = new File(path, KEYFILE.KEY_SHADER.getFileName());
        if (shader.exists()) {
            type = FaceResourceType.FaceU_FaceShape;
        }
       return  type;
    }

    /**
     * Returns the key file's text or null; the directory at path wins, and path.zip is tried only
     * when no file or directory exists at path. With decode set, the raw bytes go through
     * ACkey.decodebyte2 before becoming a string.
     */
    public String readKeyFile(String path, KEYFILE key, boolean decode) {
        String ret = null;
        File faceUEffect = new File(path);
        // The archive name is the path with ".zip" appended, e.g. "effects/cat" becomes
        // "effects/cat.zip".
        String zipProperties = String.format("%s.zip", path);
        // A null key yields null before any file is touched.
        if (key == null) {
            return null;
        }
        // faceU directory not exists
        if (!faceUEffect.exists()) {
            faceUEffect = new File(zipProperties);
            // faceU zip file not exists
            if (!faceUEffect.exists()) {
                return ret;
            }
        }

        // If path exists as a plain file rather than a directory, the zip branch below still opens
        // path.zip, not path itself.
        if (faceUEffect.isDirectory()) {
            // Builds "<absolute dir>/<key name>", e.g. "/x/cat/glsl" for KEY_SHADER.
            String propertyPath = String.format("%s%s%s", faceUEffect.getAbsolutePath(), File.separator, key.getFileName());
            byte[] content = FileUtils.readBytes(propertyPath, 0, -1);
            // This branch builds the string with the platform default charset, while the zip
            // branch decodes as UTF-8.
            if (decode) {
                byte[] out = ACkey.decodebyte2(content, content.length);
                ret = new String(out);
            } else {
                ret = new String(content);
            }
        } else {
            // A loop that runs once, so each failure check can leave with break and return null.
            do {
                try {
                    File file = new File(zipProperties );
                    // ZipFile supplies random access to the matched entry's data, while the
                    // ZipInputStream below is used only to scan entries for a name match.
                    ZipFile zipFile = new ZipFile(zipProperties);
                    BufferedInputStream bs = new BufferedInputStream(new FileInputStream( file ));
                    ZipInputStream zs = new ZipInputStream(bs);
                    boolean found = false;
                    ZipEntry zipEntry;
                    // Directory entries are skipped, and names must match exactly, so an entry
                    // nested under a folder such as "cat/glsl" is not found.
                    while ((zipEntry = zs.getNextEntry()) != null) {
                        if (zipEntry.isDirectory() || (!zipEntry.getName().equals(key.getFileName()))) {
                            continue;
                        } else {
                            found = true;
                            break;
                        }
                    }
                    // No matching entry: streams are closed and null is returned.
                    if (!found) {
                        bs.close();
                        zs.close();
                        zipFile.close();
                        break;
                    }

                    // ZipEntry.getSize returns -1 when the size is unknown from the stream, so
                    // both unknown and zero sizes give up and return null.
                    long size = zipEntry.getSize();
                    if (size <= 0) {
                        bs.close();
                        zs.close();
                        zipFile.close();
                        break;
                    }

                    // The buffer holds exactly the declared size; the cast assumes the entry is
                    // under 2 GB.
                    byte[] content = new byte[(int) size];
                    BufferedInputStream ss = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    int readpos = 0;
                    int count;
                    // read may return fewer bytes than asked, so the loop keeps filling from
                    // readpos until the buffer is full or read returns -1 at end of stream.
                    while (readpos < content.length && ((count = ss.read(content, readpos, content.length - readpos)) >= 0)) {
                        readpos += count;
                    }
                    ss.close();
                    bs.close();
                    zs.close();
                    zipFile.close();
                    // A short read, where the stream ended before the declared size, is treated as
                    // failure and returns null.
                    if (readpos != content.length) {
                        break;
                    }

                    if (decode) {
                        // The declared size is passed as the length, which equals content.length
                        // here because the read was complete.
                        byte[] out = ACkey.decodebyte2(content, (int) size);
                        ret = new String(out, "utf-8");
                    } else {
                        ret = new String(content, "utf-8");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getContent", e);
                }
                break;
            } while (true);
        }
        return ret;
    }

    /**
     * Reads path/name only from the directory, never from the zip, and always decodes the bytes
     * whatever decode flag readKeyFile used. Returns null for a missing, empty or non-regular
     * file.
     */
    public Bitmap loadBitmap(String path, String name) {
        Logger.debug(TAG, "path: " + path + "/" + name);
        File file = new File(path, name);
        Bitmap bm = null;
        if (file.exists() && file.isFile() && file.length()>0) {
            byte[] temp = FileUtil.readBytes(file.getPath());
            temp = ACkey.decodebyte2(temp, temp.length);
            try{
                // decodeByteArray returns null for data it cannot parse; the Throwable catch also
                // turns errors such as running out of memory into a null result.
                bm = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            }catch (Throwable ignored){}
        }
        return bm;
    }

    /**
     * Returns null when the shader key file is missing or empty, or when neither config nor params
     * parses into JSON. Otherwise it returns a filter holding the shader, and also textures and an
     * index map unless "enable" is false.
     */
    public FaceFilter createFilterByPath(String path, boolean decode) {
        FaceFilter filter = null;
        String key_shader = this.readKeyFile(path, KEYFILE.KEY_SHADER, decode);
        if (!TextUtils.isEmpty(key_shader)) {
            Logger.debug(TAG,"createFilterByPath: " + path );
            // Config is read with the same decode flag and the same directory-then-zip lookup as
            // the shader.
            String key_cfg = this.readKeyFile(path, KEYFILE.KEY_CFG, decode);
            filter = new FaceFilter();
            filter.setShader(key_shader);
            JSONObject cfg = null;
            JSONArray points_index = null;
            JSONArray points_names = null;
            JSONArray assets = null;
            if (!TextUtils.isEmpty(key_cfg)) {
                try {
                    cfg = new JSONObject(key_cfg );
                    // optJSONArray yields null when a key is absent or not an array, so a config
                    // without point lists leaves both lists null.
                    points_index = cfg.optJSONArray("points_index");
                    points_names = cfg.optJSONArray("points_names");
                    assets = cfg.optJSONArray("assets");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // params is consulted only when config has neither point list. A params file that
            // parses replaces cfg and all three arrays, assets included, even if config had
            // assets.
            if (points_index == null && points_names == null) {
                String key_params = this.readKeyFile(path, KEYFILE.KEY_PARAMS, decode);
                if (!TextUtils.isEmpty(key_params)) {
                    try {
                        cfg = new JSONObject(key_params );
                        points_index = cfg.optJSONArray("points_index");
                        points_names = cfg.optJSONArray("points_names");
                        assets = cfg.optJSONArray("assets");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // cfg is null only if neither file parsed, in which case the shader alone is not
            // enough and null is returned.
            if (cfg != null) {
                // "enable" defaults to true when absent; when false, the filter keeps only its
                // shader, with no textures or index map.
                if (!cfg.optBoolean("enable", true)) {
                    // disable when creating
                } else {
                    // Each asset is loaded relative to the effect path. Empty names and bitmaps
                    // that fail to load are dropped, so texture positions can shift. For example,
                    // ["a.png", "", "b.png"] with a.png missing gives a one-element array holding
                    // b.png.
                    if (assets != null) {
                        ArrayList<Bitmap> textures = new ArrayList<Bitmap>();
                        for (int i = 0; i < assets.length(); i ++ ) {
                            String assetPath = assets.optString(i);
                            if (!TextUtils.isEmpty(assetPath)) {
                                Bitmap bm = this.loadBitmap(path, assetPath);
                                if (bm != null) {
                                    textures.add(bm);
                                }
                            }
                        }
                        // An empty or fully failed assets list still sets a zero-length array
                        // rather than leaving textures unset.
                        Bitmap[] bms = textures.toArray(new Bitmap[textures.size()]);
                        filter.setBitmap(bms);
                    }

                    // Keys are the point names the filter uses. Each value is a position in
                    // ITEM_TABLE, which applyPointsToFilter uses to build that point.
                    HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
                    if (points_index != null) {
                        // Keys come from list position, so points_index [16, 46] gives
                        // {"location0": 16, "location1": 46}.
                        for (int i = 0, s = points_index.length(); i < s; i ++) {
                            // optInt gives 0 for a non-numeric entry, which maps that location to
                            // ITEM_TABLE[0] instead of failing.
                            Integer index = points_index.optInt(i);
                            indexMap.put(String.format("location%d", i), index);
                        }
                    }
                    // Each name is matched exactly against POINT_INDEX_TABLE and used itself as
                    // the key, e.g. "p_nose" gives {"p_nose": 46}; unknown names are skipped. Both
                    // lists can feed the same map.
                    if (points_names != null) {
                        for (int i = 0 ; i < points_names.length(); i ++ ) {
                            String name = points_names.optString(i);
                            for (int j = 0; j < POINT_INDEX_TABLE.length; j ++) {
                                if (POINT_INDEX_TABLE[j].name.equals(name)) {
                                    indexMap.put(points_names.optString(i), POINT_INDEX_TABLE[j].index);
                                }
                            }
                        }
                    }
                    filter.setIndexMap(indexMap);

                    JSONObject paramsJson = cfg.optJSONObject("float_params");
                    if (paramsJson != null) {
                    }
                }
            } else {
                // neither config nor params could be read
                filter = null;
            }
        }
        return filter;
    }

    /**
     * Reads a raw resource, runs it through ACkey.decodebyte2, and builds a string with the
     * default charset; returns null if the resource bytes could not be read.
     */
    private String loadDecodedString(int resId) {
        byte[] buf = ResourceLoader.readRaw(resId);
        String ret;
        if (buf != null) {
            buf = ACkey.decodebyte2(buf, buf.length);
            ret = new String(buf);
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Builds a shape filter from two raw resources. The config must hold a "points_index" array,
     * mapped to "locationN" keys as in createFilterByPath. Any exception, including a missing
     * array or a non-integer entry (getInt throws where createFilterByPath's optInt would give 0),
     * makes it return null.
     */
    public ACFaceShapeFilter createShapeFilter(int shaderResId, int configResId) {
        String key_shader = this.loadDecodedString(shaderResId);
        String key_config = this.loadDecodedString(configResId);

        ACFaceShapeFilter filter = null;
        try {
            JSONObject config = new JSONObject(key_config);
            JSONArray points_index = config.optJSONArray("points_index");
            filter = new ACFaceShapeFilter();
            filter.setShader(key_shader);
            HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
            ArrayList<String> arrayList = new ArrayList<String>();
            for (int i = 0; i < points_index.length(); i ++) {
                Integer index = points_index.getInt(i);
                indexMap.put(String.format("location%d", i), index);
            }

            filter.setIndexMap(indexMap);

        } catch (Exception e ){
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * The stock shape filter, built from the face_filter shader and the face_shape_config point
     * list.
     */
    public ACFaceShapeFilter createDefaultFilter() {
        return this.createShapeFilter(R.raw.face_filter, R.raw.face_shape_config);
    }

    /**
     * Sets only a shader, with no config or index map, so applyPointsToFilter returns at once for
     * this filter if its map is null. The shader is set even when the resource could not be read
     * and key_shader is null.
     */
    public ACFaceShapeFilter createBeautifulFilter() {
        String key_shader = this.loadDecodedString(R.raw.beautiful_filter5);

        ACFaceShapeFilter filter = null;
        filter = new ACFaceShapeFilter();
        filter.setShader(key_shader);
        return filter;
    }

    /**
     * Names allowed in a config's "points_names", each paired with a position in ITEM_TABLE (all
     * between 2 and 93, within its 106 entries). The lookup scans every row and does not stop at a
     * match, so if a name were duplicated the last row would win.
     */
    static PointIndexEntry[] POINT_INDEX_TABLE = new PointIndexEntry[]
            {
                    new PointIndexEntry("p_faceleft", 2),
                    new PointIndexEntry("p_chin_left", 10),
                    new PointIndexEntry("p_chin", 16),
                    new PointIndexEntry("p_chin_right", 22),
                    new PointIndexEntry("p_faceright", 30),
                    new PointIndexEntry("p_noseleg", 44),
                    new PointIndexEntry("p_nose", 46),
                    new PointIndexEntry("p_eyea_left", 52),
                    new PointIndexEntry("p_eyea_right", 55),
                    new PointIndexEntry("p_eyeb_left", 58),
                    new PointIndexEntry("p_eyeb_right", 61),
                    new PointIndexEntry("p_eyea_up", 72),
                    new PointIndexEntry("p_eyea_down", 73),
                    new PointIndexEntry("p_eyea", 74),
                    new PointIndexEntry("p_eyeb_up", 75),
                    new PointIndexEntry("p_eyeb_down", 76),
                    new PointIndexEntry("p_eyeb", 77),
                    new PointIndexEntry("p_left", 84),
                    new PointIndexEntry("p_top", 87),
                    new PointIndexEntry("p_right", 90),
                    new PointIndexEntry("p_bottom", 93)
            };

    /**
     * Mean of the first count points; count 0 returns (0, 0) instead of dividing by zero. For
     * example, (0,0), (2,0), (2,2) and (0,2) average to (1,1).
     */
    private PointF averagePoint(PointF[] point, int count) {
        PointF ret = new PointF(0.0f, 0.0f);
        if (count == 0) {
            return ret;
        }
        for (int i = 0; i < count; ++i) {
            ret.x += point[i].x;
            ret.y += point[i].y;
        }
        ret.x /= count;
        ret.y /= count;
        return ret;
    }

    /**
     * Lookup table for index-map values. applyPointsToFilter indexes it by array position, not by
     * each entry's first argument, so that argument must keep matching the entry's position (0 to
     * 105). Each entry holds a P95Idx naming one or two landmark numbers in the tracked point
     * array, up to 94 here, and a weight. The weight is used only when the entry resolves to two
     * points. The grouping strings are labels that applyPointsToFilter does not read.
     */
    public static FaceTraceItem[] ITEM_TABLE = new FaceTraceItem[] {
            new FaceTraceItem(0,   "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(0, P95Idx.P95Type.N),     0.0f),
            new FaceTraceItem(1,   "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(0, P95Idx.P95Type.N),     0.5f),
            new FaceTraceItem(2,   "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(1, P95Idx.P95Type.N),     0.0f),
            new FaceTraceItem(3,   "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(1, P95Idx.P95Type.N),     0.9f),
            new FaceTraceItem(4,   "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(2, P95Idx.P95Type.N),     0.5f),
            new FaceTraceItem(5,   "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(2, P95Idx.P95Type.N),     0.8f),
            new FaceTraceItem(6,   "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(3, P95Idx.P95Type.N),     0.0f),
            new FaceTraceItem(7,   "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(3, P95Idx.P95Type.N),     0.3f),
            new FaceTraceItem(8,   "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(4, P95Idx.P95Type.N),     0.0f),
            new FaceTraceItem(9,   "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(5, P95Idx.P95Type.N),     0.0f),
            new FaceTraceItem(10,  "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(5, P95Idx.P95Type.N),     0.2f),
            new FaceTraceItem(11,  "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(6, P95Idx.P95Type.N),     0.0f),
            new FaceTraceItem(12,  "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(6, P95Idx.P95Type.N),     0.5f),
            new FaceTraceItem(13,  "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(7, P95Idx.P95Type.N),     0.0f),
            new FaceTraceItem(14,  "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(7, P95Idx.P95Type.N),     0.5f),
            new FaceTraceItem(15,  "left_face",  FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(8, P95Idx.P95Type.N),     0.0f),
            new FaceTraceItem(16,  "chin", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(9, P95Idx.P95Type.N),    0.0f),
            new FaceTraceItem(17,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(10, P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(18,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(11, P95Idx.P95Type.X),  0.5f),
            new FaceTraceItem(19,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(11, P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(20,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(12, P95Idx.P95Type.X),  0.5f),
            new FaceTraceItem(21,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(12, P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(22,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(13, P95Idx.P95Type.X),  0.2f),
            new FaceTraceItem(23,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(13, P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(24,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(14, P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(25,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(15, P95Idx.P95Type.X),  0.3f),
            new FaceTraceItem(26,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(15, P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(27,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(16, P95Idx.P95Type.X),  0.8f),
            new FaceTraceItem(28,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(16, P95Idx.P95Type.X),  0.5f),
            new FaceTraceItem(29,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(17, P95Idx.P95Type.X),  0.9f),
            new FaceTraceItem(30,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(17, P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(31,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(19, P95Idx.P95Type.X),  0.5f),
            new FaceTraceItem(32,  "right_face", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(18, P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(33,  "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(19, P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(34,  "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(20, P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(35,  "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(21, P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(36,  "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(22, P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(37,  "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(23, P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(38,  "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(30, P95Idx.P95Type.N), 0.0f),
            new FaceTraceItem(39,  "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(31, P95Idx.P95Type.N), 0.0f),
            new FaceTraceItem(40,  "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(32, P95Idx.P95Type.N), 0.0f),
            new FaceTraceItem(41,  "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(33, P95Idx.P95Type.N), 0.0f),
            new FaceTraceItem(42,  "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(34, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(43,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(63, 74, P95Idx.P95Type.L), 0.5f),
            new FaceTraceItem(44,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(63, 74, P95Idx.P95Type.L), 0.5f),
            new FaceTraceItem(45,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(65, 72, P95Idx.P95Type.L), 0.5f),
            new FaceTraceItem(46,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(66, 70, P95Idx.P95Type.R), 0.0f),
            new FaceTraceItem(47,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(67, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(48,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(68, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(49,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(68, P95Idx.P95Type.N), 0.5f),
            new FaceTraceItem(50,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(69, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(51,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(70, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(52,  "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(39, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(53,  "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(41, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(54,  "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(43, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(55,  "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(45, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(56,  "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(47, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(57,  "left_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(49, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(58,  "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(51, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(59,  "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(53, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(60,  "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(55, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(61,  "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(57, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(62,  "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(59, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(63,  "right_eyepit", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(61, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(64,  "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(28, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(65,  "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(27, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(66,  "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(26, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(67,  "left_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(25, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(68,  "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(38, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(69,  "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(37, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(70,  "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(36, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(71,  "right_brow", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(35, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(72,  "left_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(42, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(73,  "left_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(48, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(74,  "left_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(42, 48, P95Idx.P95Type.L), 0.5f),
            new FaceTraceItem(75,  "right_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(54, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(76,  "right_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(60, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(77,  "right_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(54, 60, P95Idx.P95Type.L), 0.5f),
            new FaceTraceItem(78,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(63, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(79,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(74, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(80,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(65, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(81,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(72, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(82,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(66, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(83,  "nose", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(71, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(84,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(75, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(85,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(76, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(86,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(77, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(87,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(78, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(88,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(79, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(89,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(80, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(90,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(81, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(91,  "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(82, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(92,  "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(83, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(93,  "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(84, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(94,  "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(85, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(95,  "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(86, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(96,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(87, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(97,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(88, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(98,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(89, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(99,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(90, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(100,  "lip_top", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(91, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(101,  "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(92, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(102,  "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(93, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(103,  "lip_bottom", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(94, P95Idx.P95Type.I), 0.0f),
            new FaceTraceItem(104,  "left_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(42, 48, P95Idx.P95Type.L), 0.5f),
            new FaceTraceItem(105,  "right_pupil", FaceTraceItem.FaceTraceType.ACFaceTrackPoint95, new P95Idx(54, 60, P95Idx.P95Type.L), 0.5f),
    };

    /**
     * For each index-map entry, resolves its ITEM_TABLE row into a point and passes it to
     * filter.setPoint with mirror and openGL unchanged. A value outside 0..105, or a landmark
     * beyond the end of points, throws an index exception. Points must be in the landmark order
     * the table assumes.
     */
    public void applyPointsToFilter(FaceFilter filter, PointF[] points, int mirror, int openGL) {
        if (filter == null) {
            return;
        }
        if (filter.getIndexMap() == null) {
            return;
        }

        Set<Map.Entry<String, Integer>> indexItems = filter.getIndexMap().entrySet();
        // Entries from both points_index and points_names are visited in HashMap order, which is
        // unspecified.
        for (Map.Entry<String, Integer> i : indexItems) {
            String key = i.getKey();
            Integer value = i.getValue();

            P95Idx p95 = ITEM_TABLE[value].p95Index;
            PointF tempPoint = new PointF(0.0f, 0.0f);
            float weight = ITEM_TABLE[value].weight;
            // A negative first index ends the whole method, so entries not yet visited, in
            // unpredictable order, get no point.
            if (p95.first < 0) {
                return;
            }
            // A single landmark is passed as the very PointF from the caller's array, not a copy.
            if (p95.second < 0) {
                tempPoint = points[p95.first];
            } else if (p95.third < 0) {
                PointF dotA = points[p95.first];
                PointF dotB = points[p95.second];
                tempPoint.x = dotA.x + weight * (dotB.x - dotA.x);
                tempPoint.y = dotA.y + weight * (dotB.y - dotA.y);

            } else if (p95.fourth >= 0) {
                PointF[] p4indices = new PointF[]{points[p95.first], points[p95.second], points[p95.third], points[p95.fourth]};
                tempPoint = averagePoint(p4indices, 4);
            }
            filter.setPoint(tempPoint, key, mirror, openGL);
        }

    }
}
