package app.bytes;

import java.util.Arrays;
import java.util.Random;
import java.util.TreeSet;

public class ByteArrayPool {

    /**Maximum size of pool: If the size of a byte[] reaches this limit, it will not be recycled*/
    public static final int MAX_POOL_SIZE = 512*1024;
    public static final String TAG = "awcn.ByteArrayPool";
    /**Pool of byte-arrays, sorted by size*/
    private final TreeSet<ByteArray> pool = new TreeSet<ByteArray>();
    /**Query key*/
    private final ByteArray probe = ByteArray.allocate(0);
    private final Random random = new Random();
    /**Total number of bytes currently in the pool*/
    private long pooledBytes = 0;

    public static class Holder {
        /**
         * One shared pool, which release() returns buffers to.
         */
        public static ByteArrayPool instance = new ByteArrayPool();

        Holder() {}
    }

    public synchronized ByteArray obtain(int bufferSize){

        // Buffers this large skip the pool entirely, and recycle refuses them too.
        if(bufferSize >= MAX_POOL_SIZE) {
            return ByteArray.allocate(bufferSize);
        }

        /**Find first buffer >= bufferSize*/
        probe.length = bufferSize;
        // May return a larger buffer than asked for, e.g. 4096 bytes for a request of 100, so
        // callers must rely on count.
        ByteArray array = pool.ceiling(probe);
        if(array == null) {
            /**No suitable buffer in pool.*/
            array = ByteArray.allocate(bufferSize);
        } else {
            /**Buffer is available in pool - remove it */
            Arrays.fill(array.data, (byte)0);

            // A reused buffer starts zeroed and reports no valid bytes.
            array.count = 0;
            pool.remove(array);
            pooledBytes -= array.length;
        }
        return array;
    }

    /**
     * length must not exceed buff.length, or arraycopy throws.
     */
    public ByteArray copyFrom(byte[] buff, int length){
        ByteArray array = this.obtain(length);
        System.arraycopy(buff, 0, array.data, 0, length);
        array.count = length;
        return array;
    }

    public synchronized void recycle(ByteArray array){
        if(array==null || array.length >= MAX_POOL_SIZE){
            return;
        }

        /**Add the buffer to the pool*/
        pooledBytes += array.length;
        pool.add(array);
        /**If over-full, evict buffers from a randomly chosen end*/
        while (pooledBytes > MAX_POOL_SIZE){
            // Each eviction lowers pooledBytes, so the loop ends once the pool is back under the
            // limit.
            boolean head = random.nextBoolean();
            ByteArray item = head? pool.pollFirst() : pool.pollLast();
            pooledBytes -= item.length;
        }
    }
}
