import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class cGame extends Canvas implements Runnable, PlayerListener {

    static Liga	league;
    static cGame	instance;

    static byte		state;
    static byte		level2;
    static Point2D	touchPoint;
    static Random	random		= null;

    static RecordStore	recordStore	= null;
    static int		count;

    static final byte charWidths[] =
    {
		8, 8, 7, 8, 7, 7, 8, 7, 2, 8, 8, 7, 8, 8, 8, 8, 8, 8, 8, 6, 8, 8, 8,
		8, 8, 8, 5, 7, 7, 6, 8, 7, 7, 7, 7, 7, 6, 5, 3, 7, 7, 3, 3, 8, 6
    };
    static final byte charHeights[] =
    {
		14, 15, 14, 14, 14, 14, 15, 14, 5, 14, 15, 14, 18, 14, 14, 15, 14, 14, 15, 14, 14, 15,
		17, 15, 13, 15, 14, 15, 15, 14, 15, 14, 15, 14, 14, 14, 10, 10, 6, 12, 12, 12, 12
    };
    static Image[] images;

    // Metric ids: 4 and 5 read the small font tables, 6 the big font heights, 7 the big font widths.
    static final int getCharMetric(char ch, int id)
    {
	try
	{
	    byte value;
	    switch (id)
	    {
		case 4: return smallFontHeights[charToFontIndex(ch)];
		case 5: return smallFontWidths[charToFontIndex(ch)];
		case 6:
		{
		    byte index;
		    // Indices above 39 reuse the height of glyph 39. Any exception, such as an index
		    // outside a table, makes the metric 0.
		    if ((index = (byte) charToFontIndexAlt(ch)) > 39) {
			index = 39;
		    }
		    return charHeights[index];
		}
		case 7: value = charWidths[charToFontIndexAlt(ch)]; break;
		default: return 0;
	    }
	    return value;
	}
	catch (Exception e)
	{
	    return 0;
	}
    }

    // Sum of the metric over all glyphs before the glyph of the given char, i.e. its offset in the font strip.
    static final int sumCharMetrics(char ch, int id)
    {
	int sum = 0;
	int index = charToFontIndexAlt(ch);
	switch (id)
	{
	    case 4:
		for (int k = 0; k < index; k++) {
		    sum += smallFontHeights[k];
		}
		break;
	    case 5:
		for (int k = 0; k < index; k++) {
		    sum += smallFontWidths[k];
		}
		break;
	    case 6:
		for (int k = 0; k < index; k++) {
		    sum += charHeights[k];
		}
		break;
	    case 7:
		for (int k = 0; k < index; k++) {
		    sum += charWidths[k];
		}
		break;
	    default:
		break;
	}
	return sum;
    }

    static final int measureText(String paramString, int paramInt) {
		int j = 0;
		int i = paramString.length();
		for (int m = 0; m < i; m++) {
	    	j += getCharMetric(paramString.charAt(m), paramInt);
		}
		
		return j;
    }

    static final int stringWidth(String paramString, int paramLetterSpacing) {
		int i = 0;
		int j = paramString.length();
		Font ttfFont = Font.getFont(0, 0, 8);
		for (int k = 0; k < j; k++) {
			// The spacing is added after every character, including the last. "ab" with spacing 2
			// is 4 pixels wider than its glyphs.
			i += ttfFont.charWidth(paramString.charAt(k)) + paramLetterSpacing;
		}
		return i;
    }

    final static void drawAlignedText(Graphics paramGraphics, String sText, int paramInt1, int paramInt2, int fontId, int paramInt4, int paramWidth)
    {
	int xOffset = 0;
	int tLen = 0;
	char cw = 0;
	int metricId = 7;

	switch (fontId)
	{
	    case 0: metricId = 6; break;
	    case 1:
	    case 2: metricId = 7; break;
	    default: break;
	}
	int w = measureText(sText, metricId);
	switch (paramInt4)
	{
	    case 1:
	    {
		int shift;
		// When the text is wider than the box, the shift is half the box width instead of half the
		// text. For example, box 100 and text 60 give a shift of 29.
		if ((paramWidth >> 1) - (w >> 1) < 0) {
		    shift = (paramWidth >> 1) - 1;
		} else {
		    shift = (w >> 1) - 1;
		}
		paramInt1 -= shift;
		break;
	    }
	    // Right alignment moves x by the box width minus the text width.
	    case 2: paramInt1 -= paramWidth - w; break;
	    default: break;
	}
	tLen = sText.length();
	for (int i = 0; i < tLen; i++)
	{
	    int charW = getCharMetric(cw = sText.charAt(i), metricId);
	    // Spaces are not drawn but still advance by their metric width.
	    if (cw != ' ')
	    {
		drawClippedSprite(paramGraphics, metricId, paramInt1 + xOffset, paramInt2, charToFontIndexAlt(cw), charW, sumCharMetrics(cw, metricId));
	    }
	    xOffset += charW;
	}
    }

    static final short drawText(Graphics paramGraphics, String sText, int xPos, int yPos, int fontId, int paramInt4)
    {
	int xOffset = 0;
	int tLen = 0;
	char cw = 0;
	int metricId = 7;

	switch (fontId)
	{
	    case 0: metricId = 6; break;
	    case 1:
	    case 2: metricId = 7; break;
	    default: break;
	}
	int w = measureText(sText, metricId);
	switch (paramInt4)
	{
	    // Alignment 1 centres on xPos and alignment 2 right-aligns on it. The adjusted left x is
	    // returned.
	    case 1: xPos -= w >> 1; break;
	    case 2: xPos -= w; break;
	    default: break;
	}
	tLen = sText.length();
	for (int i = 0; i < tLen; i++)
	{
	    int charW = getCharMetric(cw = sText.charAt(i), metricId);
	    if (cw != ' ')
	    {
		drawClippedSprite(paramGraphics, metricId, xPos + xOffset, yPos, charToFontIndexAlt(cw), charW, sumCharMetrics(cw, metricId));
	    }

	    xOffset += charW;
	}

	return (short)xPos;
    }

    // Draws text word-wrapped to paramInt3 - 14 pixels and returns the y below the last line.
    static final short drawWrappedText(Graphics paramGraphics, String sText, int paramInt1, int paramInt2, int paramInt3, int fontId, int paramInt5)
    {
	char[] paramString = new char[1];
	String charStr = "";
	int characterCount = 0;
	int lineHeight = 11;
	int textWidth = 0;
	String line = "";
	String fitText = "";
	int metricId = 7;
	switch (fontId)
	{
	    case 0: metricId = 6; lineHeight = 11; break;
	    case 1:
	    case 2: metricId = 7; lineHeight = 7; break;
	    default: break;
	}
	// Lines wrap at the box width minus 14 pixels, and each line advances by lineHeight + 3.
	int util = paramInt3 - 14;
	switch (paramInt5) {
	    case 1:
		// Alignment 1 ignores the given x and centres every line on x = 88.
		paramInt1 = 88;
		break;
	    default:
		break;
	}
	while (true) {
	    textWidth = measureText(line, metricId);
	    // The first charAt call throws on an empty string, so sText must be non-empty.
	    paramString[0] = sText.charAt(characterCount++);
	    // The last character has been taken, so the remaining text is drawn and the y below it is
	    // returned.
	    if (characterCount >= sText.length())
	    {
		if (textWidth > util)
		{
		    if (fitText.length() > 0)
		    {
			drawText(paramGraphics, fitText, paramInt1, paramInt2, fontId, paramInt5);
			paramInt2 += lineHeight + 3;
			drawText(paramGraphics, line.substring(fitText.length() + 1) + paramString[0] + " ", paramInt1, paramInt2, fontId, paramInt5);
		    } else {
			charStr = line + paramString[0];
			if (charStr.lastIndexOf(' ') != -1)
			{
			    drawText(paramGraphics, charStr.substring(0, charStr.lastIndexOf(' ')), paramInt1, paramInt2, fontId, paramInt5);
			    paramInt2 += lineHeight + 3;
			    drawText(paramGraphics, charStr.substring(charStr.lastIndexOf(' ') + 1, charStr.length()), paramInt1, paramInt2, fontId, paramInt5);
			} else {
			    drawText(paramGraphics, charStr, paramInt1, paramInt2, fontId, paramInt5);
			}
		    }
		} else {
		    drawText(paramGraphics, line + paramString[0], paramInt1, paramInt2, fontId, paramInt5);
		}
		return (short)(paramInt2 + (lineHeight + 3));
	    }
	    if (paramString[0] == ' ')
	    {
		if (measureText(line, metricId) > util)
		{
		    if (fitText.length() > 0)
		    {
			drawText(paramGraphics, fitText, paramInt1, paramInt2, fontId, paramInt5);
			paramInt2 += lineHeight + 3;
			line = line.substring(fitText.length() + 1) + " ";
			fitText = "";
			continue;
		    }
		    if (line.lastIndexOf(' ') != -1)
		    {
			drawText(paramGraphics, line.substring(0, line.lastIndexOf(' ')), paramInt1, paramInt2, fontId, paramInt5);
			paramInt2 += lineHeight + 3;
			// The assignment to line inside the call keeps the last word plus a space for the next
			// line.
			stringWidth(line = line.substring(line.lastIndexOf(' ') + 1, line.length()) + " ", 0);
			fitText = "";
			continue;
		    }
		    drawText(paramGraphics, line, paramInt1, paramInt2, fontId, paramInt5);
		    paramInt2 += lineHeight + 3;
		    line = "";
		    fitText = "";
		    continue;
		}
		// fitText keeps the line up to its last space that still fit, so an overflowing line can
		// break there.
		fitText = line;
		line += " ";
		continue;
	    }
	    line += paramString[0];
	}
    }

    final static void resetImages()
    throws Exception
    {
	// Forty slots, so image ids passed to loadImage must be 0 to 39.
	images = new Image[40];
	for (int i = 0; i < 40; i++) {
	    images[i] = null;
	}
    }

    final static void loadImage(int paramInt)
    throws Exception
    {
	images[paramInt] = Image.createImage("/res/im" + paramInt + ".png");
    }

    // Loads a PNG and overwrites the data after its PLTE chunk tag with a palette patch.
    final static void loadImageWithPatch(int id, int imageSize, int patchSize, String imgPath, String patchPath)
    {
	try {
	    InputStream is = imgPath.getClass().getResourceAsStream(imgPath);
	    byte[] fileData = new byte[imageSize];

	    // Only one read is made, so at most imageSize bytes are used. Any exception leaves
	    // images[id] unchanged.
	    int imageLen = is.read(fileData);
	    is.close();

	    if (imageLen > 0)
	    {
		InputStream patchStream = patchPath.getClass().getResourceAsStream(patchPath);

		byte[] patchData = new byte[patchSize];
		int patchLen;

		if ((patchLen = patchStream.read(patchData)) > 0)
		{
		    int i;
		    // Stops four bytes short of the end so the four-byte compare stays in range. If the
		    // tag is never found, i ends at imageLen - 4.
		    for (i = 0; i < imageLen - 4 && (fileData[i] != 80 || fileData[(i + 1)] != 76 || fileData[(i + 2)] != 84 || fileData[(i + 3)] != 69); i++);
		    // Skips the four tag bytes, so the patch overwrites the bytes right after the tag.
		    i += 4;
		    System.arraycopy(patchData, 0, fileData, i, patchLen);
		}
		images[id] = Image.createImage(fileData, 0, imageLen);
	    }
	}
	catch (Exception e) {
	}
    }

    static final byte applyTransition(byte paramByte, byte paramByte2)
    {
	// Adds 20 when both values fall in the same group. For example, (5, 14) gives 25 and (0, 1)
	// gives 20. Other pairs are returned unchanged.
	switch (paramByte)
	{
	case 0: if (paramByte2 == 1) { paramByte += 20; } break;
	case 1: if (paramByte2 == 0) { paramByte += 20; } break;
	case 5:
	case 6:
	case 14:
	case 15: if ((paramByte2 == 5) || (paramByte2 == 6) || (paramByte2 == 14) || (paramByte2 == 15)) { paramByte += 20; } break;
	case 2: if (paramByte2 == 9) { paramByte += 20; } break;
	case 9: if (paramByte2 == 2) { paramByte += 20; } break;
	case 8:
	case 10:
	case 11: if ((paramByte2 == 8) || (paramByte2 == 10) || (paramByte2 == 11)) { paramByte += 20; } break;
	case 12:
	case 13:
	case 16:
	case 17:
	case 19: if ((paramByte2 == 12) || (paramByte2 == 13) || (paramByte2 == 16) || (paramByte2 == 17) || (paramByte2 == 19)) { paramByte += 20; } break;
	default: break;
	}

	return paramByte;
    }

    final static void loadPatchedImage(int imageId, int patchId)
    throws Exception
    {
	// Every patched image starts from im13.png, read into 9850 bytes, with up to 77 patch bytes
	// from ptN.bin.
	loadImageWithPatch(imageId, 9850, 77, "/res/im13.png", new StringBuffer().append("/res/pt").append(patchId).append(".bin").toString());
    }

    final static void loadImageIfMissing(int imageId)
    throws Exception
    {
	// Ids 4 and 5 share the images in slots 6 and 7.
	if (imageId == 4) {imageId=6;}
	if (imageId == 5) {imageId=7;}
	if (images[imageId] == null) {
	    try {
		loadImage(imageId);
	    } catch (Exception ex) {
		// On failure the slot stays null, so the next call tries to load it again.
		ex.printStackTrace();
	    }
	}
    }

    final static void unloadImage(int paramInt)
    {
	if (images[paramInt] != null)
	{
	    images[paramInt] = null;
	    // Garbage collection is requested only when a slot was actually released.
	    System.gc();
	}
    }

}
