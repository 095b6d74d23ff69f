/**
 * Checks a byte buffer for the movie header signature and decodes its fixed 71-byte layout into
 * the fields. It walks one running offset, so each field's position follows from the widths read
 * before it.
 */
public class MovieHeader {

	/**
	 * 6 + 30 + 30 + 5 bytes.
	 */
	public final static int HEADER_SIZE = 71;
	
	String magic,movieName,author;
	byte majorVersion,minorVersion,frameRate,compressionFlag,flags;

	// Header layout: magic (6), movie name (30), author (30), then five single bytes
	public boolean parse(byte[] buffer){
		
		try{
			if(buffer.length<HEADER_SIZE) return false;
			
			String firstLine = new String(buffer, 0, HEADER_SIZE);
			
			if(firstLine.startsWith("Vantor")==false) return false;
			
			int count = 0;
			this.magic = "Vantor";
			count += 6;
			
			this.movieName = "";
			
			for(int i=count;i<count+30;i++){
				// Zero bytes are skipped rather than ending the string, so padding anywhere in the
				// 30 bytes is dropped.
				if(buffer[i]!=0) movieName += (char) buffer[i];
			}
			count += 30;
			author = "";
			for(int i=count;i<count+30;i++){
				if(buffer[i]!=0) author += (char) buffer[i];
			}
			count += 30;
			
			this.majorVersion = buffer[count++];
			this.minorVersion = buffer[count++];
			this.frameRate = buffer[count++];
			this.compressionFlag = buffer[count++];
			
			if(compressionFlag>1) return false;
			
			this.flags = buffer[count++];
			
			return true;
		}catch(Exception e){};
		
		return true;
	}
	
	public String resolveUrl(String path){
		
		return null;
	}
}
