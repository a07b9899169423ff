import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reference-counted image cache with deferred load/unload pipeline.
 *
 * Images are stored in parallel arrays indexed by cache slot. Each slot has
 * a name, an image id, a reference count, and an optional loaded Image. Load and
 * unload operations are deferred: acquireImage/releaseImage mark slots in
 * pending lists, then loadPending/loadPendingAt/loadImageNow flush them.
 *
 * Resource files are packed with a custom header (magic + size) and an
 * obfuscation applied to every eighth byte of the PNG data after the
 * 16-byte header. The unpacking reverses it: decode those bytes, then
 * restore the PNG header.
 */
public final class ImageCache {
    /**
     * The first four bytes of every .rsp file must equal this value when read little-endian.
     * Otherwise the file is rejected and its slot keeps a null Image.
     */
    private static final int MAGIC = 808594993;
    private static final int growStep = 10;

    private static InputStream resourceStream;
    private static InputStream paletteStream;
    private static int dataLength;
    private static byte[] data;

    private static int readPos;
    static private byte[] pngHeader = new byte[]{
        (byte) 137, 80, 78, 71, '\r', '\n', '\032', '\n', 0, 0, 0, '\r', 'I', 'H', 'D', 'R'};

    private int readInt() {
        // Adding 256 and masking turns a signed byte into 0..255. Bytes are little-endian, so 0x10
        // 0x27 0x00 0x00 reads as 10000.
        int b0 = (data[readPos++] + 256) & 255;
        int b1 = (data[readPos++] + 256) & 255;
        int b2 = (data[readPos++] + 256) & 255;
        int b3 = (data[readPos++] + 256) & 255;
        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
    }

    /**
     * After this call the slot arrays are null, and the static methods cannot be used until a new
     * instance is constructed.
     */
    public void reset() {
        readPos = 0;
        dataLength = 0;
        data = null;

        images = null;
        names = null;
        paletteIds = null;
        refCounts = null;

    }

    public static final int MODE_NONE = 0;
    public static final int MODE_KEEP = 1;

    public static int capacity;
    public static int count;
    public static Image images[];
    public static String names[];
    public static int paletteIds[];
    public static byte refCounts[];
    public static int loadCount;
    public static int loadList[];
    public static int unloadCount;
    public static int unloadList[];

    /**
     * All cache state is static, so creating another instance empties every slot held by earlier
     * callers.
     */
    public ImageCache() {
        readPos = 0;
        capacity = 200;
        count = 0;
        images = new Image[capacity];
        names = new String[capacity];
        paletteIds = new int[capacity];
        refCounts = new byte[capacity];
        for (int i = capacity - 1; i >= 0; i--) {
            refCounts[i] = 0;
        }
        loadCount = 0;
        loadList = new int[10];
        unloadCount = 0;
        unloadList = new int[10];
    }

    private static void markForLoad(int cacheIdx) {
        boolean found;

        /* Cancel pending unload if the slot has not been freed yet. */
        if (unloadCount > 0) {
            found = false;
            int i = unloadCount - 1;
            while (i >= 0) {
                if (unloadList[i] == cacheIdx) {
                    found = true;
                    break;
                }
                i--;
            }
            if (found) {
                while (i < unloadCount - 1) {
                    unloadList[i] = unloadList[i + 1];
                    i++;
                }
                unloadCount--;
                return;
            }
        }

        /* Add to the pending load list if not already present. */
        found = false;
        for (int i = loadCount - 1; i >= 0; i--) {
            if (loadList[i] == cacheIdx) {
                found = true;
                break;
            }
        }

        if (!found) {
            if (loadCount == loadList.length) {
                int[] tmp = new int[loadCount + growStep];
                System.arraycopy(loadList, 0, tmp, 0, loadCount);
                loadList = tmp;
            }
            loadList[loadCount++] = cacheIdx;
        }
    }

    public static int acquireImage(String imageName) {
        return acquireImage(imageName, -1);
    }

    /* Find in cache or allocate a new slot; returns the slot index or -1. */
    public static int acquireImage(String imageName, int paletteId) {
        int used = 0;
        int i = 0;
        int firstFree = -1;

        /* Strip file extension if present. */
        int dot = imageName.indexOf(".");
        if (dot > -1) {
            imageName = imageName.substring(0, dot);
        }

        /* Linear scan for an existing cache hit, remembering the first free slot. */
        while (used < count && ((names[i] == null) || (!imageName.equals(names[i])) || (paletteId != paletteIds[i]))) {
            if (names[i] == null) {
                if (firstFree == -1) {
                    firstFree = i;
                }
            } else {
                used++;
            }
            i++;
            if (i == capacity) {
                break;
            }
        }


        /* Every slot was scanned: take the first free one, if any. */
        if (i == capacity) {
            if (firstFree != -1) {
                names[firstFree] = imageName;
                paletteIds[firstFree] = paletteId;
                refCounts[firstFree] = 1;
                count++;
                markForLoad(firstFree);
                return firstFree;
            }
            System.out.println("Error: Image buffer overflow.");
            return -1;
        }
        /* No match among the occupied slots: allocate a new one. */
        if (used == count) {
            if (firstFree != -1) {
                names[firstFree] = imageName;
                paletteIds[firstFree] = paletteId;
                refCounts[firstFree] = 1;
                markForLoad(firstFree);
                count++;
                return firstFree;
            }
            // No free slot was seen here, so i equals used and points just past the occupied run.
            names[used] = imageName;
            paletteIds[used] = paletteId;
            refCounts[used] = 1;
            markForLoad(used);
            count++;
            return used;
        }

        /* Cache hit: schedule a load when the first reference comes back. */
        if (refCounts[i] == 0) {
            markForLoad(i);
        }
        refCounts[i]++;
        return i;
    }

    private static void markForUnload(int cacheIdx) {
        boolean found;

        /* Cancel a pending load if the slot has not been loaded yet. */
        if (loadCount > 0) {
            found = false;
            int i = loadCount - 1;
            while (i >= 0) {
                if (loadList[i] == cacheIdx) {
                    found = true;
                    break;
                }
                i--;
            }
            if (found) {
                while (i < loadCount - 1) {
                    loadList[i] = loadList[i + 1];
                    i++;
                }
                loadCount--;
                return;
            }
        }

        /* Add to the pending unload list if not already present. */
        boolean listed = false;
        for (int i = unloadCount - 1; i >= 0; i--) {
            if (unloadList[i] == cacheIdx) {
                listed = true;
                break;
            }
        }

        if (!listed) {
            if (unloadCount == unloadList.length) {
                int[] unloadTmp = new int[unloadCount + growStep];
                System.arraycopy(unloadList, 0, unloadTmp, 0, unloadCount);
                unloadList = unloadTmp;
            }
            unloadList[unloadCount++] = cacheIdx;
        }
    }

    public static void releaseImage(String imageName) {
        releaseImage(imageName, -1);
    }

    public static void releaseImage(String imageName, int paletteId) {
        int used = 0;
        int i = 0;
        int dot = imageName.indexOf(".");
        if (dot > -1) {
            imageName = imageName.substring(0, dot);
        }
        /* Linear scan for the matching cache entry. */
        while (used < count && ((names[i] == null) || (!imageName.equals(names[i])) || (paletteId != paletteIds[i]))) {
            if (names[i] != null) {
                used++;
            }
            i++;
            if (i == capacity) {
                break;
            }
        }

        if (used == count) {
            System.out.println(new StringBuffer().append("Error: ").append(imageName).append(".rsp not exist when deleteImage.").toString());
        } else {
            refCounts[i]--;
            // The Image stays in memory until flushUnloadList runs. Reacquiring the name before
            // then revives the same slot.
            if (refCounts[i] <= 0) {
                markForUnload(i);
            }
        }
    }

    public static void releaseIndex(int i) {
        if (i < 0 || i >= refCounts.length) {
            return;
        }
        refCounts[i]--;
        if (refCounts[i] <= 0) {
            markForUnload(i);
        }
    }

    /* Drain the unload list, then load all pending images. */
    public void loadPending() {
        // Unloads are flushed first, so freed slots release their Images before the new loads
        // allocate.
        flushUnloadList();
        for (int i = loadCount - 1; i >= 0; i--) {
            images[loadList[i]] = loadImage(names[loadList[i]], paletteIds[loadList[i]]);
        }
        loadCount = 0;
    }

    /* Step 0 drains the unload list; step n loads the pending entry at n - 1. */
    public void loadPendingAt(int i) {
        if (i > loadCount || i < 0) {
            return;
        }
        if (i == 0) {
            flushUnloadList();
            return;
        }
        i--;
        images[loadList[i]] = loadImage(names[loadList[i]], paletteIds[loadList[i]]);
        // The list is cleared only when the last entry is loaded. With loadCount 3 the caller
        // steps through 0, 1, 2, 3 in order, and an out-of-range step is ignored.
        if (i == loadCount - 1) {
            loadCount = 0;
        }
    }

    /* Load a single slot out of order and remove it from the pending list. */
    public void loadImageNow(int i) {
        if (loadCount == 0) {
            System.out.println(
                    new StringBuffer()
                    .append("Error: image ").append(names[i]).append(".rsp not found in load list.").toString());
            return;
        }
        int listPos = -1;
        for (int k = loadCount - 1; k >= 0; k--) {
            if (loadList[k] == i) {
                listPos = k;
                break;
            }
            if (k == 0) {
                System.out.println(
                        new StringBuffer()
                        .append("Error: image ").append(names[i]).append(".rsp not found in load list.").toString());
                return;
            }
        }

        images[i] = loadImage(names[i], paletteIds[i]);
        // Shifting down keeps the remaining pending entries in their original order.
        while (listPos < loadCount - 1) {
            loadList[listPos] = loadList[listPos + 1];
            listPos++;
        }
        loadCount--;
    }

    public static void flushUnloadList() {
        for (int i = unloadCount - 1; i >= 0; i--) {
            // count drops once per entry, so a slot may appear only once in unloadList;
            // markForUnload checks for duplicates.
            count--;
            images[unloadList[i]] = null;
            names[unloadList[i]] = null;
            refCounts[unloadList[i]] = 0;
        }
        unloadCount = 0;
    }

    /* Load a resource file, unpack the custom RSPacker format, and decode the image. */
    private Image loadImage(String name, int paletteId) {
        int dot = name.indexOf(".");
        if (dot > -1) {
            name = name.substring(0, dot);
        }
        try {
            resourceStream = openResource(name + ".rsp");
            if (resourceStream == null) {
                System.out.println(name + ".rsp not exist!");
                return null;
            }
            data = new byte[8];
            new DataInputStream(resourceStream).readFully(data, 0, 8);
            readPos = 0;
            int magic = readInt();
            if (magic != MAGIC) {
                System.out.println("RSPacker version error.Please update your RSPacker.exe to version 1.20.");
                resourceStream.close();
                return null;
            }
            // The buffer is 16 bytes larger than the stored payload, and the payload is read in at
            // offset 16. For example, a stored length of 1000 gives dataLength 1016, and the first
            // 16 bytes are left for the header restored below.
            dataLength = 16 + readInt();
            data = null;
            data = new byte[dataLength];
            new DataInputStream(resourceStream).readFully(data, 16, dataLength - 16);
            readPos = 0;
            resourceStream.close();
        } catch (IOException iOException) {
            System.out.println(new StringBuffer().append("Resource() error:").append(iOException).toString());
            try {
                resourceStream.close();
            } catch (IOException e) {}
            return null;
        }

        /* De-obfuscate every eighth byte after the 16-byte header: b becomes ~(b - 170). */
        for (int i = 16; i < dataLength; i += 8) {
            // Restores every eighth byte from index 16 onward. Since 255 - (b - 170) wraps mod
            // 256, a stored 0 becomes 169 and a stored 170 becomes 255, whether b is read signed
            // or unsigned.
            data[i] = (byte) (255 - (data[i] - 170));
        }

        /* Restore the standard PNG magic over the first 16 stripped bytes. */
        for (int i = 0; i < 16; i++) {
            data[i] = pngHeader[i];
        }

        if (paletteId >= 0) {
            // The palette resource name is built from the image name and id, for example "hero"
            // with id 2 reads "/pal/hero_2.pal".
            applyPalette(name + "_" + paletteId);
        }
        System.gc();
        return Image.createImage(data, 0, dataLength);
    }

    /* Apply an optional .pal palette overlay onto the decoded PNG data. */
    private void applyPalette(String paletteName) {
        int paletteLength = 0;
        int plteOffset = 0;
        for (int k = 0; k < dataLength; k++) {
            if (data[k] != 'P' || data[k + 1] != 'L' || data[k + 2] != 'T' || data[k + 3] != 'E') {
                continue;
            }
            plteOffset = k;
            break;
        }

        // Offset 0 means no PLTE chunk was found, because the first 16 bytes always hold the
        // restored header.
        if (plteOffset == 0) {
            return;
        }
        // Reads the big-endian chunk length just before "PLTE" and adds 4, so the .pal file must
        // supply the palette bytes followed by the 4-byte chunk CRC. A file shorter than that
        // throws EOFException, and the data is left unchanged.
        paletteLength = (((data[plteOffset - 4] & 255) << 24) | ((data[plteOffset - 3] & 255) << 16) | ((data[plteOffset - 2] & 255) << 8) | (data[plteOffset - 1] & 255)) + 4;
        byte pal[] = null;
        try {
            paletteStream = openResource("/pal/" + paletteName + ".pal");
            if (paletteStream == null) {
                return;
            }
            pal = new byte[paletteLength];
            new DataInputStream(paletteStream).readFully(pal, 0, paletteLength);
            paletteStream.close();
        } catch (IOException ioe) {
            System.out.println(new StringBuffer().append("Resource() error:").append(ioe).toString());
            try {
                paletteStream.close();
            } catch (IOException e) {}
            return;
        }
        for (int k = 0; k < paletteLength; k++) {
            data[plteOffset + 4 + k] = pal[k];
        }

    }

    private synchronized InputStream openResource(String path) {
        // A path without a leading slash is resolved relative to this class's package.
        return getClass().getResourceAsStream(path);
    }

    //按名称和编号查找图片所在位置
    public static int findImage(String imageName, int paletteId) {
        int i = imageName.indexOf(".");
        if (i > -1) {
            imageName = imageName.substring(0, i);
        }
        // Freed slots that have not been flushed are still found here, and the reference count is
        // left unchanged.
        for (i = capacity - 1; i >= 0; --i) {
            if (names[i] == null || !imageName.equals(names[i]) || paletteId != paletteIds[i]) {
                continue;
            }
            return i;
        }
        return -1;
    }

    //清空指定位置的图片
    public static void clearImage(int iIndex) {
        if (iIndex < 0) {
            return;
        }

        // The name and reference count are kept, so ensureLoaded can reload this slot later.
        images[iIndex] = null;
    }

    //确保指定位置的图片被加载
    public void ensureLoaded(int iIndex) {
        if (iIndex < 0) {
            return;
        }

        // This loads immediately and bypasses the pending lists.
        if (images[iIndex] == null && names[iIndex] != null) {
            images[iIndex] = loadImage(names[iIndex], paletteIds[iIndex]);
        }

    }
}
