/*
 * A reusable byte buffer whose capacity is length and whose filled part is count. It is filled
 * from an input stream, written out up to count, and handed back to the shared ByteArrayPool by
 * release. The pool keeps buffers sorted by compareTo.
 */
package app.bytes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArray implements Comparable<ByteArray> {

    final byte[] data;
    int length;
    int count;

    /**
     * The length field takes the array's capacity, while the argument becomes count. For example,
     * wrap(new byte[8], 5) gives length 8 and count 5.
     */
    private ByteArray(byte[] data, int length){
        if(data==null){
            data = new byte[length];
        }
        this.data = data;
        this.length = data.length;
        this.count = length;
    }

    public static ByteArray allocate(int size){
        return new ByteArray(null, size);
    }

    public static ByteArray wrap(byte[] data){
        if(data == null){
            return null;
        }
        return wrap(data, data.length);
    }

    public static ByteArray wrap(byte[] data, int length){
        if(data==null || length<0 || length>data.length){
            return null;
        }
        return new ByteArray(data, length);
    }

    /**
     * Ordering by length first lets the pool's ceiling lookup return the smallest buffer at least
     * as large as the request.
     */
    public int compareTo(ByteArray another) {
        if(length != another.length)
            return length - another.length;

        if(data == null)
            return -1;

        if(another.data == null)
            return 1;

        return this.hashCode()- another.hashCode();
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public int getCount() {
        return count;
    }

    public int readFrom(InputStream in) throws IOException {
        // At end of stream, count becomes 0 but -1 is still returned.
        int nbyte = in.read(data, 0, length);
        count = nbyte!=-1 ? nbyte : 0;
        return nbyte;
    }

    public void release() {
        // Zero-length buffers, such as the pool's probe, are never pooled.
        if(length == 0){
            return;
        }

        ByteArrayPool.Holder.instance.recycle(this);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(data, 0, count);
    }
}
