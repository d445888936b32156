public final class TextLines {
	
	public static String musicPath="/sounds/music";

	 /**
	  * Returns line n counting from 1, with '\r' as the separator; returns null for empty text or
	  * when n is past the last line. A trailing '\r' does not form an extra line.
	  */
	 public static String getLine (String textLines, int n) {
	//функция для получения n-й строки (нумерация с 1) из текста textLines, строки разделены символом \r
	       int lastPos=0, currPos=0, foundLines=0;
	 
	       if (textLines.length() == 0)  return null; 
	       
	 
	       while (currPos<textLines.length()) {
	              while ((currPos<textLines.length()) && (textLines.charAt(currPos)!='\r')) currPos++;
	              
	              foundLines++; 
	              
	              if ( foundLines != n) {
	                     lastPos=currPos+1;
	                     currPos++;
	              } else {
	                     
	                     break;   
	              }
	       }     
	       if (foundLines==n) {
	              return textLines.substring(lastPos, currPos);
	       }
	       else return null;
	    	
	 }
	 
	 
	 
	 
	 /**
	  * Counts '\r'-separated lines, so "a\rb\r" is 2 lines. An empty string throws on the final
	  * character check.
	  */
	 public static int countLines (String textLines) {
			// count lines separated by '\r'
			int c=0;
			int ls=textLines.length();
			for (int k=0;k<ls;k++)
				if (textLines.charAt(k)=='\r') c++;

			//add last one if no extra empty line in the end
			if (textLines.charAt(ls-1)!='\r') c++;

			return c;
	 }





}
