package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws bold system-font text in one of three sizes and restores the caller's colour and clip
 * afterwards. The font is left changed.
 */
public final class TextRenderer {
	/**
	 * Font.getFont(face 0, style 1, size 8/0/16) is system face, bold style, and small, medium and
	 * large size.
	 */
	private static final Font smallFont = Font.getFont(0, 1, 8);
	private static final Font mediumFont = Font.getFont(0, 1, 0);
	private static final Font largeFont = Font.getFont(0, 1, 16);
	public static final int drawAlignedText(Graphics graphics, int alignmentX, int alignmentY, int graphicsAlignment, 
	                                        int size, int color, String message) {
	    Font font = null;
	    int yOffset = 0;
	    int clipX = graphics.getClipX();
	    int clipY = graphics.getClipY();
	    int clipWidth = graphics.getClipWidth();
	    int clipHeight = graphics.getClipHeight();
	    int oldColor = graphics.getColor();
	    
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
	        // Any other size draws medium text with no baseline shift.
	        default:
	            font = mediumFont;
	    }
	
	    graphics.setColor(color);
	    graphics.setFont(font);
	    int stringWidth = graphics.getFont().stringWidth(message);
	    
	    // 64 is Graphics.BASELINE, so graphicsAlignment should supply only the horizontal anchor
	    // bits. yOffset raises the baseline by 3 or 5 pixels.
	    graphics.drawString(message, alignmentX, alignmentY + yOffset, 64 | graphicsAlignment);
	    graphics.setColor(oldColor);
	    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	    
	    return stringWidth;
	}
}
