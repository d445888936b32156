/*
 * Renders text from a bitmap glyph atlas. The constructor reads a letter map, whose glyph order
 * matches charWidths, and works out each glyph's source position in the atlas. It also fills ASCII
 * and Cyrillic tables that turn characters into glyph indices. drawText and drawWrapped get an
 * alignment offset from measureWidth, then drawLine copies each glyph region onto the Graphics,
 * with an optional shadow pass drawn first. wrap breaks text into '\r'-separated lines and stores
 * the count in lastLineCount, which drawWrapped reads straight after calling it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Alignment modes: any other value acts like LEFT in drawText and draws nothing in
     * drawWrapped.
     */
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;
    private Image image;
    private int charCount;
    public int spaceWidth;
    /**
     * Glyph height, also the step between atlas rows and between colour bands.
     */
    public int lineHeight;
    /**
     * Glyph widths, indexed in the order the glyphs appear in the letter map.
     */
    public int[] charWidths;
    public int letterSpacing;
    public int lineGap = 2;	//по умолчанию 2 пикселя между строками
    /**
     * Glyph index for character codes 0 to 126, or -1 when the map has no such glyph.
     */
    private int[] asciiIndex;
    /**
     * Glyph index for U+0401 to U+0458, stored at the offset from U+0401, or -1 when absent.
     */
    private int[] cyrillicIndex;
    private int[] charX;
    private int[] charY;
    /**
     * Line count from the latest wrap call, shared between calls.
     */
    public int lastLineCount;
    
    /**
     * In the letter map '\r' or '~' starts the next atlas row and '\n' is ignored. Example: map
     * "AB~C" with widths 5 and 6 and lineHeight 10 puts A at (0,0), B at (5,0) and C at (0,10).
     */
    public BitmapFont (String src, String letters, int spaceWidth0, int lineHeight0, int[] charWidths0, int letterSpacing0) {
        spaceWidth = spaceWidth0;
        lineHeight = lineHeight0;
        charWidths = charWidths0;
        letterSpacing = letterSpacing0;

        // A load failure is swallowed and image stays null, so drawLine's catch later stops
        // drawing that line.
        try {
        	image = Image.createImage(src);
        } catch (Exception e) {	}
        
        //считаем символы шрифта, от их количества зависит размер массивов координат
        charCount=0;
        for (int i=0;i<letters.length();i++) {
        	if ((letters.charAt(i)!='\r') && (letters.charAt(i)!='~') && (letters.charAt(i)!='\n')) charCount++;
        }
        
        
        charCount++;
        
        charX= new int[charCount];
        charY= new int[charCount];
        
        asciiIndex = new int[127];
        cyrillicIndex = new int[88];
        
        charX[0] = 0;
        
        	// Slots start at -1 so characters missing from the map are skipped when measured or
        	// drawn.
        	for (int c = 0; c < 88; c++) {
        		cyrillicIndex[c] = -1;
        	}
        	
        	for (int k = 0; k < 127; k++) {
        		asciiIndex[k] = -1;
        	}
        
        
        int i = 0;
        boolean newLine = false;
        
        // i counts only real glyphs, so it stays in step with charWidths while row marks are
        // skipped.
        for (int c = 0; c < letters.length(); c++) {
        	char letter = letters.charAt(c);
        	if (letter == '\n') {
        		// ничего не делаем
        		
        	} else if ((letter == '\r') || (letter == '~')) {
        		//сигнализируем о новой строке
        		newLine = true;
        	} else {
	        	if ((letter >= 0) && (letter <= '\u007f')) {
	        		asciiIndex[letter] = i;
	        	} else if ((letter >= '\u0401') && (letter <= '\u0458')) {
	        		cyrillicIndex[letter - '\u0401'] = i;
	        	}
	        	
	        	if (newLine) {
	        		charX[i] = 0;
	        		charY[i] = charY[i - 1] + lineHeight;
	        		newLine = false;
	        	} else {
	        		if (i == 0) {
	        			charX[i] = 0; 
	        			charY[i] = 0;
	        		} else {
	        			// Within a row each glyph starts where the previous one ends;
	        			// letterSpacing plays no part in atlas positions.
	        			charX[i] = charX[i-1] + charWidths[i-1];
	        			charY[i] = charY[i - 1];
	        		}
	        	}
	        	i++;
           }
        }
    }
    /**
     * Width of the first line only: glyphs add their width plus letterSpacing, spaces add
     * spaceWidth unless they are the last character, and unknown characters add nothing. Example:
     * two 4-pixel glyphs with letterSpacing 1 plus a trailing space, as in "ab ", give 10.
     */
    private int measureWidth(String string) {
        int len = string.length();
        int widthSum = 0;
        for (int i=0;i<len;i++) {
            char ch = string.charAt(i);
            if (ch == ' ') {
                if (i != len-1) widthSum += spaceWidth;
            } else if ((ch == '\n')) {
            // символ \n пропускаем
            } else if ((ch == '~') || (ch == '\r')) {
            	// A space just before the break was already counted, so its width is taken back
            	// out.
            	if (i >= 1) {
            		if (string.charAt(i - 1) == ' ') {
            			widthSum -= spaceWidth; //удаляем длину пробела, если он был последним перед строкой
            		}
            	}
            	return widthSum;
            } else {
                int ci = glyphIndex(ch);
                if (ci == -1) continue;
                widthSum += charWidths[ci] + letterSpacing;
            }
        }
        return widthSum;
    }



    /**
     * The ASCII test stops at '~', and the Cyrillic offset runs 0 to 87 to match the table size;
     * the catch turns any bad index into -1.
     */
    private int glyphIndex(char ch) {
    	
    	//сначала проверяется латинский алфавит
    	if ((ch >= 0) && (ch <= '~')) {
    		try {return asciiIndex[ch];}
    		catch (Exception ex) {return -1;}
    		
    	} else if ((ch >= '\u0401') && (ch <= '\u0458')) {
    		try {return cyrillicIndex[ch - 0x0401];}
    		catch (Exception ex) {return -1;}
    		
    	} else {
    		return -1;
    	}
    }
	
    /**
     * Greedy word wrap. Characters gather in ribbon until a space or paragraph mark. The word then
     * joins the current line if maxWidth minus currentWidth still holds its width; otherwise a
     * '\r' starts a new line first. '~' in the input becomes '\r' and '\n' is dropped.
     */
    public final String wrap(String s, int maxWidth) {
    	StringBuffer ribbon = new StringBuffer();
    	StringBuffer wrappedString = new StringBuffer();
    	int currentWidth = 0;
    	int lineCount = 0;
	    	    
    	for (int c = 0; c < s.length(); c++) {
	    		char letter = s.charAt(c);
	    		
	    		if (letter == '\n') {
	    			// символ \n пропускаем
	    		} else if ((letter == '\r') || (letter == '~')) { //конец абзаца
	    			// A paragraph mark flushes the pending word with the same fit test, then
	    			// always ends the line and resets the width.
	    			if (ribbon.length() != 0) {
	    				if (maxWidth - currentWidth < measureWidth(ribbon.toString())) { //если следующее слово не влезает, то заканчиваем строку и начинаем следующую
	    	    			//удалим пробел, если он был добавлен перед спец-символом нового абзаца
	    	    			
	    					if ((wrappedString.length() >= 1) && (wrappedString.charAt(wrappedString.length() - 1) == ' ')) {
		    				    wrappedString = wrappedString.deleteCharAt(wrappedString.length() - 1);
	    					}	
	    					
		    				wrappedString.append('\r');
		    				lineCount++;
		    		        wrappedString.append(ribbon);	    					
	    				} else { //добавляем слово к предыдущим
	    					wrappedString.append(ribbon);
	    				}
	    			}
	    			wrappedString.append('\r');
	    			lineCount++;
	                ribbon.delete(0, ribbon.length());
	                currentWidth=0; //при переходе на новую строку сбрасываем её длину
	    		} else if (letter == ' ') {
	                //проверяем, не перейдем ли мы границу наполнения в данном случае
	                if (ribbon.length() == 0) {
	                	wrappedString.append(' ');	//если мы только начинаем строку и это спецпробел, добавляем его и прибавляем ширину
	                	currentWidth += spaceWidth; 
	                }  else {
		                if (maxWidth - currentWidth < measureWidth(ribbon.toString())) { //если следующее слово не влезает, то заканчиваем строку и начинаем следующую
		    	    		//удалим пробел, если он был добавлен перед спец-символом нового абзаца
		    	    		
		    				if ((wrappedString.length() >= 1) && (wrappedString.charAt(wrappedString.length() - 1) == ' ')) {
			    				wrappedString = wrappedString.deleteCharAt(wrappedString.length() - 1);
		    				}	
		    		
		                    ribbon.append(' ');
		                    // measureWidth ignores the space just appended, so spaceWidth is added
		                    // to count it.
		                    currentWidth = measureWidth(ribbon.toString()) + spaceWidth;
		                    
		                    wrappedString.append('\r');
		                    lineCount++;
		                    wrappedString.append(ribbon);
		                    ribbon.delete(0, ribbon.length());
		                } else { //если слово влезает, то добавляем к нему пробел и слово, обнуляем ribbon
		                	ribbon.append(' ');
		                	currentWidth += measureWidth(ribbon.toString()) + spaceWidth;
		    	    		wrappedString = wrappedString.append(ribbon);
		                    ribbon.delete(0, ribbon.length());
		                }
	                }
	            } else { //если это обычный символ, то добавляем его к ribbon
	            	ribbon.append(letter);
	                	                 // A word that alone overflows the free width right at the
	                	                 // start of a line is cut here. The part gathered so far,
	                	                 // including the overflowing character, moves onto its own
	                	                 // line and currentWidth becomes its width. The test fires
	                	                 // once per line, because the output no longer ends in
	                	                 // '\r'.
	                	                 if (    
	                		((wrappedString.length() == 0) //если строка совсем пуста и это слово да ещё и влезает не полностью, разрываем строку в нем
	                		|| (((wrappedString.length() >= 1))  && (wrappedString.charAt(wrappedString.length() - 1) == '\r')))
	                		
	                		&& (maxWidth - currentWidth < measureWidth(ribbon.toString()))) {
	                			
	    	    				if ((wrappedString.length() >= 1) && (wrappedString.charAt(wrappedString.length() - 1) == ' ')) {
		    			    		wrappedString = wrappedString.deleteCharAt(wrappedString.length() - 1);
	    	    				}	
	    	    		
	    	                    currentWidth = measureWidth(ribbon.toString());
	                		
	    	                    wrappedString.append('\r');
	    	                    lineCount++;
	    	                    wrappedString.append(ribbon);
	    	                    ribbon.delete(0, ribbon.length());
	                    }
       }
    	}
    	 // The last word is flushed and the text ends with '\r'. Example: maxWidth 20, spaceWidth
    	 // 3, 4-pixel glyphs, letterSpacing 1: "ab cd" places "ab " with currentWidth 13, then 7 <
    	 // 10, so the result is "ab\rcd\r" with lastLineCount 2.
    	 if (ribbon.length() != 0) {
		    	
		    	if (maxWidth - currentWidth < measureWidth(ribbon.toString())) { //если следующее слово не влезает, то заканчиваем строку и начинаем следующую
		    		//удалим пробел, если он был добавлен перед спец-символом нового абзаца
		    		
		    		if ((wrappedString.length() >= 1) && (wrappedString.charAt(wrappedString.length() - 1) == ' ')) {
		    			wrappedString = wrappedString.deleteCharAt(wrappedString.length() - 1);
		    		}	
		    		
		            wrappedString.append('\r');
		            lineCount++;
		    		wrappedString.append(ribbon);
		    		
		    		wrappedString.append('\r');
		    		lineCount++;
		    		ribbon.delete(0, ribbon.length());
		    	} else { //если слово влезает, то добавляем его и завершаем строку
		    		wrappedString = wrappedString.append(ribbon);
		    		wrappedString.append('\r');
		            lineCount++;
		            ribbon.delete(0, ribbon.length());
		    	}
		    }
    	
    	lastLineCount = lineCount;
    	
    	return wrappedString.toString();
    }
    
    /**
     * Counts lines split by '\r' or '~', plus one for a final unterminated line; "ab\rcd" and
     * "ab\rcd\r" both give 2. It reads the last character, so the string must be non-empty.
     */
    public static int countLines(String s) {
		int count = 0;
	
		for(int c=0;c<s.length();c++) {
			if((s.charAt(c) == '\r') || (s.charAt(c) == '~')) {
				count++;
		
			}
		
		}
		
		//добавляем последнюю строку
		if((s.charAt(s.length() - 1) == '\r') || (s.charAt(s.length() - 1) == '~')) {
			
		} else {
			count++;
		}
		
		return count;
    }

    /**
     * '\r' and '~' return to x0 and step down lineHeight plus lineGap. Unknown characters are
     * skipped without advancing. colour adds colour * lineHeight to the source y, so band 1 is
     * read one lineHeight lower.
     */
    private void drawLine(Graphics g, String line, int x0, int y0, int offsetX, int offsetY, int colour) {
        int x = x0;
        int y = y0;
        int colOffset = colour * lineHeight;
        
        for (int i=0;i<line.length() ;i++) {
        	char ch = line.charAt(i);
            	if (ch == ' ') {
                	x += spaceWidth;
            	} else if (ch == '\r') {
                	y += lineHeight + lineGap; 
                	x = x0;
            	} else if (ch == '~') {
                	y += lineHeight + lineGap; 
                	x = x0;  
            	} else { 
                	int ci = glyphIndex(ch);
                	if (ci == -1) continue;
	                
                	int sx = charX[ci];
	                int sy = charY[ci];
	                
	                try {
	                	g.drawRegion(image, sx, sy + colOffset, charWidths[ci], lineHeight, 0, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
	                } catch (Exception ex) {
	                	// Once a region fails, nothing more of this line is drawn.
	                	return; //не дорисовываем всю строку
	            	}
	                                 x += charWidths[ci] + letterSpacing;
				}
        }
    }

    /**
     * Unary minus binds before the shift, so CENTER with width 13 gives -13 >> 1 = -7. The shadow
     * is drawn first, one pixel right and down from band 1, so the main text covers it.
     */
    private void drawAligned(Graphics g, String line, int x0, int y0, int offsetY, int align, boolean drawShadow) {
        int offsetX = 0;
        switch (align) {
            case CENTER:
                offsetX = -measureWidth(line) >> 1;
                break;
            case RIGHT:
                offsetX = -measureWidth(line);
                break;
        }

        if (drawShadow) drawLine(g, line, x0 + 1, y0 + 1, offsetX, offsetY, 1);
        drawLine(g, line, x0, y0, offsetX, offsetY, 0);
    }

    /**
     * No vertical offset. measureWidth stops at the first break, so multi-line text is aligned by
     * its first line's width.
     */
    public final void drawText(Graphics g, String text, int x0, int y0, int align, boolean drawShadow) {
        int offsetX = 0;
        switch (align) {
            case CENTER:
                offsetX = -measureWidth(text) >> 1;
                break;
            case RIGHT:
                offsetX = -measureWidth(text);
                break;
        }

        if (drawShadow) drawLine(g, text, x0 + 1, y0 + 1, offsetX, 0, 1);
        drawLine(g, text, x0, y0, offsetX, 0, 0);
    }
    /**
     * Each line runs from startPos to the next '\r' or '~', and startPos then skips that
     * separator. The y offset grows by lineHeight plus lineGap per line.
     */
    public final void drawWrapped(Graphics g, String s, int x, int y, int textW, int align, boolean drawShadow) {
        String wrappedString = wrap(s, textW);
        int lines = lastLineCount;
        int yy = 0;
        int startPos = 0;
        int endPos = 0;
        for (int l = 0; l < lines; l++) {
        	endPos = startPos;
        	while ((endPos < wrappedString.length()) && ((wrappedString.charAt(endPos) != '\r') && (wrappedString.charAt(endPos) != '~'))) {
        		endPos++;
        	}
            switch (align) {
                case LEFT:
                    drawAligned(g, wrappedString.substring(startPos, endPos), x, y, yy, align, drawShadow);
                    break;
                case CENTER:
                    drawAligned(g, wrappedString.substring(startPos, endPos), x, y, yy, align, drawShadow);
                    break;
                case RIGHT:
                    drawAligned(g, wrappedString.substring(startPos, endPos), x, y, yy, align, drawShadow);
                    break;
            }
            yy += lineHeight + lineGap;
            startPos = endPos + 1;
        }
    }
}
