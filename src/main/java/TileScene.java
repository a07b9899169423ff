/*
 * Loads a binary scene resource into memory and decodes a header, an image-name table, up to four
 * tile layers, a grid of per-cell flag bytes and a list of objects with typed attributes, in that
 * order, through one read cursor over a little-endian byte buffer. Each tile entry becomes an
 * ImageCache index plus a source column and row inside a 256-pixel-wide sheet. paintLayer draws a
 * layer either tile by tile or through a per-layer off-screen ring buffer that repaints only the
 * column or row that scrolled in, and paintMiniMap renders the cell grid the same two ways. The
 * expected order is: construct, call loadScene, optionally call setLayerCache and setMiniMap, then
 * paint each frame and call release when done.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileScene
{
    /**
     * Resource stream, used only by loadScene.
     */
    private InputStream stream;
    /**
     * Byte size of the resource, counted in a first read pass before the buffer is allocated.
     */
    private int dataLength;
    /**
     * The whole resource, held in memory only while it is parsed and dropped at the end of
     * loadScene.
     */
    private byte[] sceneData;
    /**
     * Read cursor into sceneData, shared by every read method; each read advances it by the bytes
     * consumed, and skips add to it directly.
     */
    private int readPos;
    /**
     * Each read method also stores its result in the matching last field.
     */
    private byte lastByte;
    private short lastShort;
    private int lastInt;
    private String lastString;
    /**
     * Header bit set: bits 0 to 3 mark which tile layers exist, 0x10 marks an object list and 0x20
     * a cell-flag grid.
     */
    private short flags;
    /**
     * Per-layer size in tiles, read from each layer header; lookupTile wraps coordinates by these.
     */
    private int[] layerCols;
    private int[] layerRows;
    private int viewWidth;
    private int viewHeight;
    /**
     * Tiles needed to cover the view, plus one spare for a partly scrolled edge; also the width
     * and height, in tiles, of each cached layer image.
     */
    private int screenTilesX;
    private int screenTilesY;
    /**
     * Indexed [column][row]; getCellFlag treats any cell outside it as 1.
     */
    private byte[][] cellFlags;
    private int imageCount;
    private String[] imageNames;//图片名
    private int[] imageIds;//图片id
    /**
     * Names of the previous scene, kept so that readImageNames can release them from ImageCache.
     */
    private String[] oldImageNames;
    /**
     * Per-layer wrap switches; when one is false, cells outside the layer are left unpainted
     * instead of repeated.
     */
    private boolean[] layerWrapX;
    private boolean[] layerWrapY;
    /**
     * Holds the shared array last returned by lookupTile: ImageCache index (or -1 for empty),
     * source column, source row.
     */
    private int[] tileInfo;
    /**
     * Scratch pixel position of the tile being drawn, reused by both paint paths.
     */
    private int drawX;
    private int drawY;
    private Graphics[] layerGraphics;
    private Image[] layerImages;
    /**
     * Top-left tile cell each layer was last painted at; paintLayer compares against it to choose
     * between a full rebuild, an edge update or no redraw.
     */
    private int[] cachedCellX;
    private int[] cachedCellY;
    /**
     * The slot in each layer's cached image that holds the first visible column (offsetX) and row
     * (offsetY), kept between 0 and screenTiles minus one.
     */
    private int[] offsetX;
    private int[] offsetY;
    /**
     * Scratch values for edge repaints: the map column or row being brought in, and the ring start
     * to place it with.
     */
    private int edgeIndex;
    private int ringOffset;
    private int cellX;
    private int cellY;
    /**
     * Three-slot result buffer reused by every lookupTile call, so its contents change on the next
     * lookup.
     */
    private int[] tileBuf;
    /**
     * Indexed [layer][column][row]; -1 marks an empty tile.
     */
    private short[][][] tileIds;
    /**
     * Tile position inside the source sheet, in tiles, decoded from the low ten bits of each
     * entry.
     */
    private byte[][][] tileSrcCol;
    private byte[][][] tileSrcRow;
    /**
     * Pixels per cell on the minimap; setZoom sets it to 1, 2 or 4.
     */
    private byte cellSize = 2;
    private Graphics miniGraphics;
    private Image miniImage;
    /**
     * Requested minimap side in pixels.
     */
    private int miniSize;
    /**
     * Grid cell shown at the minimap's top-left, recomputed on each paintMiniMap; negative when
     * the grid is smaller than the minimap and is centred.
     */
    private int miniCellX;
    private int miniCellY;
    /**
     * Minimap origin of the previous paint, used like cachedCellX to choose between a rebuild, an
     * edge update or reuse.
     */
    private int prevMiniCellX;
    private int prevMiniCellY;
    /**
     * Ring start slots of the cached minimap image.
     */
    private int ringX;
    private int ringY;
    /**
     * Scratch pixel position of the minimap cell being drawn.
     */
    private int cellPx;
    private int cellPy;
    /**
     * Fill colour for cleared regions of cached layer images; black unless setBgColor changes it.
     */
    private int bgColor;
    private int loadPhase;
    /**
     * Zoom codes accepted by setZoom; any value other than LEVEL_NEAR or LEVEL_MID, LEVEL_FAR
     * included, selects a two-pixel cell.
     */
    public static final int LEVEL_FAR = 8;
    public static final int LEVEL_NEAR = 16;
    public static final int LEVEL_MID = 4;
    /**
     * Object table filled by readObjects; each array is indexed by object, and each prop array
     * then by attribute.
     */
    public int objectCount;
    public short[] objectTypes;
    public int[] objectX;
    public int[] objectY;
    /**
     * For each object, the number of attributes that follow; each prop row has exactly this
     * length.
     */
    public int[] objectAttrCount;
    /**
     * The attribute type decides which of propBytes, propShorts, propInts or propStrings holds the
     * value; the other three keep their default at that slot.
     */
    public short[][] propTypes;
    public short[][] propIds;
    public byte[][] propBytes;
    public short[][] propShorts;
    public int[][] propInts;
    public String[][] propStrings;
    /**
     * Count of set bits among flags bits 0 to 3, so 0 to 4.
     */
    public int layerTotal; 
    /**
     * Header values divided by 16 with integer truncation, giving the cell-grid size; for example
     * 640 becomes 40.
     */
    public int gridW;
    public int gridH;
    /**
     * Tile size in pixels, read as signed bytes.
     */
    public byte tileW;
    public byte tileH;
    /**
     * Copy of imageCount, set only after a successful parse.
     */
    public int loadedImageCount;

    /**
     * The view size in pixels determines screenTilesX and screenTilesY once a header is read;
     * nothing is loaded here.
     */
    public TileScene(int width, int height)
    {
        viewWidth = width;
        viewHeight = height;
        tileBuf = new int[3];
        bgColor = 0;        
    }

    /**
     * Reads "<scenePath>.sce" from the class path twice: the first pass only counts bytes so the
     * buffer can be sized exactly, and the second copies them with readFully. If the resource is
     * missing or any read fails, it prints a message and returns without parsing. keepImageNames
     * runs before the try, so even a failed load leaves imageNames and imageIds null and the old
     * names in oldImageNames.
     */
    public void loadScene(String scenePath)
    {
        keepImageNames();
        loadPhase = 0;
        try
        {
            // getResourceAsStream returns null for a missing resource; turning that into an
            // IOException sends it to the same catch path.
            stream = getClass().getResourceAsStream(scenePath + ".sce");
            if(stream == null)
                throw new IOException();
            dataLength = 0;
            while(stream.read() != -1)
                dataLength++;
            stream.close();
            stream = getClass().getResourceAsStream(scenePath + ".sce");
            sceneData = new byte[dataLength];
            new DataInputStream(stream).readFully(sceneData, 0, dataLength);
            stream.close();
            stream = null;
        }
        catch(IOException e)
        {
        	System.out.println(scenePath + ".sce not exist!");
			return;
        }
        // Parsing always starts at byte 0 of the fresh buffer.
        readPos = 0;
        parseData();
        loadedImageCount = imageCount;
        // All parsed data now lives in the typed arrays, so the raw bytes can be freed.
        sceneData = null;
    }

    /**
     * Releases every image acquired for the current scene, last index first, and marks each slot
     * -1; it then asks ImageCache to flush its unload list before the scene arrays are dropped. It
     * needs a completed loadScene, because imageIds must be non-null.
     */
    public void release()
    {
        for(int i = imageCount - 1; i >= 0; i--)
        {
            ImageCache.releaseIndex(imageIds[i]);
            imageIds[i] = -1;
        }
        ImageCache.flushUnloadList();
        layerCols = null;
        layerRows = null;
        cellFlags = null;
        imageNames = null;
        oldImageNames = null;
        tileBuf = null;
        tileInfo = null;
        tileIds = null;
        tileSrcCol = null;
        tileSrcRow = null;
        layerWrapX = null;
        layerWrapY = null;
        objectTypes = null;
        objectX = null;
        objectY = null;
        objectAttrCount = null;
        propTypes = null;
        propIds = null;
        propBytes = null;
        propShorts = null;
        propInts = null;
        propStrings = null;
    }

    private byte readByte()
    {
        // Returns the byte signed, so values 0x80 to 0xFF come back negative.
        return lastByte =  sceneData[readPos++];
    }

    /**
     * Little-endian: the first byte is the low one. Because + binds tighter than &, each term
     * equals the byte & 0xff. Bytes 0x34, 0x12 give 0x1234; a high byte of 0x80 or more yields a
     * negative short.
     */
    private short readShort()
    {
        return lastShort = (short)((sceneData[readPos++] + 256 & 0xff) +
            ((sceneData[readPos++] + 256 & 0xff) << 8));
    }

    /**
     * Uses the same unsigned-byte, little-endian assembly as readShort over four bytes; bytes
     * 0x01, 0x00, 0x00, 0x00 give 1.
     */
    private int readInt()
    {
        return lastInt = (sceneData[readPos++] + 256 & 0xff) +
            ((sceneData[readPos++] + 256 & 0xff) << 8) +
            ((sceneData[readPos++] + 256 & 0xff) << 16) +
            ((sceneData[readPos++] + 256 & 0xff) << 24);
    }

    /**
     * Reads a fixed-width text field. It stops at the first zero byte, then skips the rest of the
     * field, so readPos always moves by exactly length. For length 32 with a zero at position 5,
     * six bytes are read and 26 skipped, giving a five-character string. Characters are built with
     * the platform default encoding; with no zero byte, all length bytes are used.
     */
    private String readString(int length)
    {
        int pos;
        byte[] bytes = new byte[length];
        for(pos = 0; pos < length; pos++)
        {
            bytes[pos] = readByte();
            if(bytes[pos] == 0)
            {
                readPos += length - 1 - pos;
                break;
            }
        }
        return lastString = new String(bytes, 0, pos);
    }

    /**
     * Moves the current names aside for later release and clears both tables before a new load.
     */
    private void keepImageNames()
    {
        oldImageNames = imageNames;
        imageNames = null;
        imageIds = null;
    }

    /**
     * Sections are read in file order, and each is present only when its flags bit is set; the
     * reader depends on that order because the data has no section markers.
     */
    private void parseData()
    {
        readHeader();
        readImageNames();
        if((flags & 0xf) != 0) //是否有背景瓦片
            readLayers();
        if((flags & 0x20) == 32) //地图碰撞
            readCellGrid();
        if((flags & 0x10) == 16) //地图物件
            readObjects();
    }
    
    /**
     * Header layout: grid width as an int, grid height as an int, tile width as a byte, tile
     * height as a byte, then flags as a short.
     */
    private void readHeader()
    {
        gridW = readInt();
        gridH = readInt();
        tileW = readByte();
        tileH = readByte();
        // Example: a 240-pixel-wide view with 16-pixel tiles gives (240 + 15) / 16 + 1 = 16 tiles
        // across.
        screenTilesX = (viewWidth + tileW - 1) / tileW + 1;
        screenTilesY = (viewHeight + tileH - 1) / tileH + 1;
        gridW >>= 4;
        gridH >>= 4;
        flags = readShort();
        layerTotal = 0;
        if((flags & 1) == 1)
            layerTotal++;
        if((flags & 2) == 2)
            layerTotal++;
        if((flags & 4) == 4)
            layerTotal++;
        if((flags & 8) == 8)
            layerTotal++;
    }

    /**
     * Reads an int count followed by one 32-byte name per image, acquires each from ImageCache and
     * keeps the returned index in imageIds. Old names are released before the new ones are
     * acquired, and two bytes after the table are skipped unread.
     */
    private void readImageNames()
    {
        imageCount = readInt();
        imageNames = new String[imageCount];
        imageIds = new int[imageCount];
        if(oldImageNames != null)
        {
            for(int i = oldImageNames.length - 1; i >= 0; i--)
            {
                ImageCache.releaseImage(oldImageNames[i]);
            }
        }
        
        for(int i = 0; i < imageCount; i++)
        {
            imageNames[i] = readString(32);
            imageIds[i] = ImageCache.acquireImage(imageNames[i]);
        }
        readPos += 2;
    }
    
    /**
     * Each layer holds cols and rows as ints, then rows * cols shorts with the column index
     * varying fastest; the arrays are stored [column][row] regardless. The per-layer paint state
     * is allocated only after all layers are read, so setLayerCache and paintLayer need this
     * method to have run.
     */
    private void readLayers()
    {
        layerWrapX = new boolean[layerTotal];
        layerWrapY = new boolean[layerTotal];
        layerCols = new int[layerTotal];
        layerRows = new int[layerTotal];
        tileIds = new short[layerTotal][][];
        tileSrcCol = new byte[layerTotal][][];
        tileSrcRow = new byte[layerTotal][][];
        for(int layer = 0; layer < layerTotal; layer++)
        {
            layerWrapX[layer] = false;
            layerWrapY[layer] = false;
            layerCols[layer] = readInt();
            layerRows[layer] = readInt();
            tileIds[layer] = new short[layerCols[layer]][layerRows[layer]];
            tileSrcCol[layer] = new byte[layerCols[layer]][layerRows[layer]];
            tileSrcRow[layer] = new byte[layerCols[layer]][layerRows[layer]];
            for(int row = 0; row < layerRows[layer]; row++)
            {
                for(int col = 0; col < layerCols[layer]; col++)
                {
                    short raw = readShort();
                    //空瓦片
                    if((raw & 0xf3ff) == 62463)
                    {
                        tileIds[layer][col][row] = -1;
                        continue;
                    }
                    raw |= 0xffff0c00;
                    //高4位为图片索引
                    tileIds[layer][col][row] = (short)imageIds[raw + 65536 >> 12 & 0xf];
                    // Division binds before subtraction and &, so with 16-pixel tiles the mask is
                    // 15 and picks the low four bits; low bits of 37 give column 5. The mask acts
                    // as a modulo only when 256 / tileW is a power of two.
                    tileSrcCol[layer][col][row] = (byte)(raw & 256 / tileW - 1);
                    // Multiplying the ten-bit index by tileW and shifting right by 8 divides it by
                    // the 256 / tileW tiles per sheet row: 37 * 16 >> 8 = 2, so tile 37 is at row
                    // 2, column 5.
                    tileSrcRow[layer][col][row] = (byte)(((raw & 1023) * tileW) >> 8);
                }
            }
        }
        layerGraphics = new Graphics[layerTotal];
        layerImages = new Image[layerTotal];
        cachedCellX = new int[layerTotal];
        cachedCellY = new int[layerTotal];
        offsetX = new int[layerTotal];
        offsetY = new int[layerTotal];
    }
    
    /**
     * Reads gridH rows of gridW bytes, row by row, and stores them [column][row]; the grid size
     * comes from the header, not from the layer sizes.
     */
    private void readCellGrid()
    {
        cellFlags = new byte[gridW][gridH];
        for(int row = 0; row < gridH; row++)
        {
            for(int col = 0; col < gridW; col++)
                cellFlags[col][row] = readByte();
            
        }
    }
    
    /**
     * Record layout: type short, x int, y int, 36 skipped bytes, attribute count int, then for
     * each attribute a type short, an id short and a value. The value's width follows the type: a
     * byte for 0, a short for 1, an int for 2, a 32-byte string for 3. An unknown type reads no
     * value, so the next attribute starts right after its id. With a count of zero the arrays are
     * not allocated and keep what they held.
     */
    private void readObjects()
    {
        objectCount = readInt();
        if(objectCount == 0)
            return;
        objectTypes = new short[objectCount];
        objectX = new int[objectCount];
        objectY = new int[objectCount];
        objectAttrCount = new int[objectCount];
        propTypes = new short[objectCount][];
        propIds = new short[objectCount][];
        propBytes = new byte[objectCount][];
        propShorts = new short[objectCount][];
        propInts = new int[objectCount][];
        propStrings = new String[objectCount][];
        for(int obj = 0; obj < objectCount; obj++)
        {
            objectTypes[obj] = readShort();
            objectX[obj] = readInt();
            objectY[obj] = readInt();
            readPos += 36;
            objectAttrCount[obj] = readInt();
            propTypes[obj] = new short[objectAttrCount[obj]];
            propIds[obj] = new short[objectAttrCount[obj]];
            propBytes[obj] = new byte[objectAttrCount[obj]];
            propShorts[obj] = new short[objectAttrCount[obj]];
            propInts[obj] = new int[objectAttrCount[obj]];
            propStrings[obj] = new String[objectAttrCount[obj]];
            for(int attr = 0; attr < objectAttrCount[obj]; attr++)
            {
                propTypes[obj][attr] = readShort();
                propIds[obj][attr] = readShort();
                switch(propTypes[obj][attr])
                {
                    case 0: // '\0'
                        propBytes[obj][attr] = readByte();
                        break;

                    case 1: // '\001'
                        propShorts[obj][attr] = readShort();
                        break;

                    case 2: // '\002'
                        propInts[obj][attr] = readInt();
                        break;

                    case 3: // '\003'
                        propStrings[obj][attr] = readString(32);
                        break;
                }
            }
        }
    }
    
    /**
     * Folds coordinates into the layer so maps repeat in both directions; negative values go
     * through a second modulo. With 10 columns, x = -3 becomes (10 + -3) % 10 = 7 and x = -10
     * becomes 0. It returns the shared tileBuf, so callers must read it before the next lookup.
     */
    private int[] lookupTile(int layer, int x, int y)
    {
        if(x >= layerCols[layer])
            x %= layerCols[layer];
        else
        if(x < 0)
            x = (layerCols[layer] + x % layerCols[layer]) % layerCols[layer];
        if(y >= layerRows[layer])
            y %= layerRows[layer];
        else
        if(y < 0)
            y = (layerRows[layer] + y % layerRows[layer]) % layerRows[layer];
        tileBuf[0] = tileIds[layer][x][y];
        tileBuf[1] = tileSrcCol[layer][x][y];
        tileBuf[2] = tileSrcRow[layer][x][y];
        return tileBuf;
    }
    
    /**
     * Drops only the object arrays; objectCount and the rest of the scene stay as they are.
     */
    public void clearObjects()
    {
        objectTypes = null;
        objectX = null;
        objectY = null;
        objectAttrCount = null;
        propTypes = null;
        propIds = null;
        propBytes = null;
        propShorts = null;
        propInts = null;
        propStrings = null;
    }
    
    /**
     * Indexes the grid directly, so a grid must have been loaded and the cell must lie inside
     * gridW by gridH.
     */
    public void setCell(int cellX, int cellY, int flag)
    {
        cellFlags[cellX][cellY] = (byte)flag;
    }
    
    /**
     * Needs readLayers to have run and a layer index below layerTotal.
     */
    public void setLayerFlags(int layer, boolean wrapX, boolean wrapY)
    {
        layerWrapX[layer] = wrapX;
        layerWrapY[layer] = wrapY;
    }

    public boolean isLayerWrappedX(int i)
    {
        if(layerWrapX[i])
            return true;
        else
            return false;
    }

    /**
     * Returns 0 everywhere when no grid was loaded and 1 for any cell outside the grid, so the
     * minimap draws the area beyond the grid like a flagged cell.
     */
    public byte getCellFlag(int cellX, int cellY)
    {
        if(cellFlags == null)
            return 0;
        if(cellX < gridW && cellY < gridH && cellX >= 0 && cellY >= 0)
            return cellFlags[cellX][cellY];
        else
            return 1;
    }
    
    /**
     * Builds a new tileW by tileH image and draws the whole source sheet shifted so that only the
     * wanted tile lands on it; anchor 20 is TOP | LEFT. An empty tile yields the image as created,
     * with nothing drawn, and coordinates wrap through lookupTile.
     */
    public Image renderTile(int layer, int tileX, int tileY)
    {
        Image image = Image.createImage(tileW, tileH);
        Graphics graphics = image.getGraphics();
        tileInfo = lookupTile(layer, tileX, tileY);
        if(tileInfo[0] > -1)
            graphics.drawImage(ImageCache.images[tileInfo[0]], -tileInfo[1] * tileW, -tileInfo[2] * tileH, 20);
        return image;
    }
    
    /**
     * An index at or past the table end is logged and answered with a single space.
     */
    public String getImageName(int index)
    {
        if(index >= imageNames.length)
        {
            System.out.println("index overflow when call sceneLibrary.getBGImageName");
            return " ";
        }
        else
        {
            return imageNames[index];
        }
    }

    /**
     * Enabling allocates a fresh ring image of screenTilesX by screenTilesY tiles; it drops the
     * old image and calls System.gc first so both need not exist at once. Clearing layerGraphics
     * forces a full rebuild on the next paintLayer, and the ring starts at the middle slot, for
     * example 8 of 16. Disabling makes paintLayer draw tile by tile.
     */
    public void setLayerCache(int layer, boolean cached)
    {
        if(cached)
        {
            layerImages[layer] = null;
            System.gc();
            layerImages[layer] = Image.createImage(screenTilesX * tileW, screenTilesY * tileH);
            layerGraphics[layer] = null;
            offsetX[layer] = screenTilesX >> 1;
            offsetY[layer] = screenTilesY >> 1;
        } else
        {
            layerImages[layer] = null;
            layerGraphics[layer] = null;
        }
    }
    
    /**
     * Always discards the old minimap image. When enabled, the new one is (size / cellSize + 1)
     * cells square; size 64 with cellSize 2 gives 66 pixels. Resetting both origins to 0 with
     * miniGraphics null makes the next paintMiniMap rebuild it fully.
     */
    public void setMiniMap(boolean cached, int size)
    {
        miniImage = null;
        miniGraphics = null;
        miniCellX = 0;
        miniCellY = 0;
        prevMiniCellX = 0;
        prevMiniCellY = 0;
        if(!cached)
            return;
        System.gc();
        miniImage = Image.createImage((size / cellSize + 1) * cellSize, (size / cellSize + 1) * cellSize);
        ringX = screenTilesX;
        ringY = screenTilesY;
        miniSize = size;
    }
    
    /**
     * A cached minimap is rebuilt, at the last requested size, only when the cell size actually
     * changes.
     */
    public void setZoom(int zoomLevel)
    {
        byte zoom;
        if(zoomLevel == LEVEL_NEAR)
            zoom = 1;
        else
        if(zoomLevel == LEVEL_MID)
            zoom = 4;
        else
            zoom = 2;
        if(cellSize != zoom)
        {
            cellSize = zoom;
            if(miniImage != null)
                setMiniMap(true, miniSize);
        }
    }
    
    /**
     * Converts a map pixel to minimap pixels relative to the last painted minimap origin. With
     * 16-pixel tiles, mapX 160 and miniCellX 4 give (10 - 4) * 2 = 12 at cellSize 2; add the
     * minimap's screen position to place it.
     */
    public int toMiniMapX(int mapX)
    {
        return (mapX / tileW - miniCellX) * cellSize;
    }

    public int toMiniMapY(int mapY)
    {
        return (mapY / tileH - miniCellY) * cellSize;
    }

    public void setBgColor(int color)
    {
        bgColor = color;
    }
    /**
     * Draws one layer so that map pixel (x, y) sits at the view's top-left, and always leaves the
     * clip set to the whole view. Without a cache, each visible tile is blitted from its sheet;
     * with a cache, the ring image is rebuilt, patched at one edge or reused, then drawn four
     * times.
     */
    public void paintLayer(Graphics graphics, int layer, int x, int y)
    {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        // Top-left visible cell; the remainders below give the sub-tile scroll, so x = 37 with
        // 16-pixel tiles gives cell 2 and a drawing start of -5.
        cellX = x / tileW;
        cellY = y / tileH;
		if (layerImages[layer] == null)
        {
            drawX = -(x % tileW);
            for(int col = cellX; col < screenTilesX + cellX; col++)
            {
                // Cells outside a non-wrapping layer are skipped but still take up their space, so
                // later tiles keep their screen position.
                if(!layerWrapX[layer] && (col < 0 || col >= layerCols[layer]))
                {
                    drawX += tileW;
                } else
                {
                    drawY = -(y % tileH);
                    for(int row = cellY; row < screenTilesY + cellY; row++)
                    {
                        if(!layerWrapY[layer] && (row < 0 || row >= layerRows[layer]))
                        {
                            drawY += tileH;
                        } else
                        {
                            tileInfo = lookupTile(layer, col, row);
                            if(tileInfo[0] > -1)
                            {
                                // Clipping to the tile cell lets the full sheet be drawn at an
                                // offset while only the wanted tile shows.
                                graphics.setClip(drawX, drawY, tileW, tileH);
                                graphics.drawImage(ImageCache.images[tileInfo[0]],
                                    drawX - tileInfo[1] * tileW, drawY - tileInfo[2] * tileH, 20);
                            }
                            drawY += tileH;
                        }
                    }

                    drawX += tileW;
                }
            }

        } else
        {
            // A missing graphics context, or a jump of more than one cell in either axis, cannot
            // be handled by a single edge strip. In that case the whole image is cleared with
            // bgColor and refilled, and the ring offsets are kept.
            if(layerGraphics[layer] == null || Math.abs(cellX - cachedCellX[layer]) > 1 || Math.abs(cellY - cachedCellY[layer]) > 1)
            {
                layerGraphics[layer] = layerImages[layer].getGraphics();
                layerGraphics[layer].setColor(bgColor);
                layerGraphics[layer].fillRect(0, 0, screenTilesX * tileW, screenTilesY * tileH);
                for(int col = 0; col < screenTilesX; col++)
                {
                    if(!layerWrapX[layer] && (col + cellX < 0 || col + cellX >= layerCols[layer]))
                        continue;
                    for(int row = 0; row < screenTilesY; row++)
                    {
                        if(!layerWrapY[layer] && (row + cellY < 0 || row + cellY >= layerRows[layer]))
                            continue;
                        // For wrapping layers the modulo alone can leave a negative index;
                        // lookupTile folds it back into range.
                        tileInfo = lookupTile(layer, (col + cellX) % layerCols[layer], (row + cellY) % layerRows[layer]);
                        if(tileInfo[0] > -1)
                        {
                            // Visible column col lives in ring slot (offsetX + col) mod
                            // screenTilesX; with 16 slots and offsetX 8, column 0 goes to slot 8
                            // and column 8 to slot 0.
                            if(col < screenTilesX - offsetX[layer])
                                drawX = (offsetX[layer] + col) * tileW;
                            else
                                drawX = (col - (screenTilesX - offsetX[layer])) * tileW;
                            if(row < screenTilesY - offsetY[layer])
                                drawY = (offsetY[layer] + row) * tileH;
                            else
                                drawY = (row - (screenTilesY - offsetY[layer])) * tileH;
                            layerGraphics[layer].setClip(drawX, drawY, tileW, tileH);
                            layerGraphics[layer].clipRect(drawX, drawY, tileW, tileH);
                            // Each slot is cleared with bgColor before drawing, so the tile's
                            // transparent pixels do not show older content.
                            layerGraphics[layer].fillRect(drawX, drawY, tileW, tileH);
                            layerGraphics[layer].drawImage(ImageCache.images[tileInfo[0]], drawX - tileInfo[1] * tileW, drawY - tileInfo[2] * tileH, 20);
                        }
                    }

                }

            } else
            if(cellX != cachedCellX[layer] || cellY != cachedCellY[layer])
            {
                layerGraphics[layer].setColor(bgColor);
                // Single-column step. Moving left, the start slot moves back first and the new
                // left column is drawn there. Moving right, the slot at offsetX, which held the
                // column that scrolled off, receives the new right column, and the start advances
                // at the end of this block.
                if(cellX != cachedCellX[layer])
                {
                    if(cellX < cachedCellX[layer])
                    {
                        offsetX[layer] = (offsetX[layer] + screenTilesX - 1) % screenTilesX;
                        edgeIndex = cellX;
                    } else
                    {
                        edgeIndex = cellX + screenTilesX - 1;
                    }
                    // If the view also moved vertically this frame, the column is placed with the
                    // vertical start it will have after the row step below; offsetY 3 of 12 moving
                    // down places it with 4.
                    if(cellY < cachedCellY[layer])
                        ringOffset = (offsetY[layer] + screenTilesY - 1) % screenTilesY;
                    else
                    if(cellY > cachedCellY[layer])
                        ringOffset = (offsetY[layer] + 1) % screenTilesY;
                    else
                        ringOffset = offsetY[layer];
                    // For a non-wrapping layer, nothing is drawn when the new column lies outside
                    // it, but the ring start still moves.
                    if(layerWrapX[layer] || edgeIndex >= 0 && edgeIndex < layerCols[layer])
                    {
                        for(int row = 0; row < screenTilesY; row++)
                        {
                            if(!layerWrapY[layer] && (row + cellY < 0 || row + cellY >= layerRows[layer]))
                                continue;
                            tileInfo = lookupTile(layer,
                                edgeIndex % layerCols[layer],
                                (row + cellY) % layerRows[layer]);
                            drawX = offsetX[layer] * tileW;
                            if(row < screenTilesY - ringOffset)
                                drawY = (row + ringOffset) * tileH;
                            else
                                drawY = (row - (screenTilesY - ringOffset)) * tileH;
                            if(tileInfo[0] > -1)
                            {
                                layerGraphics[layer].setClip(drawX, drawY, tileW, tileH);
                                layerGraphics[layer].clipRect(drawX, drawY, tileW, tileH);
                                layerGraphics[layer].fillRect(drawX, drawY, tileW, tileH);
                                layerGraphics[layer].drawImage(ImageCache.images[tileInfo[0]],
                                    drawX - tileInfo[1] * tileW, drawY - tileInfo[2] * tileH, 20);
                            } else
                            {
                                // An empty cell still clears its slot, so the tile that scrolled
                                // off does not remain.
                                layerGraphics[layer].setClip(drawX, drawY, tileW, tileH);
                                layerGraphics[layer].clipRect(drawX, drawY, tileW, tileH);
                                layerGraphics[layer].fillRect(drawX, drawY, tileW, tileH);
                            }
                        }

                    }
                    if(cellX >= cachedCellX[layer])
                        offsetX[layer] = (offsetX[layer] + 1) % screenTilesX;
                }
                // Applies the same scheme to one row, using offsetX as already updated by the
                // column step above.
                if(cellY != cachedCellY[layer])
                {
                    if(cellY < cachedCellY[layer])
                    {
                        offsetY[layer] = (offsetY[layer] + screenTilesY - 1) % screenTilesY;
                        edgeIndex = cellY;
                    } else
                    {
                        edgeIndex = cellY + screenTilesY - 1;
                    }
                    if(layerWrapY[layer] || edgeIndex >= 0 && edgeIndex < layerRows[layer])
                    {
                        for(int col = 0; col < screenTilesX; col++)
                        {
                            if(!layerWrapX[layer] && (col + cellX < 0 || col + cellX >= layerCols[layer]))
                                continue;
                            tileInfo = lookupTile(layer,
                                (col + cellX) % layerCols[layer],
                                edgeIndex % layerRows[layer]);
                            drawY = offsetY[layer] * tileH;
                            if(col < screenTilesX - offsetX[layer])
                                drawX = (col + offsetX[layer]) * tileW;
                            else
                                drawX = (col - (screenTilesX - offsetX[layer])) * tileW;
                            if(tileInfo[0] > -1)
                            {
                                layerGraphics[layer].setClip(drawX, drawY, tileW, tileH);
                                layerGraphics[layer].clipRect(drawX, drawY, tileW, tileH);
                                layerGraphics[layer].fillRect(drawX, drawY, tileW, tileH);
                                layerGraphics[layer].drawImage(ImageCache.images[tileInfo[0]],
                                    drawX - tileInfo[1] * tileW, drawY - tileInfo[2] * tileH, 20);
                            } else
                            {
                                layerGraphics[layer].setClip(drawX, drawY, tileW, tileH);
                                layerGraphics[layer].clipRect(drawX, drawY, tileW, tileH);
                                layerGraphics[layer].fillRect(drawX, drawY, tileW, tileH);
                            }
                        }

                    }
                    if(cellY >= cachedCellY[layer])
                        offsetY[layer] = (offsetY[layer] + 1) % screenTilesY;
                }
            }
            // The four copies put slot (offsetX, offsetY) at the view's top-left and the
            // wrapped-around slots after it, with the sub-tile scroll subtracted; the view clip
            // cuts off the rest. With offsetX 5, 16-pixel tiles and x % 16 = 3, the first copy
            // lands at -83, so slot 5 starts at -3.
            graphics.drawImage(layerImages[layer], -(x % tileW) - offsetX[layer] * tileW, -(y % tileH) - offsetY[layer] * tileH, 20);
            graphics.drawImage(layerImages[layer], -(x % tileW) + (screenTilesX - offsetX[layer]) * tileW, -(y % tileH) - offsetY[layer] * tileH, 20);
            graphics.drawImage(layerImages[layer], -(x % tileW) - offsetX[layer] * tileW, -(y % tileH) + (screenTilesY - offsetY[layer]) * tileH, 20);
            graphics.drawImage(layerImages[layer], -(x % tileW) + (screenTilesX - offsetX[layer]) * tileW, -(y % tileH) + (screenTilesY - offsetY[layer]) * tileH, 20);
        }
        graphics.setClip(0, 0, viewWidth, viewHeight);
        // Recorded on both paths so the next call can measure the scroll distance.
        cachedCellX[layer] = cellX;
        cachedCellY[layer] = cellY;
    }
    
    /**
     * Draws a miniSize square of the cell grid at screen (x, y), following the tile under the
     * middle of the view whose top-left is map pixel (mapX, mapY). Cells with flag 1 or 2 use the
     * darker colour and all others the lighter one; when cells are at least two pixels wide, a
     * half-size corner in the other colour is added based on the four neighbours. Like paintLayer,
     * it draws directly when no minimap image exists and otherwise keeps a ring image updated by
     * edge strips.
     */
    public void paintMiniMap(Graphics graphics, int x, int y, int mapX, int mapY)
    {
        int mask = 0;
        // Cells that fit across the minimap, rounded up: 64 pixels at 2 per cell gives 32.
        int miniTiles = (miniSize + cellSize - 1) / cellSize;
        int centerX = (mapX + (viewWidth >> 1)) / tileW;
        int centerY = (mapY + (viewHeight >> 1)) / tileH;
        int half = cellSize >> 1;
        graphics.setClip(x, y, miniSize, miniSize);
        // When the grid is smaller than the minimap it is centred instead of scrolled: gridW 20
        // with 32 minimap cells gives (-12 >> 1) - 1 = -7, so grid columns appear at minimap cells
        // 7 to 26.
        miniCellX = gridW - miniTiles;
        if(miniCellX >= 0)
            miniCellX = Math.max(0, Math.min((centerX - (miniTiles >> 1)) , (gridW - miniTiles)));//使地图始终在miniMapSize范围内显示,随着人物碰到地图边界而停止滚动
        else
            miniCellX = (miniCellX >> 1) - 1;
        miniCellY = gridH - miniTiles;
        if(miniCellY >= 0)
            miniCellY = Math.max(0, Math.min((centerY - (miniTiles >> 1)) , (gridH - miniTiles)));
        else
            miniCellY = (miniCellY >> 1) - 1;
        if(miniImage == null)
        {
            for(int cx = miniCellX; cx < miniTiles + miniCellX; cx++)
            {
                if(cx < 0 || cx >= gridW)
                    continue;
                for(int cy = miniCellY; cy < miniTiles + miniCellY; cy++)
                {
                    if(cy < 0 || cy >= gridH)
                        continue;
                    // Neighbour bits are 1 above, 2 right, 4 below and 8 left. Only a mask of
                    // exactly 3, 6, 9 or 12 (two touching sides) adds a corner; any other value
                    // draws the plain square. A neighbour flag of 2 or more sets bits other than
                    // its own.
                    if(half > 0)
                    {
                        mask =
                            0 | getCellFlag(cx, cy - 1) | getCellFlag(cx + 1, cy) << 1 |
                            getCellFlag(cx, cy + 1) << 2 | getCellFlag(cx - 1, cy) << 3;
                    }
                    cellPx = x + (cx - miniCellX) * cellSize;
                    cellPy = y + (cy - miniCellY) * cellSize;
                    byte cellFlag = getCellFlag(cx, cy);
                    // A flagged cell gets its light corner on the side away from its two flagged
                    // neighbours; for mask 3 (above and right), that is the bottom-left quarter.
                    if(cellFlag == 1 || cellFlag == 2)
                    {
                        graphics.setColor(0xa76522);
                        graphics.fillRect(cellPx, cellPy, cellSize, cellSize);
                        if(half > 0)
                        {
                            graphics.setColor(0xcd8835);
                            switch(mask)
                            {
                                case 3: // '\003'
                                    graphics.fillRect(cellPx, cellPy + half, half, half);
                                    break;

                                case 6: // '\006'
                                    graphics.fillRect(cellPx, cellPy, half, half);
                                    break;

                                case 9: // '\t'
                                    graphics.fillRect(cellPx + half, cellPy + half, half, half);
                                    break;

                                case 12: // '\f'
                                    graphics.fillRect(cellPx + half, cellPy, half, half);
                                    break;
                            }
                        }
                    } else
                    {
                        graphics.setColor(0xcd8835);
                        graphics.fillRect(cellPx, cellPy, cellSize, cellSize);
                        if(half > 0)
                        {
                            graphics.setColor(0xa76522);
                            switch(mask)
                            {
                                case 3: // '\003'
                                    graphics.fillRect(cellPx + half, cellPy, half, half);
                                    break;

                                case 6: // '\006'
                                    graphics.fillRect(cellPx + half, cellPy + half, half, half);
                                    break;

                                case 9: // '\t'
                                    graphics.fillRect(cellPx, cellPy + half, half, half);
                                    break;

                                case 12: // '\f'
                                    graphics.fillRect(cellPx, cellPy, half, half);
                                    break;
                            }
                        }
                    }
                }
            }
            
        } else
        {
            // Rebuilds fully on first use or after a jump of more than one cell, as paintLayer
            // does; slot positions here are computed at two pixels per cell through the << 1
            // shifts.
            if(miniGraphics == null || Math.abs(miniCellX - prevMiniCellX) > 1 || Math.abs(miniCellY - prevMiniCellY) > 1)
            {
                miniGraphics = miniImage.getGraphics();
                miniGraphics.setColor(0xa76522);
                miniGraphics.fillRect(0, 0, screenTilesX << 2, screenTilesY << 2);
                for(int cx = miniTiles - 1; cx >= 0; cx--)
                {
                    if(cx + miniCellX < 0 || cx + miniCellX >= gridW)
                        continue;
                    for(int cy = miniTiles - 1; cy >= 0; cy--)
                    {
                        if(cy + miniCellY < 0 || cy + miniCellY >= gridH)
                            continue;
                        // Grid cell cx sits in ring slot (ringX + cx) mod miniTiles.
                        if(cx < miniTiles - ringX)
                            cellPx = ringX + cx << 1;
                        else
                            cellPx = cx - (miniTiles - ringX) << 1;
                        if(cy < miniTiles - ringY)
                            cellPy = ringY + cy << 1;
                        else
                            cellPy = cy - (miniTiles - ringY) << 1;
                        if(half > 0)
                        {
                            mask =
                                0 | getCellFlag(cx + miniCellX, cy + miniCellY - 1) |
                                getCellFlag(cx + miniCellX + 1, cy + miniCellY) << 1 |
                                getCellFlag(cx + miniCellX, cy + miniCellY + 1) << 2 |
                                getCellFlag(cx + miniCellX - 1, cy + miniCellY) << 3;
                        }
                        byte cellFlag = getCellFlag(cx + miniCellX, cy + miniCellY);
                        // In the cached image, an unflagged cell gets its dark corner toward its
                        // two flagged neighbours; mask 3, for example, marks the top-right
                        // quarter.
                        if(cellFlag != 1 && cellFlag != 2)
                        {
                            miniGraphics.setColor(0xcd8835);
                            miniGraphics.fillRect(cellPx, cellPy, cellSize, cellSize);
                            if(half > 0)
                            {
                                miniGraphics.setColor(0xa76522);
                                switch(mask)
                                {
                                    case 3: // '\003'
                                        miniGraphics.fillRect(cellPx + half, cellPy, half, half);
                                        break;

                                    case 6: // '\006'
                                        miniGraphics.fillRect(cellPx + half, cellPy + half, half, half);
                                        break;

                                    case 9: // '\t'
                                        miniGraphics.fillRect(cellPx, cellPy, half, half);
                                        break;

                                    case 12: // '\f'
                                        miniGraphics.fillRect(cellPx, cellPy + half, half, half);
                                        break;
                                }
                            }
                        } else
                        {
                            miniGraphics.setColor(0xa76522);
                            miniGraphics.fillRect(cellPx, cellPy, cellSize, cellSize);
                            if(half > 0)
                            {
                                miniGraphics.setColor(0xcd8835);
                                switch(mask)
                                {
                                    case 3: // '\003'
                                        miniGraphics.fillRect(cellPx, cellPy + half, half, half);
                                        break;

                                    case 6: // '\006'
                                        miniGraphics.fillRect(cellPx, cellPy, half, half);
                                        break;

                                    case 9: // '\t'
                                        miniGraphics.fillRect(cellPx + half, cellPy + half, half, half);
                                        break;

                                    case 12: // '\f'
                                        miniGraphics.fillRect(cellPx + half, cellPy, half, half);
                                        break;
                                }
                            }
                        }
                    }

                }

            } else
            if(miniCellX != prevMiniCellX || miniCellY != prevMiniCellY)
            {
                // One-column step in the ring, ordered as in paintLayer: moving left shifts ringX
                // back before drawing, while moving right draws into ringX and advances it
                // afterwards. ringOffset again anticipates a vertical step in the same frame.
                if(miniCellX != prevMiniCellX)
                {
                    if(miniCellX < prevMiniCellX)
                    {
                        ringX = (ringX + miniTiles - 1) % miniTiles;
                        edgeIndex = miniCellX;
                    } else
                    {
                        edgeIndex = miniCellX + miniTiles - 1;
                    }
                    if(miniCellY < prevMiniCellY)
                        ringOffset = (ringY + miniTiles - 1) % miniTiles;
                    else
                    if(miniCellY > prevMiniCellY)
                        ringOffset = (ringY + 1) % miniTiles;
                    else
                        ringOffset = ringY;
                    // A column outside the grid is not drawn, but the ring still moves.
                    if(edgeIndex >= 0 && edgeIndex < gridW)
                    {
                        for(int cy = miniTiles - 1; cy >= 0; cy--)
                        {
                            if(cy + miniCellY < 0 || cy + miniCellY >= gridH)
                                continue;
                            cellPx = ringX << 1;
                            if(cy < miniTiles - ringOffset)
                                cellPy = cy + ringOffset << 1;
                            else
                                cellPy = cy - (miniTiles - ringOffset) << 1;
                            if(half > 0)
                            {
                                mask =
                                    0 | getCellFlag(edgeIndex % gridW, (cy + miniCellY) % gridH - 1) |
                                    getCellFlag(edgeIndex % gridW + 1, (cy + miniCellY) % gridH) << 1 |
                                    getCellFlag(edgeIndex % gridW, (cy + miniCellY) % gridH + 1) << 2 |
                                    getCellFlag(edgeIndex % gridW - 1, (cy + miniCellY) % gridH) << 3;
                            }
                            byte cellFlag = getCellFlag(edgeIndex % gridW, (cy + miniCellY) % gridH);
                            if(cellFlag == 1 || cellFlag == 2)
                            {
                                miniGraphics.setColor(0xa76522);
                                miniGraphics.fillRect(cellPx, cellPy, cellSize, cellSize);
                                if(half > 0)
                                {
                                    miniGraphics.setColor(0xcd8835);
                                    switch(mask)
                                    {
                                        case 3: // '\003'
                                            miniGraphics.fillRect(cellPx, cellPy + half, half, half);
                                            break;

                                        case 6: // '\006'
                                            miniGraphics.fillRect(cellPx, cellPy, half, half);
                                            break;

                                        case 9: // '\t'
                                            miniGraphics.fillRect(cellPx + half, cellPy + half, half, half);
                                            break;

                                        case 12: // '\f'
                                            miniGraphics.fillRect(cellPx + half, cellPy, half, half);
                                            break;
                                    }
                                }
                            } else
                            {
                                miniGraphics.setColor(0xcd8835);
                                miniGraphics.fillRect(cellPx, cellPy, cellSize, cellSize);
                                if(half > 0)
                                {
                                    miniGraphics.setColor(0xa76522);
                                    switch(mask)
                                    {
                                        case 3: // '\003'
                                            miniGraphics.fillRect(cellPx + half, cellPy, half, half);
                                            break;

                                        case 6: // '\006'
                                            miniGraphics.fillRect(cellPx + half, cellPy + half, half, half);
                                            break;

                                        case 9: // '\t'
                                            miniGraphics.fillRect(cellPx, cellPy, half, half);
                                            break;

                                        case 12: // '\f'
                                            miniGraphics.fillRect(cellPx, cellPy + half, half, half);
                                            break;
                                    }
                                }
                            }
                        }

                    }
                    if(miniCellX >= prevMiniCellX)
                        ringX = (ringX + 1) % miniTiles;
                }
                // One-row step, mirroring the column step and using the updated ringX.
                if(miniCellY != prevMiniCellY)
                {
                    if(miniCellY < prevMiniCellY)
                    {
                        ringY = (ringY + miniTiles - 1) % miniTiles;
                        edgeIndex = miniCellY;
                    } else
                    {
                        edgeIndex = miniCellY + miniTiles - 1;
                    }
                    if(edgeIndex >= 0 && edgeIndex < gridH)
                    {
                        for(int cx = miniTiles - 1; cx >= 0; cx--)
                        {
                            if(cx + miniCellX < 0 || cx + miniCellX >= gridW)
                                continue;
                            cellPy = ringY << 1;
                            if(cx < miniTiles - ringX)
                                cellPx = cx + ringX << 1;
                            else
                                cellPx = cx - (miniTiles - ringX) << 1;
                            if(half > 0)
                            {
                                mask =
                                    0 | getCellFlag((cx + miniCellX) % gridW, edgeIndex % gridH - 1) |
                                    getCellFlag((cx + miniCellX) % gridW + 1, edgeIndex % gridH) << 1 |
                                    getCellFlag((cx + miniCellX) % gridW, edgeIndex % gridH + 1) << 2 |
                                    getCellFlag((cx + miniCellX) % gridW - 1, edgeIndex % gridH) << 3;
                            }
                            byte cellFlag = getCellFlag((cx + miniCellX) % gridW, edgeIndex % gridH);
                            if(cellFlag != 1 && cellFlag != 2)
                            {
                                miniGraphics.setColor(0xcd8835);
                                miniGraphics.fillRect(cellPx, cellPy, cellSize, cellSize);
                                if(half > 0)
                                {
                                    miniGraphics.setColor(0xa76522);
                                    switch(mask)
                                    {
                                        case 3: // '\003'
                                            miniGraphics.fillRect(cellPx + half, cellPy, half, half);
                                            break;

                                        case 6: // '\006'
                                            miniGraphics.fillRect(cellPx + half, cellPy + half, half, half);
                                            break;

                                        case 9: // '\t'
                                            miniGraphics.fillRect(cellPx, cellPy, half, half);
                                            break;

                                        case 12: // '\f'
                                            miniGraphics.fillRect(cellPx, cellPy + half, half, half);
                                            break;
                                    }
                                }
                            } else
                            {
                                miniGraphics.setColor(0xa76522);
                                miniGraphics.fillRect(cellPx, cellPy, cellSize, cellSize);
                                if(half > 0)
                                {
                                    miniGraphics.setColor(0xcd8835);
                                    switch(mask)
                                    {
                                        case 3: // '\003'
                                            miniGraphics.fillRect(cellPx, cellPy + half, half, half);
                                            break;

                                        case 6: // '\006'
                                            miniGraphics.fillRect(cellPx, cellPy, half, half);
                                            break;

                                        case 9: // '\t'
                                            miniGraphics.fillRect(cellPx + half, cellPy + half, half, half);
                                            break;

                                        case 12: // '\f'
                                            miniGraphics.fillRect(cellPx + half, cellPy, half, half);
                                            break;
                                    }
                                }
                            }
                        }

                    }
                    if(miniCellY >= prevMiniCellY)
                        ringY = (ringY + 1) % miniTiles;
                }
            }
            // Draws four copies of the ring image, shifted so that slot (ringX, ringY) appears at
            // (x, y); the clip set above limits them to the minimap square.
            graphics.drawImage(miniImage, x - (ringX << 1), y - (ringY << 1), 20);
            graphics.drawImage(miniImage, x + (miniTiles - ringX << 1), y - (ringY << 1), 20);
            graphics.drawImage(miniImage, x - (ringX << 1), y + (miniTiles - ringY << 1), 20);
            graphics.drawImage(miniImage, x + (miniTiles - ringX << 1), y + (miniTiles - ringY << 1), 20);
        }
        graphics.setClip(0, 0, viewWidth, viewHeight);
        // Saved so the next call can tell how far the minimap origin moved.
        prevMiniCellX = miniCellX;
        prevMiniCellY = miniCellY;
    }

}
