import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextList
{
    private static final int MAX_ITEMS = 10;

    private static final byte PADDING = 2;

    private static String spacer = "    ";

    private static final String ELLIPSIS = "...";

    public int listWidth;

    public int listHeight;

    public int itemsPerPage;

    public int topOffset;

    private static Font font;

    public int selected;

    public int scrollOffset;

    public int itemWidth;

    private int itemHeight;

    private int gap;

    public int count;

    private int columns;

    public TextList.Item[] items;

    private static int[] scrollPositions;

    private static int[] cutIndices;

    private static String[] texts;

    public TextList()
    {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        configure(240, 320, font, 240, Math.max(20, font.getHeight() + 2), 0, 1);
    }

    public void configure(int listWidth, int listHeight, Font font, int itemWidth, int itemHeight, int gap, int columns)
    {
        this.listWidth = listWidth;
        this.listHeight = listHeight;
        TextList.font = font;
        selected = 0;
        scrollOffset = 0;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.gap = gap;
        count = 0;
        this.columns = columns;
        items = new TextList.Item[10];
        itemsPerPage = (this.listHeight + this.gap) / (this.itemHeight + this.gap);
        topOffset = this.listHeight + this.gap - itemsPerPage * (this.itemHeight + this.gap) >> 1;
    }

    public void reset()
    {
        selected = 0;
        scrollOffset = 0;
        count = 0;
        scrollPositions = null;
        cutIndices = null;
        texts = null;
    }

    public void setPosition(int listWidth, int listHeight)
    {
        this.listWidth = listWidth;
        this.listHeight = listHeight;
        itemsPerPage = (this.listHeight + gap) / (itemHeight + gap);
        topOffset = this.listHeight + gap - itemsPerPage * (itemHeight + gap) >> 1;
    }

    public void addItem(int id, String[] columnTexts, int[] columnWidths)
    {
        if (items == null)
        {
            items = new TextList.Item[10];
        }
        else if (count == items.length)
        {
            TextList.Item[] grown = new TextList.Item[items.length + 10];
            System.arraycopy(items, 0, grown, 0, items.length);
            items = grown;
        }

        int[] indices = new int[columns];

        for (int column = columns - 1; column >= 0; --column)
        {
            indices[column] = addText(columnTexts[column], columnWidths[column]);
        }

        items[count++] = new TextList.Item(id, indices);

        if (selected == count - 2 && scrollOffset + itemsPerPage < count)
        {
            ++scrollOffset;
        }
    }

    public void removeItem(int index)
    {
        items[index].clear();
        items[index] = null;

        for (int i = index; i < count - 1; ++i)
        {
            items[i] = items[i + 1];
        }

        items[count - 1] = null;
        --count;

        if (scrollOffset + itemsPerPage > count && scrollOffset > 0)
        {
            --scrollOffset;

            if (selected > 0)
            {
                --selected;
            }
        }

        if (selected >= count && selected != 0)
        {
            --selected;
        }
    }

    public int addText(String text, int maxWidth)
    {
        int slot;
        int low;

        if (scrollPositions != null)
        {
            slot = -1;

            for (low = texts.length - 1; low >= 0; --low)
            {
                if (texts[low] == null)
                {
                    slot = low;
                    break;
                }
            }

            if (slot == -1)
            {
                slot = texts.length;
                String[] grownTexts = new String[slot + 10];
                System.arraycopy(texts, 0, grownTexts, 0, slot);
                texts = grownTexts;
                int[] grownCuts = new int[slot + 10];
                System.arraycopy(cutIndices, 0, grownCuts, 0, slot);
                cutIndices = grownCuts;
                int[] grownPositions = new int[slot + 10];
                System.arraycopy(scrollPositions, 0, grownPositions, 0, slot);
                scrollPositions = grownPositions;
            }
        }
        else
        {
            texts = new String[10];
            cutIndices = new int[10];
            scrollPositions = new int[10];
            slot = 0;
        }

        texts[slot] = text;
        scrollPositions[slot] = 0;

        if (font.stringWidth(texts[slot]) > maxWidth)
        {
            // binary search for the longest prefix that fits with the ellipsis
            low = 1;
            int high = texts[slot].length() - 1;
            cutIndices[slot] = low + high >> 1;

            for (int textWidth = font.stringWidth(texts[slot].substring(0, cutIndices[slot]).concat(ELLIPSIS)); textWidth != maxWidth; textWidth = font.stringWidth(texts[slot].substring(0, cutIndices[slot]).concat(ELLIPSIS)))
            {
                if (textWidth > maxWidth)
                {
                    if (high == cutIndices[slot])
                    {
                        return slot;
                    }

                    high = cutIndices[slot];
                }
                else
                {
                    if (low == cutIndices[slot])
                    {
                        return slot;
                    }

                    low = cutIndices[slot];
                }

                cutIndices[slot] = low + high >> 1;
            }
        }
        else
        {
            cutIndices[slot] = 0;
        }

        return slot;
    }

    public void clearText(int index)
    {
        if (texts == null)
        {
            return;
        }

        if (index >= 0 && index < texts.length)
        {
            texts[index] = null;
            cutIndices[index] = 0;
            scrollPositions[index] = 0;
            return;
        }
    }

    public String getText(int index)
    {
        return texts[index];
    }

    public void moveSelection(int key)
    {
        if (key == 2)
        {
            if (selected > 0)
            {
                --selected;

                if (scrollOffset > 0 && selected <= scrollOffset)
                {
                    --scrollOffset;
                }
            }
        }
        else if (key == 8 && selected < count - 1)
        {
            ++selected;

            if (scrollOffset + itemsPerPage < count && selected >= scrollOffset + itemsPerPage - 1)
            {
                ++scrollOffset;
            }
        }
    }

    public static void drawText(Graphics g, int index, int x, int y, int clipWidth, int clipHeight, int anchor, boolean scrolling)
    {
        g.setFont(font);
        g.setClip(x, y, clipWidth, clipHeight);
        boolean truncated;
        int drawX;

        if (font.stringWidth(texts[index]) <= clipWidth)
        {
            truncated = false;

            if ((anchor & 8) == 8)
            {
                drawX = x + clipWidth;
                anchor = 24;
            }
            else if ((anchor & 1) == 1)
            {
                drawX = x + (clipWidth >> 1);
                anchor = 17;
            }
            else
            {
                drawX = x;
            }
        }
        else
        {
            truncated = true;
            drawX = x;
            anchor = 20;
        }

        int fullWidth;

        if (!scrolling)
        {
            scrollPositions[index] = 0;

            if (truncated)
            {
                g.drawString(texts[index].substring(0, cutIndices[index]).concat(ELLIPSIS), drawX, y, anchor);
            }
            else
            {
                g.drawString(texts[index], drawX, y, anchor);
            }
        }
        else if (!truncated)
        {
            g.drawString(texts[index], drawX, y, anchor);
        }
        else
        {
            // marquee: scroll the text left and draw a second copy after it
            fullWidth = font.stringWidth(texts[index] + spacer);
            scrollPositions[index] -= 2;

            if (fullWidth + scrollPositions[index] <= 0)
            {
                scrollPositions[index] = 0;
            }

            g.drawString(texts[index] + spacer, drawX + scrollPositions[index], y, anchor);

            if (fullWidth + scrollPositions[index] < clipWidth)
            {
                g.drawString(texts[index], drawX + scrollPositions[index] + fullWidth, y, anchor);
            }
        }
    }

    public class Item
    {
        public int itemId;

        public int[] textIds;

        public Item(int id, int[] textIds)
        {
            if (textIds.length != columns)
            {
                System.out.println("add item error.");
            }
            else
            {
                itemId = id;
                this.textIds = textIds;
            }
        }

        public void clear()
        {
            textIds = null;
        }
    }
}
