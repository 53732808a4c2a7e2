/*
 * Abstract sink through which subclasses emit text as whole strings or single characters.
 */
package unnamed;

import java.io.IOException;

public abstract class TextWriter{
    
	public TextWriter(){}
 
	public abstract void writeString(String value) throws IOException;
	
    public abstract void writeChar(char value) throws IOException;
}
