/*
 * Draws one string in a bold system font of small, medium or large size at the given anchor and
 * color. It then restores the graphics color and clip and returns the string's width in pixels,
 * which a caller can use to place what follows.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
	/**
	 * Fonts are fetched once at class load and shared by every call.
	 */
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final int drawAlignedText(Graphics graphics, int alignmentX, int alignmentY, int graphicsAlignment, 
	                                        int size, int color, String message) {
	    Font font = null;
	    int yOffset = 0;
	    int clipX = graphics.getClipX();
	    int clipY = graphics.getClipY();
	    int clipWidth = graphics.getClipWidth();
	    int clipHeight = graphics.getClipHeight();
	    int oldColor = graphics.getColor();
	    
	    // Size 0, 1 and 2 pick the small, medium and large fonts. Any other value uses medium with
	    // no baseline offset.
	    switch (size) {
	        case 0:
	            font = smallFont;
	            yOffset = -3;
	            break;
	        case 1:
	            font = mediumFont;
	            yOffset = -3;
	            break;
	        case 2:
	            font = largeFont;
	            yOffset = -5;
	            break;
	        default:
	            font = mediumFont;
	    }
	
	    graphics.setColor(color);
	    graphics.setFont(font);
	    // Measured with the font just set, so the returned width matches the drawn text.
	    int stringWidth = graphics.getFont().stringWidth(message);
	    
	    // graphicsAlignment should supply only the horizontal anchor bits. yOffset raises the
	    // baseline by 3 or 5 pixels.
	    graphics.drawString(message, alignmentX, alignmentY + yOffset, Graphics.BASELINE | graphicsAlignment);
	    graphics.setColor(oldColor);
	    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	    
	    return stringWidth;
	}
}
