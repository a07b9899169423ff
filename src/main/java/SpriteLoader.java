import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteLoader
{
    public static final int FILE_MAGIC = 1634349568;

    private static final int ZERO = 0;

    private static final int TWO = 2;

    private static final int ONE = 1;

    private DataInputStream reader;

    private String resourceName;

    private int resourceCount;

    private short[] resourceIds;

    private int[] resourceCodes;

    private SpriteLoader.SpriteData[] resources;

    private int oldCount;

    private short[] oldIds;

    private int[] oldCodes;

    private SpriteLoader.SpriteData[] oldResources;

    private String lastName;

    private int frameIndex;

    private int regionIndex;

    private int partCount;

    private int cellCount;

    private int imageIndex;

    private int drawX;

    private int drawY;

    public int pendingCode;

    public SpriteLoader()
    {
    }

    public void loadResources(int count, short[] ids)
    {
        int index;
        int found;

        if (resources != null)
        {
            // release the images of resources that are not requested again
            for (index = resourceCount - 1; index >= 0; --index)
            {
                found = 0;

                for (int other = count - 1; other >= 0; --other)
                {
                    if (resourceIds[index] == ids[other])
                    {
                        found = 1;
                        break;
                    }
                }

                if (found == 0)
                {
                    for (found = resources[index].imageCount - 1; found >= 0; --found)
                    {
                        ImageCache.releaseIndex(resources[index].imageIds[found]);
                        resources[index].imageIds[found] = -1;
                    }
                }
            }
        }

        moveToOld();
        resourceCount = count;
        resourceIds = new short[count];
        resourceCodes = new int[count];
        resources = new SpriteLoader.SpriteData[count];

        for (index = count - 1; index >= 0; --index)
        {
            resourceIds[index] = ids[index];
            resourceCodes[index] = GameData.resourceCodeTable[findTypeIndex(ids[index])];
        }

        linkResources();
        clearOld();
    }

    public void releaseAll()
    {
        for (int index = resourceCount - 1; index >= 0; --index)
        {
            for (int part = resources[index].imageCount - 1; part >= 0; --part)
            {
                ImageCache.releaseIndex(resources[index].imageIds[part]);
                resources[index].imageIds[part] = -1;
            }
        }

        ImageCache.flushUnloadList();
        resources = null;
        resourceIds = null;
        resourceCodes = null;
        System.gc();
    }

    private String readString(int length) throws Exception
    {
        byte[] bytes = new byte[length];

        for (int i = 0; i < length; ++i)
        {
            bytes[i] = reader.readByte();
        }

        lastName = new String(bytes, 0, length);
        return lastName;
    }

    private int findTypeIndex(short type)
    {
        int index;

        for (index = 0; type != GameData.resourceTypeTable[index]; ++index)
        {
            ;
        }

        return index;
    }

    private void moveToOld()
    {
        if (resources == null)
        {
            return;
        }

        oldCount = resourceCount;
        oldIds = resourceIds;
        oldCodes = resourceCodes;
        oldResources = resources;
        resourceIds = null;
        resourceCodes = null;
        resources = null;
        resourceCount = 0;
    }

    private void clearOld()
    {
        oldCount = 0;
        oldIds = null;
        oldCodes = null;
        oldResources = null;
    }

    private void linkResources()
    {
        int index;
        int oldIndex;

        // reuse already loaded data for resources with the same id and code
        for (index = 0; index < resourceCount; ++index)
        {
            for (oldIndex = 0; oldIndex < oldCount; ++oldIndex)
            {
                if (resourceIds[index] == oldIds[oldIndex] && resourceCodes[index] == oldCodes[oldIndex])
                {
                    resources[index] = oldResources[oldIndex];
                    break;
                }
            }
        }

        oldResources = null;

        for (index = 0; index < resourceCount; ++index)
        {
            if (resources[index] == null)
            {
                resources[index] = new SpriteLoader.SpriteData(resourceCodes[index]);
                resourceName = GameData.resourceNameTable[findTypeIndex(resourceIds[index])];

                try
                {
                    reader = new DataInputStream(this.getClass().getResourceAsStream(resourceName + ".anj"));
                }
                catch (Exception e)
                {
                    ;
                }

                try
                {
                    if (reader.readInt() != FILE_MAGIC)
                    {
                        return;
                    }
                }
                catch (IOException e)
                {
                    ;
                }

                try
                {
                    resources[index].readData();
                }
                catch (Exception e)
                {
                    ;
                }

                try
                {
                    reader.close();
                    reader = null;
                }
                catch (Exception e)
                {
                    ;
                }
            }
        }
    }

    public int findResourceIndex(short type)
    {
        int index = 0;

        while (type != resourceIds[index])
        {
            ++index;

            if (index == resourceCount)
            {
                System.out.println("Resource Type " + type + " haven't load.");
                return -1;
            }
        }

        return index;
    }

    public int findActionIndex(int resource, int action)
    {
        int index = 0;

        while (action != resources[resource].sequenceActionIds[index])
        {
            ++index;

            if (index == resources[resource].sequenceCount)
            {
                System.out.println("Action " + action + " not found in " + GameData.resourceNameTable[findTypeIndex(resourceIds[resource])]);
                return 0;
            }
        }

        return index;
    }

    public int getSequenceLength(int resource, int action)
    {
        return resources[resource].sequenceFrameCounts[action];
    }

    public int findHitboxIndex(int resource, int action, int frame, int type)
    {
        if (resources[resource].hitboxCount[resources[resource].sequenceFrameIndices[action][frame]] == 0)
        {
            return -1;
        }
        else
        {
            int index = 0;

            while (type != resources[resource].hitboxTypes[resources[resource].sequenceFrameIndices[action][frame]][index])
            {
                ++index;

                if (index == resources[resource].hitboxCount[resources[resource].sequenceFrameIndices[action][frame]])
                {
                    return -1;
                }
            }

            return index;
        }
    }

    public int getHitboxX(int resource, int action, int frame, int hitbox)
    {
        return resources[resource].hitboxX[resources[resource].sequenceFrameIndices[action][frame]][hitbox] + resources[resource].frameOffsetX[resources[resource].sequenceFrameIndices[action][frame]] - (resources[resource].hitboxWidths[resources[resource].sequenceFrameIndices[action][frame]][hitbox] >> 1);
    }

    public int getHitboxY(int resource, int action, int frame, int hitbox)
    {
        return resources[resource].hitboxY[resources[resource].sequenceFrameIndices[action][frame]][hitbox] + resources[resource].frameOffsetY[resources[resource].sequenceFrameIndices[action][frame]] - (resources[resource].hitboxHeights[resources[resource].sequenceFrameIndices[action][frame]][hitbox] >> 1);
    }

    public short getHitboxWidth(int resource, int action, int frame, int hitbox)
    {
        return resources[resource].hitboxWidths[resources[resource].sequenceFrameIndices[action][frame]][hitbox];
    }

    public short getHitboxHeight(int resource, int action, int frame, int hitbox)
    {
        return resources[resource].hitboxHeights[resources[resource].sequenceFrameIndices[action][frame]][hitbox];
    }

    public short findFrameAt(int resource, int action, int time)
    {
        short frame;

        for (frame = 0; frame < resources[resource].sequenceFrameCounts[action]; ++frame)
        {
            if (time < resources[resource].sequenceStartTicks[action][frame])
            {
                return (short)(frame - 1);
            }
        }

        return (short)(frame - 1);
    }

    public void draw(Graphics g, int x, int y, int resource, int action, int frame)
    {
        frameIndex = resources[resource].sequenceFrameIndices[action][frame];
        partCount = resources[resource].framePartCount[frameIndex];

        for (int part = 0; part < partCount; ++part)
        {
            regionIndex = resources[resource].framePartRegion[frameIndex][part];

            // ids are stored as unsigned bytes
            if (regionIndex < 0)
            {
                regionIndex += 256;
            }

            imageIndex = resources[resource].imageIds[resources[resource].regionImage[regionIndex]];
            drawX = x + resources[resource].frameOffsetX[frameIndex] + resources[resource].frameDestX[frameIndex][part];
            drawY = y + resources[resource].frameOffsetY[frameIndex] + resources[resource].frameDestY[frameIndex][part];
            int transform = 0;

            if ((resources[resource].frameFlags[frameIndex][part] & 240) != 0)
            {
                transform |= 2;
            }

            if ((resources[resource].frameFlags[frameIndex][part] & 15) != 0)
            {
                transform |= 1;
            }

            g.setClip(drawX, drawY, resources[resource].regionW[regionIndex], resources[resource].regionH[regionIndex]);
            g.drawRegion(ImageCache.images[imageIndex], resources[resource].regionX[regionIndex], resources[resource].regionY[regionIndex], resources[resource].regionW[regionIndex], resources[resource].regionH[regionIndex], transform, drawX, drawY, 20);
        }
    }

    private final class SpriteData
    {
        private byte imageCount;

        private int[] imageIds;

        private int typeCode;

        private short regionCount;

        private byte[] regionImage;

        private short[] regionX;

        private short[] regionY;

        private short[] regionW;

        private short[] regionH;

        private short frameCount;

        private byte[] frameOffsetX;

        private byte[] frameOffsetY;

        private byte[] framePartCount;

        private byte[][] framePartRegion;

        private byte[][] frameDestX;

        private byte[][] frameDestY;

        private byte[][] frameFlags;

        private byte[] hitboxCount;

        private byte[][] hitboxTypes;

        private byte[][] hitboxX;

        private byte[][] hitboxY;

        private short[][] hitboxWidths;

        private short[][] hitboxHeights;

        private int sequenceCount;

        private short[] sequenceActionIds;

        private short[] sequenceFrameCounts;

        private short[][] sequenceStartTicks;

        private short[][] sequenceFrameIndices;

        private SpriteData(int code)
        {
            typeCode = code;
        }

        private void readData() throws Exception
        {
            imageCount = reader.readByte();
            imageIds = new int[imageCount];
            int i;

            for (i = 0; i < imageCount; ++i)
            {
                imageIds[i] = ImageCache.acquireImage(readString(reader.readShort() - 3), typeCode);
            }

            regionCount = (short)reader.readUnsignedByte();
            regionImage = new byte[regionCount];
            regionX = new short[regionCount];
            regionY = new short[regionCount];
            regionW = new short[regionCount];
            regionH = new short[regionCount];

            for (i = 0; i < regionCount; ++i)
            {
                regionImage[i] = reader.readByte();
                regionX[i] = (short)reader.readUnsignedByte();
                regionY[i] = (short)reader.readUnsignedByte();
                regionW[i] = (short)reader.readUnsignedByte();
                regionH[i] = (short)reader.readUnsignedByte();
            }

            frameCount = reader.readShort();
            frameOffsetX = new byte[frameCount];
            frameOffsetY = new byte[frameCount];
            hitboxCount = new byte[frameCount];
            hitboxTypes = new byte[frameCount][];
            hitboxX = new byte[frameCount][];
            hitboxY = new byte[frameCount][];
            hitboxWidths = new short[frameCount][];
            hitboxHeights = new short[frameCount][];
            framePartCount = new byte[frameCount];
            framePartRegion = new byte[frameCount][];
            frameDestX = new byte[frameCount][];
            frameDestY = new byte[frameCount][];
            frameFlags = new byte[frameCount][];

            for (i = 0; i < frameCount; ++i)
            {
                frameOffsetX[i] = reader.readByte();
                frameOffsetY[i] = reader.readByte();
                hitboxCount[i] = reader.readByte();

                if (hitboxCount[i] > 0)
                {
                    hitboxTypes[i] = new byte[hitboxCount[i]];
                    hitboxX[i] = new byte[hitboxCount[i]];
                    hitboxY[i] = new byte[hitboxCount[i]];
                    hitboxWidths[i] = new short[hitboxCount[i]];
                    hitboxHeights[i] = new short[hitboxCount[i]];

                    for (int box = 0; box < hitboxCount[i]; ++box)
                    {
                        hitboxTypes[i][box] = reader.readByte();
                        hitboxX[i][box] = reader.readByte();
                        hitboxY[i][box] = reader.readByte();
                        hitboxWidths[i][box] = (short)reader.readUnsignedByte();
                        hitboxHeights[i][box] = (short)reader.readUnsignedByte();
                    }
                }

                framePartCount[i] = reader.readByte();
                framePartRegion[i] = new byte[framePartCount[i]];
                frameDestX[i] = new byte[framePartCount[i]];
                frameDestY[i] = new byte[framePartCount[i]];
                frameFlags[i] = new byte[framePartCount[i]];

                for (int part = 0; part < framePartCount[i]; ++part)
                {
                    framePartRegion[i][part] = reader.readByte();
                    frameDestX[i][part] = reader.readByte();
                    frameDestY[i][part] = reader.readByte();
                    frameFlags[i][part] = reader.readByte();
                }
            }

            sequenceCount = reader.readByte();
            sequenceActionIds = new short[sequenceCount];
            sequenceFrameCounts = new short[sequenceCount];
            sequenceStartTicks = new short[sequenceCount][];
            sequenceFrameIndices = new short[sequenceCount][];

            for (i = 0; i < sequenceCount; ++i)
            {
                sequenceActionIds[i] = reader.readShort();
                sequenceFrameCounts[i] = reader.readShort();
                sequenceStartTicks[i] = new short[sequenceFrameCounts[i]];
                sequenceFrameIndices[i] = new short[sequenceFrameCounts[i]];

                for (int step = 0; step < sequenceFrameCounts[i]; ++step)
                {
                    sequenceStartTicks[i][step] = reader.readShort();
                    sequenceFrameIndices[i][step] = reader.readShort();
                }
            }
        }
    }
}
